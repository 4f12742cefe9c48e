package com.valmero.prometronome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program in its host (README, "Start"): Robolectric creates the Application, the user
 * grants the notification permission, the services are bound as Android binds them, MainActivity
 * starts, play is pressed and the screen is written to target/screen.png. Run only by
 * {@code mvn -B test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** A phone in portrait, as the layout is drawn for. */
    public static final String SCREEN = "w411dp-h891dp-port-xxhdpi";

    @Test
    public void start() throws Exception {
        MainActivity activity = startMainActivity();

        View play = activity.findViewById(R.id.play_button);
        long now = SystemClock.uptimeMillis();
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * The host's part of the start, up to a shown MainActivity: grants the notification permission,
     * binds PlayService and TimerService, starts the activity and delivers its startService.
     */
    public static MainActivity startMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ServiceController<PlayService> play = bind(app, PlayService.class);
        bind(app, TimerService.class);

        // As on a device, what onCreate posts (the evt_after_create broadcast) runs before the first layout.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.visible().topActivityResumed(true).get();
        play.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Creates the service and hands its binder to every bindService for it, as Android does. */
    private static <T extends Service> ServiceController<T> bind(Application app, Class<T> cls) {
        Intent intent = new Intent(app, cls);
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, cls), controller.get().onBind(intent));
        return controller;
    }
}
