/*
 * Folds whenever FOLD is among the possible actions; only when it is not does it use the Bot
 * choice of call or check.
 */
package com.myapp.game.card.texasholdem.client;

import com.myapp.game.card.texasholdem.model.BetAction;

public class Foldie extends Bot {
	@Override
    public BetAction askForAction() {
		BetAction standardAction = super.askForAction();
		if (this.getPlayer().getPossibleActions().contains(BetAction.Action.FOLD)) {
			return BetAction.FOLD_ACTION;
		} else {
			return standardAction;
		}
	}
}
