/*
 * Value object for one beat: its duration, index, audio bytes, accent and mute flag, each set only
 * in the constructor. attatchDataToIntent copies every field except the bytes into an Intent under
 * the public key constants, so a receiver gets a beat's metadata without its audio.
 */
package com.valmero.prometronome;

import android.content.Intent;

public class Beat {
  public static final String ACCENT = "accent";
  
  public static final String DURATION_MS = "duration_ms";
  
  public static final String INDEX = "index";
  
  public static final String IS_MUTED = "is_muted";
  
  private Rhythm.Accent mAccent;
  
  private byte[] mBytes;
  
  private int mIndex;
  
  private boolean mIsMuted;
  
  private float mDurationInMs;
  
  public Beat(float durationInMs, int index, byte[] bytes, Rhythm.Accent accent, boolean isMuted) {
    this.mDurationInMs = durationInMs;
    this.mIndex = index;
    this.mBytes = bytes;
    this.mAccent = accent;
    this.mIsMuted = isMuted;
  }
  
  public float durationInMs() {
    return this.mDurationInMs;
  }
  
  public int index() {
    return this.mIndex;
  }
  
  /**
   * Returns the stored array itself, so a caller's writes change this beat's audio.
   */
  public byte[] bytes() {
    return this.mBytes;
  }
  
  public Rhythm.Accent accent() {
    return this.mAccent;
  }
  
  public boolean isMuted() {
    return this.mIsMuted;
  }
  
  /**
   * Receivers must read duration_ms as a float. The accent travels as a Serializable enum through
   * the putExtra overload.
   */
  public void attatchDataToIntent(Intent intent) {
    intent.putExtra("duration_ms", this.mDurationInMs);
    intent.putExtra("index", this.mIndex);
    intent.putExtra("accent", this.mAccent);
    intent.putExtra("is_muted", this.mIsMuted);
  }
}
