package com.valronor.stmj.jat.newsstand.exphem.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, one instance per process. Each table is keyed by a PRIMARY KEY column,
 * the key that the provider's REPLACE or IGNORE acts on.
 */
public class DBHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "jbsm.db";
  private static final int DATABASE_VERSION = 1;

  /** Tables that hold one content column beside their key. */
  static final String[] CONTENT_TABLES = {
      "journal", "article", "journal_link", "society_link", "section", "article_media_type",
      "author", "article_date", "aim_and_scope", "editors_and_board", "file_size", "new_aip_table",
      "highlight_object", "announcements", "license", "top_articles", "dates", "open_access",
      "feed_central_app", "feed_entries", "feed_central_journal", "journal_themes", "app_theme",
      "search_history", "users", "journal_user", "sequential_download", "parallel_download",
      "push_segment", "push_section"};

  private static volatile DBHelper sInstance;

  private DBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  public static DBHelper getInstance(Context context) {
    if (sInstance == null) {
      synchronized (DBHelper.class) {
        if (sInstance == null) {
          sInstance = new DBHelper(context.getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  @Override public void onCreate(SQLiteDatabase db) {
    for (String table : CONTENT_TABLES) {
      db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, content TEXT)");
    }
    db.execSQL("CREATE TABLE issue (issue_id INTEGER PRIMARY KEY, journal_id INTEGER, content TEXT)");
    db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)");
    db.execSQL("CREATE TABLE AuthenticationTbl (_id INTEGER PRIMARY KEY, is_authenticated INTEGER)");
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Version 1 is the only schema so far.
  }
}
