package com.myapp.game.card.texasholdem.model;

import static com.myapp.game.card.texasholdem.model.BetAction.Action.ALL_IN;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.BET;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.CALL;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.CHECK;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.FOLD;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.RAISE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.myapp.game.card.texasholdem.LogCapture;
import com.myapp.game.card.texasholdem.client.Bot;
import com.myapp.game.card.texasholdem.client.ChuckNorris;
import com.myapp.game.card.texasholdem.util.Waits;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class GameRulesTest {

	/** Plays its script, then goes all in whenever it may, so the game ends soon. */
	private static class Scripted extends ChuckNorris {
		final Deque<BetAction> script;
		final List<List<BetAction.Action>> offeredInFirstHand = new ArrayList<>();
		final List<Long> potWhenAskedInFirstHand = new ArrayList<>();
		Game game;

		Scripted(BetAction... script) {
			this.script = new ArrayDeque<>(Arrays.asList(script));
		}

		@Override
		public BetAction askForAction() {
			if (game.getHandsPlayed() == 0) {
				offeredInFirstHand.add(getPlayer().getPossibleActions());
				potWhenAskedInFirstHand.add(game.getPotSum());
			}
			return script.isEmpty() ? super.askForAction() : script.poll();
		}
	}

	private static List<BetAction.Action> offer(BetAction.Action... actions) {
		return Arrays.asList(actions);
	}

	@Test
	public void bettingRoundsOfferTheRightActionsAndMoveTheRightAmounts() {
		// Dealer A, small blind B, big blind C; A acts first.
		Scripted a = new Scripted(BetAction.of(RAISE, 40),
				BetAction.of(BET, 100), BetAction.CALL_ACTION,
				BetAction.CHECK_ACTION, BetAction.ALL_IN_ACTION);
		Scripted b = new Scripted(BetAction.CALL_ACTION, BetAction.FOLD_ACTION);
		Scripted c = new Scripted(BetAction.CALL_ACTION,
				BetAction.of(RAISE, 50),
				BetAction.of(BET, 1000));
		Game game = new GameBuilder().addPlayer("A", a).addPlayer("B", b).addPlayer("C", c)
				.withInitialChips(1000).withSmallBlindAmount(10).withWaits(Waits.NO_WAIT).build();
		a.game = b.game = c.game = game;
		game.getPlayers().get(2).setChips(2000);

		new GameController(game).play();

		// A raiser whose raise is called is not asked again in that round.
		assertEquals(Arrays.asList(
				offer(RAISE, CALL, FOLD, ALL_IN),   // pre-flop, facing the big blind
				offer(CHECK, BET, FOLD, ALL_IN),    // flop, unopened
				offer(RAISE, CALL, FOLD, ALL_IN),   // flop, re-raised
				offer(CHECK, BET, FOLD, ALL_IN),    // turn, unopened
				offer(RAISE, CALL, FOLD, ALL_IN)),  // turn, facing 1000 with 790 left
				a.offeredInFirstHand);
		// blinds 30; A raised 40 over the big blind (60), B and C called: 180; A bet 100, C raised
		// 50 over it (150), A called 50: 480; C bet 1000
		assertEquals(Arrays.asList(30L, 180L, 430L, 480L, 1480L), a.potWhenAskedInFirstHand);
		assertEquals(Arrays.asList(90L, 280L), b.potWhenAskedInFirstHand);
		// C is not asked once A is all in: its check on the river is implicit
		assertEquals(Arrays.asList(140L, 280L, 480L), c.potWhenAskedInFirstHand);

		// A's all-in for less than the call paid his 790 as a call: no chip was made or lost
		assertEquals(4000L, game.getWinner().getChips());
	}

	@Test
	public void allInsForLessThanTheCallKeepTheChipsTotal() {
		Game game = new GameBuilder().addPlayer("A", new ChuckNorris()).addPlayer("B", new ChuckNorris())
				.addPlayer("C", new ChuckNorris()).withWaits(Waits.NO_WAIT).build();
		game.getPlayers().get(0).setChips(500);
		game.getPlayers().get(1).setChips(200);
		game.getPlayers().get(2).setChips(800);

		new GameController(game).play();

		assertEquals(1500L, game.getWinner().getChips());
	}

	@Test
	public void dealerAndBlindsMovePastBustedPlayers() {
		Game game = new GameBuilder().addPlayer("A", new Bot()).addPlayer("B", new Bot())
				.addPlayer("C", new Bot()).addPlayer("D", new Bot()).build();
		List<Player> p = game.getPlayers();
		p.get(1).setChips(0);

		game.indexes.initForNextHand();
		assertRoles(game, "A", "C", "D", "A");
		assertTrue(p.get(1).isBusted());

		game.indexes.initForNextHand();
		assertRoles(game, "C", "D", "A", "C");

		p.get(3).setChips(0);
		game.indexes.initForNextHand();
		// heads-up: the dealer posts the big blind and the other player acts first
		assertRoles(game, "A", "C", "A", "C");
	}

	private static void assertRoles(Game game, String dealer, String smallBlind, String bigBlind, String firstActor) {
		assertEquals(dealer, game.getDealer().getName());
		assertEquals(smallBlind, game.getSmallBlindPlayer().getName());
		assertEquals(bigBlind, game.getBigBlindPlayer().getName());
		assertEquals(firstActor, game.getFirstActor().getName());
	}

	@Test
	public void sidePotsGoToTheirBestPayerAndSplitPotsShareOddChips() {
		Player a = new Player("A"), b = new Player("B"), c = new Player("C");
		Pot pot = new Pot();
		pot.payIntoPot(100, a);
		pot.payIntoPot(50, b); // all in for less
		pot.payIntoPot(100, c);
		assertEquals(250L, pot.getChips());

		// B has the best hand, A and C tie behind him
		Map<Player, Long> won = pot.calculateWinnings(Arrays.asList(set(b), set(a, c)));
		assertEquals(Long.valueOf(150), won.get(b));
		assertEquals(Long.valueOf(50), won.get(a));
		assertEquals(Long.valueOf(50), won.get(c));

		// a 75 chip pot split two ways gives one player the odd chip
		Pot odd = new Pot();
		odd.payIntoPot(25, a);
		odd.payIntoPot(25, b);
		odd.payIntoPot(25, c);
		won = odd.calculateWinnings(Arrays.asList(set(a, b), set(c)));
		assertEquals(new HashSet<>(Arrays.asList(37L, 38L)), new HashSet<>(won.values()));
		assertEquals(2, won.size());
	}

	private static java.util.Set<Player> set(Player... players) {
		return new HashSet<>(Arrays.asList(players));
	}

	@Test
	public void theLastAggressorShowsFirstThenSeatOrder() {
		Game game = new GameBuilder().addPlayer("A", new Bot()).addPlayer("B", new Bot())
				.addPlayer("C", new Bot()).build();
		game.indexes.initForNextHand();
		game.indexes.initForCollectBettings();
		assertEquals(Arrays.asList("A", "B", "C"), showdownOrder(game));

		game.indexes.setLastAggressor(game.getPlayers().get(1));
		assertEquals(Arrays.asList("B", "C", "A"), showdownOrder(game));
		assertEquals(Boolean.TRUE, game.indexes.getShowdownPlayers().get(game.getPlayers().get(1)));
	}

	private static List<String> showdownOrder(Game game) {
		List<String> names = new ArrayList<>();
		game.indexes.getShowdownPlayers().keySet().forEach(p -> names.add(p.getName()));
		return names;
	}

	@Test
	public void debugLoggingDumpsTheTableAtEachHandStart() {
		Logger eventLogger = Logger.getLogger(EventProcessor.class);
		Level level = eventLogger.getLevel();
		eventLogger.setLevel(Level.DEBUG);
		try (LogCapture log = new LogCapture()) {
			Game game = new GameBuilder().addPlayer("A", new ChuckNorris()).addPlayer("B", new ChuckNorris())
					.withWaits(Waits.NO_WAIT).build();
			new GameController(game).play();

			String dump = log.messages.stream().filter(m -> m.contains("CAPTURED EVENTS")).findFirst().orElse("");
			assertTrue(dump, dump.contains("dealer: "));
			assertTrue(dump, dump.contains("small blind:"));
			assertTrue(dump, dump.contains("pot: "));
			assertTrue(dump, dump.contains("2 players (2 play this hand)"));
			assertTrue(dump, dump.contains("A new hand starts. Dealer is A."));
		} finally {
			eventLogger.setLevel(level);
		}
	}
}
