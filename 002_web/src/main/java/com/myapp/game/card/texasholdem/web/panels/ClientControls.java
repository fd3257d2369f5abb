/*
 * Holds the action buttons for the player who owns the page. All buttons read one list of allowed
 * actions, taken from the player's possibleActions property. Each button enables or disables
 * itself from that list. A bet-chips container is shown only while BET or RAISE is allowed.
 */
package com.myapp.game.card.texasholdem.web.panels;

import com.myapp.game.card.texasholdem.dto.PlayerDto;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.web.util.Assets;
import com.myapp.game.card.texasholdem.web.util.AutoHideBehavior;
import com.myapp.game.card.texasholdem.web.util.IsDirtyBehavior;

import java.util.List;

import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.GenericPanel;
import org.apache.wicket.model.AbstractReadOnlyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

public class ClientControls extends GenericPanel<PlayerDto> {

	/**
	 * Shared with ActionButton, which swaps between these two classes on each render.
	 */
	public static final String ENABLED_STYLE = "actionbtn-enabled";
	public static final String DISABLED_STYLE = "actionbtn-disabled";

	final IModel<List<BetAction.Action>> buttonList;

	public ClientControls(String id, IModel<PlayerDto> model) {
		super(id, model);
		// Read on each access from the current player, so the buttons follow model changes without
		// being rebuilt.
		buttonList = new PropertyModel<List<BetAction.Action>>(model, "possibleActions");

		add(new ActionButton("call", buttonList, BetAction.Action.CALL));
		add(new ActionButton("check", buttonList, BetAction.Action.CHECK));
		add(new ActionButton("fold", buttonList, BetAction.Action.FOLD));
		add(new ActionButton("allin", buttonList, BetAction.Action.ALL_IN));
		add(new ActionButton("bet", buttonList, BetAction.Action.BET));
		add(new ActionButton("raise", buttonList, BetAction.Action.RAISE));

		// the bet amount chips are only shown when a bet or raise is possible
		WebMarkupContainer betChips = new WebMarkupContainer("betChips", new AbstractReadOnlyModel<Boolean>() {
			@Override
			public Boolean getObject() {
				List<BetAction.Action> choices = buttonList.getObject();
				// A null list means no choices, so the chips stay hidden.
				return choices != null && (choices.contains(BetAction.Action.BET) || choices.contains(BetAction.Action.RAISE));
			}
		});
		betChips.add(new AutoHideBehavior(), new IsDirtyBehavior());
		// A fixed markup id, because the BET and RAISE onclick scripts read the amount from this
		// id.
		betChips.setMarkupId("betAmountChips");
		add(betChips);
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		Assets.renderClassRelativeCssRef(this, response);
	}

}
