package com.valronor.stmj.jat.newsstand.exphem.database;

/**
 * SQL that the provider runs for its joined paths.
 */
public final class DatabaseQueries {

  private DatabaseQueries() {
  }

  /** Each journal with each of its issues. */
  public static String getQueryForJournalIssueJoin() {
    return "SELECT journal._id AS journal_id, journal.content AS journal_content,"
        + " issue.issue_id, issue.content AS issue_content"
        + " FROM journal INNER JOIN issue ON issue.journal_id = journal._id"
        + " ORDER BY journal._id, issue.issue_id";
  }
}
