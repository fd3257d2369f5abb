/*
 * Game table page that shows the session player's game through property models and keeps it
 * current over a WebSocket. When a game message is pushed, only the components flagged dirty are
 * re-rendered, highlighted in the browser, and followed by the message text. Browser text starting
 * with "Action." becomes the player's bet answer, but only while one is awaited. Connecting or
 * closing the socket registers or releases this page with the player client. A game-over push
 * opens a modal, and closing it returns to GameConfigPage. The menu gains an Abort Game entry.
 */
package com.myapp.game.card.texasholdem.web.pages;

import com.myapp.game.card.texasholdem.dto.PlayerDto;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.web.misc.PokerApplication;
import com.myapp.game.card.texasholdem.web.misc.client.IGamePushMessage;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;
import com.myapp.game.card.texasholdem.web.panels.CardListPanel;
import com.myapp.game.card.texasholdem.web.panels.GameOverInfoPanel;
import com.myapp.game.card.texasholdem.web.panels.PlayerPanel;
import com.myapp.game.card.texasholdem.web.util.Assets;
import com.myapp.game.card.texasholdem.web.util.IsDirtyBehavior;
import com.myapp.game.card.texasholdem.web.util.TextUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.WicketEventJQueryResourceReference;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.protocol.ws.api.WebSocketBehavior;
import org.apache.wicket.protocol.ws.api.WebSocketRequestHandler;
import org.apache.wicket.protocol.ws.api.WicketWebSocketJQueryResourceReference;
import org.apache.wicket.protocol.ws.api.message.ClosedMessage;
import org.apache.wicket.protocol.ws.api.message.ConnectedMessage;
import org.apache.wicket.protocol.ws.api.message.IWebSocketPushMessage;
import org.apache.wicket.protocol.ws.api.message.TextMessage;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class PlayPage extends AbstractPage {

    private static final Logger logger = Logger.getLogger(PlayPage.class);

    public PlayPage(PageParameters parameters) {
        super(parameters);
    }

    /**
     * The property models below resolve paths such as game.section against this client each time
     * they are read.
     */
    private IModel<WicketPlayerClient> clientModel = new WicketPlayerClientModel();

    private ModalWindow gameOverInfoModal;

    private Component gameOverInfoPanel;

    @Override
    protected void onInitialize() {
        super.onInitialize();

        // IsDirtyBehavior makes the label findable by IsDirtyBehavior.getDirtyComponents, which is
        // how updateClientView picks what to resend.
        add(
            new Label("section", new PropertyModel<>(clientModel,"game.section"))
                .add(new IsDirtyBehavior())
        );
        add(
            new Label("pot", new PropertyModel<>(clientModel,"game.potChips"))
                .add(new IsDirtyBehavior())
            );

        // Reloads the client's other players on each request, because the model is detached after
        // the request ends.
        IModel<List<PlayerDto>> others = new LoadableDetachableModel<List<PlayerDto>>(){
            @Override
            protected List<PlayerDto> load() {
                return clientModel.getObject().getOtherPlayers();
            }
        };

        // With reuseItems, the ListView keeps existing items whose models match the new list.
        // Their PlayerPanels keep their markup ids, which the output markup id makes addressable
        // for WebSocket updates.
        add(
            new ListView<PlayerDto>("playersList", others) {
                @Override
                protected void populateItem(ListItem<PlayerDto> li) {
                    li.add(
                        new PlayerPanel("player", li.getModel(), false)
                            .setOutputMarkupId(true)
                    );
                }
            }.setReuseItems(true)
        );

        // 5 matches the number of community cards a hold'em board can hold.
        add(
            new CardListPanel(
                "communityCards",
                new PropertyModel<>(clientModel,"game.communityCards"),
                5
            )
        );

        // The true flag separates the session player's own panel from the panels of other players,
        // which are built with false.
        add(
            new PlayerPanel("playerState", new PropertyModel<>(clientModel,"player"), true)
        );

        add(
            new PokerWebSocketBehavior()
        );

        // The modal is built once, and its content is kept in gameOverInfoPanel so onPush can
        // re-render it before showing it. The close callback returns true, which allows closing,
        // and any close leads to GameConfigPage. The intersection casts make the lambdas
        // Serializable so they can be stored with the page.
        add(
            gameOverInfoModal = new ModalWindow("gameOverInfo")
                .setContent(gameOverInfoPanel = new GameOverInfoPanel("content") {
                    @Override
                    protected void onCloseButtonClicked(AjaxRequestTarget target) {
                        // The panel's own close button shuts the modal too, so it reaches the same
                        // redirect.
                        gameOverInfoModal.close(target);
                    }
                })
                .setTitle(getString("title.modal.gameover"))
                .setCloseButtonCallback((ModalWindow.CloseButtonCallback & Serializable) target -> true)
                .setWindowClosedCallback((ModalWindow.WindowClosedCallback & Serializable) target ->
                    setResponsePage(GameConfigPage.class)
                )
                .showUnloadConfirmation(false)
        );
    }

    /**
     * Adds Abort Game ahead of Logout. Clicking it aborts this client's game through the executor
     * and then returns to the configuration page.
     */
    @Override
    protected List<MenuItem> getMenuItems() {
        return Collections.singletonList(
           new MenuItem("Abort Game", id -> new AjaxLink(id) {
               @Override
               public void onClick(AjaxRequestTarget target) {
                   PokerApplication.getGameExecutor().abortGame(clientModel.getObject());
                   setResponsePage(GameConfigPage.class);
               }
           })
        );
    }

    /**
     * Adds every dirty component to the WebSocket response and builds one script with a highlight
     * call per markup id. For example, two dirty labels with ids a and b give two lines,
     * highlight('a') then highlight('b'). When no component is dirty, nothing is added, no script
     * runs and msg is not pushed.
     */
    private void updateClientView(WebSocketRequestHandler target, IGamePushMessage msg) {

        List<Component> dirtyComponents = IsDirtyBehavior.getDirtyComponents(this);

        if(!dirtyComponents.isEmpty()) {
            StringBuilder js = new StringBuilder();

            dirtyComponents.forEach(dirtyComponent -> {
                logger.debug("adding dirty component to: " + dirtyComponent.getPath());
                target.add(dirtyComponent);
                // The newline goes only between calls, never before the first one.
                if(js.length() > 0)
                    js.append("\n");
                String markupId = dirtyComponent.getMarkupId();
                js.append("myapp.texasholdem.highlight('")
                    .append(markupId)
                    .append("');");
            });

            target.appendJavaScript(js);

            // msg is null when this is called from onMessage, so in that case no text is pushed.
            if(msg != null) {
                target.push(msg.toString());
            }
        }
        if(logger.isDebugEnabled())
            logger.debug("Added: " + dirtyComponents.size() + " dirty components after " + msg);
    }

    /**
     * Keeps AbstractPage's CSS and Bootstrap, then adds Wicket's event and WebSocket JavaScript,
     * which the browser needs to open the socket.
     */
    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);

        Assets.renderClassRelativeJsRef(this,
            response,
            WicketEventJQueryResourceReference.get(),
            WicketWebSocketJQueryResourceReference.get()
        );
    }

    /**
     * Server side of the page's socket. onPush handles messages broadcast to this connection, and
     * onMessage handles text sent by the browser.
     */
    private class PokerWebSocketBehavior extends WebSocketBehavior {

        @Override
        protected void onPush(WebSocketRequestHandler handler, IWebSocketPushMessage message) {
            if(message instanceof IGamePushMessage) {
                if(logger.isDebugEnabled())
                    logger.debug("Pushing message: " + message);
                IGamePushMessage gamePushMessage = (IGamePushMessage) message;
                updateClientView(handler, gamePushMessage);
                // Runs after the view update. The panel is re-rendered first so it shows the final
                // state when the modal opens.
                if(gamePushMessage.containsGameOverMessage()) {
                    handler.add(gameOverInfoPanel);
                    gameOverInfoModal.show(handler);
                }
            }
        }

        @Override
        protected void onMessage(WebSocketRequestHandler handler, TextMessage message) {
            String text = message.getText();
            if(text == null) {
                logger.warn("a null message was received!");
                return;
            }
            if(logger.isDebugEnabled())
                logger.debug("message received from client page: " + text);
            // An answer is stored only while the client awaits a bet. Text that TextUtil cannot
            // parse yields null and is ignored. The view refresh below runs for every non-null
            // message.
            if(text.startsWith("Action.")) {
                WicketPlayerClient client = clientModel.getObject();
                if(client.isAwaitingBetAction()) {
                    BetAction answer = TextUtil.parseBetAction(text);
                    if(answer != null) {
                        client.setAnsweredAction(answer);
                    }
                }
            }
            updateClientView(handler,null);
        }

        @Override
        protected void onConnect(ConnectedMessage message) {
            // Hands this page to the player client. onClose calls disconnectWebSocket on that same
            // client.
            clientModel.getObject().connectToWebSocket(PlayPage.this);
        }

        @Override
        protected void onClose(ClosedMessage message) {
            clientModel.getObject().disconnectWebSocket();
        }
    }
}
