/*
 * Asks each bot client for one action, giving it a pocket pair and a set of allowed actions, and
 * checks the answer it gives. Bot calls or checks with A-K. ChuckNorris goes all in facing a bet
 * but checks when CHECK is its only choice. Foldie folds even when it could check, unless CHECK
 * alone is offered. AIBot calls or checks with aces and folds 7-2 facing a bet.
 */
package com.myapp.game.card.texasholdem.model;

import static com.myapp.game.card.texasholdem.model.BetAction.Action.ALL_IN;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.BET;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.CALL;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.CHECK;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.FOLD;
import static com.myapp.game.card.texasholdem.model.BetAction.Action.RAISE;
import static org.junit.Assert.assertEquals;

import com.myapp.game.card.texasholdem.client.AIBot;
import com.myapp.game.card.texasholdem.client.Bot;
import com.myapp.game.card.texasholdem.client.ChuckNorris;
import com.myapp.game.card.texasholdem.client.Foldie;
import com.myapp.game.card.texasholdem.client.PlayerClient;
import com.myapp.game.card.texasholdem.dto.ClientPlayerDto;
import com.myapp.game.card.texasholdem.dto.GameDto;

import java.util.Arrays;

import org.junit.Test;

public class BotsTest {

	/**
	 * The two action lists the game offers, in its order: one when facing a bet and one when no
	 * bet has been made yet.
	 */
	private static final BetAction.Action[] FACING_A_BET = {RAISE, CALL, FOLD, ALL_IN};
	private static final BetAction.Action[] OPEN_TABLE = {CHECK, BET, FOLD, ALL_IN};

	@Test
	public void eachBotPlaysByItsRule() throws Exception {
		assertEquals(BetAction.CALL_ACTION, ask(new Bot(), "Ah Kd", FACING_A_BET));
		assertEquals(BetAction.CHECK_ACTION, ask(new Bot(), "Ah Kd", OPEN_TABLE));

		assertEquals(BetAction.ALL_IN_ACTION, ask(new ChuckNorris(), "7h 2d", FACING_A_BET));
		// With CHECK the only allowed action, even the all-in bot checks.
		assertEquals(BetAction.CHECK_ACTION, ask(new ChuckNorris(), "7h 2d", CHECK));

		assertEquals(BetAction.FOLD_ACTION, ask(new Foldie(), "Ah Ad", OPEN_TABLE));
		assertEquals(BetAction.CHECK_ACTION, ask(new Foldie(), "Ah Ad", CHECK));

		assertEquals(BetAction.CALL_ACTION, ask(new AIBot(), "Ah Ad", FACING_A_BET));
		assertEquals(BetAction.CHECK_ACTION, ask(new AIBot(), "Ah Ad", OPEN_TABLE));
		assertEquals(BetAction.FOLD_ACTION, ask(new AIBot(), "7h 2d", FACING_A_BET));
	}

	/**
	 * Builds the least state a bot reads: a player holding the pocket cards, its DTO with the
	 * allowed actions and 0 as the second argument, and a DTO of a default-built game. Both DTOs
	 * are set before askForAction is called.
	 */
	private static BetAction ask(PlayerClient bot, String pocketCards, BetAction.Action... allowed) throws Exception {
		Player player = new Player("Bot");
		player.setPocketCards(Card.convertCardStringFormat(pocketCards));
		ClientPlayerDto playerDto = new ClientPlayerDto(player);
		playerDto.updatePossibleActions(Arrays.asList(allowed), 0L);
		bot.setClientPlayerDto(playerDto);
		bot.setGameDto(new GameDto(new GameBuilder().build()));
		return bot.askForAction();
	}
}
