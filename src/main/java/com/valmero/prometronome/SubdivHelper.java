/*
 * Builds the audio bytes for one metronome beat from the subdivision symbol stored in preferences,
 * and converts symbols to and from a digit-string form keyed by note value. A symbol maps through
 * SYM_TO_MODE to a mode string, and buildByteArray picks the branch for that mode. That branch
 * fills a mono buffer slot by slot through the append helpers, then each frame is duplicated into
 * a stereo array of fixed length. The helpers read WavHelper's current sound set on each call and
 * write exactly the byte count they are given, so slot boundaries stay on frame boundaries.
 * getSubdivSymbols picks the symbol list for the note value reported by Note, and the share-format
 * methods look symbols up in the per-note-value table SYM_TO_SHARE_API_FORMAT.
 */
package com.valmero.prometronome;

import android.util.SparseArray;

import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class SubdivHelper.
 */
public class SubdivHelper {

    /** The Constant SUB_DIV_SYM_FOR_NOTE1. */
    public static final String[] SUB_DIV_SYM_FOR_NOTE1 = new String[] {
            "1", "22", "72", "P", "3333", "QQ" };

    /** The Constant SUB_DIV_SYM_FOR_NOTE2. */
    public static final String[] SUB_DIV_SYM_FOR_NOTE2 = new String[] {
            "2", "33", "83", "Q", "tt", "RR", "cc", "hh", "ee", "rr",
            "yyyy", "**", "\\\\", "\u2022\u2022", "::", ",," };

    /** The Constant SUB_DIV_SYM_FOR_NOTE4. */
    public static final String[] SUB_DIV_SYM_FOR_NOTE4 = new String[] {
            "3", "t", "x", "R", "c", "h", "e", "r", "yy", "u4", "4u",
            "E5", "5E", "545" };

    /** The Constant SUB_DIV_SYM_FOR_NOTE8. */
    public static final String[] SUB_DIV_SYM_FOR_NOTE8 = new String[] {
            "4", "u", "y", "S", "o", "n", "q", "s" };

    /** The Constant SUB_DIV_SYM_FOR_NOTE16. */
    public static final String[] SUB_DIV_SYM_FOR_NOTE16 = new String[] {
            "5", "v", "z", "T" };

    /** The Constant SUB_DIV_SYM_FOR_NOTE32. */
    public static final String[] SUB_DIV_SYM_FOR_NOTE32 = new String[] { "6" };

    /**
     * Maps each subdivision symbol to the mode string that buildByteArray switches on. In every
     * mode handled there, each character is one slot in play order. A nonzero digit n makes the
     * slot 1/n of the beat, and 0 is a silent slot one base unit long, the base being the largest
     * digit. For example "442" is quarter, quarter, half, and "204" is half, silent quarter,
     * quarter. Symbols of different note values share modes, so the audio depends only on the
     * mode.
     */
    private static final HashMap<String, String> SYM_TO_MODE = new HashMap<String, String>();

    /**
     * Per note value (1, 2, 4, 8 and 16), maps each symbol to its share string; the capacity of 5
     * matches those five tables. In the entries below each character is one step of the mode's
     * finest grid: 0 where a sound starts and 3 where none starts, either a silent step or the
     * tail of a longer slot. For example "**" (mode "884884") becomes "00030003", because its two
     * quarter-length slots start at steps 2 and 6, so steps 3 and 7 hold 3.
     */
    private static final SparseArray<HashMap<String, String>> SYM_TO_SHARE_API_FORMAT = new SparseArray<HashMap<String, String>>(
            5);

    static {
        // Groups follow the SUB_DIV_SYM_FOR_NOTE arrays in order. The first symbol of each array
        // is left out, so it yields a null mode and a beat without subdivision.
        SYM_TO_MODE.put("22", "22");
        SYM_TO_MODE.put("72", "02");
        SYM_TO_MODE.put("P", "333");
        SYM_TO_MODE.put("3333", "4444");
        SYM_TO_MODE.put("QQ", "666666");

        SYM_TO_MODE.put("33", "22");
        SYM_TO_MODE.put("83", "02");
        SYM_TO_MODE.put("Q", "333");
        SYM_TO_MODE.put("tt", "4444");
        SYM_TO_MODE.put("RR", "666666");
        SYM_TO_MODE.put("cc", "066066");
        SYM_TO_MODE.put("hh", "606606");
        SYM_TO_MODE.put("ee", "660660");
        SYM_TO_MODE.put("rr", "88888888");
        SYM_TO_MODE.put("yyyy", "08080808");
        SYM_TO_MODE.put("**", "884884");
        SYM_TO_MODE.put("\\\\", "488488");
        SYM_TO_MODE.put("\u2022\u2022", "408408");
        SYM_TO_MODE.put("::", "840840");
        SYM_TO_MODE.put(",,", "848848");

        SYM_TO_MODE.put("t", "22");
        SYM_TO_MODE.put("x", "02");
        SYM_TO_MODE.put("R", "333");
        SYM_TO_MODE.put("c", "033");
        SYM_TO_MODE.put("h", "303");
        SYM_TO_MODE.put("e", "330");
        SYM_TO_MODE.put("r", "4444");
        SYM_TO_MODE.put("yy", "0404");
        SYM_TO_MODE.put("u4", "442");
        SYM_TO_MODE.put("4u", "244");
        SYM_TO_MODE.put("E5", "204");
        SYM_TO_MODE.put("5E", "420");
        SYM_TO_MODE.put("545", "424");

        SYM_TO_MODE.put("u", "22");
        SYM_TO_MODE.put("y", "02");
        SYM_TO_MODE.put("S", "333");
        SYM_TO_MODE.put("o", "033");
        SYM_TO_MODE.put("n", "303");
        SYM_TO_MODE.put("q", "330");
        SYM_TO_MODE.put("s", "4444");

        SYM_TO_MODE.put("v", "22");
        SYM_TO_MODE.put("z", "02");
        SYM_TO_MODE.put("T", "333");

        // Each table is put before entries are added through get, because SparseArray.get returns
        // null for a missing key. A table's keys match the SYM_TO_MODE group for the same note
        // value, so the two maps have to be edited together.
        SYM_TO_SHARE_API_FORMAT.put(1, new HashMap<String, String>());
        SYM_TO_SHARE_API_FORMAT.get(1).put("22", "00");
        SYM_TO_SHARE_API_FORMAT.get(1).put("72", "30");
        SYM_TO_SHARE_API_FORMAT.get(1).put("P", "000");
        SYM_TO_SHARE_API_FORMAT.get(1).put("3333", "0000");
        SYM_TO_SHARE_API_FORMAT.get(1).put("QQ", "000000");

        SYM_TO_SHARE_API_FORMAT.put(2, new HashMap<String, String>());
        SYM_TO_SHARE_API_FORMAT.get(2).put("33", "00");
        SYM_TO_SHARE_API_FORMAT.get(2).put("83", "30");
        SYM_TO_SHARE_API_FORMAT.get(2).put("Q", "000");
        SYM_TO_SHARE_API_FORMAT.get(2).put("tt", "0000");
        SYM_TO_SHARE_API_FORMAT.get(2).put("RR", "000000");
        SYM_TO_SHARE_API_FORMAT.get(2).put("cc", "300300");
        SYM_TO_SHARE_API_FORMAT.get(2).put("hh", "030030");
        SYM_TO_SHARE_API_FORMAT.get(2).put("ee", "003003");
        SYM_TO_SHARE_API_FORMAT.get(2).put("rr", "00000000");
        SYM_TO_SHARE_API_FORMAT.get(2).put("yyyy", "30303030");
        SYM_TO_SHARE_API_FORMAT.get(2).put("**", "00030003");
        SYM_TO_SHARE_API_FORMAT.get(2).put("\\\\", "03000300");
        SYM_TO_SHARE_API_FORMAT.get(2).put("\u2022\u2022", "03300330");
        SYM_TO_SHARE_API_FORMAT.get(2).put("::", "00330033");
        SYM_TO_SHARE_API_FORMAT.get(2).put(",,", "00300030");

        SYM_TO_SHARE_API_FORMAT.put(4, new HashMap<String, String>());
        SYM_TO_SHARE_API_FORMAT.get(4).put("t", "00");
        SYM_TO_SHARE_API_FORMAT.get(4).put("x", "30");
        SYM_TO_SHARE_API_FORMAT.get(4).put("R", "000");
        SYM_TO_SHARE_API_FORMAT.get(4).put("c", "300");
        SYM_TO_SHARE_API_FORMAT.get(4).put("h", "030");
        SYM_TO_SHARE_API_FORMAT.get(4).put("e", "003");
        SYM_TO_SHARE_API_FORMAT.get(4).put("r", "0000");
        SYM_TO_SHARE_API_FORMAT.get(4).put("yy", "3030");
        SYM_TO_SHARE_API_FORMAT.get(4).put("u4", "0003");
        SYM_TO_SHARE_API_FORMAT.get(4).put("4u", "0300");
        SYM_TO_SHARE_API_FORMAT.get(4).put("E5", "0330");
        SYM_TO_SHARE_API_FORMAT.get(4).put("5E", "0033");
        SYM_TO_SHARE_API_FORMAT.get(4).put("545", "0030");

        SYM_TO_SHARE_API_FORMAT.put(8, new HashMap<String, String>());
        SYM_TO_SHARE_API_FORMAT.get(8).put("u", "00");
        SYM_TO_SHARE_API_FORMAT.get(8).put("y", "30");
        SYM_TO_SHARE_API_FORMAT.get(8).put("S", "000");
        SYM_TO_SHARE_API_FORMAT.get(8).put("o", "300");
        SYM_TO_SHARE_API_FORMAT.get(8).put("n", "030");
        SYM_TO_SHARE_API_FORMAT.get(8).put("q", "003");
        SYM_TO_SHARE_API_FORMAT.get(8).put("s", "0000");

        SYM_TO_SHARE_API_FORMAT.put(16, new HashMap<String, String>());
        SYM_TO_SHARE_API_FORMAT.get(16).put("v", "00");
        SYM_TO_SHARE_API_FORMAT.get(16).put("z", "30");
        SYM_TO_SHARE_API_FORMAT.get(16).put("T", "000");
    }

    /**
     * Gets the subdiv symbols.
     * 
     * @return the subdiv symbols
     */
    public static String[] getSubdivSymbols() {
        // Returns the shared static array itself, not a copy, so writing into the result changes
        // it for every caller. Any note value other than 1, 2, 4, 8 and 16 falls to the default,
        // the 32nd-note list, whose only symbol has no mode.
        String[] subDivSymArr = null;
        switch (Note.asInt()) {
        case 1:
            subDivSymArr = SUB_DIV_SYM_FOR_NOTE1;
            break;
        case 2:
            subDivSymArr = SUB_DIV_SYM_FOR_NOTE2;
            break;
        case 4:
            subDivSymArr = SUB_DIV_SYM_FOR_NOTE4;
            break;
        case 8:
            subDivSymArr = SUB_DIV_SYM_FOR_NOTE8;
            break;
        case 16:
            subDivSymArr = SUB_DIV_SYM_FOR_NOTE16;
            break;
        default:
            subDivSymArr = SUB_DIV_SYM_FOR_NOTE32;
        }
        return subDivSymArr;
    }

    /**
     * Builds the stereo byte array for one beat.
     * 
     * @param accent
     *            the accent of the beat
     * @param bars
     *            the number of frames per beat
     * @param vocalIdx
     *            the vocal idx
     * @return the byte[]
     */
    public static byte[] buildByteArray(final Rhythm.Accent accent, final int bars,
            final int vocalIdx) {
        // Muted beats return before the preference read and all subdivision branches.
        if (Rhythm.Accent.MUTE == accent) {
            return H.makeSilentBytes(bars, 2);
        }

        final int blockAlign = WavHelper.getBlockAlign();
        // bars is a frame count, so this is the mono length of one beat and the result is twice
        // it. E.g. 1000 frames at blockAlign 2 give 2000 mono bytes and a 4000-byte stereo array.
        final int bytesPerBeat = bars * blockAlign;

        // The slot lengths written below are rounded down, so the buffer can end short of
        // bytesPerBeat; the stereo step pads that gap with zeros.
        PMByteArrayOutputStream bout = new PMByteArrayOutputStream(bytesPerBeat);

        // Read on each non-muted call, so a changed subdivision takes effect from the next beat
        // built.
        final String subdivSym = UserPreferences.getString(
                "key_subdiv", "");
        final String subdivMode = SYM_TO_MODE.get(subdivSym);

        LogUtil.d("--playService:: subdivSym::" + subdivSym + ",subdivMode::"
                + subdivMode + ",blockAlign::" + blockAlign);

        // The whole beat is one slot holding the accent sound, padded or cut to the beat length.
        if (null == subdivMode) { // No subdivison
            appendFirstSound(bout, bytesPerBeat, accent, vocalIdx);

        } else if (subdivMode.equals("22")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 2);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            // Subdivision clicks pass fixed indexes 16 to 22 as the vocal index; they select
            // WavHelper.vocalBytes clips in vocal sets and are ignored in other sets.
            appendSubdivSound(bout, bytesPerSubdiv, 16);

        } else if (subdivMode.equals("02")) {
            // Mode "02" sends the first half through appendFirstSilent, so DOWN and MID beats
            // still sound there and only other beats start with half a beat of silence.
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 2);
            appendFirstSilent(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 16);

        } else if (subdivMode.equals("333")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 3);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);

        } else if (subdivMode.equals("033")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 3);
            appendFirstSilent(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);

        } else if (subdivMode.equals("303")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 3);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            // Silent slots are written as zeros of full slot length so the later slots keep their
            // offsets within the beat.
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        } else if (subdivMode.equals("330")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 3);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSilent(bout, bytesPerSubdiv);

        } else if (subdivMode.equals("4444")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);

        } else if (subdivMode.equals("0404")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            appendFirstSilent(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        } else if (subdivMode.equals("442")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            // The trailing half of "442" is twice the quarter unit. With 1000 frames at blockAlign
            // 2 the unit is 500 bytes, and the three writes give 500 + 500 + 1000 = 2000 bytes,
            // the full beat.
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 16);

        } else if (subdivMode.equals("244")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            // In "244" the doubled length goes to the accent slot, so the accent clip may run for
            // up to half the beat before it is cut.
            appendFirstSound(bout, 2 * bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);

        } else if (subdivMode.equals("204")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            appendFirstSound(bout, 2 * bytesPerSubdiv, accent, vocalIdx);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        } else if (subdivMode.equals("420")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 19);
            appendSilent(bout, bytesPerSubdiv);

        } else if (subdivMode.equals("424")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 4);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 19);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        } else if (subdivMode.equals("666666")) {
            // Six slots rarely divide evenly. With 1000 frames at blockAlign 2 the unit is 332
            // bytes, six slots fill 1992 bytes, and the stereo loop fills the last 4 frames with
            // zeros.
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 6);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 20);
            appendSubdivSound(bout, bytesPerSubdiv, 21);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSubdivSound(bout, bytesPerSubdiv, 20);
            appendSubdivSound(bout, bytesPerSubdiv, 21);

        } else if (subdivMode.equals("066066")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 6);
            appendFirstSilent(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 20);
            appendSubdivSound(bout, bytesPerSubdiv, 21);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 20);
            appendSubdivSound(bout, bytesPerSubdiv, 21);

        } else if (subdivMode.equals("606606")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 6);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 21);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 21);

        } else if (subdivMode.equals("660660")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 6);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 20);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSubdivSound(bout, bytesPerSubdiv, 20);
            appendSilent(bout, bytesPerSubdiv);

        } else if (subdivMode.equals("88888888")) {
            // With 1000 frames at blockAlign 2 each eighth is 250 bytes, and eight slots fill the
            // 2000-byte beat exactly.
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);

        } else if (subdivMode.equals("08080808")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSilent(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        } else if (subdivMode.equals("884884")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            // Both clicks with index 16 in "884884" take two eighths, matching the digit 4 in the
            // mode.
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSubdivSound(bout, bytesPerSubdiv, 19);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 16);

        } else if (subdivMode.equals("488488")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSound(bout, 2 * bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 22);
            appendSubdivSound(bout, bytesPerSubdiv, 16);
            appendSubdivSound(bout, bytesPerSubdiv, 18);

        } else if (subdivMode.equals("408408")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSound(bout, 2 * bytesPerSubdiv, accent, vocalIdx);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 22);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        } else if (subdivMode.equals("840840")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 19);
            appendSilent(bout, bytesPerSubdiv);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 19);
            appendSilent(bout, bytesPerSubdiv);

        } else if (subdivMode.equals("848848")) {
            final int bytesPerSubdiv = getBytesPerSubdiv(bars, blockAlign, 8);
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 19);
            appendSubdivSound(bout, bytesPerSubdiv, 17);
            appendSubdivSound(bout, bytesPerSubdiv, 22);
            appendSubdivSound(bout, 2 * bytesPerSubdiv, 19);
            appendSubdivSound(bout, bytesPerSubdiv, 17);

        }

        // mono to stereo
        byte[] monoBytes = bout.getInnerByte();
        // The length is fixed at twice the mono beat no matter how many bytes the branch wrote.
        byte[] stereoBytes = new byte[2 * bytesPerBeat];

        // Counts whole frames in the mono buffer; modes with rounded-down slots leave fewer than
        // bars frames.
        int frame = monoBytes.length / blockAlign;
        
        LogUtil.d("--buildByteArray blockAlign::" + blockAlign + "monoBytes"
                + monoBytes + ",bytesPerBeat:" + bytesPerBeat + ",stereoBytes"
                + stereoBytes);
        // Runs over all bars frames, and index advances by 2 * blockAlign per frame, so it ends
        // exactly at stereoBytes.length. Mono frames past bars, if any, are not copied.
        for (int i = 0, index = 0; i < bars; i++) {
            if (i < frame) {
                // left channel
                for (int j = 0; j < blockAlign; j++) {
                    // Each mono frame is written twice, left then right, so both channels carry
                    // the same samples.
                    stereoBytes[index++] = monoBytes[i * blockAlign + j];
                }
                // right channel
                for (int j = 0; j < blockAlign; j++) {
                    stereoBytes[index++] = monoBytes[i * blockAlign + j];
                }
            } else {
                // Frames the branch did not fill become silence in both channels.
                for (int j = 0; j < 2 * blockAlign; j++) {
                    stereoBytes[index++] = 0;
                }
            }
        }
        return stereoBytes;
    }

    /**
     * Writes exactly bytesPerSubdiv bytes for the beat's first slot. The slot is silent when the
     * current wav set is 0. In the vocal set it takes the clip for vocalIdx, and in other sets the
     * clip for the accent. A longer clip is cut to the slot; a shorter one is padded, e.g. a
     * 300-byte clip in a 500-byte slot writes 300 bytes and then 200 zeros.
     */
    private static void appendFirstSound(ByteArrayOutputStream bout,
            final int bytesPerSubdiv, Rhythm.Accent accent, int vocalIdx) {
        byte[] bytes;
        if (0 == WavHelper.getCurrentWavSet()) {
            appendSilent(bout, bytesPerSubdiv);
        } else {
            // The vocal set picks its clip by the caller's vocalIdx and ignores the accent.
            if (WavHelper.VOCAL_IDX == WavHelper.getCurrentWavSet()) {
                bytes = WavHelper.vocalBytes(vocalIdx);
            } else {
                switch (accent) {
                case UP:
                    bytes = WavHelper.upBeatBytes();
                    break;
                case MID:
                    bytes = WavHelper.midBeatBytes();
                    break;
                case DOWN:
                    bytes = WavHelper.downBeatBytes();
                    break;
                default:
                    // Any accent other than UP, MID or DOWN gets a single zero byte, which the
                    // padding below extends into a silent slot.
                    bytes = new byte[1];
                }
            }
            LogUtil.d("--playservice soundBytes::" + bytes.length
                    + ",bytesPerSubdiv::" + bytesPerSubdiv + ",accent::"
                    + accent);
            bout.write(bytes, 0, Math.min(bytes.length, bytesPerSubdiv));
            // Starts at the clip length, so nothing is added when the clip filled or overran the
            // slot.
            for (int i = bytes.length; i < bytesPerSubdiv; i++) {
                bout.write(0);
            }
        }
    }

    /**
     * Used when a mode starts with 0. DOWN and MID beats still play their accent sound in that
     * slot, and other beats get silence of the same length.
     */
    private static void appendFirstSilent(ByteArrayOutputStream bout,
            final int bytesPerSubdiv, Rhythm.Accent accent, int vocalIdx) {
        if (Rhythm.Accent.DOWN == accent || Rhythm.Accent.MID == accent) {
            appendFirstSound(bout, bytesPerSubdiv, accent, vocalIdx);
        } else {
            appendSilent(bout, bytesPerSubdiv);
        }
    }

    /**
     * Follows the same cut-or-pad rule as appendFirstSound, but the clip never depends on the
     * accent: vocal sets use vocalBytes at the given index and others use upBeatBytes. Vocal is
     * tested with WavHelper.isVocal(), not by comparing the set with VOCAL_IDX.
     */
    private static void appendSubdivSound(ByteArrayOutputStream bout,
            final int bytesPerSubdiv, int vocalIdx) {
        byte[] bytes;
        if (0 == WavHelper.getCurrentWavSet()) {
            appendSilent(bout, bytesPerSubdiv);
        } else {
            if (WavHelper.isVocal()) {
                bytes = WavHelper.vocalBytes(vocalIdx);
            } else {
                bytes = WavHelper.upBeatBytes();
            }
            bout.write(bytes, 0, Math.min(bytes.length, bytesPerSubdiv));
            for (int i = bytes.length; i < bytesPerSubdiv; i++) {
                bout.write(0);
            }
        }
    }

    /**
     * Writes one zero byte per step; a count of zero or less writes nothing.
     */
    private static void appendSilent(ByteArrayOutputStream bout,
            final int bytesPerSubdiv) {
        for (int i = 0; i < bytesPerSubdiv; i++) {
            bout.write(0);
        }
    }

    // Rounds the subdivision length down to a whole number of frames
    private static int getBytesPerSubdiv(final int bytesPerBeat,
            final int blockAlign, final int splitInt) {
        // Every caller passes the frame count bars here, so this is frames / splitInt * blockAlign
        // in bytes, computed in double and floored.
        double d = Math.floor((double) bytesPerBeat / splitInt * blockAlign);
        // E.g. 1001 frames, blockAlign 4, split 3: 1334.67 floors to 1334, then steps to 1333 and
        // 1332, which is 333 frames.
        while ((d % blockAlign) != 0) {
            --d;
        }
        return (int) d;
    }

    /**
     * Only note values 1, 2, 4, 8 and 16 have tables.
     */
    public static String toShareServiceFormat(int noteValue, String subdivSym) {
        String result = SYM_TO_SHARE_API_FORMAT.get(noteValue).get(subdivSym);
        // A symbol missing from the note value's table, such as the plain no-subdivision symbol,
        // becomes "0".
        return null == result ? "0" : result;
    }

    /**
     * Reverse of toShareServiceFormat, found by a linear scan of the note value's table.
     */
    public static String fromShareServiceFormat(int noteValue,
            String shareSubdivSym) {
        Map<String, String> matMap = SYM_TO_SHARE_API_FORMAT.get(noteValue);
        // Values are unique within each table, so the HashMap iteration order cannot change which
        // key is returned.
        for (String key : matMap.keySet()) {
            if (matMap.get(key).equals(shareSubdivSym)) {
                return key;
            }
        }
        // A share string with no match falls back to whatever Note.asChar gives for the note
        // value.
        return Note.asChar(noteValue);
    }
}
