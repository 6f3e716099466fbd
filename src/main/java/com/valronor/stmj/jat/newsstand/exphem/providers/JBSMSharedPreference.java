/*
 * Stores a single boolean, whether the network dialog must be shown on download, in a private
 * preferences file opened through the application context; it reads false until first set.
 */
package com.valronor.stmj.jat.newsstand.exphem.providers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public enum JBSMSharedPreference {
  INSTANCE;

  private static final String PREFERENCES_NAME = "jbsm_preferences";
  private static final String KEY_NETWORK_DIALOG_ON_DOWNLOAD = "required_to_display_network_dialog_on_download";

  private SharedPreferences getPreferences(Context context) {
    return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public void setRequiredToDisplayNetworkDialogOnDownload(Context context, boolean required) {
    // apply updates the in-memory value at once and writes to disk in the background.
    getPreferences(context).edit().putBoolean(KEY_NETWORK_DIALOG_ON_DOWNLOAD, required).apply();
  }

  public boolean isRequiredToDisplayNetworkDialogOnDownload(Context context) {
    return getPreferences(context).getBoolean(KEY_NETWORK_DIALOG_ON_DOWNLOAD, false);
  }
}
