/*
 * Keeps the equalizer screen's choices in the private preferences file "eq". Each spinner
 * position, strength and the on/off flag has its own key. Every save calls commit, so the write
 * has finished before the call returns.
 */
package com.zenlelor.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings of the equalizer screen. Positions and strengths default to 0, effects to off.
 */
public class EQPreference {
  private SharedPreferences sp;

  public EQPreference(Context context) {
    // Each instance opens the same file, so a value saved through one instance can be read through
    // any other.
    sp = context.getSharedPreferences("eq", Context.MODE_PRIVATE);
  }

  public int getEffectSpinnerPosition() {
    return sp.getInt("effect_position", 0);
  }

  public void saveEffectSpinnerPosition(int position) {
    sp.edit().putInt("effect_position", position).commit();
  }

  public int getReverbSpinnerPosition() {
    return sp.getInt("reverb_position", 0);
  }

  public void saveReverbSpinnerPosition(int position) {
    sp.edit().putInt("reverb_position", position).commit();
  }

  // Strengths are 0..1000.
  public int getBassValue() {
    return sp.getInt("bass", 0);
  }

  public void saveBassValue(int value) {
    sp.edit().putInt("bass", value).commit();
  }

  public int getVirtualValue() {
    return sp.getInt("virtual", 0);
  }

  public void saveVirtualValue(int value) {
    sp.edit().putInt("virtual", value).commit();
  }

  public boolean getEffectEnabled() {
    return sp.getBoolean("enabled", false);
  }

  public void saveEffectEnabled(boolean enabled) {
    sp.edit().putBoolean("enabled", enabled).commit();
  }
}
