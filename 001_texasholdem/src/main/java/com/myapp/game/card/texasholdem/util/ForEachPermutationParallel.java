/*
 * Runs measureEvaluation over every hand from the iterators that CardCombiterator.getIteratorBunch
 * returns, spreading those iterators over a fixed thread pool. iterate starts nThreads workers.
 * Each worker creates its own evaluator, then repeatedly claims the next unclaimed iterator
 * through getNextIterator and drains it before claiming another. The shared list index is guarded
 * by the outer instance's monitor, so no iterator is handed to two workers. iterate returns only
 * after the pool terminates, which means measureEvaluation is called concurrently from several
 * threads.
 */
package com.myapp.game.card.texasholdem.util;

import com.myapp.game.card.texasholdem.evaluate.IEval;
import com.myapp.game.card.texasholdem.model.Card;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ForEachPermutationParallel extends ForEachPermutation {
	
	private static Logger logger = LoggerFactory.getLogger(ForEachPermutationParallel.class);
	private List<CardCombiterator> iteratorList;
	private int iteratorListIndex = -1;
	/**
	 * Read when iterate starts, so setThreads only takes effect if it is called before action().
	 */
	private int nThreads = Runtime.getRuntime().availableProcessors();

	public void setThreads(int nThreads) {
		this.nThreads = nThreads;
	}
	
	@Override
	protected void iterate() {
		// Reset on each run, so a repeated action() hands out a fresh bunch from the start.
		this.iteratorListIndex = 0;
		this.iteratorList = CardCombiterator.getIteratorBunch();
		
		logger.info("start executing iteration using " + nThreads + " threads.");
		try {
			ExecutorService es = Executors.newFixedThreadPool(nThreads);
			for (int threadId = 0; threadId < nThreads; threadId++) {
				es.execute(new Worker(threadId));
			}
			// Already submitted workers keep running, while the pool accepts no new tasks.
			es.shutdown();
			// Waits in 15-minute steps until every chunk is done.
			while (!es.awaitTermination(15, TimeUnit.MINUTES)) {
				// not done yet, wait again
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting for the pool is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
		logger.info("finished execution.");
	}

	private final class Worker implements Runnable {
		final int threadId;
		
		Worker(int threadId) {
			this.threadId = threadId;
		}
		
		@Override
        public void run() {
			// One evaluator per worker, used for all the iterators that worker claims.
			IEval eval = createNewEval();
            for (CombinationsIterator<Card> it = getNextIterator(); it != null; it = getNextIterator()) {
            	long start = System.currentTimeMillis();
            	int i = 0;
            	List<Card> firstHand = null;
                for (List<Card> nextHand = it.getNextCombination(); nextHand != null; nextHand = it.getNextCombination()) {
                	// The first hand is kept only for the debug log line.
                	if (firstHand == null) {
                		firstHand = nextHand;
                	}
					measureEvaluation(eval, nextHand);
					i++;
				}
                if (logger.isDebugEnabled()) {
                	logger.debug(Thread.currentThread().getName() + " finished. iterations: " + i + "  -  time: " + (System.currentTimeMillis() - start) + "ms  -  first hand: " + firstHand);
                }
            }
		}
		
		/**
		 * hands out the next iterator from the list and names the current thread after it.
		 * 
		 * @return the next iterator, or null if all iterators have been handed out
		 */
        CombinationsIterator<Card> getNextIterator() {
			final CombinationsIterator<Card> it;
			synchronized (ForEachPermutationParallel.this) { // sync needed to avoid multiple handout of the same iterator!
				final int currentIndex = iteratorListIndex;
				if (iteratorListIndex >= iteratorList.size()) {
					it = null;
				} else {
					it = iteratorList.get(iteratorListIndex);
					iteratorListIndex++;
				}
	            // The thread is renamed even when no iterator is left, then with an index equal to
	            // the list size.
	            final String iteratorId = "worker-" + threadId + "-iterator-" + currentIndex;
	            Thread.currentThread().setName(iteratorId);
            }
	        return it;
		}
	}
}
