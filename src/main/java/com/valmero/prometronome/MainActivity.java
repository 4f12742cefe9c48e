/*
 * Hosts the app's main screen. It creates the task, screen and settings controllers in onCreate
 * and drops them in onDestroy. While started, it binds to PlayService and keeps the returned
 * binder so the back button can stop playback. Local "evt_start" and "evt_stop" broadcasts set and
 * clear a window flag. Refresh requests are recorded as a flag and carried out in the next
 * onPostResume. Analytics and backup calls run only for users who are not premium.
 */
package com.valmero.prometronome;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.ui.UiInitializer;
import com.flurry.android.FlurryAgent;
import com.lifecycle.tracker.LifecycleTracker;

public class MainActivity extends android.support.v4.a.k
  implements TaskController.TaskControllerListener
{
  private TaskController taskController;
  private ScreenController screenController;
  private SettingsController settingsController;
  private PreferenceManager preferenceManager;
  /**
   * Non-null only between onServiceConnected and onServiceDisconnected, so every use must check
   * for null first.
   */
  private PlayService.PlayBinder playBinder;
  /**
   * Set by requestRefresh and cleared in onPostResume once the fragment-manager calls have run, so
   * a refresh is done at most once per resume.
   */
  private boolean pendingRefresh;
  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      MainActivity.this.playBinder = (PlayService.PlayBinder)binder;
    }

    public void onServiceDisconnected(ComponentName name)
    {
      MainActivity.this.playBinder = null;
    }
  };

  /**
   * Playback stops on back whether or not the activity then closes; when
   * PremiumState.consumeBackPress returns true, the default back handling is skipped.
   */
  public void onBackPressed()
  {
    if (playBinder != null)
      playBinder.stop();
    if (!PremiumState.consumeBackPress(this))
      super.onBackPressed();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Each handler gets the result in turn; only unhandled results reach the superclass
    if (!ShareHelper.from(this).handleResult(requestCode, resultCode, data)
        && !ActivityResultRouter.from(this).handleResult(requestCode, resultCode, data)
        && !taskController.handleActivityResult(requestCode, resultCode, data))
      super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The task controller is created before UiInitializer.init and the other controllers, and the
   * listeners are registered before the session and lifecycle trackers start.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setVolumeControlStream(3);
    taskController = new TaskController(this);
    UiInitializer.init();
    screenController = new ScreenController(this);
    settingsController = new SettingsController(this);
    preferenceManager = PreferenceManager.getInstance();
    android.support.v4.b.c_2 broadcastManager = android.support.v4.b.c_2.a(this);
    broadcastManager.a(new Intent("evt_after_create"));
    // Keep the screen on while playing
    broadcastManager.a(new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        getWindow().addFlags(128);
      }
    }
    , new IntentFilter("evt_start"));
    broadcastManager.a(new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        getWindow().clearFlags(128);
      }
    }
    , new IntentFilter("evt_stop"));
    SessionTracker.start(this);
    LifecycleTracker.onCreate(this);
  }

  /**
   * The null check makes a second dispose impossible, and getTaskController returns null from here
   * on.
   */
  protected void onDestroy()
  {
    if (taskController != null)
    {
      taskController.dispose();
      taskController = null;
    }
    ResourceReleaser.getInstance().release();
    screenController = null;
    settingsController = null;
    preferenceManager = null;
    SessionTracker.stop();
    super.onDestroy();
  }

  protected void onPause()
  {
    super.onPause();
    screenController.pause();
    // For premium users, pausing skips both the lifecycle tracker and the backup notice.
    if (!PremiumState.isPremium())
    {
      LifecycleTracker.onPause(this);
      new BackupManager(this).dataChanged();
    }
  }

  /**
   * A refresh waits until this point, after the activity has fully resumed, rather than running
   * when it is requested.
   */
  protected void onPostResume()
  {
    super.onPostResume();
    if (pendingRefresh)
    {
      android.support.v4.a.o fragmentManager = f();
      fragmentManager.c();
      fragmentManager.c();
      pendingRefresh = false;
    }
  }

  protected void onResume()
  {
    super.onResume();
    screenController.resume();
    if (!PremiumState.isPremium())
      LifecycleTracker.onResume(this);
    ShareHelper.from(this).register(this);
    // The flag is written just after the dialog is shown, so the welcome appears on the first
    // resume and on none after it.
    if (!PrefStore.getBoolean("key_welcome_displayed", false))
    {
      new AlertDialog.Builder(this).setTitle(R.string.welcome_title).setMessage(R.string.welcome_content).setNeutralButton(android.R.string.ok, null).show();
      PrefStore.putBoolean("key_welcome_displayed", true);
    }
  }

  protected void onStart()
  {
    super.onStart();
    if (!PremiumState.isPremium())
      FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    // Paired with unbindService in onStop, so the activity stays bound only while it is started.
    bindService(new Intent(this, PlayService.class), serviceConnection, 1);
  }

  protected void onStop()
  {
    super.onStop();
    unbindService(serviceConnection);
  }

  /**
   * Does no work itself; it only marks the refresh for the next onPostResume.
   */
  public void requestRefresh()
  {
    pendingRefresh = true;
  }

  @Override
  public TaskController getTaskController()
  {
    return taskController;
  }
}
