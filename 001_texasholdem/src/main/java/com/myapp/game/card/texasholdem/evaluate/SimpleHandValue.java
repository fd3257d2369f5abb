/*
 * Read-only result of one evaluation: the evaluated cards, their category, the numeric value and
 * the five chosen cards.
 */
package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleHandValue implements IHandValue {

    private final List<Card> hand;

    private final ValueType valueType;

    private final int numericalValue;

    private final List<Card> topFive;

    public SimpleHandValue(final IHandValue orig) {
        // Both lists are copied into new ArrayLists first, so later changes to the original's
        // lists do not reach this value.
        this(new ArrayList<>(orig.getHand()), orig.getValueType(), orig.getNumericalValue(),
                new ArrayList<>(orig.getTopFive()));
    }

    SimpleHandValue(final List<Card> hand, final ValueType valueType, final int numericalValue, final List<Card> topFive) {

        // Wraps without copying, so changes to the given lists show through, but nobody can change
        // them through this object.
        this.hand = Collections.unmodifiableList(hand);
        this.numericalValue = numericalValue;
        this.valueType = valueType;
        this.topFive = Collections.unmodifiableList(topFive);
    }

    @Override
    public List<Card> getTopFive() {

        return topFive;
    }

    @Override
    public int getNumericalValue() {

        return numericalValue;
    }

    @Override
    public List<Card> getHand() {

        return hand;
    }

    @Override
    public ValueType getValueType() {

        return valueType;
    }

    @Override
    public long getPrimeProductId() {

        return Card.getPrimeProductId(hand);
    }

    @Override
    public String toString() {

        return IHandValue.toString(this);
    }
}
