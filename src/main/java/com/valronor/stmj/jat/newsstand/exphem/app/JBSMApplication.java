/*
 * Sets up process-wide state at startup: the foreground counter is registered for activity
 * callbacks, then the shared network receiver is told to skip its next broadcast and is registered
 * for connectivity changes.
 */
package com.valronor.stmj.jat.newsstand.exphem.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.exphem.receiver.NetworkChangeReceiver;

public class JBSMApplication extends Application {

  /**
   * Volatile so a value set on one thread is seen by reads on another; it reads false until first
   * set.
   */
  private volatile boolean isNetworkAvailable;

  @Override public void onCreate() {
    super.onCreate();
    registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);
    NetworkChangeReceiver networkChangeReceiver = NetworkChangeReceiver.getInstance();
    // Registering delivers the sticky connectivity broadcast, which the receiver skips.
    networkChangeReceiver.setBroadcastRegisterEvent(true);
    registerReceiver(networkChangeReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public boolean isNetworkAvailable() {
    return isNetworkAvailable;
  }

  public void setNetworkAvailable(boolean networkAvailable) {
    isNetworkAvailable = networkAvailable;
  }
}
