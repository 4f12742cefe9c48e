/*
 * Runs metronome audio as an Android service. Clients bind and use the binder to start or stop
 * playback, or to begin a warmup or automator practice run. Each start goes through an optional
 * notification-permission check and a foreground notification, then to a count-in thread or
 * straight to the main play thread. Each thread pulls beats from the Rhythm instance, writes their
 * PCM bytes into the one shared AudioTrack, and posts beat events on the Handler so listeners fire
 * near when the sound is heard. Count-in ends by starting normal play. Stops interrupt the thread,
 * release and null the track, and broadcast stop events.
 */
package com.valmero.prometronome;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.event.PlayEvent;
import com.valmero.prometronome.baselib.event.PrePlayEvent;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.practice.Practice;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the audio focus listener and as a preference listener, so focus loss and
 * preference edits reach the running playback through the callbacks below.
 */
public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Chooses the extra work the play loop does at each bar boundary: PLAY_STAGE stops after a bar
     * gate, PLAY_AUTOMATOR steps the tempo, PLAY_WARMUP walks through sections, and PLAY_NORMAL
     * does none of these.
     */
    public enum PlayType {
        PLAY_NORMAL,
        PLAY_STAGE,
        PLAY_AUTOMATOR,
        PLAY_WARMUP;
    }

    public final static String ACTION_START = "action_start";
    public final static String ACTION_STOP = "action_stop";

    /**
     * Added, in milliseconds, to every beat-event delay; at zero, events are timed purely from the
     * computed frame difference.
     */
    public final static int AUDIO_DELAY = 0;
    /**
     * Soft reference to the caller's context, stored by the binder start methods only while it is
     * null. The permission-denied path uses it to show a dialog and casts it to Activity.
     * onStartCommand clears it.
     */
    SoftReference<Context> mContext;
    /**
     * Beat buffers go to the AudioTrack in chunks of at most this many bytes; with 16-bit stereo
     * that is 8 frames per chunk.
     */
    private static final int BYTES_PER_WRITE = 32;
    private static final String NOTIFICATION_CHANNEL_ID = "PLAY_SERVICE_IS_PLAYING";
    public static final String EVT_START = "evt_start";
    public static final String EVT_STOP = "evt_stop";
    public static final String EVT_SONG_CHG = "EVT_SONG_CHG";
    public static final String EVT_BEAT = "EVT_BEAT";
    public static final String EVT_BAR = "EVT_BAR";

    public static final String EVT_BPM_CHG = "EVT_BPM_CHG";
    public static final String EXTRA_CURRENT_POS = "EXTRA_CURRENT_POS";

    public static final String EVT_SONG_CHG_ANIM = "EVT_SONG_CHG_ANIM";

    public static final String EXTRA_BAR_DURATION = "EXTRA_BAR_DURATION";

    /**
     * The string resource id doubles as the notification id; startForeground passes the same
     * resource directly.
     */
    private static final int NOTIFICATION_ID = R.string.play_service_is_running;

    /**
     * Static and mutable: binder methods set it, the play thread reads it every beat, and the
     * thread itself resets it to PLAY_NORMAL when an automator or warmup finishes.
     */
    public static PlayType playType = PlayType.PLAY_NORMAL;

    private Thread mPlayThread;
    private Thread mPrePlayThread;
    private AudioTrack mAudioTrack;
    private Rhythm mRhythm;
    /**
     * Stream volume saved when focus is lost with ducking allowed; -1 means nothing is saved.
     */
    private int mPrevVol = -1;
    private Handler mHandler;
    private AudioManager mAudioManager;

    /**
     * Bar count of the current preset; with auto-switch on, reaching it moves playback to the next
     * preset.
     */
    private int currentBars = 4;

    /**
     * Read when normalPlay starts and refreshed by onSharedPreferenceChanged, so toggling it takes
     * effect while the play loop is running.
     */
    boolean autoSwitch ;

    /**
     * Sections of the running warmup, set by startWarmup; nextWarmupSection finds the successor of
     * the current section in this list.
     */
    private ArrayList<PracticeWarmup> mWarmupSections;
    private PracticeAutomator mCurrentAutomator;


    /**
     * Registered in onCreate for phone-state broadcasts. It stops playback when the phone starts
     * ringing; the idle and off-hook states do nothing.
     */
    private BroadcastReceiver mCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                normalStop();
            }
        }
    };

    /**
     * The only action handled is ACTION_STOP, which the notification's stop button sends. The
     * context reference is cleared on every start command, so the next binder start stores a new
     * one. START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("--PlayService#onStartCommand() intent::"+intent);
        mContext = null;
        if(intent != null && intent.getAction() != null){
            switch (intent.getAction()) {
                case ACTION_STOP:
                    normalStop();
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Runs on the main thread, so the Handler posts beat events there. The receiver and preference
     * listener registered here are removed in onDestroy.
     */
    @Override
    public void onCreate() {
        LogUtil.d("--PlayService#onCreate()");
        mRhythm = Rhythm.getInstance();
        mHandler = new Handler();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerReceiver(mCallReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds a streaming stereo 16-bit track sized to the platform's minimum buffer for the chosen
     * rate. Once that buffer is full, write blocks, and this is what paces both play loops to real
     * audio time.
     */
    public void initAudioTrack(boolean isPre) {
        int count;
        int sampleRate = WavHelper.getSampleRate();
        // The count-in has its own sample rate. prePlayStop therefore nulls the track, so
        // normalPlay builds a new one at the WavHelper rate.
        if (isPre)
            sampleRate = PrePlayWavHelper.getSampleRate();
        count = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        LogUtil.d("--playservice minBufferSize::" + count + "--sample rate::" + sampleRate);
        mAudioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                        .build())
                .setBufferSizeInBytes(count)
                .build();
    }

    /**
     * normalStop runs first so the play thread and track are released before the listeners are
     * unregistered.
     */
    @Override
    public void onDestroy() {
        normalStop();
        unregisterReceiver(mCallReceiver);
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns the single PlayServiceBinder that clients use for every command.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("--PlayService#onBind");
        return mBinder;
    }

    /**
     * Entry point for every start. When the notification preference is on (default true), API 33+
     * checks POST_NOTIFICATIONS, and success continues into sendNotification, which starts
     * playback. On denial, playback is not started here; a dialog is shown only if the stored
     * context is still alive. When the preference is off, playback starts directly without a
     * foreground notification.
     */
    public void checknotification() {

        if (UserPreferences.getBoolean("key_post_notification", true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                PermissionUtil.checkPermission(new String[]{Manifest.permission.POST_NOTIFICATIONS}, new PermissionUtil.ICheckPermissionCallBack() {
                    @Override
                    public void onSuccess() {
                        sendNotification();
                    }

                    @Override
                    public void onFailed() {
                        // The dialog title is the app name followed by the permission title,
                        // concatenated with no separator.
                        StringBuffer sb = new StringBuffer();
                        sb.append(ProMetronomeApplication.getInstance().getResString(com.mobile.auth.R.string.app_name)).append(ProMetronomeApplication.getInstance().getResString(R.string.permission_notification_title));
                        String msg = ProMetronomeApplication.getInstance().getResString(R.string.permission_notification_content);
                        // If the context was never stored or has been collected, nothing is shown
                        // and the start request ends silently.
                        if (mContext != null && mContext.get() != null) {
                            PermissionUtil.showPermissionDialog(mContext.get(), sb.toString(), msg, new PermissionUtil.PermissionDialogListener() {
                                @Override
                                public void onClick(boolean agree) {
                                    if (agree) {
                                        // Agreeing asks the system for the permission from the
                                        // caller's activity. Declining turns the preference off,
                                        // so later starts skip the notification and play at once.
                                        ActivityCompat.requestPermissions((Activity) mContext.get(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 104);
                                    } else
                                        UserPreferences.commitBoolean("key_post_notification", false);
                                }
                            });
                        }
                    }
                });

            } else
                sendNotification();
        } else {
            // Normal play uses key_count_in_bar; every other play type uses
            // key_practice_count_in_bar. A positive count runs the count-in first.
            if (playType == PlayType.PLAY_NORMAL) {
                if (UserPreferences.getInt("key_count_in_bar", 0) > 0) {
                    prePlay();
                } else {
                    normalPlay();
                }
            } else {
                if (UserPreferences.getInt("key_practice_count_in_bar", 0) > 0) {
                    prePlay();
                } else {
                    normalPlay();
                }
            }
        }

    }

    /**
     * Reuses the existing track or builds one at the normal rate, then takes audio focus unless
     * parallel music is allowed. If focus is denied, it returns before any thread starts.
     * Otherwise it snapshots the stage gate and auto-switch flag, resets the bar counter, starts
     * the play thread and posts PlayEvent(true) without waiting for audio.
     */
    private void normalPlay() {

        long startTime = System.currentTimeMillis();
        if (mAudioTrack == null) {
            initAudioTrack(false);
        }
        LogUtil.d("--PlayService#normalPlay duration::" + (System.currentTimeMillis() - startTime));
        // Take audio focus unless playing alongside other music is allowed.
        boolean allowParallelMusic = UserPreferences.getBoolean("key_allow_parallel_music_playing", false);
        if (!allowParallelMusic && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioManager
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
            return;
        }

        // Read once per start; 0 turns off the stage stop.
        int gate = UserPreferences.getInt("key_stage_bar_gate", 0);
        autoSwitch = UserPreferences.getBoolean("key_auto_switch", false);
        mRhythm.resetCurrentBarIndex();
        currentBars = Preset.getCurrentPresetBars();
        mPlayThread = new Thread(new Runnable() {
            // Frame position at which the next beat's audio begins. It starts at 0 because the
            // head position counts frames from this play() call.
            private long mNextBeat;

            @Override
            public void run() {
                try {
                    // If the track is null or uninitialized, for example released by a concurrent
                    // stop, the thread exits before writing anything.
                    mAudioTrack.play();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }

                // The loop ends when normalStop interrupts this thread or when a track call fails.
                // Either way it falls through to stopForeground.
                while (!Thread.interrupted()) {
                    final Beat beat = mRhythm.nextBeat();
                    // Bar 0 with beat index 1 marks the first beat of a preset pass. Listeners get
                    // barDuration() times the preset's bar count, for example 2000 × 4 = 8000.
                    if(mRhythm.getCurrentBeatIndex() == 1 && mRhythm.getCurrentBarIndex() == 0){
                        if(mRhythm.isUsingPreset && autoSwitch){
                            int barLength = Preset.getCurrentPresetBars();
                            Intent intent = new Intent(EVT_SONG_CHG_ANIM);
                            intent.putExtra(EXTRA_BAR_DURATION,Rhythm.getInstance().barDuration()*barLength);
                            LocalBroadcastManager.getInstance(PlayService.this)
                                    .sendBroadcast(intent);
                        }
                    }
                    int head;
                    try {
                        // Frames the track has actually played, which lets the event delay be
                        // measured against real output.
                        head = mAudioTrack.getPlaybackHeadPosition();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        break;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        break;
                    }

                    // Frames still ahead, divided by the sample rate and scaled to milliseconds.
                    // For example, 44100 − 22050 at 44100 Hz gives 500 ms. A head already past the
                    // beat gives a negative value, clamped to 1 ms.
                    double diff = mNextBeat - head;
                    long delay = Math.max(
                            (long) (diff / WavHelper.getSampleRate() * 1000)
                                    + AUDIO_DELAY, 1);

                    LogUtil.d("--playService head::" + head + "/" + mNextBeat
                            + "/" + diff + "/" + delay+",index::"+beat.index()+",lengthMs::"+mRhythm.getBeatLengthInMs());

                    // Runs on the Handler's thread. It sends EVT_BEAT, and also EVT_BAR when this
                    // is the bar's last beat (index equals beatsPerBar − 1), with beatsPerBar read
                    // when the runnable runs, not when it was posted.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(EVT_BEAT);
                            beat.attatchDataToIntent(intent);
                            LocalBroadcastManager.getInstance(PlayService.this)
                                    .sendBroadcast(intent);
                            if (beat.index() == (mRhythm.getBeatsPerBar() - 1)) {
                                Intent intent1 = new Intent(EVT_BAR);
                                beat.attatchDataToIntent(intent1);
                                mRhythm.getCurrentBarIndex();
                                LocalBroadcastManager.getInstance(PlayService.this)
                                        .sendBroadcast(intent1);
                            }
                        }
                    }, delay);

                    // Advances by one beat length in frames. For example, 500 ms at 44100 Hz is
                    // 22050 frames.
                    mNextBeat += mRhythm.getBeatLengthInMs() * WavHelper.getSampleRate() / 1000.0F;

                    // Each write blocks until the track has room, so this loop only finishes once
                    // the audio buffer has drained enough. The last chunk may be shorter than 32
                    // bytes; written still steps by 32, which just ends the loop.
                    byte[] data = beat.bytes();
                    int written = 0;
                    try {
                        while (written < data.length) {
                            int bytesToWrite = Math.min(BYTES_PER_WRITE, data.length - written);
                            LogUtil.d("--playservice write::"+written+",length::"+data.length);
                            mAudioTrack.write(data, written, bytesToWrite);
                            written += BYTES_PER_WRITE;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        break;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        break;
                    }

                    // When current playing round reach the play bar count,
                    // stop the playing too.
                    if (playType == PlayType.PLAY_STAGE) {
                        // normalStop interrupts this same thread and releases the track, so the
                        // while check ends the loop on the next pass.
                        if(gate != 0 && mRhythm.getCurrentBarIndex() >= gate ) {
                            mRhythm.resetCurrentBarIndex();
                            normalStop();
                        }
                    }else if(playType == PlayType.PLAY_AUTOMATOR){
                        mCurrentAutomator.getProgresses();
                        // The bar counter is reset after every bar, so the automator sees one bar
                        // at a time. When barIncrease reports a step, the next stage's tempo is
                        // applied. If there is no stage or it has reached the maximum, the maximum
                        // tempo is set, normal play resumes and the automator is dropped. Either
                        // way a tempo change is broadcast.
                        if(mRhythm.getCurrentBarIndex() >= 1){
                            mRhythm.resetCurrentBarIndex();
                            boolean increase = mCurrentAutomator.barIncrease();
                            if(increase) {
                               PracticeAutomatorProgress currentProgress = mCurrentAutomator.getCurrentProgress();
                               if(currentProgress!=null && currentProgress.tempo != mCurrentAutomator.getMaxTempo()) {
                                   mRhythm.setBpm(mCurrentAutomator.getCurrentProgress().tempo);
                               }else{
                                   mRhythm.setBpm(mCurrentAutomator.getMaxTempo());
                                   playType = PlayType.PLAY_NORMAL;
                                   mCurrentAutomator = null;
                               }
                               broadcastTempoChange();
                            }
                        }
                    }else if(playType == PlayType.PLAY_WARMUP){
                        // Counts bars in the current section. The first section starts at 0 in
                        // startWarmup and later ones start at 1. With a duration of 4, a later
                        // section ends when its count reaches 5, after four bars.
                        if(mRhythm.getCurrentBarIndex() >= 1){
                            mRhythm.resetCurrentBarIndex();
                            PracticeWarmup sec = Practice.getInstance().mCurrentWarmup;
                            Practice.getInstance().mCurrentWarmup.currentProcessInBar ++;
                            if(sec.currentProcessInBar == sec.getDurationInBar()+1.0){
                                PracticeWarmup next = nextWarmupSection();
                                // After the last section, play continues normally at that
                                // section's target tempo. Otherwise the next section becomes
                                // current at its actual tempo.
                                if(next == null){
                                    playType = PlayType.PLAY_NORMAL;
                                    Practice.getInstance().mCurrentWarmup = null;
                                    mRhythm.setBpm(sec.getTargetTempo());
                                }else{
                                    next.currentProcessInBar = 1;
                                    Practice.getInstance().mCurrentWarmup = next;
                                    mRhythm.setBpm(next.getActualTempo());
                                }
                                broadcastTempoChange();
                            }
                        }
                    }

                    // When the bar counter reaches the preset's length, the preloaded polyrhythm
                    // and cursor data are applied. useCacheToReconfig is true only around
                    // applyCursorData. The new bar count is taken and listeners get the new
                    // position.
                    if (mRhythm.isUsingPreset && autoSwitch){
                        if( mRhythm.getCurrentBarIndex()>=currentBars){
                            Preset.applyPreLoadedPolyrhythm();
                            Polyrhythm.useCacheToReconfig = true;
                            Preset.applyCursorData();
                            Polyrhythm.useCacheToReconfig = false;
                            currentBars = Preset.getCurrentPresetBars();
                            Intent intent = new Intent(EVT_SONG_CHG);
                            intent.putExtra(EXTRA_CURRENT_POS,Preset.getCurrentPosition());
                            LocalBroadcastManager.getInstance(PlayService.this)
                                    .sendBroadcast(intent);
                        }
                        // One bar before the end, on beat index 1, the cursor moves ahead and the
                        // next preset's polyrhythm is preloaded, so the switch above only applies
                        // data that is already loaded.
                        if(mRhythm.getCurrentBarIndex() >= currentBars -1
                            && mRhythm.getCurrentBeatIndex() == 1){
                            //preload the next preset's first polyrhythm
                            Preset.moveToNextPosition();
                            Preset.preLoadPolyrhythm(-1);
                        }
                    }

                }

                // Removes the foreground notification however the loop ended.
                stopForeground(true);
            }
        });
        mPlayThread.start();

        EventBus.getDefault().post(new PlayEvent(true));
    }

    /**
     * On API 26+, first creates the low-importance channel; repeated creation with the same id is
     * allowed. The notification's tap opens MainActivity and its stop action sends ACTION_STOP
     * back to this service. After going foreground, it starts playback with the same count-in
     * choice as checknotification.
     */
    public void sendNotification() {
        Intent stopIntent = new Intent(this, PlayService.class);
        stopIntent.setAction(ACTION_STOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Foreground Service Channel", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(com.mobile.auth.R.string.app_name))
                .setContentText(getString(R.string.play_service_is_running))
                .setSound(null)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .addAction(android.R.drawable.ic_media_pause, getResources().getString(R.string.stop),
                        PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE));
        // From API 29 the service declares the media-playback foreground type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(R.string.play_service_is_running, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(R.string.play_service_is_running, builder.build());
        }
        if (playType == PlayType.PLAY_NORMAL) {
            if (UserPreferences.getInt("key_count_in_bar", 0) > 0) {
                prePlay();
            } else {
                normalPlay();
            }
        } else {
            if (UserPreferences.getInt("key_practice_count_in_bar", 0) > 0) {
                prePlay();
            } else {
                normalPlay();
            }
        }
    }

    /**
     * Runs the count-in. It reuses an existing track or builds one at the count-in rate, takes
     * focus like normalPlay, starts the count-in thread, and posts a PlayEvent marked isPre.
     */
    private void prePlay() {
        long startTime = System.currentTimeMillis();
        if (mAudioTrack == null) {
            initAudioTrack(true);
        }
        LogUtil.d("--PlayService#prePlay duration::" + (System.currentTimeMillis() - startTime));

        // Take audio focus unless playing alongside other music is allowed.
        boolean allowParallelMusic = UserPreferences.getBoolean("key_allow_parallel_music_playing", false);
        if (!allowParallelMusic && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != mAudioManager
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
            return;
        }
        mPrePlayThread = new Thread(new Runnable() {
            private long mNextBeat;

            @Override
            public void run() {
                try {
                    mAudioTrack.play();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }

                // Number of count-in beats is bars times beats per bar, for example 2 × 4 = 8.
                // Only automator and warmup use the practice count key here.
                int index = UserPreferences.getInt("key_count_in_bar", 0) * UserPreferences.getInt("key_bpb", 4);
                if (playType == PlayType.PLAY_AUTOMATOR || playType == PlayType.PLAY_WARMUP) {
                    index = UserPreferences.getInt("key_practice_count_in_bar", 0) * UserPreferences.getInt("key_bpb", 4);
                }
                while (!Thread.interrupted()) {
                    final Beat beat = mRhythm.nextPrePlayBeat();
                    LogUtil.d("--preplay index::" + index);
                    // When the countdown hits 0, prePlayStop(true) releases this track and calls
                    // normalPlay, which builds a new track and play thread; return ends the
                    // count-in thread.
                    if (index == 0) {
                        prePlayStop(true);
                        return;
                    }
                    int head;
                    try {
                        head = mAudioTrack.getPlaybackHeadPosition();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        return;
                    }

                    double diff = mNextBeat - head;
                    long delay = Math.max(
                            (long) (diff / PrePlayWavHelper.getSampleRate() * 1000)
                                    + AUDIO_DELAY, 1);

                    LogUtil.d("--preplayService head::" + head + "/" + mNextBeat
                            + "/" + diff + "/" + delay + ",index==" + beat.index());

                    // Remaining beats captured for the event, counting down, for example 8, 7, …
                    // 1. The event is posted after a fixed 10 ms, not after the computed delay.
                    final int finalIndex = index;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            EventBus.getDefault().post(new PrePlayEvent(true, finalIndex));
                        }
                    }, 10);

                    // Same frame bookkeeping as the play loop, but at the count-in sample rate.
                    mNextBeat += mRhythm.getBeatLengthInMs()
                            * PrePlayWavHelper.getSampleRate() / 1000.0F;

                    byte[] data = beat.bytes();
                    int written = 0;
                    try {
                        while (written < data.length) {
                            int bytesToWrite = Math.min(BYTES_PER_WRITE,
                                    data.length - written);
                            LogUtil.d("--preplayservice write::" + written + ",length::" + data.length);
                            mAudioTrack.write(data, written,
                                    bytesToWrite);
                            written += BYTES_PER_WRITE;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        break;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        break;
                    }
                    // Decremented only after the beat's bytes were fully written.
                    index--;
                }
            }
        });
        mPrePlayThread.start();
        PlayEvent playEvent = new PlayEvent(true);
        playEvent.isPre = true;
        EventBus.getDefault().post(playEvent);
    }

    /**
     * Posts PrePlayEvent(false, 0), interrupts the count-in thread and releases the track. The
     * finally block nulls the track even if stop or release throws, so the next start builds a
     * fresh one. Focus is kept; with doNormalPlay, playback continues straight into normalPlay.
     */
    private void prePlayStop(boolean doNormalPlay) {
        EventBus.getDefault().post(new PrePlayEvent(false, 0));
        if (mPrePlayThread != null) {
            mPrePlayThread.interrupt();
            mPrePlayThread = null;
        }

        LogUtil.d("--preplayservice stop::" + mPrePlayThread
                + mAudioTrack);
        if (mAudioTrack != null) {
            try {
                LogUtil.d("--preplayservice stop flush state::" + mAudioTrack.getState());
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAudioTrack = null;
            }
        }

        if (doNormalPlay) {
            normalPlay();
        }
    }

    /**
     * Resets the bar counter, interrupts the play thread, and releases and nulls the track. Then
     * it broadcasts EVT_STOP, posts PlayEvent(false), tells Rhythm playback stopped, and gives up
     * focus unless parallel music is allowed. Null checks let it run when nothing is playing, as
     * onDestroy and the ringing receiver may do.
     */
    private void normalStop() {
        long startTime = System.currentTimeMillis();
        mRhythm.resetCurrentBarIndex();

        if (mPlayThread != null) {
            mPlayThread.interrupt();
            mPlayThread = null;
        }

        LogUtil.d("--playservice stop::" + mPlayThread + mAudioTrack);
        if (mAudioTrack != null) {
            try {
                LogUtil.d("--playservice stop flush state::" + mAudioTrack.getState());
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAudioTrack = null;
            }
        }
        LogUtil.d("--playservice stop duration::" + (System.currentTimeMillis() - startTime));

        Intent intent = new Intent(EVT_STOP);
        LocalBroadcastManager.getInstance(PlayService.this)
                .sendBroadcast(intent);
        EventBus.getDefault().post(new PlayEvent(false));
        Rhythm.getInstance().onPlayStop();

        boolean allowParallelMusic = UserPreferences.getBoolean("key_allow_parallel_music_playing", false);
        if (!allowParallelMusic) {
            mAudioManager.abandonAudioFocus(this);
        }
        LogUtil.d("--playservice stop end::" + (System.currentTimeMillis() - startTime));
    }

    /**
     * {@link android.media.AudioManager.OnAudioFocusChangeListener}
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtil.d("--playService onAudioFocusChange::" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (-1 != mPrevVol) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mPrevVol, 0);
                    mPrevVol = -1;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                normalStop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mPrevVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                break;
        }
    }

    /**
     * Turning parallel music on releases focus at once. Turning it off takes focus again only
     * while the track is playing. The auto-switch flag is re-read so the running loop sees it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        LogUtil.d("playService onSharedChanged::" + key);
        if (key.equals("key_allow_parallel_music_playing")) {
            if(mAudioManager == null)
                return;
            boolean allowParallelMusic = UserPreferences.getBoolean("key_allow_parallel_music_playing", false);
            if (allowParallelMusic) {
                mAudioManager.abandonAudioFocus(this);
            } else if (mAudioTrack != null && (AudioTrack.PLAYSTATE_PLAYING == mAudioTrack.getPlayState())) {
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } else if (key.equals("key_auto_switch")) {
            autoSwitch = UserPreferences.getBoolean("key_auto_switch", false);
        }
    }

    /**
     * Binder handed to clients in onBind; its methods call straight into this service instance.
     */
    public class PlayServiceBinder extends Binder {
        /**
         * Reports STOPPED when there is no track, which is always the case after a stop because
         * stops null it.
         */
        public int getPlayState() {
            if (mAudioTrack == null)
                return AudioTrack.PLAYSTATE_STOPPED;
            return mAudioTrack.getPlayState();
        }

        /**
         * Stores the context only if none is held, then starts through the permission and
         * notification path.
         */
        public void play(Context c) {
            LogUtil.d("--playservice context::" + c);
            if (mContext == null) {
                mContext = new SoftReference<>(c);
            }
            checknotification();
        }

        public void sendNotification() {
            PlayService.this.sendNotification();
        }

        /**
         * During count-in the play thread is still null, so the count-in is stopped without
         * chaining into normal play. normalStop then still runs to send the stop events and
         * release focus. If neither thread is running, nothing happens.
         */
        public void stop() {
            if (mPlayThread != null) {
                normalStop();
            } else if (mPrePlayThread != null) {
                prePlayStop(false);
                normalStop();
            }
        }

        public PlayService getPlayService() {
            return PlayService.this;
        }

        /**
         * Ignores a null or empty list. The first section becomes current with a bar count of 0
         * and its tempo is applied. Playback is started only if nothing is playing; a running loop
         * picks up PLAY_WARMUP at the next bar.
         */
        public void startWarmup(Context context, ArrayList<PracticeWarmup> sections) {
            if (mContext == null) {
                mContext = new SoftReference<>(context);
            }
            if (sections == null || sections.size() == 0)
                return;

            mWarmupSections = sections;
            playType = PlayType.PLAY_WARMUP;
            Practice.getInstance().mCurrentWarmup = sections.get(0);
            Practice.getInstance().mCurrentWarmup.currentProcessInBar = 0;
            mRhythm.setBpm(Practice.getInstance().mCurrentWarmup.getActualTempo());
            LogUtil.d("playservice execute startWarmUp::" + mAudioTrack);
            if (mAudioTrack == null || mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                checknotification();
            }
        }

        /**
         * Returns at once if an automator is already active. Otherwise it sets the start tempo and
         * switches the mode; playback is started only when stopped, as in startWarmup.
         */
        public void startAutomator(Context context, PracticeAutomator automator) {
            if (playType == PlayType.PLAY_AUTOMATOR)
                return;

            if (mContext == null) {
                mContext = new SoftReference<>(context);
            }
            mCurrentAutomator = automator;
            mRhythm.setBpm(automator.getStartTempo());
            playType = PlayType.PLAY_AUTOMATOR;

            LogUtil.d("playservice execute startAutomator::" + mAudioTrack);
            if (mAudioTrack == null || mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                checknotification();
            }
        }

        /**
         * Requires a current warmup section: its target tempo is applied before it is cleared. A
         * running count-in is stopped without starting normal play, while a running play loop
         * keeps going in normal mode.
         */
        public void abortWarmup() {
            playType = PlayType.PLAY_NORMAL;
            Rhythm.getInstance().setBpm(Practice.getInstance().mCurrentWarmup.getTargetTempo());
            Practice.getInstance().mCurrentWarmup = null;
            if (mPrePlayThread != null){
                prePlayStop(false);
            }
        }

        /**
         * Drops the automator and returns to normal mode. A running count-in is stopped without
         * chaining into normal play.
         */
        public void abortAutomator() {
            playType = PlayType.PLAY_NORMAL;
            mCurrentAutomator = null;
            if (mPrePlayThread != null)
                prePlayStop(false);
        }
    }

    /**
     * Single binder instance returned for every bind.
     */
    private final IBinder mBinder = new PlayServiceBinder();

    /**
     * Finds the current section by indexOf and returns the one after it, or null when it is the
     * last. If the current section is not in the list, indexOf gives -1 and the first section is
     * returned.
     */
    public PracticeWarmup nextWarmupSection() {
        int index = mWarmupSections.indexOf(Practice.getInstance().mCurrentWarmup);
        if (index >= mWarmupSections.size() - 1)
            return null;
        return mWarmupSections.get(index+1);
    }

    /**
     * Carries no extras; it only signals that the tempo changed.
     */
    private void broadcastTempoChange(){
        Intent intent = new Intent(PlayService.EVT_BPM_CHG);
        LocalBroadcastManager.getInstance(PlayService.this)
                .sendBroadcast(intent);
    }

}
