/*
 * Keeps the polyrhythm settings (mode, left and right counts per cycle) in UserPreferences, keeps
 * them within limits that depend on mode, note value and beats per bar, and builds the audio bytes
 * for one beat. Static getters and plus/minus steppers read and write the preferences and send
 * local broadcasts when a count reaches or leaves a limit. The single instance listens for
 * preference changes and a beat-length broadcast, re-clamps the counts and rebuilds
 * mRightBytesForBar, the precomputed right-hand track for a whole bar. buildByteArray then slices
 * that track per beat in bar mode, or builds both tracks on the fly in beat mode, and interleaves
 * them frame by frame with the right-hand frame first.
 */
package com.valmero.prometronome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;

public class Polyrhythm implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference keys; the bar-mode and beat-mode right counts are stored under separate keys so
     * each mode keeps its own value.
     */
    public final static String MODE                     = "key_polyrhythm_mode";
    public final static String BEATS_PER_CIRCLE_L       = "key_polyrhythm_bpc_l";
    public final static String BEATS_PER_CIRCLE_R_BAR   = "key_polyrhythm_bpc_r_beat";
    public final static String BEATS_PER_CIRCLE_R_BEAT  = "key_polyrhythm_bpc_r_bar";

    public static final int MODE_NONE = 0;
    public static final int MODE_BEAT = 1;
    public static final int MODE_BAR  = 2;
    public static final int MIN_BPC_L = 1;

    public static final String EVT_MIN_BPC_L_REACHED  = "evt_min_bpc_l_reached";
    public static final String EVT_MIN_BPC_L_LEAVED   = "evt_min_bpc_l_leaved";
    public static final String EVT_MAX_BPC_L_REACHED  = "evt_max_bpc_l_reached";
    public static final String EVT_MAX_BPC_L_LEAVED   = "evt_max_bpc_l_leaved";
    public static final String EVT_MAX_BPC_R_REACHED  = "evt_max_bpc_r_reached";
    public static final String EVT_MIN_BPC_R_LEAVED   = "evt_min_bpc_r_leaved";
    public static final String EVT_MIN_BPC_R_CHANGED  = "evt_min_bpc_r_changed";
    public static final String EVT_MIN_BPC_R_REACHED  = "evt_min_bpc_r_reached";
    public static final String EVT_MAX_BPC_R_LEAVED   = "evt_max_bpc_r_leaved";
    public static final String EVT_MAX_BPC_CHANGED    = "evt_max_bpc_changed";


    /**
     * mRightBytesForBar holds the right-hand track for one bar in bar mode, or null when there is
     * none; mRightBytesForBarCache is built ahead of time and swapped in by
     * updateCacheReconfigBytes, and while useCacheToReconfig is true reconfigureBytes leaves
     * mRightBytesForBar untouched.
     */
    private static Polyrhythm sInstance = null;
    private byte[] mRightBytesForBar = null;
    public static boolean useCacheToReconfig = false;
    private byte[] mRightBytesForBarCache = null;


    /**
     * Lazily creates the instance; the constructor also stores itself in sInstance, so any later
     * new Polyrhythm() replaces it.
     */
    public static Polyrhythm getInstance() {
        if (null == sInstance) {
            sInstance = new Polyrhythm();
        }
        return sInstance;
    }

    public static int getMode() {
        return UserPreferences.getInt(MODE, MODE_BAR);
    }


    public static boolean isBarMode() {
        return MODE_BAR == getMode();
    }


    public static boolean isBeatMode() {
        return MODE_BEAT == getMode();
    }


    /**
     * In bar mode the left count is the bar's beat count from key_bpb (default 4); only beat mode
     * reads BEATS_PER_CIRCLE_L (default 3), so values written by setBpcL show up here only in beat
     * mode.
     */
    public static int getBpcL() {
        return isBarMode() ? UserPreferences.getInt("key_bpb", 4) :
                UserPreferences.getInt(BEATS_PER_CIRCLE_L, 3);
    }


    /**
     * Commits at once and marks the rhythm as no longer matching a preset.
     */
    public static void setBpcL(int newBpsL) {
        UserPreferences.commitInt(BEATS_PER_CIRCLE_L, newBpsL);
        Rhythm.getInstance().isUsingPreset = false;
    }


    /**
     * Steps up but never past getMaxBpc; the leave-min event fires when the old value was
     * MIN_BPC_L, and the reach-max event fires whenever the result equals the max, including
     * presses made while already at it.
     */
    public static void plusBpcL() {
        int maxBps = getMaxBpc();
        int bpsL = getBpcL();
        int newBps = Math.min(bpsL+1, maxBps);
        setBpcL(newBps);
        if (MIN_BPC_L == bpsL) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MIN_BPC_L_LEAVED));
        if (maxBps == newBps) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MAX_BPC_L_REACHED));
    }


    /**
     * Mirror of plusBpcL floored at MIN_BPC_L; the leave-max event compares the old value with the
     * max.
     */
    public static void minusBpcL() {
        int bpsL = getBpcL();
        int newBps = Math.max(bpsL-1, MIN_BPC_L);
        setBpcL(newBps);
        if (getMaxBpc() == bpsL) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MAX_BPC_L_LEAVED));
        if (MIN_BPC_L == newBps) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MIN_BPC_L_REACHED));
    }


    public static int getBpcR() {
        return isBarMode() ? UserPreferences.getInt(BEATS_PER_CIRCLE_R_BAR, 5) :
                UserPreferences.getInt(BEATS_PER_CIRCLE_R_BEAT, 5);
    }


    /**
     * Writes to the key of the current mode, so calling this before setMode stores the value for
     * the previous mode.
     */
    public static void setBpcR(int newBpcR) {
        UserPreferences.commitInt(isBarMode() ? BEATS_PER_CIRCLE_R_BAR : BEATS_PER_CIRCLE_R_BEAT, newBpcR);
        Rhythm.getInstance().isUsingPreset = false;
    }


    /**
     * Clamped to getMaxBpc; events fire when the old value was getMinBpcR and whenever the result
     * is the max.
     */
    public static void plusBpcR() {
        int maxBps = getMaxBpc();
        int bpsR = getBpcR();
        int newBps = Math.min(bpsR + 1, maxBps);
        setBpcR(newBps);
        if (getMinBpcR() == bpsR) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MIN_BPC_R_LEAVED));
        if (maxBps == newBps) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MAX_BPC_R_REACHED));
    }


    /**
     * Floored at getMinBpcR, which in bar mode depends on bpb and the note value.
     */
    public static void minusBpcR() {
        int minBps = getMinBpcR();
        int bpsR = getBpcR();
        int newBps = Math.max(bpsR - 1, minBps);
        setBpcR(newBps);
        if (getMaxBpc() == bpsR) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MAX_BPC_R_LEAVED));
        if (minBps == newBps) LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_MIN_BPC_R_REACHED));
    }


    /**
     * Reads the current mode, note value and beats per bar (default 4) and delegates.
     */
    public static int getMaxBpc() {
        return getMaxBpc(getMode(), Note.asInt(), UserPreferences.getInt("key_bpb", 4));
    }


    /**
     * Bar mode allows 32 right pulses per bpb/note ratio, capped at 16: bpb 4, note 4 gives 4/4*32
     * = 32, capped to 16; bpb 3, note 8 gives 3/8*32 = 12. Beat mode uses a fixed table per note
     * value, and 16 for any note outside it.
     */
    public static int getMaxBpc(int mode, int note, int bpb) {
        if (MODE_BAR == mode) return (int)Math.min((float)bpb / note * 32, 16);
        switch (note) {
            case 4:
                return 15;
            case 8:
                return 7;
            case 16:
                return 3;
            case 32:
                return MIN_BPC_L;
        }
        return 16;
    }


    public static int getMinBpcR() {
        return getMinBpcR(getMode(), Note.asInt(), UserPreferences.getInt("key_bpb", 4));
    }


    /**
     * In bar mode the right count cannot drop below the whole-number ratio of bpb to note, with 1
     * as the floor: bpb 8, note 4 gives 2; bpb 7, note 4 gives floor(1.75) = 1. Beat mode always
     * allows 1.
     */
    public static int getMinBpcR(int mode, int note, int bpb) {
        if (MODE_BAR == mode) return Math.max((int) Math.floor((float)bpb / note), 1);
        return 1;
    }


    /**
     * Only commits the mode; re-clamping, limit broadcasts and the byte rebuild follow in
     * onSharedPreferenceChanged.
     */
    public static void setMode(int mode) {
        UserPreferences.commitInt(MODE, mode);
        Rhythm.getInstance().isUsingPreset = false;
    }


    /**
     * In beat mode the note value is multiplied by the smallest power of two above the count: note
     * 4 with bpcL 3 gives 8, with bpcL 5 gives 16; a count of MIN_BPC_L, and bar mode, keep the
     * beat's note.
     */
    public static int getNoteL() {
        int bpcL = getBpcL();
        int note = Note.asInt();
        if (!isBarMode()) {
            if (MIN_BPC_L != bpcL){
                if (4 > bpcL)      note *= 2;
                else if (8 > bpcL) note *= 4;
                else if (16 > bpcL)note *= 8;
                else               note *= 16;
            }
        }
        return note;
    }


    /**
     * In bar mode the note value scales with the ratio of right to left count: with note 4 and
     * bpsL 4, bpsR 3 gives 4/2 = 2, bpsR 5 (below 8) keeps 4, bpsR 9 (below 16) gives 8; the
     * result is clamped to 1..32. Beat mode uses the same power-of-two rule as getNoteL.
     */
    public static int getNoteR() {
        int bpsR = getBpcR();
        int note = Note.asInt();
        if (isBarMode()) {
            int bpsL = getBpcL();
            if      (bpsR < (int)(bpsL / 16)) note /= 32;
            else if (bpsR < (int)(bpsL / 8 )) note /= 16;
            else if (bpsR < (int)(bpsL / 4 )) note /= 8;
            else if (bpsR < (int)(bpsL / 2 )) note /= 4;
            else if (bpsR < bpsL)             note /= 2;
            else if (bpsR == bpsL)            {}
            else if (bpsR < (int)(bpsL * 2 )) {}
            else if (bpsR < (int)(bpsL * 4 )) note *= 2;
            else if (bpsR < (int)(bpsL * 8 )) note *= 4;
            else if (bpsR < (int)(bpsL * 16)) note *= 8;
            else if (bpsR < (int)(bpsL * 32)) note *= 16;
            else          note *= 32;
            note = Math.max(Math.min(note, 32), 1);
        } else {
            if (MIN_BPC_L != bpsR) {
                if (4 > bpsR)      note *= 2;
                else if (8 > bpsR) note *= 4;
                else if (16 > bpsR)note *= 8;
                else               note *= 16;
            }
        }
        return note;
    }


    /**
     * Returns bpcR/2 for 6, 8 and 10 and bpcR/4 for 12 and 16, so 10 gives 5 and 12 gives 3; any
     * other count, such as 7, is returned as is.
     */
    public static int getBeatsPerGroup(int bpcR) {
        switch (bpcR) {
            case 6:     return bpcR / 2;
            case 8:     return bpcR / 2;
            case 10:    return bpcR / 2;
            case 12:    return bpcR / 4;
            case 16:    return bpcR / 4;
            default:    return bpcR;
        }
    }


    /**
     * Builds the initial bar track, then listens to preference changes and to the local
     * evt_beat_length_changed broadcast, which triggers a rebuild because the track length comes
     * from the beat length.
     */
    public Polyrhythm() {
        sInstance = this;
        reconfigureBytes();
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).registerReceiver(beatChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconfigureBytes();
            }
        }, new IntentFilter("evt_beat_length_changed"));
    }

    /**
     * Removes only the beat-length receiver; the preference listener stays registered.
     */
    public void unReceive() {
        LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).unregisterReceiver(beatChangeReceiver);
    }
    BroadcastReceiver beatChangeReceiver;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance());
        // A note change can lower the max, so the left count is only trimmed down here, never
        // raised.
        if (key.equals("key_note")) reconfigureBpcL();
        // Both right-count limits depend on the note and, in bar mode, on bpb, so it is clamped
        // from both sides.
        if (key.equals("key_note") || key.equals("key_bpb")) reconfigureBpcR();
        // A mode switch changes every limit, so both counts are re-clamped and both limit events
        // are sent whatever the new mode.
        if (key.equals(Polyrhythm.MODE)) {
            reconfigureBpcL();
            reconfigureBpcR();
            manager.sendBroadcast(new Intent(Polyrhythm.EVT_MAX_BPC_CHANGED));
            manager.sendBroadcast(new Intent(Polyrhythm.EVT_MIN_BPC_R_CHANGED));
        }
        // Only the bar-mode right key triggers a rebuild, because the precomputed track reads the
        // right count only in bar mode.
        if (key.equals("key_bpb")
                || key.equals("key_polyrhythm")
                || key.equals(Polyrhythm.MODE)
                || key.equals(Polyrhythm.BEATS_PER_CIRCLE_R_BAR)
                || key.equals("key_wav_set")) {
            reconfigureBytes();
        }
        // In beat mode the min is fixed at 1 and only the max depends on the note, so only
        // EVT_MAX_BPC_CHANGED is sent.
        if (isBarMode()) {
            if (key.equals("key_bpb")
                    || key.equals("key_note")) {
                manager.sendBroadcast(new Intent(Polyrhythm.EVT_MAX_BPC_CHANGED));
                manager.sendBroadcast(new Intent(Polyrhythm.EVT_MIN_BPC_R_CHANGED));
            }
        } else {
            if (key.equals("key_note")) manager.sendBroadcast(new Intent(Polyrhythm.EVT_MAX_BPC_CHANGED));
        }
    }


    /**
     * Writes BEATS_PER_CIRCLE_L directly rather than through setBpcL, so the preset flag is not
     * cleared.
     */
    private void reconfigureBpcL() {
        int maxBps = getMaxBpc();
        int bpsL = getBpcL();
        if (bpsL > maxBps) UserPreferences.commitInt(BEATS_PER_CIRCLE_L, maxBps);
    }


    /**
     * Min is applied after max, so it wins if min exceeds max; the value is written only when it
     * changes, which also clears the preset flag via setBpcR.
     */
    private void reconfigureBpcR() {
        int minBps = getMinBpcR();
        int maxBps = getMaxBpc();
        int bpsR = getBpcR();
        int newBpsR = Math.max(Math.min(bpsR, maxBps), minBps);
        if (bpsR != newBpsR) setBpcR(newBpsR);
    }


    /**
     * Builds one bar of the right-hand track as pmsbL slots, each starting with a sound and padded
     * with zero bytes; bpb is the beat length in ms: 500 ms at 44100 Hz gives 22050 frames, times
     * lengthPerBeat 4 gives 88200, divided by pmsbL 5 gives 17640 frames, times blockAlign 4 gives
     * writeLength 70560 bytes per slot.
     */
    private byte[] reconfigBytesWithData(float bpb, int lengthPerBeat, int pmsbL) {
        int writeLength;
        byte[] pmsL;
        if (WavHelper.isVocal())
            pmsL = WavHelper.vocalAndBytes();
        else
            pmsL = WavHelper.midBeatBytes();
        // Frames are truncated before the division, so the slots can total slightly less than the
        // bar.
        writeLength = (int)(bpb * WavHelper.getSampleRate() / 1000) * lengthPerBeat / pmsbL * WavHelper.getBlockAlign();
        PMByteArrayOutputStream output = new PMByteArrayOutputStream(writeLength * pmsbL);
        if (WavHelper.isVocal()) {
            // A slot whose position f, counted in left beats, is whole falls on a left beat and
            // plays that beat's vocal count: pmsbL 2 over 4 beats gives f 0 and 2, both whole,
            // while pmsbL 3 gives 0, 1.33 and 2.67, so only the first slot uses a count.
            for (int i = 0; i < pmsbL; i++) {
                float f = (float)i/pmsbL*lengthPerBeat;
                if (Math.round(f) != f) {
                    // Sounds longer than a slot are cut to writeLength and shorter ones padded
                    // with zeros, so every slot is exactly writeLength bytes.
                    output.write(pmsL, 0, Math.min(pmsL.length, writeLength));
                    for (int j = pmsL.length; j < writeLength; j++) {
                        output.write(0);
                    }
                } else {
                    byte[] vocal = WavHelper.vocalBytes((int) f);
                    output.write(vocal, 0, Math.min(vocal.length, writeLength));
                    for (int j = vocal.length; j < writeLength; j++) {
                        output.write(0);
                    }
                }
            }
        } else {
            for (int i = 0; i < pmsbL; i++) {
                output.write(pmsL, 0, Math.min(pmsL.length, writeLength));
                for (int j = pmsL.length; j < writeLength; j++) {
                    output.write(0);
                }
            }
        }
        return output.getInnerByte();
    }

    /**
     * Builds into the cache only; the track in use changes when updateCacheReconfigBytes runs,
     * which installs whatever the cache holds, null before the first call here.
     */
    public void cacheReconfigBytes(float bpb, int lengthPerBeat, int pmsbL) {
        mRightBytesForBarCache = null;
        mRightBytesForBarCache = reconfigBytesWithData(bpb, lengthPerBeat, pmsbL);
    }

    public void updateCacheReconfigBytes() {
        mRightBytesForBar = mRightBytesForBarCache;
    }

    /**
     * The track is cleared first, so when getCurrentWavSet returns 0, polyrhythm is off or beat
     * mode is active it stays null and buildByteArray writes zeros for the right-hand frames.
     */
    private void reconfigureBytes() {
        if (useCacheToReconfig) {
            return;
        }
        mRightBytesForBar = null;
        if (WavHelper.getCurrentWavSet() == 0 ||
                (!UserPreferences.getBoolean("key_polyrhythm", false)) ||
                isBeatMode()) {
            return;
        }
        Rhythm rhythm = Rhythm.getInstance();
        mRightBytesForBar = reconfigBytesWithData(rhythm.getBeatLengthInMs(), rhythm.getBeatsPerBar(), getBpcR());
    }


    /**
     * Returns one beat of bpb frames, each written as a blockAlign-sized right-hand frame followed
     * by a left-hand frame, so the array is 2*bpb*blockAlign bytes; the left sound is silence for
     * MUTE, the beat's vocal count in vocal mode, otherwise the down, mid or up sound.
     */
    public static byte[] buildByteArray(Rhythm.Accent barAccent, int bpb, int currBeat) {
        int blockAlign = WavHelper.getBlockAlign();
        int writeLength = bpb * blockAlign;
        byte[] bytes = new byte[writeLength*2];
        byte[] pmsbRTmp;
        byte[] pmsbLTmp;
        if (Rhythm.Accent.MUTE == barAccent) {
            pmsbLTmp = H.makeSilentBytes(bpb, 1);
        } else if (WavHelper.isVocal()) {
            pmsbLTmp = WavHelper.vocalBytes(currBeat);
        } else {
            switch (barAccent) {
                case DOWN:
                    pmsbLTmp = WavHelper.downBeatBytes();
                    break;
                case MID:
                    pmsbLTmp = WavHelper.midBeatBytes();
                    break;
                default:
                    pmsbLTmp = WavHelper.upBeatBytes();
                    break;
            }
        }

        // Left sound length in frames; frames past it are written as zeros.
        int pmsbLTmpLen = pmsbLTmp.length / blockAlign;
        if (isBarMode()) {
            // Bar mode reads the right half from the bar track at frame currBeat*bpb, so beat 2
            // with bpb 22050 starts at frame 44100; a null track or reads past its end yield
            // zeros.
            int startIndex = currBeat * bpb;
            byte[] responseBytes = Polyrhythm.getInstance().mRightBytesForBar;
            int writen = 0;
            for (int i = 0; i < bpb; i++) {
                for (int j = 0; j < blockAlign; j++) {
                    if (responseBytes == null || startIndex*blockAlign + i*blockAlign + j >= responseBytes.length) {
                        bytes[writen] = 0;
                    } else {
                        bytes[writen] = responseBytes[startIndex*blockAlign + i*blockAlign + j];
                    }
                    writen++;
                }
                if (i < pmsbLTmpLen) {
                    for (int j = 0; j < blockAlign; j++) {
                        bytes[writen] = pmsbLTmp[i*blockAlign + j];
                        writen++;
                    }
                } else {
                    for (int j = 0; j < blockAlign; j++) {
                        bytes[writen] = 0;
                        writen++;
                    }
                }
            }
        } else {
            // Beat mode builds both tracks for this beat alone; the left one has bpcL pulses of
            // bpb/bpcL frames, the first with the accent sound, e.g. bpb 22050 and bpcL 3 give
            // 7350 frames each, and integer division can leave it a few frames short of bpb.
            int bpcL = Polyrhythm.getBpcL();
            int lengthPerL = bpb / bpcL;
            int writeLengthPerL = lengthPerL * blockAlign;
            PMByteArrayOutputStream output = new PMByteArrayOutputStream(bpb * blockAlign);
            output.write(pmsbLTmp, 0, Math.min(pmsbLTmp.length, writeLengthPerL));
            for (int i = pmsbLTmp.length; i < writeLengthPerL; i++) {
                output.write(0);
            }
            byte[] pmsbLRest;
            if (Rhythm.Accent.MUTE == barAccent) {
                pmsbLRest = H.makeSilentBytes(lengthPerL, 1);
            } else if (WavHelper.isVocal()) {
                pmsbLRest = WavHelper.vocalAndBytes();
            } else {
                pmsbLRest = WavHelper.upBeatBytes();
            }
            for (int i = 0; i < (bpcL - 1); i++) {
                output.write(pmsbLRest, 0, Math.min(pmsbLRest.length, writeLengthPerL));
                for (int j = pmsbLRest.length; j < writeLengthPerL; j++) {
                    output.write(0);
                }
            }


            // The right track has bpcR pulses of bpb/bpcR frames; in vocal mode its first pulse
            // reuses the left beat's vocal count so both tracks start on the same sound.
            int bpcR = Polyrhythm.getBpcR();
            writeLength = bpb / bpcR * blockAlign;
            PMByteArrayOutputStream outputR = new PMByteArrayOutputStream(bpb * blockAlign);
            if (Rhythm.Accent.MUTE == barAccent) {
                pmsbRTmp = H.makeSilentBytes(bpb, 1);
            } else if (WavHelper.isVocal()) {
                pmsbRTmp = WavHelper.vocalAndBytes();
            } else {
                pmsbRTmp = WavHelper.midBeatBytes();
            }
            if (WavHelper.isVocal()) {
                outputR.write(pmsbLTmp, 0, Math.min(pmsbLTmp.length, writeLength));
                for (int j = pmsbLTmp.length; j < writeLength; j++) {
                    outputR.write(0);
                }
                for (int i = 1; i < bpcR; i++) {
                    outputR.write(pmsbRTmp, 0, Math.min(pmsbRTmp.length, writeLength));
                    for (int j = pmsbRTmp.length; j < writeLength; j++) {
                        outputR.write(0);
                    }
                }
            } else {
                for (int i = 0; i < bpcR; i++) {
                    outputR.write(pmsbRTmp, 0, Math.min(pmsbRTmp.length, writeLength));
                    for (int j = pmsbRTmp.length; j < writeLength; j++) {
                        outputR.write(0);
                    }
                }
            }
            byte[] pmsbR = outputR.getInnerByte();
            byte[] pmsbL = output.getInnerByte();
            int writen = 0;
            // Interleaves right then left for each frame; reads past the end of either shorter
            // track give zeros.
            for (int i = 0; i < bpb; i++) {
                for (int j = 0; j < blockAlign; j++) {
                    if (i*blockAlign+j >= pmsbR.length)
                        bytes[writen] = 0; // just make the outOfBounds not throw error.
                    else
                        bytes[writen] = pmsbR[i * blockAlign + j];
                    writen++;
                }
                for (int j = 0; j < blockAlign; j++) {
                    if (i*blockAlign+j >= pmsbL.length)
                        bytes[writen] = 0; // just make the outOfBounds not throw error.
                    else
                        bytes[writen] = pmsbL[i * blockAlign + j];
                    writen++;
                }
            }
        }
        return bytes;
    }
}
