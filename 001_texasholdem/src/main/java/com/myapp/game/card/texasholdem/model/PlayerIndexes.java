/*
 * Keeps the seating order and per-hand roles for one table. players is the fixed seating order,
 * and participants holds the players with chips in the current hand. initForNextHand runs before
 * each hand, initForCollectBettings before each betting round, and rotatePlayers passes the turn.
 * All seat walks wrap around the players list. Every role change goes through an internalSet
 * method that notifies the game's event processor.
 */
package com.myapp.game.card.texasholdem.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Special index class to hold the positions of
 * players at a particular table.
 * <p>
 * List {@link #players} is the list of all players
 * and MUST NOT CHANGE during the poker session!
 * <p>
 * List {@link #participants} lists all players
 * that will participate in the actual hand.
 * this collection must be (re-)generated BEFORE each new hand.
 */
final class PlayerIndexes implements Serializable {

  private final Game game;
  private final List<Player> players = new ArrayList<>();
  private final List<Player> playersReadOnly = Collections.unmodifiableList(players);
  /**
   * A HashSet, so its iteration order is not the seating order; walks in seat order go through
   * findNext over players instead.
   */
  private final Collection<Player> participants = new HashSet<>();
  private Player dealer = null;
  private Player smallBlindPlayer = null;
  private Player bigBlindPlayer = null;
  private Player firstActor = null;
  private Player currentPlayer = null;
  private Player lastAggressor = null;

  PlayerIndexes(Game game) {
    this.game = game;
  }

  void initForNextHand() {
    participants.clear();
    players.forEach(x -> {
      // Participants are rebuilt from scratch, and any player with zero chips is marked busted
      // here.
      if (x.getChips() > 0) {
        participants.add(x);
      } else {
        x.setBusted(true);
      }
    });
    assert participants.size() >= 2 : participants;

    Player dlr;
    // On the first hand the dealer is the first participant in seat order. Later, the button moves
    // to the next non-busted seat: with seats A, B, C, D, dealer B and C busted, the dealer
    // becomes D.
    if (dealer == null) {
      dlr = players.stream().filter(participants::contains).findFirst().
          orElseThrow(() -> new RuntimeException("no players???"));
    } else {
      dlr = getNext(dealer, x -> !x.isBusted());
    }
    internalSetDealer(dlr);

    // Blinds and first actor follow the dealer in seat order. Heads-up with A and B and dealer A,
    // this gives small blind B, big blind A and first actor B.
    Player next = getNextParticipant(dealer);
    internalSetSmallBlindPlayer(next);
    next = getNextParticipant(smallBlindPlayer);
    internalSetBigBlindPlayer(next);
    next = getNextParticipant(bigBlindPlayer);
    internalSetFirstActor(next);
    internalSetCurrentPlayer(null); // for bet round
  }

  void initForCollectBettings() {
    assert firstActor != null; // see initForNextHand()
    setLastAggressor(null);

    // If the first actor has left participants, which the assert expects only after folding, the
    // turn starts at the next participant instead.
    if (!participants.contains(firstActor)) {
      // initial conditions may have changed
      assert firstActor.isFolded();
      Player next = getNextParticipant(firstActor);
      assert !next.isFolded() && participants.contains(next);
      internalSetFirstActor(next);
    }
    internalSetCurrentPlayer(firstActor);
  }

  private Player getNextParticipant(Player player) {
    return getNext(player, participants::contains);
  }

  private Player getNext(Player player, Predicate<Player> filter) {
    Player next = findNext(player, filter);
    if (next != null) {
      return next;
    }
    throw new RuntimeException("expecting at least one matching player");
  }

  /**
   * Scans the seats after the player, then wraps to the seats before it; the player itself is
   * never tested and null means no match. An unlisted player has pos -1, so the first loop scans
   * every seat.
   */
  private Player findNext(Player player, Predicate<Player> filter) {
    int pos = players.indexOf(player);

    for (int i = pos + 1; i < players.size(); i++) {
      Player next = players.get(i);
      if(filter.test(next)) {
        return next;
      }
    }
    for (int i = 0; i < pos; i++) {
      Player next = players.get(i);
      if(filter.test(next)) {
        return next;
      }
    }
    return null;
  }

  void rotatePlayers() {
    assert participants.size() > 1 : participants;
    assert participants.contains(currentPlayer) || currentPlayer.isFolded();

    // The turn moves to the next participant in seat order, wrapping past the last seat.
    Player next = getNextParticipant(currentPlayer);
    assert participants.contains(next);
    internalSetCurrentPlayer(next);
  }

  /**
   * True when no participant other than the current player is still unfolded.
   */
  boolean isEveryoneElseFolded() {
    long count = participants.stream()
        .filter(x -> x != currentPlayer)
        .filter(x -> !x.isFolded())
        .count();
    return count == 0;
  }

  boolean isEveryoneElseFoldedOrAllIn() {
    long count = participants.stream()
        .filter(x -> x != currentPlayer)
        .filter(x -> !x.isFolded())
        .filter(x -> !x.isAllIn())
        .count();
    return count == 0;
  }

  LinkedHashMap<Player, Boolean> getShowdownPlayers() {
    LinkedHashMap<Player, Boolean> result = new LinkedHashMap<>();

    // All-in participants are inserted first. Later puts on the same key keep that position but
    // overwrite the value, so after the walk only the starter maps to TRUE.
    participants.stream().
        filter(Player::isAllIn).
        forEachOrdered(x -> result.put(x, Boolean.TRUE));

    // find the player who shows first
    Player starter;
    // The last aggressor shows first; otherwise the first actor does, or the next participant if
    // the first actor folded.
    if (lastAggressor != null) {
      starter = lastAggressor;
    } else {
      if (firstActor.isFolded()) {
        starter = getNextParticipant(firstActor);
      } else {
        starter = firstActor;
      }
    }
    assert participants.contains(starter);
    Player x = starter;
    // Walks every participant in seat order from the starter until the walk returns to it.
    do {
      result.put(x, x == starter);
      x = findNext(x, participants::contains);
    } while (x != null && x != starter);
    assert result.size() > 0;

    // With a single showdown player, its flag is cleared to FALSE.
    if (result.size() == 1) {
      result.entrySet().iterator().next().setValue(Boolean.FALSE);
    }
    return result;
  }

  void setLastAggressor(Player lastAggressor) {
    internalSetLastAggressor(lastAggressor);
  }

  void cleanupAfterBettingsCollected() {
    internalSetCurrentPlayer(null);
  }

  Collection<Player> getParticipants() {
    return participants;
  }

  Stream<Player> getPlayersWithMoney() {
    return players.stream().filter(x -> x.getChips() > 0);
  }

  List<Player> getPlayersReadWrite() {
    // Exposes the mutable seating list, which must stay unchanged during a session because every
    // role walk depends on its order.
    return players;
  }

  List<Player> getPlayers() {
    return playersReadOnly;
  }

  Player getDealer() {
    return dealer;
  }

  Player getCurrentPlayer() {
    return currentPlayer;
  }

  Player getSmallBlindPlayer() {
    return smallBlindPlayer;
  }

  Player getBigBlindPlayer() {
    return bigBlindPlayer;
  }

  Player getFirstActor() {
    return firstActor;
  }

  Player getLastAggressor() {
    return lastAggressor;
  }

  private void internalSetCurrentPlayer(Player currentPlayer) {
    this.currentPlayer = currentPlayer;
    game.getEventProcessor().updateCurrentPlayer();
  }

  private void internalSetFirstActor(Player firstActor) {
    this.firstActor = firstActor;
    game.getEventProcessor().updateFirstActor();
  }

  private void internalSetDealer(Player dealer) {
    this.dealer = dealer;
    game.getEventProcessor().updateDealer();
  }

  private void internalSetLastAggressor(Player lastAggressor) {
    this.lastAggressor = lastAggressor;
    game.getEventProcessor().updateLastAggressor();
  }

  private void internalSetSmallBlindPlayer(Player smallBlindPlayer) {
    this.smallBlindPlayer = smallBlindPlayer;
    game.getEventProcessor().updateSmallBlindPlayer();
  }

  private void internalSetBigBlindPlayer(Player bigBlindPlayer) {
    this.bigBlindPlayer = bigBlindPlayer;
    game.getEventProcessor().updateBigBlindPlayer();
  }
}
