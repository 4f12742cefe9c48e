/*
 * Loads the PCM data and header for the chosen click sound set from raw resources, using the set
 * index stored under key_wav_set. A lazily created single instance holds one header plus the
 * down-, mid- and up-beat byte arrays, and the static accessors read from it. The set-switching
 * methods only store the new index, so reconfigure() must follow before the accessors return the
 * new sound. Set 0 and the vocal set load only a header and leave the beat arrays empty; vocal
 * clips are decoded on demand by vocalBytes().
 */
package com.valmero.prometronome;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;

public class WavHelper {
    private static WavHelper sInstance;
    /**
     * Created on first use, and the constructor loads the current set immediately.
     */
    protected static WavHelper getInstance(){
        if(sInstance == null){
            sInstance = new WavHelper();
        }
        return sInstance;
    }
    protected WavHelper(){
        _reconfigure();
    }

    public static void reconfigure() {
        getInstance()._reconfigure();
    }

    private void _reconfigure() {
        Resources res = ProMetronomeApplication.getInstance().getResources();
        // Sets without per-beat clips still need a header for the sample rate and block align. One
        // clip is decoded for that, and the beat arrays are left empty rather than null.
        if(getCurrentWavSet() == 0) {
            // no wav
            Wave wav = new Wave(res.openRawResource(R.raw.a_1));
            mHeaders  = wav.getWaveHeader();

            byte[] emptyData = new byte[0];
            mDownBeatBytes = emptyData;
            mMidBeatBytes = emptyData;
            mUpBeatBytes = emptyData;
        } else if(VOCAL_IDX == getCurrentWavSet()) {
            // Vocal wav set
            Wave wav = new Wave(res.openRawResource(R.raw.vocal_1));
            mHeaders  = wav.getWaveHeader();

            byte[] emptyData = new byte[0];
            mDownBeatBytes = emptyData;
            mMidBeatBytes = emptyData;
            mUpBeatBytes = emptyData;
        } else {
            // Each row lists the up, mid and down clips in that order, so index 2 is the down beat
            // and index 0 the up beat.
            InputStream isDown = res.openRawResource(WAV_SETS[getCurrentWavSet()][2]);
            InputStream isMid = res.openRawResource(WAV_SETS[getCurrentWavSet()][1]);
            InputStream isUp = res.openRawResource(WAV_SETS[getCurrentWavSet()][0]);
            Wave wavDownBeat;
            Wave wavMidBeat;
            Wave wavUpBeat;
            // The streams are closed whether or not decoding throws. The down-beat clip's header
            // stands for all three clips.
            try {
                wavDownBeat = new Wave(isDown);
                wavMidBeat = new Wave(isMid);
                wavUpBeat = new Wave(isUp);
            } finally {
                closeQuietly(isDown);
                closeQuietly(isMid);
                closeQuietly(isUp);
            }
            mHeaders = wavDownBeat.getWaveHeader();
            mDownBeatBytes = wavDownBeat.getBytes();
            mMidBeatBytes = wavMidBeat.getBytes();
            mUpBeatBytes = wavUpBeat.getBytes();
        }
    }

    /**
     * The row index is the stored set number. Row 0 is silence and the last row holds the vocal
     * clips; every other row lists three clips.
     */
    public static final int [][]WAV_SETS = {
            {}, // no beep
            {R.raw.d_1, R.raw.d_2, R.raw.d_3},
            {R.raw.rm_1, R.raw.rm_2, R.raw.rm_2},
            {R.raw.a_1, R.raw.a_2, R.raw.a_3},
            {R.raw.b_1, R.raw.b_2, R.raw.b_3},
            {R.raw.c_1, R.raw.c_2, R.raw.c_3,},
            {R.raw.beep_1, R.raw.beep_2, R.raw.beep_3},
            {R.raw.pm_snd_2_1, R.raw.pm_snd_2_2, R.raw.pm_snd_2_3,},
            {R.raw.pm_snd_1_1, R.raw.pm_snd_1_2, R.raw.pm_snd_1_3,},
            {R.raw.claves_1, R.raw.claves_2, R.raw.claves_3},
            {R.raw.cowbell_1, R.raw.cowbell_2, R.raw.cowbell_3},
            {R.raw.woodblocks_1, R.raw.woodblocks_2, R.raw.woodblocks_3},
            {R.raw.drum_1, R.raw.drum_2, R.raw.drum_3},
            {// vocal
                    R.raw.vocal_1, R.raw.vocal_2, R.raw.vocal_3, R.raw.vocal_4,
                    R.raw.vocal_5, R.raw.vocal_6, R.raw.vocal_7, R.raw.vocal_8,
                    R.raw.vocal_9, R.raw.vocal_10, R.raw.vocal_11, R.raw.vocal_12,
                    R.raw.vocal_13, R.raw.vocal_14, R.raw.vocal_15, R.raw.vocal_16,
                    R.raw.vocal_and, R.raw.vocal_a, R.raw.vocal_dah, R.raw.vocal_e,
                    R.raw.vocal_la, R.raw.vocal_li, R.raw.vocal_up,
            },
    };
    /**
     * Always the last row, so a row added before the vocal set keeps this index pointing at the
     * vocal set.
     */
    public static final int VOCAL_IDX = WAV_SETS.length-1;

    private WaveHeader mHeaders;
    public WaveHeader headers(){
        return mHeaders;
    }

    private byte[] mDownBeatBytes;
    private byte[] mMidBeatBytes;
    private byte[] mUpBeatBytes;
    public static int getSampleRate() {
        return getInstance().mHeaders.getSampleRate();
    }

    public static int getBlockAlign() {
        return getInstance().mHeaders.getBlockAlign();
    }

    public static byte[] downBeatBytes() {
        return getInstance().mDownBeatBytes;
    }
    public static byte[] midBeatBytes() {
        return getInstance().mMidBeatBytes;
    }
    public static byte[] upBeatBytes() {
        return getInstance().mUpBeatBytes;
    }

    /**
     *
     * Method for vocal
     */
    public static boolean isVocal(){
        return VOCAL_IDX == getCurrentWavSet();
    }
    /**
     * The vocal row starts with the counts 1 to 16 at indices 0 to 15. Index 16 is therefore the
     * vocal_and clip and index 22 the vocal_up clip.
     */
    private static final int VOCAL_IDX_OFFSET = 15;
    public static final int VOCAL_AND_IDX = VOCAL_IDX_OFFSET + 1;
    public static final int VOCAL_A_IDX = VOCAL_IDX_OFFSET + 2;
    public static final int VOCAL_DAH_IDX = VOCAL_IDX_OFFSET + 3;
    public static final int VOCAL_E_IDX = VOCAL_IDX_OFFSET + 4;
    public static final int VOCAL_LA_IDX = VOCAL_IDX_OFFSET + 5;
    public static final int VOCAL_LI_IDX = VOCAL_IDX_OFFSET + 6;
    public static final int VOCAL_UP_IDX = VOCAL_IDX_OFFSET + 7;

    /**
     * Opens and decodes the clip from its resource on every call, with nothing cached. vocalIdx
     * must lie within the vocal row, from 0 to 22.
     */
    public static byte[] vocalBytes(int vocalIdx) {
        InputStream is = ProMetronomeApplication.getInstance().getResources().
                openRawResource(WAV_SETS[VOCAL_IDX][vocalIdx]);
        Wave wav;
        try {
            wav = new Wave(is);
        } finally {
            closeQuietly(is);
        }
        return wav.getBytes();
    }

    static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }

    public static byte[] vocalAndBytes() {
        return vocalBytes(VOCAL_AND_IDX);
    }

    /**
     * Defaults to set 1, and a stored value at or above the row count also falls back to 1.
     */
    public static int getCurrentWavSet(){
        int value = UserPreferences.getInt("key_wav_set", 1);
        if(value < WAV_SETS.length)
            return value;
        else
            return 1;
    }
    /**
     * Wraps from the vocal set, which is the last row, back to set 0.
     */
    public static void nextWavSet(){
        int curIdx = getCurrentWavSet() + 1;
        if(WAV_SETS.length == curIdx)
            curIdx = 0;
        setWavSet(curIdx);
    }
    /**
     * Wraps from set 0 to the last row, the vocal set.
     */
    public static void prevWavSet(){
        int curIdx = getCurrentWavSet() - 1;
        if(curIdx < 0)
            curIdx = WAV_SETS.length - 1;
        setWavSet(curIdx);
    }

    /**
     * Clamps the index to the range from 0 to the last row and commits the preference. The loaded
     * sound data does not change until reconfigure() runs.
     */
    public static void setWavSet(int nextIdx) {
        if(nextIdx >= WAV_SETS.length)
            nextIdx = WAV_SETS.length - 1;
        else if(nextIdx < 0)
            nextIdx = 0;

        UserPreferences.commitInt("key_wav_set", nextIdx);
    }
}
