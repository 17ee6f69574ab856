/*
 * Keeps borrowed audiobook titles and their parts in one SQLite table, told apart by DIVISION
 * 'main' or 'sub' and linked by MAINID. Each public method opens the database, runs one statement
 * and closes it again; select maps every column onto a MyAudioBookDTO. Because of the unique key
 * on DIVISION, MAINID and INSTALLMENT_ID together with insert-or-ignore, a repeated insert leaves
 * the existing row as it was. update changes only the download flag and file path of a sub row,
 * and returning a title deletes every row with its MAINID.
 */
package eco.app.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local audiobook loans. Table AUDIO_BOOK holds one "main" row per borrowed title (title, author,
 * loan and return date) and one "sub" row per part of it (download and stream address, whether the
 * part is downloaded, and the local file). A title and part are stored once.
 */
public class AudioBookDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "MYAUDIOBOOKINFO";
	/**
	 * Raising this makes SQLite call onUpgrade, which leaves the existing table as it is.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "AUDIO_BOOK";

	public AudioBookDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// INSTALLMENT_ID defaults to '' rather than NULL; SQLite treats NULLs in a UNIQUE key as
		// distinct, so the empty string is what keeps main rows, which have no part id, unique per
		// title.
		db.execSQL("CREATE TABLE " + TABLE + " (DIVISION TEXT, MAINID TEXT, INSTALLMENT_ID TEXT DEFAULT '',"
				+ " INTITLE TEXT, MAINTITLE TEXT, AUTHOR TEXT, PUBLISHER TEXT, THUMBNAIL TEXT, PLAYTIME TEXT,"
				+ " FILESIZE TEXT, DOWNURL TEXT, STREAMURL TEXT, DOWNLOADYN TEXT, FILEPATH TEXT,"
				+ " LOAN_DATE TEXT, RETURN_DATE TEXT, UNIQUE (DIVISION, MAINID, INSTALLMENT_ID))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The borrowed titles, oldest loan first. */
	public ArrayList<MyAudioBookDTO> getMainAudioBookList() {
		// Empty args, because this where clause has no placeholders.
		return select("DIVISION = 'main'", new String[] {});
	}

	/** The parts of a title; downloadyn "Y" or "N" picks downloaded or not, "" gives all. */
	public ArrayList<MyAudioBookDTO> getSubAudioBookList(String mainid, String downloadyn) {
		// Null and empty both mean no download filter.
		if (downloadyn == null || downloadyn.length() == 0) {
			return select("DIVISION = 'sub' AND MAINID = ?", new String[] {mainid});
		}
		return select("DIVISION = 'sub' AND MAINID = ? AND DOWNLOADYN = ?", new String[] {mainid, downloadyn});
	}

	public void insertAudioBook(MyAudioBookDTO dto) {
		ContentValues v = new ContentValues();
		v.put("DIVISION", dto.getDivision());
		v.put("MAINID", dto.getMainid());
		// A null part id is stored as '' to match the column default and the unique key; update
		// applies the same substitution so it can match these rows.
		v.put("INSTALLMENT_ID", dto.getInstallmentId() == null ? "" : dto.getInstallmentId());
		v.put("INTITLE", dto.getIntitle());
		v.put("MAINTITLE", dto.getMaintitle());
		v.put("AUTHOR", dto.getAuthor());
		v.put("PUBLISHER", dto.getPublisher());
		v.put("THUMBNAIL", dto.getThumbNail());
		v.put("PLAYTIME", dto.getPlaytime());
		v.put("FILESIZE", dto.getFilesize());
		v.put("DOWNURL", dto.getDownurl());
		v.put("STREAMURL", dto.getStreamurl());
		v.put("DOWNLOADYN", dto.getDownloadyn());
		v.put("FILEPATH", dto.getFilepath());
		v.put("LOAN_DATE", dto.getLoanDate());
		v.put("RETURN_DATE", dto.getReturnDate());
		SQLiteDatabase db = getWritableDatabase();
		// On a duplicate key the old row, including its download state, is kept and nothing is
		// written.
		db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	/** Stores whether a part is downloaded and where its file is. */
	public void update(MyAudioBookDTO dto) {
		ContentValues v = new ContentValues();
		v.put("DOWNLOADYN", dto.getDownloadyn());
		v.put("FILEPATH", dto.getFilepath());
		SQLiteDatabase db = getWritableDatabase();
		// Matches only sub rows, so a main row is never changed here.
		db.update(TABLE, v, "DIVISION = 'sub' AND MAINID = ? AND INSTALLMENT_ID = ?",
				new String[] {dto.getMainid(), dto.getInstallmentId() == null ? "" : dto.getInstallmentId()});
		db.close();
	}

	/** Drops a title and all its parts. */
	public void returnAudiobook(String mainid) {
		SQLiteDatabase db = getWritableDatabase();
		// No DIVISION filter, so the main row and every sub row of the title go together.
		db.delete(TABLE, "MAINID = ?", new String[] {mainid});
		db.close();
	}

	private ArrayList<MyAudioBookDTO> select(String where, String[] args) {
		ArrayList<MyAudioBookDTO> list = new ArrayList<MyAudioBookDTO>();
		SQLiteDatabase db = getReadableDatabase();
		// Rows come back sorted by rowid, SQLite's implicit row number.
		Cursor c = db.query(TABLE, null, where, args, null, null, "rowid");
		while (c.moveToNext()) {
			MyAudioBookDTO dto = new MyAudioBookDTO();
			// Columns are looked up by name, so their order in the table does not matter.
			dto.setDivision(c.getString(c.getColumnIndex("DIVISION")));
			dto.setMainid(c.getString(c.getColumnIndex("MAINID")));
			dto.setInstallmentId(c.getString(c.getColumnIndex("INSTALLMENT_ID")));
			dto.setIntitle(c.getString(c.getColumnIndex("INTITLE")));
			dto.setMaintitle(c.getString(c.getColumnIndex("MAINTITLE")));
			dto.setAuthor(c.getString(c.getColumnIndex("AUTHOR")));
			dto.setPublisher(c.getString(c.getColumnIndex("PUBLISHER")));
			dto.setThumbNail(c.getString(c.getColumnIndex("THUMBNAIL")));
			dto.setPlaytime(c.getString(c.getColumnIndex("PLAYTIME")));
			dto.setFilesize(c.getString(c.getColumnIndex("FILESIZE")));
			dto.setDownurl(c.getString(c.getColumnIndex("DOWNURL")));
			dto.setStreamurl(c.getString(c.getColumnIndex("STREAMURL")));
			dto.setDownloadyn(c.getString(c.getColumnIndex("DOWNLOADYN")));
			dto.setFilepath(c.getString(c.getColumnIndex("FILEPATH")));
			dto.setLoanDate(c.getString(c.getColumnIndex("LOAN_DATE")));
			dto.setReturnDate(c.getString(c.getColumnIndex("RETURN_DATE")));
			list.add(dto);
		}
		c.close();
		// The database is closed after each query, and the caller gets a list that no longer
		// depends on the cursor.
		db.close();
		return list;
	}
}
