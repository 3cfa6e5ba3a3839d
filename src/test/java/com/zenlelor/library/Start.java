package com.zenlelor.library;

import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the phone. Its equalizer reports a level range 0..0, so it
 * is set to a phone's -1500..1500 before the screen opens; then the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    EQUtils.eq.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
    ZenlelorActivity a = Robolectric.buildActivity(ZenlelorActivity.class).setup().get();
    Spinner effect = a.findViewById(R.id.zenlelor_sp_effect);
    System.out.println("Effect: " + ((Effect) effect.getSelectedItem()).name);
    int[] labels = {R.id.effect_tv_des1, R.id.effect_tv_des2, R.id.effect_tv_des3,
        R.id.effect_tv_des4, R.id.effect_tv_des5};
    StringBuilder bands = new StringBuilder("Bands:");
    for (int id : labels) {
      bands.append(' ').append(((TextView) a.findViewById(id)).getText());
    }
    System.out.println(bands);
    System.out.println("Effects: " + ((ToggleButton) a.findViewById(R.id.zenlelor_toggle)).getText());
    Spinner reverb = a.findViewById(R.id.zenlelor_sp_reverb);
    System.out.println("Reverb: " + reverb.getSelectedItem());
    SeekBar volume = a.findViewById(R.id.bar_volum);
    System.out.println("Volume: " + volume.getProgress() + "/" + volume.getMax());
  }
}
