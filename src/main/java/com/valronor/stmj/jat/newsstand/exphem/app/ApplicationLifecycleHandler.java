/*
 * Keeps one shared count that the start and stop callbacks raise and lower and isAppInForeground
 * reads; the other callbacks do nothing.
 */
package com.valronor.stmj.jat.newsstand.exphem.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that the app is in the foreground while one is started.
 */
public enum ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
  INSTANCE;

  /**
   * When one activity opens another, the new one starts before the old one stops, so the count
   * goes 1, 2, 1 and never reads as background.
   */
  private int startedActivities;

  public boolean isAppInForeground() {
    return startedActivities > 0;
  }

  @Override public void onActivityStarted(Activity activity) {
    startedActivities++;
  }

  @Override public void onActivityStopped(Activity activity) {
    startedActivities--;
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override public void onActivityResumed(Activity activity) {
  }

  @Override public void onActivityPaused(Activity activity) {
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override public void onActivityDestroyed(Activity activity) {
  }
}
