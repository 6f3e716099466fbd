/*
 * Sends three download broadcasts to one listener: details updates, finished downloads split into
 * cancel or completion by status, and a badge update with the pending count. Every broadcast must
 * carry a serialized DownloadInfo extra, the badge one included, or it is dropped before its
 * action is checked. An action matching none of the three strings is ignored.
 */
package com.valronor.stmj.jat.newsstand.exphem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.exphem.download.manager.bean.DownloadInfo;

public class DownloadActionChangeReceiver extends BroadcastReceiver {
  public void setDownloadActionChangeListener(OnDownloadActionListener listener) {
    this.listener = listener;
  }

  public interface OnDownloadActionListener {
    void onDownloadCancel(DownloadInfo downloadInfo);

    void onDownloadCompleted(DownloadInfo downloadInfo);

    void onDownloadInfoUpdated(DownloadInfo downloadInfo);

    void onDownloadingUpdateBadge(int totalDownloadCount);
  }

  /**
   * Set through setDownloadActionChangeListener. While it is null, each branch returns after the
   * extra has been read, so nothing is dispatched.
   */
  private OnDownloadActionListener listener;

  @Override public void onReceive(Context context, Intent intent) {
    if (intent == null) return;
    DownloadInfo downloadInfo =
        (DownloadInfo) intent.getSerializableExtra("extra_download_info");
    if (downloadInfo == null) return;
    if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.exphem.ACTION_DOWNLOAD_DETAILS")) {
      if (listener == null) return;
      downloadInfo.setDownloadIntentFilterAction(intent.getAction());
      listener.onDownloadInfoUpdated(downloadInfo);
    } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.exphem.ACTION_DOWNLOADINGRECEIVER")) {
      if (listener == null) return;
      downloadInfo.setDownloadIntentFilterAction(intent.getAction());
      // 45 marks a cancelled download
      if (downloadInfo.getDownloadStatus() == 45) {
        listener.onDownloadCancel(downloadInfo);
      } else {
        // Every status other than 45 is reported as completed.
        listener.onDownloadCompleted(downloadInfo);
      }
    } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.exphem.downloadingbroadcast")) {
      if (listener == null) return;
      downloadInfo.setDownloadIntentFilterAction(intent.getAction());
      // The count comes from a separate int extra and defaults to 0 when absent. The DownloadInfo
      // is stamped but not passed to this callback.
      listener.onDownloadingUpdateBadge(
          intent.getIntExtra("extra_total_pending_download_count", 0));
    }
  }
}
