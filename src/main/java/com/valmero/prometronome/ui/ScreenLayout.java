/*
 * Builds one lazily created set of screen measurements and panel geometry from the display size
 * and three decoded background bitmaps. It exposes them through static getters, and also runs the
 * panel slide and fade animations and the timed "deepen" push/pull transition. Layout values are
 * worked out in design units (a 768-wide source) and turned into pixels by the display-to-source
 * ratio and one of two image scales. The static fields WIDTH, HEIGHT, TOP, X_HIDDEN and X_OPENED
 * call getInstance while the class initializes, so the first touch of the class builds the
 * singleton. Each show or hide method writes the new UI state into UiHelper.currentStatus.
 */
package com.valmero.prometronome.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ListView;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.UiHelper;
import com.valmero.prometronome.PlayService;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.valmero.prometronome.presets.PSFragment;
import com.valmero.prometronome.settingspanel.PromptScrollingScrollView;
import com.valmero.prometronome.stage.StageFragment;
import com.valmero.prometronome.stage.StageLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Singleton: the constructor is protected and reads the application's resources, so instances come
 * from getInstance once the application object exists.
 */
public class ScreenLayout {
    /**
     * PULLED is the normal layout and PUSHED the deepened one; mDeepenStatus starts as PULLED and
     * is switched by pushZ and pullZ.
     */
    public enum Z_STATUS {
        PULLED,
        PUSHED
    }

    /**
     * Equals 634/768, the phone ratio of deepened to normal image scale; on tablets the up panel
     * height is divided by it, making it about 1.211 times taller.
     */
    public static final float tabletScale = 0.8255208f;
    public static final String EVT_PRESETS_CLOSE = "evt_presets_close";
    public static final float POPUP_PANEL_IMG_SCALE_ADJUSTMENT = 0.85f;
    private static final float BG_SRC_SCALE_ADJUSTMENT = 0.95f;
    /**
     * In milliseconds; pushZ and pullZ divide elapsed time by it to get progress, and the panel
     * slides reuse it so both move at the same pace.
     */
    public static final int DEEPEN_ANIM_DURATION = 250;
    public static final int SETTINGS_PANEL_ANIM_DURATION = DEEPEN_ANIM_DURATION;

    /**
     * Receives progress values from the deepen timer; the first value may already be above 0, and
     * the last call always passes exactly 1.
     */
    public interface Deepenable {
        void pullZ(float progress);
        void pushZ(float progress);
    }

    // ==========================
    // Static
    // ==========================
    private static ScreenLayout sInstance = null;
    /**
     * Creates the instance on the first call without any locking, and that first call decodes
     * three bitmaps, so it costs far more than later calls.
     */
    public static ScreenLayout getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenLayout();
        }
        return sInstance;
    }

    /**
     * Each call returns the same bitmap object, decoded once in the constructor and shared by
     * every caller.
     */
    public static Bitmap getDownPanelBitmap() {
        return getInstance().downPanelBitmap;
    }

    public static Bitmap getUpPanelBitmap() {
        return getInstance().upPanelBitmap;
    }

    public static Bitmap getPopupPanelBitmap() {
        return getInstance().popupPanelBitmap;
    }

    /**
     * Only empties the listener list; the instance, bitmaps and measurements stay, and the list is
     * not nulled, so registering again afterwards still works.
     */
    public void release() {
        if (mDeepenables!=null) mDeepenables.clear();
    }

    // ==========================
    // Internal Fields
    // ==========================
    private ArrayList<Float> mXGuides;
    /**
     * Both guide lists stay null until the first addXGuide or addYGuide call; drawGuide skips a
     * null list.
     */
    private ArrayList<Float> mYGuides;
    /**
     * Created on first use by guidePaint and then reused.
     */
    private Paint mRulerPaint;

    private float mDensity;
    private float mScreenWidthPx;
    private float mScreenHeightPx;
    /**
     * Stays 0 if the system dimension resource is not found.
     */
    private float mStatusBarHeightPx;
    /**
     * Set equal to mScreenHeightPx; the status bar height is not subtracted.
     */
    private float mAppHeightPx;

    /**
     * Screen width per 768 design units, e.g. 1080 px wide gives 1.40625.
     */
    private float mDefaultImageScale;
    /**
     * Display width of the up panel bitmap per 768 design units; every design constant below is
     * multiplied by it, then by a scale.
     */
    private float mImageDisplayToSourceRatio;
    private float mNormalImageScale;
    private float mDeepenedImageScale;
    /**
     * 634/768 (about 0.8255) on phones, and 1 on tablets, where both scales are the same.
     */
    private float mDeepenedToNormalRatio;

    private float mNormalUpPanelHeight;
    private float mDeepenedUpPanelHeight;
    private float mDeepenedUpPanelOffsetY;
    private Bitmap upPanelBitmap;

    private float mNormalDownPanelHeight;
    private float mDeepenedDownPanelHeight;
    private float mDownPanelImageOffsetX;
    private float mNormalDownPanelImageOffsetY;
    private float mDeepenedDownPanelImageOffsetY;
    private float mDownPanelUpButtonY;

    private float mNormalDownPanelCenterY;
    private float mDeepenedDownPanelCenterY;
    private Bitmap downPanelBitmap;

    private float mNormalPopupPanelY;
    private float mDeepenedPopupPanelY;
    private float mPopupPanelImageScale;
    private float mNormalPopupPanelGuide1Y;
    private float mNormalPopupPanelGuide2Y;
    private Bitmap popupPanelBitmap;

    // deepenables
    private ArrayList<Deepenable> mDeepenables;

    /**
     * Set when a push or pull starts, not when its animation ends.
     */
    private Z_STATUS mDeepenStatus = Z_STATUS.PULLED;

    // ==========================
    // Constructor
    // ==========================
    @TargetApi(Build.VERSION_CODES.R)
    protected ScreenLayout() {
        Resources res = ProMetronomeApplication.getInstance().getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        mDensity = displayMetrics.density;
        // On API 30 and up, the size is the window bounds minus the system bar insets, taken even
        // when the bars are hidden, e.g. bounds 2400 tall with bars of 80 and 130 gives 2190;
        // older versions use the raw display metrics.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager wm = (WindowManager) ProMetronomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            android.graphics.Rect bounds = windowMetrics.getBounds();
            Insets systemBars = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            mScreenWidthPx = bounds.width() - systemBars.left - systemBars.right;
            mScreenHeightPx = bounds.height() - systemBars.top - systemBars.bottom;
        } else {
            // 屏幕宽度单位为px
            mScreenWidthPx = displayMetrics.widthPixels;
            mScreenHeightPx = displayMetrics.heightPixels;
        }
        mDefaultImageScale = mScreenWidthPx / 768.0f;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores no alpha and uses 2 bytes per pixel; inScaled false decodes at the source
        // pixel size instead of scaling for screen density.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inScaled = false;

        // up panel
        upPanelBitmap = BitmapFactory.decodeResource(res, R.drawable.up_panel_bg, opts);
        // getScaledWidth adjusts the bitmap width for the display density before it is divided by
        // the 768-unit design width.
        mImageDisplayToSourceRatio = upPanelBitmap.getScaledWidth(displayMetrics) / 768.0f;

        // Normal mode fits 634 design units across the screen and deepened mode fits all 768, so
        // deepened content is smaller; with ratio 1 and width 1080, normal is about 1.7035 and
        // deepened 1.40625.
        mNormalImageScale = mScreenWidthPx / (634.0f * mImageDisplayToSourceRatio);
        mDeepenedImageScale = mScreenWidthPx / (768.0f * mImageDisplayToSourceRatio);
        // Tablets show everything at deepened size in both modes.
        if (UiHelper.isTablet()) {
            mNormalImageScale = mDeepenedImageScale;
        }
        mDeepenedToNormalRatio = mDeepenedImageScale / mNormalImageScale;
        LogUtil.d("--mImageDisplayToSourceRatio::" + mImageDisplayToSourceRatio + ",mNormalImageScale::" + mNormalImageScale);

        // getIdentifier returns 0 when the name is not found, so the check leaves the height at 0
        // in that case.
        int statusBarResourceID = res.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResourceID > 0) {
            mStatusBarHeightPx = res.getDimensionPixelSize(statusBarResourceID);
        }

        // the navigation bar height is looked up but not used
        int navBarResourceID = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navBarResourceID > 0) {
            res.getDimensionPixelSize(navBarResourceID);
        }
        mAppHeightPx = mScreenHeightPx;

        // The up panel is 360 design units tall; in deepened mode it also moves down by 42 design
        // units.
        mNormalUpPanelHeight = 360.0f * mImageDisplayToSourceRatio * mNormalImageScale;
        mDeepenedUpPanelHeight = 360.0f * mImageDisplayToSourceRatio * mDeepenedImageScale;
        mDeepenedUpPanelOffsetY = 42.0f * mImageDisplayToSourceRatio * mDeepenedImageScale;
        if (UiHelper.isTablet()) {
            // Tablet normal scale already equals deepened scale, so both heights become 360 ×
            // ratio × deepened scale × 768/634.
            mNormalUpPanelHeight = mDeepenedUpPanelHeight = mNormalUpPanelHeight/tabletScale;
        }

        // down panel
        downPanelBitmap = BitmapFactory.decodeResource(res, R.drawable.leather_bg, opts);
        // Half the leftover width, so the scaled leather image is centered; it is negative when
        // the image is wider than the screen.
        mDownPanelImageOffsetX = (mScreenWidthPx - downPanelBitmap.getScaledWidth(displayMetrics) * mNormalImageScale) / 2f;

        // The down panel fills the app height left below the normal up panel.
        mNormalDownPanelHeight = mAppHeightPx - mNormalUpPanelHeight;
        mNormalDownPanelCenterY =  mNormalUpPanelHeight + mNormalDownPanelHeight / 2.0f;
        // Places the top of a 900-unit-tall image so its center sits on the panel center, then
        // raises it 15 more design units.
        mNormalDownPanelImageOffsetY =  mNormalDownPanelCenterY - 900.0f * mImageDisplayToSourceRatio * mNormalImageScale / 2.0f - 15.0f * mImageDisplayToSourceRatio * mNormalImageScale;

        // Grows or shrinks the normal down panel height by the same factor as the images: about
        // 0.8255 on phones and 1 on tablets.
        mDeepenedDownPanelHeight = mNormalDownPanelHeight * mDeepenedImageScale / mNormalImageScale;
        // The deepened center lies below both the deepened offset and the deepened up panel.
        mDeepenedDownPanelCenterY =  mDeepenedUpPanelOffsetY + mDeepenedUpPanelHeight + mDeepenedDownPanelHeight / 2.0f;
        mDeepenedDownPanelImageOffsetY = mDeepenedDownPanelCenterY - 900.0f * mImageDisplayToSourceRatio * mDeepenedImageScale / 2.0f;
        // 10 dp below the bottom of the normal up panel.
        mDownPanelUpButtonY = mNormalUpPanelHeight + mDensity * 10.0f;

        // popup panel
        if (UiHelper.isTablet()) {
            mPopupPanelImageScale = mScreenWidthPx / 768.0f;
            mDeepenedPopupPanelY = mDeepenedUpPanelOffsetY + mDeepenedUpPanelHeight - (240 * mImageDisplayToSourceRatio * mDeepenedImageScale);     // 在deepened up panel的下边
        } else {
            mPopupPanelImageScale = mScreenWidthPx / 636.0f;
            mDeepenedPopupPanelY = mDeepenedUpPanelOffsetY + mDeepenedUpPanelHeight - (80 * mImageDisplayToSourceRatio * mDeepenedImageScale);     // 在deepened up panel的下边
        }
        // Starts 100 px below the app's bottom edge, out of view.
        mNormalPopupPanelY = mAppHeightPx + 100.0f;
        // Guide positions follow the popup scale, e.g. scale 1.5 puts them at 150 and 345 px.
        mNormalPopupPanelGuide1Y = 100.0f * mPopupPanelImageScale;
        mNormalPopupPanelGuide2Y = 230.0f * mPopupPanelImageScale;

        // initialize the fields
        mDeepenables = new ArrayList<Deepenable>();
        popupPanelBitmap = BitmapFactory.decodeResource(res, R.drawable.popup_panel_bg, opts);
    }

    /**
     * Starts from the framework bool config_showNavigationBar, then reads the qemu.hw.mainkeys
     * system property by reflection: "1" forces false, "0" forces true, and any other value keeps
     * the config answer. Any exception during the reflective lookup is ignored, which also keeps
     * the config answer.
     */
    public boolean checkDeviceHasNavigationBar(Resources res) {
        boolean hasNavigationBar = false;
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = res.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String)m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch(Exception e) {
        }
        return hasNavigationBar;
    }

    // ==========================
    // Global Constants
    // ==========================
    public static float density() { return getInstance().mDensity; }
    /**
     * Each getter goes through getInstance, so whichever getter runs first builds the whole
     * layout.
     */
    public static float screenWidthPx() { return getInstance().mScreenWidthPx; }
    public static float screenHeightPx() { return getInstance().mScreenHeightPx; }
    public static float appHeightPx() { return getInstance().mAppHeightPx; }
    public static float statusBarHeightPx() { return getInstance().mStatusBarHeightPx; }
    public static float defaultImageScale() { return getInstance().mDefaultImageScale; }

    public static float imageDisplayToSourceRatio() { return getInstance().mImageDisplayToSourceRatio; }
    public static float normalImageScale() { return getInstance().mNormalImageScale; }
    public static float deepenedImageScale() { return getInstance().mDeepenedImageScale; }
    public static float deepenedToNormalRatio() { return getInstance().mDeepenedToNormalRatio; }

    public static float normalUpPanelHeight() { return getInstance().mNormalUpPanelHeight; }
    public static float deepenedUpPanelHeight() { return getInstance().mDeepenedUpPanelHeight; }
    public static float deepenedUpPanelOffsetY() { return getInstance().mDeepenedUpPanelOffsetY; }

    public static float normalDownPanelHeight() { return getInstance().mNormalDownPanelHeight; }
    public static float deepenedDownPanelHeight() { return getInstance().mDeepenedDownPanelHeight; }
    public static float downPanelImageOffsetX() { return getInstance().mDownPanelImageOffsetX; }
    public static float normalDownPanelImageOffsetY() { return getInstance().mNormalDownPanelImageOffsetY; }
    public static float deepenedDownPanelImageOffsetY() {
        if (UiHelper.isTablet()) {
            return getInstance().mDeepenedDownPanelImageOffsetY;
        } else {
            return getInstance().mDeepenedDownPanelImageOffsetY;
        }
    }
    public static float downPanelUpButtonY() { return getInstance().mDownPanelUpButtonY; }

    public static float normalDownPanelCenterY() { return getInstance().mNormalDownPanelCenterY; }
    public static float deepenedDownPanelCenterY() { return getInstance().mDeepenedDownPanelCenterY; }

    public static float popupPanelImageScale() { return getInstance().mPopupPanelImageScale; }
    public static float normalPopupPanelY() { return getInstance().mNormalPopupPanelY; }
    public static float normalPopupPanelGuide1Y() { return getInstance().mNormalPopupPanelGuide1Y; }
    public static float normalPopupPanelGuide2Y() { return getInstance().mNormalPopupPanelGuide2Y; }
    public static float deepenedPopupPanelY() { return getInstance().mDeepenedPopupPanelY; }

    /**
     * Static initializers run in textual order, so these calls run after sInstance is set to null
     * and create the singleton during class initialization. If they were moved above that
     * declaration, the instance built here would be overwritten by null and a second one built
     * later.
     */
    public static float topFix = 40* ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale();
    //left
    public static int WIDTH = (int) (605 * ScreenLayout.imageDisplayToSourceRatio() * ScreenLayout.normalImageScale() * 0.95f);
    /**
     * The panel starts topFix above the down panel and reaches the app bottom, so TOP + HEIGHT
     * equals the app height, give or take truncation.
     */
    public static int HEIGHT = (int)(ScreenLayout.appHeightPx() - ScreenLayout.normalUpPanelHeight() + topFix);
    public static int TOP = (int)(ScreenLayout.normalUpPanelHeight() - topFix);
    //right
    static int X_HIDDEN = (int)screenWidthPx();
    static int X_OPENED = (int)(screenWidthPx() - WIDTH);

    // ==========================
    // Guide
    // ==========================
    public static void addXGuide(float x) {
        // The list is created on first use; duplicate values are kept and drawn twice.
        if (getInstance().mXGuides == null) {
            getInstance().mXGuides = new ArrayList<Float>();
        }
        getInstance().mXGuides.add(x);
    }
    /**
     * Same lazy creation as addXGuide, for horizontal guide lines.
     */
    public static void addYGuide(float y) {
        if (getInstance().mYGuides == null) {
            getInstance().mYGuides = new ArrayList<Float>();
        }
        getInstance().mYGuides.add(y);
    }

    /**
     * One yellow 1.5 px paint is created once and shared by every guide and border drawing.
     */
    protected static Paint guidePaint() {
        ScreenLayout sl = getInstance();
        if (sl.mRulerPaint == null) {
            sl.mRulerPaint = new Paint();
            sl.mRulerPaint.setColor(Color.YELLOW);
            sl.mRulerPaint.setStrokeWidth(1.5f);
        }
        return sl.mRulerPaint;
    }

    /**
     * Lines span the stored screen size, not the canvas size, so on a smaller canvas they are
     * clipped.
     */
    public static void drawGuide(Canvas canvas) {
        ScreenLayout sl = getInstance();
        if (sl.mXGuides != null) {
            for (Float x : sl.mXGuides) {
                canvas.drawLine(x, 0, x, sl.mScreenHeightPx, guidePaint());
            }
        }
        if (sl.mYGuides != null) {
            for (Float y : sl.mYGuides) {
                canvas.drawLine(0, y, sl.mScreenWidthPx, y, guidePaint());
            }
        }
    }

    /**
     * The right and bottom lines are pulled in by the stroke width so they are drawn inside the
     * view rather than on its far edge.
     */
    public static void drawBorderForView(View view, Canvas canvas) {
        //  top
        canvas.drawLine(0, 0, view.getWidth(), 0, guidePaint());
        //  right
        canvas.drawLine(view.getWidth()-guidePaint().getStrokeWidth(), 0, view.getWidth()-guidePaint().getStrokeWidth(), view.getHeight(), guidePaint());
        //  bottom
        canvas.drawLine(0, view.getHeight()-guidePaint().getStrokeWidth(), view.getWidth(), view.getHeight()-guidePaint().getStrokeWidth(), guidePaint());
        //  left
        canvas.drawLine(0, 0, 0, view.getHeight(), guidePaint());
    }

    /**
     * No duplicate check: an object registered twice receives each progress value twice. Listeners
     * are kept until release().
     */
    public static void registerDeepenable(Deepenable d) {
        getInstance().mDeepenables.add(d);
    }

    public static Z_STATUS getZStatus() { return getInstance().mDeepenStatus; }
    /**
     * While warmup or automator playback runs, this only shows the warning mask and changes no
     * state. Otherwise a Handler on the calling thread's looper reruns the runnable until progress
     * reaches 1.
     */
    public static void pushZ(final Activity activity) {
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP
                || PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            WarningMask.showWarningMask(activity);
            return;
        }

        final long startTime = System.currentTimeMillis();
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Elapsed time over 250 ms, e.g. 100 ms gives 0.4; the clamp makes late frames
                // report exactly 1.
                float prog = (System.currentTimeMillis() - startTime) / (float)DEEPEN_ANIM_DURATION;
                if (prog > 1) prog = 1;
                for (ScreenLayout.Deepenable deepenable : ScreenLayout.getInstance().mDeepenables) {
                    deepenable.pushZ(prog);
                }
                // The runnable stops posting itself only after a call at progress 1, so every
                // listener ends exactly at the end position.
                if (prog < 1) {
                    handler.post(this);
                }
            }
        };
        handler.post(r);
        // The status and UiHelper state change right away, before the first animation frame runs.
        getInstance().mDeepenStatus = Z_STATUS.PUSHED;
        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_POPUP_TS;
    }
    /**
     * Unlike pushZ there is no playback check, so pulling back is always allowed.
     */
    public static void pullZ() {
        final long startTime = System.currentTimeMillis();
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Same timing as pushZ: elapsed over 250 ms, clamped to 1.
                float prog = (System.currentTimeMillis() - startTime) / (float)DEEPEN_ANIM_DURATION;
                if (prog > 1) prog = 1;
                for (ScreenLayout.Deepenable deepenable : ScreenLayout.getInstance().mDeepenables) {
                    deepenable.pullZ(prog);
                }
                if (prog < 1) {
                    handler.post(this);
                }
            }
        };
        handler.post(r);
        getInstance().mDeepenStatus = Z_STATUS.PULLED;
        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_NORMAL;
    }

    //Settings
    public static void showSettingsPanel(Activity activity) {
        // The settings panel slides in from -WIDTH to 0 while the down panel and its background
        // shift right by WIDTH over the same 250 ms, so they move as one. Start values are fixed,
        // so calling this while the panel is already open snaps the views back to their start
        // positions first.
        ObjectAnimator ani = ObjectAnimator.ofFloat(
                activity.findViewById(R.id.settingsPanel),
                "x", -WIDTH, 0
        );
        ani.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani.start();

        ObjectAnimator ani1 = ObjectAnimator.ofFloat(
                activity.findViewById(R.id.downPanel),
                "x", 0, WIDTH
        );
        ani1.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani1.start();

        ObjectAnimator ani2 = ObjectAnimator.ofFloat(
                activity.findViewById(R.id.downPanelBg),
                "x", 0, WIDTH
        );
        ani2.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani2.start();

        // The cast requires that the view with id settingsScroll is a PromptScrollingScrollView.
        final PromptScrollingScrollView settingsScroll = (PromptScrollingScrollView) activity.findViewById(R.id.settingsScroll);
        settingsScroll.awakenScrollBar();

        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_SETTING;
    }

    public static void hideSettingsPanel(Activity activity) {
        // Exact reverse of showSettingsPanel: every view animates from its shown position back to
        // its resting one.
        ObjectAnimator ani = ObjectAnimator.ofFloat(activity.findViewById(R.id.settingsPanel), "x", 0, -WIDTH);
        ani.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani.start();

        ObjectAnimator ani1 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanel), "x", WIDTH, 0);
        ani1.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani1.start();

        ObjectAnimator ani2 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanelBg), "x", WIDTH, 0);
        ani2.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani2.start();

        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_NORMAL;
    }

    //PlayList
    public static void showPresetsPanel(Activity activity) {
        // Blocked during warmup or automator playback in the same way as pushZ.
        if (PlayService.playType == PlayService.PlayType.PLAY_WARMUP
                || PlayService.playType == PlayService.PlayType.PLAY_AUTOMATOR) {
            WarningMask.showWarningMask(activity);
            return;
        }

        // The presets panel enters from the right edge, so the down panel and its background move
        // left by WIDTH, the opposite way from the settings panel.
        ObjectAnimator ani = ObjectAnimator.ofFloat(activity.findViewById(R.id.playlists_panel), "x", X_HIDDEN, X_OPENED);
        ani.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani.start();

        ObjectAnimator ani1 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanel), "x", 0, -WIDTH);
        ani1.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani1.start();

        ObjectAnimator ani2 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanelBg), "x", 0, -WIDTH);
        ani2.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani2.start();

        // The cast requires the presets_list fragment to be a PSFragment; its list receives the
        // scroll bar wake-up below.
        PSFragment psFragment = (PSFragment)activity.getFragmentManager().findFragmentById(R.id.presets_list);
        ListView presetsList = psFragment.getListView();

        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_PLAYLIST;


        // Calls View's protected awakenScrollBars on the list by reflection. Failures are only
        // printed, and by then the animations have started and the status is already set.
        Method method = null;
        try {
            method = View.class.getDeclaredMethod("awakenScrollBars");
            method.setAccessible(true);
            method.invoke(presetsList);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void hidePresetsPanel(Activity activity) {
        // Reverses showPresetsPanel, with no playback check.
        ObjectAnimator ani = ObjectAnimator.ofFloat(activity.findViewById(R.id.playlists_panel), "x", X_OPENED, X_HIDDEN);
        ani.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani.start();

        ObjectAnimator ani1 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanel), "x", -WIDTH, 0);
        ani1.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani1.start();

        ObjectAnimator ani2 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanelBg), "x", -WIDTH, 0);
        ani2.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani2.start();

        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_NORMAL;
    }

    //stage
    public static void showStageMode(Activity activity) {
        // While the mask is clickable it takes touches meant for the up panel area during stage
        // mode.
        activity.findViewById(R.id.upPanelMask).setClickable(true);
        // A single target value animates from the current alpha. Four views fade out while
        // upPanelBGView and mainBg fade in.
        ObjectAnimator ani2 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanelBg), "alpha", 0);
        ani2.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani2.start();

        ObjectAnimator ani = ObjectAnimator.ofFloat(activity.findViewById(R.id.upPanel), "alpha", 0);
        ani.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani.start();

        ObjectAnimator ani1 = ObjectAnimator.ofFloat(activity.findViewById(R.id.tmuLayout), "alpha", 0);
        ani1.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani1.start();

        ObjectAnimator ani4 = ObjectAnimator.ofFloat(activity.findViewById(R.id.rotateScreenLayout), "alpha", 0);
        ani4.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani4.start();

        ObjectAnimator ani5 = ObjectAnimator.ofFloat(activity.findViewById(R.id.upPanelBGView), "alpha", 1);
        ani5.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani5.start();

        ObjectAnimator ani3 = ObjectAnimator.ofFloat(activity.findViewById(R.id.mainBg), "alpha", 1);
        ani3.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani3.start();

        ViewGroup stage = (ViewGroup)activity.findViewById(R.id.stage_placeholder);
        // The fragment and the stage's own fade and slide happen only while the placeholder is
        // empty. A later call only runs the other fades.
        if (stage.getChildCount()==0) {
            activity.getFragmentManager().beginTransaction().add(R.id.stage_placeholder, new StageFragment()).commit();
            // Alpha is set to 0 first, but the animator starts at 0.5, so the stage appears at
            // half opacity as soon as it runs.
            stage.setAlpha(0f);
            ObjectAnimator ani0 = ObjectAnimator.ofFloat(stage, "alpha", 0.5f, 1);
            ani0.setDuration(500);
            ani0.start();

            // Slides from the placeholder's current x to StageLayout's opened position.
            ObjectAnimator ani00 = ObjectAnimator.ofFloat(stage, "x", StageLayout.X_OPENED);
            ani00.setDuration(SETTINGS_PANEL_ANIM_DURATION);
            ani00.start();
        }

        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_STAGE;
    }

    public static void hideStageMode(Activity activity, Fragment fragment) {
        // Restores the alpha values changed by showStageMode and lets touches through the mask
        // again.
        activity.findViewById(R.id.upPanelMask).setClickable(false);
        ObjectAnimator ani1 = ObjectAnimator.ofFloat(activity.findViewById(R.id.downPanelBg), "alpha", 1);
        ani1.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani1.start();

        ObjectAnimator ani = ObjectAnimator.ofFloat(activity.findViewById(R.id.upPanel), "alpha", 1);
        ani.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani.start();

        ObjectAnimator ani2 = ObjectAnimator.ofFloat(activity.findViewById(R.id.tmuLayout), "alpha", 1);
        ani2.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani2.start();

        ObjectAnimator ani4 = ObjectAnimator.ofFloat(activity.findViewById(R.id.rotateScreenLayout), "alpha", 1);
        ani4.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani4.start();

        ObjectAnimator ani5 = ObjectAnimator.ofFloat(activity.findViewById(R.id.upPanelBGView), "alpha", 0);
        ani5.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani5.start();

        ObjectAnimator ani3 = ObjectAnimator.ofFloat(activity.findViewById(R.id.mainBg), "alpha", 0);
        ani3.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani3.start();

        // The stage fade takes 500 ms, twice the 250 ms slide to StageLayout.X_HIDDEN.
        ObjectAnimator ani0 = ObjectAnimator.ofFloat(activity.findViewById(R.id.stage_placeholder), "alpha", 1, 0);
        ObjectAnimator ani00 = ObjectAnimator.ofFloat(activity.findViewById(R.id.stage_placeholder), "x", StageLayout.X_HIDDEN);
        ani00.setDuration(SETTINGS_PANEL_ANIM_DURATION);
        ani00.start();

        ani0.setDuration(500);
        // The listener is added before start() so it gets this animator's callbacks, along with
        // the activity and the fragment passed in.
        ani0.addListener(new StageAnimationListener( activity, fragment ));
        ani0.start();

        UiHelper.currentStatus = UiHelper.CurrentStatus.STATUS_PLAYLIST;
    }
}
