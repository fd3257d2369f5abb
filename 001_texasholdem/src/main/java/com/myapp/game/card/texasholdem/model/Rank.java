/*
 * Maps each card rank to a one-character symbol and a numerical value, from 13 for a two down to 1
 * for an ace. A lookup array built once at class load turns a value back into its rank.
 */
package com.myapp.game.card.texasholdem.model;

import java.io.Serializable;
import java.util.NoSuchElementException;

public enum Rank implements Serializable {

    N2("2", 13),
    N3("3", 12),
    N4("4", 11),
    N5("5", 10),
    N6("6", 9),
    N7("7", 8),
    N8("8", 7),
    N9("9", 6),
    N10("T", 5),
    JACK("J", 4),
    QUEEN("Q", 3),
    KING("K", 2),
    ACE("A", 1);

    private static final Rank[] INDEXED_BY_NUM_VAL;
    public final String utfSymbol;
    public final int numericalValue;

    static {
        // The array has 14 slots (the two's value of 13, plus one). Index 0 stays null, so
        // byNumericalValue(0) returns null.
        Rank[] ranks = new Rank[N2.getNumericalValue() + 1];
        for(Rank r : values()) {
            ranks[r.getNumericalValue()] = r;
        }

        INDEXED_BY_NUM_VAL = ranks;
    }

    Rank(String utfSymbol, int numericalValue) {
        this.utfSymbol = utfSymbol;
        this.numericalValue = numericalValue;
    }

    /**
     * The string needs at least two characters. Returns the first rank, in declaration order,
     * whose symbol equals either of those characters; e.g. "Ah" gives ACE.
     */
    public static Rank parseFromCardString(String cardString) {
        String first = cardString.substring(0, 1);
        String second = cardString.substring(1, 2);
        for(Rank r : values()) {
            if(first.equals(r.utfSymbol)) {
                return r;
            }

            if(second.equals(r.utfSymbol)) {
                return r;
            }
        }

        throw new NoSuchElementException("not recognized: '" + cardString + "'");
    }

    public int getNumericalValue() {
        return this.numericalValue;
    }

    /**
     * Values outside 0 to 13 throw ArrayIndexOutOfBoundsException.
     */
    public static Rank byNumericalValue(int nv) {
        return INDEXED_BY_NUM_VAL[nv];
    }
}
