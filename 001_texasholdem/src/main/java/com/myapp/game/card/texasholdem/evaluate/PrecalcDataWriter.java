/*
 * Builds a table of values for every seven-card hand and stores it as a gzip-compressed serialized
 * object, or reads it back. The build runs in a fixed order. createAllHandsFile evaluates each
 * hand and writes "id value" lines to a text file. createAllHandsSortedFile orders those lines
 * with the external sort command. parseJavaObjectFromSortedTextFile loads them into a PreCalcData
 * by position, serializeDataToBinaryFile writes that object, and cleanup deletes both text files.
 * All files sit in one directory given at construction, which must already exist.
 */
package com.myapp.game.card.texasholdem.evaluate;

import com.myapp.game.card.texasholdem.model.Card;
import com.myapp.game.card.texasholdem.util.CardCombiterator;
import com.myapp.game.card.texasholdem.util.ForEachPermutationParallel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class generates precalculated values
 * and writes them in compressed binary file.
 */
public class PrecalcDataWriter {

    private static final Logger logger = LoggerFactory.getLogger(PrecalcDataWriter.class);

    private static final NumberFormat fmt = new DecimalFormat("0.00");

    private File tempDir;

    private File allHandsFile;

    private File sortedHandsFile;

    private File binaryDataFile;

    PrecalcDataWriter(final File tempDir) {

        this.tempDir = tempDir;

        this.allHandsFile = new File(tempDir, "hands-all.txt");
        this.sortedHandsFile = new File(tempDir, "hands-sorted.txt");
        this.binaryDataFile = new File(tempDir, "hands-precalculated.javaobject");
    }

    PrecalcDataWriter() {
        // The default directory is tmp/texasholdem under the user's home.
        this(new File(System.getProperty("user.home") + File.separator + "tmp" + File.separator + "texasholdem"));
    }

    /**
     * A blank path, or one that is missing or not a directory, leaves writer null and throws
     * before any file is touched. Each step reads the file the previous one wrote, so the four
     * calls must keep this order, and cleanup runs only after the binary file exists.
     */
    public static void recreatePrecalcDataFromScratch(final String path) {

        PrecalcDataWriter writer = null;

        if (StringUtils.isNotBlank(path)) {

            File targetDir = new File(path);

            if (targetDir.exists() && targetDir.isDirectory()) {

                writer = new PrecalcDataWriter(targetDir);
            }
        }

        if (writer == null) {

            throw new RuntimeException("expected existing dir: " + path);
        }

        writer.createSortedTextFile();

        final PreCalcData data = writer.parseJavaObjectFromSortedTextFile();

        writer.serializeDataToBinaryFile(data);

        writer.cleanup();
    }

    public void cleanup() {

        // The results of File.delete are ignored, so a file that cannot be deleted stays without
        // any error.
        Stream.of(allHandsFile, sortedHandsFile).
                forEach(File::delete);
    }

    /**
     * This method reads data from compressed binary file and returns them.
     */
    public PreCalcData deserializeDataObjectFromBinaryFile() {

        logger.info("Reading and deserializing cache object from file '" + binaryDataFile.getAbsolutePath()
                + "'. reading " + FileUtils.byteCountToDisplaySize(binaryDataFile.length()) + "...");

        final long start = System.currentTimeMillis();

        final PreCalcData data;

        // The stream chain is the reverse of the one in serializeDataToBinaryFile. Any failure,
        // including a missing class or a stored object of another type, is rethrown as a
        // RuntimeException.
        try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(binaryDataFile)))) {

            data = (PreCalcData) ois.readObject();

        } catch (Exception ex) {

            throw new RuntimeException(ex);
        }

        final double durationSeconds = 0.001 * (System.currentTimeMillis() - start);

        // number of 7-card combinations out of 52 cards
        int size = CardCombiterator.UNIQUE_SEVEN_COUNT;

        // The record count in this message is the constant, not a count of the entries read.
        logger.info("Deserialized " + size + " records in " + fmt.format(durationSeconds) + " s.");

        return data;
    }

    /**
     * This method serializes data to compressed binary file.
     */
    public void serializeDataToBinaryFile(final PreCalcData data) {

        logger.debug("Serializing data object to file.");

        // Closing the object stream also closes the gzip stream, which writes the gzip trailer the
        // reader needs.
        try (ObjectOutputStream oos = new ObjectOutputStream(
                new GZIPOutputStream(
                        new FileOutputStream(binaryDataFile)))) {

            oos.writeObject(data);

        } catch (IOException ex) {

            throw new RuntimeException(ex);
        }

        logger.debug("Serialized.");
    }

    /**
     * The sort step reads allHandsFile, so the two calls cannot be swapped.
     */
    public void createSortedTextFile() {

        createAllHandsFile();

        createAllHandsSortedFile();
    }

    public void createAllHandsFile() {

        logger.info("Creating text file containing all combinations: " + allHandsFile + "... ");

        final LocalDateTime start = LocalDateTime.now();
        // An AtomicInteger keeps the count exact even if measureEvaluation is called from several
        // threads at once.
        final AtomicInteger counter = new AtomicInteger(0);

        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(allHandsFile)))) {

            new ForEachPermutationParallel() {

                @Override
                protected void measureEvaluation(final IEval eval, final List<Card> nextHand) {

                    final IHandValue v = eval.eval(nextHand);

                    final List<Card> hand = v.getHand();

                    final String numericVal = Integer.toString(v.getNumericalValue());

                    // Multiplying the cards' primes gives the same id for any order of the same
                    // cards, so primes 2, 3 and 5 give 30 in any order. If each card's prime is
                    // distinct, the product also identifies the set of cards. An empty hand has no
                    // product and throws.
                    final String handId = Long.toString(
                            hand.stream()
                                    .mapToLong(Card::getUniquePrimeNumber)
                                    .reduce((product, prime) -> product * prime).orElseThrow(RuntimeException::new));

                    // The whole line goes out in one print call, and PrintWriter locks around each
                    // write, so lines from concurrent callbacks do not mix.
                    String line = handId + " " + numericVal + "\n";

                    out.print(line);

                    int cnt = counter.incrementAndGet();

                    if (cnt % 25_000_000 == 0) {

                        PrecalcDataWriter.logger.debug("steps done: " + cnt);
                    }
                }

            }.action();

            // PrintWriter swallows write errors, so a full disk only shows here.
            if (out.checkError()) {

                throw new IOException("Could not write " + allHandsFile);
            }

        } catch (Exception ex) {

            // Any failure, including the IOException above, becomes unchecked, and the partial
            // text file is left in place.
            throw new RuntimeException(ex);
        }

        final Duration runtime = Duration.between(start, LocalDateTime.now());

        logger.info("Text file containing all combinations (" + counter.get() + ") created. "
                + FileUtils.byteCountToDisplaySize(allHandsFile.length()) + " were written in "
                + fmt.format(0.001 * runtime.toMillis()) + " seconds.");
    }

    public void createAllHandsSortedFile() {

        logger.info("Sorting combinations text file " + allHandsFile + " to " + sortedHandsFile + "...");

        final LocalDateTime start = LocalDateTime.now();

        // The sort is numeric on each line's leading id, so "30 ..." comes before "210 ...", while
        // a text sort would put "210" first. The system sort command must be on the PATH.
        ProcessBuilder builder = new ProcessBuilder("sort", "-n", allHandsFile.getAbsolutePath());

        builder.redirectOutput(ProcessBuilder.Redirect.to(sortedHandsFile));

        try {

            final Process process = builder.start();

            // waitFor blocks until sort ends, and a non-zero exit code stops the build with the
            // code and command in the message.
            final int result = process.waitFor();

            if (result != 0) {

                throw new RuntimeException(result + " " + builder.command());
            }

        } catch (IOException | InterruptedException ex) {

            throw new RuntimeException(ex);
        }

        // Sorting only reorders lines, so input and output must have the same byte count, and any
        // difference shows the output is incomplete or altered.
        if (sortedHandsFile.length() != allHandsFile.length()) {

            throw new RuntimeException("Files should not differ in size: " + sortedHandsFile + ", " + allHandsFile);
        }

        final Duration runtime = Duration.between(start, LocalDateTime.now());

        logger.info("Sorted " + FileUtils.byteCountToDisplaySize(allHandsFile.length()) + " in "
                + fmt.format(0.001 * runtime.toMillis()) + " seconds.");
    }

    /**
     * Each line is stored with its zero-based index, so index 0 holds the smallest id and
     * positions follow the ascending order that sort produced.
     */
    public PreCalcData parseJavaObjectFromSortedTextFile() {

        logger.debug("Parsing java object from sorted text file: " + sortedHandsFile);

        final LocalDateTime start = LocalDateTime.now();

        final PreCalcData data = new PreCalcData();

        int i = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(sortedHandsFile))) {

            String line;
            while ((line = in.readLine()) != null) {

                // A line without a space gives -1 here and substring throws. That exception, like
                // a NumberFormatException, is unchecked, escapes the IOException catch and stops
                // the parse.
                final int terminatorIndex = line.indexOf(' ');

                final String sevenCardPrimeIdStr = line.substring(0, terminatorIndex);
                final long sevenCardPrimeId = Long.parseLong(sevenCardPrimeIdStr);

                final String numericValueStr = line.substring(terminatorIndex + 1, line.length());
                final int numericValue = Integer.parseInt(numericValueStr);

                data.putData(i, sevenCardPrimeId, numericValue);

                i++;

                if (i % 25_000_000 == 0) {

                    logger.debug(i + " hands were parsed from sorted text file.");
                }
            }

        } catch (IOException ex) {

            throw new RuntimeException(ex);
        }

        logger.debug("Finished. " + i + " hands were parsed from sorted text file.");

        final Duration runtime = Duration.between(start, LocalDateTime.now());

        // The size shown is that of the unsorted file, which equals the sorted one after the check
        // in createAllHandsSortedFile.
        logger.info("Parsed java object. " + FileUtils.byteCountToDisplaySize(allHandsFile.length()) + " parsed in "
                + fmt.format(0.001 * runtime.toMillis()) + " seconds.");

        return data;
    }

    /**
     * Checks the files without opening them: the directory exists, and the binary file exists, is
     * readable and is under 100 MiB (104,857,600 bytes). A corrupt file still passes.
     */
    public boolean existingDataLooksOK() {

        if (tempDir == null || !tempDir.isDirectory()) {
            return false;
        }

        if (binaryDataFile == null || !binaryDataFile.isFile()) {
            return false;
        }

        return binaryDataFile.canRead() && binaryDataFile.length() < 100 * 1024 * 1024;
    }

    public static boolean existingDataLooksOK(final File testDataDirectory) {

        return new PrecalcDataWriter(testDataDirectory).existingDataLooksOK();
    }
}
