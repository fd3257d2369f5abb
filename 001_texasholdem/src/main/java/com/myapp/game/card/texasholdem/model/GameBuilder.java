package com.myapp.game.card.texasholdem.model;

import com.myapp.game.card.texasholdem.client.PlayerClient;
import com.myapp.game.card.texasholdem.util.Waits;

import java.util.List;

/**
 * Builder for the quick and simple creation of a Texas Holdem {@link Game}.
 * The builder imposes no restrictions on the number of players (1 or even 0 are valid). But a {@link Deck deck} does
 * only contain 52 cards, so when more than 23 players want to play, big problems will arise.
 *
 * <p>
 * A {@code GameBuilder} should not be used by more than one thread, returned objects are not thread safe.<br>
 * The {@link #reset(Game)} and {@link #reset()} methods replace the game under construction, thereby allowing the
 * reuse of the builder.
 *
 * @see GameController
 * @see Game
 */
public class GameBuilder {

  private static final long DEFAULT_SMALL_BLIND_AMOUNT = 10L;

  /**
   * With the default blinds of 10 and 20, each player starts with 25 big blinds.
   */
  private static final long DEFAULT_INITIAL_PLAYER_CHIPS = 500L;

  private Game game;

  private long smallBlindAmount = DEFAULT_SMALL_BLIND_AMOUNT;

  private long initialChips = DEFAULT_INITIAL_PLAYER_CHIPS;

  private Waits waits = new Waits();

  public GameBuilder() {
    reset();
  }

  /**
   * Replaces the game under construction.
   *
   * @param game
   *          the game to continue building
   */
  void reset(Game game) {
    this.game = game;
  }

  public void reset() {
    this.game = new Game();
  }

  /**
   * Build the {@link Game} object.
   *
   * @return the built object
   */
  public Game build() {
    // A builder yields one game per reset. build nulls the game, so a second call throws until
    // reset() is called.
    if (game == null) {
      throw new IllegalStateException("already called!");
    }

    // Every player's chips are overwritten here, so withInitialChips may be called after
    // addPlayer.
    game.getPlayers().forEach(player -> player.setChips(initialChips));
    game.setSmallBlindAmount(smallBlindAmount);
    // initClients replaces the event processor, so it must run before the waits are set on it.
    game.initClients();
    game.getEventProcessor().setWaits(waits);

    Game built = game;
    game = null;
    return built;
  }

  public GameBuilder withWaits(Waits waits) {
    this.waits = waits;
    return this;
  }

  public GameBuilder withSmallBlindAmount(long smallBlindAmount) {
    this.smallBlindAmount = smallBlindAmount;
    return this;
  }

  public GameBuilder withInitialChips(long initialChips) {
    this.initialChips = initialChips;
    return this;
  }

  public GameBuilder addPlayer(String playerName, PlayerClient client) {
    Player player = new Player(playerName);
    player.setClient(client);
    return addPlayer(player);
  }

  public GameBuilder addPlayer(Player player) {
    // Only valid while a game is under construction, that is, before build or after reset.
    // Duplicates are detected with Player.equals.
    List<Player> playersReadWrite = game.getPlayersReadWrite();

    if (playersReadWrite.contains(player)) {
      throw new IllegalArgumentException("player " + player + " already joined the game!");
    }

    playersReadWrite.add(player);
    return this;
  }
}
