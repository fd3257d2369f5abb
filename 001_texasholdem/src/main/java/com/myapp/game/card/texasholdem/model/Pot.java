package com.myapp.game.card.texasholdem.model;

import com.google.common.util.concurrent.AtomicDouble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The pot is an ordered list of slices, one per bet level. Each slice holds what each of its
 * payers put in at that level, so a short all-in player appears only in the slices up to his
 * stake.
 */
public final class Pot implements Serializable {

    private static Logger logger = LoggerFactory.getLogger(Pot.class);

    private List<Slice> slices = new ArrayList<>();

    private EventProcessor eventProcessor = EventProcessor.DUMMY;

    /**
     * Walks the slices in order and pays each one the player is not yet in. If he can't cover a
     * slice, that slice is split at his stake. Example: a slice of 100 paid by A and B, then C
     * pays 60. The slice becomes 60 with A, B and C, and a new slice of 40 with A and B follows
     * it.
     */
    void payIntoPot(long chips, Player player) {

        long remainingChipsToPay = chips;

        ListIterator<Slice> itr = slices.listIterator();
        while(itr.hasNext()) {

            Slice slice = itr.next();
            List<Player> payers = slice.getPayers();
            long originalSliceBet = slice.getPotBet();

            assert remainingChipsToPay >= 0 : remainingChipsToPay;

            // Already paid at this level, so a later payment by the same player only fills levels
            // he hasn't reached.
            if(payers.contains(player)) {
                continue;
            }

            // nothing left
            if(remainingChipsToPay == 0) {
                break;
            }

            if(remainingChipsToPay >= originalSliceBet) {
                // just pay whatever has been bet
                slice.addContributor(player);
                remainingChipsToPay -= originalSliceBet;
            }

            else {
                //split
                slice.setPotBet(remainingChipsToPay);
                long sidePotBet = originalSliceBet - remainingChipsToPay;
                Slice sidePot = new Slice(sidePotBet);
                // Payers are copied before the short player is added, so he has no share in the
                // side pot.
                payers.forEach(sidePot::addContributor);
                slice.addContributor(player);
                // The iterator inserts the side pot right after the current slice, keeping levels
                // in ascending order. The break keeps it from being visited.
                itr.add(sidePot);
                remainingChipsToPay = 0l;

                logger.info("pot was split. " + player.getName() + " could not afford paying " + originalSliceBet + ", so he went all in with " + slice.getPotBet() + ".");
                break;
            }
        }

        // Whatever exceeds all existing levels opens a new top slice with this player as its only
        // payer.
        if(remainingChipsToPay > 0) {
            Slice slice = new Slice(remainingChipsToPay);
            slice.addContributor(player);
            slices.add(slice);
        }

        // Reports the whole amount paid, not just what was left after filling the slices.
        eventProcessor.chipsPaidIntoPot(player, chips);
    }

    void clear() {
        slices.clear();
        eventProcessor.updatePotChips();
    }

    long getChipsContributedBy(Player player) {
        return slices.stream().filter(p -> p.getPayers().contains(player)).mapToLong(Slice::getPotBet).sum();
    }

    public long getChips() {
        return slices.stream().mapToLong(Slice::getChips).sum();
    }

    @Override
    public String toString() {
        return "Pot[" +
                getChips() + "$ " +
                slices.stream().map(e -> "(" + e.getPayers().size() + "*" + e.getPotBet() + "$ " + e.getPayers().stream().map(Player::getName).collect(Collectors.joining("|")) + ")").collect(Collectors.joining(", "))
                + "]";
    }

    void setEventProcessor(EventProcessor eventProcessor) {
        this.eventProcessor = eventProcessor;
    }

    /**
     * Rankings run from best hand group to worst. Each slice goes to the highest group with at
     * least one payer in it, split evenly among those payers. Groups with no payer in a slice pass
     * it on to the next group.
     */
    Map<Player, Long> calculateWinnings(List<Set<Player>> rankings) {

        long potChips = this.getChips();
        Set<Slice> remainingSlices = new HashSet<>(slices);

        // every ranked player, each once
        List<Player> all = rankings
                .stream().flatMap(Collection::stream).distinct().collect(Collectors.toList());

        // fractional winnings per player, starting with 0 balance
        Map<Player, AtomicDouble> floatResult = all.stream()
                .collect(Collectors.toMap(player -> player, player -> new AtomicDouble(0)));

        // for each winner group
        for(Set<Player> winners : rankings) {

            // for every side pot
            Iterator<Slice> itr = remainingSlices.iterator();

            while(itr.hasNext()) {
                Slice slice = itr.next();
                Set<Player> contributedAndWon = winners.stream()
                        .filter(winner -> slice.getPayers().contains(winner))
                        .collect(Collectors.toCollection(HashSet::new));

                int contributeAndWonPlayers = contributedAndWon.size();

                if(contributeAndWonPlayers == 0) {
                    continue;
                }

                // each of the winners of that specific side pot will get a portion of that pot
                // but that portion might not add up to a fully valid chip amount
                // we need to simulate half chips being around in order to sort out the remainder,
                // see implementation below
                double eachWinnersPortion =
                    (double)slice.getChips() / contributeAndWonPlayers;
                for(Player w : contributedAndWon) {
                    AtomicDouble atomicDouble = floatResult.get(w);
                    atomicDouble.addAndGet(eachWinnersPortion);
                }
                // Once awarded, a slice is removed so lower groups can't also claim it.
                itr.remove();
            }

        }

        AtomicLong paidBackTotal =  new AtomicLong(0);
        Map<Player, AtomicLong> integerResult = all.stream()
                .collect(Collectors.toMap(player -> player, player -> new AtomicLong(0)));

        Map<Player, AtomicDouble> roundingErrors = all.stream()
                .collect(Collectors.toMap(player -> player, player -> new AtomicDouble(0)));

        // this step removes the half chips again by rounding them down
        for(Player player : all) {
            AtomicDouble playersChips = floatResult.get(player);
            double chipsDouble = playersChips.doubleValue();
            // Flooring each share can leave the total short of the pot. The gap is paid out one
            // chip at a time below.
            long chips = Math.round(Math.floor(chipsDouble));
            integerResult.get(player).addAndGet(chips);
            paidBackTotal.addAndGet(chips);
            double roundingError = chipsDouble - chips;

            // The threshold ignores tiny floating-point noise so exact shares don't count as
            // rounding gaps.
            if(roundingError > 0.00000000001d) {
                logger.debug("Paying out " + chipsDouble + " to " + player.getName() + " produced a rounding gap of " + roundingError);
                roundingErrors.get(player).addAndGet(roundingError);
            }
        }

        // we end up having some chips not paid back yet
        // this is the difference resulting from a rounding gap
        // e.g. when any amount of half chips add up to a number that exceeds an integer
        while (paidBackTotal.longValue() < potChips) {
            // distribute to the player who had the highest rounding error
            // to do that, sort players by their rounding errors position descending first

            ArrayList<Player> copy = new ArrayList<>(all);
            // List.sort is stable, so on equal errors the chip goes to the player listed first in
            // all.
            copy.sort((a, b) -> {
                AtomicDouble aErrors = roundingErrors.get(a);
                AtomicDouble bErrors = roundingErrors.get(b);

                return Double.compare(bErrors.get(), aErrors.get());

            });

            // with the leader on the top
            Player lucky = copy.get(0);
            logger.info("Paying out a rounding gap chip to " + lucky.getName());

            // Lowering the error by one chip keeps the same player from winning every gap chip
            // unless he is still furthest behind.
            roundingErrors.get(lucky).addAndGet(-1d);
            integerResult.get(lucky).incrementAndGet();
            paidBackTotal.incrementAndGet();

        }

        // Players with nothing won are left out. LinkedHashMap keeps the descending order.
        return integerResult
                .entrySet().stream().filter(e -> e.getValue().longValue() > 0)
                // descending order from most earned chips to least
                .sorted((a,b) -> Long.compare(b.getValue().get(), a.getValue().get()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        e -> e.getValue().get(),

                        // the merge function
                        // we're getting one value for one key
                        // so no merging required
                        (x,y) -> x,

                        LinkedHashMap::new
                ));
    }

    /**
     * Merges slices with the same payers, in any order, by adding their bets. Total chips stay the
     * same because the payer count is unchanged. First-seen order is kept.
     */
    void compress() {
        // group slices by their set of contributors,
        // summing up the pot bets of slices with the same contributors

        List<Slice> compactSlices = new ArrayList<>();
        for(Slice currentSlice : slices) {
            List<Player> payers = currentSlice.getPayers();
            long potBet = currentSlice.getPotBet();

            Slice compactSlice = null;
            for(Slice cs : compactSlices) {
                List<Player> cp = cs.getPayers();
                if(CollectionUtils.isEqualCollection(payers, cp)){
                    compactSlice = cs;
                    break;
                }
            }

            if(compactSlice == null) {
                compactSlice = new Slice(potBet);
                payers.forEach(compactSlice::addContributor);
                compactSlices.add(compactSlice);
            } else {
                long oldSlicePotBet = compactSlice.getPotBet();
                long newSlicePotBet = oldSlicePotBet + potBet;
                compactSlice.setPotBet(newSlicePotBet);
            }
        }

        // The list is only replaced when something was merged.
        if(slices.size() != compactSlices.size()) {
            logger.debug("Compacted pot slices from " + slices.size() +  " to " + compactSlices.size() + " elements.");
            slices = compactSlices;
        }
    }

    /**
     * A slice's chips are its bet times its number of payers. Example: 50 paid by 3 players is
     * 150.
     */
    private static final class Slice implements Serializable {
        final List<Player> payers = new ArrayList<>();
        long potBet;

        Slice(long potBet) {
            this.potBet = potBet;
        }

        void setPotBet(long potBet) {
            this.potBet = potBet;
        }

        long getChips() {
            return potBet * payers.size();
        }

        long getPotBet() {
            return potBet;
        }

        List<Player> getPayers() {
            return payers;
        }

        void addContributor(Player payer) {
            payers.add(payer);
        }
    }
}
