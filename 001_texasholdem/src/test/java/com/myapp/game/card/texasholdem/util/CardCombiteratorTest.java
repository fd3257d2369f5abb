/*
 * Checks that CardCombiterator.getIteratorBunch splits the seven-card combinations into 65 chunks
 * of UNIQUE_SEVEN_COUNT / 65 each. The first two chunks yield, in order, exactly what an unlimited
 * iterator yields and then null. The last chunk ends with the last seven cards of the rank-sorted
 * deck.
 */
package com.myapp.game.card.texasholdem.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.myapp.game.card.texasholdem.model.Card;

import java.util.List;

import org.junit.Test;

public class CardCombiteratorTest {

	private static final int CHUNK = CardCombiterator.UNIQUE_SEVEN_COUNT / 65;

	@Test
	public void firstChunksMeetWithoutGapOrOverlapAndTheLastEndsWithTheLastHand() {
		List<CardCombiterator> bunch = CardCombiterator.getIteratorBunch();
		assertEquals(65, bunch.size());

		CardCombiterator unlimited = new CardCombiterator();
		for (CardCombiterator chunk : bunch.subList(0, 2)) {
			for (int i = 0; i < CHUNK; i++) {
				assertEquals(unlimited.getNextCombination(), chunk.getNextCombination());
			}
			assertNull(chunk.getNextCombination());
		}

		CardCombiterator last = bunch.get(64);
		List<Card> hand = null;
		for (int i = 0; i < CHUNK; i++) {
			hand = last.getNextCombination();
		}
		assertEquals(Card.SORTED_BY_RANK.subList(45, 52), hand);
		assertNull(last.getNextCombination());
	}
}
