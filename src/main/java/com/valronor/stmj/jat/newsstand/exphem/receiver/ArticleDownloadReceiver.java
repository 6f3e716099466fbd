/*
 * Forwards article download broadcasts to one registered listener. Both accepted actions carry the
 * same serialized DownloadInfo extra. The receiver stamps it with the action that delivered it and
 * passes it on. A broadcast is dropped if its action is unknown, the extra is missing, or no
 * listener has been set.
 */
package com.valronor.stmj.jat.newsstand.exphem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.exphem.download.manager.bean.DownloadInfo;

public class ArticleDownloadReceiver extends BroadcastReceiver {

  public interface OnDownloadStatusChangeListener {
    void onArticleDownload(DownloadInfo downloadInfo);
  }

  /**
   * Only one listener is held, so a new call to the setter replaces the old one, and null turns
   * the receiver silent.
   */
  private OnDownloadStatusChangeListener listener;

  @Override public void onReceive(Context context, Intent intent) {
    if (intent == null) return;
    DownloadInfo downloadInfo;
    // Actions are matched case-insensitively. Each branch checks the extra and the listener itself
    // before reaching the shared code below.
    if (intent.getAction()
        .equalsIgnoreCase("com.valronor.stmj.jat.newsstand.exphem.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
      downloadInfo =
          (DownloadInfo) intent.getSerializableExtra("extra_download_info");
      if (listener == null || downloadInfo == null) return;
    } else if (intent.getAction()
        .equalsIgnoreCase("com.valronor.stmj.jat.newsstand.exphem.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
      downloadInfo =
          (DownloadInfo) intent.getSerializableExtra("extra_download_info");
      if (listener == null || downloadInfo == null) return;
    } else {
      return;
    }
    // Both actions deliver the same type, so the stamped action is how the listener tells the two
    // broadcasts apart.
    downloadInfo.setDownloadIntentFilterAction(intent.getAction());
    listener.onArticleDownload(downloadInfo);
  }

  public void setDownloadStatusChangeListener(OnDownloadStatusChangeListener listener) {
    this.listener = listener;
  }
}
