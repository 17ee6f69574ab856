/*
 * Stand-in for the vendor EPUB3 viewer module's database (kr.co.smartandwise.eco_epub3_module): the viewer's own
 * table of downloaded books (content id, unpacked root folder, the viewer parameter as Base64 text).
 */
package kr.co.smartandwise.eco_epub3_module.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.smartandwise.eco_epub3_module.Model.Book;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    /** One helper per application (a new one when the application is another, as between hosted test runs). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, "eco_epub3_viewer.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE VIEWER_BOOK (CONTENT_ID TEXT PRIMARY KEY, ROOT_PATH TEXT, BOOK_DATA TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertOrUpdateBook(String contentId, String rootPath, String bookData) {
        ContentValues values = new ContentValues();
        values.put("CONTENT_ID", contentId);
        values.put("ROOT_PATH", rootPath);
        values.put("BOOK_DATA", bookData);
        getWritableDatabase().insertWithOnConflict("VIEWER_BOOK", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Book getBookById(String contentId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT CONTENT_ID, ROOT_PATH, BOOK_DATA FROM VIEWER_BOOK WHERE CONTENT_ID=?", new String[] {contentId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            Book book = new Book();
            book.setContentId(c.getString(0));
            book.setRootPath(c.getString(1));
            book.setBookData(c.getString(2));
            return book;
        }
    }

    public void updateBookById(String contentId, String bookData) {
        ContentValues values = new ContentValues();
        values.put("BOOK_DATA", bookData);
        getWritableDatabase().update("VIEWER_BOOK", values, "CONTENT_ID=?", new String[] {contentId});
    }

    public void deleteBook(String contentId) {
        getWritableDatabase().delete("VIEWER_BOOK", "CONTENT_ID=?", new String[] {String.valueOf(contentId)});
    }
}
