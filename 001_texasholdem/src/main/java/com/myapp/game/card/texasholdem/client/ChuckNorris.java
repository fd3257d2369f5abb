/*
 * Goes all in whenever ALL_IN is among the possible actions; otherwise it keeps the Bot choice of
 * call or check.
 */
package com.myapp.game.card.texasholdem.client;

import com.myapp.game.card.texasholdem.model.BetAction;

public class ChuckNorris extends Bot {
	@Override
    public BetAction askForAction() {
		BetAction standardAction = super.askForAction();
		if (this.getPlayer().getPossibleActions().contains(BetAction.Action.ALL_IN)) {
			return BetAction.ALL_IN_ACTION;
		} else {
			return standardAction;
		}
	}
}
