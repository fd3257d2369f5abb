package com.myapp.game.card.texasholdem.web.misc;

import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;

import org.apache.wicket.Session;
import org.apache.wicket.protocol.http.WebSession;
import org.apache.wicket.request.Request;

/**
 * Holds the WicketPlayerClient of the logged-in user. It is null until PokerApplication.loginUser
 * runs.
 */
public class PokerSession extends WebSession {

    private WicketPlayerClient playerClient;

    PokerSession(Request request) {
        super(request);
    }

    public static PokerSession get() {
        return (PokerSession) Session.get();
    }


    public WicketPlayerClient getPlayerClient() {
        return playerClient;
    }

    void createNewPlayerClient(String name) {
        assert !isTemporary();
        this.playerClient = new WicketPlayerClient(name);
    }

    @Override
    public void invalidate() {
        // Ends the player's game before the session goes away. The client is dropped too, so a
        // page rendered later in this request already shows the logged-out state.
        PokerApplication.getGameExecutor().abortGame(playerClient);
        playerClient = null;
        super.invalidate();
    }
}
