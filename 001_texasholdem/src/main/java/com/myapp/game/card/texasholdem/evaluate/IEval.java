package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;

import java.util.List;

/**
 * Implementations may depend on the input order described below, so callers must sort first.
 */
public interface IEval {
	
	/**
	 * The  parameter is a "sorted seven cards" list, that is a list of exactly seven
	 * cards sorted from high to low rank and suit.
	 */
	IHandValue eval(List<Card> sortedSeven);

}
