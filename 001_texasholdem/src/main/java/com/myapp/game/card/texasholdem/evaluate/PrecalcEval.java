package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrecalcEval implements IEval {

    private static Logger logger = LoggerFactory.getLogger(PrecalcEval.class);

    private static volatile PreCalcData data;

    private static volatile boolean initialized = false;

    /**
     * Double-checked: the outer check avoids locking on every eval, and the inner one stops a
     * second load. A null path uses the default directory. Later calls with another path are
     * ignored until destroySingleton. Both fields are volatile, so a thread that sees initialized
     * also sees the data.
     */
    public static void initialize(final String preCalcDataPath) {

        if (initialized) {

            return;
        }

        synchronized (PrecalcEval.class) {

            if (initialized) {

                return;
            }

            final PrecalcDataWriter w;

            if (preCalcDataPath == null) {

                w = new PrecalcDataWriter();

            } else {

                w = new PrecalcDataWriter(new File(preCalcDataPath));
            }

            data = w.deserializeDataObjectFromBinaryFile();

            initialized = true;

            logger.info("Precomputed hands read from binary file.");
        }
    }

    public static void initialize() {

        initialize(null);
    }

    /**
     * After this, the next initialize or eval reloads the data from disk.
     */
    public static void destroySingleton() {

        synchronized (PrecalcEval.class) {

            data = null;
            initialized = false;
        }
    }

    @Override
    public IHandValue eval(final List<Card> sortedSeven) {

        // Loads lazily from the default directory unless initialize was called earlier with a
        // path.
        initialize();

        PreCalcData loaded = data;

        // destroySingleton may have run since initialize returned: load again under the lock.
        if (loaded == null) {

            synchronized (PrecalcEval.class) {

                initialize();
                loaded = data;
            }
        }

        return loaded.getPreCalcHandValue(sortedSeven);
    }
}
