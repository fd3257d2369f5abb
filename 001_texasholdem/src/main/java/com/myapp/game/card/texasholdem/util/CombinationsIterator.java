/*
 * Enumerates every k-element combination of n element positions in lexicographic order, handing
 * each out as a list whose elements a subclass resolves through getElement. Each call to
 * getNextCombination drives a small state machine. The first call returns the start combination
 * 0..k-1 without advancing. Later calls advance through next() and return null once the
 * combinations run out or the limit is reached. setLimit caps how many combinations are returned,
 * and a limit of zero or below (the default is -1) means no cap.
 */
package com.myapp.game.card.texasholdem.util;

import java.util.Arrays;
import java.util.List;

public abstract class CombinationsIterator<T> {
	
	protected enum State {
		
		/** iterator haven't started. it has limit but no passed iterations */
		UNINITIALIZED,
		
		/** iterator has started. it has limit and passed iterations */
		STARTED,
		
		/** iterator finished */
		DONE
	}
	
	private State state = State.UNINITIALIZED;
    /**
     * Current combination as strictly increasing element positions, starting at 0, 1, ..., k-1.
     */
    final int indexes[];
    /**
     * Highest value each position may take so that the positions after it still fit. For example,
     * 5 elements with 3 per combination gives [2, 3, 4].
     */
    private final int maxIndexes[];
    private int limit = -1;
    /**
     * Number of combinations returned so far, or -1 before the first call.
     */
    private int iterations = -1;
    private final int lastIndex;

    CombinationsIterator(int elementCount, int elementsPerCombination) {
        this.indexes = new int[elementsPerCombination];
        for (int i = 0; i < this.indexes.length; i++) {
            this.indexes[i] = i;
        }
        this.lastIndex = this.indexes.length - 1;

        this.maxIndexes = new int[elementsPerCombination];
        for (int i = 0; i < elementsPerCombination; i++) {
            this.maxIndexes[i] = elementCount - (elementsPerCombination - i);
        }
    }

    public final List<T> getNextCombination() {
        if (this.state == State.DONE) {
            return null;
        }
        if (this.state == State.UNINITIALIZED) {
            this.iterations = 0;
            this.state = State.STARTED;
        } else if (this.state == State.STARTED) {
            // The limit is checked before advancing. With a limit of 2, the third call returns
            // null without calling next().
            if (this.limit > 0 && this.iterations >= this.limit) {
                // ...and at this point, we're really done.
                this.state = State.DONE;
                return null;
            }

            next();
            if (state == State.DONE) {
                return null;
            }
        }

        iterations++;

        // A new array is built on each call, so a list handed out earlier keeps its elements after
        // later calls.
        @SuppressWarnings("unchecked")
        final T[] array = (T[]) new Object[this.indexes.length];
        for (int i = 0; i < this.indexes.length; i++) {
            final T element = getElement(indexes[i]);
            array[i] = element;
        }
        return Arrays.asList(array);
    }

    void setLimit(int limit) {
        this.limit = limit;
    }

    protected abstract T getElement(int index);

	/**
	 * Increments the rightmost position still below its maximum and refills every position after
	 * it with consecutive values. For example, with maxima [2, 3, 4], [0, 1, 4] becomes [0, 2, 3].
	 */
	private void next() {
		int incrementIndex = -1;
		for (int i = lastIndex; i >= 0; i--) {
			final int cardValue = this.indexes[i];
			int maxValue = this.maxIndexes[i];
			if (cardValue < maxValue) {
				int incrementedValue = cardValue + 1;
				this.indexes[i] = incrementedValue;
				incrementIndex = i;
				break;
			}
		}
		// Every position is at its maximum, such as [2, 3, 4], so the last combination has already
		// been returned.
		if (incrementIndex < 0) {
			state = State.DONE;
			return;
		}
		if (incrementIndex < lastIndex) {
			int value = this.indexes[incrementIndex] + 1;
			for (int i = incrementIndex + 1; i <= lastIndex; i++) {
				this.indexes[i] = value;
				value++;
			}
		}
	}
}
