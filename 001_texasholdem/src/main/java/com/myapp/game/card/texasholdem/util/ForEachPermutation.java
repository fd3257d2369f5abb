package com.myapp.game.card.texasholdem.util;

import com.myapp.game.card.texasholdem.evaluate.IEval;
import com.myapp.game.card.texasholdem.evaluate.SimpleEval;
import com.myapp.game.card.texasholdem.model.Card;

import java.util.Date;
import java.util.List;

/**
 * ...the general routine to iterate over permutations.
 * 
 * <ul>
 * <li>initRun()</li>
 * <li>createNewEval()</li>
 * <li>measureEvaluation()</li>
 * <li>finishRun()</li>
 * </ul><br>
 */
public abstract class ForEachPermutation {
	
	private Date start;
	private Date end;
	
	/**
	 * Runs the steps in order and returns this for chaining. start and end stay null until the
	 * first run.
	 */
	public final ForEachPermutation action() {
		initRun();
		
		this.start = new Date();
		iterate();
		this.end = new Date();
		
		finishRun();
		return this;
	}
	
	/**
	 * Called once per hand. In ForEachPermutationParallel it is called from several threads at
	 * once, each thread with its own IEval.
	 */
	protected abstract void measureEvaluation(IEval eval, List<Card> nextHand);
	
	protected abstract void iterate();
	
    protected void initRun() {
    	// do nothing (override if necessary)
	}
	
    protected void finishRun() {
    	// do nothing (override if necessary)
	}
	
    protected IEval createNewEval() {
        return new SimpleEval();
    }

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}
}
