/*
 * Exercises the content provider through the resolver: insert, query, update and delete on every
 * content table, the per-table rule for duplicate keys, errors on unknown paths, joined and
 * raw-SQL reads, change notifications and batch rollback. setUp empties each content table and
 * issue, so keys reused across tests start fresh; config and AuthenticationTbl are not cleared
 * here.
 */
package com.valronor.stmj.jat.newsstand.exphem.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest {

  private static final String BASE = "content://com.valronor.stmj.jat.newsstand.exphem.database.provider/";

  private ContentResolver resolver;

  @Before public void setUp() {
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
    for (String table : DBHelper.CONTENT_TABLES) {
      // A null selection deletes every row in the table.
      resolver.delete(Uri.parse(BASE + table), null, null);
    }
    // issue is not among the content tables, so it is cleared on its own.
    resolver.delete(Uri.parse(BASE + "issue"), null, null);
  }

  private static ContentValues row(long id, String content) {
    ContentValues values = new ContentValues();
    values.put("_id", id);
    values.put("content", content);
    return values;
  }

  /**
   * For id 5 on file_size the selection is SELECT content FROM file_size WHERE _id = 5 with no
   * args; any other table gets _id = ? with the arg 5. A missing row gives null.
   */
  private String contentOf(String table, long id) {
    // file_size reads take the whole SQL as their selection
    String selection = table.equals("file_size")
        ? "SELECT content FROM file_size WHERE _id = " + id : "_id = ?";
    String[] selectionArgs = table.equals("file_size") ? null : new String[] {String.valueOf(id)};
    try (Cursor cursor = resolver.query(Uri.parse(BASE + table), new String[] {"content"},
        selection, selectionArgs, null)) {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }

  @Test public void insertQueryUpdateDeleteOnEveryTable() {
    for (String table : DBHelper.CONTENT_TABLES) {
      Uri uri = Uri.parse(BASE + table);
      // The returned URI is expected as the bare table path plus the new key, journal/5 for
      // example, with no scheme or authority.
      assertEquals(table + "/5", resolver.insert(uri, row(5, "first")).toString());
      assertEquals("first", contentOf(table, 5));
      ContentValues update = new ContentValues();
      update.put("content", "second");
      // Inline where clause with no args here, placeholder with an arg on delete, so both
      // selection styles are covered.
      assertEquals(table, 1, resolver.update(uri, update, "_id = 5", null));
      assertEquals("second", contentOf(table, 5));
      assertEquals(table, 1, resolver.delete(uri, "_id = ?", new String[] {"5"}));
      // After the delete the row is gone, so the read returns null.
      assertNull(contentOf(table, 5));
    }
  }

  @Test public void conflictRuleIsReplaceOrIgnorePerTable() {
    // Tables that keep the first row on a duplicate key; every other content table keeps the
    // second.
    List<String> ignoring = Arrays.asList("article", "file_size", "announcements", "license");
    for (String table : DBHelper.CONTENT_TABLES) {
      Uri uri = Uri.parse(BASE + table);
      resolver.insert(uri, row(1, "old"));
      resolver.insert(uri, row(1, "new"));
      assertEquals(table, ignoring.contains(table) ? "old" : "new", contentOf(table, 1));
    }
  }

  @Test public void unknownPathThrowsOnReadsAndWrites() {
    Uri unknown = Uri.parse(BASE + "no_such_table");
    // Each of query, insert, update and delete on an unknown path is expected to throw
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    // matched, but with no table behind it
    assertThrows(IllegalArgumentException.class,
        () -> resolver.query(Uri.parse(BASE + "aip_date"), null, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, row(1, "x")));
    assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, row(1, "x"), null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
  }

  @Test public void joinedReads() {
    resolver.insert(Uri.parse(BASE + "journal"), row(1, "Journal A"));
    ContentValues issue = new ContentValues();
    issue.put("issue_id", 10);
    issue.put("journal_id", 1);
    issue.put("content", "Issue 10");
    resolver.insert(Uri.parse(BASE + "issue"), issue);
    // The fixed join returns one row for one journal with one issue, under the journal_content and
    // issue_content aliases.
    try (Cursor cursor = resolver.query(Uri.parse(BASE + "JournalJoinIssuesTbl"), null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("Journal A", cursor.getString(cursor.getColumnIndexOrThrow("journal_content")));
      assertEquals("Issue 10", cursor.getString(cursor.getColumnIndexOrThrow("issue_content")));
    }
    // Each path below is expected to run its selection as the whole statement, so this one query
    // must return the journal's content through all of them.
    String sql = "SELECT journal.content FROM journal JOIN issue ON issue.journal_id = journal._id";
    for (String path : new String[] {"ArticleJoinIssuesTbl",
        "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", "file_size",
        "article_search_info", "article_search_id", "article_count_media", "notes_additional_info",
        "access_controller", "ArticleJoinFileSizeTbl", "ArticleJoinJournalTbl"}) {
      try (Cursor cursor = resolver.query(Uri.withAppendedPath(Uri.parse(BASE), path), null, sql, null, null)) {
        assertTrue(path, cursor.moveToFirst());
        assertEquals(path, "Journal A", cursor.getString(0));
      }
    }
  }

  /**
   * With a null handler onChange is not posted to a looper, so the count can be checked right
   * after each write.
   */
  private static class Observer extends ContentObserver {
    int changes;

    Observer() {
      super(null);
    }

    @Override public void onChange(boolean selfChange) {
      changes++;
    }
  }

  @Test public void writesNotifyTheirUriAndJoinedReadsWatchTheContractUri() {
    Observer tableObserver = new Observer();
    resolver.registerContentObserver(Uri.parse(BASE + "section"), false, tableObserver);
    resolver.insert(Uri.parse(BASE + "section"), row(1, "a"));
    resolver.update(Uri.parse(BASE + "section"), row(1, "b"), null, null);
    resolver.delete(Uri.parse(BASE + "section"), null, null);
    // Insert, update and delete each notify the section URI once, giving 3.
    assertEquals(3, tableObserver.changes);

    Observer joinObserver = new Observer();
    Cursor joined = resolver.query(Uri.parse(BASE + "JournalJoinIssuesTbl"), null, null, null, null);
    joined.registerContentObserver(joinObserver);
    // The joined cursor watches only the journal URI: an article insert leaves its count at 0, a
    // journal insert raises it to 1.
    resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, row(1, "not watched"));
    assertEquals(0, joinObserver.changes);
    resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, row(2, "watched"));
    assertEquals(1, joinObserver.changes);
    joined.close();
  }

  @Test public void applyBatchIsAllOrNothing() throws Exception {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "journal"))
        .withValues(row(1, "kept")).build());
    operations.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "dates"))
        .withValues(row(2, "kept")).build());
    // Two operations on two tables give two results, and both rows are kept.
    assertEquals(2, resolver.applyBatch("com.valronor.stmj.jat.newsstand.exphem.database.provider",
        operations).length);
    assertEquals("kept", contentOf("journal", 1));
    assertEquals("kept", contentOf("dates", 2));

    operations.clear();
    operations.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "journal"))
        .withValues(row(3, "rolled back")).build());
    operations.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "no_such_table"))
        .withValues(row(4, "fails")).build());
    // The unknown path fails the second operation, so the batch throws and journal row 3, inserted
    // first, is rolled back.
    assertThrows(IllegalArgumentException.class,
        () -> resolver.applyBatch("com.valronor.stmj.jat.newsstand.exphem.database.provider", operations));
    assertNull(contentOf("journal", 3));
  }
}
