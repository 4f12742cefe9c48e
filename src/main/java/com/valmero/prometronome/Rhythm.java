/*
 * Holds the shared metronome state (tempo, beats per bar, note value, per-beat accents and
 * rhythm-trainer muting) and turns it into a stream of audio beats for playback. Settings are read
 * from UserPreferences at construction, written back when changed, and kept in sync through the
 * preference-change callback. Changes that alter beat length only set a pending flag; the new
 * length is computed at the next nextBeat, nextPrePlayBeat or onPlayStop call, so a beat already
 * built keeps its length. Registered listeners are notified of tempo, bar-length, note-limit and
 * accent changes.
 */
package com.valmero.prometronome;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.baselib.util.LogUtil;

import java.util.ArrayList;

public class Rhythm implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int MIN_BPM       = 10;
    public static final int MAX_BPM       = 500;

    public static final int MIN_BPB       = 1;
    public static final int MAX_BPB       = 16;

    public static final String EVT_BEAT_LENGTH_CHANGED = "evt_beat_length_changed";

    public static final int DEFAULT_PERCENT = 50;
    public static final int DEFAULT_LENDIN_BEAT = 1;

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static Rhythm sRhythm = null;

    private int   mBeatsPerMin;
    private int   mBeatsPerBar;
    private int   mNote;
    /**
     * Derived from tempo and note by reconfigure or cacheBeatLength; every generated Beat and
     * every duration method reads it.
     */
    private float mBeatLengthInMs;

    /**
     * Counts completed bars since creation; onPlayStop does not clear it, only
     * resetCurrentBarIndex does.
     */
    private int mCurrentBarIndex    = 0;
    /**
     * Position inside the bar of the next beat nextBeat will build; it wraps to 0 after
     * mBeatsPerBar beats.
     */
    private int mCurrentBeatIndex   = 0;

    private ArrayList<OnTempoChangeListener>       mOnTempoChangeListeners     = new ArrayList<OnTempoChangeListener>();
    private ArrayList<OnBeatsPerBarChangeListener> mOnBpbChangeListeners       = new ArrayList<OnBeatsPerBarChangeListener>();
    private ArrayList<OnNoteChangeListener>        mOnNoteChangeListeners      = new ArrayList<OnNoteChangeListener>();
    private ArrayList<OnAccentChangeListener>      mOnAccentChangeListeners    = new ArrayList<OnAccentChangeListener>();

    public static enum Accent { MUTE, UP, MID, DOWN }

    /**
     * One entry per beat of the bar; setBpb keeps its size equal to mBeatsPerBar, and nextBeat
     * reads the entry for the current beat.
     */
    private ArrayList<Accent> mAccentConfig;

    /**
     * Cleared by any tempo, bar-length or note change made through this class.
     */
    public boolean isUsingPreset = false;

    /**
     * Set by queueReconfigure and cleared once runQueuedReconfigure has applied it.
     */
    private boolean mHasPendingReconfiguration;

    private boolean mIsRhythmTrainerEnabled;

    private boolean mIsRhythmTrainerRandomEnabled;

    private int mRhythmTrainerRandomPercent;

    private int mRhythmTrainerLendInBeat;

    /**
     * In random trainer mode, counts the lead-in bars already played; it is reset whenever fixed
     * mode or a disabled trainer ends a bar, and on stop.
     */
    private int mRhythmTrainerLendInBeatIndex;

    /**
     * Applies to the bar now being played; nextBeat decides the value for the following bar when a
     * bar ends.
     */
    private boolean mShouldMuteCurrentBar;

    private int mPlayBars;

    private int mMuteBars;

    /**
     * Fixed-mode counters for bars played or muted in the current phase, compared against
     * mPlayBars and mMuteBars.
     */
    private int mPlayedBars;

    private int mMutedBars;


    private Rhythm() {
        mAccentConfig = AccentHelper.fromUserPreferences();
        // Stored tempo and bar length are clamped into range; the trainer values below are used as
        // stored.
        mBeatsPerMin  = Math.min(MAX_BPM, Math.max(MIN_BPM, UserPreferences.getInt("key_tempo", 120)));
        mBeatsPerBar  = Math.min(MAX_BPB, Math.max(MIN_BPB, UserPreferences.getInt("key_bpb",   4)));
        mNote = Note.asInt();

        mIsRhythmTrainerEnabled = UserPreferences.getBoolean("key_rhythm_trainer", false);

        mIsRhythmTrainerRandomEnabled = UserPreferences.getBoolean("key_rhythm_trainer_random", false);

        mRhythmTrainerRandomPercent = UserPreferences.getInt("key_rhythm_trainer_random_percent", DEFAULT_PERCENT);

        mRhythmTrainerLendInBeat = UserPreferences.getInt("key_rhythm_trainer_leadin_beat", DEFAULT_LENDIN_BEAT);

        mPlayBars = UserPreferences.getInt("key_rhythm_trainer_play_bars", 1);

        mMuteBars = UserPreferences.getInt("key_rhythm_trainer_mute_bars", 1);

        // Computes the first beat length right away rather than queueing it, so the getters have a
        // valid value before the first beat.
        reconfigure();

        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }


    public static Rhythm getInstance() {
        if (sRhythm == null) {
            sRhythm = new Rhythm();
        }
        return sRhythm;
    }


    /**
     * Empties only the listener lists; the instance stays registered for preference changes and
     * keeps its state.
     */
    public void disconnect() {
        mOnTempoChangeListeners  .clear();
        mOnBpbChangeListeners    .clear();
        mOnNoteChangeListeners   .clear();
        mOnAccentChangeListeners .clear();
    }


    private void queueReconfigure() {
        mHasPendingReconfiguration = true;
    }


    /**
     * Called at beat boundaries and on stop, so a tempo or note change never alters a beat that
     * has already been built.
     */
    private void runQueuedReconfigure() {
        if (mHasPendingReconfiguration) {
            reconfigure();
            mHasPendingReconfiguration = false;
        }
    }


    private void reconfigure() {
        // One beat lasts 60000 / bpm milliseconds, for example 120 bpm gives 500 ms. When tempo is
        // not counted as plain bpm, the length is scaled by 4 / note, so with note 8 it becomes
        // 250 ms. Listeners of EVT_BEAT_LENGTH_CHANGED are told after every recompute.
        mBeatLengthInMs = (float)(1000.0 / (mBeatsPerMin / 60.0));

        if (!UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true)) {
            mBeatLengthInMs *= (float) (4.0 / (float)Note.asInt());
        }

        LocalBroadcastManager.getInstance(ProMetronomeApplication.getInstance()).sendBroadcast(new Intent(EVT_BEAT_LENGTH_CHANGED));
    }


    public void setBpm(int bpm) {
        // Out-of-range values are ignored, not clamped, so increaseBpm at 500 or decreaseBpm at 10
        // does nothing.
        if (bpm > MAX_BPM || bpm < MIN_BPM )
            return;

        if (bpm != mBeatsPerMin) {
            mBeatsPerMin = bpm;

            UserPreferences.commitInt("key_tempo", mBeatsPerMin);

            for (OnTempoChangeListener l : mOnTempoChangeListeners) {
                l.onTempoChanged(mBeatsPerMin);
            }

            // Only queued: the beat length changes at the next beat built, while listeners already
            // see the new tempo.
            queueReconfigure();
            isUsingPreset = false;
        }
    }


    public void increaseBpm() {
        setBpm(mBeatsPerMin + 1);
    }


    public void decreaseBpm() {
        setBpm(mBeatsPerMin - 1);
    }


    /**
     * Assigns mNote without recomputing the beat length; the length follows only when the key_note
     * preference callback queues it.
     */
    public void setNote(int note) {
        Note.update(note);

        mNote = note;
    }

    /**
     * Same formula as reconfigure but with the given values; it neither stores them nor
     * broadcasts, and the next reconfigure overwrites the result.
     */
    public void cacheBeatLength(int bpm, int note) {
        mBeatLengthInMs = (float)(1000.0 / (bpm / 60.0));

        if (!UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true)) {
            mBeatLengthInMs *= (float) (4.0 / (float)note);
        }
    }

    public void setBpb(int bpb) {
        // Unlike setBpm, values outside 1..16 are clamped, so a request of 20 becomes 16.
        if (MAX_BPB <= bpb) {
            bpb = MAX_BPB;
        } else if (MIN_BPB >= bpb) {
            bpb = MIN_BPB;
        }

        if (bpb != mBeatsPerBar) {
            // The reached events for the new value fire before the exited events for the old one,
            // and both fire before mBeatsPerBar is updated, so a listener that calls
            // getBeatsPerBar in them still sees the old value.
            if (MAX_BPB == bpb) {
                for (OnBeatsPerBarChangeListener l : mOnBpbChangeListeners) {
                    l.onMaxBeatsPerBarReached();
                }
            } else if (MIN_BPB == bpb) {
                for (OnBeatsPerBarChangeListener l : mOnBpbChangeListeners) {
                    l.onMinBeatsPerBarReached();
                }
            }

            if (MIN_BPB == mBeatsPerBar) {
                for (OnBeatsPerBarChangeListener l : mOnBpbChangeListeners) {
                    l.onMinBeatsPerBarExited();
                }
            } else if (MAX_BPB == mBeatsPerBar) {
                for (OnBeatsPerBarChangeListener l : mOnBpbChangeListeners) {
                    l.onMaxBeatsPerBarExited();
                }
            }

            // The accent list is cut from the end or padded with UP, so going from 4 to 6 keeps
            // the four existing accents and adds two UP beats.
            while (mAccentConfig.size() > bpb) {
                mAccentConfig.remove(mAccentConfig.size() - 1);
            }
            while (mAccentConfig.size() < bpb) {
                mAccentConfig.add(Accent.UP);
            }

            mBeatsPerBar = bpb;

            UserPreferences.commitInt("key_bpb", mBeatsPerBar);

            for (OnBeatsPerBarChangeListener l : mOnBpbChangeListeners) {
                l.onBeatsPerBarChanged(mBeatsPerBar);
            }

            isUsingPreset = false;

        }
    }


    public void plusBpb() {
        setBpb(mBeatsPerBar + 1);
    }


    public void minusBpb() {
        setBpb(mBeatsPerBar - 1);
    }


    public void plusNote() {
        // Steps to the next note through its index and caps the result at 32, firing
        // onMaxNoteReached when the cap is hit. mNote is not assigned here; it follows later
        // through the key_note preference branch or setNote.
        int newNote = Note.indexToNote(Note.noteToIndex(mNote) + 1);

        if (32 <= newNote) {
            for (OnNoteChangeListener l : mOnNoteChangeListeners) {
                l.onMaxNoteReached();
            }
            newNote = 32;
        }
        // Leaving the lowest note value (1) is announced once, based on the value before the step.
        if (1 == mNote) {
            for (OnNoteChangeListener l : mOnNoteChangeListeners) {
                l.onMinNoteExited();
            }
        }

        Note.update(newNote);

        isUsingPreset = false;
    }


    public void minusNote() {
        // Mirror of plusNote: steps down, floors at 1 with onMinNoteReached, and reports leaving
        // 32.
        int newNote = Note.indexToNote(Note.noteToIndex(mNote) - 1);

        if (1 >= newNote) {
            for (OnNoteChangeListener l : mOnNoteChangeListeners) {
                l.onMinNoteReached();
            }
            newNote = 1;
        }
        if (32 == mNote) {
            for (OnNoteChangeListener l : mOnNoteChangeListeners) {
                l.onMaxNoteExited();
            }
        }

        Note.update(newNote);

        isUsingPreset = false;
    }

    public void updateAccentForBeat(int beatIdx, Accent accent) {
        // An index at or past the end of the list is silently ignored; a valid change is saved to
        // preferences and announced.
        if (beatIdx >= mAccentConfig.size())
            return;

        mAccentConfig.set(beatIdx, accent);

        AccentHelper.saveToUserPreferences(mAccentConfig);

        for (OnAccentChangeListener l : mOnAccentChangeListeners) {
            l.onAccentChanged();
        }
    }


    public void resetCurrentBarIndex() {
        mCurrentBarIndex = 0;
    }


    public void resetCurrentBeatIndex() {
        mCurrentBeatIndex = 0;
    }

    public Beat nextBeat() {
        // Applies any pending tempo or note change before this beat's length is read.
        runQueuedReconfigure();

        // Keeps the index inside the accent list when that list has become shorter than the
        // current position, for example after reloadAccentConfig.
        if (mCurrentBeatIndex >= mAccentConfig.size()) {
            resetCurrentBeatIndex();
        }

        Accent accent = mAccentConfig.get(mCurrentBeatIndex);


        int bytesPerFrame = 2;
        // Converts the beat length to audio frames; 500 ms at a 44100 Hz sample rate gives 22050
        // frames.
        int framesPerBeat = (int)(getBeatLengthInMs() * WavHelper.getSampleRate() / 1000.0f);
        LogUtil.d("--playService framesPerBeat::"+framesPerBeat+";note::"+mNote+"accent::"+accent+",beatIndex::"+ getCurrentBeatIndex());

        byte[] bytes;

        // Wav set 0 plays silence
        if (mShouldMuteCurrentBar || WavHelper.getCurrentWavSet() == 0) {
            bytes = H.makeSilentBytes(framesPerBeat, bytesPerFrame);
        } else if (UserPreferences.getBoolean("key_polyrhythm", false)) {
            bytes = Polyrhythm.buildByteArray(accent, framesPerBeat, mCurrentBeatIndex);
            LogUtil.d("--playservice KEY_POLYRHYTHM bytes::"+bytes.length);
        } else {
            bytes = SubdivHelper.buildByteArray(accent, framesPerBeat, mCurrentBeatIndex);
            LogUtil.d("--playservice SubdivHelper bytes::"+bytes.length);
        }

        // The Beat carries the index before it is advanced, so it reports its own position in the
        // bar.
        Beat beat =  new Beat(mBeatLengthInMs, mCurrentBeatIndex, bytes, accent, mShouldMuteCurrentBar);

        mCurrentBeatIndex++;

        // The remaining steps run only after the last beat of a bar, and they decide whether the
        // next bar is muted.
        if (mCurrentBeatIndex >= mBeatsPerBar) {

            resetCurrentBeatIndex();

            mCurrentBarIndex++;

            if (mIsRhythmTrainerEnabled) {
                if (mIsRhythmTrainerRandomEnabled) {
                    mMutedBars = 0;

                    mPlayedBars = 0;

                    LogUtil.d("-- nextBeat mRhythmTrainerLendInBeat:"+mRhythmTrainerLendInBeat+",mRhythmTrainerLendInBeatIndex:"+mRhythmTrainerLendInBeatIndex);

                    // With lead-in 1, the first bar plays, the end of that bar raises the index to
                    // 1 and unmutes the second bar, and from the end of the second bar on each bar
                    // is muted at random by mRhythmTrainerRandomPercent.
                    if (mRhythmTrainerLendInBeatIndex >= mRhythmTrainerLendInBeat) {
                        mShouldMuteCurrentBar = CommonUtil.randomMute(mRhythmTrainerRandomPercent);
                    } else {
                        mRhythmTrainerLendInBeatIndex++;
                        mShouldMuteCurrentBar = false;
                    }

                } else {
                    // Fixed mode alternates phases. With play 2 and mute 1, bars 1 and 2 sound,
                    // bar 3 is muted, and bars 4 and 5 sound again.
                    mRhythmTrainerLendInBeatIndex = 0;
                    if (mShouldMuteCurrentBar) {
                        mMutedBars++;

                        if (mMutedBars >= mMuteBars) {
                            mShouldMuteCurrentBar = false;
                            mMutedBars = 0;
                        }

                    } else {
                        mPlayedBars++;

                        if (mPlayedBars >= mPlayBars) {
                            mShouldMuteCurrentBar = true;
                            mPlayedBars = 0;
                        }
                    }
                }

            } else {
                // A disabled trainer always leaves the next bar audible and restarts the lead-in
                // count.
                mRhythmTrainerLendInBeatIndex = 0;
                mShouldMuteCurrentBar = false;
            }
        }

        return beat;
    }


    /**
     * Builds a count-in beat from PrePlayWavHelper's sound at its own sample rate. It does not
     * move the beat or bar counters and is never muted by the trainer.
     */
    public Beat nextPrePlayBeat() {
        runQueuedReconfigure();

        int framesPerBeat = (int) (getBeatLengthInMs() * PrePlayWavHelper.getSampleRate() / 1000.0f);
        LogUtil.d("--playService nextPrePlayBeat::" +framesPerBeat+";note::"+mNote);


        byte[] bytes = PrePlayWavHelper.getInstance().buildByteArray(framesPerBeat);

        return new Beat(mBeatLengthInMs, 0, bytes, Accent.UP, false);
    }


    public int getCurrentBeatIndex() {
        return mCurrentBeatIndex;
    }


    public int getCurrentBarIndex() {
        return mCurrentBarIndex;
    }


    public int getBeatsPerBar() {
        return mBeatsPerBar;
    }


    public int getBeatsPerMin() {
        return mBeatsPerMin;
    }


    public String getTempoName() {
        // Maps the current tempo to an Italian tempo term by upper bounds checked in ascending
        // order, for example 120 bpm gives Allegro and anything above 177 gives Prestissimo.
        if (mBeatsPerMin <= 19)
            return "Larghissimo";
        else if (mBeatsPerMin <= 40)
            return "Grave";
        else if (mBeatsPerMin <= 45)
            return "Lento";
        else if (mBeatsPerMin <= 50)
            return "Largo";
        else if (mBeatsPerMin <= 55)
            return "Larghetto";
        else if (mBeatsPerMin <= 65)
            return "Adagio";
        else if (mBeatsPerMin <= 69)
            return "Adagietto";
        else if (mBeatsPerMin <= 72)
            return "Andante moderato";
        else if (mBeatsPerMin <= 77)
            return "Andante";
        else if (mBeatsPerMin <= 83)
            return "Andantino";
        else if (mBeatsPerMin <= 85)
            return "Marcia moderato";
        else if (mBeatsPerMin <= 97)
            return "Moderato";
        else if (mBeatsPerMin <= 109)
            return "Allegretto";
        else if (mBeatsPerMin <= 132)
            return "Allegro";
        else if (mBeatsPerMin <= 140)
            return "Vivace";
        else if (mBeatsPerMin <= 150)
            return "Vivacissimo";
        else if (mBeatsPerMin <= 167)
            return "Allegrissimo";
        else if (mBeatsPerMin <= 177)
            return "Presto";
        else
            return "Prestissimo";
    }


    public float getBeatLengthInMs() {
        return mBeatLengthInMs;
    }


    /**
     * Returns the live list, so a caller's edits change the accents used by nextBeat without being
     * saved or announced.
     */
    public ArrayList<Accent> getAccentConfig() {
        return mAccentConfig;
    }


    public void addOnTempoChangeListener(OnTempoChangeListener l) {
        mOnTempoChangeListeners.add(l);
    }


    public void addOnBeatsPerBarChangeListener(OnBeatsPerBarChangeListener l) {
        mOnBpbChangeListeners.add(l);
    }


    public void addOnNoteChangeListener(OnNoteChangeListener l) {
        mOnNoteChangeListeners.add(l);
    }


    public void addOnAccentChangeListener(OnAccentChangeListener l) {
        mOnAccentChangeListeners.add(l);
    }


    public void removeOnTempoChangeListener(OnTempoChangeListener l) {
        mOnTempoChangeListeners.remove(l);
    }


    public void removeOnBeatsPerBarChangeListener(OnBeatsPerBarChangeListener l) {
        mOnBpbChangeListeners.remove(l);
    }


    public void removeOnNoteChangeListener(OnNoteChangeListener l) {
        mOnNoteChangeListeners.remove(l);
    }


    public void removeOnAccentChangeListener(OnAccentChangeListener l) {
        mOnAccentChangeListeners.remove(l);
    }


    public interface OnTempoChangeListener {
        void onTempoChanged(int tempo);
    }


    public interface OnBeatsPerBarChangeListener {
        void onBeatsPerBarChanged(int bpb);
        void onMinBeatsPerBarReached();
        void onMinBeatsPerBarExited();
        void onMaxBeatsPerBarReached();
        void onMaxBeatsPerBarExited();
    }


    public interface OnNoteChangeListener {
        void onMinNoteReached();
        void onMinNoteExited();
        void onMaxNoteReached();
        void onMaxNoteExited();
    }


    public interface OnAccentChangeListener {
        void onAccentChanged();
    }


    /**
     * Keys that affect beat length or sound only queue a recompute, applied at the next beat.
     * Trainer keys refresh their fields at once, and they take effect at the next bar boundary in
     * nextBeat.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        if (key.equals("key_subdiv")) {
            queueReconfigure();
        } else if (key.equals("key_wav_set")) {
            // The wav set is reconfigured before the recompute is queued, so the next beat already
            // uses the new set.
            WavHelper.reconfigure();
            queueReconfigure();
        } else if (key.equals("key_calculate_tempo_as_bpm")) {
            queueReconfigure();
        } else if (key.equals("key_rhythm_trainer")) {
            mIsRhythmTrainerEnabled = UserPreferences.getBoolean("key_rhythm_trainer", false);
        } else if (key.equals("key_rhythm_trainer_random")) {
            mIsRhythmTrainerRandomEnabled = UserPreferences.getBoolean("key_rhythm_trainer_random", false);
        } else if (key.equals("key_rhythm_trainer_random_percent")) {
            mRhythmTrainerRandomPercent = UserPreferences.getInt("key_rhythm_trainer_random_percent", DEFAULT_PERCENT);
        } else if (key.equals("key_rhythm_trainer_leadin_beat")) {
            mRhythmTrainerLendInBeat = UserPreferences.getInt("key_rhythm_trainer_leadin_beat", DEFAULT_LENDIN_BEAT);
        } else if (key.equals("key_rhythm_trainer_play_bars")) {
            mPlayBars = UserPreferences.getInt("key_rhythm_trainer_play_bars", 1);
        } else if (key.equals("key_rhythm_trainer_mute_bars")) {
            mMuteBars = UserPreferences.getInt("key_rhythm_trainer_mute_bars", 1);
        } else if (key.equals("key_note")) {
            mNote = Note.asInt();
            queueReconfigure();
        }
    }


    /**
     * Replaces the list with the stored accents without resizing it to mBeatsPerBar; nextBeat
     * wraps its index if the list is shorter.
     */
    public void reloadAccentConfig() {
        mAccentConfig = AccentHelper.fromUserPreferences();
        notifyAccentChanges();
    }


    public void notifyAccentChanges() {
        for (OnAccentChangeListener l : mOnAccentChangeListeners) {
            l.onAccentChanged();
        }
    }

    /**
     * Rewinds to the first beat and clears all trainer state, so the next start begins with an
     * audible bar and a fresh lead-in; the bar counter is kept.
     */
    public void onPlayStop() {
        LogUtil.d("--PlayService onPlayStop");
        resetCurrentBeatIndex();

        mShouldMuteCurrentBar = false;
        mPlayedBars = 0;
        mMutedBars = 0;
        mRhythmTrainerLendInBeatIndex = 0;

        runQueuedReconfigure();
    }

    /**
     * Durations are in seconds; a 500 ms beat gives 0.5, and with 4 beats per bar a bar lasts 2.0.
     */
    public double barDuration() {
        return beatDuration() * mBeatsPerBar;
    }

    public double beatDuration() {
        return (double) (mBeatLengthInMs / 1000.f);
    }


    public double barDuration(int bpm) {
        return beatDuration(bpm) * mBeatsPerBar;
    }

    /**
     * Computes in seconds for a given tempo without touching state, for example 90 bpm gives about
     * 0.667 s, and it reads the note from Note.asInt rather than mNote.
     */
    public double beatDuration(int bpm) {
        float beatLength = (float)(1.0 / (bpm / 60.0));

        if (!UserPreferences.getBoolean("key_calculate_tempo_as_bpm", true)) {
            beatLength *= (float) (4.0 / (float)Note.asInt());
        }

        return beatLength;
    }

    /**
     * Copies only the position, tempo, bar length, beat length and note; accents, listeners,
     * trainer state and the bar counter stay as they were.
     */
    public void deepCopyFromRhythm(Rhythm rhythm) {
        mCurrentBeatIndex = rhythm.mCurrentBeatIndex;
        mBeatsPerMin = rhythm.mBeatsPerMin;
        mBeatsPerBar = rhythm.mBeatsPerBar;
        mBeatLengthInMs = rhythm.mBeatLengthInMs;
        mNote = rhythm.mNote;

        // Recomputes at once from the copied tempo, which replaces the copied beat length, and
        // broadcasts the change.
        reconfigure();
    }
}
