/*
 * Stores the chosen beat note value in user preferences under "key_note", with a default of 4, and
 * maps the values 1, 2, 4, 8, 16 and 32 to display symbols from SubdivHelper tables. update writes
 * both the value and its symbol, the latter under "key_subdiv". Helpers convert between note
 * values and base-2 exponents and build symbol strings for groups of notes.
 */
package com.valmero.prometronome;

import com.valmero.prometronome.baselib.UserPreferences;

public class Note {
    public static final String USER_PREFERENCES_KEY = "key_note";

    public static int asInt() {
        return UserPreferences.getInt(USER_PREFERENCES_KEY, 4);
    }

    public static void update(int note) {
        UserPreferences.commitInt(USER_PREFERENCES_KEY, note);
        // Also stores the note's symbol. A note with no symbol stores "".
        UserPreferences.commitString("key_subdiv", Note.asChar(note));
    }

    public static String asChar() {
        return asChar(asInt());
    }

    /**
     * Takes the first symbol of each table. Any other value, such as 3 or 64, gives "".
     */
    public static String asChar(int note) {
        switch (note) {
            case 1:
                return SubdivHelper.SUB_DIV_SYM_FOR_NOTE1[0];
            case 2:
                return SubdivHelper.SUB_DIV_SYM_FOR_NOTE2[0];
            case 4:
                return SubdivHelper.SUB_DIV_SYM_FOR_NOTE4[0];
            case 8:
                return SubdivHelper.SUB_DIV_SYM_FOR_NOTE8[0];
            case 16:
                return SubdivHelper.SUB_DIV_SYM_FOR_NOTE16[0];
            case 32:
                return SubdivHelper.SUB_DIV_SYM_FOR_NOTE32[0];
            default:
                return "";
        }
    }

    /**
     * Truncated base-2 log. A non-power such as 12 gives log2 12 ≈ 3.58, which becomes 3.
     */
    public static int noteToIndex(int note) {
        return (int)(Math.log(note) / Math.log(2));
    }

    /**
     * Inverse of noteToIndex for powers of two: index 3 gives 8.
     */
    public static int indexToNote(int index) {
        return (int)Math.pow(2, index);
    }

    /**
     * Count 2 with note 8, 16 or 32, and count 4 with note 16 or 32, each map to one fixed
     * character. Otherwise, notes of 8 or more with a count of at least 3 become a start
     * character, count−2 middle characters and an end character; for example, note 8 with count 4
     * gives "αββγ".
     */
    public static String getCombineNoteString(int note, int count) {
        if (2 == count) {
            switch (note) {
                case 8:
                    return "t";
                case 16:
                    return "u";
                case 32:
                    return "v";
            }
        } else if (4 == count) {
            switch (note) {
                case 16:
                    return "r";
                case 32:
                    return "s";
            }
        }

        // Notes above 32 pass this test but match no case, so they fall through to the repetition
        // below, which yields "" because asChar has no symbol for them.
        if (note >= 8 && count >= 3) {
            switch (note) {
                case 8:
                {
                    String str = "α";
                    for (int i = 0; i < (count - 2); i++) {
                        str += "β";
                    }
                    str += "γ";
                    return str;
                }
                case 16:
                {
                    String str = "δ";
                    for (int i = 0; i < (count - 2); i++) {
                        str += "ε";
                    }
                    str += "ζ";
                    return str;
                }
                case 32:
                {
                    String str = "η";
                    for (int i = 0; i < (count - 2); i++) {
                        str += "θ";
                    }
                    str += "ι";
                    return str;
                }
            }
        }

        // Fallback: the single symbol repeated count times. A count of 0 or less gives "".
        String str = "";
        for (int i = 0; i < count; i++) {
            str += Note.asChar(note);
        }

        return str;
    }
}
