/*
 * Immutable betting move: an action kind plus a chip amount that only BET and RAISE may make
 * positive. Moves without an amount are shared constants handed out by of(Action), while
 * of(Action, long) builds a fresh BET or RAISE on each call. Each factory throws
 * NoSuchElementException for the kinds it does not serve, so of(RAISE) and of(CALL, 10) both fail.
 */
package com.myapp.game.card.texasholdem.model;

import java.io.Serializable;
import java.util.NoSuchElementException;

public class BetAction implements Serializable {
    public enum Action {
        CALL, CHECK, RAISE, FOLD, ALL_IN, BET, BIG_BLIND, SMALL_BLIND
    }

    /**
     * Shared zero-chip instances; because they are immutable, handing the same object to every
     * caller carries no per-player state.
     */
    public final static BetAction CHECK_ACTION = new BetAction(0L, Action.CHECK);
    public final static BetAction FOLD_ACTION = new BetAction(0L, Action.FOLD);
    public final static BetAction CALL_ACTION = new BetAction(0L, Action.CALL);
    public final static BetAction ALL_IN_ACTION = new BetAction(0L, Action.ALL_IN);
    public final static BetAction BIG_BLIND_ACTION = new BetAction(0L, Action.BIG_BLIND);
    public final static BetAction SMALL_BLIND_ACTION = new BetAction(0L, Action.SMALL_BLIND);
    private final Long raiseChips;
    private final Action action;

    /**
     * Rejects a positive amount on any kind other than BET or RAISE, e.g. (50, CALL) throws
     * IllegalArgumentException; zero or null passes for every kind.
     */
    private BetAction(Long raiseChips, Action action) {
        if (raiseChips != null && raiseChips > 0) {
            if (action != Action.BET && action != Action.RAISE) {
                throw new IllegalArgumentException(raiseChips + " " + action);
            }
        }
        this.raiseChips = raiseChips;
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public Long getChips() {
        return raiseChips;
    }

    @Override
    public String toString() {
        // Zero-chip moves print just the kind, e.g. CHECK; moves with chips append the amount,
        // e.g. RAISE 200.
        if (raiseChips <= 0) {
            return action.name();
        }
        return action.name() + " " + raiseChips;
    }

    public static BetAction of(BetAction.Action action) {
        switch (action) {
            case CALL:
                return CALL_ACTION;
            case CHECK:
                return CHECK_ACTION;
            case FOLD:
                return FOLD_ACTION;
            case ALL_IN:
                return ALL_IN_ACTION;
            case BIG_BLIND:
                return BIG_BLIND_ACTION;
            case SMALL_BLIND:
                return SMALL_BLIND_ACTION;
        }
        throw new NoSuchElementException("" + action);
    }

    public static BetAction of(BetAction.Action action, long chips) {
        switch (action) {
            case RAISE:
                return new BetAction(chips, Action.RAISE);
            case BET:
                return new BetAction(chips, Action.BET);
        }
        throw new NoSuchElementException("" + action);
    }
}
