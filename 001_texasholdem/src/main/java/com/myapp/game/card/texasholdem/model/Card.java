/*
 * Fixed set of 52 cards built once at class load, each with a distinct prime and a position in a
 * rank-ordered list. Callers get shared instances through getCard, the string parsers or
 * SORTED_BY_RANK, never new ones. The primes let a group of cards be keyed by their product, which
 * is the same for any order of the same cards, and compareTo follows the build index so sorting
 * matches SORTED_BY_RANK.
 */
package com.myapp.game.card.texasholdem.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Card implements Serializable, Comparable<Card> {
    /**
     * Face-down placeholder with null color and rank and -1 for prime and index; it is created
     * before the static block, and its constructor only needs toString, which prints it as X.
     */
    public static final Card HIDDEN = new Card(null, null, -1, -1);
    public static final List<Card> SORTED_BY_RANK;

    static {
        // One prime per card, assigned in the loop's order, so the first card built gets 2 and the
        // last gets 239.
        int[] uniquePrimeNumbers = new int[]{2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181, 191, 193, 197, 199, 211, 223, 227, 229, 233, 239};

        Color[] colors = Color.values();
        Rank[] ranks = Rank.values();
        Card[][] fastLookup = new Card[colors.length][ranks.length];

        List<Card> sortedByRank = new ArrayList<>();
        // Walks ranks from the last enum constant down and, within each rank, colors from CLUBS
        // back to HEARTS, so index 0 is CLUBS of the last rank and each rank's four cards sit
        // together.
        for (int r = ranks.length - 1, index = 0; r >= 0; r--) {
            Rank rank = ranks[r];
            for (int c = colors.length - 1; c >= 0; c--) {
                Color color = colors[c];
                int uniquePrime = uniquePrimeNumbers[index];
                Card card = new Card(color, rank, uniquePrime, index);
                fastLookup[color.ordinal()][rank.ordinal()] = card;
                sortedByRank.add(card);
                index++;
            }
        }

        FAST_LOOKUP = fastLookup;
        SORTED_BY_RANK = Collections.unmodifiableList(sortedByRank);
    }

    private final Color color;
    private final Rank rank;
    private final int uniquePrimeNumber;
    private final int sortedByRankIndex; // between 0 to 51
    private final String cachedToString;

    private Card(Color color, Rank rank, int uniquePrimeNumber, int sortedByRankIndex) {
        this.uniquePrimeNumber = uniquePrimeNumber;
        this.color = color;
        this.rank = rank;
        this.sortedByRankIndex = sortedByRankIndex;
        // Computed once because the fields never change; it must come after the color and rank
        // assignments, which it reads.
        this.cachedToString = toString(this);
    }

    /**
     * Splits on commas with any surrounding spaces, parses each piece with parseCard and returns
     * the cards sorted by compareTo; duplicates are kept.
     */
    public static List<Card> parseCardList(String cardListString) {
        String[] split = cardListString.split("\\s*,\\s*");
        List<Card> result = new ArrayList<>(split.length);
        for (String cardString : split) {
            Card card = parseCard(cardString);
            result.add(card);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Accepts either a suit symbol first or an ASCII suit letter second, as
     * Color.parseFromCardString allows; the rank comes from Rank.parseFromCardString.
     */
    public static Card parseCard(String cardString) {
        Color color = Color.parseFromCardString(cardString);
        Rank rank = Rank.parseFromCardString(cardString);
        return getCard(color, rank);
    }

    public static Card getCard(Color color, Rank rank) {
        int colorOrdinal = color.ordinal();
        int rankOrdinal = rank.ordinal();
        return FAST_LOOKUP[colorOrdinal][rankOrdinal];
    }

    private static final Card[][] FAST_LOOKUP;

    /**
     * Parses space-separated two-character tokens such as Ah or Tc, rank first and suit letter
     * second, cross-checks each against the general parsers and throws RuntimeException on any
     * disagreement; the result is sorted.
     */
    public static List<Card> convertCardStringFormat(String alternativeCardListString) {
        String[] split = alternativeCardListString.split("\\s+");
        List<Card> cards = new ArrayList<>();
        for (String cardString : split) {
            Color color = convertToColor(cardString);
            Rank rank = convertToRank(cardString);

            Color expectedColor = Color.parseFromCardString(cardString);
            Rank expectedRank = Rank.parseFromCardString(cardString);
            if (rank != expectedRank) {
                throw new RuntimeException(cardString);
            }
            if (color != expectedColor) {
                throw new RuntimeException(cardString);
            }

            Card card = getCard(color, rank);
            cards.add(card);
        }
        Collections.sort(cards);
        return cards;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Card)) {
            return false;
        }

        Card card = (Card) o;

        // Equality rests on the prime alone, which differs per card, and hashCode uses the same
        // field so the two stay consistent.
        return new EqualsBuilder().append(uniquePrimeNumber, card.uniquePrimeNumber).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(uniquePrimeNumber).toHashCode();
    }

    private static Rank convertToRank(String alternativeCardString) {
        switch (alternativeCardString.charAt(0)) {
            case 'A':
                return Rank.ACE;
            case 'K':
                return Rank.KING;
            case 'Q':
                return Rank.QUEEN;
            case 'J':
                return Rank.JACK;
            case '9':
                return Rank.N9;
            case '8':
                return Rank.N8;
            case '7':
                return Rank.N7;
            case '6':
                return Rank.N6;
            case '5':
                return Rank.N5;
            case '4':
                return Rank.N4;
            case '3':
                return Rank.N3;
            case '2':
                return Rank.N2;
            case 'T':
                return Rank.N10;
            default:
                throw new RuntimeException(alternativeCardString);
        }
    }

    private static Color convertToColor(String alternativeCardString) {
        switch (alternativeCardString.charAt(1)) {
            case 'h':
                return Color.HEARTS;
            case 's':
                return Color.SPADES;
            case 'd':
                return Color.DIAMONDS;
            case 'c':
                return Color.CLUBS;
            default:
                throw new RuntimeException(alternativeCardString);
        }
    }

    @Override
    public int compareTo(Card o) {
        return Integer.compare(sortedByRankIndex, o.sortedByRankIndex);
    }

    public Color getColor() {
        return color;
    }

    public Rank getRank() {
        return rank;
    }

    public long getUniquePrimeNumber() {
        return uniquePrimeNumber;
    }

    /**
     * A card without a color is allowed only as HIDDEN, recognised by prime -1; any other card
     * with a null color throws.
     */
    public static String toString(Card card) {
        if (card.color == null) {
            if (card.uniquePrimeNumber == -1) {
                return "X";
            } else {
                throw new RuntimeException("unknown card: " + card.uniquePrimeNumber);
            }
        }
        return card.color.asUtf8() + card.rank.utfSymbol;
    }

    public String toString() {
        return cachedToString;
    }

    public static void main(String[] args) {
        System.out.println(Card.SORTED_BY_RANK);
    }

    /**
     * The largest seven-card product, 239·233·229·227·223·211·199, is about 2.7e16, well within a
     * long.
     */
    public static long getPrimeProductId(Collection<Card> seven) {
        long prime = 1L;
        for (Card card : seven) {
            prime *= card.getUniquePrimeNumber();
        }
        return prime;
    }
}
