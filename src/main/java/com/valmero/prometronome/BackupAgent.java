/*
 * Registers one helper so that the UserPreferences_2 shared preferences file is included in
 * Android backup and restore, under the key prefs.
 */
package com.valmero.prometronome;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {
  private static final String KEY_PREFS = "prefs";
  
  @Override
  public void onCreate() {
    SharedPreferencesBackupHelper sharedPreferencesBackupHelper = new SharedPreferencesBackupHelper(this, "UserPreferences_2");
    // The literal matches KEY_PREFS, and the same key must be used whenever restored data is read
    // back.
    addHelper("prefs", sharedPreferencesBackupHelper);
  }
}
