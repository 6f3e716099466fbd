/*
 * A single process-wide receiver for connectivity broadcasts. It records whether the network is
 * up, both in shared preferences and on the application object. When the network is up and
 * external storage permission is granted, it starts background IP authentication and then the
 * app's network operations. A caller-set flag lets it skip one broadcast tied to registration, and
 * the flag is cleared on any broadcast that is not acted on.
 */
package com.valronor.stmj.jat.newsstand.exphem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.exphem.app.ApplicationLifecycleHandler;
import com.valronor.stmj.jat.newsstand.exphem.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.exphem.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.exphem.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.exphem.utils.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

  /**
   * volatile makes the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private volatile static NetworkChangeReceiver ourInstance;
  /**
   * Set to true by the caller. The next broadcast then takes the clearing branch instead of
   * running the network work, so exactly one broadcast is skipped per setting.
   */
  private boolean isBroadcastRegisterEvent = false;

  private NetworkChangeReceiver() {
    //prevent creating a new instance of this class using java's reflection method.
    if (ourInstance != null) {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }
  }

  public static NetworkChangeReceiver getInstance() {
    // The outer check skips the lock once the instance exists. The inner check stops two threads
    // that both saw null from each building one.
    if (ourInstance == null) {
      synchronized (NetworkChangeReceiver.class) {
        if (ourInstance == null) {
          ourInstance = new NetworkChangeReceiver();
        }
      }
    }
    return ourInstance;
  }

  public void setBroadcastRegisterEvent(boolean broadcastRegisterEvent) {
    isBroadcastRegisterEvent = broadcastRegisterEvent;
  }

  // Acts on a network change only when it is not the registration event and the app is in the foreground;
  // otherwise the registration flag is cleared.
  @Override public void onReceive(Context context, Intent intent) {
    if (intent.getExtras() != null
        && !isBroadcastRegisterEvent()
        && ApplicationLifecycleHandler.INSTANCE.isAppInForeground()) {
      performOperationsBasedOnNetworkAvailability(context);
    } else {
      setBroadcastRegisterEvent(false);
    }
  }

  private boolean isBroadcastRegisterEvent() {
    return isBroadcastRegisterEvent;
  }

  private void performOperationsBasedOnNetworkAvailability(Context context) {
    // The cast requires the application context to be a JBSMApplication, otherwise a
    // ClassCastException is thrown here.
    JBSMApplication jbsmApplication = (JBSMApplication) context.getApplicationContext();
    // When offline, the receiver flags that a network dialog is needed on download, marks the
    // network unavailable and stops, so no authentication or network work starts.
    if (!AppUtils.checkNetwork(context.getApplicationContext())) {
      JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);
      jbsmApplication.setNetworkAvailable(false);
      return;
    }
    JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, false);
    jbsmApplication.setNetworkAvailable(true);
    // Availability is recorded before this check, so without storage permission the network still
    // reads as available but both follow-up calls are skipped.
    if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext())) {
      return;
    }
    // IP authentication is started before the general network operations are handed off.
    new IpUtils().performIpAuthInBackground(context.getApplicationContext(), null);
    AppUtils.handleNetworkOperations(context.getApplicationContext());
  }
}
