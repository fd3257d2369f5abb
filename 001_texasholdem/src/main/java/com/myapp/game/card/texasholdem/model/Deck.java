/*
 * Stack of cards that shuffle refills with all 52 and reorders; pop deals from the top, so shuffle
 * must run first, and popping an empty deck throws EmptyStackException.
 */
package com.myapp.game.card.texasholdem.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

class Deck implements Serializable {
	private final Stack<Card> cards = new Stack<>();

	Card pop() {
		return cards.pop();
	}

	List<Card> pop(int size) {
		List<Card> result = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			result.add(pop());
		}
		return result;
	}

	void shuffle() {
		cards.clear();
		cards.addAll(Card.SORTED_BY_RANK);
		Collections.shuffle(cards, Game.RANDOM);
	}
}
