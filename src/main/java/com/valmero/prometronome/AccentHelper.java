/*
 * Converts accent patterns between three forms: a list of Rhythm.Accent, the digit string kept in
 * user preferences, and a digit string for sharing. Preferences use 3 for DOWN, 2 for MID and 1
 * for UP, and any other character counts as MUTE. The share format uses 2, 1, 0 and 3 for those
 * same accents. The share converters read and write Accent ordinals, so their output depends on
 * the enum's declared order.
 */
package com.valmero.prometronome;

import com.valmero.prometronome.baselib.UserPreferences;

import java.util.ArrayList;

public class AccentHelper {
  /**
   * Returns key_bpb accents (default 4), reading one character per beat; beats past the end of the
   * stored string count as UP. Example: 4 beats with the default "3" give DOWN, UP, UP, UP, and a
   * beat count of 0 gives an empty list.
   */
  public static ArrayList<Rhythm.Accent> fromUserPreferences() {
    int i = UserPreferences.getInt("key_bpb", 4);
    String config = UserPreferences.getString("key_accent_config", "3");
    int j = config.length();
    ArrayList<Rhythm.Accent> arrayList = new ArrayList<>();
    int k = 0;
    while (k < i) {
      char c;
      if (k < j) {
        c = config.charAt(k);
      } else {
        c = '1';
      } 
      // Any character other than 1, 2 or 3 becomes MUTE, including the '0' that
      // saveToUserPreferences writes.
      if (c != '1') {
        if (c != '2') {
          if (c != '3') {
            arrayList.add(Rhythm.Accent.MUTE);
          } else {
            arrayList.add(Rhythm.Accent.DOWN);
          } 
        } else {
          arrayList.add(Rhythm.Accent.MID);
        } 
      } else {
        arrayList.add(Rhythm.Accent.UP);
      } 
      k++;
    } 
    return arrayList;
  }
  
  /**
   * Inverse of fromUserPreferences, writing one digit per accent. The beat count is not saved
   * here, so key_bpb must be updated separately to match the list length.
   */
  public static void saveToUserPreferences(ArrayList<Rhythm.Accent> accents) {
    String str = "";
    for (Rhythm.Accent accent : accents) {
      switch (accent) {
        case DOWN:
          str = str + "3";
          break;
        case MID:
          str = str + "2";
          break;
        case UP:
          str = str + "1";
          break;
        default:
          str = str + "0";
          break;
      } 
    } 
    UserPreferences.commitString("key_accent_config", str);
  }
  
  public static String toShareServiceFormat(String accents) {
    String str1 = "";
    // split into single characters
    for (String str2 : accents.split("(?!^)")) {
      // Each character is parsed as an Accent ordinal. A non-digit throws NumberFormatException,
      // and an ordinal beyond values() throws ArrayIndexOutOfBoundsException.
      switch (Rhythm.Accent.values()[Integer.parseInt(str2)]) {
        case DOWN:
          str1 = str1 + "2";
          break;
        case MID:
          str1 = str1 + "1";
          break;
        case UP:
          str1 = str1 + "0";
          break;
        default:
          str1 = str1 + "3";
          break;
      } 
    } 
    return str1;
  }
  
  /**
   * Reverses toShareServiceFormat: share digits 0, 1 and 2 become the ordinals of UP, MID and
   * DOWN, and any other digit becomes MUTE's ordinal.
   */
  public static String fromShareServiceFormat(String accents) {
    String str1 = "";
    // split into single characters
    for (String str2 : accents.split("(?!^)")) {
      int value = Integer.parseInt(str2);
      StringBuilder stringBuilder2;
      switch (value) {
        // Although listed first, the default still runs only when no case label matches.
        default:
          stringBuilder2 = new StringBuilder();
          stringBuilder2.append(str1);
          stringBuilder2.append(Rhythm.Accent.MUTE.ordinal());
          str1 = stringBuilder2.toString();
          break;
        case 0:
          stringBuilder2 = new StringBuilder();
          stringBuilder2.append(str1);
          stringBuilder2.append(Rhythm.Accent.UP.ordinal());
          str1 = stringBuilder2.toString();
          break;
        case 1:
          stringBuilder2 = new StringBuilder();
          stringBuilder2.append(str1);
          stringBuilder2.append(Rhythm.Accent.MID.ordinal());
          str1 = stringBuilder2.toString();
          break;
        case 2:
          stringBuilder2 = new StringBuilder();
          stringBuilder2.append(str1);
          stringBuilder2.append(Rhythm.Accent.DOWN.ordinal());
          str1 = stringBuilder2.toString();
          break;
      } 
    } 
    return str1;
  }
}
