/*
 * Hand value that keeps only the sorted seven cards, a precomputed numerical value and the prime
 * id, and rebuilds everything else on demand. The category comes from the numerical value through
 * NumericEvalUtil. getTopFive decodes the ranks stored for that category and picks matching cards
 * from the seven. Because the seven are ordered high to low, the first matching cards are the best
 * ones. The top five are computed once and cached.
 */
package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.model.Color;
import com.myapp.game.card.texasholdem.model.Rank;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <p>A cheating way of storing the best Texas Holdem hand showdown.
 * 
 * <p>All possible seven card combinations have been pre-computed,
 * so there's only a need to store a map of long product ids associated with numeric values.
 * 
 */
public class PreCalcHandValue implements IHandValue {

	private static final Color[] COLORS = Color.values();

	private final List<Card> sortedSeven;
	/**
	 * Filled lazily by getTopFive. It is volatile so that a thread seeing it non-null also sees
	 * the finished list.
	 */
	private volatile List<Card> cachedTopFive = null;
	private final int numericalValue;
	private final long primeId;

	public PreCalcHandValue(List<Card> sortedSeven, int numericalValue, long primeId) {
		this.sortedSeven = sortedSeven;
		this.numericalValue = numericalValue;
		this.primeId = primeId;
	}

	@Override
	public int getNumericalValue() {
		return numericalValue;
	}

	@Override
	public List<Card> getHand() {
		return sortedSeven;
	}

	@Override
	public ValueType getValueType() {
		return NumericEvalUtil.getValueType(numericalValue);
	}

	@Override
	public long getPrimeProductId() {
		return primeId;
	}

	@Override
	public List<Card> getTopFive() {
		
		// The unlocked read handles the usual cached case; the second check under the lock stops
		// two threads from both building the list.
		if (cachedTopFive != null) { return cachedTopFive; }
		
		synchronized (this) {
			if (cachedTopFive != null) { return cachedTopFive; }
			cachedTopFive = getTopFiveImpl();
		}
		
		return cachedTopFive;
		
	}
	
	private List<Card> getTopFiveImpl() {

		ValueType valueType = getValueType();

		switch (valueType) {
		case HIGH_CARD:
			return fillHighCardCards();
		case FLUSH:
			return fillFlushCards();
		case ROYAL_FLUSH:
			return fillRoyalFlushCards();
		case STRAIGHT_FLUSH:
			return fillStraightFlushCards();
		case STRAIGHT:
			return fillStraightCards();
		case FOUR_OF_A_KIND:
			return fillFourOfAKindCards();
		case FULL_HOUSE:
			return fillFullHouseCards();
		case THREE_OF_A_KIND:
			return fillThreeOfAKindCards();
		case TWO_PAIRS:
			return fillTwoPairsCards();
		case ONE_PAIR:
			return fillOnePairCards();
		default:
			throw new RuntimeException("" + valueType);
		}

	}

	private List<Card> fillHighCardCards() {
		// With no grouped cards, the high-to-low order makes the first five the best.
		return sortedSeven.subList(0, 5);
	}

	private List<Card> fillFlushCards() {
		// Flush candidates keep hand order, so the first five cards of the flush suit are its
		// highest.
		return getFlushCardCandidates(this).subList(0, 5);
	}

	private List<Card> fillOnePairCards() {

		Card[] result = new Card[5];

		int code = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		// One pair stores four ranks: the pair rank, then three kickers.
		Rank[] ranks = NumericEvalUtil.decodeRanks(4, code);

		Rank pairRank = ranks[0];

		// Pair cards fill slots 0 and 1. The first three other cards, the best kickers given the
		// sort, fill slots 2 to 4.
		int pairIndex = 0;
		int kickerIndex = 2;

		for (Card card : sortedSeven) {

			Rank rank = card.getRank();

			if (rank == pairRank) {
				result[pairIndex++] = card;
				continue;
			}

			// For efficiency's sake, don't add anything other than top three kickers.

			if (kickerIndex <= 4) {
				result[kickerIndex++] = card;
			}

		}
		return Arrays.asList(result);

	}

	private List<Card> fillTwoPairsCards() {

		int code = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		Rank[] ranks = NumericEvalUtil.decodeRanks(3, code);

		Rank highPairRank = ranks[0];
		Rank lowPairRank = ranks[1];
		Rank kickerRank = ranks[2];

		int pairIndex = 0;
		// Both pairs fill slots 0 to 3 in sort order, high pair first. Only the first card of the
		// kicker rank fills slot 4, so if the seven hold a third pair only one of its cards is
		// used.
		int kickerIndex = 4;

		Card[] result = new Card[5];

		for (Card card : sortedSeven) {

			// Highest two cards of each rank come first.
			Rank rank = card.getRank();

			if (rank == highPairRank || rank == lowPairRank) {
				result[pairIndex++] = card;
				continue;
			}

			// For efficiency's sake, don't add anything other than
			// top kicker.

			if (rank == kickerRank && kickerIndex == 4) {
				result[kickerIndex++] = card;
			}

		}

		return Arrays.asList(result);

	}

	private List<Card> fillThreeOfAKindCards() {

		int encodedRanks = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		// Triple cards go to slots 0 to 2, and cards of the two decoded kicker ranks go to slots 3
		// and 4.
		Rank[] ranks = NumericEvalUtil.decodeRanks(3, encodedRanks);

		Rank tripleRank = ranks[0];
		Rank kicker1Rank = ranks[1];
		Rank kicker2Rank = ranks[2];

		int resultIndex = 0;
		int kickerIndex = 3;

		Card[] result = new Card[5];

		for (Card card : sortedSeven) {

			// Ranks are pre-sorted to give the required cards first.

			// For efficiency's sake, don't add anything other than top two kickers.

			Rank rank = card.getRank();

			if (rank == tripleRank) {
				result[resultIndex++] = card;
			} else if (rank == kicker1Rank || rank == kicker2Rank) {
				result[kickerIndex++] = card;
			}

		}

		return Arrays.asList(result);

	}

	private List<Card> fillFullHouseCards() {

		int encodedRanks = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		Rank[] ranks = NumericEvalUtil.decodeRanks(2, encodedRanks);

		Rank tripleRank = ranks[0];
		Rank pairRank = ranks[1];

		int resultIndex = 0;
		int pairIndex = 3;

		Card[] result = new Card[5];

		for (Card card : sortedSeven) {

			// Ranks are pre-sorted to give the required cards first.

			// For efficiency's sake, don't add anything other than
			// top pair.
			Rank rank = card.getRank();

			// If the seven hold a second triple, its rank is the pair rank, and the pairIndex
			// limit keeps two of its three cards. For K K K 7 7 7 2 the result is K K K 7 7.
			if (rank == tripleRank) {
				result[resultIndex++] = card;
			} else if (rank == pairRank && pairIndex <= 4) {
				result[pairIndex++] = card;
			}
		}

		return Arrays.asList(result);

	}

	private List<Card> fillFourOfAKindCards() {

		int encodedRanks = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		Rank[] ranks = NumericEvalUtil.decodeRanks(2, encodedRanks);

		Rank quadRank = ranks[0];
		Rank kickerRank = ranks[1];

		Card[] result = new Card[5];

		int resultIndex = 0;

		for (Card card : sortedSeven) {

			// Ranks are pre-sorted to give the required cards first.
			Rank rank = card.getRank();

			if (rank == quadRank) {
				result[resultIndex++] = card;
			} else if (rank == kickerRank) {

				// For efficiency's sake, don't add anything other than
				// top kicker.
				if (result[4] == null) {
					result[4] = card;
				}
			}
		}

		return Arrays.asList(result);

	}

	private List<Card> fillStraightCards() {

		int encodedRanks = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		// Accepts ranks from the decoded rank value up to four above it.
		int maxRankNumVal = encodedRanks + 4;

		Card[] result = new Card[5];

		int resultIndex = 0;

		Card last = null;

		for (Card c : sortedSeven) {

			int cardRankNumVal = c.getRank().getNumericalValue();

			if (cardRankNumVal > maxRankNumVal || cardRankNumVal < encodedRanks) {
				continue;
			}

			// Sorting puts equal ranks next to each other, so comparing with the last added card
			// drops duplicates and keeps one card per rank.
			if (last != null && last.getRank().getNumericalValue() == cardRankNumVal) {
				continue;
			}

			result[resultIndex++] = c;
			last = c;

		}

		// For a five-high straight, add the ace as the low card.

		if (encodedRanks == Rank.N5.getNumericalValue()) {
			// Relies on the sort placing the ace at index 0.
			result[resultIndex] = sortedSeven.get(0);
		}

		return Arrays.asList(result);

	}

	private List<Card> fillStraightFlushCards() {

		int encodedRanks = NumericEvalUtil.getEncodedRanksFromNumericalValue(numericalValue);
		int maxRankNumVal = encodedRanks + 4;

		List<Card> flushCards = getFlushCardCandidates(this);

		int resultIndex = 0;
		Card[] result = new Card[5];

		// All flush candidates share one suit, so their ranks cannot repeat and, unlike
		// fillStraightCards, no duplicate check is needed.
		for (Card c : flushCards) {
			int cardRankNumVal = c.getRank().getNumericalValue();
			if (cardRankNumVal > maxRankNumVal || cardRankNumVal < encodedRanks) {
				continue;
			}
			result[resultIndex++] = c;
		}

		// For a five-high straight flush, add the ace as the low card.

		if (encodedRanks == Rank.N5.getNumericalValue()) {
			result[resultIndex] = flushCards.get(0);
		}

		return Arrays.asList(result);
	}

	private List<Card> fillRoyalFlushCards() {
		List<Card> flushCards = getFlushCardCandidates(this);
		int tenRankNumVal = Rank.N10.getNumericalValue();
		return flushCards.stream().filter(x -> {
			int cardRankNumVal = x.getRank().getNumericalValue();
			return cardRankNumVal <= tenRankNumVal;
		}).collect(Collectors.toList());
	}

	/**
	 * Returns every card of the flush suit in hand order. It throws, through computeFlushColor,
	 * when no suit has five cards.
	 */
	private static List<Card> getFlushCardCandidates(PreCalcHandValue v) {
		Color color = computeFlushColor(v);
		return v.getHand().stream()
				.filter(x -> x.getColor() == color)
				.collect(Collectors.toList());
	}

	private static Color computeFlushColor(PreCalcHandValue v) {
		int[] counts = new int[COLORS.length];
		v.getHand().forEach(c -> counts[c.getColor().ordinal()]++);
		for (int i = 0; i < counts.length; i++) {
			// Counts five or more cards of one color. Seven cards can hold at most one such color,
			// so the first match is the only one.
			if (counts[i] > 4) {
				return COLORS[i];
			}
		}
		throw new RuntimeException("flush not possible: " + v.getHand());
	}

	@Override public String toString() {
		return IHandValue.toString(this);
	}

}
