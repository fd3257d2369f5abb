/*
 * Packs a hand's category and its deciding ranks into one int, so that comparing ints compares
 * hands, and unpacks them again. Each ValueType gets a base that is its ordinal times
 * BASE_VALUE_FACTOR. Up to five ranks are added on top as digits in a positional system whose
 * radix is the number of ranks plus three, with the first rank most significant. getNumericalValue
 * builds the value from a five-card list. getValueType, getEncodedRanksFromNumericalValue and
 * decodeRanks take the two parts apart again, and the caller must tell decodeRanks how many ranks
 * that category stored.
 */
package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.model.Rank;

import java.util.Arrays;
import java.util.List;

public class NumericEvalUtil {
	
	private NumericEvalUtil() {
	}

	/**
	 * Spacing between category bases. Every encoded rank value must stay below it, because
	 * getValueType divides by it and getEncodedRanksFromNumericalValue takes the remainder.
	 */
	private static final int BASE_VALUE_FACTOR = 10_000_000;
	/**
	 * Indexed by ValueType ordinal, so ValueType has to be declared from weakest to strongest for
	 * a higher int to mean a better hand.
	 */
	private static final int[] BASE_VALUES;
	/**
	 * Place values for the five rank digits: index 4 is worth 1, and each lower index is worth
	 * (number of ranks + 3) times the next. With 13 ranks they would be 65536, 4096, 256, 16, 1.
	 */
	private static final int[] POSITIONAL_VALUES = new int[5];
	private static final ValueType[] VALUE_TYPES = ValueType.values();

	static {

		// Fill base values
		ValueType[] types = ValueType.values();
		int[] values = new int[types.length];
		int v = 0;
		for (ValueType valueType : types) {
			int ordinal = valueType.ordinal();
			values[ordinal] = v;
			v += BASE_VALUE_FACTOR;
		}
		BASE_VALUES = values;

		// Fill positional values
		int ranks = Rank.values().length;
		v = 1;
		for (int i = POSITIONAL_VALUES.length - 1; i >= 0; i--) {
			POSITIONAL_VALUES[i] = v;
			v *= (ranks + 3);
		}

	}

	/**
	 * five must put the cards that decide the category first and the kickers after. Ranks are read
	 * from fixed positions; for two pairs, index 0 is the high pair, index 3 the low pair and
	 * index 4 the kicker.
	 */
	public static int getNumericalValue(ValueType valueType, List<Card> five) {

		int baseValue = BASE_VALUES[valueType.ordinal()];

		int rankValue;

		switch (valueType) {
		case HIGH_CARD:
		case FLUSH:
			rankValue = encodeRanks( //
					five.get(0).getRank(), five.get(1).getRank(), //
					five.get(2).getRank(), five.get(3).getRank(), //
					five.get(4).getRank());
			break;
		case THREE_OF_A_KIND:
		case TWO_PAIRS:
			rankValue = encodeRanks( //
					five.get(0).getRank(), five.get(3).getRank(), five.get(4).getRank());
			break;
		case FULL_HOUSE:
		case FOUR_OF_A_KIND:
			rankValue = encodeRanks(five.get(0).getRank(), five.get(4).getRank());
			break;
		case ROYAL_FLUSH:
			rankValue = 0; // No rank value require, a royal flush is always the same
			break;
		case STRAIGHT_FLUSH:
		case STRAIGHT:
			// Only the first card's rank is stored, and its place value is 1, so the encoded part
			// equals that rank's numerical value.
			rankValue = encodeRanks(five.get(0).getRank());
			break;
		case ONE_PAIR:
			rankValue = encodeRanks( //
					five.get(0).getRank(), five.get(2).getRank(), //
					five.get(3).getRank(), five.get(4).getRank());
			break;
		default:
			throw new RuntimeException("unknown value type: " + valueType);
		}

		assert baseValue >= 0;
		assert rankValue >= 0;

		int result = baseValue + rankValue;
		assert result >= 0;
		return result;
	}
	
	/**
	 * Returns numericalValue modulo BASE_VALUE_FACTOR, dropping the category base; for example,
	 * 30000197 gives 197.
	 */
	static int getEncodedRanksFromNumericalValue(int numericalValue) {
		int baseValue = numericalValue - (numericalValue % BASE_VALUE_FACTOR);
		return numericalValue - baseValue;
	}
	
	/**
	 * Puts the last rank at place value 1, so fewer ranks give smaller codes; zero ranks or more
	 * than five throw.
	 */
	private static int encodeRanks(Rank ... ranks) {
		
		switch(ranks.length) {
		case 1:return (POSITIONAL_VALUES[4] * ranks[0].getNumericalValue());
		case 2: return (POSITIONAL_VALUES[3] * ranks[0].getNumericalValue())
				+ (POSITIONAL_VALUES[4] * ranks[1].getNumericalValue());
		case 3: return (POSITIONAL_VALUES[2] * ranks[0].getNumericalValue())
				+ (POSITIONAL_VALUES[3] * ranks[1].getNumericalValue())
				+ (POSITIONAL_VALUES[4] * ranks[2].getNumericalValue());
		case 4: return (POSITIONAL_VALUES[1] * ranks[0].getNumericalValue())
				+ (POSITIONAL_VALUES[2] * ranks[1].getNumericalValue())
				+ (POSITIONAL_VALUES[3] * ranks[2].getNumericalValue())
				+ (POSITIONAL_VALUES[4] * ranks[3].getNumericalValue());
		case 5: return (POSITIONAL_VALUES[0] * ranks[0].getNumericalValue())
				+ (POSITIONAL_VALUES[1] * ranks[1].getNumericalValue())
				+ (POSITIONAL_VALUES[2] * ranks[2].getNumericalValue())
				+ (POSITIONAL_VALUES[3] * ranks[3].getNumericalValue())
				+ (POSITIONAL_VALUES[4] * ranks[4].getNumericalValue());
		default:
			throw new RuntimeException(Arrays.toString(ranks));
		}
	}
	
	/**
	 * Reverses encodeRanks by peeling digits from the most significant down. With a place value of
	 * 16, the code 197 for two ranks gives 197/16 = 12, then (197 - 192)/1 = 5. A value only
	 * round-trips if each rank value is below the radix.
	 */
	static Rank[] decodeRanks(int expectedRanks, int encodedRanks) {
		
		int[] numVals = new int[expectedRanks];
		
		switch(expectedRanks) {
		case 1:
			numVals[0] = encodedRanks / POSITIONAL_VALUES[4];
			break;
		case 2:
			numVals[0] = encodedRanks / POSITIONAL_VALUES[3];
			numVals[1] = (encodedRanks - (numVals[0] * POSITIONAL_VALUES[3])) / POSITIONAL_VALUES[4];
			break;
		case 3:
			numVals[0] = encodedRanks / POSITIONAL_VALUES[2];
			numVals[1] = (encodedRanks - (numVals[0] * POSITIONAL_VALUES[2])) / POSITIONAL_VALUES[3];
			numVals[2] = (encodedRanks
					- (numVals[0] * POSITIONAL_VALUES[2] )- (numVals[1] * POSITIONAL_VALUES[3]))
					/ POSITIONAL_VALUES[4];
			break;
		case 4:
			numVals[0] = encodedRanks / POSITIONAL_VALUES[1];
			numVals[1] = (encodedRanks - (numVals[0] * POSITIONAL_VALUES[1])) / POSITIONAL_VALUES[2];
			numVals[2] = (encodedRanks
					- (numVals[0] * POSITIONAL_VALUES[1]) - (numVals[1] * POSITIONAL_VALUES[2]))
					/ POSITIONAL_VALUES[3];
			numVals[3] = (encodedRanks
					- (numVals[0] * POSITIONAL_VALUES[1]) - (numVals[1] * POSITIONAL_VALUES[2])
					- (numVals[2] * POSITIONAL_VALUES[3]))
					/ POSITIONAL_VALUES[4];
			break;
		case 5:
			numVals[0] = encodedRanks / POSITIONAL_VALUES[0];
			numVals[1] = (encodedRanks - (numVals[0] * POSITIONAL_VALUES[0])) / POSITIONAL_VALUES[1];
			numVals[2] = (encodedRanks
					- (numVals[0] * POSITIONAL_VALUES[0]) - (numVals[1] * POSITIONAL_VALUES[1]))
					/ POSITIONAL_VALUES[2];
			numVals[3] = (encodedRanks
					- (numVals[0] * POSITIONAL_VALUES[0]) - (numVals[1] * POSITIONAL_VALUES[1])
					- (numVals[2] * POSITIONAL_VALUES[2]))
					/ POSITIONAL_VALUES[3];
			numVals[4] = (encodedRanks
					- (numVals[0] * POSITIONAL_VALUES[0]) - (numVals[1] * POSITIONAL_VALUES[1])
					- (numVals[2] * POSITIONAL_VALUES[2]) - (numVals[3] * POSITIONAL_VALUES[3]))
					/ POSITIONAL_VALUES[4];
			break;
		default:
			throw new RuntimeException("" + expectedRanks);
		}
		
		Rank[] result = new Rank[expectedRanks];
		for (int i = 0; i < expectedRanks; i++) {
			result[i] = Rank.byNumericalValue(numVals[i]);
		}
		return result;
	}

	/**
	 * Integer division by BASE_VALUE_FACTOR recovers the ordinal; a value built any other way can
	 * index past the array and throw.
	 */
	static ValueType getValueType(int numericalValue) {
		int index = numericalValue / BASE_VALUE_FACTOR;
		return VALUE_TYPES[index];
	}
	
	public static int getBaseValue(ValueType value) {
		return BASE_VALUES[value.ordinal()];
	}

}
