/*
 * Shows the outcome once the game is over: the winner's name, the winner's chip count, the losers'
 * names and a return link. Everything is read through a WicketPlayerClientModel that the panel
 * creates itself. onConfigure hides the panel unless the game reports it is over. The winner
 * labels depend on that, because they assert that a winner exists.
 */
package com.myapp.game.card.texasholdem.web.panels;

import com.myapp.game.card.texasholdem.dto.PlayerDto;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;
import com.myapp.game.card.texasholdem.web.pages.WicketPlayerClientModel;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.AbstractReadOnlyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.PropertyModel;

/**
 * A panel that shows information relevant to the game being over
 */
public class GameOverInfoPanel extends Panel {
	private WicketPlayerClientModel model;

	public GameOverInfoPanel(final String id) {
		super(id);
		this.model = new WicketPlayerClientModel();
		// Keeps a placeholder element while hidden, so an Ajax update can later replace it with
		// the visible panel.
		setOutputMarkupPlaceholderTag(true);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		add(new Label("winner", new AbstractReadOnlyModel<String>() {
			@Override
			public String getObject() {
				WicketPlayerClient object = model.getObject();
				PlayerDto winner = object.getGame().getWinner();
				assert winner != null : "should not happen because we are invisible in this case";
				String winnerName = winner.getName();
				// The viewing player is recognized when their name equals the winner's name.
				if (winnerName.equals(object.getPlayer().getName())) {
					return "YOU, " + winnerName + ", congratulations";
				} else {
					return winnerName;
				}
			}
		}));
		add(new Label("winnings", new AbstractReadOnlyModel<String>() {
			@Override
			public String getObject() {
				PlayerDto winner = model.getObject().getGame().getWinner();
				assert winner != null : "we should be invisible in this case";
				// Shows the winner's current chip count as a plain number.
				return Long.toString(winner.getChips());
			}
		}));
		// Loaded at most once per request and released on detach, so the losers list is not kept
		// in the page between requests.
		IModel<List<PlayerDto>> losersModel = new LoadableDetachableModel<List<PlayerDto>>() {
			@Override
			protected List<PlayerDto> load() {
				return model.getObject().getGame().getLosers();
			}
		};
		add(new ListView<PlayerDto>("loser", losersModel) {
			@Override
			protected void populateItem(ListItem<PlayerDto> item) {
				item.add(new Label("name", new PropertyModel<String>(item.getModel(), "name")));
			}
		});
		add(new AjaxLink<Void>("return") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				// Hands the click to the overridable hook below, which by default does nothing.
				onCloseButtonClicked(target);
			}
		});
	}

	/**
	 * Hook called when the return link is clicked; does nothing by default.
	 *
	 * @param target the ajax request target
	 */
	protected void onCloseButtonClicked(final AjaxRequestTarget target) {
		// nothing to do here
	}

	@Override
	protected void onConfigure() {
		// Evaluated before each render, so the panel appears as soon as the game reports it is
		// over.
		setVisible(model.getObject().getGame().isGameOver());
	}

}
