/*
 * Runs one poker game on a worker thread: run first reports the start through onGameStarted, waits
 * until every browser-backed player has a web socket, then hands the game to a GameController and
 * at last reports the end through onGameEnded. Subclasses override the two hooks, and GameExecutor
 * uses them to register and unregister the game. The static applicationDestroyCalled flag, set at
 * shutdown, lets run tell a shutdown-caused failure from a real error and log it quietly instead
 * of alerting players.
 */
package com.myapp.game.card.texasholdem.web.misc;

import com.myapp.game.card.texasholdem.model.AbortGameException;
import com.myapp.game.card.texasholdem.model.Game;
import com.myapp.game.card.texasholdem.model.GameController;
import com.myapp.game.card.texasholdem.model.Player;
import com.myapp.game.card.texasholdem.web.misc.client.WicketPlayerClient;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GameRunner extends Thread {
    /**
     * Offsets from the start of waiting, not gaps between checks: checks come at 250 ms, 500 ms,
     * 750 ms and so on, the last at 30 s, so a game whose sockets never all connect is given up
     * about 30 seconds after waiting begins.
     */
    private final static List<Duration> INTERVALS = Collections.unmodifiableList(
            Arrays.asList(
                    Duration.ofMillis(250),
                    Duration.ofMillis(500),
                    Duration.ofMillis(750),
                    Duration.ofMillis(1000),
                    Duration.ofMillis(1500),
                    Duration.ofSeconds(2),
                    Duration.ofSeconds(3),
                    Duration.ofSeconds(5),
                    Duration.ofSeconds(10),
                    Duration.ofSeconds(20),
                    Duration.ofSeconds(30)
            )
    );

    private static final Logger logger = Logger.getLogger(GameRunner.class);
    private final Game game;

    /**
     * Volatile because the thread shutting the application down writes it while runner threads
     * read it; no shown code resets it.
     */
    private static volatile boolean applicationDestroyCalled = false;

    protected GameRunner(Game game) {
        this.game = game;
    }

    @Override
    public final void run() {
        setName(GameRunner.class.getSimpleName() + "-" + game.getId());
        // Called before the try, so the finally block's onGameEnded runs only for games whose
        // start hook completed.
        onGameStarted(game);
        try {
            waitForAllClientsConnected();

            GameController controller = new GameController(game);

            logger.debug("starting controller, have fun!");
            controller.play();
            logger.info("Game is over, quit normally.");
        } catch (AbortGameException age) {
            logger.info("Game was aborted." + age.getMessage());
            return;
        } catch (Exception e) {
            // An interrupted wait during shutdown turns into a RuntimeException that lands here,
            // and since GameExecutor sets this flag before stopping the pool, such failures are
            // only logged as info.
            if (applicationDestroyCalled) {
                logger.info("Game aborted because of application.destroy() was called.");
                return;
            }
            String message = "An error occured during game execution.";
            logger.error(message, e);
            // Each client is told separately, and a failure for one is only logged so the others
            // still get the message.
            game.getPlayers()
                    .stream()
                    .map(Player::getClient)
                    .forEach(client -> {
                        try {
                            client.notifyMessage(message);
                        } catch (Exception x) {
                            String name = client.getPlayer().getName();
                            logger.warn("Could not send error message to " + name + ": " + x);
                        }
                    })
            ;
            return;
        } finally {
            onGameEnded(game);
        }
    }

    private void waitForAllClientsConnected() {
        LocalDateTime startWaiting = LocalDateTime.now();
        // Example: with i = 3 the check runs 1000 ms after startWaiting; if earlier checks ran
        // late and that moment has passed, no sleep happens and the log prefix is left out.
        int s = INTERVALS.size();
        for (int i = 0; i < s; i++) {
            Duration interval = INTERVALS.get(i);
            LocalDateTime nextCheckTime = startWaiting.plus(interval);
            StringBuilder msg = new StringBuilder();
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(nextCheckTime)) {
                Duration wait = Duration.between(now, nextCheckTime);
                if (i == 0) {
                    msg.append("First check for clients connected after ").append(interval.toMillis()).append("ms - ");
                } else if (i == s - 1) {
                    msg.append("Last check after ").append(interval.toMillis()).append("ms - ");
                } else {
                    msg.append("After ").append(interval.toMillis());
                    msg.append("ms waiting for clients - ");
                }
                try {
                    Thread.sleep(wait.toMillis());
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Only browser clients are checked; bot clients count as connected, so a game without
            // any browser player passes the first check.
            List<WicketPlayerClient> notConnected = game.getPlayers().stream()
                    .map(Player::getClient)
                    .filter(x -> x instanceof WicketPlayerClient)
                    .map(x -> (WicketPlayerClient) x)
                    .filter(wicketPlayerClient -> !wicketPlayerClient.isWebSocketConnected())
                    .collect(Collectors.toList());
            if (notConnected.isEmpty()) {
                msg.append(" all clients connected.");
                logger.info(msg);
                return;
            }
            msg.append(notConnected.size()).append(" client(s) not yet connected.");
            // The second-to-last round warns, since only the 30 s check remains.
            if (i == s - 2) {
                msg.append(" Now performing last wait before cancelling game!");
            }
            logger.debug(msg);
        }
        throw new RuntimeException("cannot start game, one or more clients did not connect after " + INTERVALS.get(INTERVALS.size() - 1).toMillis() + "ms.");
    }

    public static void notifyApplicationDestroyCalled() {
        applicationDestroyCalled = true;
    }

    protected void onGameStarted(Game game) {
    }

    protected void onGameEnded(Game game) {
    }
}
