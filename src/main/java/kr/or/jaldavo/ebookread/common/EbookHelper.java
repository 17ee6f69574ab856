/*
 * Saves one e-book login, a library code and a user id, in EBOOK_ACCOUNT_TBL of imla_ebook.db and
 * copies it to and from the static fields of LogonInfo. Each static method builds its own helper,
 * opens the database and closes both before returning, so no setup call is needed first.
 * readEbookAccount fills LogonInfo from the first row, then lets a non-empty id from
 * CommonUtil.getEbookUserId replace the stored user id.
 */
package kr.or.jaldavo.ebookread.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EbookHelper extends SQLiteOpenHelper {

	public EbookHelper(Context context) {
		this(context, "imla_ebook.db", null, 1);
	}

	public EbookHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first lets onUpgrade reuse onCreate to rebuild the table empty.
		String sql = "drop table if exists EBOOK_ACCOUNT_TBL";
		db.execSQL(sql);
		
		sql = "create table EBOOK_ACCOUNT_TBL (_id integer primary key autoincrement, "
			+ "LIB_CODE text, USER_ID text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
	public static void readEbookAccount(Context context) {
		EbookHelper helper = new EbookHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select LIB_CODE, USER_ID from EBOOK_ACCOUNT_TBL", null);
		
		// Only the first row is read. With no rows, LogonInfo keeps the values it already had.
		if (cursor.moveToNext()) {
			LogonInfo.EBOOK_LIBRARY_CODE = cursor.getString(cursor.getColumnIndex("LIB_CODE"));
			LogonInfo.EBOOK_USER_ID = cursor.getString(cursor.getColumnIndex("USER_ID"));
		}
		
		cursor.close();
		// 로그인은 아이디를 property_value/EBOOK_USER_ID에 저장한다 (CommonUtil.setEbookUserId).
		String userId = eco.app.com.util.CommonUtil.getEbookUserId(context);
		// An empty string keeps the id read from the table. A null return from getEbookUserId
		// would throw here.
		if (userId.length() > 0)
			LogonInfo.EBOOK_USER_ID = userId;
		
		db.close();
		helper.close();
	}
	
	public static void writeEbookAccount(Context context) {
		EbookHelper helper = new EbookHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Each call appends another row. Nothing in this method removes earlier rows; only
		// deleteEbookAccount does.
		db.execSQL("insert into EBOOK_ACCOUNT_TBL values (null, ?, ?);",
				new Object[] { LogonInfo.EBOOK_LIBRARY_CODE, LogonInfo.EBOOK_USER_ID });
		
		db.close();
		helper.close();
	}
	
	public static void deleteEbookAccount(Context context) {
		EbookHelper helper = new EbookHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.execSQL("delete from EBOOK_ACCOUNT_TBL;");
		
		db.close();
		helper.close();
	}
}
