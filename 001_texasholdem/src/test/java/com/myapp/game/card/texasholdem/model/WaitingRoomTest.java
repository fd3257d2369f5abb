/*
 * Exercises WaitingRoom's join rules with listener bots that record each message they are notified
 * of. A join needs the room password, and a client or a name may join only once. Joins are refused
 * once the set player count is reached, and a player count of 1 is refused.
 */
package com.myapp.game.card.texasholdem.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.myapp.game.card.texasholdem.client.Bot;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WaitingRoomTest {

	private static class Listener extends Bot {
		final List<String> messages = new ArrayList<>();

		@Override
		public void notifyMessage(String message) {
			messages.add(message);
		}
	}

	@Test
	public void joinsWithThePasswordTellsEveryoneAndRefusesTheRest() {
		WaitingRoom room = new WaitingRoom();
		room.setPassword("secret");
		room.setPlayerCount(2);
		Listener anna = new Listener();
		Listener bert = new Listener();

		room.join(anna, "Anna", "secret");
		expectRefusal(IllegalArgumentException.class, () -> room.join(new Listener(), "Carl", "wrong"));
		expectRefusal(IllegalStateException.class, () -> room.join(anna, "Anna2", "secret"));
		expectRefusal(IllegalStateException.class, () -> room.join(new Listener(), "Anna", "secret"));
		room.join(bert, "Bert", "secret");
		expectRefusal(IllegalStateException.class, () -> room.join(new Listener(), "Carl", "secret"));
		expectRefusal(IllegalArgumentException.class, () -> room.setPlayerCount(1));

		// A joined player hears of its own join and of every later one: Anna of both, Bert only of
		// his own.
		assertEquals(List.of("Anna joined.", "Bert joined."), anna.messages);
		assertEquals(List.of("Bert joined."), bert.messages);
	}

	private static void expectRefusal(Class<? extends RuntimeException> type, Runnable action) {
		try {
			action.run();
			fail("expected " + type.getSimpleName());
		} catch (RuntimeException e) {
			// Compares the exact class, so a subclass of the expected exception still fails the
			// test.
			assertEquals(type, e.getClass());
		}
	}
}
