/*
 * Drives CommandLineClient against a ChuckNorris bot by replacing System.in with a prepared byte
 * stream. Each test checks the prompts, the rejected entries and the chips moved from the captured
 * log. System.in is restored in finally so later tests read the real input again.
 */
package com.myapp.game.card.texasholdem.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.myapp.game.card.texasholdem.LogCapture;
import com.myapp.game.card.texasholdem.model.Game;
import com.myapp.game.card.texasholdem.model.GameBuilder;
import com.myapp.game.card.texasholdem.model.GameController;
import com.myapp.game.card.texasholdem.util.Waits;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CommandLineClientTest {

	@Test
	public void humanPlaysFromStandardInputAndBadEntriesAreAskedAgain() {
		InputStream originalIn = System.in;
		// "abc" is not a number and 7 is out of range for four choices, so both must be rejected
		// and asked again before any choice is taken.
		StringBuilder typed = new StringBuilder("abc\n7\n");
		// Supplies ALL_IN answers for the prompts that follow the rejected entries.
		for (int i = 0; i < 50; i++) {
			typed.append("3\n"); // ALL_IN, the fourth choice both facing a bet and on an open table
		}
		System.setIn(new ByteArrayInputStream(typed.toString().getBytes(StandardCharsets.UTF_8)));
		try (LogCapture log = new LogCapture()) {
			Game game = new GameBuilder()
					.addPlayer("Me", new CommandLineClient())
					.addPlayer("Chuck", new ChuckNorris())
					.withWaits(Waits.NO_WAIT)
					.build();

			new GameController(game).play();

			assertTrue(log.contains("Enter 0 for RAISE"));
			assertTrue(log.contains("Enter 3 for ALL_IN"));
			assertTrue(log.contains("Not a number: abc"));
			assertTrue(log.contains("Out of range: 7"));
			assertTrue(log.contains("Me added 480 chips to the pot. GOING ALL IN."));
			assertTrue(game.isGameOver());
			// With two players the winner's stack is the whole table's chips, which also shows no
			// chip was lost on the way.
			assertEquals(1000L, game.getWinner().getChips());
		} finally {
			System.setIn(originalIn);
		}
	}

	@Test
	public void raiseAsksForChipsTheStackCanPayAndIsRefusedWhenNothingIsLeftToRaise() {
		InputStream originalIn = System.in;
		// Small blind Me owes 10 of 990: RAISE (0) is asked for 1 to 980 chips. Facing Chuck's
		// all-in, RAISE is refused and CALL (1) is taken; ALL_IN (3) covers any further hand.
		StringBuilder typed = new StringBuilder("0\n0\n981\n100\n0\n1\n");
		for (int i = 0; i < 50; i++) {
			typed.append("3\n");
		}
		// The typed answers are read in order: RAISE, then the amounts 0 and 981 (both refused),
		// then 100, then a refused RAISE and a CALL.
		System.setIn(new ByteArrayInputStream(typed.toString().getBytes(StandardCharsets.UTF_8)));
		try (LogCapture log = new LogCapture()) {
			Game game = new GameBuilder()
					.addPlayer("Chuck", new ChuckNorris())
					.addPlayer("Me", new CommandLineClient())
					.withInitialChips(1000).withSmallBlindAmount(10).withWaits(Waits.NO_WAIT)
					.build();

			new GameController(game).play();

			assertTrue(log.contains("How many chips do you RAISE?"));
			// The prompt shows 981 as its upper bound, yet 981 is refused below, so the bound is
			// exclusive and the allowed raises run from 1 to 980.
			assertTrue(log.contains("between 1 and 981"));
			assertTrue(log.contains("Out of range: 0"));
			assertTrue(log.contains("Out of range: 981"));
			// The raise of 100 is paid on top of the 10 still owed, so 110 goes in and 990 - 110 =
			// 880 chips remain.
			assertTrue(log.contains("Me added 110 chips to the pot. Remaining chips: 880"));
			assertTrue(log.contains("Not enough chips to RAISE"));
			assertTrue(log.contains("Me added 880 chips to the pot. GOING ALL IN."));
			// Both stacks of 1000 end with one player, so no chip was made or lost.
			assertEquals(2000L, game.getWinner().getChips());
		} finally {
			System.setIn(originalIn);
		}
	}
}
