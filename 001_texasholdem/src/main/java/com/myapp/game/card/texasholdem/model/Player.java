/*
 * Holds one player's mutable state: chips, current bet, last action, pocket cards, busted flag and
 * hand value. Each package-private setter assigns its field first and then calls the event
 * processor's forEveryPlayerDto, so the per-viewer DTOs mirror the change. setChips also updates
 * the client's own player DTO. The DUMMY client and processor defaults let the object be used
 * before it is wired to a game. Equality and hashing use the name alone.
 */
package com.myapp.game.card.texasholdem.model;

import com.myapp.game.card.texasholdem.client.PlayerClient;
import com.myapp.game.card.texasholdem.dto.ClientPlayerDto;
import com.myapp.game.card.texasholdem.evaluate.IHandValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/**
 * The class is NOT threadsafe!
 */
public final class Player implements Serializable {

  private static final Logger logger = Logger.getLogger(Player.class);
  private final String name;
  private final List<Card> pocketCards = new ArrayList<>(); // never null!
  /**
   * A live read-only view over pocketCards: callers see later changes but cannot modify the list.
   */
  private final List<Card> pocketCardsReadonly = Collections.unmodifiableList(pocketCards);
  private long currentBet = 0;
  private long chips = 0;
  private BetAction lastAction = null;
  private boolean busted = false;
  private PlayerClient client = PlayerClient.DUMMY;
  private EventProcessor eventProcessor = EventProcessor.DUMMY;
  private IHandValue handValue;

  public Player(String name) {
    this.name = name;
  }

  public long getCurrentBet() {
    return currentBet;
  }

  public long getChips() {
    return chips;
  }

  public String getName() {
    return name;
  }

  public List<Card> getPocketCards() {
    return pocketCardsReadonly; // never null! (but could be empty)
  }

  public BetAction getLastAction() {
    return lastAction;
  }

  /**
   * All-in needs zero chips plus either held cards or a last action of ALL_IN. A zero-chip player
   * with no cards and any other last action counts as not all-in.
   */
  public boolean isAllIn() {
    if (chips > 0) {
      return false;
    }
    if (pocketCards.size() > 0) {
      return true;
    }
    if (lastAction == BetAction.ALL_IN_ACTION) {
      return true;
    }
    return false;
  }

  public boolean isBusted() {
    return busted;
  }

  void setChips(long chips) {
    // Negative totals are rejected before anything changes. updateAllIn runs together with
    // updateChips because all-in status depends on the chip count.
    if (chips < 0) {
      throw new RuntimeException(this + " negative chips is impossible. " + chips);
    }
    this.chips = chips;
    client.getPlayer().updateChips(this);
    eventProcessor.forEveryPlayerDto(name, x -> {
      x.updateChips(this);
      x.updateAllIn(this);
    });
  }

  void subtractChips(long minus) {
    // The affordability check keeps the result non-negative: 100 chips minus 30 leaves 70, while
    // minus 150 throws.
    if (minus > getChips()) {
      throw new RuntimeException(this + " cannot afford " + minus);
    }
    long result = getChips() - minus;
    if(logger.isDebugEnabled()) {
      logger.debug("Removing " + minus + " from " + name + "'s " + getChips() +
          " chips. Remaining: " + result + ".");
    }
    setChips(result);
  }

  /**
   * Adds chips won from the pot.
   *
   * @param wonChips the chips WON
   */
  void addChipsWonFromPot(long wonChips) {
    assert wonChips > 0 : wonChips;
    long result = getChips() + wonChips;
    if(logger.isDebugEnabled()) {
      logger.debug("Adding " + wonChips + " to " + name + "'s " + getChips() +
          " chips to a sum of: " + result + ".");
    }
    setChips(result);
    // The won amount goes to the DTOs separately from the new chip total, for showdown display.
    eventProcessor.forEveryPlayerDto(name, dto -> dto.setChipsWonInShowdown(wonChips));
  }

  void actSmallBlind(long blindAmount) {
    actBlind(blindAmount, BetAction.SMALL_BLIND_ACTION);
  }

  void actBigBlind(long blindAmount) {
    actBlind(blindAmount, BetAction.BIG_BLIND_ACTION);
  }

  private void actBlind(long blindAmount, BetAction blindAction) {
    // With 30 chips and a big blind of 50, the remainder is -20, so the player posts all 30 as
    // ALL_IN with chips 0. Exactly 50 chips (remainder 0) also takes that branch. With 200 chips
    // the player keeps 150 and bets 50.
    long remainingChips = chips - blindAmount;
    String action = blindAction == BetAction.BIG_BLIND_ACTION ? "big" : "small";
    if (remainingChips <= 0) {
      long rest = chips;
      if(logger.isDebugEnabled()) {
        logger.debug("Player " + name + " posts all his chips as " + action +
            " blind. " + rest);
      }
      // The last action is set before setChips(0), so the updateAllIn sent from setChips already
      // sees ALL_IN.
      setLastAction(BetAction.ALL_IN_ACTION);
      setChips(0);
      setCurrentBet(rest);
    } else {
      if(logger.isDebugEnabled()) {
        logger.debug("Player " + name + " posts the " + action + " blind of " + blindAmount +
            " chips. Current chips: " + chips + ", remaining: " + remainingChips + ".");
      }
      setLastAction(blindAction);
      setChips(remainingChips);
      setCurrentBet(blindAmount);
    }
    // Called after the bet is recorded, so listeners see the final chips, bet and action together.
    eventProcessor.notifyPlayerActed(this);
  }

  void setHandValue(IHandValue value) {
    this.handValue = value;
    eventProcessor.forEveryPlayerDto(name, x -> x.updateHandValue(this));
  }

  void setLastAction(BetAction lastAction) {
    this.lastAction = lastAction;
    eventProcessor.forEveryPlayerDto(name, x -> x.updateLastAction(this));
  }

  void setPocketCards(List<Card> cards) {
    // The list is refilled in place so the read-only view stays valid; a null argument leaves the
    // hand empty.
    pocketCards.clear();
    if (cards != null) {
      pocketCards.addAll(cards);
    }
    eventProcessor.forEveryPlayerDto(name, x -> {
      x.updatePocketCards(this, !(x instanceof ClientPlayerDto));
      // All-in status is resent because it depends on whether cards are held.
      x.updateAllIn(this);
    });
  }

  void setBusted(boolean busted) {
    this.busted = busted;
    eventProcessor.forEveryPlayerDto(name, x -> x.updateBusted(this));
  }

  void setCurrentBet(long currentBet) {
    this.currentBet = currentBet;
    eventProcessor.forEveryPlayerDto(name, x -> x.updateCurrentBet(this));
  }

  void incrementCurrentBet(long chipsToAdd) {
    long currentBet = getCurrentBet();
    long result = currentBet + chipsToAdd;
    // Goes through setCurrentBet so the new total is broadcast to the DTOs.
    setCurrentBet(result);
  }

  public void setClient(PlayerClient client) {
    this.client = client;
  }

  public PlayerClient getClient() {
    return client;
  }

  public void setEventProcessor(EventProcessor eventProcessor) {
    this.eventProcessor = eventProcessor;
  }

  @Override
  public String toString() {
    StringBuilder bui = new StringBuilder();
    bui.append(name);
    if (!pocketCards.isEmpty()) {
      bui.append(" ");
      bui.append(pocketCards);
    }
    bui.append(" ");
    bui.append(getChips());
    bui.append("$");
    if (getLastAction() != null) {
      bui.append(" Action=");
      bui.append(getLastAction());
    }
    return bui.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Player)) {
      return false;
    }

    Player player = (Player) o;

    // Only the name is compared, so two Player objects with the same name are equal and hash alike
    // in sets and maps.
    return new EqualsBuilder()
        .append(name, player.name)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(name)
        .toHashCode();
  }

  public IHandValue getHandValue() {
    return handValue;
  }

  boolean isFolded() {
    // Folded is derived solely from the last action, so any later setLastAction clears it.
    return lastAction == BetAction.FOLD_ACTION;
  }

}
