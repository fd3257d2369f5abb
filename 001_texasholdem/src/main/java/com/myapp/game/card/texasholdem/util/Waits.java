/*
 * Pauses the calling thread at points of the game. Each named method sleeps for its own duration
 * scaled by factor. wait converts the duration to nanoseconds, multiplies by factor, logs at debug
 * level and sleeps with millisecond precision. NO_WAIT overrides wait to do nothing, so every
 * named method returns at once. SHORT_WAIT uses a factor of 0.1, so the 7-second pot payback
 * becomes 700 ms.
 */
package com.myapp.game.card.texasholdem.util;

import java.time.Duration;

import org.apache.log4j.Logger;

/**
 * decides, how long to wait until flop, turn, river are getting dealt; 
 * players have acted; uncover showdown cards, etc.
 */
public class Waits {
	
	public static final Waits NO_WAIT = new Waits() {
		@Override
        public void wait(String message, Duration duration) {
        	// do nothing ...ignore any waits
        }
	};
	
	public static final Waits SHORT_WAIT = new Waits() {{
		// The instance initializer of the anonymous subclass reaches the private field because the
		// subclass is nested inside Waits.
		super.factor = 0.1D;
	}};
	
	private double factor = 1.0d;
	
	private static Logger logger = Logger.getLogger(Waits.class);
	private Duration defaultWait = Duration.ofMillis(600);
	private Duration allShowdownCardsUncovered = Duration.ofSeconds(3);
	private Duration potChipsPaidBack = Duration.ofSeconds(7);
	private Duration afterHandFinished = Duration.ofSeconds(1);
	private Duration cardsDealt = Duration.ofSeconds(2);
	
    public void wait(String message, Duration duration) {
    	final double nanoSeconds = duration.toNanos();
		// The scaled value is truncated to whole nanoseconds. For example, 600 ms at factor 0.1
		// gives 60,000,000 ns.
		final long aligned = (long) (nanoSeconds * factor);
		final Duration alignedDuration = Duration.ofNanos(aligned);

	    if (logger.isDebugEnabled()) {
	    	logger.debug("Waiting for " + alignedDuration.toMillis() + " ms after " + message);
	    }
	    
		try {
            // toMillis drops any sub-millisecond remainder, so a scaled wait below 1 ms sleeps 0
            // ms.
            Thread.sleep(alignedDuration.toMillis());
        } catch (InterruptedException e) {
	        e.printStackTrace();
	        // Restored, so the game thread's next wait or poll sees the interrupt and stops.
	        Thread.currentThread().interrupt();
        }
    }
    
    public void gameSectionChanged() {
    	wait("gameSectionChanged", defaultWait);
    }
    
    public void playerActed() {
    	wait("playerActed", defaultWait);
    }
    
    public void nextPlayersTurn() {
    	wait("notifyNextPlayersTurn", defaultWait);
    } 
        
    public void pocketCardsDealt() {
    	wait("pocketCardsDealt", cardsDealt);
    }
    
    public void communityCardsDealt() {
    	wait("communityCardsDealt", cardsDealt);
    }
    
    public void afterHandFinished() {
    	wait("afterHandFinished", afterHandFinished);
    }

    public void allShowdownCardsUncovered() {
    	wait("allShowdownCardsUncovered", allShowdownCardsUncovered);
    }

    public void potChipsPaidBack() {
    	wait("potChipsPaidBack", potChipsPaidBack);
    }
}
