/*
 * Static helpers shared across the app: device and orientation flags, resource lookup, logging and
 * error reporting, a blurred backdrop effect, a custom timer dialog, silent audio buffers, and
 * back navigation. currentStatus records which panel or popup is open. backToLastStatus reads it
 * to close that panel, while setLandscape and setPortrait reset it to STATUS_NORMAL. The memory
 * flag is computed once at class load, which requires ProMetronomeApplication.getInstance() to be
 * ready before H is first touched.
 */
package com.valmero.prometronome;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.util.CommonUtil;
import com.valmero.prometronome.land.RhythmConfigFragment;
import com.valmero.prometronome.pay.R;
import com.valmero.prometronome.practice.PRAnimation;
import com.valmero.prometronome.stage.StageFragment;
import com.valmero.prometronome.tempo.TPAnimation;
import com.valmero.prometronome.timer.TMAnimation;
import com.valmero.prometronome.ui.L;
import com.umeng.analytics.MobclickAgent;

public class H {
  /**
   * Public and mutable; backToLastStatus acts on this value alone, so it must name the panel
   * actually on screen.
   */
  public static CurrentStatus currentStatus = CurrentStatus.STATUS_NORMAL;
  
  private static final boolean sHasSmallMemory;
  
  private static boolean sIsLandscape;
  
  static {
    // "activity" is Context.ACTIVITY_SERVICE.
    ActivityManager activityManager = (ActivityManager)ProMetronomeApplication.getInstance().getSystemService("activity");
    boolean bool;
    // getLargeMemoryClass is in megabytes, so a device reporting 192 counts as small-memory and
    // one reporting 256 does not.
    if (activityManager.getLargeMemoryClass() < 256) {
      bool = true;
    } else {
      bool = false;
    } 
    sHasSmallMemory = bool;
  }
  
  public static void setLandscape() {
    sIsLandscape = true;
    currentStatus = CurrentStatus.STATUS_NORMAL;
  }
  
  public static void setPortrait() {
    sIsLandscape = false;
    currentStatus = CurrentStatus.STATUS_NORMAL;
  }
  
  public static boolean isLandScape() {
    return sIsLandscape;
  }
  
  public static boolean hasSmallMemory() {
    return sHasSmallMemory;
  }
  
  /**
   * Builds a raw resource name from name, an underscore and the device's native output sample
   * rate, so "click" on a 48000 Hz device looks up raw/click_48000. getIdentifier returns 0 when
   * no such resource exists, so callers need a file for every rate they expect.
   */
  public static int getResIdInNativeSampleRate(Context context, String name) {
    Resources resources = context.getResources();
    String str = context.getPackageName();
    int i = AudioTrack.getNativeOutputSampleRate(1);
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(name);
    stringBuilder.append("_");
    stringBuilder.append(i);
    return resources.getIdentifier(stringBuilder.toString(), "raw", str);
  }
  
  /**
   * Resolves the colour through application resources, so no activity theme is applied.
   */
  public static int getColor(int colorRes) {
    return ProMetronomeApplication.getInstance().getResources().getColor(colorRes);
  }
  
  public static boolean isTablet() {
    return ProMetronomeApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
  }
  
  public static void l(String message) {
    Log.i("", message);
  }
  
  /**
   * Calls object.toString(), so a null object throws NullPointerException.
   */
  public static void l(Object object, String label) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(label);
    stringBuilder.append(": ");
    stringBuilder.append(object.toString());
    l(stringBuilder.toString());
  }
  
  /**
   * Debuggable builds print the stack trace locally, and other builds send it to Umeng analytics
   * instead.
   */
  public static void onError(Context context, Throwable throwable) {
    if (CommonUtil.isDebuggable()) {
      throwable.printStackTrace();
    } else {
      MobclickAgent.reportError(context, throwable);
    } 
  }
  
  /**
   * Blurs a snapshot of sourceView into maskView's background, then fades the mask in over 200 ms.
   * Shrinking the snapshot to an eighth per side first means a 1080x1920 view is blurred as
   * 135x240, which cuts the work and widens the blur once it is stretched back to full size.
   */
  public static void renderBlurMask(View maskView, View sourceView, Activity activity) {
    sourceView.buildDrawingCache();
    // The source must already be measured; a side under 8 pixels scales to 0, and
    // createScaledBitmap rejects that.
    Bitmap bitmap = Bitmap.createScaledBitmap(sourceView.getDrawingCache(), sourceView.getMeasuredWidth() / 8,
        sourceView.getMeasuredHeight() / 8, false);
    RenderScript renderScript = RenderScript.create(activity);
    Allocation alloc = Allocation.createFromBitmap(renderScript, bitmap);
    // The output allocation reuses the input's type, so copyTo can write the result straight back
    // into the same bitmap.
    Allocation outAlloc = Allocation.createTyped(renderScript, alloc.getType());
    ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, alloc.getElement());
    // ScriptIntrinsicBlur accepts radii from just above 0 up to 25.
    scriptIntrinsicBlur.setRadius(6.0F);
    scriptIntrinsicBlur.setInput(alloc);
    scriptIntrinsicBlur.forEach(outAlloc);
    outAlloc.copyTo(bitmap);
    // The RenderScript context and drawing cache are released only after the blurred pixels are in
    // the bitmap.
    renderScript.destroy();
    sourceView.destroyDrawingCache();
    // Alpha starts at 0 so the new background fades in instead of appearing at once.
    maskView.setAlpha(0.0F);
    maskView.setBackground(new BitmapDrawable(ProMetronomeApplication.getInstance().getResources(), bitmap));
    ObjectAnimator.ofFloat(maskView, "alpha", new float[] { 0.0F, 1.0F }).setDuration(200L).start();
  }
  
  /**
   * Shows an input prefilled with TimerService's custom duration and stores the parsed value when
   * OK is pressed. Text that does not parse shows a toast and leaves the duration unchanged.
   */
  public static void renderCustomTimerDurationDialog(final Context context) {
    EditText editText = new EditText(context);
    editText.setInputType(2);
    // The fixed id lets the click listener find this field again through the dialog.
    editText.setId(android.R.id.text1);
    editText.setText(String.valueOf(TimerService.getCustomDuration()));
    (new AlertDialog.Builder(context))
      .setTitle(com.valmero.android.prometronome.R.string.custom_duration)
      .setMessage(com.valmero.android.prometronome.R.string.custom_duration_body)
      .setView(editText)
      .setPositiveButton(com.valmero.android.prometronome.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            EditText editText = (EditText)((Dialog)dialog).findViewById(android.R.id.text1);
            try {
              // Values outside int range also throw NumberFormatException, so they get the toast
              // too.
              int i = Integer.parseInt(editText.getText().toString());
              TimerService.setCustomDuration(i);
            } catch (NumberFormatException numberFormatException) {
              Toast.makeText(context, com.valmero.android.prometronome.R.string.cant_recognize_number, 0).show();
            } 
          }
        }).setNegativeButton(R.string.cancel, null).show();
  }
  
  /**
   * Closes the panel named by currentStatus and returns true when the back press was consumed.
   * STATUS_NORMAL and STATUS_NORMAL_AUTOMATOR return false so the caller can handle back itself.
   * currentStatus is not reset here.
   */
  public static boolean backToLastStatus(Activity activity) {
    if (currentStatus == CurrentStatus.STATUS_POPUP_TS) {
      L.pullZ();
    } else if (currentStatus == CurrentStatus.STATUS_POPUP_TM) {
      TMAnimation.close(activity);
    } else if (currentStatus == CurrentStatus.STATUS_POPUP_TP) {
      TPAnimation.getInstance().close();
    } else if (currentStatus == CurrentStatus.STATUS_SETTING) {
      L.hideSettingsPanel(activity);
    } else if (currentStatus == CurrentStatus.STATUS_PLAYLIST) {
      L.hidePresetsPanel(activity);
    } else if (currentStatus == CurrentStatus.STATUS_STAGE) {
      L.hideStageMode(activity, StageFragment.getCurrentInstance());
    } else if (currentStatus == CurrentStatus.STATUS_LS_RHYTHM) {
      RhythmConfigFragment.hideRhythmConfigFragment();
    } else {
      // The automator popup is tested in the last branch, but it consumes the back press like the
      // others.
      if (currentStatus == CurrentStatus.STATUS_POPUP_AUTOMATOR) {
        PRAnimation.close(activity);
        return true;
      } 
      return false;
    } 
    return true;
  }
  
  /** Whether the event lies inside the view's own bounds, as a lifted finger must for a click. */
  public static boolean isInside(View view, MotionEvent event) {
    // Right and bottom edges are exclusive, and the check is only meaningful for events delivered
    // in this view's own coordinates.
    return event.getX() >= 0 && event.getX() < view.getWidth()
        && event.getY() >= 0 && event.getY() < view.getHeight();
  }
  
  /**
   * Returns frameCount × block align × multiplier zero bytes; for example, 100 frames with 4-byte
   * blocks and multiplier 2 give 800 bytes.
   */
  public static byte[] makeSilentBytes(int frameCount, int multiplier) {
    int size = frameCount * WavHelper.getBlockAlign() * multiplier;
    PMByteArrayOutputStream pMByteArrayOutputStream = new PMByteArrayOutputStream(size);
    for (int i = 0; i < size; i++)
      pMByteArrayOutputStream.write(0); 
    return pMByteArrayOutputStream.getInnerByte();
  }
  
  /**
   * backToLastStatus closes something for every value except STATUS_NORMAL and
   * STATUS_NORMAL_AUTOMATOR.
   */
  public enum CurrentStatus {
    STATUS_NORMAL, STATUS_SETTING, STATUS_PLAYLIST, STATUS_STAGE, STATUS_POPUP_TS, STATUS_POPUP_TM, STATUS_POPUP_TP, STATUS_POPUP_AUTOMATOR, STATUS_LS_RHYTHM, STATUS_NORMAL_AUTOMATOR;
  }
}
