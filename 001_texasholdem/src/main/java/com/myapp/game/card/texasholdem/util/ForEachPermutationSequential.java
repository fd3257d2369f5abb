/*
 * Feeds every hand from one CardCombiterator to measureEvaluation, in order, on the calling
 * thread, all using a single evaluator from createNewEval.
 */
package com.myapp.game.card.texasholdem.util;

import com.myapp.game.card.texasholdem.evaluate.IEval;
import com.myapp.game.card.texasholdem.model.Card;

import java.util.List;

public abstract class ForEachPermutationSequential extends ForEachPermutation {
	
	@Override
	protected void iterate() {
		IEval eval = createNewEval();
		CombinationsIterator<Card> iter = new CardCombiterator();
		for (List<Card> nextHand = iter.getNextCombination(); nextHand != null; nextHand = iter.getNextCombination()) {
			measureEvaluation(eval, nextHand);
		}
	}
}
