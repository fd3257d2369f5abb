/*
 * Connects a browser player to the game engine. The game thread calls askForAction and blocks,
 * polling until a page request passes the player's choice to setAnsweredAction. Game events and
 * texts go the other way: updateClient queues them and pushes them over the page's web socket,
 * sending at most one immediate push per 250 ms and batching the rest, all under the messageQueue
 * lock. The socket link exists between connectToWebSocket and disconnectWebSocket; without it
 * messages are dropped.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import com.myapp.game.card.texasholdem.client.PlayerClient;
import com.myapp.game.card.texasholdem.dto.GameDto;
import com.myapp.game.card.texasholdem.dto.PlayerDto;
import com.myapp.game.card.texasholdem.model.AbortGameException;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.model.GameEvent;
import com.myapp.game.card.texasholdem.model.GameEventOccurence;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.protocol.ws.api.IWebSocketConnection;
import org.apache.wicket.protocol.ws.api.message.IWebSocketPushMessage;

public class WicketPlayerClient extends PlayerClient implements Serializable {
    private static final Logger logger = Logger.getLogger(WicketPlayerClient.class);

    /**
     * Volatile because the game thread writes these while request threads read or answer them.
     */
    private volatile boolean awaitingBetAction = false;
    private volatile BetAction answeredAction = null;


    private final LinkedList<IGamePushMessage> messageQueue = new LinkedList<>();
    /**
     * Earliest time the next immediate push may go out; starts at MIN so the first message is sent
     * at once.
     */
    private LocalDateTime dontPushBefore = LocalDateTime.MIN;
    private Duration waitBeforePushAgain = Duration.ofMillis(250);
    /**
     * True while a delayed push thread is pending, so a burst starts only one such thread.
     */
    private final AtomicBoolean pushScheduled = new AtomicBoolean(false);
    private ConnectionHolder connectionHolder = null;

    private String loginName;

    public WicketPlayerClient(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public BetAction askForAction() throws Exception {
        // Clearing the old answer before opening the window keeps a stale choice from ending this
        // request at once.
        answeredAction = null;
        awaitingBetAction = true;
        // The game asking; a new game replaces getGame(), so it is kept for the abort check.
        GameDto game = getGame();
        try {
            // Polls every 100 ms, about 1200 polls in 2 minutes. The TimeoutException goes to the
            // caller, and so does the AbortGameException once the game is aborted.
            int minutes = 2;
            LocalDateTime maxWait = LocalDateTime.now().plusMinutes(minutes);
            while (answeredAction == null) {
                Thread.sleep(100);
                if (game.isAborted()) {
                    throw new AbortGameException("The game was aborted.");
                }
                if (LocalDateTime.now().isAfter(maxWait)) {
                    throw new TimeoutException(loginName + " did not act within " + minutes + " minutes.");
                }
            }
        } finally {
            // Closing the window on every exit makes late answers fail with IllegalStateException
            // in setAnsweredAction.
            awaitingBetAction = false;
        }
        // Read once into a local and then cleared, so the same answer cannot be returned again.
        BetAction result = answeredAction;
        answeredAction = null;
        return result;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Every player of the current game except this client's own, matched by name.
     */
    public List<PlayerDto> getOtherPlayers() {
        GameDto game = getGame();
        String name = getPlayer().getName();
        return game.getOtherPlayers(name);
    }

    @Override
    public void onGameEvent(GameEventOccurence occurence) {
        GameEvent event = occurence.getEvent();
        updateClient(new GameEventPushMessage(event, occurence.getMessage()));
    }

    @Override
    public void notifyMessage(String message) {
        updateClient(new GameTextPushMessage(message));
    }


    private void updateClient(IGamePushMessage m) {
        // Once the page has closed its socket (left, logged out, server stopping) there is no one
        // to push to, so the message is dropped instead of failing the sender.
        if (!isWebSocketConnected()) {
            logger.debug("not connected, dropped " + m);
            return;
        }
        LocalDateTime now = LocalDateTime.now();

        synchronized (messageQueue) {
            messageQueue.add(m);
            // Example: after a send at t = 0, dontPushBefore is 250 ms; messages at 50 ms and 100
            // ms are queued, the first starts one delayed push, which sends both together about
            // 300 ms in. A message at 260 ms would instead send everything queued at once.
            if (now.isBefore(dontPushBefore)) {
                if (!pushScheduled.get()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("sending text " + m + " scheduled.");
                    }
                    pushScheduled.set(true);
                    schedulePush();
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("sending text " + m + " immediately.");
                }
                doSend();
            }
        }

    }

    private void schedulePush() {
        new Thread(() -> {
            try {
                // Sleeps a full 250 ms from scheduling, not just until dontPushBefore.
                Thread.sleep(waitBeforePushAgain.toMillis());
                // An immediate send in the meantime has already cleared the flag and the queue, so
                // there is nothing left to send. Checked under the queue lock, so no such send can
                // come between the check and doSend.
                synchronized (messageQueue) {
                    if (pushScheduled.get()) {
                        doSend();
                    } else {
                        assert messageQueue.isEmpty();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void doSend() {
        synchronized (messageQueue) {
            pushScheduled.set(false);
            final IWebSocketPushMessage toSend;
            // Requires a non-empty queue; one message is sent as it is, more are wrapped in a
            // MultiGamePushMessage that copies the queue before it is cleared.
            switch (messageQueue.size()) {
                case 0:
                    throw new EmptyStackException();
                case 1:
                    toSend = messageQueue.getFirst();
                    break;
                default:
                    toSend = new MultiGamePushMessage(messageQueue);
                    break;
            }
            messageQueue.clear();
            getConnection().sendMessage(toSend);
            // Opens the next quiet window, measured from the end of this send.
            dontPushBefore = LocalDateTime.now().plus(waitBeforePushAgain);
        }
    }

    public boolean isAwaitingBetAction() {
        return awaitingBetAction;
    }

    public void setAnsweredAction(BetAction answeredAction) {
        if (!awaitingBetAction) {
            throw new IllegalStateException();
        }
        this.answeredAction = answeredAction;
    }

    /**
     * Reports only that a page is attached; whether the socket is still open is checked later by
     * ConnectionHolder.getConnection.
     */
    public boolean isWebSocketConnected() {
        return connectionHolder != null;
    }

    public void disconnectWebSocket() {
        ConnectionHolder old = connectionHolder;
        this.connectionHolder = null;
        if (logger.isDebugEnabled()) {
            logger.debug("Disconnected " + getLoginName() + (old == null ? "." : (": " + old)));
        }
    }

    public void connectToWebSocket(WebPage page) {
        // A new page replaces any earlier holder, so pushes follow the player's latest page.
        this.connectionHolder = new ConnectionHolder(page);
        if (logger.isDebugEnabled()) {
            logger.debug("Connected " + getLoginName() + ": " + connectionHolder);
        }
    }

    private IWebSocketConnection getConnection() {
        if (connectionHolder == null) {
            throw new IllegalStateException("Client not connected!");
        }
        return connectionHolder.getConnection();
    }
}
