/*
 * Push message with plain text, the single case of IGamePushMessage: getMessages returns a list
 * holding only itself.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class GameTextPushMessage implements IGamePushMessage {
    private String text;

    public GameTextPushMessage(String text) {
        this.text = text;
    }

    @Override
    public List<IGamePushMessage> getMessages() {
        return Collections.singletonList(this);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Brackets inside the text are dropped so the output keeps a single bracket pair.
        return getClass().getSimpleName() + "[" +
                String.valueOf(getText())
                        .replaceAll(Pattern.quote("]"), "")
                        .replaceAll(Pattern.quote("["), "")
                + "]";
    }
}
