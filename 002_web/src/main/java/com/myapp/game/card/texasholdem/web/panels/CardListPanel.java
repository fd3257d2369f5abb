/*
 * Shows a list of cards as one repeated item per card, each styled through CSS classes and given a
 * descriptive title. When a positive maximum size is given, the list is padded with nulls to
 * exactly that size, so missing slots render as empty cards. A null entry, the Card.HIDDEN marker
 * and a real card each get distinct classes. Classes and titles are computed from models at render
 * time, so a changed card list shows on the next render without rebuilding items.
 */
package com.myapp.game.card.texasholdem.web.panels;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.model.Color;
import com.myapp.game.card.texasholdem.model.Rank;
import com.myapp.game.card.texasholdem.web.util.Assets;
import com.myapp.game.card.texasholdem.web.util.IsDirtyBehavior;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.GenericPanel;
import org.apache.wicket.model.AbstractReadOnlyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.resource.CssResourceReference;
import org.apache.wicket.request.resource.ResourceReference;

public class CardListPanel extends GenericPanel<List<Card>> {

	private static final CssReferenceHeaderItem CLASS_RELATIVE_HEADER_ITEM;
	static {
		// Resolves CardListPanel.css in the package of this class.
		Class<?> clazz = CardListPanel.class;
		String name = clazz.getSimpleName();
		ResourceReference cssRef = new CssResourceReference(clazz, name + ".css");
		CLASS_RELATIVE_HEADER_ITEM = CssHeaderItem.forReference(cssRef);
	}

	/**
	 * Creates a model that represents a list of cards of a specific maximum size, with underflow filled in with nulls.
	 *
	 * @param realModel existing model with how many cards to show
	 * @param maxSize max number of entries in the list; if not positive then it is ignored, i.e., realModel is returned
	 * @return a new list model if the maxSize was positive
	 */
	private static IModel<List<Card>> createModel(final IModel<List<Card>> realModel, final int maxSize) {
		// A zero or negative maxSize leaves the list at its real length, with no padding.
		if (maxSize <= 0) {
			return realModel;
		} else {
			return new CardListModel(realModel, maxSize);
		}
	}

	public CardListPanel(final String id, final IModel<List<Card>> model, final int maxSize) {
		super(id);
		final IModel<List<Card>> listModel = createModel(model, maxSize);
		// The panel's own model is the same padded list that the ListView iterates.
		this.setModel(listModel);

		ListView<Card> pocketCards = new ListView<Card>("card", listModel) {
			@Override
			protected void populateItem(ListItem<Card> item) {
				createListItemComponents(item);
			}
		};
		// Items are kept across renders; with a padded list the slot count stays fixed, so each
		// slot keeps its components and only its model value changes.
		pocketCards.setReuseItems(true);
		add(pocketCards);
	}

	/**
	 * Read-only model that exposes the real card list as a list of fixed size,
	 * padding missing entries with null.
	 */
	private static class CardListModel extends AbstractReadOnlyModel<List<Card>> {
		private final IModel<List<Card>> realCards;
		/**
		 * Refilled on every getObject call. The returned list is an unmodifiable view over this
		 * array, so it always shows the latest fill.
		 */
		private final Card[] backingList;
		private final List<Card> proxyModelObject;

		public CardListModel(final IModel<List<Card>> realCardsModel, final int fixedSize) {
			realCards = realCardsModel;
			backingList = new Card[fixedSize];
			proxyModelObject = Collections.unmodifiableList(Arrays.asList(backingList));
		}

		@Override
		public List<Card> getObject() {
			final List<Card> cards = realCards.getObject();
			// The real list must not be null.
			assert cards != null;
			final int max = cards.size();
			for (int i = 0, len = backingList.length; i < len; ++i) {
				// With fixedSize 2 and a real list of one card the result is [card, null]; cards
				// beyond fixedSize are dropped.
				Card card = i < max ? cards.get(i) : null;
				backingList[i] = card;
			}
			return proxyModelObject;
		}

		@Override
		public void detach() {
			super.detach();
		}
	}

	private static
	void createListItemComponents(final ListItem<Card> item) {
		item.add(new ClassAttributeModifier() {
			@Override
			protected Set<String> update(final Set<String> oldClasses) {
				// Cleared first so classes from an earlier state, such as backside, do not linger
				// after the card changes.
				oldClasses.clear();
				oldClasses.add("card");
				Card modelObject = item.getModelObject();
				if (modelObject == null) {
					oldClasses.add("empty");
				} else {
					if (modelObject == Card.HIDDEN) {
						oldClasses.add("backside");
					} else {
						Color cardColor = modelObject.getColor();
						final StringBuilder bui = new StringBuilder("card-");
						// Rank becomes a two-digit number with ace low, so QUEEN gives card-12.
						switch (modelObject.getRank()) {
							case ACE:   bui.append("01");   break;
							case N2:    bui.append("02");   break;
							case N3:    bui.append("03");   break;
							case N4:    bui.append("04");   break;
							case N5:    bui.append("05");   break;
							case N6:    bui.append("06");   break;
							case N7:    bui.append("07");   break;
							case N8:    bui.append("08");   break;
							case N9:    bui.append("09");   break;
							case N10:   bui.append("10");   break;
							case JACK:  bui.append("11");   break;
							case QUEEN: bui.append("12");   break;
							case KING:  bui.append("13");   break;
						}
						// The first letter of the color name is appended in lower case, so a queen
						// whose color name begins with S gives card-12s.
						bui.append(cardColor.name().substring(0, 1).toLowerCase());
						oldClasses.add(bui.toString());
					}
				}

				return oldClasses;
			}
		});
		item.add(new AttributeModifier("title", new AbstractReadOnlyModel<String>() {
			@Override
			public String getObject() {
				Card c = item.getModelObject();
				if (c == null) {
					return "Empty";
				}
				if (c == Card.HIDDEN) {
					return "Hidden for you :-)";
				}
				final StringBuilder bui = new StringBuilder();
				bui.append(c.getColor().asUtf8());
				bui.append(" ");
				final Rank rank = c.getRank();
				// Ace and face cards use their capitalized name (KING gives King); numbered ranks
				// drop the leading N (N10 gives 10).
				switch (rank) {
					case ACE:
					case JACK:
					case QUEEN:
					case KING:
					{
						bui.append(WordUtils.capitalizeFully(rank.name()));
						break;
					}
					default:
					{
						bui.append(rank.name().replaceFirst("N", ""));
						break;
					}
				}
				// The capitalized color name is appended in parentheses after the color's UTF-8
				// symbol that starts the title.
				bui.append(" (");
				bui.append(WordUtils.capitalizeFully(c.getColor().name()));
				bui.append(")");
				return bui.toString();
			}
		}));
		item.add(new IsDirtyBehavior());
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		// Adds this panel's stylesheet through Assets, resolved relative to this class.
		Assets.renderClassRelativeCssRef(this, response);
	}
}
