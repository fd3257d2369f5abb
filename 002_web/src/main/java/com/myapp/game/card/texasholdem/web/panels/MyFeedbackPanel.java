package com.myapp.game.card.texasholdem.web.panels;

import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * The application's feedback panel: shows the messages of the page, such as validation errors,
 * using the markup of Wicket's {@link FeedbackPanel}.
 */
public class MyFeedbackPanel extends FeedbackPanel {

	public MyFeedbackPanel(String id) {
		super(id);
	}
}
