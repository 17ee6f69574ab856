/*
 * Stores saved library accounts in table LIB_INFO_TBL of the SQLite file imlaebook.sqlite and maps
 * rows to Library objects. Every public data method opens the writable database into mDatabase,
 * runs its statement or query and closes it again, so instances keep no connection open between
 * calls. A row's zero-based seq is its _id minus 1, and getLib(col, seq) reverses that. The class
 * also keeps in step with the shared Library.libraries list: updateUserId edits matching entries,
 * and getLib returns the list entry with the same code in place of the freshly read object.
 */
package kr.or.jaldavo.ebookread.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.common.domain.Library;

public class AccountHelper extends SQLiteOpenHelper{
	/**
	 * Set by openDataBase and closed by closeDataBase. It only holds a usable connection between
	 * those two calls.
	 */
	private SQLiteDatabase mDatabase;
	
	public AccountHelper(Context context) {
		this(context, "imlaebook.sqlite", null, 1);
	}
	
	public AccountHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first makes onCreate work as a full reset, which onUpgrade relies on.
		String sql = "drop table if exists LIB_INFO_TBL";
		db.execSQL(sql);
		
		sql = "create table LIB_INFO_TBL (_id integer primary key autoincrement, "
			+ "LIB_NAME text, LIB_CODE text, USER_ID text, LEVEL text, LATITUDE real, LONGITUDE real);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change recreates the table empty, discarding every stored account.
		onCreate(db);
	}
	
	public void openDataBase() {
		mDatabase = getWritableDatabase();
	}
	
	public void closeDataBase() {
		// Throws NullPointerException if openDataBase has never run on this instance.
		mDatabase.close();
	}
	
	public String[] getLibCodes() {
		return getLibValues("LIB_CODE");
	}
	
	public String[] getLibNames() {
		return getLibValues("LIB_NAME");
	}
	
	private String[] getLibValues(String col) {
		String[] values = null;
		
		openDataBase();
		
		// Ordering by _id puts the arrays in row-id order, so getLibCodes()[i] and
		// getLibNames()[i] describe the same row as long as the table does not change between the
		// two calls.
		String sql = "select _id, " + col + " from LIB_INFO_TBL order by _id asc";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		
		if (cursor != null) {
			// An empty table yields a zero-length array, not null.
			values = new String[cursor.getCount()];
			
			for (int i=0; i<cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				values[i] = cursor.getString(cursor.getColumnIndex(col));
			}
			cursor.close();
		}
		
		closeDataBase();
		
		return values;
	}
	
	public void updateUserId(String libCode, String userid, String level) {
		/**
		 * 아이디와 회원등급을 업데이트하는 메소드
		 * 
		 * #param libCode	도서관 코드
		 * #param userid	업데이트할 아이디
		 * #param level		도서관 회원등급
		 */
		
		openDataBase();
		
		// 업데이트할 값들을 셋팅
		ContentValues values = new ContentValues();
		values.put("USER_ID", userid);
		values.put("LEVEL", level);
		
		// 해당 도서관의 값 업데이트
		mDatabase.update("LIB_INFO_TBL", values, "LIB_CODE=?", new String[] { libCode });
		
		closeDataBase();
		
		// 업데이트된 값으로 Library 객체 resource 업데이트
		for (Library library : Library.libraries) {
			if (libCode.equals(library.getCode())) {
				library.setUserid(userid);
				library.setLevel(level);
			}
		}
	}
	
	public void DeleteAllAccount() {
		/**
		 * 저장된 계정을 모두 삭제하는 메소드
		 */
		
		openDataBase();
		
		mDatabase.execSQL("delete from LIB_INFO_TBL;");
		
		closeDataBase();
	}
	
	public void DeleteAccountByLibrary(String libCode) {
		/**
		 * 하나의 도서관 계정을 삭제하는 메소드
		 * 
		 * @param libCode	삭제할 계정의 도서관 코드
		 */
		
		openDataBase();
		
		mDatabase.execSQL("delete from LIB_INFO_TBL where LIB_CODE = ?;", new Object[] { libCode });
		
		closeDataBase();
	}
	
	public void DeleteAccountByLogin(String userid) {
		/**
		 * 아이디로 저장된 도서관 계정을 삭제하는 메소드
		 * 
		 * @param userid	삭제할 계정의 아이디
		 */
		
		openDataBase();
		
		mDatabase.execSQL("delete from LIB_INFO_TBL where USER_ID = ?;", new Object[] { userid });
		
		closeDataBase();
	}
	
	public int getLibOrder(String libCode) {
		/**
		 * 첫 번째로 저장된 도서관의 순서를 반환하는 메소드
		 * 
		 * @param libCode - 사용되지 않음
		 */
		
		int libOrder = 0;
		
		openDataBase();
		
		// There is no order by clause, so the row read first is whichever one SQLite returns
		// first.
		Cursor cursor = mDatabase.rawQuery("select _id from LIB_INFO_TBL", null);

		if (cursor != null) {
			// With an empty table, libOrder stays 0. That is the same result as a first row with
			// _id 1.
			if (cursor.getCount() != 0) {
				// cursor를 첫번째로 이동
				cursor.moveToFirst();
				
				// 첫 번째 행의 _id로 순서를 구함
				libOrder = cursor.getInt(cursor.getColumnIndex("_id")) - 1;
				
				cursor.close();
			}
		}	
		
		closeDataBase();
		
		return libOrder;
	}
	
	public List<Library> getLibs() {
		/**
		 * 저장된 계정 목록을 반환하는 메소드
		 * 
		 * @return List<Library>	계정 목록
		 */

		List<Library> libs = new ArrayList<Library>();
		
		openDataBase();
		
		String sql = "select _id, LIB_CODE, LIB_NAME, USER_ID, LEVEL, LATITUDE, LONGITUDE from LIB_INFO_TBL";
		
		Cursor cursor = mDatabase.rawQuery(sql, null);
		
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				
				Library lib;
				while (cursor.moveToNext()) {
					lib = new Library();
					// seq is _id minus 1, so the first row inserted into a fresh table gets seq 0.
					lib.setSeq(cursor.getInt(cursor.getColumnIndex("_id")) - 1);
					lib.setCode(cursor.getString(cursor.getColumnIndex("LIB_CODE")));
					lib.setName(cursor.getString(cursor.getColumnIndex("LIB_NAME")));
					lib.setUserid(cursor.getString(cursor.getColumnIndex("USER_ID")));
					lib.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
					// The coordinates are read as strings and parsed, so a null LATITUDE or
					// LONGITUDE makes Double.valueOf throw NullPointerException.
					lib.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("LATITUDE"))));
					lib.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("LONGITUDE"))));
					libs.add(lib);
				}
				cursor.close();
			}
		}
		closeDataBase();
		
		return libs;
	}

	public Library getLib(String col, String value) {
		// Only the value is escaped; col goes into the SQL as given. A null value becomes the text
		// "null".
		String where = "where " + col + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
		return getLib(where);
	}
	
	public Library getLib(String col, int seq) {
		String where;
		
		// For _id, the zero-based seq is turned back into a row id by adding 1; for example, seq 2
		// queries _id 3. Any other column is compared with seq unchanged.
		if (col.equals("_id")) {
			where = "where " + col + "=" + (seq+1);
		} else {
			where = "where " + col + "=" + seq;
		}
		
		return getLib(where);
	}
	
	public Library getLib(String where) {
		/**
		 * 저장된 계정 하나를 반환하는 메소드
		 * 
		 * @param where	Where 문을 포함한 Query
		 * 
		 * @return lib	저장된 계정
		 */
		
		String sql;
		Library lib = null;
		
		// A null where selects every row, and only the first one is used.
		if (where == null) {
			sql = "select _id, LIB_CODE, LIB_NAME, USER_ID, LEVEL, LATITUDE, LONGITUDE from LIB_INFO_TBL ";
		} else {
			sql = "select _id, LIB_CODE, LIB_NAME, USER_ID, LEVEL, LATITUDE, LONGITUDE from LIB_INFO_TBL " + where;
		}
		
		openDataBase();
		
		Cursor cursor = mDatabase.rawQuery(sql, null);
		
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				lib = new Library();
				lib.setSeq(cursor.getInt(cursor.getColumnIndex("_id")) - 1);
				lib.setCode(cursor.getString(cursor.getColumnIndex("LIB_CODE")));
				lib.setName(cursor.getString(cursor.getColumnIndex("LIB_NAME")));
				lib.setUserid(cursor.getString(cursor.getColumnIndex("USER_ID")));
				lib.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
				lib.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("LATITUDE"))));
				lib.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("LONGITUDE"))));
				
				cursor.close();
			}
		}
		
		closeDataBase();
		
		// When a row exists and a Library.libraries entry has the same code, that shared instance
		// is returned. The object built from the row is returned only when no entry matches.
		if(lib == null) {
			Log.w("IMLA", "No such library");
			
			return null;
		} else {
			// library resource에 저장된 도서관 정보 얻음 - latitude, longitude
			for (Library l : Library.libraries) {
				if (lib.getCode().equals(l.getCode())) {
					return l;
				}
			}
			
			return lib;
		}		
	}
	
	public void addLibrary(Library lib) {
		String sql;
		
		openDataBase();
		
		// The positional values fill _id, LIB_NAME, LIB_CODE, USER_ID, LEVEL, LATITUDE and
		// LONGITUDE in that order. The null _id lets autoincrement assign the key, and USER_ID and
		// LEVEL stay null until updateUserId sets them.
		sql = "insert into LIB_INFO_TBL values (null, ?, ?, null, null, ?, ?);";
		
		mDatabase.execSQL(sql, new Object[] { lib.getName(), lib.getCode(), lib.getLatitude(), lib.getLongitude() });
		
		closeDataBase();
	}
}
