package com.myapp.game.card.texasholdem.model;

public enum Section {
    /**
     * Section before all cards are dealt.
     * Betting is forced.
     */
    COLLECT_BLINDS,
    /**
     * Constants follow the order in which a hand's betting rounds are played.
     */
    PRE_FLOP,
    FLOP,
    TURN,
    RIVER,
    SHOWDOWN
}
