/*
 * Detachable model that reads the player client from the current PokerSession on its first read in
 * each request. The pages treat a null result as "not logged in".
 */
package com.myapp.game.card.texasholdem.web.pages;

import com.myapp.game.card.texasholdem.web.misc.PokerSession;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;

import org.apache.wicket.model.LoadableDetachableModel;

public class WicketPlayerClientModel extends LoadableDetachableModel<WicketPlayerClient> {
    @Override
    protected WicketPlayerClient load() {
        return PokerSession.get().getPlayerClient();
    }
}
