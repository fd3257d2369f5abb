package com.myapp.game.card.texasholdem.web.panels;

import com.myapp.game.card.texasholdem.dto.PlayerDto;
import com.myapp.game.card.texasholdem.evaluate.IHandValue;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.web.util.AutoHideBehavior;
import com.myapp.game.card.texasholdem.web.util.IsDirtyBehavior;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.GenericPanel;
import org.apache.wicket.model.AbstractReadOnlyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

/**
 * A panel that shows the information about a player. We rely on
 * IsDirtyBehavior to take care of refreshing the panel.
 */
public class PlayerPanel extends GenericPanel<PlayerDto> {

	/**
	 * Constructs an instance so it is ready to receive updates if or when the
	 * model changes.
	 *
	 * @param id
	 *            the wicket id
	 * @param model
	 *            the model containing the player data to display
	 * @param isClientPlayer if true then the client controls are shown: this will be true when the
	 *            player corresponds to the session that owns this web page
	 */
	public PlayerPanel(final String id, final IModel<PlayerDto> model, final boolean isClientPlayer) {
		super(id, model);

		// basic stuff about the player

		add(new Label("playerIndex", new PropertyModel<>(model, "playerIndexOneBased"))
				.add(new IsDirtyBehavior()));
		add(new Label("name", new PropertyModel<>(model, "name")));
		add(new Label("chips", new PropertyModel<>(model, "chips"))
				.add(new IsDirtyBehavior()));

		// some basic game state information

		IModel<Long> currentBetModel = new PropertyModel<>(model, "currentBet");
		// The container and label share one model, so the container's behaviors see the same value
		// the label shows.
		WebMarkupContainer container = new WebMarkupContainer("currentBetContainer", currentBetModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior());
		container.add(new Label("currentBet", currentBetModel));
		add(container);

		IModel<String> lastActionModel = new AbstractReadOnlyModel<String>() {
			@Override
			public String getObject() {
				// A null player or no last action yields null, and then no label key is looked up.
				PlayerDto dto = getModelObject();
				BetAction action = dto == null ? null : dto.getLastAction();
				// The key is label.lastaction plus the action name, so FOLD reads
				// label.lastaction.FOLD.
				return action == null ? null : getString("label.lastaction." + action.getAction().name());
			}
		};
		container = new WebMarkupContainer("lastActionContainer", lastActionModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior());
		container.add(new Label("lastAction", lastActionModel));
		add(container);

		IModel<?> isDealerModel = new PropertyModel<>(model, "dealer");
		container = new WebMarkupContainer("isDealerContainer", isDealerModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior().relyOnVisibilityOnly());
		container.add(new WebMarkupContainer("isDealer", isDealerModel));
		add(container);

		IModel<?> currentPlayerModel = new PropertyModel<>(model, "currentPlayer");
		container = new WebMarkupContainer("isCurrentPlayer", currentPlayerModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior().relyOnVisibilityOnly());
		add(container);

		IModel<?> isBustedModel = new PropertyModel<>(model, "busted");
		container = new WebMarkupContainer("isBusted", isBustedModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior().relyOnVisibilityOnly());
		add(container);

		IModel<String> blindAmountModel = new AbstractReadOnlyModel<String>() {
			@Override
			public String getObject() {
				PlayerDto dto = getModelObject();
				BetAction.Action blind = dto == null ? null : dto.getBigOrSmallBlind();
				// The key is label.blind plus the blind action's name.
				return blind == null ? null : getString("label.blind." + blind.name());
			}
		};
		container = new WebMarkupContainer("bigOrSmallBlindContainer", blindAmountModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior());
		container.add(new Label("bigOrSmallBlind", blindAmountModel));
		add(container);

		// the 2 pocket cards

		add(new CardListPanel("pocketCards", new PropertyModel<>(model, "pocketCards"), 2));

		// other misc stuff about the player

		if (isClientPlayer) {
			add(new ClientControls("clientControls", model));
		} else {
			add(new WebMarkupContainer("clientControls").setVisible(false));
		}

		add(new Label("hand", new AbstractReadOnlyModel<String>() {
			@Override
			public String getObject() {
				PlayerDto dto = getModelObject();
				IHandValue hand = dto == null ? null : dto.getHandValue();
				// The key is label.hand plus the value type name. A null player or hand yields
				// null.
				return hand == null ? null : getString("label.hand." + hand.getValueType().name());
			}
		}).add(new AutoHideBehavior(), new IsDirtyBehavior().relyOnVisibilityOnly()));

		IModel<?> chipsWonModel = new PropertyModel<>(model, "chipsWonInShowdown");
		container = new WebMarkupContainer("potChipsWonContainer", chipsWonModel);
		container.add(new AutoHideBehavior(), new IsDirtyBehavior().relyOnVisibilityOnly());
		container.add(new Label("potChipsWon", chipsWonModel));
		add(container);
	}
}
