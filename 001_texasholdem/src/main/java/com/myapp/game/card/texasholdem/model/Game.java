package com.myapp.game.card.texasholdem.model;

import com.myapp.game.card.texasholdem.evaluate.IHandValue;
import com.myapp.game.card.texasholdem.evaluate.SimpleEval;
import com.myapp.game.card.texasholdem.model.BetAction.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Game state object of a Texas Holdem game. Used as parameter object for the various texas holdem components like
 * eg {@link GameBuilder}, {@link EventProcessor}, {@link GameController}.
 *
 * @see Player
 * @see Section
 * @see PlayerClient
 * @see EventProcessor
 * @see GameBuilder
 * @see GameController
 */
public class Game implements Serializable {

  /**
   * Atomic so that games built on different threads get distinct ids. The first game gets 1000.
   */
  private static final AtomicInteger GAME_ID_SEQUENCE = new AtomicInteger(1_000);

  private static final Logger logger = LoggerFactory.getLogger(Game.class);

  /**
   * Fixed seed 0, so the sequence of numbers is the same on every run.
   */
  static final Random RANDOM = new Random(0);

  /**
   * Internal id of this game.
   */
  private final int id;

  /**
   * The pot of this game.
   */
  private final Pot pot = new Pot();

  private final Deck deck = new Deck();

  private final List<Card> communityCards = new ArrayList<>();

  private Section section = null;

  /**
   * Non-null only during a betting round.
   */
  private Long potSumAtStartOfBettingRound = null;

  /**
   * The player indexes of this game.
   */
  final PlayerIndexes indexes = new PlayerIndexes(this);

  private int handsPlayed = 0;

  private int bettingRoundsPlayed = 0;

  /**
   * The current bet amount of the table.
   */
  private long currentBet = 0L;

  private long smallBlindAmount = 0L;

  private boolean gameOver = false;

  private boolean gameAborted = false;

  /**
   * Insertion order is kept, so clients see actions in the order they are added. The set is empty
   * between turns, and initForNextHand asserts that.
   */
  private final Set<Action> allowedActions = new LinkedHashSet<>();

  /**
   * Notifications go to DUMMY until initClients installs a real processor.
   */
  private EventProcessor eventProcessor = EventProcessor.DUMMY;

  /**
   * Hide the constructor. Create games with the {@link GameBuilder}.
   *
   * @see GameBuilder
   */
  Game() {
    this.id = GAME_ID_SEQUENCE.getAndIncrement();
  }

  /**
   * Initiates the following:
   * <ol>
   * <li>clearing the pot</li>
   * <li>clearing the community cards</li>
   * <li>shuffling the deck</li>
   * </ol>
   */
  void initForNextHand() {
    pot.clear();
    clearCommunityCards();
    deck.shuffle();
    indexes.initForNextHand();

    assert allowedActions.isEmpty() : allowedActions;
  }

  private void initBeforeCollectBettings() {
    indexes.initForCollectBettings();
    eventProcessor.updateCurrentPlayer();
    eventProcessor.notifyCollectingBets();
    // Before the flop this already includes the blinds.
    potSumAtStartOfBettingRound = getPotSum();
  }

  /**
   * Runs one betting round. stillActing counts the turns left. A bet or raise resets it to the
   * number of other participants, so with four participants a raise is followed by three more
   * turns, and the round ends when all of them call. The loop ends when the count reaches zero or
   * only one participant remains.
   */
  void collectBettings() {
    initBeforeCollectBettings();

    Collection<Player> participants = indexes.getParticipants();
    int stillActing = participants.size();

    while (stillActing > 0) {
      --stillActing;
      final Player currPlayer = getCurrentPlayer();

      // All-in players are never asked but still use up a turn.
      if (currPlayer.isAllIn()) {
        currPlayer.setLastAction(BetAction.ALL_IN_ACTION);
      } else {
        determineAllowedActions();

        // check for implicit calls
        BetAction betAction = determineCurrentPlayersBetAction();
        BetAction technicalBetAction = translateAllInBetAction(betAction);

        // The switch works on the translated action, so ALL_IN lands in CALL, BET or RAISE. CHECK
        // has no case and moves no chips.
        switch (translateAllInAction(betAction.getAction())) {
        case CALL:
          playerActedCall();
          break;

        case BET:
          playerActedBet(technicalBetAction);
          stillActing = participants.size() - 1;
          break;

        case RAISE:
          playerActedRaise(technicalBetAction);
          stillActing = participants.size() - 1;
          break;

        case FOLD:
          currPlayer.setPocketCards(null);
          participants.remove(currPlayer);

          // With one participant left the round ends at once.
          if (participants.size() == 1) {
            final Player lastManStanding = participants.iterator().next();
            eventProcessor.broadcastMessage("Everyone folded but " + lastManStanding.getName() + ".");
            stillActing = 0;
          }

          break;
        }

        // The untranslated action is stored, so clients still see ALL_IN rather than the bet or
        // raise it was turned into.
        currPlayer.setLastAction(betAction);
        // Keeps the set empty outside a player's turn.
        allowedActions.clear();
        // if everyone else folded or is all in, the action is uninteresting
        if (currPlayer.isFolded() || !indexes.isEveryoneElseFoldedOrAllIn()) {
          eventProcessor.notifyPlayerActed(currPlayer);
        }
      }

      nextParticipantsTurn();
    }

    cleanupAfterBettingsCollected();
  }

  /**
   * If nothing is owed and no one else can act, the player checks without the client being asked.
   * A client answer outside the allowed actions throws IllegalArgumentException out of the betting
   * round.
   */
  private BetAction determineCurrentPlayersBetAction() {
    // A player who is not all in is always offered at least four actions.
    assert allowedActions.size() > 1 : allowedActions;
    Player current = indexes.getCurrentPlayer();
    long outstandingBet = getOutstandingBet(current);
    boolean continueImplicitly = outstandingBet == 0L && indexes.isEveryoneElseFoldedOrAllIn();

    BetAction betAction;

    if (continueImplicitly) {
      betAction = allowedActions.contains(Action.CHECK) ? BetAction.CHECK_ACTION : BetAction.CALL_ACTION;
    } else {
      betAction = askClientForAction();

      final Action action = betAction.getAction();

      if (!allowedActions.contains(action)) {
        throw new IllegalArgumentException(betAction + " not allowed: " + allowedActions);
      }
    }

    return betAction;
  }

  /**
   * What the player still owes: table bet 40 and own bet 10 give 30.
   */
  private long getOutstandingBet(Player currentPlayer) {
    return currentBet - currentPlayer.getCurrentBet();
  }

  BetAction askClientForAction() {
    eventProcessor.notifyNextPlayersTurn();
    return eventProcessor.askClientForAction(allowedActions);
  }

  /**
   * Players with equal hand values share one set in rankings, which is how split pots reach the
   * pot calculation. The sets are passed in the TreeMap's ascending key order. The pot is
   * compressed before winnings are computed and cleared afterwards.
   */
  void performShowdown() {
    final LinkedHashMap<Player, Boolean> showdownPlayers = indexes.getShowdownPlayers();

    if (logger.isDebugEnabled()) {
      logger.debug("Community cards: " + communityCards + ", pot chips: " + pot.getChips());
    }

    final SimpleEval simpleEval = new SimpleEval();
    final NavigableMap<IHandValue, Set<Player>> rankings = new TreeMap<>();

    showdownPlayers.keySet().forEach(x -> {
      final List<Card> seven = new LinkedList<>();
      seven.addAll(x.getPocketCards());
      seven.addAll(communityCards);
      // The evaluator always receives the cards in Card's natural order.
      Collections.sort(seven);

      final IHandValue eval = simpleEval.eval(seven);
      x.setHandValue(eval);
      // TreeMap needs hand values that compare to each other. Equal values map to the same entry.
      final Set<Player> equalHandedPlayers = rankings.computeIfAbsent(eval, k -> new HashSet<>());
      equalHandedPlayers.add(x);
    });

    eventProcessor.showAllCards(showdownPlayers);

    pot.compress();
    logger.debug(pot.toString());

    final Map<Player, Long> cashFlow = pot.calculateWinnings(new ArrayList<>(rankings.values()));
    cashFlow.forEach(Player::addChipsWonFromPot);
    eventProcessor.notifyPotChipsPaidBack(cashFlow);

    pot.clear();
    handsPlayed++;
  }

  void cleanupTableAfterHandRoundOver() {
    setCurrentBet(0);
    clearCommunityCards();

    indexes.getPlayers().forEach(x -> {
      x.setPocketCards(null);
      x.setHandValue(null);
      x.setCurrentBet(0);
      x.setLastAction(null);
    });
  }

  /**
   * Player bets go back to zero so the next round's table bet starts from a common base. All-in
   * players keep ALL_IN as last action for the following rounds.
   */
  private void cleanupAfterBettingsCollected() {
    allowedActions.clear();
    indexes.cleanupAfterBettingsCollected();

    indexes.getParticipants().forEach(x -> {
      x.setCurrentBet(0);

      if (x.isAllIn()) {
        x.setLastAction(BetAction.ALL_IN_ACTION);
      } else {
        x.setLastAction(null);
      }
    });

    eventProcessor.notifyCollectedBets();

    potSumAtStartOfBettingRound = null;
    bettingRoundsPlayed++;
  }

  void dealPocketCards() {
    indexes.getParticipants().forEach(x -> {
      final List<Card> pocketCards = deck.pop(2);
      x.setPocketCards(pocketCards);
    });

    eventProcessor.notifyPocketCardsDealt();
  }

  /**
   * Each card fires its own community-card update, followed by one notification carrying all cards
   * dealt.
   */
  void dealCommunityCards(int cardCount) {
    Card[] dealtCards = new Card[cardCount];

    for (int i = 0; i < cardCount; i++) {
      final Card nextCard = deck.pop();
      addCommunityCards(nextCard);
      dealtCards[i] = nextCard;
    }

    eventProcessor.notifyCommunityCardsUpdated(Arrays.asList(dealtCards));
  }

  /**
   * chips is the amount on top of the outstanding bet. Example: table bet 20, player bet 10, raise
   * 30. The table bet becomes 50, the player pays 10 + 30 = 40 and now stands at 50.
   */
  private void playerActedRaise(BetAction raise) {
    final Player currentPlayer = getCurrentPlayer();
    final long currentPlayerChips = currentPlayer.getChips();
    long outstandingBet = getOutstandingBet(currentPlayer);

    Long chips = raise.getChips();

    if (chips > currentPlayerChips) {
      throw new IllegalStateException(chips + " must not be greater than " + currentPlayerChips);
    }

    // Must run before the player's bet is set, because that step copies the new table bet.
    setCurrentBet(currentBet + chips);
    if (outstandingBet > currentPlayerChips) {
      outstandingBet = currentPlayerChips;
    }

    currentPlayer.setCurrentBet(currentBet);
    currentPlayer.subtractChips(outstandingBet + chips);

    pot.payIntoPot(outstandingBet + chips, currentPlayer);

    indexes.setLastAggressor(currentPlayer);
  }

  /**
   * BET is only offered when the table bet is zero, so the player's bet becomes the bet amount
   * itself. The check below only runs with assertions enabled.
   */
  private void playerActedBet(BetAction bet) {
    final Player currentPlayer = getCurrentPlayer();
    final long playerChips = currentPlayer.getChips();
    Long chips = bet.getChips();
    assert chips <= playerChips : chips + " must not be greater than " + playerChips;

    currentPlayer.setCurrentBet(chips);
    currentPlayer.subtractChips(chips);

    pot.payIntoPot(chips, currentPlayer);
    setCurrentBet(chips);

    indexes.setLastAggressor(currentPlayer);
  }

  /**
   * A call is capped at the player's stack, so owing 50 with 30 left pays 30.
   */
  private void playerActedCall() {
    long outstandingBet = getOutstandingBet(getCurrentPlayer());
    final long currentPlayerChips = getCurrentPlayer().getChips();

    if (outstandingBet > currentPlayerChips) {
      outstandingBet = currentPlayerChips;
    }

    getCurrentPlayer().subtractChips(outstandingBet);
    getCurrentPlayer().incrementCurrentBet(outstandingBet);

    pot.payIntoPot(outstandingBet, getCurrentPlayer());
  }

  String detailedToString() {
    return new GameToString(this).toString();
  }

  /**
   * With one participant left, the current player is not rotated.
   */
  private void nextParticipantsTurn() {
    final Collection<Player> participants = indexes.getParticipants();

    assert !participants.isEmpty();

    if (participants.size() > 1) {
      indexes.rotatePlayers();
      eventProcessor.updateCurrentPlayer();
    }
  }

  /**
   * ALL_IN counts as CALL when the stack does not exceed what the player owes, else as BET when
   * nobody has bet this round, otherwise as RAISE. BET and RAISE are never offered together.
   */
  private Action translateAllInAction(Action action) {
    if (action != Action.ALL_IN) {
      return action;
    }

    if (getCurrentPlayer().getChips() <= getOutstandingBet(getCurrentPlayer())) {
      return Action.CALL;
    }

    if (allowedActions.contains(Action.BET)) {
      assert !allowedActions.contains(Action.RAISE);

      return Action.BET;
    }

    assert allowedActions.contains(Action.RAISE);

    return Action.RAISE;
  }

  /**
   * An all-in becomes a BET of the whole stack, or a RAISE of the stack minus the outstanding bet,
   * so the player pays exactly the stack. Stack 200 and owing 50 gives a raise of 150. A stack not
   * above the outstanding bet is played as a call instead (see translateAllInAction), which pays
   * the whole stack.
   */
  private BetAction translateAllInBetAction(BetAction betAction) {
    if (betAction.getAction() != Action.ALL_IN) {
      return betAction;
    }

    final long currentPlayerChips = getCurrentPlayer().getChips();
    final long outstandingBet = getOutstandingBet(getCurrentPlayer());

    if (allowedActions.contains(Action.BET)) {
      assert !allowedActions.contains(Action.RAISE);

      return BetAction.of(Action.BET, currentPlayerChips);
    }

    assert allowedActions.contains(Action.RAISE);

    return BetAction.of(Action.RAISE, currentPlayerChips - outstandingBet);
  }

  /**
   * A player who is not all in gets CHECK and BET on an unopened table, otherwise RAISE plus CALL
   * or CHECK. FOLD and ALL_IN are always added last, in that order.
   */
  private void determineAllowedActions() {
    allowedActions.clear();

    if (getCurrentPlayer().isAllIn()) {
      allowedActions.add(Action.CHECK);
    } else {
      final long pCurrentBet = getCurrentPlayer().getCurrentBet();

      if (currentBet == 0L) {
        allowedActions.add(Action.CHECK);
        allowedActions.add(Action.BET);
      } else {
        allowedActions.add(Action.RAISE);

        if (pCurrentBet < currentBet) {
          allowedActions.add(Action.CALL);
        } else {
          allowedActions.add(Action.CHECK);
        }
      }

      allowedActions.add(Action.FOLD);
      allowedActions.add(Action.ALL_IN);
    }
  }

  Collection<Action> getAllowedActions() {
    // A read-only view, so it follows later changes to the set.
    return Collections.unmodifiableCollection(allowedActions);
  }

  @Deprecated
  void __initializeGameOnGameStart() {
  }

  Stream<Player> getPlayersWithMoney() {
    return indexes.getPlayersWithMoney();
  }

  final long getPotSum() {
    return pot.getChips();
  }

  /**
   * @return reference to {@link Player} (the object is mutable) who is the dealer of the hand
   */
  public final Player getDealer() {
    return indexes.getDealer();
  }

  /**
   * @return reference to {@link Player} (the object is mutable) who starts the betting
   */
  public final Player getFirstActor() {
    return indexes.getFirstActor();
  }

  final List<Player> getPlayersReadWrite() {
    return indexes.getPlayersReadWrite();
  }

  /**
   * Create a <b>defensive copy</b> of the players.
   *
   * @return a copy of the players
   */
  public final List<Player> getPlayers() {
    return indexes.getPlayers();
  }

  final Collection<Player> getParticipants() {
    return indexes.getParticipants();
  }

  /**
   * Cards the players shoot at.
   *
   * @return community cards
   */
  public List<Card> getCommunityCards() {
    return Collections.unmodifiableList(communityCards);
  }

  private void addCommunityCards(Card... cards) {
    Collections.addAll(communityCards, cards);

    eventProcessor.updateCommunityCards();
  }

  private void clearCommunityCards() {
    communityCards.clear();

    eventProcessor.updateCommunityCards();
  }

  /**
   * Override the community cards for testing.
   *
   * @param cards
   *          the cards dealt
   */
  @Deprecated
  void __setCommunityCardsForTesting(List<Card> cards) {
    communityCards.clear();
    addCommunityCards(cards.toArray(new Card[cards.size()]));
  }

  public final Section getSection() {
    return section;
  }

  public void setSection(Section section) {
    this.section = section;
    eventProcessor.notifySectionChanged();
  }

  /**
   * @return <code>true</code> if game is not finished and not aborted, <code>false</code> otherwise
   */
  public final boolean isGameRunning() {
    return !gameOver && !gameAborted;
  }

  /**
   * @return <code>true</code> if the game is finished, <code>false</code> otherwise
   */
  public final boolean isGameOver() {
    return gameOver;
  }

  public void setGameOver(boolean gameOver) {
    // Notifies even when set to false.
    this.gameOver = gameOver;
    eventProcessor.notifyGameOver();
  }

  /**
   * Set the aborted flag <code>true</code>. Only the first call has an effect.
   *
   * @see #isGameRunning()
   */
  public void setGameAbortedFlag() {
    // Repeated calls do not notify again.
    if (!gameAborted) {
      this.gameAborted = true;
      eventProcessor.notifyGameAborted();
    }
  }

  /**
   * @return the winner of the finished game, if any
   */
  public final Player getWinner() {
    // Null until the game is over. Then the pot must be empty and exactly one player must hold
    // chips.
    if (gameOver) {
      assert pot.getChips() == 0L : pot;

      List<Player> playersWithMoney = indexes.getPlayersWithMoney().collect(Collectors.toList());

      assert playersWithMoney.size() == 1 : indexes.getPlayers();

      return playersWithMoney.get(0);
    }

    return null;
  }

  public long getCurrentBet() {
    return currentBet;
  }

  public void setCurrentBet(long currentBet) {
    this.currentBet = currentBet;
    eventProcessor.updateTableBet();
  }

  final long getSmallBlindAmount() {
    return smallBlindAmount;
  }

  final long getBigBlindAmount() {
    // Always twice the small blind: 10 gives 20.
    return smallBlindAmount * 2;
  }

  final void setSmallBlindAmount(long smallBlindAmount) {
    this.smallBlindAmount = smallBlindAmount;
  }

  final void initClients() {
    eventProcessor = new EventProcessor(this);
  }

  final EventProcessor getEventProcessor() {
    return eventProcessor;
  }

  final List<EventOccurence> getEventHistory() {
    return eventProcessor.getEventHistory();
  }

  /**
   * @return the pot
   */
  public final Pot getPot() {
    return pot;
  }

  public final Player getCurrentPlayer() {
    return indexes.getCurrentPlayer();
  }

  /**
   * @return reference to {@link Player} (the object is mutable) who is the small blind of the hand
   */
  public final Player getSmallBlindPlayer() {
    return indexes.getSmallBlindPlayer();
  }

  /**
   * @return reference to {@link Player} (the object is mutable) who is the big blind of the hand
   */
  public final Player getBigBlindPlayer() {
    return indexes.getBigBlindPlayer();
  }

  public final Player getLastAggressor() {
    return indexes.getLastAggressor();
  }

  /**
   * @return the potSumAtStartOfBettingRound
   */
  final Long getPotSumAtStartOfBettingRound() {
    return potSumAtStartOfBettingRound;
  }

  final int getHandsPlayed() {
    return handsPlayed;
  }

  public final int getBettingRoundsPlayed() {
    return bettingRoundsPlayed;
  }

  public boolean isGameAborted() {
    return gameAborted;
  }

  public int getId() {
    return id;
  }
}
