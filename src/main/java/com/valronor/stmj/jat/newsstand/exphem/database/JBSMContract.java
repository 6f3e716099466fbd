/*
 * Collects the provider URIs that callers write to and observe, one nested holder per table, each
 * the provider authority followed by the table name.
 */
package com.valronor.stmj.jat.newsstand.exphem.database;

import android.net.Uri;

/**
 * The provider's URIs that readers watch for changes.
 */
public final class JBSMContract {

  private JBSMContract() {
  }

  public static final class IssueTable {
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.valronor.stmj.jat.newsstand.exphem.database.provider/issue");
  }

  public static final class ArticleTable {
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.valronor.stmj.jat.newsstand.exphem.database.provider/article");
  }

  /**
   * Cursors from the joined journal and issue read are notified by writes to this URI.
   */
  public static final class JournalsTable {
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.valronor.stmj.jat.newsstand.exphem.database.provider/journal");
  }
}
