/*
 * Ranks seven cards by finding the best five-card poker hand among them. eval clears the instance
 * fields, then computeValue makes one pass that counts ranks and colors and records pairs,
 * triples, a flush color and runs of consecutive ranks. It then picks the strongest category,
 * whose collect method sets valueType and topFive. The fields hold state for one call, so one
 * instance must not serve two eval calls at once. Cards must arrive with rank ordinals descending
 * and any aces first, since the run, wheel and kicker logic rely on that order.
 */
package com.myapp.game.card.texasholdem.evaluate;

import static com.myapp.game.card.texasholdem.evaluate.ValueType.*;
import static com.myapp.game.card.texasholdem.model.Rank.ACE;
import static com.myapp.game.card.texasholdem.model.Rank.N2;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.model.Color;
import com.myapp.game.card.texasholdem.model.Rank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SimpleEval implements IEval {

    private ValueType valueType = null;

    private int numericalValue = -1;

    private List<Card> topFive = new ArrayList<>();

    /**
     * Indexed by rank ordinal. A count never passes 4, because the fourth card of a rank ends the
     * pass.
     */
    private int[] countPerRank = new int[Rank.values().length];

    private int[] countPerColor = new int[Color.values().length];

    /**
     * Insertion order is kept and cards arrive highest first, so the first element is the highest
     * pair rank. A second triple can also sit here.
     */
    private Set<Rank> distinctPairRanks = new LinkedHashSet<>(3);

    private Rank highestTripleRank;

    private Rank fourOfAKindRank;

    private boolean isStraightPossible;

    private LinkedList<Card> allPossibleStraightMembers;

    /**
     * Set for the lowest straight, 5 4 3 2 plus an ace.
     */
    private boolean steelWheelPossible;

    private boolean isFlushPossible;

    private LinkedList<Card> allPossibleFlushMembers;

    /**
     * Implementation of {@link IEval} interface.
     */
    @Override
    public final IHandValue eval(final List<Card> sortedSeven) {

        resetState();

        computeValue(sortedSeven);

        numericalValue = NumericEvalUtil.getNumericalValue(valueType, topFive);

        return new SimpleHandValue(sortedSeven, valueType, numericalValue, topFive);
    }

    /**
     * Best poker hand is selected from best five out of seven cards.
     */
    private void computeValue(final List<Card> sortedSeven) {

        // Rank of previous card.
        Rank lastRank = null;

        int consecutiveRanks = -1;

        // Only the first card is tested, which works because aces are sorted first.
        final boolean acesPresent =
                sortedSeven.get(0).getRank().equals(Rank.ACE);

        final int size = sortedSeven.size();

        for (int i = 0; i < size; i++) {

            final Card card = sortedSeven.get(i);

            final Color color = card.getColor();

            final Rank rank = card.getRank();

            final int colorOrdinal = color.ordinal();

            final int rankOrdinal = rank.ordinal();

            // for FOUR_OF_A_KIND and THREE_OF_A_KIND, FULL_HOUSE
            final int rankCount = (countPerRank[rankOrdinal] = countPerRank[rankOrdinal] + 1);

            // Two triples, e.g. K K K Q Q Q 5, show how the counts work. K becomes the triple and
            // is removed from the pairs. Q joins the pairs at its second card and stays there at
            // its third, so the full house uses Q Q as its pair.
            switch (rankCount) {

                case 2:

                    distinctPairRanks.add(rank);

                    break;

                case 3:

                    if (highestTripleRank == null) {

                        distinctPairRanks.remove(rank);

                        highestTripleRank = rank;
                    }

                    break;

                // Quads can end the pass at once. The four cards of the rank use four colors and
                // leave three cards, so no color can reach five and no flush or straight flush can
                // beat it. collectFourOfAKind rescans the whole list.
                case 4:

                    fourOfAKindRank = rank;

                    collectFourOfAKind(sortedSeven);

                    return;
                default:
                    break;
            }

            // for FLUSH
            final int colorCount = (countPerColor[colorOrdinal] = countPerColor[colorOrdinal] + 1);

            // Only one color can reach five of seven cards. At that point every card of that color
            // is copied from the whole list, including cards not yet visited, highest first.
            if (colorCount == 5) {
                // can create flush from seven card.
                isFlushPossible = true;
                sortedSeven.stream().filter(x -> x.getColor() == color).forEach(allPossibleFlushMembers::add);
            }

            // for STRAIGHT
            if (lastRank == null) {

                // first card.
                consecutiveRanks = 1;
                allPossibleStraightMembers.add(card);

            } else {

                final int lastRankOrdinal = lastRank.ordinal();

                // A card is consecutive when its ordinal is one below the previous card's, which
                // requires the descending order.
                if (rankOrdinal + 1 == lastRankOrdinal) {

                    // rank ordinal is one less than previous rank ordinal = consecutive.
                    consecutiveRanks = consecutiveRanks + 1;

                    allPossibleStraightMembers.add(card);

                    if (consecutiveRanks >= 4) {

                        // A run of four ending at 2, with an ace present, is the wheel. For A K 5
                        // 4 3 2 x, the run 5 4 3 2 counts four, and the ace is added after the
                        // loop.
                        if (rank == N2 && acesPresent) {

                            // check for "steel-wheel".
                            // rank is 2 and there was ace in set. can happen only once.
                            steelWheelPossible = true;
                            isStraightPossible = true;
                        }

                        if (consecutiveRanks == 5) {

                            isStraightPossible = true;
                        }
                    }

                } else if (lastRank == rank) {

                    // ranks are the same, skipping it. keep consecutiveRanks to the next card.
                    allPossibleStraightMembers.add(card);

                } else {

                    // Once a run reaches five, a gap no longer clears the list, so the straight
                    // found is kept and lower cards are not added.
                    if (consecutiveRanks < 5) {

                        // not consecutive and less than 5 means - this card starts anew.
                        consecutiveRanks = 1;

                        allPossibleStraightMembers.clear();

                        allPossibleStraightMembers.add(card);
                    }
                }
            }

            lastRank = rank;
        }

        // iteration is over.

        if (isStraightPossible) {

            // The leading aces are appended at the end so the run reads 5 4 3 2 A.
            if (steelWheelPossible) {

                for (Card card : sortedSeven) {

                    if (card.getRank() == Rank.ACE) {

                        allPossibleStraightMembers.add(card);

                    } else {

                        // leading ACEs are over.
                        break;
                    }
                }
            }

            // A straight or a flush uses five distinct ranks, and the other two cards give rank
            // counts of at most 3,1,1,1,1 or 2,2,1,1,1. So neither a full house nor quads can
            // appear with them, and checking them first is sound. A straight flush implies a
            // straight, so it is only sought here.
            if (isFlushPossible) {

                // find if there are STRAIGHT_FLUSH members, if not - FLUSH.
                final List<Card> sf = getPossibleStraightFlush();

                // Fewer than five cards of the flush color in a row means no straight flush, and a
                // flush outranks a straight.
                if (sf.size() >= 5) {

                    collectStraightFlush(sf);

                } else {

                    collectFlush();
                }

            } else {

                collectStraight();
            }

            return;
        }

        // no STRAIGHT.

        if (isFlushPossible) {

            collectFlush();

            return;
        }

        // no FLUSH.

        final int pairs = distinctPairRanks.size();

        // A triple with any other pair rank, even a second triple, makes a full house.
        if (highestTripleRank != null) {

            if (pairs > 0) {

                collectFullHouse(sortedSeven);

            } else {

                collectSet(sortedSeven);
            }

        } else {

            if (pairs == 0) {

                collectHighCard(sortedSeven);

            } else if (pairs == 1) {

                collectPair(sortedSeven);

            } else {
                // 2 or 3 pairs.
                collectTwoPairs(sortedSeven);
            }
        }
    }

    private void collectStraightFlush(final List<Card> sf) {

        // The first card is the highest, so only an ace-high straight flush is royal, while the
        // wheel 5 4 3 2 A starts with 5.
        final Rank rank = sf.get(0).getRank();

        if (rank == Rank.ACE) {

            valueType = ROYAL_FLUSH;

        } else {
            valueType = STRAIGHT_FLUSH;
        }

        if (sf.size() == 5) {
            topFive = sf;

        } else {
            // sf.size() >= 5
            topFive = sf.subList(0, 5);
        }
    }

    private void collectHighCard(final List<Card> sortedSeven) {

        valueType = HIGH_CARD;
        // This is a view of the first five cards of sortedSeven, which are the five highest.
        topFive = sortedSeven.subList(0, 5);
    }

    private void collectFlush() {

        valueType = FLUSH;
        // Members are highest first, so with six or seven suited cards the lowest ones are
        // dropped.
        topFive = allPossibleFlushMembers.subList(0, 5);
    }

    private void collectPair(final List<Card> sortedSeven) {

        valueType = ONE_PAIR;

        final Rank highest = distinctPairRanks.iterator().next();

        final Card[] array = new Card[5];

        // pair card ids.
        int pairIndex = 0;

        // kicker card ids.
        int kickerIndex = 2;

        // The pair fills slots 0 and 1, and the first three other cards, the highest, fill slots 2
        // to 4.
        for (Card card : sortedSeven) {

            final Rank rank = card.getRank();

            if (rank == highest) {

                array[pairIndex] = card;
                pairIndex++;

            } else {

                if (kickerIndex <= 4) {

                    array[kickerIndex] = card;
                    kickerIndex++;
                }
            }
        }

        topFive = Arrays.asList(array);
    }

    private void collectTwoPairs(final List<Card> sortedSeven) {

        valueType = TWO_PAIRS;

        final Iterator<Rank> iterator = distinctPairRanks.iterator();

        final Rank highest = iterator.next();
        final Rank secondHighest = iterator.next();

        final Card[] array = new Card[5];

        int firstPairIndex = 0;
        int secondPairIndex = 2;

        boolean kickerFound = false;

        // With three pairs, e.g. K K Q Q 5 5 3, the first card of the lowest pair becomes the
        // kicker, so 5 beats the 3.
        for (Card card : sortedSeven) {

            final Rank rank = card.getRank();

            if (rank == highest) {

                array[firstPairIndex] = card;
                firstPairIndex++;

            } else if (rank == secondHighest) {

                array[secondPairIndex] = card;
                secondPairIndex++;

            } else if (!kickerFound) {

                kickerFound = true;
                array[4] = card;
            }
        }

        topFive = Arrays.asList(array);
    }

    private void collectFourOfAKind(final List<Card> sortedSeven) {

        valueType = FOUR_OF_A_KIND;

        final List<Card> topFiveCards = new LinkedList<>();

        Card kicker = null;

        for (Card card : sortedSeven) {

            if (card.getRank() == fourOfAKindRank) {

                topFiveCards.add(card);

            } else if (kicker == null) {

                kicker = card;
            }
        }

        topFiveCards.add(kicker);

        topFive = topFiveCards;
    }

    private void collectSet(final List<Card> sortedSeven) {

        valueType = THREE_OF_A_KIND;

        final Card[] array = new Card[5];

        int tripleIndex = 0;

        int kickerIndex = 3;

        for (Card card : sortedSeven) {

            if (card.getRank().equals(highestTripleRank)) {

                array[tripleIndex] = card;
                tripleIndex++;

            } else {

                if (kickerIndex <= 4) {

                    array[kickerIndex] = card;
                    kickerIndex++;
                }
            }
        }

        topFive = Arrays.asList(array);
    }

    private void collectStraight() {

        valueType = STRAIGHT;

        // top five cards for straight.
        final List<Card> topFiveCards = new LinkedList<>();

        // Exactly five members is the straight itself. Longer lists hold repeated ranks or a
        // longer run. A card is taken only if it is one rank below the last card seen, so 9 8 8 7
        // 6 5 gives 9 8 7 6 5, and taking stops at five.
        if (allPossibleStraightMembers.size() != 5) {

            int lastRankOrdinal = -1;

            for (Card card : allPossibleStraightMembers) {

                final int size = topFiveCards.size();

                if (size == 5) {

                    break;
                }

                // For the wheel, the appended ace completes 5 4 3 2.
                if (size == 4 && steelWheelPossible && card.getRank() == ACE) {

                    topFiveCards.add(card);
                    break;
                }

                final Rank rank = card.getRank();

                if (lastRankOrdinal < 0) {

                    topFiveCards.add(card);

                } else {

                    final int rankOrdinal = rank.ordinal();

                    if (lastRankOrdinal == 1 + rankOrdinal) {

                        topFiveCards.add(card);
                    }
                }

                lastRankOrdinal = rank.ordinal();
            }

        } else {

            topFiveCards.addAll(allPossibleStraightMembers);
        }

        topFive = topFiveCards;
    }

    private void collectFullHouse(final List<Card> sortedSeven) {

        valueType = FULL_HOUSE;

        topFive = new LinkedList<>();

        final List<Card> highestPair = new ArrayList<>();

        // All triple cards go first, then two cards of the first pair rank, which is the highest
        // pair or a second triple.
        final Rank highestPairRank = distinctPairRanks.iterator().next();

        for (Card card : sortedSeven) {

            final Rank rank = card.getRank();

            if (rank.equals(highestTripleRank)) {

                topFive.add(card);

            } else if (rank.equals(highestPairRank)) {

                if (highestPair.size() < 2) {

                    highestPair.add(card);
                }
            }
        }

        topFive.addAll(highestPair);
    }

    /**
     * Scans the straight members in the flush color only. Cards of one color never share a rank,
     * so no equal-rank branch is needed. It returns at five in a row, or at four ending in 2 plus
     * the flush-colored ace, which is the first flush card when present. Otherwise it returns a
     * list shorter than five.
     */
    private List<Card> getPossibleStraightFlush() {

        final Card firstFlushCard = allPossibleFlushMembers.get(0);

        final Color flushColor = firstFlushCard.getColor();

        int consecutiveRanks = -1;

        Rank lastRank = null;

        final List<Card> straightFlush = new LinkedList<>();

        for (Card card : allPossibleStraightMembers) {

            if (card.getColor() != flushColor) {

                continue;
            }

            final Rank rank = card.getRank();

            int rankOrdinal = rank.ordinal();

            if (lastRank == null) {

                // first card.
                consecutiveRanks = 1;

                straightFlush.add(card);

            } else {

                int lastRankOrdinal = lastRank.ordinal();

                if (rankOrdinal + 1 == lastRankOrdinal) {

                    // means, rank ordinal is one less than previous rank ordinal.
                    consecutiveRanks = consecutiveRanks + 1;

                    straightFlush.add(card);

                    if (consecutiveRanks == 4) {

                        if (rank == N2) {

                            if (steelWheelPossible && firstFlushCard.getRank() == ACE) {

                                straightFlush.add(firstFlushCard);

                                return straightFlush;
                            }
                        }

                    } else {

                        if (consecutiveRanks == 5) {

                            steelWheelPossible = false;

                            return straightFlush;
                        }
                    }

                } else {

                    if (consecutiveRanks < 5) {

                        // not consecutive and less than 5 means - this card starts anew.
                        consecutiveRanks = 1;

                        straightFlush.clear();

                        straightFlush.add(card);
                    }
                }
            }

            lastRank = rank;
        }

        return straightFlush;
    }

    /**
     * The lists are replaced rather than cleared, so lists and sublists handed to earlier results
     * are left unchanged by the next eval.
     */
    private void resetState() {

        Arrays.fill(countPerRank, 0);

        Arrays.fill(countPerColor, 0);

        isStraightPossible = false;

        isFlushPossible = false;

        fourOfAKindRank = null;

        highestTripleRank = null;

        steelWheelPossible = false;

        allPossibleFlushMembers = new LinkedList<>();

        allPossibleStraightMembers = new LinkedList<>();

        distinctPairRanks.clear();

        valueType = null;

        numericalValue = -1;

        topFive = null;
    }
}
