/*
 * Message pushed to a player's web socket, either single or a batch; getMessages flattens it to
 * single messages, and containsGameOverMessage checks whether any of them is the GAME_FINISHED
 * event.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import com.myapp.game.card.texasholdem.model.GameEvent;

import java.util.List;

import org.apache.wicket.protocol.ws.api.message.IWebSocketPushMessage;

public interface IGamePushMessage extends IWebSocketPushMessage {
    List<IGamePushMessage> getMessages();

    default boolean containsGameOverMessage() {
        return getMessages().stream()
                .filter(m -> m instanceof GameEventPushMessage)
                .anyMatch(m -> ((GameEventPushMessage) m).getEvent().equals(GameEvent.GAME_FINISHED));
    }
}
