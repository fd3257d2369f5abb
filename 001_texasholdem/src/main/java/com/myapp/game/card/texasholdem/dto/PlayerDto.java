/*
 * Per-player snapshot built from a Player and identified by name. updateState refreshes chips,
 * bet, busted and all-in flags, last action and pocket cards, hiding the cards unless the instance
 * is a ClientPlayerDto. Roles come from the Game through updatePlayerRoles: dealer, current
 * player, seat index and blinds. Hand value and showdown winnings are set by their own calls.
 * GameDto reuses these objects, so each field keeps its last value until its own update runs.
 */
package com.myapp.game.card.texasholdem.dto;

import com.myapp.game.card.texasholdem.evaluate.IHandValue;
import com.myapp.game.card.texasholdem.evaluate.SimpleHandValue;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.model.BetAction.Action;
import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.model.Game;
import com.myapp.game.card.texasholdem.model.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PlayerDto {
	/**
	 * Given to other clients in place of real cards, so they learn only that two cards are held.
	 */
	private static final List<Card> TWO_HIDDEN_CARDS = Collections.unmodifiableList(Arrays.asList(Card.HIDDEN, Card.HIDDEN));
	private static final List<Card> EMPTY = Collections.emptyList();
	private final String name;
	private long chips, currentBet;
	private boolean busted, allIn;
	private BetAction lastAction;
	private boolean isCurrentPlayer, isDealer;
	private List<Card> pocketCards = Collections.emptyList();
	private Action bigOrSmallBlind = null;
	private Integer playerIndex;
	private Long chipsWonInShowdown;
	private IHandValue handValue;
	
	/**
	 * Leaves every value at its default without reading a Player; ClientPlayerDto uses it for its
	 * placeholder.
	 */
	public PlayerDto(final String name) {
		this.name = name;
	}
	
	public PlayerDto(final Player player) {
		this.name = player.getName();
		updateState(player);
	}
	
	public final void updateState(Player player) {
		this.updateChips(player);
		this.updateCurrentBet(player);
		this.updateBusted(player);
		this.updateAllIn(player);
		this.updateLastAction(player);
		
		//Only the ClientPlayerDto shows the real cards, all others hide them.
		this.updatePocketCards(player , !(this instanceof ClientPlayerDto));
	}
	
	public final void updatePlayerRoles(final Game game) {
		this.updateDealer(game);
		this.updateCurrentPlayer(game);
		List<String> players = game.getPlayers().stream().map(Player::getName).collect(Collectors.toList());
		// indexOf gives the zero-based seat position in the game's list, or -1 when the name is
		// absent.
		playerIndex = players.indexOf(name);
		updateBlinds(game);
	}

	public void updateBlinds(Game game) {
		final Player bigBlindPlayer = game.getBigBlindPlayer();
		final Player smallBlindPlayer = game.getSmallBlindPlayer();
		// Big blind is checked first, so a name matching both is marked BIG_BLIND; a name matching
		// neither gets null.
		if (bigBlindPlayer != null && name.equals(bigBlindPlayer.getName())) {
			this.setBigOrSmallBlind(Action.BIG_BLIND);
		} else if (smallBlindPlayer != null && name.equals(smallBlindPlayer.getName())) {
			this.setBigOrSmallBlind(Action.SMALL_BLIND);
		} else {
			this.setBigOrSmallBlind(null);
		}
	}

	public final String getName() {
		return this.name;
	}
	public final long getChips() {
		return this.chips;
	}
	
	public final void updateChips(Player player) {
		this.chips = player.getChips();
	}
	
	public final long getCurrentBet() {
		return this.currentBet;
	}

	public final void updateCurrentBet(Player player) {
		this.currentBet = player.getCurrentBet();
	}
	
	public final boolean isBusted() {
		return this.busted;
	}

	public final void updateBusted(Player player) {
		this.busted = player.isBusted();
	}
	
	public final boolean isAllIn() {
		return this.allIn;
	}

	public final void updateAllIn(Player player) {
		this.internalUpdateAllIn(player);
	}

	
	private void internalUpdateAllIn(Player player) {
		this.allIn = player.isAllIn();
	}
	
	public final BetAction getLastAction() {
		return this.lastAction;
	}

	public final void updateLastAction(Player player) {
		this.lastAction = player.getLastAction();
		// The all-in flag is refreshed here too, so a caller updating only the last action still
		// sees the matching flag.
		this.internalUpdateAllIn(player);
	}

	public void updateDealer(Game game) {
		final Player dealer = game.getDealer();
		// Compared by name; a null dealer clears the flag.
		isDealer = dealer != null && Objects.equals(name, dealer.getName());
	}

	public final void updateCurrentPlayer(Game game) {
		final Player current = game.getCurrentPlayer();
		isCurrentPlayer = current != null && Objects.equals(name, current.getName());
	}

	public final int getPocketCardCount() {
		return this.pocketCards.size();
	}

	public final void updatePocketCards(final Player player, boolean hidden) {
		final List<Card> cards = player.getPocketCards();
		// No cards map to the shared empty list. Otherwise exactly two are expected (checked only
		// with assertions on); they are copied when shown or replaced by TWO_HIDDEN_CARDS when
		// hidden.
		if (cards.size() == 0) {
			this.pocketCards = EMPTY;
		} else {
			assert cards.size() == 2 : cards;
			this.pocketCards = hidden ? TWO_HIDDEN_CARDS : Collections.unmodifiableList(new ArrayList<>(cards));
		}
	}
	
	public final boolean isCurrentPlayer() {
		return this.isCurrentPlayer;
	}
	
	public final boolean isDealer() {
		return this.isDealer;
	}

	public final List<Card> getPocketCards() {
		return this.pocketCards;
	}
	
	private void setBigOrSmallBlind(final Action bigOrSmallBlind) {
		assert (bigOrSmallBlind == null || bigOrSmallBlind == Action.BIG_BLIND || bigOrSmallBlind == Action.SMALL_BLIND) : bigOrSmallBlind;
		this.bigOrSmallBlind = bigOrSmallBlind;
	}

	public final Action getBigOrSmallBlind() {
		return this.bigOrSmallBlind;
	}
	
	public final IHandValue getHandValue() {
		return handValue;
	}

	public final void updateHandValue(final Player player) {
		final IHandValue v = player.getHandValue();
		if (v == null) {
			this.handValue = null;
		} else {
			// Wrapped in a SimpleHandValue built from the player's value; a null value clears the
			// field.
			this.handValue = new SimpleHandValue(v);
		}
	}

	public Long getChipsWonInShowdown() {
		return this.chipsWonInShowdown;
	}
	
	public void setChipsWonInShowdown(Long chipsWonInShowdown) {
		this.chipsWonInShowdown = chipsWonInShowdown;
	}

	public Integer getPlayerIndex() {
		return playerIndex;
	}

	/**
	 * Example: seat index 0 gives 1, an unset index stays null, and the -1 of an absent name gives
	 * 0.
	 */
	public Integer getPlayerIndexOneBased() {
		if (playerIndex == null) {
			return null;
		}
		return playerIndex + 1;
	}

	@Override
	public String toString() {
		// Example: "Dto(P1 [c1, c2] 150$ Action=x)". Cards are left out when the list is empty and
		// the action when it is null, so the minimum is "Dto(P1 150$)". Hidden cards print as the
		// two Card.HIDDEN values. ClientPlayerDto relies on the closing ")" being last.
		StringBuilder bui = new StringBuilder("Dto(");
		bui.append(this.name);
		if (!pocketCards.isEmpty()) {
			bui.append(" ");
			bui.append(this.pocketCards);
		}
		bui.append(" ");
		bui.append(this.getChips());
		bui.append("$");
		if (this.getLastAction() != null) {
			bui.append(" Action=");
			bui.append(this.getLastAction());
		}
		bui.append(")");
		return bui.toString();
	}
}
