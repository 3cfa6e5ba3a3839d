/*
 * Android screen that controls sound effects through EQUtils. It offers an on/off toggle, a
 * spinner of saved presets, five vertical equalizer bars, bass and virtualizer knobs, a reverb
 * spinner and a bar for the music stream volume. onCreate reads stored positions and the band
 * level range first, and setupView then wires the listeners and restores each control. Band levels
 * are offset by maxEQLevel so they fit a seek bar starting at zero. A fromUser flag, pushed in by
 * each VerticalSeekBar, separates the user's drags from programmatic updates. Dragging a bar
 * applies that level at once and switches the preset spinner to item 0. Save and edit dialogs
 * insert, rename or delete presets through EffectDao and reload the spinner's adapter.
 */
package com.zenlelor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlelor.library.RotatView.OnRotateChangedListener;
import com.zenlelor.library.VerticalSeekBar.FromUserListener;

/**
 * Acts as the click listener for the three buttons, the toggle's checked listener and the fromUser
 * receiver for every equalizer bar.
 */
public class ZenlelorActivity extends Activity implements OnClickListener, OnCheckedChangeListener, FromUserListener {
  private static final int SPINNER_EFFECT = 0;
  private static final int SPINNER_REVERB = 1;
  /**
   * Only rows at index DEFAULT_EFFECT_COUNT - 1 and above in the edit list may be deleted.
   */
  private static final int DEFAULT_EFFECT_COUNT = 23;
  private static final String tag = "AudioFxActivity";

  private ImageButton btnBack;
  private Button btnSave;
  private Button btnEdit;
  private ToggleButton tb;
  // 音量控制
  private AudioManager am;
  /**
   * Range of the volume bar.
   */
  private int maxVol;
  /**
   * Refreshed after each volume key press so the bar follows the stream.
   */
  private int currVol;
  private RotatView rvBass;
  private RotatView rvVirtual;
  private Spinner spEffect;
  private Spinner spReverb;
  private EffectDao dao;
  private EffectListAdapter adapter;
  /**
   * Index of the selected preset; it fills the bars at startup.
   */
  private int currItemPosition;
  private VerticalSeekBar volumBar;

  /**
   * Bar i drives equalizer band i, because SeekBarListener passes its index to
   * EQUtils.setEqualizer.
   */
  private VerticalSeekBar[] bars;
  private int[] barIds = new int[] {
      R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5
  };
  /**
   * Labels above the bars, showing each band level scaled to a range of about -15 to 15.
   */
  private TextView[] effectDesTvs;
  private int[] tvDesIds = new int[] {
      R.id.effect_tv_des1, R.id.effect_tv_des2, R.id.effect_tv_des3, R.id.effect_tv_des4,
      R.id.effect_tv_des5
  };

  /**
   * Upper bound of the band level range; it offsets levels into progress. With a bound of 1500, a
   * level of -300 becomes progress 1200 on a bar of 0 to 3000.
   */
  private short maxEQLevel = 0;
  /**
   * Overlay that is visible only while effects are turned off.
   */
  private View floatView;

  /**
   * True while the user is dragging a bar, as reported by the VerticalSeekBar callback.
   */
  private boolean fromUser = false;

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mainequze);
    // A failure during setup is printed and the screen closed, since it would be only partly wired.
    try {
      initPreference();
      setupView();
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  private void initPreference() {
    dao = new EffectDao();
    currItemPosition = EQUtils.sp.getEffectSpinnerPosition();
    // Index 1 of the range array is the maximum level.
    maxEQLevel = EQUtils.eq.getBandLevelRange()[1];
    am = (AudioManager) getSystemService(AUDIO_SERVICE);
    maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    currVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  private void setupView() {

    btnBack = findViewById(R.id.zenlelor_btn_back);
    btnBack.setOnClickListener(this);

    tb = findViewById(R.id.zenlelor_toggle);
    tb.setChecked(EQUtils.sp.getEffectEnabled());
    tb.setOnCheckedChangeListener(this);
    btnSave = findViewById(R.id.equze_btn_save);
    btnSave.setOnClickListener(this);
    btnEdit = findViewById(R.id.equze_btn_edit);
    btnEdit.setOnClickListener(this);

    // 显示(均衡提)效果图标上的数字
    effectDesTvs = new TextView[tvDesIds.length];
    for (int i = 0; i < tvDesIds.length; i++) {
      effectDesTvs[i] = findViewById(tvDesIds[i]);
    }

    spEffect = findViewById(R.id.zenlelor_sp_effect);
    spEffect.setPrompt(getString(R.string.zenlelor_effect_msg));
    adapter = new EffectListAdapter(this, dao.getAllList());
    spEffect.setAdapter(adapter);
    spEffect.setOnItemSelectedListener(new SpinnerListener(SPINNER_EFFECT));
    // A failing selection is only printed, so the rest of setupView still runs.
    try {
      spEffect.setSelection(EQUtils.sp.getEffectSpinnerPosition());
    } catch (Exception e) {
      e.printStackTrace();
    }

    bars = new VerticalSeekBar[5];
    for (int i = 0; i < bars.length; i++) {
      bars[i] = findViewById(barIds[i]);
      // A maximum of twice the bound puts a level of zero at the bar's centre.
      bars[i].setMax(maxEQLevel * 2);
      bars[i].setOnSeekBarChangeListener(new SeekBarListener(i));
      bars[i].setFromUserListener(this);
    }
    // Must run after the bars and labels exist, since it writes to both.
    setEffectBars(adapter.getItem(currItemPosition));

    rvVirtual = findViewById(R.id.zenlelor_rv_virtual);
    // The stored strength runs from 0 to 1000 and the knob takes a fraction: 500 becomes 0.5.
    rvVirtual.setProgress(EQUtils.sp.getVirtualValue() * 1.0 / 1000);
    rvVirtual.setOnRotateChangedListener(new MyRotateChangeListener(1));

    /** 音量调节框 */
    volumBar = findViewById(R.id.bar_volum);
    volumBar.setMax(maxVol);
    volumBar.setProgress(currVol);
    // The index 10 marks the volume bar; SeekBarListener treats any other index as an equalizer
    // band.
    volumBar.setOnSeekBarChangeListener(new SeekBarListener(10));

    rvBass = findViewById(R.id.zenlelor_rv_bass);
    rvBass.setProgress(EQUtils.sp.getBassValue() * 1.0 / 1000);
    rvBass.setOnRotateChangedListener(new MyRotateChangeListener(0));

    spReverb = findViewById(R.id.zenlelor_sp_reverb);
    // The stored reverb is applied directly, in addition to any call setSelection makes through
    // the listener.
    EQUtils.setReverb(EQUtils.sp.getReverbSpinnerPosition());
    spReverb.setOnItemSelectedListener(new SpinnerListener(SPINNER_REVERB));
    spReverb.setSelection(EQUtils.sp.getReverbSpinnerPosition());
    floatView = findViewById(R.id.zenlelor_enable_view);

    // Runs last because it touches every control set up above.
    changeAllViewEnabled(EQUtils.sp.getEffectEnabled());
  }

  /**
   * Sets each bar to level + maxEQLevel and each label to level * 15 / maxEQLevel with integer
   * division. For a bound of 1500 and b1 = 700, the label reads 10500 / 1500 = 7, and -700 reads
   * -7. A maxEQLevel of zero would throw ArithmeticException here.
   */
  private void setEffectBars(Effect e) {
    bars[0].setProgress(e.b1 + maxEQLevel);
    bars[1].setProgress(e.b2 + maxEQLevel);
    bars[2].setProgress(e.b3 + maxEQLevel);
    bars[3].setProgress(e.b4 + maxEQLevel);
    bars[4].setProgress(e.b5 + maxEQLevel);

    effectDesTvs[0].setText(String.valueOf((e.b1 * 15) / maxEQLevel));
    effectDesTvs[1].setText(String.valueOf((e.b2 * 15) / maxEQLevel));
    effectDesTvs[2].setText(String.valueOf((e.b3 * 15) / maxEQLevel));
    effectDesTvs[3].setText(String.valueOf((e.b4 * 15) / maxEQLevel));
    effectDesTvs[4].setText(String.valueOf((e.b5 * 15) / maxEQLevel));
  }

  private void changeAllViewEnabled(boolean enabled) {
    // The overlay is hidden when effects are on and shown when they are off.
    floatView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    for (int i = 0; i < bars.length; i++) {
      bars[i].setEnabled(enabled);
    }
    rvBass.setEnabled(enabled);
    rvVirtual.setEnabled(enabled);
    spEffect.setEnabled(enabled);
    btnEdit.setEnabled(enabled);
    btnSave.setEnabled(enabled);
    volumBar.setEnabled(enabled);
    spReverb.setEnabled(enabled);
    // Keeps the effect engine in step with the controls.
    EQUtils.setEnabled(enabled);
  }

  @Override
  public void onClick(View v) {
    if (R.id.equze_btn_save == v.getId()) {
      doSave();
    } else if (R.id.equze_btn_edit == v.getId()) {
      doEdit();
    } else if(R.id.zenlelor_btn_back == v.getId()){
    	onBackPressed();
    }
  }

  /**
   * Prompts for a name and stores the current bar levels as a new preset. The list is reloaded,
   * and its last item is selected and persisted as the new preset.
   */
  private void doSave() {
    final EditText et = new EditText(this);
    AlertDialog saveDialog = new Builder(this)
        .setTitle(getString(R.string.zenlelor_save))
        .setCancelable(true)
        .setView(et)
        .setPositiveButton(getString(R.string.ok),
                           new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                               String text = et.getText().toString();
                               // With an empty name, only the error message is shown and nothing
                               // is stored.
                               if (TextUtils.isEmpty(text)) {
                                 showMsg(R.string.zenlelor_edit_input_error);
                               } else {
                                 dialog.dismiss();
                                 Effect e = new Effect();
                                 e.name = text;
                                 // Reverses the offset applied in setEffectBars.
                                 e.b1 = bars[0].getProgress() - maxEQLevel;
                                 e.b2 = bars[1].getProgress() - maxEQLevel;
                                 e.b3 = bars[2].getProgress() - maxEQLevel;
                                 e.b4 = bars[3].getProgress() - maxEQLevel;
                                 e.b5 = bars[4].getProgress() - maxEQLevel;
                                 dao.insert(e);
                                 adapter.resetData(dao.getAllList());
                                 spEffect.setSelection(adapter.getCount() - 1);
                                 // Persisted so the next onCreate restores this preset.
                                 EQUtils.sp.saveEffectSpinnerPosition(adapter.getCount() - 1);
                                 showMsg(R.string.zenlelor_save_success);
                               }
                             }
                           })
        .setNegativeButton(getString(R.string.cancel), null).create();
    saveDialog.show();
  }

  /**
   * Lists the editable presets from dao.getEditList in a separate adapter. Tapping one opens the
   * rename/delete dialog for that entry.
   */
  private void doEdit() {
    ListView lv = new ListView(this);
    final AlertDialog listDialog = new Builder(this).setTitle(getString(R.string.zenlelor_edit))
        .setCancelable(true)
        .setView(lv).create();
    final EffectListAdapter ada = new EffectListAdapter(this, dao.getEditList());
    lv.setAdapter(ada);
    lv.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listDialog.dismiss();
        // Deletion is allowed from position 22 (DEFAULT_EFFECT_COUNT - 1) onward: position 21 can
        // only be renamed, position 22 can also be deleted.
        showEditDialog(ada.getItem(position), position >= DEFAULT_EFFECT_COUNT - 1);
      }
    });
    listDialog.show();
  }

  /**
   * Offers rename, and delete only when deleteAllowed is true. Each action first dismisses this
   * dialog.
   */
  protected void showEditDialog(final Effect e, boolean deleteAllowed) {
    View editView = LayoutInflater.from(this).inflate(R.layout.zenlelor_edit_view, null);
    final AlertDialog editDialog = new Builder(this).setTitle(getString(R.string.zenlelor_edit))
        .setCancelable(true)
        .setView(editView).create();
    editView.findViewById(R.id.zenlelor_edit_rename).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        editDialog.dismiss();
        showRenameDialog(e);
      }
    });
    if (deleteAllowed) {
      editView.findViewById(R.id.zenlelor_edit_delete).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          editDialog.dismiss();
          // After deletion, the main list is reloaded, but the spinner's selection is not changed
          // here.
          dao.delete(e);
          adapter.resetData(dao.getAllList());
          showMsg(R.string.zenlelor_edit_delete_success);
        }
      });
    } else {
      // Without deletion, the delete entry and its divider are hidden.
      editView.findViewById(R.id.zenlelor_edit_delete).setVisibility(View.GONE);
      editView.findViewById(R.id.zenlelor_edit_divider).setVisibility(View.INVISIBLE);
    }
    editDialog.show();
  }

  /**
   * Changes the name on the given Effect object itself, then writes it with dao.update and reloads
   * the main list.
   */
  protected void showRenameDialog(final Effect e) {
    final EditText et = new EditText(this);
    et.setText(e.name);
    AlertDialog editDialog = new Builder(this)
        .setTitle(getString(R.string.zenlelor_edit_rename))
        .setCancelable(true)
        .setView(et)
        .setPositiveButton(getString(R.string.ok),
                           new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                               String text = et.getText().toString();
                               if (TextUtils.isEmpty(text)) {
                                 showMsg(R.string.zenlelor_edit_input_error);
                               } else {
                                 dialog.dismiss();
                                 e.name = text;
                                 dao.update(e);
                                 adapter.resetData(dao.getAllList());
                                 showMsg(R.string.zenlelor_edit_rename_success);
                               }
                             }
                           })
        .setNegativeButton(getString(R.string.cancel), null).create();
    editDialog.show();

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The toggle switches the controls and the effect engine together.
    changeAllViewEnabled(isChecked);
  }

  /**
   * Handles both spinners; which picks the preset or the reverb behaviour.
   */
  class SpinnerListener implements OnItemSelectedListener {
    private int which;

    public SpinnerListener(int which) {
      this.which = which;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      switch (which) {
      case SPINNER_EFFECT:
        // The position is stored even during a drag, so item 0 is what persists then.
        currItemPosition = position;
        EQUtils.sp.saveEffectSpinnerPosition(position);
        // While the user drags a bar, the selection is forced to item 0. Redrawing the bars or
        // applying item 0 then would overwrite the values being dragged.
        if(!fromUser){
          setEffectBars(adapter.getItem(position));
        }
        if (!fromUser && tb.isChecked()) {
          // A preset is applied to the engine only while the toggle is on.
          EQUtils.setEffect(position);
        }
        break;
      case SPINNER_REVERB:
        // Positions beyond EQUtils.reverbValues are ignored.
        if (position < EQUtils.reverbValues.length) {
          Log.i("changle-position", position + "");
          EQUtils.sp.saveReverbSpinnerPosition(position);
          EQUtils.setReverb(position);
        }
        break;
      }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

  }

  /**
   * which 0 drives bass and 1 drives the virtualizer. The knob's fraction is scaled to 0 to 1000
   * and cast to short, so 0.4237 becomes 423.
   */
  class MyRotateChangeListener implements OnRotateChangedListener {
    private int which;

    public MyRotateChangeListener(int which) {
      this.which = which;
    }

    @Override
    public void onRotateChange(float percent) {
      switch (which) {
      case 0:
        short bass = (short) (1000 * percent);
        EQUtils.setBassStrength(bass);
        break;
      case 1:
        short vir = (short) (1000 * percent);
        EQUtils.setVirStrength(vir);
        break;
      }

    }

  }

  @Override
  public void fromUser(boolean fromUser) {
    this.fromUser = fromUser;  
  }

  private void showMsg(int id) {
    Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
  }

  /**
   * position is the band index, or 10 for the volume bar. progress keeps the last user value so
   * onStopTrackingTouch can relabel the band.
   */
  class SeekBarListener implements OnSeekBarChangeListener {

    private int position;
    private int progress;

    public SeekBarListener(int position) {
      this.position = position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (position == 10) {//只修改的是音量
        // Flag 0 changes the volume without showing the system volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
      } else {
        // Only user drags reach the engine; the setProgress calls in setEffectBars update the bar
        // alone.
        if(ZenlelorActivity.this.fromUser){
          this.progress = progress;
          EQUtils.setEqualizer((short) position, (short) (progress - maxEQLevel));
          // Item 0 marks custom levels; selecting it again when it is already chosen is skipped.
          if (spEffect.getSelectedItemPosition() != 0) {
            spEffect.setSelection(0);
          }
        }
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // Settings are saved once, on release, rather than on every step of the drag.
      if (position != 10) {
        if(ZenlelorActivity.this.fromUser){
          EQUtils.saveConfig();
          // Item 0 of the list shows the saved levels when it is picked again.
          adapter.resetData(dao.getAllList());
          // With a bound of 1500 and a final progress of 2100, the label becomes (600 * 15) / 1500
          // = 6.
          effectDesTvs[position].setText(
              String.valueOf(((progress - maxEQLevel) * 15) / maxEQLevel));

        }
      }
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Other keys keep the default handling. Volume keys change the music stream and are reported
    // as handled.
    boolean flag = super.onKeyDown(keyCode, event);
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      am.adjustSuggestedStreamVolume(
          keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
              : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC,
          AudioManager.FLAG_PLAY_SOUND);
      // The volume is read back after 100 ms and moved onto the bar.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          currVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
          volumBar.setProgress(currVol);
        }
      }, 100);
      flag = true;
    }
    return flag;
  }

  /**
   * Created with the activity, so its posts run on the thread that constructed it.
   */
  private Handler handler = new Handler();

  @Override
  protected void onPause() {
    super.onPause();
  }

}
