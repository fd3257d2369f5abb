/*
 * A play page that adds only its own head contribution to AbstractPage: a CSS reference that
 * Assets resolves relative to this class.
 */
package com.myapp.game.card.texasholdem.web.pages.responsive_02;

import com.myapp.game.card.texasholdem.web.pages.AbstractPage;
import com.myapp.game.card.texasholdem.web.util.Assets;

import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class NewerPlayPage extends AbstractPage {

	public NewerPlayPage(PageParameters parameters) {
		super(parameters);
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		// Calling super first keeps the parent page's header contributions.
		super.renderHead(response);
		Assets.renderClassRelativeCssRef(this, response);
	}

}
