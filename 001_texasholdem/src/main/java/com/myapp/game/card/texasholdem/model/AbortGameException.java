/*
 * Unchecked exception that carries only a message and, optionally, an underlying cause.
 */
package com.myapp.game.card.texasholdem.model;

public class AbortGameException extends RuntimeException {
	public AbortGameException(String cause) {
		super(cause);
	}

	public AbortGameException(String cause, Throwable throwable) {
		super(cause, throwable);
	}
}
