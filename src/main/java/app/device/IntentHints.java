/*
 * Turns an Intent's extras into a map of decode hints, looking up each hint by its enum name and
 * returning null when there are no extras.
 */
package app.device;

import android.content.Intent;
import android.os.Bundle;

import h8.DecodeHint;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class IntentHints {
    private static final Pattern commaPattern = Pattern.compile(",");

    public static Map hintsFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return null;
        }

        Map<DecodeHint, Object> hints = new EnumMap<>(DecodeHint.class);

        for (DecodeHint hint : DecodeHint.values()) {
            // These three hints are never taken from extras, even when a key with their name is
            // present.
            if (hint == DecodeHint.CHARACTER_SET  ||
                    hint == DecodeHint.NEED_RESULT_POINT_CALLBACK ||
                    hint == DecodeHint.POSSIBLE_FORMATS) {
                continue;
            }

            String hintName = hint.name();
            if (extras.containsKey(hintName)) {
                // A Void-typed hint counts as set whenever its key exists, whatever value it
                // carries.
                if (hint.getValueType().equals(Void.class)) {
                    // Void hints are just flags
                    hints.put(hint, Boolean.TRUE);
                } else {
                    Object hintData = extras.get(hintName);
                    // Values of the wrong type are dropped, so the map may end up empty but not
                    // null.
                    if (hint.getValueType().isInstance(hintData)) {
                        hints.put(hint, hintData);
                    } else {
                        new StringBuilder().append("Ignoring hint ").append(hint).append(" because it is not assignable from ").append(hintData);
                    }
                }
            }
        }

        new StringBuilder().append("Hints from the Intent: ").append(hints);
        return hints;
    }

}
