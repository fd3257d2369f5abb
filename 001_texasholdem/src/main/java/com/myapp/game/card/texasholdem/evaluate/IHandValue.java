package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * Ordering uses getNumericalValue only, so two different hands with equal values compare as equal.
 */
public interface IHandValue extends Serializable, Comparable<IHandValue> {
	
	/** Returns the top five cards of the hand, sorted best to worst. */
	List<Card> getTopFive();
	
	/**
	 * A number indicating the relative value of a hand.  Higher values represent
	 * better hands.
	 * 
	 * Numerical values are implementation dependant.
	 */
	int getNumericalValue();
	
	List<Card> getHand();
	
	ValueType getValueType();
	
	/** This is the non-top-five cards of the hand. */
	default List<Card> getWastedCards() {
		// The TreeSet uses Card's natural ordering for both equality and order, so the result
		// comes back in that order, not in hand order.
		TreeSet<Card> notIncluded = new TreeSet<>();
		notIncluded.addAll(getHand());
		notIncluded.removeAll(getTopFive());
		return new LinkedList<>(notIncluded);
	}
	
	/** Compares the numerical values of the hands. */
	@Override default int compareTo(IHandValue value) {
		return Long.compare(getNumericalValue(), value.getNumericalValue());
	}
	
	/**
	 * Format is type.value.[top five] ([wasted cards]).
	 */
	static String toString(IHandValue v) {
		return "" + v.getValueType() + "." + v.getNumericalValue()
				+ "." + v.getTopFive() + " ("
				+ v.getWastedCards() + ")";
	}
	
	public long getPrimeProductId();
	
	/** @param other
	 * @return True if the hand value passed in is better than this hand value.
	 */
	default boolean isBetterThan(IHandValue other) {
		// Ties give false here; use isBetterThanOrEqualTo to include them.
		return other.getNumericalValue() > getNumericalValue();
	}
	
	/** @param other
	 * @return True if the hand value passed in is better than or equal to this hand value.
	 */
	default boolean isBetterThanOrEqualTo(IHandValue other) {
		return other.getNumericalValue() >= getNumericalValue();
	}
	
	/** @param other
	 * @return True if the hand value passed in is weaker than this hand value.
	 */
	default boolean isWeakerThan(IHandValue other) {
		return other.getNumericalValue() < getNumericalValue();
	}
	
	/** @param other
	 * @return True if the hand value passed in is weaker than or equal to this hand value.
	 */
	default boolean isWeakerThanOrEqualTo(IHandValue other) {
		return other.getNumericalValue() <= getNumericalValue();
	}
	

}
