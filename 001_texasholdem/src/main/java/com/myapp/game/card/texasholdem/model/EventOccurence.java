/*
 * Base for timestamped events: subclasses supply a type name and a message, and the base formats
 * them into a short line or a debug line with the time and a padded type.
 */
package com.myapp.game.card.texasholdem.model;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

public abstract class EventOccurence {
    final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    final LocalDateTime timestamp = LocalDateTime.now();
    final Object[] payload;

    /**
     * An empty payload array is stored as null, so subclasses reading payload[0] need a non-empty
     * array.
     */
    EventOccurence(Object[] payload) {
        if (payload == null || payload.length == 0) {
            this.payload = null;
        } else {
            this.payload = payload;
        }
    }

    String getTimestampString() {
        return FORMATTER.format(timestamp);
    }

    public String getMessage() {
        return getMessage(false);
    }

    abstract String getMessage(boolean debug);

    abstract String getEventTypeString();

    @Override
    public String toString() {
        return getEventTypeString() + " - " + getMessage();
    }

    /**
     * Pads the type name to GameEvent.LONGEST_EVENTNAME_LENGTH so debug lines line up in columns.
     */
    String toDebugString() {
        return FORMATTER.format(timestamp) + " - " + StringUtils.rightPad(getEventTypeString(), GameEvent.LONGEST_EVENTNAME_LENGTH) + " - " + getMessage(true);
    }
}
