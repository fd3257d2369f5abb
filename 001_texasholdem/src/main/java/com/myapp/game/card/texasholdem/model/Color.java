/*
 * Four suits, each with a display symbol and a one-letter ASCII code used when parsing card
 * strings.
 */
package com.myapp.game.card.texasholdem.model;

import java.io.Serializable;
import java.util.NoSuchElementException;

public enum Color implements Serializable {
	HEARTS("♥", "h"), SPADES("♠", "s"), DIAMONDS("♦", "d"), CLUBS("♣", "c");

	private final String utfSymbol;
	private final String asciiSymbol;

	Color(String utfSymbol, String asciiSymbol) {
		this.utfSymbol = utfSymbol;
		this.asciiSymbol = asciiSymbol;
	}

	/**
	 * Needs at least two characters; checks each suit in turn, first character against its symbol,
	 * then second character against its letter, so "Kh" gives HEARTS; no match throws
	 * NoSuchElementException.
	 */
	public static Color parseFromCardString(String cardString) {
		String first = cardString.substring(0, 1);
		String second = cardString.substring(1, 2);
		for (Color c : Color.values()) {
			if (first.equals(c.asUtf8())) {
				return c;
			}
			if (second.equals(c.asAscii())) {
				return c;
			}
		}
		throw new NoSuchElementException("not recognized: '" + cardString + "'");
	}

	public String asUtf8() {
		return utfSymbol;
	}

	public String asAscii() {
		return asciiSymbol;
	}
}
