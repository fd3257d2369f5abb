/*
 * Turns one game-level event plus its positional payload array into a readable log line. The
 * superclass keeps the payload, and getMessage switches on the event to decide which slots to cast
 * and how to phrase them. Each case expects the layout the event was raised with. For example,
 * HAND_START reads the dealer name from index 0 and the participant names from index 1.
 */
package com.myapp.game.card.texasholdem.model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GameEventOccurence extends EventOccurence {

  private final GameEvent event;

  /**
   * Package-private, so occurrences are created only inside this package; the assert checks event
   * only when assertions are enabled.
   */
  GameEventOccurence(GameEvent event, Object[] payload) {
    super(payload);
    assert event != null;
    this.event = event;
  }

  public GameEvent getEvent() {
    return event;
  }

  @Override
  String getEventTypeString() {
    // The enum constant's name serves as the type label, which GameToString pads to the longest
    // event name.
    return event.name();
  }

  @Override
  String getMessage(boolean showEverything) {
    // Every case casts payload slots by position, so a payload built in a different order fails
    // here with a ClassCastException.
    switch (event) {
      case GAME_START: {
        assert payload != null;
        String names = (String) payload[0];
        return "<<<<< A new game is starting. Players: " + names + " >>>>>";
      }
      case GAME_FINISHED: {
        assert payload != null;
        String winner = (String) payload[0];
        return "<<<<< Game is over. " + winner + " won. >>>>>";
      }
      case HAND_START: {
        assert payload != null;
        String dealer = (String) payload[0];
        String names = (String) payload[1];
        return "***** A new hand starts. Dealer is " + dealer +
            ". Participants: " + names + " *****";
      }
      case HAND_FINISHED: {
        return "***** The hand is over. *****";
      }
      case NEXT_PLAYERS_TURN: {
        assert payload != null;
        String name = (String) payload[0];
        return "It is " + name + "'s turn.";
      }
      case NEXT_SECTION: {
        assert payload != null;
        Section section = (Section) payload[0];
        return "---------- " + section + " ----------";
      }
      case COMMUNITY_CARDS_UPDATED: {
        assert payload != null;
        @SuppressWarnings("unchecked") List<Card> newCardsDealt = (List<Card>) payload[0];
        // A null list in slot 0 means the community cards were cleared, not dealt.
        return "Community cards were " +
            (newCardsDealt == null ? "removed." : "dealt: " + newCardsDealt + ".");
      }
      case POCKET_CARDS_UPDATED: {
        String message = "Pocket cards were updated";
        // Pocket card details appear only when showEverything is true and a payload exists;
        // otherwise only the fact of an update is reported.
        if (showEverything && payload != null) {
          String pocketCards = (String) payload[0];
          return message + ": " + pocketCards;
        }
        return message + ".";
      }
      case PLAYER_ACTED: {
        assert payload != null;
        String player = (String) payload[0];
        BetAction betAction = (BetAction) payload[1];
        return player + "'s move was " + betAction + ".";
      }
      case BET_ROUND_START: {
        assert payload != null;
        String participantNames = (String) payload[0];
        return "Collecting bets. Participants: " + participantNames;
      }
      case BET_ROUND_FINISHED: {
        assert payload != null;
        Long potIncrease = (Long) payload[0];
        Long potSum = (Long) payload[1];
        // An increase of 0 prints "nobody raised."; an increase of 40 with a sum of 120 prints
        // "added 40 to pot. Pot sum: 120".
        return "Bets collected, " + (potIncrease == 0 ? "nobody raised." : "added " + potIncrease + " to pot.") +
            " Pot sum: " + potSum;
      }
      case POT_CHIPS_PAID: {
        assert payload != null;
        String name = (String) payload[0];
        Long chips = (Long) payload[1];
        Long remaining = (Long) payload[2];
        // Zero remaining chips means the payment took everything, so it is reported as going all
        // in.
        return name + " added " + chips + " chips to the pot. " +
            (remaining == 0 ? "GOING ALL IN." : "Remaining chips: " + remaining);
      }
      case POT_CHIPS_PAYBACK: {
        assert payload != null;
        @SuppressWarnings("unchecked") Map<String, Long> cashFlow = (Map<String, Long>) payload[0];
        StringBuilder builder = new StringBuilder();
        // An explicit iterator lets the separator look ahead: a comma between entries and a period
        // after the last. {A=50, B=20} gives "A won 50, B won 20.", and an empty map gives "".
        for (Iterator<Map.Entry<String, Long>> i = cashFlow.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry<String, Long> next = i.next();
          builder.append(next.getKey());
          builder.append(" won ").append(next.getValue());
          builder.append(i.hasNext() ? ", " : ".");
        }
        return builder.toString();
      }
      case ASK_FOR_ACTION_ENTERED: {
        assert payload != null;
        String name = (String) payload[0];
        return name + " is asked for his move.";
      }
      case ASK_FOR_ACTION_EXIT: {
        assert payload != null;
        String name = (String) payload[0];
        return name + " has finished his move.";
      }
      default: {
        // Reached only for an enum constant that has no case above.
        throw new RuntimeException("unmapped event type: " + event);
      }
    }
  }

}
