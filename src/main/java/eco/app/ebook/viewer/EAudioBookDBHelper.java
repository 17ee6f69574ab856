/*
 * Keeps a local SQLite store of loaned audiobooks and EPUB file records. The first
 * getWritableDatabase call creates three tables: one row per audiobook per user, rows for
 * downloadable installments, and a table of EPUB file names, ids and DRM file counts. Every public
 * method follows the same cycle: openDataBase puts a writable handle in myDataBase, the method
 * inserts, deletes or queries, and closeDataBase closes it again, so no handle stays open between
 * calls. Audiobook rows are tied to LogonInfo.EBOOK_USER_ID as read at call time, while the EPUB
 * table has no user column.
 */
package eco.app.ebook.viewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.or.jaldavo.ebookread.common.LogonInfo;
import kr.or.jaldavo.ebookread.library.card.model.EBookdetailaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBookstreamaudioListVO;

public class EAudioBookDBHelper extends SQLiteOpenHelper
{
    private static String MANAGE_DB_NAME = "MYEAUDIOBOOKINFO";
    private static final Integer DB_VERSION = 1;
    /**
     * Holds an open handle only between openDataBase and closeDataBase inside one method; calling
     * closeDataBase first on a new helper dereferences null.
     */
    private SQLiteDatabase myDataBase;

    public EAudioBookDBHelper(Context context){
        super(context, MANAGE_DB_NAME, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE AUDIO_LOAN_SPECIES_INFO");
        query.append("(");
        query.append("USER_ID CHAR,");                      // 사용자아이디
        query.append("VOID CHAR,");                         //도서 아이디
        query.append("IMAGE_URL CHAR,");
        query.append("TITLE CHAR,");
        query.append("AUTHOR CHAR,");
        query.append("PLAY_TIME CHAR,");
        query.append("COMPOSE CHAR,");
        query.append("PUBLISHER CHAR,");
        query.append("TOTAL_SIZE CHAR,");
        query.append("TOTAL_STORY CHAR,");
        query.append("LOAN_DATE CHAR,");
        query.append("RETURN_DUE_DATE CHAR");

        query.append(");");
        db.execSQL(query.toString());
        // The unique index allows one row per user and book, so inserting the same USER_ID and
        // VOID twice makes insertEaudiobookData return -1.
        db.execSQL("CREATE UNIQUE INDEX SPECIES_COM_IDX ON AUDIO_LOAN_SPECIES_INFO(USER_ID,VOID);");

        // Installment rows have no unique key: several rows can share USER_ID and VOID, and
        // inserting the same installment again adds a duplicate.
        query = new StringBuilder();
        query.append("CREATE TABLE AUDIO_LOAN_BOOK_INFO");
        query.append("(");
        query.append("USER_ID CHAR,");                      // 사용자아이디
        query.append("VOID CHAR,");
        query.append("INSTALLMENTID CHAR,");
        query.append("INTITLE CHAR,");
        query.append("FILE_SIZE CHAR, ");
        query.append("DOWN_URL CHAR, ");
        query.append("PLAY_TIME CHAR,");
        query.append("DOWN_YN CHAR DEFAULT 'N'");
        query.append(")");
        db.execSQL(query.toString());
        db.execSQL("CREATE TABLE MY_EBOOK_INFO_TBL(_id INTEGER PRIMARY KEY AUTOINCREMENT, EPUB_FILE_NAME TEXT, EPUB_ID TEXT, DRM_FILE_COUNT INTEGER)");
    }

    /**
     * Empty: while DB_VERSION stays 1 this is never called, and raising the version without adding
     * steps here leaves the tables of an existing database unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDataBase(){
        // getWritableDatabase runs onCreate on the first call on a device where the database file
        // does not exist yet.
        myDataBase = this.getWritableDatabase();
    }

    public void closeDataBase(){
        myDataBase.close();
    }
    /**
     * 한권의 eaudiobook 도서 상세 정보를 등록한다.
     *
     * @param data : 도서 정보
     * @return long
     */
    public long insertEaudiobookData(EBookdetailaudioVO data) {

        // Receives the new row ID from insert, or -1 when SQLite rejects the row, e.g. a second
        // row for the same user and book.
        long dbResult = 0;


        openDataBase();	// DB 열기

        ContentValues cValues = new ContentValues();
        // The row is filed under the user signed in at call time, not a value carried by data; the
        // valid date of the VO is stored as RETURN_DUE_DATE.
        cValues.put("USER_ID", LogonInfo.EBOOK_USER_ID);
        cValues.put("VOID", data.getVoId());
        cValues.put("IMAGE_URL", data.getImageUrl());
        cValues.put("TITLE", data.getVoTitle());
        cValues.put("AUTHOR", data.getVoWriterNm());
        cValues.put("PLAY_TIME", data.getVoPlayTime());
        cValues.put("COMPOSE", data.getVoCompose());
        cValues.put("PUBLISHER", data.getVoPublisherNm());
        cValues.put("TOTAL_SIZE", data.getVoTotalSize());
        cValues.put("TOTAL_STORY", data.getVoTotalStory());
        cValues.put("LOAN_DATE", data.getVoLoanDate());
        cValues.put("RETURN_DUE_DATE", data.getValidDate());

        // 데이터 삽입 처리
        dbResult = myDataBase.insert("AUDIO_LOAN_SPECIES_INFO", null, cValues);

        closeDataBase();	// DB 닫기

        return dbResult;
    }
    /**
     * Adds one installment row for the current user; nothing stops duplicates, so each call adds a
     * row and returns its ID, or -1 on error.
     */
    public long insertstramEaudiobookData(EBookstreamaudioListVO data) {

        long dbResult = 0;

        openDataBase();	// DB 열기

        ContentValues cValues = new ContentValues();
        cValues.put("USER_ID", LogonInfo.EBOOK_USER_ID);
        cValues.put("VOID", data.getVoId());
        cValues.put("INSTALLMENTID", data.getInstallmentId());
        cValues.put("INTITLE", data.getIntitle());
        cValues.put("FILE_SIZE", data.getFilesize());
        cValues.put("DOWN_URL", data.getDownurl());
        cValues.put("PLAY_TIME", data.getPlaytime());
        // A new installment row is not downloaded yet.
        cValues.put("DOWN_YN", "N");

        // 데이터 삽입 처리
        dbResult = myDataBase.insert("AUDIO_LOAN_BOOK_INFO", null, cValues);

        closeDataBase();	// DB 닫기

        return dbResult;
    }
    /**
     * Without arguments, removes every audiobook row of every user, not only the signed-in one.
     */
    public void deletedetail() {
        openDataBase();	// DB 열기
        myDataBase.delete("AUDIO_LOAN_SPECIES_INFO", null, null);
        closeDataBase();
    }
    public void deletedetail(String voId) {
        openDataBase();	// DB 열기

        String whereArgs[] = new String[2];
        whereArgs[0] = String.valueOf(LogonInfo.EBOOK_USER_ID);
        // String.valueOf turns a null voId into the text "null", so a null argument deletes only
        // rows whose VOID is literally that text.
        whereArgs[1] = String.valueOf(voId);

        myDataBase.delete("AUDIO_LOAN_SPECIES_INFO",
                "USER_ID = ? " +
                "AND VOID = ?",
                whereArgs);

        closeDataBase();
    }
    /**
     * Clears all installment rows for all users.
     */
    public void deletestram() {
        openDataBase();	// DB 열기
        myDataBase.delete("AUDIO_LOAN_BOOK_INFO", null, null);
        closeDataBase();
    }
    /**
     * Removes every installment of one book for the current user, matched the same way as
     * deletedetail(String).
     */
    public void deletestram(String voId) {
        openDataBase();	// DB 열기

        String whereArgs[] = new String[2];
        whereArgs[0] = String.valueOf(LogonInfo.EBOOK_USER_ID);
        whereArgs[1] = String.valueOf(voId);

        myDataBase.delete("AUDIO_LOAN_BOOK_INFO",
                        "USER_ID = ? " +
                        "AND VOID = ?",
                whereArgs);

        closeDataBase();
    }
    /**
     * Matches voId against the VOID column for the current user. Only the first matching row is
     * read, and the result is null when none match.
     */
    public String getdetail(String voId){
        openDataBase();
        String resultStr = null;

        StringBuilder sQuery = new StringBuilder();
        sQuery.append("SELECT * FROM AUDIO_LOAN_BOOK_INFO ");
        sQuery.append("WHERE USER_ID = ? ");
        sQuery.append("AND VOID = ?");


        Cursor cursor = myDataBase.rawQuery(sQuery.toString(),
                new String[] { String.valueOf(LogonInfo.EBOOK_USER_ID), String.valueOf(voId) });

        // Rows come back in no set order, so when a book has several installments the
        // INSTALLMENTID returned is whichever row SQLite yields first.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            resultStr = cursor.getString(cursor.getColumnIndex("INSTALLMENTID"));
        }

        cursor.close();

        closeDataBase();

        return resultStr;
    }

    /**
     * audio book 도서 조회한다.
     */
    public String getselectaudiobook(){
        openDataBase();
        String resultStr = null;

        StringBuilder sQuery = new StringBuilder();
        sQuery.append("SELECT * FROM AUDIO_LOAN_SPECIES_INFO ");
        sQuery.append("WHERE USER_ID = ?");



        Cursor cursor = myDataBase.rawQuery(sQuery.toString(),
                new String[] { String.valueOf(LogonInfo.EBOOK_USER_ID) });

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // A user with several books gets only the VOID of the first row returned; null means
            // the user has none.
            resultStr = cursor.getString(cursor.getColumnIndex("VOID"));
        }

        cursor.close();

        closeDataBase();

        return resultStr;

    }

    /**
     * Epub 파일 정보 삭제 한다.
     */
    public void deleteEpubFile(){
        // Empties the EPUB table for all books.
        openDataBase();

        myDataBase.delete("MY_EBOOK_INFO_TBL", null, null);

        closeDataBase();
    }

    /**
     * Epub Id 에 해당하는 파일 정보를 삭제 한다.
     *
     * @param epubId : epub ID
     */
    public void deleteEpubFile(String epubId){
        openDataBase();

        myDataBase.delete("MY_EBOOK_INFO_TBL", "EPUB_ID=?", new String[] { String.valueOf(epubId) });

        closeDataBase();
    }

    /**
     * Same as deleteEpubFile(String) but matches EPUB_FILE_NAME, removing every row with that
     * name.
     */
    public void deleteEpubFileUsingEpubName(String epubFileName){
        openDataBase();

        myDataBase.delete("MY_EBOOK_INFO_TBL", "EPUB_FILE_NAME=?", new String[] { String.valueOf(epubFileName) });

        closeDataBase();
    }

    /**
     * Epub Id 에 해당하는 파일 이름을 조회 한다.
     *
     * @param epubId : epub ID
     */
    public String getEpubFileName(String epubId){
        openDataBase();
        String resultStr = null;

        StringBuilder sQuery = new StringBuilder();
        sQuery.append("SELECT _id, EPUB_FILE_NAME FROM ");
        sQuery.append("MY_EBOOK_INFO_TBL where EPUB_ID=?");


        Cursor cursor = myDataBase.rawQuery(sQuery.toString(), new String[] { String.valueOf(epubId) });

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            resultStr = cursor.getString(cursor.getColumnIndex("EPUB_FILE_NAME"));
        }

        cursor.close();

        closeDataBase();

        return resultStr;
    }

    /**
     * EpubFileName 해당되는 drmFileCount 을 조회 한다.
     *
     * @param epubFileName : epubFileName
     */
    public int getEpubDrmFileCount(String epubFileName){
        openDataBase();
        // Stays -1 when no row has this file name; if several rows share the name, the
        // DRM_FILE_COUNT of the first row is returned.
        int resultInt = -1;

        StringBuilder sQuery = new StringBuilder();
        sQuery.append("SELECT ");
        sQuery.append("DRM_FILE_COUNT FROM ");
        sQuery.append("MY_EBOOK_INFO_TBL where EPUB_FILE_NAME=?");


        Cursor cursor = myDataBase.rawQuery(sQuery.toString(), new String[] { String.valueOf(epubFileName) });

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            int intCol = cursor.getColumnIndex("DRM_FILE_COUNT");
            resultInt = cursor.getInt(intCol);
        }

        cursor.close();

        closeDataBase();

        return resultInt;
    }

    /**
     * EpubId 해당되는 파일 개수를 조회 한다.
     *
     * @param epubId : epubId
     */
    public int getEpubFileCount(String epubId){
        openDataBase();
        int resultInt = -1;

        StringBuilder sQuery = new StringBuilder();
        sQuery.append("SELECT count(_id) as count FROM ");
        sQuery.append("MY_EBOOK_INFO_TBL where EPUB_ID=?");


        Cursor cursor = myDataBase.rawQuery(sQuery.toString(), new String[] { String.valueOf(epubId) });

        // count() without GROUP BY always yields one row, so this returns 0 rather than -1 when no
        // row has the id.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            int intCol = cursor.getColumnIndex("count");
            resultInt = cursor.getInt(intCol);
        }

        cursor.close();

        closeDataBase();

        return resultInt;
    }
    /**
     * Counts rows by EPUB_FILE_NAME instead of EPUB_ID; 0 when none match, as in getEpubFileCount.
     */
    public int getEpubFileCountUsingEpubName(String epubFileName){
        openDataBase();
        int resultInt = -1;

        StringBuilder sQuery = new StringBuilder();
        sQuery.append("SELECT count(_id) as count FROM ");
        sQuery.append("MY_EBOOK_INFO_TBL where EPUB_FILE_NAME=?");


        Cursor cursor = myDataBase.rawQuery(sQuery.toString(), new String[] { String.valueOf(epubFileName) });

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            int intCol = cursor.getColumnIndex("count");
            resultInt = cursor.getInt(intCol);
        }

        cursor.close();

        closeDataBase();

        return resultInt;
    }
}
