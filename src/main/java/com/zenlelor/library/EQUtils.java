/*
 * Holds one Equalizer, BassBoost, Virtualizer and PresetReverb as static state, and init must run
 * before any other method here. init opens the preferences and the effect store, then reapplies
 * the saved strengths and the saved effect's band levels. The enabled flag is applied only by
 * setEnabled, and the reverb is not restored here. The bass and virtualizer setters save what they
 * apply; band levels reach the store only through saveConfig.
 */
package com.zenlelor.library;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The audio effects on the global output mix (priority 0, session 0) and the saved settings.
 */
public class EQUtils {
  public static EQPreference sp;
  public static Equalizer eq;
  private static BassBoost bassBoost;
  private static Virtualizer virtualizer;
  private static PresetReverb presetReverb;
  // In the order of the reverb spinner's entries.
  public static final short[] reverbValues = new short[] {
      PresetReverb.PRESET_NONE, PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_MEDIUMROOM,
      PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL,
      PresetReverb.PRESET_PLATE
  };

  public static void init(Context context) {
    sp = new EQPreference(context);
    EffectDao.init(context);
    eq = new Equalizer(0, 0);
    bassBoost = new BassBoost(0, 0);
    virtualizer = new Virtualizer(0, 0);
    presetReverb = new PresetReverb(0, 0);
    bassBoost.setStrength((short) sp.getBassValue());
    virtualizer.setStrength((short) sp.getVirtualValue());
    // EffectDao.init above must already have run, because setEffect reads the store; the saved
    // position must still be a valid index of getAllList.
    setEffect(sp.getEffectSpinnerPosition());
  }

  public static void setEnabled(boolean enabled) {
    sp.saveEffectEnabled(enabled);
    eq.setEnabled(enabled);
    bassBoost.setEnabled(enabled);
    virtualizer.setEnabled(enabled);
    presetReverb.setEnabled(enabled);
  }

  /**
   * Applies the five levels of the effect at this position of the store's list.
   */
  public static void setEffect(int position) {
    // Reads the whole table on each call, with position 0 as Custom; in a fresh store position 10
    // is Rock, which sets 500, 300, -100, 300, 500.
    Effect e = new EffectDao().getAllList().get(position);
    eq.setBandLevel((short) 0, (short) e.b1);
    eq.setBandLevel((short) 1, (short) e.b2);
    eq.setBandLevel((short) 2, (short) e.b3);
    eq.setBandLevel((short) 3, (short) e.b4);
    eq.setBandLevel((short) 4, (short) e.b5);
  }

  public static void setEqualizer(short band, short level) {
    eq.setBandLevel(band, level);
  }

  /**
   * Writes the equalizer's current levels into item 0 ("Custom").
   */
  public static void saveConfig() {
    EffectDao dao = new EffectDao();
    Effect e = dao.getAllList().get(0);
    e.b1 = eq.getBandLevel((short) 0);
    e.b2 = eq.getBandLevel((short) 1);
    e.b3 = eq.getBandLevel((short) 2);
    e.b4 = eq.getBandLevel((short) 3);
    e.b5 = eq.getBandLevel((short) 4);
    dao.update(e);
  }

  public static void setBassStrength(short strength) {
    bassBoost.setStrength(strength);
    sp.saveBassValue(strength);
  }

  public static void setVirStrength(short strength) {
    virtualizer.setStrength(strength);
    sp.saveVirtualValue(strength);
  }

  public static void setReverb(int position) {
    // position indexes reverbValues, so it must be 0..6; for example, 3 gives PRESET_LARGEROOM.
    presetReverb.setPreset(reverbValues[position]);
  }
}
