/*
 * Lets a person play from the console. Game events are logged under a logger named after the
 * player. askForAction lists the allowed actions by index, reads a choice from standard input
 * through readInt, and for BET or RAISE asks for a chip amount bounded by the stack. The logger is
 * created only in onGameEvent, so notifyMessage and askForAction expect an event to have arrived
 * first.
 */
package com.myapp.game.card.texasholdem.client;

import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.model.BetAction.Action;
import com.myapp.game.card.texasholdem.model.GameEventOccurence;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandLineClient extends PlayerClient {
	private Logger logger;
	private Scanner scanner;

	@Override
	public void onGameEvent(final GameEventOccurence dto) {
		// Creation waits for the first event because the logger name uses the player's name, which
		// exists only once setClientPlayerDto has run.
		if (logger == null) {
			synchronized (this) {
				if (logger == null) {
					logger = LoggerFactory.getLogger(getClass() + "." + getPlayer().getName());
				}
			}
		}
		switch (dto.getEvent()) {
		case GAME_START:
			logger.info(dto.getMessage());
			break;
		case GAME_FINISHED:
			logger.info(dto.getMessage());
			break;
		case HAND_START:
			logger.info(dto.getMessage());
			break;
		case NEXT_SECTION:
			logger.info(dto.getMessage());
			break;
		case HAND_FINISHED:
			logger.info(dto.getMessage());
			break;
		case COMMUNITY_CARDS_UPDATED:
			logger.info(dto.getMessage());
			break;
		case POCKET_CARDS_UPDATED:
			logger.info(dto.getMessage());
			break;
		case NEXT_PLAYERS_TURN:
			logger.info(dto.getMessage());
			break;
		case BET_ROUND_START:
		case BET_ROUND_FINISHED:
		case POT_CHIPS_PAID:
		case POT_CHIPS_PAYBACK:
			logger.info(dto.getMessage());
			break;
		case PLAYER_ACTED:
		case ASK_FOR_ACTION_ENTERED:
		case ASK_FOR_ACTION_EXIT:
			//Dont care... we know when it's our turn.
			break;
		// Every GameEvent has a case above, so this only throws for a new event type.
		default:
			throw new RuntimeException("unknown: " + dto);
		}
	}

	@Override
	public void notifyMessage(final String message) {
		logger.info(message);
	}

	@Override
	public BetAction askForAction() {
		final List<Action> allowedActions = getPlayer().getPossibleActions();
		logger.info("Please act...");
		// The printed indices refer to this copy, so the number read selects choices.get(n).
		ArrayList<Action> choices = new ArrayList<Action>(allowedActions);
		for (int i = 0; i < choices.size(); i++) {
			logger.info("Enter " + i + " for " + choices.get(i));
		}
		final int choice = readInt(0, choices.size() /* exclusive boundary */);
		
		switch (choices.get(choice)) {
		case FOLD:
			return BetAction.FOLD_ACTION;
		case CALL:
			return BetAction.CALL_ACTION;
		case ALL_IN:
			return BetAction.ALL_IN_ACTION;
		case CHECK:
			return BetAction.CHECK_ACTION;
		case RAISE:
		case BET:
			// BET is paid from the whole stack; raise chips come on top of what is still owed.
			final Action action = choices.get(choice);
			// Example for RAISE: 100 chips, raiseChips 20 and current bet 5 give owed 15 and
			// maxChips 85, so the amount read lies in 1..85. For BET, maxChips is all 100 chips.
			final long owed = action == Action.RAISE ? getPlayer().getRaiseChips() - getPlayer().getCurrentBet() : 0L;
			final long maxChips = getPlayer().getChips() - owed;
			if (maxChips < 1) {
				logger.error("Not enough chips to " + action + ", choose again.");
				// With nothing left to add, the whole menu is shown again through a recursive
				// call.
				return askForAction();
			}
			logger.info("How many chips do you " + action + "?");
			// maxChips + 1 because the upper bound of readInt is exclusive; Math.toIntExact throws
			// ArithmeticException beyond the int range.
			return BetAction.of(action, readInt(1, Math.toIntExact(maxChips + 1)));
		default:
			throw new RuntimeException("illegal choice: " + choices);
		}
	}

	private int readInt(final int minIncl, final int maxExcl) {
		logger.info("select from list, between " + minIncl + " and " + maxExcl);
		// One Scanner for the whole game: a new one per prompt would lose what the last one buffered.
		if (scanner == null) {
			scanner = new Scanner(System.in);
		}
		final Scanner s = scanner;
		String entered = null;
		while (true) {
			try {
				// next blocks for the next whitespace-separated token and throws
				// NoSuchElementException once standard input is closed. Bad tokens and
				// out-of-range numbers only log and loop again.
				entered = s.next();
				final int i = Integer.parseInt(StringUtils.trimToEmpty(entered));
				if (i < minIncl || i >= maxExcl) {
					logger.error("Out of range: " + i);
				} else {
					return i;
				}
			} catch (final NumberFormatException e) {
				logger.error("Not a number: " + entered);
			}
		}

	}

}
