/*
 * Snapshot of a Game for clients. It holds player names instead of Player objects, plus chip
 * counts, section, copied community cards and PlayerDto entries. The constructor fills pot, bet,
 * section, dealer, players, cards, winner and abort flag. Current player, first actor, blinds and
 * last aggressor stay null until their own update methods are called. The game side then refreshes
 * single parts through the public update methods, and the stored winner name drives isGameOver,
 * getWinner and getLosers.
 */
package com.myapp.game.card.texasholdem.dto;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.model.Game;
import com.myapp.game.card.texasholdem.model.Player;
import com.myapp.game.card.texasholdem.model.Pot;
import com.myapp.game.card.texasholdem.model.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A object summarizing the game.
 */
public final class GameDto {
	/** A dummy instance */
	public static final GameDto DUMMY = new GameDto();
	
	private Integer id = null;
    private String dealer, smallBlindPlayer, currentPlayer, bigBlindPlayer, firstActor;
    private long potChips, currentTableBet;
    private Section section;
    private List<PlayerDto> players;
    private List<Card> communityCards;
    private String winner, lastAggressor;
    private boolean isAborted;
    
    //No-Arg Constructor is private -> only used again as DUMMY.
    private GameDto() {
    	this.id = null;
    }
    
    public GameDto(final Game game) {
        this.id = game.getId();
    	this.updateState(game);
    }
    
    /**
     * Called only from the constructor; later refreshes go through the individual update methods.
     */
    private void updateState(final Game game) {
    	this.updatePotChips(game);
        this.updateCurrentTableBet(game);
        this.updateSection(game);
        this.updateDealer(game);
        this.updatePlayers(game);
        this.updateCommunityCards(game);
        this.updateGameOver(game);
        this.updateGameAborted(game);
    }
    
    public List<PlayerDto> getOtherPlayers(final String exceptName) {
    	// exceptName must match exactly one player, since the array has room for all but one.
    	// Example: four players and "B" give a fixed-size list of the other three in seat order.
    	PlayerDto[] a = new PlayerDto[this.players.size() - 1];
    	int at = 0;
    	for (PlayerDto p : this.players) {
    		if (!p.getName().equals(exceptName)) {
    			a[at] = p;
    			++at;
    		}
    	}
    	return Arrays.asList(a);
    }
    
    public final long getPotChips() {
		return this.potChips;
	}

    public final void updatePotChips(Game game) {
		updatePotChips(game.getPot());
	}
    private void updatePotChips(final Pot pot) {
		this.potChips = pot.getChips();
	}
    
    public final long getCurrentTableBet() {
		return this.currentTableBet;
	}

    public final void updateCurrentTableBet(Game game) {
		this.currentTableBet = game.getCurrentBet();
	}
    
    public final Section getSection() {
		return this.section;
	}

    public final void updateSection(Game game) {
		this.section = game.getSection();
	}
    
    public final String getDealer() {
		return this.dealer;
	}
    
    public final void updateDealer(Game game) {
		this.dealer = nameOf(game.getDealer());
	}

    public final String getCurrentPlayer() {
		return this.currentPlayer;
	}

    public final void updateCurrentPlayer(Game game) {
		this.currentPlayer = nameOf(game.getCurrentPlayer());
	}

	public final String getFirstActor() {
		return firstActor;
	}

	public final void updateFirstActor(Game game) {
		this.firstActor = nameOf(game.getFirstActor());
	}

	public final List<PlayerDto> getPlayers() {
		return this.players;
	}

	private void updatePlayers(Game game) {
		List<Player> gamePlayers = game.getPlayers();
		boolean needNew = true;
		// Reuse the existing DTOs when the same players are in the same order.
		if (this.players != null && this.players.size() == gamePlayers.size()) {
			List<String> myPlayerNames = this.players.stream().map(p -> p.getName()).collect(Collectors.toList());
			
			List<String> gamePlayerNames = gamePlayers.stream().map(p -> p.getName()).collect(Collectors.toList());
			// Matching names in order keeps the same PlayerDto objects across updates, so values
			// set on them separately survive: roles, hand value and showdown winnings. Any change
			// in names, count or order rebuilds the list; for example, [A, B, C] becoming [A, C]
			// rebuilds it.
			if (myPlayerNames.equals(gamePlayerNames)) {
				needNew = false;
			}
		}
		
		if (needNew) {
			// Rebuilt entries are plain PlayerDto objects, so their pocket cards are hidden.
			final List<PlayerDto> l = gamePlayers.stream().map(p -> new PlayerDto(p)).collect(Collectors.toList());
			this.players = Collections.unmodifiableList(l);
		} else {
			Iterator<Player> pItr = game.getPlayers().iterator();
			Iterator<PlayerDto> dtoItr = this.players.iterator();

			// Both lists have the same length here, so dtoItr.next never runs out.
			while (pItr.hasNext()) {
				Player player = pItr.next();
				PlayerDto dto = dtoItr.next();
				dto.updateState(player);
			}
		}
	}

	public final List<Card> getCommunityCards() {
		return this.communityCards;
	}

	public final void updateCommunityCards(Game game) {
		final List<Card> communityCards = game.getCommunityCards();
		// Copied and wrapped, so clients cannot change it and later deals in the game only show
		// after the next update.
		this.communityCards = Collections.unmodifiableList(new ArrayList<Card>(communityCards));
	}
	
	public final void updateGameOver(final Game game) {
		// If the game is over but getWinner returns null, winner stays null and isGameOver reports
		// false.
		if (game.isGameOver()) {
			this.winner = nameOf(game.getWinner());
		} else {
			this.winner = null;
		}
	}

	public void updateGameAborted(final Game game) {
		this.isAborted = game.isGameAborted();
	}
	
	/**
	 * Check if this instance represents a finished game.
	 */
	public boolean isGameOver() {
		return this.winner != null;
	}
	
	public PlayerDto getWinner() {
		if (this.winner == null) {
			return null;
		} else {
			// Looks the stored name up among the current player snapshots; the exception fires if
			// that name is no longer listed.
			return this.getPlayers().stream().filter(p -> p.getName().equals(this.winner)).findAny()
					.orElseThrow(() -> new IllegalStateException("game over but no winner"));
		}
	}
	
	public List<PlayerDto> getLosers() {
		if (this.winner == null) {
			return null;
		} else {
			// A new list of every other player, busted or not.
			return this.getPlayers().stream().filter(p -> !p.getName().equals(this.winner)).collect(Collectors.toList());
		}
	}

	public String getSmallBlindPlayer() {
		return smallBlindPlayer;
	}

	public void updateSmallBlindPlayer(final Game game) {
		this.smallBlindPlayer = nameOf(game.getSmallBlindPlayer());
	}

	public String getBigBlindPlayer() {
		return this.bigBlindPlayer;
	}

	public void updateBigBlindPlayer(final Game game) {
		this.bigBlindPlayer = nameOf(game.getBigBlindPlayer());
	}
	
	public String getLastAggressor() {
		return this.lastAggressor;
	}
	
	public void updateLastAggressor(final Game game) {
		this.lastAggressor = nameOf(game.getLastAggressor());
	}
	
	public Integer getId() {
		return id;
	}
	
	/**
	 * Null-safe, so a missing role leaves the name null.
	 */
	private static String nameOf(final Player player) {
		if (player == null) {
			return null;
		} else {
			return player.getName();
		}
	}

	public boolean isAborted() {
		return isAborted;
	}
}
