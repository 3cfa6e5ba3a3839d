/*
 * Builds ZenlelorActivity with Robolectric and checks how its controls change the static EQUtils
 * effects, the saved preferences and the effect store. Each test calls start, which sets the
 * equalizer's level range and builds a fresh activity. Calling start again opens the screen over
 * whatever the earlier steps saved. Most tests click the toggle first, because the saved enabled
 * flag defaults to false and some controls act only while effects are on.
 */
package com.zenlelor.library;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZenlelorActivityTest {
  private ZenlelorActivity a;

  // Sets the stand-in equalizer up like a phone's (-1500..1500), then opens the screen.
  private void start() {
    EQUtils.eq.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
    // setup() runs the activity through create, start and resume, so the views hold their first
    // values when this returns.
    a = Robolectric.buildActivity(ZenlelorActivity.class).setup().get();
  }

  private <T extends View> T view(int id) {
    return a.findViewById(id);
  }

  private int progress(int id) {
    return ((SeekBar) view(id)).getProgress();
  }

  private void select(int id, int position) {
    ((Spinner) view(id)).setSelection(position);
    // Runs pending main-looper work so the spinner's selection listener has fired before the test
    // reads anything.
    shadowOf(getMainLooper()).idle();
  }

  private String effectName() {
    return ((Effect) ((Spinner) view(R.id.zenlelor_sp_effect)).getSelectedItem()).name;
  }

  private String labels() {
    String s = "";
    for (int id : new int[] {R.id.effect_tv_des1, R.id.effect_tv_des2, R.id.effect_tv_des3,
        R.id.effect_tv_des4, R.id.effect_tv_des5}) {
      // Labels are joined with spaces; for Rock, levels 500 300 -100 300 500 show as "5 3 -1 3 5",
      // each level divided by 100.
      s += " " + ((TextView) view(id)).getText();
    }
    return s.trim();
  }

  private String levels() {
    String s = "";
    for (short band = 0; band < 5; band++) {
      // Reads the live equalizer, so this shows what is applied rather than what the labels show.
      s += " " + EQUtils.eq.getBandLevel(band);
    }
    return s.trim();
  }

  private void assertToast(int id) {
    assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
  }

  // Types into the latest dialog's field and presses OK.
  private void answer(String text) {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(d).getView()).setText(text);
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Clicking OK runs the dialog's handler, and idling the looper then runs anything that handler
    // posted.
    shadowOf(getMainLooper()).idle();
  }

  // Opens Edit, picks this row of the list and gives the edit dialog's view.
  private View edit(int position) {
    view(R.id.equze_btn_edit).performClick();
    ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    // Edit lists effects without Custom, so position 0 is the store's item 1 (Normal), 21 is
    // Spoken Word, the last built-in, and 22 is the first effect saved later.
    list.performItemClick(null, position, position);
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
  }

  // The effects that EQUtils keeps to itself.
  private static AudioEffect effect(String name) {
    // The name must match a private static field of EQUtils, such as "bassBoost" or
    // "presetReverb".
    return ReflectionHelpers.getStaticField(EQUtils.class, name);
  }

  private void touch(int id, int action, float x, float y) {
    // Sent through dispatchTouchEvent so the view's own onTouchEvent handles it, as a real touch
    // would.
    view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  @Test
  public void startShowsSavedEffectAndReverb() {
    // Saved before start, so the screen opens on Rock (position 10) with reverb Plate (position
    // 6).
    EQUtils.sp.saveEffectSpinnerPosition(10);
    EQUtils.sp.saveReverbSpinnerPosition(6);
    start();
    assertEquals("Rock", effectName());
    assertEquals("5 3 -1 3 5", labels());
    // Band 3's bar shows Rock's level -100 shifted up by 1500, the bottom of the range: -100 +
    // 1500 = 1400.
    assertEquals(1400, progress(R.id.bar3));
    assertEquals(6, ((Spinner) view(R.id.zenlelor_sp_reverb)).getSelectedItemPosition());
    assertEquals(PresetReverb.PRESET_PLATE, ((PresetReverb) effect("presetReverb")).getPreset());
    // Another app holds the reverb: setup fails and the screen closes.
    shadowOf(effect("presetReverb")).setErrorCode(AudioEffect.ERROR_INVALID_OPERATION);
    start();
    assertTrue(a.isFinishing());
  }

  @Test
  public void volumeKeysShowTheStreamVolumeAfter100Ms() {
    start();
    // onKeyDown returns true, so the activity handles the volume key itself.
    assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    // Robolectric's adjustSuggestedStreamVolume does nothing: the phone's part is done here.
    ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE))
        .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    // Advances the looper clock by 100 ms so that delayed work posted by the key handler runs.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    // The bar shows the stream volume of 7 set above.
    assertEquals(7, progress(R.id.bar_volum));
  }

  @Test
  public void backButtonLeaves() {
    start();
    view(R.id.zenlelor_btn_back).performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void toggleSwitchesControlsAndEffectsAndIsRemembered() {
    start();
    // This view is visible while effects are off, as they are under the default saved flag.
    assertEquals(View.VISIBLE, view(R.id.zenlelor_enable_view).getVisibility());
    view(R.id.zenlelor_toggle).performClick();
    assertEquals(View.GONE, view(R.id.zenlelor_enable_view).getVisibility());
    assertTrue(view(R.id.bar1).isEnabled() && view(R.id.zenlelor_sp_reverb).isEnabled());
    // One click also enables the audio effects themselves, not only the controls.
    assertTrue(EQUtils.eq.getEnabled() && effect("bassBoost").getEnabled());
    // A second start reads the saved flag, so the screen opens with effects already on.
    start();
    assertEquals(View.GONE, view(R.id.zenlelor_enable_view).getVisibility());
    view(R.id.zenlelor_toggle).performClick();
    assertEquals(View.VISIBLE, view(R.id.zenlelor_enable_view).getVisibility());
    assertFalse(view(R.id.zenlelor_rv_bass).isEnabled() || view(R.id.equze_btn_save).isEnabled());
    assertFalse(EQUtils.eq.getEnabled() || effect("presetReverb").getEnabled());
    assertFalse(EQUtils.sp.getEffectEnabled());
  }

  @Test
  public void effectSpinnerRedrawsAndAppliesOnlyWhileOn() {
    start();
    select(R.id.zenlelor_sp_effect, 10);
    // While effects are off, picking Rock saves the position and redraws the labels but leaves
    // every band at 0.
    assertEquals(10, EQUtils.sp.getEffectSpinnerPosition());
    assertEquals("5 3 -1 3 5", labels());
    assertEquals("0 0 0 0 0", levels());
    view(R.id.zenlelor_toggle).performClick();
    select(R.id.zenlelor_sp_effect, 2);
    // Once on, Classical (position 2) is applied, and bar 3 sits at -200 + 1500 = 1300.
    assertEquals("500 300 -200 400 400", levels());
    assertEquals("5 3 -2 4 4", labels());
    assertEquals(1300, progress(R.id.bar3));
  }

  @Test
  public void reverbSpinnerSetsPresetAndIsSaved() {
    start();
    select(R.id.zenlelor_sp_reverb, 3);
    // Position 3 maps through EQUtils.reverbValues to PRESET_LARGEROOM.
    assertEquals(PresetReverb.PRESET_LARGEROOM, ((PresetReverb) effect("presetReverb")).getPreset());
    assertEquals(3, EQUtils.sp.getReverbSpinnerPosition());
  }

  @Test
  public void saveRefusesEmptyNameAndAddsNamedEffectLast() {
    start();
    view(R.id.zenlelor_toggle).performClick();
    select(R.id.zenlelor_sp_effect, 10);
    view(R.id.equze_btn_save).performClick();
    // An empty name is refused with a toast, and the store keeps only its 23 built-in rows.
    answer("");
    assertToast(R.string.zenlelor_edit_input_error);
    assertEquals(23, new EffectDao().getAllList().size());
    view(R.id.equze_btn_save).performClick();
    // A named save holding Rock's levels is inserted after the 23 built-ins and selected, so it
    // sits at position 23 on the next start.
    answer("Mine");
    assertToast(R.string.zenlelor_save_success);
    assertEquals("Mine", effectName());
    start();
    assertEquals(23, ((Spinner) view(R.id.zenlelor_sp_effect)).getSelectedItemPosition());
    assertEquals("Mine", effectName());
    assertEquals("5 3 -1 3 5", labels());
  }

  @Test
  public void editRenamesAndDeletesOnlyUserEffects() {
    start();
    view(R.id.zenlelor_toggle).performClick();
    // edit(0) is Normal, the first effect after Custom; an empty new name is refused here too.
    edit(0).findViewById(R.id.zenlelor_edit_rename).performClick();
    answer("");
    assertToast(R.string.zenlelor_edit_input_error);
    edit(0).findViewById(R.id.zenlelor_edit_rename).performClick();
    answer("Loud");
    assertEquals("Loud", new EffectDao().getAllList().get(1).name);
    // The last built-in effect offers no delete, the first one saved does.
    assertEquals(View.GONE, edit(21).findViewById(R.id.zenlelor_edit_delete).getVisibility());
    view(R.id.equze_btn_save).performClick();
    answer("Mine");
    // edit(22) is the effect just saved as Mine; deleting it leaves 23 effects in the spinner.
    edit(22).findViewById(R.id.zenlelor_edit_delete).performClick();
    assertToast(R.string.zenlelor_edit_delete_success);
    assertEquals(23, ((Spinner) view(R.id.zenlelor_sp_effect)).getCount());
  }

  @Test
  public void dragBandSetsItsLevelAndSavesCustom() {
    start();
    view(R.id.zenlelor_toggle).performClick();
    select(R.id.zenlelor_sp_effect, 10);
    float x = view(R.id.bar2).getWidth() / 2f;
    float h = view(R.id.bar2).getHeight();
    // DOWN only marks the drag as coming from the user; the level comes from the MOVE.
    touch(R.id.bar2, MotionEvent.ACTION_DOWN, x, h / 2);
    // A quarter from the top: level 750 of 1500.
    touch(R.id.bar2, MotionEvent.ACTION_MOVE, x, h / 4);
    // At a quarter from the top, the bar's progress is its max less a quarter, here 2250 of 3000;
    // less the 1500 offset, that is level 750.
    shadowOf(getMainLooper()).idle();
    // Moving one band switches the spinner to Custom and keeps Rock's other four levels.
    assertEquals("Custom", effectName());
    assertEquals("500 750 -100 300 500", levels());
    // UP reaches onStopTrackingTouch while the from-user flag is still set, so the applied levels
    // are written into the store's item 0.
    touch(R.id.bar2, MotionEvent.ACTION_UP, x, h / 4);
    assertEquals("5 7 -1 3 5", labels());
    Effect custom = new EffectDao().getAllList().get(0);
    assertEquals(750, custom.b2);
    assertEquals(500, custom.b5);
    // Custom shows what was saved when picked again.
    select(R.id.zenlelor_sp_effect, 4);
    select(R.id.zenlelor_sp_effect, 0);
    assertEquals("5 7 -1 3 5", labels());
  }

  @Test
  public void dialsSetBassAndVirtualizerStrengths() {
    start();
    view(R.id.zenlelor_toggle).performClick();
    View bass = view(R.id.zenlelor_rv_bass);
    // Straight right of the centre: a quarter turn.
    touch(R.id.zenlelor_rv_bass, MotionEvent.ACTION_DOWN, bass.getWidth(), bass.getHeight() / 2f);
    // Progress 0.25 becomes strength 250 of 1000, applied to the bass boost and saved.
    assertEquals(250, ((BassBoost) effect("bassBoost")).getRoundedStrength());
    assertEquals(250, EQUtils.sp.getBassValue());
    View vir = view(R.id.zenlelor_rv_virtual);
    // Straight below: half a turn.
    touch(R.id.zenlelor_rv_virtual, MotionEvent.ACTION_DOWN, vir.getWidth() / 2f, vir.getHeight());
    // Progress 0.5 gives strength 500.
    assertEquals(500, ((Virtualizer) effect("virtualizer")).getRoundedStrength());
    assertEquals(500, EQUtils.sp.getVirtualValue());
  }

  @Test
  public void volumeBarDragSetsStreamVolume() {
    start();
    view(R.id.zenlelor_toggle).performClick();
    float h = view(R.id.bar_volum).getHeight();
    touch(R.id.bar_volum, MotionEvent.ACTION_DOWN, 1, h);
    // At y 0 the bar's progress is getMax() minus 0, the full bar, so the music stream goes to its
    // top volume, 15 here.
    touch(R.id.bar_volum, MotionEvent.ACTION_MOVE, 1, 0);
    touch(R.id.bar_volum, MotionEvent.ACTION_UP, 1, 0);
    assertEquals(15, ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE))
        .getStreamVolume(AudioManager.STREAM_MUSIC));
  }
}
