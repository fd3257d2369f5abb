/*
 * Sets up a four-seat game of three Bot clients and one AIBot with Waits.NO_WAIT, then hands it to
 * GameController. Its play call runs the game before main logs a closing line.
 */
package com.myapp.game.card.texasholdem;

import com.myapp.game.card.texasholdem.client.AIBot;
import com.myapp.game.card.texasholdem.client.Bot;
import com.myapp.game.card.texasholdem.model.Game;
import com.myapp.game.card.texasholdem.model.GameBuilder;
import com.myapp.game.card.texasholdem.model.GameController;
import com.myapp.game.card.texasholdem.util.Waits;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {

    private static final Logger LOGGER = LoggerFactory.getLogger(App.class);

    public static void main(final String[] args) {
        // Seats are added in this order before build is called.
        final Game game = new GameBuilder()
        		.addPlayer("Verena", new Bot())
        		.addPlayer("Peppi", new Bot())
        		.addPlayer("Koarl", new Bot())
        		.addPlayer("Arnold", new AIBot())
        		.withWaits(Waits.NO_WAIT)
        		.build();

        final GameController controller = new GameController(game);
        controller.play();

        LOGGER.info("oasch");
    }

}
