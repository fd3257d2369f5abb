/*
 * Hand categories, declared from strongest, royal flush, to weakest.
 */
package com.myapp.game.card.texasholdem.evaluate;

public enum ValueType {

    ROYAL_FLUSH, STRAIGHT_FLUSH, FOUR_OF_A_KIND, FULL_HOUSE, FLUSH, STRAIGHT,
    THREE_OF_A_KIND, TWO_PAIRS, ONE_PAIR, HIGH_CARD;
}
