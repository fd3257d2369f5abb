/*
 * Lookup table from a seven-card prime product id to its precomputed numerical hand value, held in
 * two parallel arrays with one slot per seven-card combination. putData fills a slot. The getters
 * binary-search the id and read the value at the same index, so every slot must be filled and the
 * ids must be ascending before any lookup.
 */
package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.util.CardCombiterator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

final class PreCalcData implements Serializable {

	private static final long serialVersionUID = 4789005469782783122L;

	// One entry per seven card combination of a 52 card deck
	private long[] sortedPrimeIds = new long[CardCombiterator.UNIQUE_SEVEN_COUNT];
	private int[] associatedRanks = new int[CardCombiterator.UNIQUE_SEVEN_COUNT];
	
	synchronized void putData(int index, long sevenCardPrimeId, int numericValue) {
		sortedPrimeIds[index] = sevenCardPrimeId;
		associatedRanks[index] = numericValue;
	}
	
	public int getNumericValue(List<Card> sortedSeven) {
		long id = Card.getPrimeProductId(sortedSeven);
		// An id that is not in the table gives a negative index, and reading the array at that
		// index throws.
		int index = Arrays.binarySearch(sortedPrimeIds, id);
		return associatedRanks[index];
	}
	
	public PreCalcHandValue getPreCalcHandValue(List<Card> sortedSeven) {
		long id = Card.getPrimeProductId(sortedSeven);
		int index = Arrays.binarySearch(sortedPrimeIds, id);
		
		
		int numericalValue = associatedRanks[index];
		return new PreCalcHandValue(sortedSeven, numericalValue, id);
	}
	
}
