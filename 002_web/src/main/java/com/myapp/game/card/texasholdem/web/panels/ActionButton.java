/*
 * Renders one betting-action button whose CSS classes and onclick handler are recomputed on each
 * render from a shared list of allowed actions. When its action is in that list, the button gets
 * the enabled style and sends 'Action.<NAME>' over the Wicket WebSocket. Otherwise it is styled
 * disabled and a click does nothing.
 */
package com.myapp.game.card.texasholdem.web.panels;

import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.web.util.IsDirtyBehavior;

import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.GenericPanel;
import org.apache.wicket.model.AbstractReadOnlyModel;
import org.apache.wicket.model.IModel;

public class ActionButton extends GenericPanel<List<BetAction.Action>> {

	/**
	 * Fixed at construction; it picks the label key, the CSS class name and the message sent.
	 */
	private BetAction.Action action;

	public ActionButton(String id, IModel<List<BetAction.Action>> model, BetAction.Action buttonsAction) {
		super(id, model);
		action = buttonsAction;
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		add(new Label("actionLabel", getString("label.actionbutton." + action.name())));
		add(new ClassAttributeModifier() {
			@Override
			protected Set<String> update(final Set<String> cssAttr) {
				cssAttr.add(action.name());
				List<BetAction.Action> available = ActionButton.this.getModelObject();
				// A null list counts as no allowed actions, so the button is styled disabled.
				if (available != null && available.contains(action)) {
					cssAttr.remove(ClientControls.DISABLED_STYLE);
					cssAttr.add(ClientControls.ENABLED_STYLE);
				} else {
					cssAttr.remove(ClientControls.ENABLED_STYLE);
					cssAttr.add(ClientControls.DISABLED_STYLE);
				}
				return cssAttr;
			}
		});

		// create onclick event
		final StringBuilder buf = new StringBuilder();
		buf.append("Wicket.WebSocket.send('Action.").append(action.name()).append("'");
		if (action == BetAction.Action.RAISE || action == BetAction.Action.BET) {
			// For BET and RAISE the amount is read from the element with id betAmountChips, so
			// RAISE with a value of 50 sends 'Action.RAISE.50'.
			buf.append(" + '.' + $('#betAmountChips').val()");
		}
		// Returning false stops the browser's default click handling.
		buf.append("); return false;");
		final String onclickHandler = buf.toString();
		add(new AttributeModifier("onclick", new AbstractReadOnlyModel<Object>() {
			@Override
			public Object getObject() {
				List<BetAction.Action> available = ActionButton.this.getModelObject();
				if (available != null && available.contains(action)) {
					return onclickHandler;
				} else {
					// don't allow the action
					return "return false;";
				}
			}
		}));
		add(new IsDirtyBehavior().relyOnHashCodeOnly());
	}
}
