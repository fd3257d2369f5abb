/*
 * Log4j appender that records the rendered text of each message logged while it is attached to the
 * root logger, from construction until close. Tests use it in try-with-resources so it is always
 * detached again.
 */
package com.myapp.game.card.texasholdem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects the messages logged to the root logger while it is attached.
 */
public class LogCapture extends AppenderSkeleton implements AutoCloseable {

	public final List<String> messages = new CopyOnWriteArrayList<>();

	public LogCapture() {
		Logger.getRootLogger().addAppender(this);
	}

	@Override
	protected void append(LoggingEvent event) {
		messages.add(event.getRenderedMessage());
	}

	public boolean contains(String part) {
		return messages.stream().anyMatch(m -> m.contains(part));
	}

	@Override
	public void close() {
		Logger.getRootLogger().removeAppender(this);
	}

	@Override
	public boolean requiresLayout() {
		// Only the rendered message is kept, never formatted output, so no layout is needed.
		return false;
	}
}
