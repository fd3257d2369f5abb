/*
 * Batch of push messages sent as one web socket push when several queue up within the client's
 * throttle window.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class MultiGamePushMessage implements IGamePushMessage {
    private LinkedList<IGamePushMessage> messages;

    public MultiGamePushMessage(LinkedList<IGamePushMessage> messages) {
        // Copies the list, because the sender clears its queue right after building the batch.
        this.messages = new LinkedList<>(messages);
    }

    @Override
    public List<IGamePushMessage> getMessages() {
        // Nested batches are flattened recursively, so the result lists single messages in queue
        // order.
        return messages.stream()
                .flatMap(m -> m.getMessages().stream())
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        int size = messages.size();
        StringBuilder concat = new StringBuilder();
        concat.append("MultiMessage(").append(size).append(")");
        List<IGamePushMessage> messages = getMessages();
        for (int i = 0; i < size; i++) {
            IGamePushMessage message = messages.get(i);
            concat.append("\n  ").append(i).append(" ").append(message.toString());
        }
        return concat.toString();
    }
}
