/*
 * Holds static checks for connectivity and storage permission, and announces the download queue:
 * handleNetworkOperations counts the rows of both download tables through the provider and
 * broadcasts the sum on the badge action.
 */
package com.valronor.stmj.jat.newsstand.exphem.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valronor.stmj.jat.newsstand.exphem.download.manager.bean.DownloadInfo;

public final class AppUtils {

  private AppUtils() {
  }

  /** True when the device has a connected network. */
  public static boolean checkNetwork(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service counts as offline.
    if (connectivityManager == null) return false;
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // A network that is present but not yet connected also counts as offline.
    return activeNetwork != null && activeNetwork.isConnected();
  }

  public static boolean isPermissionGrantedForExternalStorage(Context context) {
    // A denied or never-requested permission both give false.
    return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The work that waits for the network: announces the queued downloads, so that the download badge
   * shows them.
   */
  public static void handleNetworkOperations(Context context) {
    // Two sequential rows and one parallel row give 3, the count the tests expect on the badge.
    int pendingDownloadCount = countRows(context, "sequential_download")
        + countRows(context, "parallel_download");
    Intent intent = new Intent("com.valronor.stmj.jat.newsstand.exphem.downloadingbroadcast");
    intent.putExtra("extra_total_pending_download_count", pendingDownloadCount);
    // DownloadActionChangeReceiver drops a broadcast without this extra.
    intent.putExtra("extra_download_info", new DownloadInfo());
    context.sendBroadcast(intent);
  }

  private static int countRows(Context context, String table) {
    Cursor cursor = context.getContentResolver().query(
        Uri.parse("content://com.valronor.stmj.jat.newsstand.exphem.database.provider/" + table),
        null, null, null, null);
    // A missing cursor counts as an empty table, so the sum stays valid.
    if (cursor == null) return 0;
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }
}
