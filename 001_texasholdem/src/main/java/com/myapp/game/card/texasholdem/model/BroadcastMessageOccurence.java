/*
 * Event that wraps one free-text message and shows it unchanged in both normal and debug output.
 */
package com.myapp.game.card.texasholdem.model;

public class BroadcastMessageOccurence extends EventOccurence {
	BroadcastMessageOccurence(String message) {
		super(new String[] { message });
	}

	@Override
	String getMessage(boolean debug) {
		return (String) payload[0];
	}

	@Override
	String getEventTypeString() {
		return "Broadcast message";
	}
}
