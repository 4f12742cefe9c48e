/*
 * Lazily created shared instance that holds practice settings and data and swaps the practice
 * fragments inside an activity. Boolean settings go straight through UserPreferences. The
 * automator and the warmup list are cached in fields: they are parsed from Gson JSON strings in
 * preferences, built from defaults when no string is stored, and written back as JSON by the save
 * methods. The fragment methods replace or remove PRAutomatorFragment and PRWarmupFragment in
 * R.id.practice_container and keep references to them, so getWarmupsData can pull edited data from
 * the live warmup fragment and release can drop a destroyed one.
 */
package com.valmero.prometronome.practice;

import android.app.Activity;
import android.app.Fragment;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.PracticeAutomator;
import com.valmero.prometronome.PracticeWarmup;
import com.valmero.prometronome.baselib.UserPreferences;
import com.valmero.prometronome.baselib.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Practice {
    /**
     * Fallback for the warmup-mode preference when nothing is stored, so warmup mode starts off.
     */
    public static final boolean MODE_WARMUP = false;
    public static final String KEY_MODE_PR_WARMUP = "key_mode_pr_warmup";
    public static final String KEY_FLASH_SCREEN_TEMPO = "key_flash_screen_tempo";

    public static final String KEY_AUTOMATOR_DATA = "key_automator_data";
    public static final String KEY_WARMUP_DATA = "key_warmup_data";

    private static Practice sInstance = null;
    public boolean canPlay;

    private PracticeAutomator automator;

    private PRAutomatorFragment automatorFragment;

    private PRWarmupFragment warmupFragment;

    public PracticeWarmup mCurrentWarmup;
    private ArrayList<PracticeWarmup> warmups;

    public static Practice getInstance() {
        // Created on first call and then kept in a static field for the life of the process.
        if (sInstance == null) {
            sInstance = new Practice();
        }
        return sInstance;
    }

    private Practice() {
    }

    public boolean getModeWarmup()
    {
        return UserPreferences.getBoolean(KEY_MODE_PR_WARMUP, MODE_WARMUP);
    }

    public void setModeWarmup(boolean isWarmupMode){
        UserPreferences.commitBoolean(KEY_MODE_PR_WARMUP, isWarmupMode);
    }


    public boolean getFlashScreenSetting(){
        return UserPreferences.getBoolean(KEY_FLASH_SCREEN_TEMPO,false);
    }

    public void setFlashScreenSetting(boolean settings){

        UserPreferences.commitBoolean(KEY_FLASH_SCREEN_TEMPO, settings);
    }


    /**
     * Always rereads preferences and replaces the cached automator, even when one is already
     * loaded, so any unsaved in-memory edits are lost.
     */
    public PracticeAutomator loadAutomatorData() {
        Gson gson;
        PracticeAutomator ret;
        String dataString = UserPreferences.getString(KEY_AUTOMATOR_DATA, null);
        if (dataString != null) {
            gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            ret = gson.fromJson(dataString, PracticeAutomator.class);
        } else {
            ret = initAutomatorData();
        }
        return automator = ret;
    }


    private PracticeAutomator initAutomatorData() {
        return new PracticeAutomator(180, 90, 60.000, 10);
    }


    public void saveAutomatorData() {
        // No-op until loadAutomatorData or getAutomatorData has cached an automator.
        if (automator != null) {
            saveAutomatorData(automator);
        }
    }


    //get the datapool for practiceAutomator
    public PracticeAutomator getAutomatorData() {
        // Loads only on first use; later calls return the same cached object, so edits to it stay
        // in memory until a save writes them out.
        if (automator == null) {
            automator = loadAutomatorData();
        }
        return automator;
    }


    public void saveAutomatorData(PracticeAutomator automator) {
        // serializeSpecialFloatingPointValues lets toJson write NaN and infinite values instead of
        // throwing on them.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        String ret = gson.toJson(automator);
        UserPreferences.commitString(KEY_AUTOMATOR_DATA, ret);
    }

    public ArrayList<PracticeWarmup> loadWarumupData(){
        Gson gson;
        ArrayList<PracticeWarmup> ret;
        String dataString = UserPreferences.getString(KEY_WARMUP_DATA,null);

        if(dataString != null){
            gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

            // The TypeToken subclass keeps the generic element type, so Gson builds PracticeWarmup
            // objects rather than generic maps.
            Type type = new TypeToken<ArrayList<PracticeWarmup>>(){}.getType();

            ret  = gson.fromJson(dataString, type);


        }else{
            ret = initWarmupData();

        }

        return warmups = ret;
    }

    /**
     * Three default stages, each at target tempo 200, with ratios 0.50, 0.75 and 1.00 and
     * durations 300, 180 and 720.
     */
    private ArrayList<PracticeWarmup> initWarmupData(){
        ArrayList<PracticeWarmup> ret = new ArrayList<PracticeWarmup>();

        //1st
        PracticeWarmup front = new PracticeWarmup();
        front.setTargetTempo(200);
        front.setRatio(0.50f);
        front.setTargetDuration(300.000f);

        //2nd
        PracticeWarmup second = new PracticeWarmup();
        second.setTargetTempo(200);
        second.setRatio(0.75f);
        second.setTargetDuration(180.000f);

        //3rd
        PracticeWarmup third = new PracticeWarmup();
        third.setTargetTempo(200);
        third.setRatio(1.00f);
        third.setTargetDuration(720.000f);

        ret.add(front);
        ret.add(second);
        ret.add(third);

        return ret;
    }


    public void saveWarmupData() {
        if (warmups != null) {
            saveWarmupData(warmups);
        }
    }


    public ArrayList<PracticeWarmup> getWarmupsData(){
        // The first call only loads from preferences. Later calls, while a warmup fragment is
        // held, replace the cache with that fragment's updateData result. With no fragment, the
        // cached list is returned unchanged.
        if(warmups == null){
            warmups = loadWarumupData();
        } else if(warmupFragment != null){
            warmups = warmupFragment.updateData();
        }

        return warmups;
    }


    public void saveWarmupData(ArrayList<PracticeWarmup> list){
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        Type type = new TypeToken<ArrayList<PracticeWarmup>>(){}.getType();

        String s = gson.toJson(list,type);


        LogUtil.d("--saveWarmupData:"+s);

        UserPreferences.commitString(KEY_WARMUP_DATA,s);

    }


    public void loadAutomator(Activity activity) {
        // Each call makes a new fragment and replaces whatever the container holds. commit only
        // schedules the transaction, so the fragment is not yet attached when this returns.
        automatorFragment = new PRAutomatorFragment();
        activity.getFragmentManager().beginTransaction().replace(
                R.id.practice_container, automatorFragment, "automator").commit();
    }




    public void loadWarmup(Activity activity){
        warmupFragment = new PRWarmupFragment();
        activity.getFragmentManager().beginTransaction().replace(R.id.practice_container, warmupFragment, "warmup").commit();
    }

    public void removeAutomator(Activity activity) {
        if (automatorFragment != null) {
            activity.getFragmentManager().beginTransaction().remove(automatorFragment).commit();
            automatorFragment = null;
        }
    }


    /**
     * Drops the reference to the given (destroyed) fragment only; no fragment transaction is run.
     */
    public void release(Fragment fragment) {
        // Both checks use identity and both run, so a fragment that matches neither reference
        // changes nothing.
        if (automatorFragment == fragment) {
            automatorFragment = null;
        }
        if (warmupFragment == fragment) {
            warmupFragment = null;
        }


    }


    /**
     * Once the reference is cleared, getWarmupsData returns its cached list without asking a
     * fragment.
     */
    public void removeWarmup(Activity activity){
        if(warmupFragment != null){
            activity.getFragmentManager().beginTransaction().remove(warmupFragment).commit();
            warmupFragment = null;
        }
    }

    public void swichToAutoMator(Activity activity) {
        // Removing first clears the warmup reference before the new automator fragment replaces
        // the container's content.
        removeWarmup(activity);
        loadAutomator(activity);
    }


    public void swichToWarmup(Activity activity) {
        removeAutomator(activity);
        loadWarmup(activity);
    }
}
