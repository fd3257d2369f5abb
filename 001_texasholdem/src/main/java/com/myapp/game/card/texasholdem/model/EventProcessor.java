/*
 * EventProcessor sits between the game model and the player clients. It builds one GameDto per
 * client and one ClientPlayerDto per player, and keeps every copy of those DTOs in sync through
 * the update and forEvery helpers. It also turns game steps into event occurrences that are
 * logged, partly stored in a history and pushed to all clients. Most notify methods first update
 * the DTOs, then broadcast, then pause through Waits. The constructor wires itself into the pot
 * and every player, so the game's players and clients must already exist when it runs.
 */
package com.myapp.game.card.texasholdem.model;

import com.myapp.game.card.texasholdem.client.PlayerClient;
import com.myapp.game.card.texasholdem.dto.ClientPlayerDto;
import com.myapp.game.card.texasholdem.dto.GameDto;
import com.myapp.game.card.texasholdem.dto.PlayerDto;
import com.myapp.game.card.texasholdem.util.Waits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EventProcessor implements Serializable {

	private static final Logger logger = Logger.getLogger(EventProcessor.class);

	/**
	 * no-op implementation that does not touch any client DTOs
	 */
	static final EventProcessor DUMMY = new EventProcessor(new GameBuilder().build()) {
		// Only the two package-visible DTO walkers are emptied; the private all-player walker,
		// logging, history and client broadcasts still run normally.
		@Override
		void forEveryGameDto(Consumer<GameDto> c) {

		}
		@Override
		void forEveryPlayerDto(String p, Consumer<PlayerDto> c) {

		}
	};

	/**
	 * Holds all broadcast messages but only the game events selected in logAndStoreEvent; clients
	 * see it through the unmodifiable view below.
	 */
	private final List<EventOccurence> eventHistory = new ArrayList<>();
	// offer read-only access to client
	private final List<EventOccurence> eventHistoryReadonly = Collections.unmodifiableList(eventHistory);
	private final Game game;

	private Waits waits = new Waits();

	// the EventProcessor tracks all data going into every client
	private final Map<String, GameDto> clientsGameData = new LinkedHashMap<>();
	/**
	 * Keyed by the name of the player a DTO describes, not by the client holding it: each set
	 * collects that player's PlayerDto from every client GameDto that lists him, so one player's
	 * change can reach all copies.
	 */
	private final Map<String, Set<PlayerDto>> clientsGameDataPlayer = new LinkedHashMap<>();
	/**
	 * Keyed by player name; each value is the private DTO given to that player's own client.
	 */
	private final Map<String, ClientPlayerDto> clientsPlayerData = new LinkedHashMap<>();

	public EventProcessor(Game game) {
		this.game = game;

		// The pot reports paid chips back through this instance, see chipsPaidIntoPot.
		game.getPot().setEventProcessor(this);

		for (Player player : game.getPlayers()) {
			player.setEventProcessor(this); // set me
			String name = player.getName();
			PlayerClient client = player.getClient();

			ClientPlayerDto playerDto = new ClientPlayerDto(player);
			client.setClientPlayerDto(playerDto); // set him
			clientsPlayerData.put(name, playerDto); // track him

			// A fresh GameDto is built for each client, so any change must be applied to every
			// copy, which is what forEveryGameDto does.
			GameDto gameDto = new GameDto(game);
			for (PlayerDto otherPlayersDto : gameDto.getPlayers()) {
				String otherName = otherPlayersDto.getName();
				Set<PlayerDto> otherPlayers = clientsGameDataPlayer.computeIfAbsent(otherName, k -> new LinkedHashSet<>());
				otherPlayers.add(otherPlayersDto); // track him
			}
			client.setGameDto(gameDto); // set him
			clientsGameData.put(name, gameDto); // track him
		}
		// Seat indexes are fixed for the game, so they are set once here.
		forEveryPlayerDto(x -> x.updatePlayerRoles(game));
	}

	/**
	 * The event is recorded and logged before the abort check, so an aborted game still leaves it
	 * in the log and history, while delivery is stopped by the AbortGameException.
	 */
	private void broadcastGameEvent(GameEvent event, Object... payload) {
		// construct event
		GameEventOccurence occurence = new GameEventOccurence(event, payload);
		logAndStoreEvent(occurence);

		// notify each client of the event
		checkGameAborted();
		allClients(client -> {
			client.onGameEvent(occurence);
		});
	}

	void broadcastMessage(String message) {
		// construct event
		BroadcastMessageOccurence occurence = new BroadcastMessageOccurence(message);
		logAndStoreEvent(occurence);

		// notify each client of the event
		allClients(client -> {
			client.notifyMessage(message);
		});
	}


	/**
	 * Any player present as a key is uncovered, whatever the Boolean value, including false. The
	 * change reaches every client's copy of that player. Players missing from the map keep their
	 * current pocket card state.
	 */
	void showAllCards(LinkedHashMap<Player, Boolean> showdownPlayers) {
		game.getPlayers().forEach(p -> {
			Boolean forcedToUncover = showdownPlayers.get(p);
			forEveryPlayerDto(p.getName(), dto -> {
				if (forcedToUncover != null) {
					boolean hidden = false;
					dto.updatePocketCards(p, hidden);
				}
			});
		});
		broadcastGameEvent(GameEvent.POCKET_CARDS_UPDATED);
		waits.allShowdownCardsUncovered();
	}

	/**
	 * Blocks on the current player's client only. The enter and exit events go straight to that
	 * client and skip the log and the history.
	 */
	BetAction askClientForAction(Set<BetAction.Action> allowed) {
		checkGameAborted();
		Player p = game.getCurrentPlayer();
		PlayerClient client = p.getClient();

		// enrich with client's display data
		client.getPlayer().updatePossibleActions(allowed, game.getCurrentBet());

		client.onGameEvent(new GameEventOccurence(GameEvent.ASK_FOR_ACTION_ENTERED, new Object[]{p.getName()})); // no log

		BetAction betAction;
		try {
			betAction = client.askForAction(); // here clients returns user input
		} catch (Exception e) {
			String message = "An error occured while " + p.getName() + " was asked for his move: " + e.getMessage();
			broadcastMessage(message);
			// A failing client first gets the error broadcast to everyone; the AbortGameException
			// then ends the game flow.
			throw new AbortGameException(message, e);
		}

		// The offered actions are cleared only after a successful answer; on failure they stay
		// set.
		client.getPlayer().updatePossibleActions(Collections.emptyList(), null);
		client.onGameEvent(new GameEventOccurence(GameEvent.ASK_FOR_ACTION_EXIT, new Object[]{p.getName()})); // no log
		return betAction;
	}

	void notifyGameStarting() {
		// Only players that still have money are named, for example "Alice, Bob".
		String names = game.getPlayersWithMoney().map(Player::getName).collect(Collectors.joining(", "));
		broadcastGameEvent(GameEvent.GAME_START, names);
	}

	void notifyGameOver() {
		forEveryGameDto(x -> x.updateGameOver(game));
		Player winner = game.getWinner();
		// The assert is checked only when assertions are enabled; otherwise a null winner fails at
		// getName.
		assert winner != null;
		broadcastGameEvent(GameEvent.GAME_FINISHED, winner.getName());
	}

	void notifyGameAborted() {
		forEveryGameDto(x -> x.updateGameAborted(game));
		broadcastMessage("The game was aborted, sorry for that.");
	}

	void notifyNextHandStarting() {
		String participants = game.getPlayersWithMoney()
				.map(p -> p.getName() + "(" + p.getChips() + ")")
				.collect(Collectors.joining(", "));
		// The payload is the dealer's name and a list such as "Alice(500), Bob(300)".
		broadcastGameEvent(GameEvent.HAND_START, game.getDealer().getName(), participants);

		if (logger.isDebugEnabled()) {
			logger.debug(game.detailedToString());
		}
	}

	void notifyHandRoundOver() {
		broadcastGameEvent(GameEvent.HAND_FINISHED);
		waits.afterHandFinished();

		// The showdown winnings are cleared only after the post-hand wait, so the DTOs keep
		// showing them until then.
		forEveryPlayerDto(x -> x.setChipsWonInShowdown(null));
	}

	void notifyNextPlayersTurn() {
		String name = game.getCurrentPlayer().getName();
		broadcastGameEvent(GameEvent.NEXT_PLAYERS_TURN, name);
		waits.nextPlayersTurn();
	}

	void notifySectionChanged() {
		Section section = game.getSection();
		forEveryGameDto(x -> x.updateSection(game));
		broadcastGameEvent(GameEvent.NEXT_SECTION, section);
		waits.gameSectionChanged();
	}

	void notifyCommunityCardsUpdated(List<Card> newCardsDealt) {
		broadcastGameEvent(GameEvent.COMMUNITY_CARDS_UPDATED, newCardsDealt);
		waits.communityCardsDealt();
	}

	void notifyPocketCardsDealt() {
		// Players without pocket cards are skipped. Two players with the same name would make
		// toMap throw IllegalStateException.
		Map<String, List<Card>> pocketCards = game.getPlayers().stream()
				.filter(p -> p.getPocketCards().size() > 0) // an eliminated player won't have pocket cards
				.collect(Collectors.toMap(Player::getName, Player::getPocketCards));
		if (logger.isDebugEnabled()) {
			logger.debug("Pocket cards dealt: " + pocketCards);
		}
		broadcastGameEvent(GameEvent.POCKET_CARDS_UPDATED);
		waits.pocketCardsDealt();
	}

	void notifyPlayerActed(Player player) {
		BetAction lastAction = player.getLastAction();
		broadcastGameEvent(GameEvent.PLAYER_ACTED, player.getName(), lastAction);
		waits.playerActed();
	}

	void notifyCollectingBets() {
		String participantNames = game.getParticipants().stream()
				.map(Player::getName)
				.collect(Collectors.joining(", "));
		broadcastGameEvent(GameEvent.BET_ROUND_START, participantNames);
	}

	void notifyCollectedBets() {
		// The current player is refreshed before the totals are reported.
		updateCurrentPlayer();

		Long potSumAtStartOfRound = game.getPotSumAtStartOfBettingRound();
		assert potSumAtStartOfRound != null;
		long potSumAtEndOfRound = game.getPotSum();
		// With 30 in the pot at the round start and 90 now, the event carries 60 and 90.
		long potSumIncrease = potSumAtEndOfRound - potSumAtStartOfRound;

		broadcastGameEvent(GameEvent.BET_ROUND_FINISHED, potSumIncrease, potSumAtEndOfRound);
	}


	/**
	 * Updates the pot on every GameDto and the payer's chips in every copy of his DTO. It then
	 * broadcasts the name, the amount paid and the chips left.
	 */
	void chipsPaidIntoPot(Player player, long chips) {
		forEveryGameDto(x -> x.updatePotChips(game));
		String name = player.getName();
		forEveryPlayerDto(name, x -> x.updateChips(player));
		broadcastGameEvent(GameEvent.POT_CHIPS_PAID, name, chips, player.getChips());
		if (logger.isDebugEnabled()) {
			logger.debug("Pot chips: " + game.getPotSum() + ", " + name + "'s remaining chips: " + player.getChips());
		}
	}

	void notifyPotChipsPaidBack(Map<Player, Long> cashFlow) {
		Map<String, Long> winningsByName = cashFlow.entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey().getName(), Map.Entry::getValue));
		broadcastGameEvent(GameEvent.POT_CHIPS_PAYBACK, winningsByName);
		waits.potChipsPaidBack();
	}

	List<EventOccurence> getEventHistory() {
		return eventHistoryReadonly;
	}

	void setWaits(Waits waits) {
		this.waits = waits;
	}

	/*
	 * private helper section
	 */

	private void logAndStoreEvent(GameEventOccurence occurence) {
		// All cases fall through to add; events not listed, such as NEXT_PLAYERS_TURN or
		// POT_CHIPS_PAID, are only logged.
		switch (occurence.getEvent()) {
			case GAME_START:
			case GAME_FINISHED:
			case HAND_START:
			case HAND_FINISHED:
			case PLAYER_ACTED:
			case POCKET_CARDS_UPDATED:
			case COMMUNITY_CARDS_UPDATED:
			case NEXT_SECTION:
			case POT_CHIPS_PAYBACK:
				eventHistory.add(occurence);
			default:
		}

		Level level;
		// Betting round markers log at TRACE, turn changes at DEBUG, and everything else at INFO.
		switch (occurence.getEvent()) {
			case ASK_FOR_ACTION_ENTERED:
			case ASK_FOR_ACTION_EXIT:
			case BET_ROUND_START:
			case BET_ROUND_FINISHED:
				level = Level.TRACE;
				break;
			case NEXT_PLAYERS_TURN:
				level = Level.DEBUG;
				break;
			default:
				level = Level.INFO;
		}

		// The level check avoids building the debug string when the level is off.
		if (logger.isEnabledFor(level)) {
			logger.log(level, occurence.toDebugString());
		}
	}

	/**
	 * Broadcast messages are always kept in the history and logged at INFO.
	 */
	private void logAndStoreEvent(BroadcastMessageOccurence occurence) {
		eventHistory.add(occurence);
		logger.info(occurence.toDebugString());
	}

	/**
	 * Each client call is wrapped, so a client that throws is logged and the remaining clients are
	 * still notified.
	 */
	private void allClients(Consumer<PlayerClient> consumer) {
		game.getPlayers().stream().map(Player::getClient).forEach(c -> {
			try {
				consumer.accept(c);
			} catch (Exception e) {
				logger.error(e);
			}
		});
	}

	private void checkGameAborted() {
		if (game.isGameAborted()) {
			throw new AbortGameException("The game was aborted.");
		}
	}

	void updateCurrentPlayer() {
		forEveryGameDto(x -> x.updateCurrentPlayer(game));
		forEveryPlayerDto(x -> x.updateCurrentPlayer(game));
	}

	void updateFirstActor() {
		forEveryGameDto(g -> g.updateFirstActor(game));
	}

	void updateLastAggressor() {
		forEveryGameDto(g -> g.updateLastAggressor(game));
	}

	void updateSmallBlindPlayer() {
		forEveryGameDto(g -> g.updateSmallBlindPlayer(game));
		forEveryPlayerDto(p -> p.updateBlinds(game));
	}

	void updateBigBlindPlayer() {
		forEveryGameDto(g -> g.updateBigBlindPlayer(game));
		forEveryPlayerDto(p -> p.updateBlinds(game));
	}

	void updateDealer() {
		forEveryGameDto(g -> g.updateDealer(game));
		forEveryPlayerDto(p -> p.updateDealer(game));
	}

	void updatePotChips() {
		forEveryGameDto(x -> x.updatePotChips(game));
	}

	void updateCommunityCards() {
		forEveryGameDto(x -> x.updateCommunityCards(game));
	}

	void updateTableBet() {
		forEveryGameDto(x -> x.updateCurrentTableBet(game));
	}

	void forEveryGameDto(Consumer<GameDto> consumer) {
		clientsGameData.values().forEach(consumer);
	}

	void forEveryPlayerDto(String playerName, Consumer<PlayerDto> consumer) {
		// An unknown name makes get return null, and the call then fails with a
		// NullPointerException.
		clientsGameDataPlayer.get(playerName).forEach(consumer);
		consumer.accept(clientsPlayerData.get(playerName));
	}

	/**
	 * Because this walker is private, DUMMY's overrides do not reach it.
	 */
	private void forEveryPlayerDto(Consumer<PlayerDto> consumer) {
		clientsGameDataPlayer.values().stream().flatMap(Set::stream).forEach(consumer);
		clientsPlayerData.values().forEach(consumer);
	}

	@Deprecated
	Collection<GameDto> __getAllClientGameDtos() {
		return clientsGameData.values();
	}

	@Deprecated
	Collection<PlayerDto> __getAllClientPlayerDtos() {
		List<PlayerDto> result = new ArrayList<>();
		clientsGameDataPlayer.values().forEach(result::addAll);
		result.addAll(clientsPlayerData.values());

		return result;
	}

	@Deprecated
	Collection<PlayerDto> __getAllClientPlayerDtos(String playerName) {
		List<PlayerDto> result = new ArrayList<>();
		result.addAll(clientsGameDataPlayer.get(playerName));
		result.add(clientsPlayerData.get(playerName));

		return result;
	}
}
