/*
 * Drives the shared NetworkChangeReceiver by setting the shadow's active network and sending
 * connectivity broadcasts, then checks the app's network flag, the download dialog flag, the badge
 * counts and the stored IP-auth answer. The tests show its rules: the first broadcast after
 * registration is skipped, broadcasts are dropped while no activity is started, offline clears the
 * network flag and sets the dialog flag, and online clears the dialog flag, sets the network flag
 * and, only with storage permission, announces the queue.
 */
package com.valronor.stmj.jat.newsstand.exphem.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.exphem.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.exphem.download.manager.bean.DownloadInfo;
import com.valronor.stmj.jat.newsstand.exphem.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.exphem.providers.JBSMSharedPreference;

import ipauthstub.IpAuthStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

  private static final String BASE = "content://com.valronor.stmj.jat.newsstand.exphem.database.provider/";

  private final JBSMApplication app = (JBSMApplication) RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = app.getContentResolver();
  /**
   * Each count announced on the badge action, in arrival order.
   */
  private final List<Integer> badgeCounts = new ArrayList<>();
  private ActivityController<Activity> activity;

  @Before public void setUp() {
    // Clears the queues, config and stored auth so counts and rows come only from this test.
    for (String table : new String[] {"sequential_download", "parallel_download", "config", "AuthenticationTbl"}) {
      resolver.delete(Uri.parse(BASE + table), null, null);
    }
    DownloadActionChangeReceiver badgeReceiver = new DownloadActionChangeReceiver();
    badgeReceiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
      @Override public void onDownloadCancel(DownloadInfo info) {
      }

      @Override public void onDownloadCompleted(DownloadInfo info) {
      }

      @Override public void onDownloadInfoUpdated(DownloadInfo info) {
      }

      @Override public void onDownloadingUpdateBadge(int count) {
        badgeCounts.add(count);
      }
    });
    app.registerReceiver(badgeReceiver,
        new IntentFilter("com.valronor.stmj.jat.newsstand.exphem.downloadingbroadcast"),
        Context.RECEIVER_NOT_EXPORTED);
  }

  @After public void stopActivity() {
    // Undoes a started activity so the foreground count drops back by one.
    if (activity != null) activity.pause().stop();
  }

  private void startActivity() {
    activity = Robolectric.buildActivity(Activity.class).setup();
  }

  private void connectivityChanges(boolean online) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Online sets a connected Wi-Fi network and offline clears it, so a check of the active
    // network agrees with the broadcast's extra.
    shadowOf(connectivityManager).setActiveNetworkInfo(online
        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        : null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean dialogFlag() {
    return JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(app);
  }

  private void insert(String table, ContentValues values) {
    resolver.insert(Uri.parse(BASE + table), values);
  }

  private static ContentValues row(long id) {
    ContentValues values = new ContentValues();
    values.put("_id", id);
    return values;
  }

  @Test public void reconnectingAuthenticatesAndAnnouncesQueuedDownloads() throws Exception {
    HttpServer stub = IpAuthStub.start(0);
    try {
      ContentValues config = new ContentValues();
      config.put("key", IpUtils.CONFIG_KEY_IP_AUTH_URL);
      config.put("value", "http://127.0.0.1:" + stub.getAddress().getPort() + "/ipauth");
      insert("config", config);
      // Two sequential rows and one parallel row, so the badge should show 3.
      insert("sequential_download", row(1));
      insert("sequential_download", row(2));
      insert("parallel_download", row(1));
      // With the permission granted, coming online announces the queue.
      shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(app, true);
      // Started last so the app is in the foreground when the broadcasts arrive.
      startActivity();

      connectivityChanges(true); // the broadcast that registration brings
      // This second broadcast is the one the receiver handles.
      connectivityChanges(true);

      assertFalse(dialogFlag());
      assertTrue(app.isNetworkAvailable());
      assertEquals(List.of(3), badgeCounts);
      // The answer is stored on a background thread, so this polls every 50 ms for up to 10 s.
      long deadline = SystemClock.uptimeMillis() + 10_000;
      boolean stored = false;
      while (!stored && SystemClock.uptimeMillis() < deadline) {
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "AuthenticationTbl"), null, null, null, null)) {
          stored = cursor.getCount() == 1;
        }
        Thread.sleep(50);
      }
      assertTrue("the IP-auth answer is stored", stored);
    } finally {
      stub.stop(0);
    }
  }

  @Test public void registrationBroadcastIsSkippedThenOfflineIsRecorded() {
    // Starts as available so the skipped broadcast can be seen leaving it unchanged.
    app.setNetworkAvailable(true);
    startActivity();

    // Skipped as the registration broadcast, so both flags keep their values.
    connectivityChanges(false);
    assertTrue(app.isNetworkAvailable());
    assertFalse(dialogFlag());

    // Handled now: the network flag clears, the dialog flag is set and nothing is announced.
    connectivityChanges(false);
    assertFalse(app.isNetworkAvailable());
    assertTrue(dialogFlag());
    assertTrue(badgeCounts.isEmpty());
  }

  @Test public void backgroundBroadcastsAreDroppedAndOnlineNeedsStoragePermission() {
    JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(app, true);

    // With no activity started, both broadcasts leave the flags as they were.
    connectivityChanges(true); // the registration broadcast, in the background
    connectivityChanges(true);
    assertTrue(dialogFlag());
    assertFalse(app.isNetworkAvailable());

    startActivity();
    // Now handled: the flags change, but with no storage permission granted nothing is announced.
    connectivityChanges(true);
    assertFalse(dialogFlag());
    assertTrue(app.isNetworkAvailable());
    assertTrue(badgeCounts.isEmpty());
  }
}
