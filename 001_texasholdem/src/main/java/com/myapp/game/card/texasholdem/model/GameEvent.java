package com.myapp.game.card.texasholdem.model;

import java.util.Arrays;

public enum GameEvent {

  /**
   * Game event {@link EventOccurence occurence} to start the game play.
   */
  GAME_START,

  /**
   * Game event {@link EventOccurence occurence} to notify the game end.
   */
  GAME_FINISHED,

  /**
   * Game event {@link EventOccurence occurence} to notify all players of a new starting hand.
   */
  HAND_START,

  /**
   * Game event {@link EventOccurence occurence} to notify all players of the next section.
   */
  NEXT_SECTION,

  /**
   * Game event {@link EventOccurence occurence} to notify all players that the hand is finished.
   */
  HAND_FINISHED,

  /**
   * Game event {@link EventOccurence occurence} to notify all players that the betting round starts (e.g. preflop,
   * flop...)
   */
  BET_ROUND_START,

  /**
   * Game event {@link EventOccurence occurence} to notify all players that the betting round finished.
   */
  BET_ROUND_FINISHED,

  /**
   * Game event {@link EventOccurence occurence} to let all players update their community cards.
   */
  COMMUNITY_CARDS_UPDATED,

  /**
   * Game event {@link EventOccurence occurence} to let all players update their pocket cards.
   */
  POCKET_CARDS_UPDATED,

  /**
   * Game event {@link EventOccurence occurence} for the next players turn.
   */
  NEXT_PLAYERS_TURN,

  /**
   * Game event {@link EventOccurence occurence} to let all players know how the current player acted.
   */
  PLAYER_ACTED,

  /**
   * Game event {@link EventOccurence occurence} with a request to a {@link Player player} to choose a
   * {@link BetAction bet action}.
   */
  ASK_FOR_ACTION_ENTERED,

  /**
   * Game event {@link EventOccurence occurence} to inform all clients that a player chose a {@link BetAction bet
   * action}.
   */
  ASK_FOR_ACTION_EXIT,

  /**
   * Pay chips into the pot of the table.
   */
  POT_CHIPS_PAID,

  /**
   * Payback the pot into the players' chips.
   */
  POT_CHIPS_PAYBACK;

  /**
   * Length of the longest constant name, 23 for COMMUNITY_CARDS_UPDATED. The constants are created
   * before this field, so values() is complete here. The -1 would only come from an enum without
   * constants.
   */
  public static final int LONGEST_EVENTNAME_LENGTH =
      Arrays.stream(GameEvent.values()).mapToInt(e -> e.name().length()).max().orElse(-1);
}
