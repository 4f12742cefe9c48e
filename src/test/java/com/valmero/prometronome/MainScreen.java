package com.valmero.prometronome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valmero.prometronome.activity.MainActivity;
import com.valmero.prometronome.baselib.data.db.entity.CustomerVip;
import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.util.UserCache;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The main screen as a user meets it after a fresh start. Robolectric keeps static fields between
 * tests but gives each test a new Application with empty preferences, so the engine singletons
 * (made once per process on a phone) are dropped here and rebuilt over the new preferences.
 */
public class MainScreen {

    public static MainActivity start() {
        fresh();
        return Launcher.startMainActivity();
    }

    /** The process state of a new start: no engine yet, portrait, normal play, a user without Pro. */
    public static void fresh() {
        ReflectionHelpers.setStaticField(Rhythm.class, "sRhythm", null);
        ReflectionHelpers.setStaticField(WavHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Polyrhythm.class, "sInstance", null);
        H.setPortrait();
        PlayService.playType = PlayService.PlayType.PLAY_NORMAL;
        UserCache.getInstance().setUser(new User());
    }

    /** Pro by code of the tests only: nothing in the program, its stand-ins or the server grants it. */
    public static void pro() {
        CustomerVip vip = new CustomerVip();
        vip.setStatus(1);
        User user = new User();
        user.setVip(vip);
        UserCache.getInstance().setUser(user);
    }

    /** The first view of the class in the activity's tree. */
    public static <T extends View> T find(MainActivity activity, Class<T> cls) {
        return find(activity.getWindow().getDecorView(), cls);
    }

    /** The first view of the class under the root, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        List<T> all = findAll(root, cls);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every view of the class under the root, in tree order. */
    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> findAll(View root, Class<T> cls) {
        List<T> all = new ArrayList<>();
        if (cls.isInstance(root)) all.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(findAll(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return all;
    }

    /** A finger put down at (x, y) of the view. */
    public static void down(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
    }

    /** A finger put down and lifted at the middle of the view; a refused down ends the gesture. */
    public static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        if (touch(view, MotionEvent.ACTION_DOWN, x, y)) touch(view, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** Lets the main thread run for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits, at most 20 s, for work of another thread (PlayService plays on its own): the main
     * thread runs in 5 ms steps meanwhile. Returns whether the condition came true.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            Thread.sleep(5);
            idle(5);
        }
        return true;
    }
}
