/*
 * Parses a client text message such as "Action.RAISE.200" into a BetAction, reading the action
 * name and an optional number. Surrounding whitespace is allowed.
 */
package com.myapp.game.card.texasholdem.web.util;

import com.myapp.game.card.texasholdem.model.BetAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil
{
    private static final Pattern PATTERN = Pattern.compile("\\s*Action\\.([A-Z0_]+)(\\.([0-9]+))?\\s*");

    /**
     * Returns null when the message does not match. An unknown name makes valueOf throw
     * IllegalArgumentException. RAISE or BET without a number, or with digits beyond the range of
     * long, makes parseLong throw NumberFormatException.
     */
    public static BetAction parseBetAction(String clientMessage)
    {
        BetAction betAction = null;

        Matcher matcher = PATTERN.matcher(clientMessage);

        if (matcher.matches())
        {
            String name = matcher.group(1).toUpperCase();
            BetAction.Action action = BetAction.Action.valueOf(name);

            if (action==BetAction.Action.RAISE || action==BetAction.Action.BET)
            {
                String number = matcher.group(3);
                long value = Long.parseLong(number);

                betAction = BetAction.of(action, value);
            }
            else
            {
                betAction = BetAction.of(action);
            }
        }

        return betAction;
    }
}
