/*
 * Sends download broadcasts to the two download receivers, each registered for chosen actions, and
 * runs the main looper after every send so delivery finishes before the next step. The listeners
 * append to calls, and each test compares that list with the expected order, which also shows what
 * each receiver drops.
 */
package com.valronor.stmj.jat.newsstand.exphem.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.exphem.download.manager.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

  private static final String PREFIX = "com.valronor.stmj.jat.newsstand.exphem.";
  private static final String MEDIA_INFO = PREFIX + "intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO";
  private static final String STATUS = PREFIX + "intent.action.GET_DOWNLOADED_ARTICLE_STATUS";
  private static final String DETAILS = PREFIX + "ACTION_DOWNLOAD_DETAILS";
  private static final String DOWNLOADING = PREFIX + "ACTION_DOWNLOADINGRECEIVER";
  /**
   * The action AppUtils.handleNetworkOperations uses to announce the queue count.
   */
  private static final String BADGE = PREFIX + "downloadingbroadcast";

  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> calls = new ArrayList<>();

  private void register(BroadcastReceiver receiver, String... actions) {
    IntentFilter filter = new IntentFilter();
    for (String action : actions) {
      filter.addAction(action);
    }
    app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  /**
   * A null status sends the intent with no extra_download_info at all.
   */
  private void send(String action, Integer status) {
    Intent intent = new Intent(action);
    if (status != null) {
      DownloadInfo info = new DownloadInfo();
      info.setDownloadStatus(status);
      intent.putExtra("extra_download_info", info);
    }
    app.sendBroadcast(intent);
    // sendBroadcast only queues delivery; idling the main looper runs the receiver now.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void articleDownloadReceiverTagsBothActionsAndDropsTheRest() {
    ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
    register(receiver, MEDIA_INFO, STATUS, DETAILS);
    // Sent before any listener is set, so nothing is recorded.
    send(MEDIA_INFO, 1);
    receiver.setDownloadStatusChangeListener(info -> calls.add(info.getDownloadIntentFilterAction()));
    send(MEDIA_INFO, 1);
    send(STATUS, 1);
    // No DownloadInfo extra, so this one is dropped.
    send(STATUS, null);
    // Registered but not one of the two actions this receiver reports, so nothing is recorded.
    send(DETAILS, 1);
    assertEquals(List.of(MEDIA_INFO, STATUS), calls);
  }

  @Test public void downloadActionChangeReceiverRoutesEachAction() {
    DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
    register(receiver, DETAILS, DOWNLOADING, BADGE);
    send(DETAILS, 1);
    receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
      @Override public void onDownloadCancel(DownloadInfo info) {
        calls.add("cancel " + info.getDownloadIntentFilterAction());
      }

      @Override public void onDownloadCompleted(DownloadInfo info) {
        calls.add("completed " + info.getDownloadStatus());
      }

      @Override public void onDownloadInfoUpdated(DownloadInfo info) {
        calls.add("updated " + info.getDownloadIntentFilterAction());
      }

      @Override public void onDownloadingUpdateBadge(int count) {
        calls.add("badge " + count);
      }
    });
    send(DETAILS, 1);
    // On the downloading action, status 45 is routed to onDownloadCancel and any other status, 8
    // here, to onDownloadCompleted.
    send(DOWNLOADING, 45);
    send(DOWNLOADING, 8);
    // Badge broadcasts: info without a count gives 0, no info at all is dropped, and the one below
    // with count 4 gives 4.
    send(BADGE, 0);
    send(BADGE, null);
    // Built by hand because send cannot add the count extra.
    Intent withCount = new Intent(BADGE).putExtra("extra_download_info", new DownloadInfo())
        .putExtra("extra_total_pending_download_count", 4);
    app.sendBroadcast(withCount);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("updated " + DETAILS, "cancel " + DOWNLOADING, "completed 8", "badge 0",
        "badge 4"), calls);
  }
}
