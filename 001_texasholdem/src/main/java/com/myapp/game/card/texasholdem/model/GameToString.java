/*
 * Renders a Game's state as a boxed, multi-line text dump. Dashed label rows frame the sections:
 * state, roles, money, table cards, one row per player, then the captured events with full
 * messages. Most rows hold two label/value pairs, each padded to W characters, between "| " and "
 * |" borders. Output accumulates in the instance's builder field as toString walks the sections in
 * order.
 */
package com.myapp.game.card.texasholdem.model;

import java.util.Set;
import java.util.TreeSet;

import static org.apache.commons.lang3.StringUtils.rightPad;

class GameToString {

  private static final String NL = System.getProperty("line.separator");

  private final Game game;
  private final StringBuilder sb = new StringBuilder();
  /**
   * Column width. Two label/value pairs, or one value padded to 4*W, fill the 60 characters
   * between the row borders.
   */
  private static final int W = 15;
  /**
   * The dashed line is padded until its builder length, which includes the leading line separator,
   * reaches 64; the trailing '+' then makes it one character longer.
   */
  private static final int ROW_WIDTH = 64;
  /**
   * Must be set before the player rows are built; getPlayerDetails uses its length to align names
   * and falls back to 10 while it is null.
   */
  private String longestName;
  private static final String NEW_LINE = NL + "| ";
  private static final String END_LINE = " |";

  public GameToString(Game game) {
    this.game = game;
  }

  @Override
  public String toString() {
    sb.append(getDashedLabelLine("GAME"));

    sb.append(NEW_LINE);
    sb.append(rightPad("section:", W)).append(rightPad(ts(game.getSection()), W));
    sb.append(rightPad("gameOver:", W)).append(rightPad(ts(game.isGameOver()), W));
    sb.append(END_LINE);

    sb.append(NEW_LINE);
    sb.append(rightPad("currentPlayer:", W)).append(rightPad(ts(game.getCurrentPlayer()), W));
    sb.append(rightPad("legalMoves:", W)).append(rightPad(ts(game.getAllowedActions()), W));
    sb.append(END_LINE);

    sb.append(getDashedLabelLine("roles:"));

    sb.append(NEW_LINE);
    sb.append(rightPad("dealer: ", W)).append(rightPad(ts(game.getDealer()), W));
    sb.append(rightPad("1st better: ", W)).append(rightPad(ts(game.getFirstActor()), W));
    sb.append(END_LINE);

    sb.append(NEW_LINE);
    sb.append(rightPad("small blind:", W)).append(rightPad(ts(game.getSmallBlindPlayer()), W));
    sb.append(rightPad("big blind: ", W)).append(rightPad(ts(game.getBigBlindPlayer()), W));
    sb.append(END_LINE);

    sb.append(getDashedLabelLine("monetary:"));

    sb.append(NEW_LINE);
    // The pot value gets 3*W so that this single-pair row still spans 4*W like the others.
    sb.append(rightPad("pot: ", W)).append(rightPad(ts(game.getPot()), 3*W));
    sb.append(END_LINE);

    sb.append(NEW_LINE);
    // Appending "$" turns the value into a String, so ts no longer maps zero to "-" and a zero bet
    // prints as "0$".
    sb.append(rightPad("currentBet: ", W)).append(rightPad(ts(game.getCurrentBet() + "$"), W));
    sb.append(rightPad("smallBlind: ", W)).append(rightPad(ts(game.getSmallBlindAmount() + "$"), W));
    sb.append(END_LINE);

    sb.append(getDashedLabelLine("table cards:"));

    sb.append(NEW_LINE);
    sb.append(rightPad(ts(game.getCommunityCards()), 4*W));
    sb.append(END_LINE);

    sb.append(getDashedLabelLine(game.getPlayers().size() + " players " + "(" +
        game.getParticipants().size() + " play this hand)"));
    longestName = getLongestPlayerName();
    for (Player player : game.getPlayers()) {
      sb.append(NEW_LINE);
      sb.append(rightPad(getPlayerDetails(player), 4*W));
      sb.append(END_LINE);
    }

    sb.append(getDashedLabelLine("CAPTURED EVENTS"));

    // Each event line shows the timestamp, the type padded to the longest event name, and the
    // message with showEverything set, so pocket card updates show their cards.
    game.getEventHistory().forEach(e -> {
      sb.append(NEW_LINE).
          append(e.getTimestampString()).
          append(" - ").
          append(rightPad(e.getEventTypeString(), GameEvent.LONGEST_EVENTNAME_LENGTH)).
          append(" - ").
          append(e.getMessage(true));
    });

    // A null label produces the closing border with no text.
    sb.append(getDashedLabelLine(null));

    sb.append(NL);
    return sb.toString();
  }

  private String getDashedLabelLine(String lineLabel) {
    StringBuilder row = new StringBuilder();
    row.append(NL);
    row.append("+----------");
    if (lineLabel != null) {
      row.append(" ");
      row.append(lineLabel);
      row.append(" ");
    }
    // Counting starts at the current length, so the separator, "+----------" and the label all
    // count toward ROW_WIDTH.
    for (int i = row.length(); i < ROW_WIDTH; i++) {
      row.append('-');
    }
    row.append('+');
    return row.toString();
  }

  /**
   * Both null and numeric zero show as "-", and a Player shows as its name only; for example 0L
   * gives "-" and 25L gives "25".
   */
  private static String ts(Object x) {
    if (x == null) {
      return "-";
    } else if (x instanceof Player) {
      return ((Player) x).getName();
    } else if (x instanceof Number && ((Number) x).longValue() == 0L) {
      return "-";
    }
    return x.toString();
  }

  private String getPlayerDetails(Player p) {
    StringBuilder bui = new StringBuilder();
    // TreeSet prints roles in natural string order whatever order they are added in, e.g. [BB.,
    // Dealer].
    Set<String> roles = new TreeSet<>();
    if (game.getCurrentPlayer() == p) {
      roles.add("ACTING");
    }
    if (game.getDealer() == p) {
      roles.add("Dealer");
    }
    if (game.getSmallBlindPlayer() == p) {
      roles.add("SB.");
    }
    if (game.getBigBlindPlayer() == p) {
      roles.add("BB.");
    }
    if (game.indexes.getFirstActor() == p) {
      roles.add("P1");
    }
    String status;
    // All-in is tested first, so a player with no chips who still holds cards shows *ALL*IN*
    // rather than a chip count.
    if (p.isAllIn()) {
      status = "*ALL*IN*";
    } else if (p.isBusted()) {
      status = "/busted/";
    } else {
      status = p.getChips() + " chips";
    }
    int pad = 10;
    if (longestName != null) {
      pad = longestName.length();
    }
    bui.append(rightPad(p.getName(), pad)).append(": ");
    bui.append(rightPad(status, 10)).append(" ");
    bui.append("move: ").append(rightPad(ts(p.getLastAction()), 10)).append(" ");
    bui.append("bet: ").append(rightPad(ts(p.getCurrentBet()), 5));
    bui.append(roles).append(" ");
    return bui.toString();
  }

  private String getLongestPlayerName() {
    String longestName = null;
    // Starting at -1 means even a single empty name is picked up; on equal lengths the earlier
    // player wins.
    int longest = -1;
    for (Player p : game.getPlayers()) {
      String name = p.getName();
      int length = name.length();
      if (length > longest) {
        longest = length;
        longestName = name;
      }
    }
    return longestName;
  }

}
