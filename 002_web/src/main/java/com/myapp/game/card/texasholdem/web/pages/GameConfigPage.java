/*
 * Page where a logged-in player starts a game. The quick-game link, and in development
 * configuration the debug-game link, pass the session's player client to the application's game
 * executor and then move to PlayPage. Three more development-only links open the layout demo pages
 * without starting any game. The menu and the redirect for players who are not logged in come from
 * AbstractPage.
 */
package com.myapp.game.card.texasholdem.web.pages;

import com.myapp.game.card.texasholdem.model.WaitingRoom;
import com.myapp.game.card.texasholdem.web.misc.PokerApplication;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;
import com.myapp.game.card.texasholdem.web.pages.responsive_01.NewPlayPage;
import com.myapp.game.card.texasholdem.web.pages.responsive_02.NewerPlayPage;
import com.myapp.game.card.texasholdem.web.pages.responsive_03.ResponsivePlayPage;

import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wicket.Application;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class GameConfigPage extends AbstractPage {

    private static final Logger logger = Logger.getLogger(GameConfigPage.class);

    public GameConfigPage(PageParameters parameters) {
        super(parameters);
    }

    /**
     * AbstractPage's field of the same name is private, so this page declares its own. It loads
     * the same session player client.
     */
    private IModel<WicketPlayerClient> clientModel = new WicketPlayerClientModel();

    /**
     * Each load asks the application for the current list of waiting rooms.
     */
    private IModel<List<WaitingRoom>> waitingRoomsModel = new LoadableDetachableModel<List<WaitingRoom>>() {
        @Override
        public List<WaitingRoom> load() {
            return PokerApplication.getWaitingRooms();
        }
    };

    @Override
    protected void onInitialize() {
        super.onInitialize();
        add(
            new AjaxLink<Void>("quickGame") {
                @Override
                public void onClick(AjaxRequestTarget target) {
                    // The executor receives this player's client before navigation happens.
                    // PlayPage then reads the client's game and player properties to show the
                    // table.
                    PokerApplication.getGameExecutor().startQuickGame(clientModel.getObject());
                    setResponsePage(PlayPage.class);
                }
            }
        );
        // Visibility is fixed when the page initializes, so the link appears only if the
        // application runs in development configuration at that moment.
        add(
            new AjaxLink<Void>("debugGame") {
                @Override
                public void onClick(AjaxRequestTarget target) {
                    PokerApplication.getGameExecutor().startDebugGame(clientModel.getObject());
                    setResponsePage(PlayPage.class);
                }
            }.setVisible(Application.get().usesDevelopmentConfig())
        );
        // The layout demo links only navigate to another page. They do not touch the executor or
        // the player client.
        add(
                new AjaxLink<Void>("layoutDemo1") {
                    @Override
                    public void onClick(AjaxRequestTarget target) {
                        setResponsePage(NewPlayPage.class);
                    }
                }.setVisible(Application.get().usesDevelopmentConfig())
        );
        add(
                new AjaxLink<Void>("layoutDemo2") {
                    @Override
                    public void onClick(AjaxRequestTarget target) {
                        setResponsePage(NewerPlayPage.class);
                    }
                }.setVisible(Application.get().usesDevelopmentConfig())
        );
        add(
                new AjaxLink<Void>("layoutDemo3") {
                    @Override
                    public void onClick(AjaxRequestTarget target) {
                        setResponsePage(ResponsivePlayPage.class);
                    }
                }.setVisible(Application.get().usesDevelopmentConfig())
        );
    }
}
