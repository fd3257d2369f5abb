/*
 * Checks Card's sorting and parsing. System.out is swapped for a UTF-8 buffer and restored around
 * Card.main. The printed deck must hold 52 cards ordered from aces to twos, suits ♣ ♦ ♠ ♥ within a
 * rank. Both card string formats must parse to the same sorted list.
 */
package com.myapp.game.card.texasholdem.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CardTest {

	@Test
	public void mainPrintsTheDeckInSortedOrder() throws Exception {
		PrintStream originalOut = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Card.main(new String[0]);
		} finally {
			System.setOut(originalOut);
		}
		String deck = printed.toString(StandardCharsets.UTF_8.name()).trim();

		assertEquals(52, deck.split(", ").length);
		assertTrue(deck, deck.startsWith("[♣A, ♦A, ♠A, ♥A, ♣K"));
		assertTrue(deck, deck.endsWith("♣2, ♦2, ♠2, ♥2]"));
	}

	@Test
	public void bothCardFormatsParseToTheSameSortedCards() {
		assertEquals(Card.parseCardList("♥2, ♣A ,♠T"), Card.convertCardStringFormat("2h Ac Ts"));
	}
}
