/*
 * Plays a built Game hand by hand until exactly one player holds chips. Each hand resets the
 * table, posts the blinds, runs four betting rounds (with three, one and one community cards dealt
 * before the last three), then settles the pot at showdown and clears the table. Game and its
 * event processor hold all state; this class only orders the calls.
 */
package com.myapp.game.card.texasholdem.model;

/**
 * Facade to start game play.
 *
 * @see Game
 * @see GameBuilder
 *
 */
public class GameController {

  private Game game;

  private EventProcessor eventProcessor;

  public GameController(Game game) {
    this.game = game;
    // Read once here, so the game must already have passed GameBuilder.build, which installs the
    // real processor.
    this.eventProcessor = game.getEventProcessor();
  }

  /**
   * Plays the game. The game ends when only one {@link Player player} has chips.
   *
   * @return the number of hands, that have been played
   */
  public int play() {
    game.__initializeGameOnGameStart();
    eventProcessor.notifyGameStarting();
    int handsPlayed = 0;

    // Hands continue while the number of players with chips is anything but one.
    while (game.getPlayersWithMoney().count() != 1L) {
      playNextHand();
      handsPlayed++;
    }

    game.setGameOver(true);

    return handsPlayed;
  }

  private void playNextHand() {
    game.initForNextHand();
    eventProcessor.notifyNextHandStarting();

    performCollectBlinds();

    performPreFlop();
    performFlop();
    performTurn();
    performRiver();

    performShowdown();

    game.cleanupTableAfterHandRoundOver();
    eventProcessor.notifyHandRoundOver();
  }

  private void performCollectBlinds() {
    game.setSection(Section.COLLECT_BLINDS);
    final Pot pot = game.getPot();

    final Player smallBlindPlayer = game.getSmallBlindPlayer();
    final long smallBlindAmount = game.getSmallBlindAmount();
    smallBlindPlayer.actSmallBlind(smallBlindAmount);
    // The pot is paid the player's current bet after posting.
    pot.payIntoPot(smallBlindPlayer.getCurrentBet(), smallBlindPlayer);

    final long bigBlindAmount = game.getBigBlindAmount();
    final Player bigBlindPlayer = game.getBigBlindPlayer();
    bigBlindPlayer.actBigBlind(bigBlindAmount);
    pot.payIntoPot(bigBlindPlayer.getCurrentBet(), bigBlindPlayer);
  }

  private void performPreFlop() {
    game.setSection(Section.PRE_FLOP);

    // Pre-flop the table bet starts at the big blind, so a small blind of 10 means 20 is owed to
    // call. Later rounds reset it to zero.
    game.setCurrentBet(game.getBigBlindAmount());
    game.dealPocketCards();

    game.collectBettings();
  }

  private void performFlop() {
    game.setSection(Section.FLOP);
    game.setCurrentBet(0);
    game.dealCommunityCards(3);
    game.collectBettings();
  }

  private void performTurn() {
    game.setSection(Section.TURN);
    game.setCurrentBet(0);
    game.dealCommunityCards(1);
    game.collectBettings();
  }

  private void performRiver() {
    game.setSection(Section.RIVER);
    game.setCurrentBet(0);
    game.dealCommunityCards(1);
    game.collectBettings();
  }

  private void performShowdown() {
    game.setSection(Section.SHOWDOWN);
    game.setCurrentBet(0);
    game.performShowdown();
  }
}
