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
		StringBuilder typed = new StringBuilder("abc\n7\n");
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
			assertEquals(1000L, game.getWinner().getChips());
		} finally {
			System.setIn(originalIn);
		}
	}
}
