/*
 * Minimal client that calls whenever CALL is offered and otherwise checks, ignoring game events
 * and messages; ChuckNorris and Foldie start from this choice.
 */
package com.myapp.game.card.texasholdem.client;

import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.model.GameEventOccurence;

import java.util.List;

public class Bot extends PlayerClient{
    @Override
    public BetAction askForAction() {
		List<BetAction.Action> possibleActions = getPlayer().getPossibleActions();
		return possibleActions.contains(BetAction.Action.CALL)
			? BetAction.CALL_ACTION
			: BetAction.CHECK_ACTION;
    }

	@Override
	public void onGameEvent(GameEventOccurence dto) {
		
	}

	@Override
	public void notifyMessage(String message) {
		
	}
}
