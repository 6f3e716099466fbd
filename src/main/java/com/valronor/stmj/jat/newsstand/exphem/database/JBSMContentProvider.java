/*
 * Exposes the app's SQLite tables through an Android ContentProvider by matching each request
 * URI's path, under one authority, to an integer code and then to a table name or a raw SQL
 * statement. Insert, update and delete accept the same set of table codes. Each of them runs one
 * single-table operation on the writable database from DBHelper and then notifies observers of the
 * request URI. Query runs either a normal table query or, for join and search codes, treats the
 * selection string itself as the whole SQL statement, then attaches a notification URI to the
 * cursor. Each write method times itself and logs a debug stack trace past one second, and
 * applyBatch wraps a list of operations, which call back into these methods, in one database
 * transaction.
 */
package com.valronor.stmj.jat.newsstand.exphem.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Every public entry point first matches the URI against the shared static sURIMatcher. A path
 * must therefore be registered in the static block and also have a case in that method's switch;
 * otherwise the default branch throws IllegalArgumentException with the URI in its message.
 */
public class JBSMContentProvider extends ContentProvider {

    /**
     * Threshold in milliseconds for the slow-operation logging in delete, insert and update. The
     * elapsed time must be strictly greater, so a call taking 1000 ms is not logged and one taking
     * 1001 ms is.
     */
    private static final long LONG_TIME = 1000; //1 sec

    // used for the UriMatcher
    private static final int JOURNALS = 10;
    /**
     * The codes only need to be distinct from each other. Apart from the switch statements, the
     * notification checks in query and the debug log text, nothing reads their numeric values, so
     * a new code can take any unused number.
     */
    private static final int ARTICLES = 20;
    private static final int ISSUES = 30;
    private static final int JOURNALS_LINK = 40;
    private static final int CONFIG = 50;
    private static final int SOCIETY_LINK = 60;
    private static final int ARTICLES_REFERENCE = 70;
    private static final int ARTICLES_MEDIA = 80;
    private static final int ARTICLES_AUTHORS = 90;
    /**
     * For this code query takes its SQL from DatabaseQueries rather than from the caller.
     */
    private static final int JOURNALS_JOIN_ISSUES = 100;
    private static final int ARTICLES_JOIN_ISSUES = 110;
    private static final int ISSUE_JOIN_ARTICLE = 120;
    private static final int ARTICLE_DATE = 130;
    private static final int ISSUE_DATE = 140;
    private static final int AIP_DATE = 150;
    private static final int AIM_AND_SCOPE = 160;
    private static final int EDITORS = 170;
    private static final int FILE_SIZE = 180;
    /**
     * ARTICLE_SEARCH_INFO, ARTICLE_SEARCH_ID and the three ARTICLE_JOIN codes below are handled
     * only by query, which runs the caller's selection as a complete statement. Insert, update and
     * delete have no case for them and throw.
     */
    private static final int ARTICLE_SEARCH_INFO = 210;
    private static final int ARTICLE_SEARCH_ID = 220;
    private static final int ARTICLE_JOIN_MEDIA = 230;
    private static final int ARTICLE_JOIN_JOURNAL = 309;
    private static final int ARTICLE_JOIN_MEDIA_JOURNAL = 310;
    private static final int NEW_AIP_COUNT = 240;
    private static final int HIGHLIGHT = 260;
    private static final int ANNOUNCEMENT = 270;
    /**
     * NOTES and ACCESS_CONTROLLER are query-only raw-SQL codes as well; they differ only in how
     * their cursor is set up for change notifications.
     */
    private static final int NOTES = 271;
    private static final int ACCESS_CONTROLLER = 272;
    private static final int LICENSE = 280;
    private static final int AUTHENTICATION = 281;
    /**
     * Query-only raw-SQL code; the write methods reject it.
     */
    private static final int ARTICLES_JOIN_FILE_SIZE = 290;
    private static final int TOP_ARTICLES = 300;
    private static final int DATES = 301;
    private static final int OPEN_ACCESS = 302;
    private static final int FEED_CENTRAL_APP = 303;
    private static final int FEED_ENTRIES = 304;
    private static final int FEED_CENTRAL_JOURNAL = 305;
    private static final int JOURNAL_THEMES = 306;
    private static final int APP_THEME = 307;
    private static final int SEARCH_HISTORY = 308;
    private static final int USERS = 311;
    private static final int JOURNAL_USER = 312;
    private static final int SEQUENTIAL_DOWNLOAD_TABLE = 313;
    private static final int PARALLEL_DOWNLOAD_TABLE = 314;
    private static final int PUSH_SEGMENT_TABLE = 315;
    private static final int PUSH_SECTION_TABLE = 316;

    /**
     * Shared by all instances and filled once in the static initializer, before any request can
     * arrive. A path that is not registered matches as NO_MATCH (-1), which no case handles, so it
     * reaches the default branch and throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Assigned in onCreate, which Android runs before the request methods. Each method asks it for
     * a SQLiteDatabase on every call instead of keeping one in a field.
     */
    private DBHelper mDbHelper;

    static {
        // Every path is registered as a fixed single segment without wildcards. A URI with an
        // extra segment, such as a row id after journal, does not match and is rejected as
        // unknown.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "journal",
                JOURNALS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "article",
                ARTICLES);
        sURIMatcher
                .addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "issue", ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "journal_link",
                JOURNALS_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "config",
                CONFIG);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "society_link",
                SOCIETY_LINK);
        // The path section is served by the ARTICLES_REFERENCE code, and every switch maps that
        // code to the table named section.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "section",
                ARTICLES_REFERENCE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "article_media_type",
                ARTICLES_MEDIA);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "author",
                ARTICLES_AUTHORS);
        // Join paths like this one exist only so query can choose its SQL. They do not name tables
        // that the write methods touch.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "JournalJoinIssuesTbl",
                JOURNALS_JOIN_ISSUES);
        sURIMatcher
                .addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "ArticleJoinIssuesTbl",
                        ARTICLES_JOIN_ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "article_date",
                ARTICLE_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "aip_date", AIP_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "issue_date",
                ISSUE_DATE);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID",
                ISSUE_JOIN_ARTICLE);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "aim_and_scope",
                AIM_AND_SCOPE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "editors_and_board",
                EDITORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "file_size",
                FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "article_search_info",
                ARTICLE_SEARCH_INFO);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "article_search_id",
                ARTICLE_SEARCH_ID);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "article_count_media", ARTICLE_JOIN_MEDIA);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "ArticleJoinJournalTbl", ARTICLE_JOIN_JOURNAL);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "ArticleJoinJournalTbl", ARTICLE_JOIN_MEDIA_JOURNAL);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "new_aip_table", NEW_AIP_COUNT);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "highlight_object", HIGHLIGHT);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "announcements", ANNOUNCEMENT);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "notes_additional_info", NOTES);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "access_controller", ACCESS_CONTROLLER);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "license", LICENSE);


        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "AuthenticationTbl", AUTHENTICATION);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "ArticleJoinFileSizeTbl", ARTICLES_JOIN_FILE_SIZE);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "top_articles", TOP_ARTICLES);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "dates", DATES);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "open_access", OPEN_ACCESS);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "feed_central_app", FEED_CENTRAL_APP);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "feed_entries", FEED_ENTRIES);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "feed_central_journal", FEED_CENTRAL_JOURNAL);


        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "journal_themes", JOURNAL_THEMES);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "app_theme", APP_THEME);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider",
                "search_history", SEARCH_HISTORY);

        // Like the paths above, each of these six paths is spelled exactly as the table name that
        // the switches map its code to.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "users", USERS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "journal_user", JOURNAL_USER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "sequential_download", SEQUENTIAL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "parallel_download", PARALLEL_DOWNLOAD_TABLE);

        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "push_segment", PUSH_SEGMENT_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.exphem.database.provider", "push_section", PUSH_SECTION_TABLE);

    }

    @Override
    public boolean onCreate() {
        // No database is opened here; each request method asks the helper for a writable database
        // when it runs.
        mDbHelper = DBHelper.getInstance(getContext());
        return false;
    }

    /**
     * Deletes rows from the table chosen by the URI code and returns the count reported by
     * SQLiteDatabase.delete. A null where removes every row of that table.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        long startTime = System.currentTimeMillis();
        // The database is fetched before the URI is checked, so even an unknown URI opens the
        // writable database before the exception is thrown.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        int uriType = sURIMatcher.match(uri);
        // The empty start value is always replaced, because every non-default case assigns a name
        // and the default case throws.
        String table_name = "";
        switch (uriType) {
            case JOURNALS:
                table_name = "journal";
                break;
            case ARTICLES:
                table_name = "article";
                break;
            case ISSUES:
                table_name = "issue";
                break;
            case JOURNALS_LINK:
                table_name = "journal_link";
                break;
            case CONFIG:
                table_name = "config";
                break;
            case SOCIETY_LINK:
                table_name = "society_link";
                break;
            case ARTICLES_MEDIA:
                table_name = "article_media_type";
                break;
            case ARTICLES_REFERENCE:
                table_name = "section";
                break;
            case ARTICLES_AUTHORS:
                table_name = "author";
                break;
            case ARTICLE_DATE:
                table_name = "article_date";
                break;
            case AIM_AND_SCOPE:
                table_name = "aim_and_scope";
                break;
            case EDITORS:
                table_name = "editors_and_board";
                break;
            case FILE_SIZE:
                table_name = "file_size";
                break;
            case NEW_AIP_COUNT:
                table_name = "new_aip_table";
                break;
            case HIGHLIGHT:
                table_name = "highlight_object";
                break;

            case ANNOUNCEMENT:
                table_name = "announcements";
                break;
            case LICENSE:
                table_name = "license";
                break;

            case AUTHENTICATION:
                table_name = "AuthenticationTbl";
                break;

            case TOP_ARTICLES:
                table_name = "top_articles";
                break;
            case DATES:
                table_name = "dates";
                break;
            case OPEN_ACCESS:
                table_name = "open_access";
                break;
            case FEED_CENTRAL_APP:
                table_name = "feed_central_app";
                break;
            case FEED_ENTRIES:
                table_name = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                table_name = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                table_name = "journal_themes";
                break;
            case APP_THEME:
                table_name = "app_theme";
                break;
            case SEARCH_HISTORY:
                table_name = "search_history";
                break;
            case USERS:
                table_name = "users";
                break;
            case JOURNAL_USER:
                table_name = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                table_name = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                table_name = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                table_name = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                table_name = "push_section";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // where and selectionArgs go straight to SQLite, so each ? in where needs a matching entry
        // in selectionArgs.
        rowsDeleted = db.delete(table_name, where, selectionArgs);
        // Cursors from query whose notification URI is this request URI are told to reload. The
        // null observer argument means no observer is excluded from the notification.
        getContext().getContentResolver().notifyChange(uri, null);
        // The measured time covers fetching the database, the delete itself and the notification.
        long delElapsed = System.currentTimeMillis() - startTime;
        if (delElapsed > LONG_TIME) {
            // This Exception is never thrown. It exists only so that Log.d prints the current
            // stack trace and shows which caller issued the slow delete.
            Exception ex = new Exception();
            // The duration is computed again at this point, so the logged figure can be a few
            // milliseconds higher than delElapsed.
            Log.d("DbDebug", "Long executing delete, took "
                    + (System.currentTimeMillis() - startTime) + " ms");
            Log.d("DbDebug", "Delete: uri:" + uri + ", uritype: " + uriType,
                    ex);
        }
        // Returns 0 when where matches nothing; the notification has been sent in that case too.
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the table chosen by the URI code, applying a conflict rule chosen per
     * table. It then notifies observers of the request URI and returns a relative Uri built from
     * the path and the new row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long startTime = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        // Every case assigns id and the default case throws, so id is always set by the time it is
        // used after the switch.
        long id;

        String table_name;
        switch (uriType) {
            case JOURNALS:
                table_name = "journal";
                // With CONFLICT_REPLACE, SQLite deletes any existing row that clashes on a unique
                // or primary key and then inserts this one. Inserting the same journal key twice
                // therefore leaves a single row holding the later values.
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES:
                table_name = "article";
                // With CONFLICT_IGNORE, an existing article row with the same key is left
                // unchanged. insertWithOnConflict then returns -1, so the Uri returned below ends
                // in /-1.
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case ISSUES:
                table_name = "issue";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNALS_LINK:
                table_name = "journal_link";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case CONFIG:
                table_name = "config";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SOCIETY_LINK:
                table_name = "society_link";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case ARTICLES_MEDIA:
                table_name = "article_media_type";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_REFERENCE:
                table_name = "section";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_AUTHORS:
                table_name = "author";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLE_DATE:
                table_name = "article_date";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case AIM_AND_SCOPE:
                table_name = "aim_and_scope";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case EDITORS:
                table_name = "editors_and_board";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FILE_SIZE:
                table_name = "file_size";
                // file_size, announcements and license also use CONFLICT_IGNORE, so the first
                // stored row for a key is the one that stays. All the other tables use
                // CONFLICT_REPLACE.
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;

            case NEW_AIP_COUNT:
                table_name = "new_aip_table";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case HIGHLIGHT:
                table_name = "highlight_object";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ANNOUNCEMENT:
                table_name = "announcements";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case LICENSE:
                table_name = "license";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;

            case AUTHENTICATION:
                table_name = "AuthenticationTbl";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;


            case TOP_ARTICLES:
                table_name = "top_articles";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case DATES:
                table_name = "dates";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case OPEN_ACCESS:
                table_name = "open_access";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_APP:
                table_name = "feed_central_app";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_ENTRIES:
                table_name = "feed_entries";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_JOURNAL:
                table_name = "feed_central_journal";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_THEMES:
                table_name = "journal_themes";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case APP_THEME:
                table_name = "app_theme";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEARCH_HISTORY:
                table_name = "search_history";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case USERS:
                table_name = "users";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_USER:
                table_name = "journal_user";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                table_name = "sequential_download";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                table_name = "parallel_download";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SEGMENT_TABLE:
                table_name = "push_segment";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SECTION_TABLE:
                table_name = "push_section";
                id = sqlDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification is sent even when the row was ignored and nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);
        long insElapsed = System.currentTimeMillis() - startTime;
        if (insElapsed > LONG_TIME) {
            Exception ex = new Exception();
            Log.d("DbDebug", "Long executing insert, took "
                    + (System.currentTimeMillis() - startTime) + " ms");
            Log.d("DbDebug", "INSERT: uri:" + uri + ", uritype: " + uriType,
                    ex);
        }
        // Only the last path segment and the id are used, giving a relative Uri with no scheme or
        // authority. For example, inserting journal row 17 returns journal/17.
        return Uri.parse(uri.getLastPathSegment() + "/" + id);
    }

    /**
     * Each code runs one kind of read: a table query built from projection, selection,
     * selectionArgs and sortOrder; a raw statement where selection is the full SQL and the other
     * arguments are ignored; or the fixed join SQL from DatabaseQueries. The resulting cursor is
     * then given a notification URI so it reloads after matching writes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        long startTime = System.currentTimeMillis();
        // The catch only prints and re-throws. Only unchecked exceptions can come out of the try
        // block, so the method needs no throws clause.
        try {
            int uriType = sURIMatcher.match(uri);
            // Reads also go through the writable database.
            SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
            // Every non-default case assigns c before it is used, and the default case throws.
            Cursor c = null;
            switch (uriType) {
                case JOURNALS:
                    c = sqlDB.query("journal", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES:
                    c = sqlDB.query("article", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ISSUES:
                    c = sqlDB.query("issue", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNALS_LINK:
                    c = sqlDB.query("journal_link", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case CONFIG:
                    c = sqlDB.query("config", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case SOCIETY_LINK:
                    c = sqlDB.query("society_link", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_MEDIA:
                    c = sqlDB.query("article_media_type", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_REFERENCE:
                    c = sqlDB.query("section", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_AUTHORS:
                    c = sqlDB.query("author", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNALS_JOIN_ISSUES:
                    // projection, selection, selectionArgs and sortOrder are all ignored here; the
                    // entire statement comes from DatabaseQueries.
                    c = sqlDB.rawQuery(DatabaseQueries.getQueryForJournalIssueJoin(), null);
                    break;
                case ARTICLES_JOIN_ISSUES:
                    // the selection carries the full SQL statement
                    c = sqlDB.rawQuery(selection, null);
                    break;
                case ARTICLE_DATE:
                    c = sqlDB.query("article_date", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ISSUE_JOIN_ARTICLE:
                    // The caller passes the whole SQL statement as selection. The cursor watches
                    // the issue table's content URI rather than this join URI, and the early
                    // return skips the shared notification step below.
                    c = sqlDB.rawQuery(selection, null);
                    c.setNotificationUri(getContext().getContentResolver(),
                            JBSMContract.IssueTable.CONTENT_URI);
                    return c;
                case AIM_AND_SCOPE:
                    c = sqlDB.query("aim_and_scope", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case EDITORS:
                    c = sqlDB.query("editors_and_board", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                // These four codes share one branch: the caller's selection runs as a full SQL
                // statement with no bind arguments, so every value must already be written into
                // the text. FILE_SIZE is a plain table for insert, update and delete but a raw-SQL
                // code here.
                case FILE_SIZE:
                case ARTICLE_SEARCH_INFO:
                case ARTICLE_SEARCH_ID:
                case ARTICLE_JOIN_MEDIA:
                    c = sqlDB.rawQuery(selection, null);
                    break;

                case NEW_AIP_COUNT:
                    c = sqlDB.query("new_aip_table", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case HIGHLIGHT:
                    c = sqlDB.query("highlight_object", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;

                case ANNOUNCEMENT:
                    c = sqlDB.query("announcements", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case NOTES:
                    // Returned at once, so this cursor gets no notification URI from this method
                    // and is not refreshed by the notifications the write methods send.
                    c = sqlDB.rawQuery(selection, null);
                    return c;

                case ACCESS_CONTROLLER:
                    // Raw SQL like NOTES, but it continues to the notification step below and so
                    // watches the request URI.
                    c = sqlDB.rawQuery(selection, null);
                    break;
                case LICENSE:
                    c = sqlDB.query("license", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;

                case AUTHENTICATION:
                    c = sqlDB.query("AuthenticationTbl", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;

                case TOP_ARTICLES:
                    c = sqlDB.query("top_articles", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case DATES:
                    c = sqlDB.query("dates", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case OPEN_ACCESS:
                    c = sqlDB.query("open_access", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_CENTRAL_APP:
                    c = sqlDB.query("feed_central_app", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_ENTRIES:
                    // The distinct flag makes this a SELECT DISTINCT, so identical result rows
                    // collapse into one. The trailing null means no LIMIT is applied.
                    c = sqlDB.query(true, "feed_entries", projection,
                            selection, selectionArgs, null, null, sortOrder, null);
                    break;
                case FEED_CENTRAL_JOURNAL:
                    c = sqlDB.query("feed_central_journal", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNAL_THEMES:
                    c = sqlDB.query("journal_themes", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case APP_THEME:
                    c = sqlDB.query("app_theme", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEARCH_HISTORY:
                    c = sqlDB.query("search_history", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case USERS:
                    c = sqlDB.query("users", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNAL_USER:
                    c = sqlDB.query("journal_user", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEQUENTIAL_DOWNLOAD_TABLE:
                    c = sqlDB.query("sequential_download", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case PARALLEL_DOWNLOAD_TABLE:
                    c = sqlDB.query("parallel_download", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_JOIN_FILE_SIZE:
                    // Raw SQL taken from selection. This code is not listed in the checks below,
                    // so the cursor watches the request URI itself.
                    c = sqlDB.rawQuery(selection, null);
                    break;
                case PUSH_SEGMENT_TABLE:
                    c = sqlDB.query("push_segment", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case PUSH_SECTION_TABLE:
                    c = sqlDB.query("push_section", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;

                case ARTICLE_JOIN_JOURNAL:
                    c = sqlDB.rawQuery(selection, null);
                    break;

                case ARTICLE_JOIN_MEDIA_JOURNAL:
                    // Raw SQL taken from selection; the cursor watches the request URI.
                    c = sqlDB.rawQuery(selection, null);
                    break;


                // NO_MATCH, and any matched code without a case here, throws.
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Join and search cursors are pointed at a base table's content URI. They therefore
            // reload when a change is reported for that table rather than for the join path they
            // were queried with.
            if (uriType == ARTICLES_JOIN_ISSUES || uriType == ARTICLE_SEARCH_INFO) {
                c.setNotificationUri(getContext().getContentResolver(),
                        JBSMContract.ArticleTable.CONTENT_URI);
            } else if (uriType == JOURNALS_JOIN_ISSUES) {
                c.setNotificationUri(getContext().getContentResolver(),
                        JBSMContract.JournalsTable.CONTENT_URI);
            } else if (ARTICLE_JOIN_MEDIA == uriType) {
                c.setNotificationUri(getContext().getContentResolver(),
                        JBSMContract.ArticleTable.CONTENT_URI);
            } else {
                // Plain table cursors watch their own request URI, which is the URI that insert,
                // update and delete notify after writing to that table.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;
        } catch (Exception e) {
            // Prints the stack trace, then re-throws the same exception unchanged so callers still
            // see the original failure.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Updates rows of the table chosen by the URI code with contentValues and returns the number
     * changed. A null where updates every row of that table; join and raw-SQL codes throw.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String where,
                      String[] selectionArgs) {
        int rows = 0;
        long startTime = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String table_name;
        switch (uriType) {
            case JOURNALS:
                table_name = "journal";
                break;
            case ARTICLES:
                table_name = "article";
                break;
            case ISSUES:
                table_name = "issue";
                break;
            case JOURNALS_LINK:
                table_name = "journal_link";
                break;
            case CONFIG:
                table_name = "config";
                break;
            case SOCIETY_LINK:
                table_name = "society_link";
                break;

            case ARTICLES_REFERENCE:
                table_name = "section";
                break;
            case ARTICLES_MEDIA:
                table_name = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                table_name = "author";
                break;
            case ARTICLE_DATE:
                table_name = "article_date";
                break;
            // For aim_and_scope and editors_and_board the caller's selectionArgs are discarded.
            // Any filter must therefore be written literally into where, since ? placeholders in
            // it would have no values to bind.
            case AIM_AND_SCOPE:
                table_name = "aim_and_scope";
                // updated without selection arguments
                selectionArgs = null;
                break;
            case EDITORS:
                table_name = "editors_and_board";
                // updated without selection arguments
                selectionArgs = null;
                break;
            case FILE_SIZE:
                table_name = "file_size";
                break;
            case NEW_AIP_COUNT:
                table_name = "new_aip_table";
                break;
            case HIGHLIGHT:
                table_name = "highlight_object";
                break;
            case ANNOUNCEMENT:
                table_name = "announcements";
                break;
            case LICENSE:
                table_name = "license";
                break;

            case AUTHENTICATION:
                table_name = "AuthenticationTbl";
                break;

            case TOP_ARTICLES:
                table_name = "top_articles";
                break;
            case DATES:
                table_name = "dates";
                break;
            case OPEN_ACCESS:
                table_name = "open_access";
                break;
            case FEED_CENTRAL_APP:
                table_name = "feed_central_app";
                break;
            case FEED_ENTRIES:
                table_name = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                table_name = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                table_name = "journal_themes";
                break;
            case APP_THEME:
                table_name = "app_theme";
                break;
            case SEARCH_HISTORY:
                table_name = "search_history";
                break;
            case USERS:
                table_name = "users";
                break;
            case JOURNAL_USER:
                table_name = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                table_name = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                table_name = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                table_name = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                table_name = "push_section";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // rows is 0 when where matches no row; the notification below is sent either way.
        rows = sqlDB.update(table_name, contentValues, where, selectionArgs);
        // Reloads cursors that were queried with this same URI.
        getContext().getContentResolver().notifyChange(uri, null);

        // As in delete and insert, the elapsed time covers fetching the database, the update and
        // the notification.
        long updElapsed = System.currentTimeMillis() - startTime;
        if (updElapsed > LONG_TIME) {
            Exception ex = new Exception();
            Log.d("DbDebug", "Long executing update, took "
                    + (System.currentTimeMillis() - startTime) + " ms");
            // This log line records the where clause rather than the URI code, so the slow
            // update's target rows can be read from the log.
            Log.d("DbDebug", "Update: uri:" + uri + ", selection: " + where,
                    ex);
        }
        return rows;
    }

    /**
     * Applies the operations in list order inside one transaction on the helper's writable
     * database. Each ContentProviderOperation calls back into this provider's insert, update,
     * delete or query. Later operations can refer to earlier entries in results through back
     * references, which is why the array is passed to each call.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int numOperations = operations.size();
        // Sized to the list so that result i lines up with operation i. An empty list yields an
        // empty array after an empty transaction that commits.
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];
        // The nested calls each fetch the writable database again. Their writes fall under this
        // transaction when the helper hands back this same SQLiteDatabase, and the commit or
        // rollback below then covers them.
        db.beginTransaction();
        try {
            for (int i = 0; i < numOperations; i++) {
                // An exception from any operation leaves the loop before setTransactionSuccessful,
                // so endTransaction rolls back the earlier operations' writes. Change
                // notifications those calls have already sent are not taken back.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when the transaction was marked successful and rolls
            // back otherwise. Placing it in finally ensures the transaction is closed even when an
            // operation throws.
            db.endTransaction();
        }

        // Each entry holds what its operation returned: for example the Uri from insert, or the
        // row count from update or delete.
        return results;
    }

}
