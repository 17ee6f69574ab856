/*
 * Stores a reading app's local data in one SQLite file: per-book audio chapter lists, bookmarks, a
 * single saved reading position per book, and lists of recent and favorite books. The schema is
 * built in two stages. createDB makes the three base tables, then doUpgradeV3 adds bookmark
 * columns, the recent, favorite and cache tables, and indexes. Every stage-two statement goes
 * through doExecuteSQL, which logs and swallows errors, so the whole schema code can be rerun over
 * an existing database. Query methods return rows as lists of maps keyed by column name; write
 * methods open the helper's database for each call.
 */
package com.soltaza.thechaek.v3.addin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wiezon.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHander_v3 extends SQLiteOpenHelper {

    private static final String TAG = DBHander_v3.class.getSimpleName();
    private static final String DATABASE_NAME = "TheChaekDB.db";
    private static final String TABLE_NAME_AUDIO = "AUDIO_LIST";
    private static final String TABLE_NAME_BOOK_MARK = "BOOK_MARK_LIST";
    private static final String TABLE_NAME_BOOK_READ = "BOOK_READ_LIST";
    private static final String TABLE_NAME_RECENT_BOOK = "BOOK_RECENT_LIST";
    private static final String TABLE_NAME_FAVORITE_BOOK = "BOOK_FAVORITE_LIST";
    private static final String TABLE_NAME_BOOKINFO_CACHE = "BOOKINFO_CACHE";


    /**
     * The file opened is always DATABASE_NAME. SQLiteOpenHelper compares version with the version
     * stored in that file to decide whether onCreate or onUpgrade runs on first access.
     */
    public DBHander_v3(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    /**
     * Order matters: BOOK_MARK_LIST must exist before doUpgradeV3 runs its ALTER TABLE statements
     * and creates its index, or those statements fail and are only logged.
     */
    public void onCreate(SQLiteDatabase db) {
        createDB(db, TABLE_NAME_AUDIO);
        createDB(db, TABLE_NAME_BOOK_MARK);
        createDB(db, TABLE_NAME_BOOK_READ);

        doUpgradeV3(db);
    }

    /**
     * Only the three names tested below create anything; any other table name is silently ignored.
     * A CREATE TABLE on a table that already exists throws, and the catch below just logs it, so
     * repeated calls leave existing tables and rows untouched.
     */
    public void createDB(SQLiteDatabase db, String table) {
        try {
            if (table.equals(TABLE_NAME_AUDIO)) {
                StringBuffer sql = new StringBuffer();

                sql.append("")
                        .append("	CREATE TABLE " + TABLE_NAME_AUDIO + "(		")
                        .append("		bookId	     VARCHAR(20),		")
                        .append("		fileName	 TEXT,				")
                        .append("		pageNo	     VARCHAR(50),		")
                        .append("		chapter	     VARCHAR(50),		")
                        .append("		contentsKey	 TEXT				")
                        .append("	)									");
                db.execSQL(sql.toString());
            } else if (table.equals(TABLE_NAME_BOOK_MARK)) {
                StringBuffer sql = new StringBuffer();

                sql.append("")
                        .append("	CREATE TABLE " + TABLE_NAME_BOOK_MARK + "(		")
                        .append("		bookId	     VARCHAR(20),		")
                        .append("		pageNo	     VARCHAR(50),		")
                        .append("		chapter	     VARCHAR(50),		")
                        .append("		time	     VARCHAR(50),		")
                        .append("		idx	         INTEGER,			")
                        .append("		contentsKey	 TEXT				")
                        .append("	)									");
                db.execSQL(sql.toString());
            } else if (table.equals(TABLE_NAME_BOOK_READ)) {
                StringBuffer sql = new StringBuffer();

                sql.append("")
                        .append("	CREATE TABLE " + TABLE_NAME_BOOK_READ + "(		")
                        .append("		bookId	     VARCHAR(20),		")
                        .append("		uid		     VARCHAR(20),		")
                        .append("		idx	         INTEGER,			")
                        .append("		pageNo	     VARCHAR(50),		")
                        .append("		time	     INTEGER    		")
                        .append("	)									");
                db.execSQL(sql.toString());
            }
        } catch (Exception e) {
            Log.d(TAG, "EX22: " + e.getMessage());
        }
    }

    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        createDB(db, TABLE_NAME_AUDIO);
        createDB(db, TABLE_NAME_BOOK_READ);

        doUpgradeV3(db);

        db.close();
    }

    /**
     * seekposition, language and regdate are columns added by doUpgradeV3, so this insert depends
     * on that having run. regdate is epoch milliseconds from Date.getTime(). time is stored as
     * text, because the bookmark table declares it VARCHAR.
     */
    public void addBookmark(String bookId, String chapter, String pageNo, int idx, String time, int seekposition, String language) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("bookId", bookId);
        val.put("pageNo", pageNo);
        val.put("idx", idx);
        val.put("chapter", chapter);
        val.put("time", time);
        val.put("language", language);
        val.put("seekposition", seekposition);
        val.put("regdate", new Date().getTime());
        db.insert(TABLE_NAME_BOOK_MARK, null, val);
        db.close();
    }

    /**
     * language must not be null. An empty language drops the language condition, so bookmarks in
     * every language at that bookId, pageNo and seekposition are removed. seekposition is an int
     * placed into the SQL text, while the strings go in as bound arguments. Returns true whether
     * or not any row matched.
     */
    public boolean deleteBookMark(String bookId, String pageNo, int seekposition, String language) {
        SQLiteDatabase db = getWritableDatabase();
        if (language.length() != 0) {
            String sql = "bookId = ? AND pageNo = ? AND seekposition =  " + seekposition + " AND language = ?";
            db.delete(TABLE_NAME_BOOK_MARK, sql, new String[]{String.valueOf(bookId), String.valueOf(pageNo), language});
        } else {
            String sql = "bookId = ? AND pageNo = ? AND seekposition =  " + seekposition;
            db.delete(TABLE_NAME_BOOK_MARK, sql, new String[]{String.valueOf(bookId), String.valueOf(pageNo)});
        }
        db.close();

        return true;
    }

    /**
     * Returns every bookmark row for bookId as a map, or an empty list when none match. The rows
     * have no ORDER BY, so the caller gets them in whatever order SQLite returns.
     */
    public List<Map<String, Object>> getBookMark(String bookId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String sql = "Select * FROM " + TABLE_NAME_BOOK_MARK + " WHERE bookId = ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(bookId)});

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String chapter = c.getString(c.getColumnIndex("chapter"));

                    map.put("pageNo", c.getString(c.getColumnIndex("pageNo")));
                    map.put("chapter", chapter);
                    map.put("time", c.getString(c.getColumnIndex("time")));
                    map.put("idx", c.getInt(c.getColumnIndex("idx")));
                    map.put("language", c.getString(c.getColumnIndex("language")));

                    int position = 0;
                    // Rows written before the seekposition column was added by ALTER TABLE hold
                    // NULL there; such rows are reported as position 0 instead of failing or
                    // returning null.
                    if (!c.isNull(c.getColumnIndex("seekposition"))) {
                        position = c.getInt(c.getColumnIndex("seekposition"));
                    }
                    map.put("seekposition", position);

                    list.add(map);
                } while (c.moveToNext());
            }
        }

        return list;
    }

    /**
     * Calls deleteChapterAll first, then writes one AUDIO_LIST row per map, all stamped with the
     * given bookId. The map's own values are stored as text.
     */
    public void addChapterAll(String bookId, List<Map<String, Object>> list) {
        deleteChapterAll(bookId);
        SQLiteDatabase db = getWritableDatabase();

        for (Map<String, Object> item : list) {
            ContentValues val = new ContentValues();
            val.put("bookId", bookId);
            val.put("fileName", CommonUtil.getString(item, "fileName", ""));
            val.put("pageNo", CommonUtil.getString(item, "pageNo", ""));
            val.put("chapter", CommonUtil.getString(item, "chapter", ""));
            val.put("contentsKey", CommonUtil.getString(item, "contentsKey", ""));
            db.insert(TABLE_NAME_AUDIO, null, val);
        }

        db.close();
    }

    /**
     * Returns one map per AUDIO_LIST row for bookId, in the order the cursor yields them. The
     * chapter value is blanked on repeats, as the next steps show.
     */
    public List<Map<String, Object>> getChapter(String bookId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String sql = "Select * FROM " + TABLE_NAME_AUDIO + " WHERE bookId = ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(bookId)});

        if (c != null) {
            String prevChapter = "";
            if (c.moveToFirst()) {
                do {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String chapter = c.getString(c.getColumnIndex("chapter"));

                    map.put("fileName", c.getString(c.getColumnIndex("fileName")));
                    map.put("pageNo", c.getString(c.getColumnIndex("pageNo")));
                    // a chapter title is only shown on its first entry
                    map.put("chapter", !prevChapter.equals(chapter) ? chapter : "");
                    map.put("contentsKey", c.getString(c.getColumnIndex("contentsKey")));

                    list.add(map);

                    // The comparison is only with the row just before. For example, chapters A, A,
                    // B, A come out as A, "", B, A: a title reappears whenever a different chapter
                    // sits between its rows.
                    prevChapter = chapter;
                } while (c.moveToNext());
            }
        }

        return list;
    }

    /**
     * The result is true only when AUDIO_LIST held at least one row when the check ran, and false
     * for an empty table.
     */
    public boolean deleteChapterAll(String bookId) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();

        String sql = "Select * FROM " + TABLE_NAME_AUDIO;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            db.delete(TABLE_NAME_AUDIO, "", null);
            cursor.close();

            result = true;
        }
        db.close();

        return result;
    }

    /**
     * deleteTag runs first, so BOOK_READ_LIST keeps at most one saved position per bookId. Each
     * call replaces the earlier position rather than adding a history row. time is stored as an
     * integer here, unlike the bookmark table.
     */
    public void addTag(String bookId, String uid, int idx, String pageNo, int time) {
        deleteTag(bookId);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("bookId", bookId);
        val.put("uid", uid);
        val.put("idx", idx);
        val.put("pageNo", pageNo);
        val.put("time", time);
        db.insert(TABLE_NAME_BOOK_READ, null, val);
        db.close();
    }

    /**
     * The result is false when no row for bookId existed beforehand, and true when rows were found
     * and the delete ran.
     */
    public boolean deleteTag(String bookId) {
        boolean result = true;
        String sql = "Select * FROM " + TABLE_NAME_BOOK_READ + " where bookId = ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId)});

        if (cursor.moveToFirst()) {
            do {
                sql = "bookId = ? ";
                db.delete(TABLE_NAME_BOOK_READ, sql, new String[]{String.valueOf(bookId)});
                cursor.close();
            } while (cursor.moveToNext());
        } else {
            result = false;
        }
        db.close();

        return result;

    }

    /**
     * bookId must not be null, since equals is called on it. An empty bookId switches the lookup
     * to uid. Only the first matching row is read; with no match the returned map is empty rather
     * than null.
     */
    public Map<String, Object> getTag(String uid, String bookId) {
        Map<String, Object> map = new HashMap<String, Object>();
        String sql;
        String arg;

        if (!bookId.equals("")) {
            sql = "Select * FROM " + TABLE_NAME_BOOK_READ + " WHERE bookId = ?";
            arg = bookId;
        } else {
            sql = "Select * FROM " + TABLE_NAME_BOOK_READ + " WHERE uid = ?";
            arg = String.valueOf(uid);
        }

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{arg});

        if (c != null) {
            if (c.moveToFirst()) {
                map.put("uid", c.getString(c.getColumnIndex("uid")));
                map.put("bookId", c.getString(c.getColumnIndex("bookId")));
                map.put("idx", c.getInt(c.getColumnIndex("idx")));
                map.put("pageNo", c.getString(c.getColumnIndex("pageNo")));
                map.put("time", c.getInt(c.getColumnIndex("time")));
            }
        }

        return map;
    }

    /**
     * The upgrade drops nothing. onCreate's CREATE TABLE statements fail on the existing tables
     * and are logged, and doUpgradeV3 adds only the tables, columns and indexes that are missing,
     * so stored rows survive a version bump.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        onCreate(db);

        doUpgradeV3(db);
    }

    /**
     * Any exception is logged under the same tag createDB uses and then discarded. A failing
     * statement therefore never stops the statements after it in doUpgradeV3.
     */
    protected void doExecuteSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.d(TAG, "EX22: " + e.getMessage());
        }
    }

    /**
     * bookid is the primary key of BOOK_RECENT_LIST. SQLiteDatabase.insert reports a conflict by
     * returning -1 instead of throwing, so adding a bookid that is already listed leaves the old
     * row unchanged. regdate and lastaccessdate get the same epoch-millisecond value.
     */
    public void addRecentBook(String bookid, String tagid, String jsondata) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            Date nowDate = new Date();
            ContentValues values = new ContentValues();
            values.put("bookid", bookid);
            values.put("tagid", tagid);
            values.put("regdate", nowDate.getTime());
            values.put("lastaccessdate", nowDate.getTime());
            values.put("jsondata", jsondata);

            db.insert(TABLE_NAME_RECENT_BOOK, null, values);

            db.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }
    }

    /**
     * Sets lastaccessdate to the current time for the matching bookid. Because getRecentBookList
     * sorts by that column in descending order, this moves the book to the front of the list. No
     * row is created when the bookid is absent.
     */
    public void updateRecentBook(String bookid, String jsondata) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            Date nowDate = new Date();
            ContentValues values = new ContentValues();
            values.put("lastaccessdate", nowDate.getTime());

            db.update(TABLE_NAME_RECENT_BOOK, values, "bookid = ?", new String[]{String.valueOf(bookid)});

            db.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }
    }

    /**
     * The condition names bookId while the column is declared bookid. SQLite column names are
     * case-insensitive, so this matches that column.
     */
    public void delRecentBook(String bookid) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.delete(TABLE_NAME_RECENT_BOOK, "bookId = ?", new String[]{String.valueOf(bookid)});

            this.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }
    }

    /**
     * Sorted newest access first. Unlike getRecentBookList, both timestamps are turned back into
     * java.util.Date objects, so callers of the two lists get different value types for regdate
     * and lastaccessdate. Any failure is logged and whatever was collected so far is returned,
     * possibly an empty list.
     */
    public ArrayList<Map<String, Object>> getFavoriteBookList() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = this.getReadableDatabase();
            c = db.rawQuery("Select * FROM " + TABLE_NAME_FAVORITE_BOOK + " order by lastaccessdate desc", null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("bookid", c.getString(c.getColumnIndex("bookid")));
                        map.put("tagid", c.getString(c.getColumnIndex("tagid")));
                        long regdate = c.getLong(c.getColumnIndex("regdate"));
                        map.put("regdate", new Date(regdate));
                        long lastaccessdate = c.getLong(c.getColumnIndex("lastaccessdate"));
                        map.put("lastaccessdate", new Date(lastaccessdate));
                        map.put("jsondata", c.getString(c.getColumnIndex("jsondata")));

                        list.add(map);
                    } while (c.moveToNext());
                }
            }

            if (c != null)
                c.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }

        return list;
    }

    /**
     * Returns at most one map, because bookid is the table's primary key. An empty list means the
     * book is not a favorite, or the query failed and was logged.
     */
    public ArrayList<Map<String, Object>> getFavoriteBookList(String bookid) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String sql = "Select * FROM " + TABLE_NAME_FAVORITE_BOOK + " where bookId = ?";
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = this.getReadableDatabase();
            c = db.rawQuery(sql, new String[]{String.valueOf(bookid)});

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("bookid", c.getString(c.getColumnIndex("bookid")));
                        map.put("tagid", c.getString(c.getColumnIndex("tagid")));
                        long regdate = c.getLong(c.getColumnIndex("regdate"));
                        map.put("regdate", new Date(regdate));
                        long lastaccessdate = c.getLong(c.getColumnIndex("lastaccessdate"));
                        map.put("lastaccessdate", new Date(lastaccessdate));
                        map.put("jsondata", c.getString(c.getColumnIndex("jsondata")));

                        list.add(map);
                    } while (c.moveToNext());
                }
            }

            if (c != null)
                c.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }

        return list;
    }

    public void delFavoriteBook(String bookid) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.delete(TABLE_NAME_FAVORITE_BOOK, "bookId = ?", new String[]{String.valueOf(bookid)});

            this.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }
    }

    /**
     * Like addRecentBook: bookid is the primary key, so adding an existing favorite again does not
     * create a second row. Both timestamps start equal.
     */
    public void addFavoriteBook(String bookid, String tagid, String jsondata) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            Date nowDate = new Date();
            ContentValues values = new ContentValues();
            values.put("bookid", bookid);
            values.put("tagid", tagid);
            values.put("regdate", nowDate.getTime());
            values.put("lastaccessdate", nowDate.getTime());
            values.put("jsondata", jsondata);

            db.insert(TABLE_NAME_FAVORITE_BOOK, null, values);

            db.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }
    }


    /**
     * Sorted by lastaccessdate, newest first. regdate and lastaccessdate stay as raw
     * epoch-millisecond Long values rather than Date objects.
     */
    public ArrayList<Map<String, Object>> getRecentBookList() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = this.getReadableDatabase();
            c = db.rawQuery("Select * FROM " + TABLE_NAME_RECENT_BOOK + " order by lastaccessdate desc", null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("bookid", c.getString(c.getColumnIndex("bookid")));
                        map.put("tagid", c.getString(c.getColumnIndex("tagid")));
                        map.put("regdate", c.getLong(c.getColumnIndex("regdate")));
                        map.put("lastaccessdate", c.getLong(c.getColumnIndex("lastaccessdate")));
                        map.put("jsondata", c.getString(c.getColumnIndex("jsondata")));

                        list.add(map);
                    } while (c.moveToNext());
                }
            }

            if (c != null)
                c.close();
        } catch (Exception e) {
            Log.d(TAG, "EXDB: " + e.getMessage());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Log.d(TAG, "EXDB22: " + e.getMessage());
            }
        }

        return list;
    }

    /**
     * Each statement is independent and may already have been applied. On a second run, the
     * duplicate-column and existing-table errors are logged by doExecuteSQL and skipped, so
     * calling this from onCreate, onUpgrade and clearDB leaves the schema unchanged.
     */
    public void doUpgradeV3(SQLiteDatabase db) {
        doExecuteSQL(db, "CREATE INDEX BOOK_MARK_LIST_INDEX_bookId ON BOOK_MARK_LIST(bookId);");
        // ALTER TABLE ADD COLUMN fills existing rows with NULL. getBookMark relies on this when it
        // maps a null seekposition to 0.
        doExecuteSQL(db, "ALTER TABLE BOOK_MARK_LIST ADD COLUMN seekposition LONG");
        doExecuteSQL(db, "ALTER TABLE BOOK_MARK_LIST ADD COLUMN regdate DATETIME");
        doExecuteSQL(db, "ALTER TABLE BOOK_MARK_LIST ADD COLUMN language VARCHAR(255);");

        // bookid as PRIMARY KEY keeps one recent entry per book. The NOT NULL columns make an
        // insert fail when tagid or jsondata is null, and that failure is caught and logged in
        // addRecentBook.
        doExecuteSQL(db, "CREATE TABLE " + TABLE_NAME_RECENT_BOOK + "("
                + "	bookid VARCHAR(50) NOT NULL PRIMARY KEY,	"
                + "	tagid VARCHAR(50) NOT NULL,	"
                + "	regdate DATETIME NOT NULL,	"
                + "	lastaccessdate DATETIME NOT NULL,	" + " jsondata text NOT NULL	" + ");");
        doExecuteSQL(db, "CREATE INDEX BOOK_RECENT_LIST_INDEX_tagid ON " + TABLE_NAME_RECENT_BOOK + "(tagid);");
        doExecuteSQL(db, "CREATE INDEX BOOK_RECENT_LIST_INDEX_regdate ON " + TABLE_NAME_RECENT_BOOK + "(regdate);");
        doExecuteSQL(db, "CREATE INDEX BOOK_RECENT_LIST_INDEX_lastaccessdate ON " + TABLE_NAME_RECENT_BOOK + "(lastaccessdate);");


        doExecuteSQL(db, "create table " + TABLE_NAME_BOOKINFO_CACHE + " (boookid varchar(50) NOT NULL PRIMARY KEY, jsondata text NOT NULL )");

        // Same layout as BOOK_RECENT_LIST, with one favorite row per bookid. The indexes below
        // back the lastaccessdate ordering used by getFavoriteBookList.
        doExecuteSQL(db, "CREATE TABLE " + TABLE_NAME_FAVORITE_BOOK + "("
                + "	bookid VARCHAR(50) NOT NULL PRIMARY KEY,	"
                + "	tagid VARCHAR(50) NOT NULL,	"
                + "	regdate DATETIME NOT NULL,	"
                + "	lastaccessdate DATETIME NOT NULL,	" + " jsondata text NOT NULL	" + ");");
        doExecuteSQL(db, "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_tagid ON " + TABLE_NAME_FAVORITE_BOOK + "(tagid);");
        doExecuteSQL(db, "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_regdate ON " + TABLE_NAME_FAVORITE_BOOK + "(regdate);");
        doExecuteSQL(db, "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_lastaccessdate ON " + TABLE_NAME_FAVORITE_BOOK + "(lastaccessdate);");
    }
}
