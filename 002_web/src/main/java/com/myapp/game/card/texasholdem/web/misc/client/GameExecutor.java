/*
 * Starts and tracks poker games for the web tier. startQuickGame and startDebugGame seat the
 * logged-in client against bots and hand the game to a pooled GameRunner whose hooks add it to
 * gamesByGameId when it starts and remove it when it ends. abortGame removes a player's game early
 * and flags it aborted. As an application listener it creates the pool after startup and, at
 * shutdown, flags all games, closes sockets and stops the pool, in that order.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import com.myapp.game.card.texasholdem.client.AIBot;
import com.myapp.game.card.texasholdem.client.Bot;
import com.myapp.game.card.texasholdem.client.ChuckNorris;
import com.myapp.game.card.texasholdem.client.PlayerClient;
import com.myapp.game.card.texasholdem.dto.GameDto;
import com.myapp.game.card.texasholdem.model.Game;
import com.myapp.game.card.texasholdem.model.GameBuilder;
import com.myapp.game.card.texasholdem.util.Waits;
import com.myapp.game.card.texasholdem.web.misc.GameRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.apache.wicket.Application;
import org.apache.wicket.IApplicationListener;
import org.apache.wicket.protocol.ws.api.IWebSocketConnection;
import org.apache.wicket.protocol.ws.api.registry.SimpleWebSocketConnectionRegistry;

public class GameExecutor implements IApplicationListener {
    private ExecutorService executorService;
    /**
     * Written by runner threads and read by request threads, hence the concurrent map; keyed by
     * game id.
     */
    private Map<Integer, Game> gamesByGameId = new ConcurrentSkipListMap<>();
    private static final Logger logger = Logger.getLogger(GameExecutor.class);

    /**
     * Four seats with 1000 chips each and a small blind of 50.
     */
    public void startQuickGame(WicketPlayerClient client) {
        GameBuilder builder = new GameBuilder();
        builder.addPlayer(client.getLoginName(), client);
        builder.addPlayer("Chuck Norris", new ChuckNorris());
        builder.addPlayer("Naive Bot", new Bot());
        builder.addPlayer("Bot V2", new AIBot());
        builder.withInitialChips(1000);
        builder.withSmallBlindAmount(50);
        startGame(builder);
    }

    /**
     * Five seats with no waits between steps, for fast runs.
     */
    public void startDebugGame(WicketPlayerClient client) {
        GameBuilder builder = new GameBuilder();
        builder.addPlayer(client.getLoginName(), client);
        builder.addPlayer("Adam", new Bot());
        builder.addPlayer("Bertha", new Bot());
        builder.addPlayer("Chuck", new Bot());
        builder.addPlayer("Doris", new Bot());
        builder.withWaits(Waits.NO_WAIT);
        builder.withInitialChips(1000);
        builder.withSmallBlindAmount(50);
        startGame(builder);
    }

    @Override
    public void onAfterInitialized(Application application) {
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    public void onBeforeDestroyed(Application application) {
        {
            logger.info("Notifying all game runners that we shutdown...");
            GameRunner.notifyApplicationDestroyCalled();
            // Flags go first so runners see the shutdown before their threads are interrupted
            // below.
            gamesByGameId.values().forEach(Game::setGameAbortedFlag);
            logger.info("All game runners were notified.");
        }
        {
            logger.info("Closing all open webSocket connections...");
            List<IWebSocketConnection> openConnections = new SimpleWebSocketConnectionRegistry()
                    .getConnections(application).stream()
                    .filter(x -> x != null && x.isOpen())
                    .collect(Collectors.toList());
            openConnections.forEach(x -> {
                try {
                    // 1001 is the web socket "going away" status code; each close is guarded so
                    // one failing socket does not stop the rest.
                    x.close(1001, "game application shutting down.");
                } catch (Exception e) {
                    logger.warn("could not close connection. " + e);
                }
            });
            logger.info(openConnections.size() + "open webSocket connections were closed.");
        }
        {
            if (executorService != null) {
                logger.info("Stopping all game threads of " + executorService);
                // Interrupts running games; the flag set above makes GameRunner log the resulting
                // failures as shutdown rather than errors.
                executorService.shutdownNow();
                logger.info("All game threads were stopped.");
            }
        }
    }

    /**
     * Needs onAfterInitialized to have run, since executorService is null before then.
     */
    private void startGame(GameBuilder builder) {
        executorService.execute(new GameRunner(builder.build()) {
            @Override
            protected void onGameStarted(Game game) {
                gamesByGameId.put(game.getId(), game);
                if (logger.isInfoEnabled()) {
                    logger.info("Registered execution of game " + game.getId() + ".");
                }
            }

            @Override
            protected void onGameEnded(Game game) {
                unregisterGameInstance(game.getId());
            }
        });
    }

    public void abortGame(PlayerClient playerClient) {
        GameDto gameDto = playerClient.getGame();
        // DUMMY stands for a client with no game, so there is nothing to unregister.
        if (gameDto == GameDto.DUMMY) {
            return;
        }
        unregisterGameInstance(gameDto.getId());
    }

    /**
     * Calling this twice for one id is harmless: the abort path and the runner's end hook may both
     * call it, and only the first finds the game.
     */
    private void unregisterGameInstance(Integer id) {
        Game removed = gamesByGameId.remove(id);
        if (removed != null) {
            if (removed.isGameRunning()) {
                logger.warn("Unregistering running game " + id + " - set it to aborted state.");
                removed.setGameAbortedFlag();
            }
            logger.info("Unregistered execution of game with " + id + ".");
        }
    }

}
