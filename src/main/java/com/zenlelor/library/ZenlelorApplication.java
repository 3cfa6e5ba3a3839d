package com.zenlelor.library;

import android.app.Application;

/**
 * The program's start: opens the saved settings, the effect store and the audio effects.
 */
public class ZenlelorApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    EQUtils.init(this);
  }
}
