/*
 * Runs the whole application once through App.main with a log capture attached. It checks from the
 * logged messages that a game starts with the four players, deals a flop, logs moves and pot
 * payments, and ends.
 */
package com.myapp.game.card.texasholdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class AppTest {

	@Test
	public void botGamePlaysUntilOnePlayerHoldsAllChips() {
		try (LogCapture log = new LogCapture()) {
			App.main(new String[0]);

			assertTrue(log.contains("A new game is starting. Players: Verena, Peppi, Koarl, Arnold"));
			assertTrue(log.contains("A new hand starts."));
			assertTrue(log.contains("---------- FLOP ----------"));
			assertTrue(log.contains("'s move was "));
			assertTrue(log.contains("chips to the pot."));
			// Counts the game-over messages instead of only testing for one, so a second "Game is
			// over." line would fail the test.
			List<String> over = log.messages.stream().filter(m -> m.contains("Game is over.")).collect(Collectors.toList());
			assertEquals(1, over.size());
			assertTrue(over.get(0), over.get(0).matches(".*Game is over\\. (Verena|Peppi|Koarl|Arnold) won\\. .*"));
		}
	}
}
