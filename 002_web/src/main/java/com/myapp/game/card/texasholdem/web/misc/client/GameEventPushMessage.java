/*
 * Push message carrying a game event next to its text, which lets containsGameOverMessage spot the
 * finish event.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import com.myapp.game.card.texasholdem.model.GameEvent;

import java.util.regex.Pattern;

public final class GameEventPushMessage extends GameTextPushMessage {
    private GameEvent event;

    public GameEventPushMessage(GameEvent event, String message) {
        super(message);
        this.event = event;
    }

    public GameEvent getEvent() {
        return event;
    }

    @Override
    public String toString() {
        // Brackets are removed from the text so the enclosing pair stays the only one; a null text
        // prints as "null".
        return "GameEvent:" + getEvent().name() + "[" +
                String.valueOf(getText())
                        .replaceAll(Pattern.quote("]"), "")
                        .replaceAll(Pattern.quote("["), "")
                + "]";
    }
}
