package com.valronor.stmj.jat.newsstand.exphem.download.manager.bean;

import java.io.Serializable;

/**
 * A download's state, sent as the "extra_download_info" extra of the download broadcasts.
 */
public class DownloadInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  // 45 marks a cancelled download
  private int downloadStatus;
  private String downloadIntentFilterAction;

  public int getDownloadStatus() {
    return downloadStatus;
  }

  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
  }

  public String getDownloadIntentFilterAction() {
    return downloadIntentFilterAction;
  }

  public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
    this.downloadIntentFilterAction = downloadIntentFilterAction;
  }
}
