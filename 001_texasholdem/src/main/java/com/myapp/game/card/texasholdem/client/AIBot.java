/*
 * Chooses between calling or checking and folding from a Monte Carlo estimate. Many times over, it
 * deals random completions of a seven-card hand for itself and for one opponent, evaluates both
 * with SimpleEval and counts strict wins. Known cards come from the GameDto and ClientPlayerDto
 * set on the client, and initComputation must refresh them before fill runs. usedRandomCards keeps
 * the two random hands in one scenario from sharing a card.
 */
package com.myapp.game.card.texasholdem.client;

import com.myapp.game.card.texasholdem.evaluate.IHandValue;
import com.myapp.game.card.texasholdem.evaluate.SimpleEval;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.model.BetAction.Action;
import com.myapp.game.card.texasholdem.model.Card;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

public class AIBot extends Bot {

    private static final Logger logger = Logger.getLogger(AIBot.class);
    /**
     * Upper bound on scenarios; the calcTimeOut deadline can stop the loop earlier.
     */
    private static final int ITERATIONS = 100000;
    private Duration calcTimeOut = Duration.ofMillis(500);
    private float agression = 0.5f;
    private float tightness = 0.5f; //0.0 .. 1.0, 0.0: play any bad hand

    private SimpleEval simpleEval = new SimpleEval();
    private Random random = new Random();
    private List<Card> myCards = new ArrayList<>();
    private List<Card> tableCards = new ArrayList<>();
    private Set<Card> usedRandomCards = new HashSet<>();

    @Override
    public BetAction askForAction() {
        logger.debug("entering");
        
        this.initComputation();
        
        List<Card> myRandom7 = new ArrayList<>();
        List<Card> opponentRandom7 = new ArrayList<>();
        
        int iterationsDone = 0;
        int won = 0;
        
        logger.info("Will now test " + ITERATIONS + " random scenarios to guess the hand fitness.");
        LocalDateTime start = LocalDateTime.now();
        LocalDateTime deadline = start.plus(calcTimeOut);
        while (iterationsDone < ITERATIONS) {
        	// Each scenario resets the used set to this player's known board and pocket cards, so
        	// draws never repeat them. My hand is filled first and its draws stay in the set,
        	// which keeps the opponent's draws apart. Example on the flop: myCards holds 5, so 2
        	// random cards complete my hand, while the opponent starts from the 3 board cards and
        	// draws 4.
        	usedRandomCards.clear();
        	usedRandomCards.addAll(myCards);
        	fill(myRandom7, myCards);
        	fill(opponentRandom7, tableCards);
        	
        	IHandValue myValue = simpleEval.eval(myRandom7);
        	IHandValue opponentsValue = simpleEval.eval(opponentRandom7);
        	// Ties and losses both count as not won.
        	if (myValue.isBetterThan(opponentsValue)) {
        		won++;
        	}
        	
        	iterationsDone++;
        	
        	// The clock is read only every 1000 scenarios, so a timed-out run stops on a multiple
        	// of 1000 and the divisor below is never zero.
        	if (iterationsDone % 1000 == 0) {
	        	if (LocalDateTime.now().isAfter(deadline)) {
	        		logger.info("Cancelling after " + iterationsDone + " iterations because of " + calcTimeOut + " timeout.");
	        		break;
	        	}
        	}
        }
        
        float winProbability = (float)won/iterationsDone;
        logger.info("Won " + won + " out of " + iterationsDone + " scenarios. " + (winProbability * 100) + "%");
        
        List<BetAction.Action> possibleActions = getPlayer().getPossibleActions();
        assert possibleActions.contains(Action.CHECK) || possibleActions.contains(Action.CALL);
        assert possibleActions.contains(Action.FOLD);

        // With tightness 0.5, a 0.52 win rate calls or checks, while exactly 0.5 folds.
        if (winProbability > tightness) {
        	return possibleActions.contains(Action.CALL)
        			? BetAction.CALL_ACTION
        			: BetAction.CHECK_ACTION;
        } else {
        	return BetAction.FOLD_ACTION;
        }
    }
    
    private void initComputation() {
    	this.tableCards.clear();
    	this.tableCards.addAll(this.getGame().getCommunityCards());
    	this.myCards.clear();
    	this.myCards.addAll(this.tableCards); //fixes cards,
    	this.myCards.addAll(this.getPlayer().getPocketCards()); //add my cards.
    	
    	assert !myCards.isEmpty() : myCards;
    	logger.debug("myCards: " + this.myCards);
    }
    
    //afterwards, sorted
    private void fill(List<Card> l, List<Card> knownCards) {
    	l.clear();
    	l.addAll(knownCards);
    	int size = Card.SORTED_BY_RANK.size();
    	int have = l.size();
    	while (have < 7) {
    		Card c = Card.SORTED_BY_RANK.get(this.random.nextInt(size));
    		if (this.usedRandomCards.add(c)) {
    			l.add(c);
    			++have;
    		}
    	}
    	Collections.sort(l);
    }

}
