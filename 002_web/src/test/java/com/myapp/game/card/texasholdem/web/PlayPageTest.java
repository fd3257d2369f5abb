/*
 * Plays a debug game through PlayPage, with a WebSocketTester in place of the browser. Each test
 * logs in, starts the game with the debugGame link, then polls the session's WicketPlayerClient
 * and the messages pushed over the socket, since the game moves on while the test waits. Actions
 * go back as "Action." plus the action name. The tests cover one turn up to the flop, going all in
 * until game over opens the modal window, and aborting a game before starting a new one.
 */
package com.myapp.game.card.texasholdem.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.myapp.game.card.texasholdem.model.Section;
import com.myapp.game.card.texasholdem.web.misc.PokerApplication;
import com.myapp.game.card.texasholdem.web.misc.PokerSession;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;
import com.myapp.game.card.texasholdem.web.pages.GameConfigPage;
import com.myapp.game.card.texasholdem.web.pages.PlayPage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.wicket.protocol.ws.util.tester.WebSocketTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayPageTest {

	private WicketTester tester;
	private WicketPlayerClient client;
	private WebSocketTester socket;
	/** What the page sent to the browser over the WebSocket. */
	private final List<String> sent = new CopyOnWriteArrayList<>();

	@Before
	public void startDebugGame() {
		tester = new WicketTester(new PokerApplication(), "target/assets");
		LoginTest.login(tester, "Alice");
		client = PokerSession.get().getPlayerClient();

		tester.clickLink("debugGame");
		tester.assertRenderedPage(PlayPage.class);
		// Attached to the rendered PlayPage; onOutMessage records every message the page sends to
		// the browser.
		socket = new WebSocketTester(tester, tester.getLastRenderedPage()) {
			@Override
			protected void onOutMessage(String message) {
				sent.add(message);
			}
		};
	}

	@After
	public void tearDown() {
		tester.destroy();
	}

	/**
	 * Polls up to 300 times 100 ms apart, about 30 seconds, then asserts once more so a timeout
	 * fails with the given description.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	private boolean sentContains(String text) {
		return sent.stream().anyMatch(m -> m.contains(text));
	}

	@Test
	public void theGameReachesThePageAndTakesTheActionsSentBack() throws Exception {
		waitFor("own turn", client::isAwaitingBetAction);
		// pushes are batched, so the page may still be catching up
		waitFor("the game's pushes", () -> sentContains("It is Alice's turn."));
		// the text goes out before the Ajax response of the same push
		waitFor("the changed components", () -> sentContains("<ajax-response>") && sentContains("myapp.texasholdem.highlight("));

		socket.sendMessage("Action.call"); // not readable, so ignored
		// Nothing signals that a message was ignored, so a fixed pause is taken before checking
		// that the client still waits in the pre-flop.
		Thread.sleep(300);
		assertTrue(client.isAwaitingBetAction());
		assertEquals(Section.PRE_FLOP, client.getGame().getSection());

		socket.sendMessage("Action.CALL");
		waitFor("the flop", () -> client.getGame().getSection() == Section.FLOP && client.isAwaitingBetAction());
		waitFor("the call on the page", () -> sentContains("Alice's move was CALL."));
	}

	@Test
	public void gameOverOpensTheModal() throws Exception {
		waitFor("own turn", client::isAwaitingBetAction);
		// Goes all in whenever the client is asked, until the game ends. The 50 ms pause keeps the
		// loop from spinning.
		while (!client.getGame().isGameOver()) {
			if (client.isAwaitingBetAction()) {
				socket.sendMessage("Action.ALL_IN");
			}
			Thread.sleep(50);
		}
		waitFor("the game over window", () -> sentContains("Winner:"));
		assertTrue(sentContains("Wicket.Window"));
	}

	@Test
	public void abortingStopsTheGameAndANewOneStarts() throws Exception {
		waitFor("own turn", client::isAwaitingBetAction);
		// Kept so the new game can be told apart from the aborted one by its id.
		Integer abortedGame = client.getGame().getId();

		tester.clickLink("menuItems:0:menuItem"); // Abort Game
		tester.assertRenderedPage(GameConfigPage.class);
		assertTrue(client.getGame().isAborted());
		// Aborting must also end the pending request for the player's action.
		waitFor("the aborted game to stop asking", () -> !client.isAwaitingBetAction());

		tester.clickLink("debugGame");
		tester.assertRenderedPage(PlayPage.class);
		// A new PlayPage was rendered, so a new socket tester is attached to it.
		socket = new WebSocketTester(tester, tester.getLastRenderedPage());
		waitFor("own turn in the new game", () -> client.isAwaitingBetAction() && !abortedGame.equals(client.getGame().getId()));
		assertFalse(client.getGame().isAborted());
	}
}
