/*
 * Keeps a local SQLite record of downloaded e-books in one table, MY_EBOOK_INFO_TBL, and maps its
 * rows to and from LentBook and BookInfoForm objects. SQLiteOpenHelper creates the table on first
 * open and adds the MOA_LICENSE column when a version-1 database is upgraded. Each public read,
 * insert or delete opens a writable handle into the shared myDataBase field, runs one statement
 * and closes that handle before returning. Lookups go by EPUB_ID or EPUB_FILE_NAME, and deletes go
 * by EPUB_ID, OPMS_LIB_CD or file name, or remove all rows.
 */
package eco.app.ebook.viewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.myshelf.domain.LentBook;

public class EBookDBHelper extends SQLiteOpenHelper {
	private static String MANAGE_DB_NAME = "MYEBOOKINFO";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored at a lower version.
	 */
	private static final Integer DB_VERSION = 2;
	/**
	 * Set only by openDataBase, so closeDataBase needs openDataBase to have run first.
	 */
	private SQLiteDatabase myDataBase;

	public EBookDBHelper(Context context) {
		super(context, MANAGE_DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when no database exists yet, so the full schema, MOA_LICENSE included, is written
	 * here; existing databases get that column from onUpgrade instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create table if not exist
		String sql = "CREATE TABLE if not exists MY_EBOOK_INFO_TBL "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "EPUB_FILE_NAME TEXT," + "LOAN_DATE TEXT,"
				+ "RETURN_DATE TEXT," + "TITLE TEXT," + "AUTHOR TEXT," + "PUBLISHER TEXT,"
				+ "EBOOK_COVER_IMAGE TEXT," + "EPUB_ID TEXT," + "GOODS_ID TEXT," + "DRM TEXT,"
				+ "OPMS_LIB_CD TEXT," + "DRM_FILE_COUNT INTEGER," + "MOA_LICENSE TEXT);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 table lacks MOA_LICENSE, and adding it keeps the columns the same as
		// onCreate's; the test looks only at newVersion, not at oldVersion.
		if (newVersion == 2) {
			String sql = "ALTER TABLE MY_EBOOK_INFO_TBL ADD COLUMN MOA_LICENSE TEXT;";
			db.execSQL(sql);
		}

	}
	public void openDataBase() {
		myDataBase = this.getWritableDatabase();
	}

	public void closeDataBase() {
		myDataBase.close();
	}

	/**
	 * Reads every row into a LentBook in cursor order, with no sorting, and returns null rather
	 * than an empty list when the table has no rows.
	 */
	public ArrayList<LentBook> getEpubFile() {
		openDataBase();
		ArrayList<LentBook> epubNames = null;
		String selectQuery = "SELECT _id, EPUB_FILE_NAME, OPMS_LIB_CD, RETURN_DATE, EPUB_ID, DRM_FILE_COUNT, DRM, MOA_LICENSE FROM MY_EBOOK_INFO_TBL";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, null);

		if (mCursor != null && mCursor.getCount() != 0) {
			epubNames = new ArrayList<LentBook>();
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				LentBook info = new LentBook();
				info.setEpubFileName(mCursor.getString(mCursor.getColumnIndex("EPUB_FILE_NAME")));
				info.setEpubId(mCursor.getString(mCursor.getColumnIndex("EPUB_ID")));
				info.setOpmsLibcode(mCursor.getString(mCursor.getColumnIndex("OPMS_LIB_CD")));
				info.setLendingDueDate(mCursor.getString(mCursor.getColumnIndex("RETURN_DATE")));
				info.setFileCount(mCursor.getInt(mCursor.getColumnIndex("DRM_FILE_COUNT")));
				info.setDrmName(mCursor.getString(mCursor.getColumnIndex("DRM")));
				info.setMoaLicense(mCursor.getString(mCursor.getColumnIndex("MOA_LICENSE")));
				epubNames.add(info);
			}
		}
		mCursor.close();
		closeDataBase();

		return epubNames;
	}

	/**
	 * Looks up one book by EPUB_ID and returns null when none matches; if several rows share the
	 * ID, only the first the cursor yields is mapped. A null epubId becomes the text "null"
	 * through String.valueOf, so it never matches an SQL NULL.
	 */
	public BookInfoForm getEpubFile(String epubId) {
		openDataBase();
		BookInfoForm info = null;
		String selectQuery = "SELECT _id, EPUB_FILE_NAME, LOAN_DATE, RETURN_DATE, TITLE, "
				+ "PUBLISHER, AUTHOR, EBOOK_COVER_IMAGE, EPUB_ID, GOODS_ID, DRM, OPMS_LIB_CD, MOA_LICENSE FROM MY_EBOOK_INFO_TBL"
				+ " where EPUB_ID=?";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(epubId) });

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			info = new BookInfoForm();
			info.setEpubFileName(mCursor.getString(mCursor.getColumnIndex("EPUB_FILE_NAME")));
			info.setLendingDate(mCursor.getString(mCursor.getColumnIndex("LOAN_DATE")));
			info.setReturnedDate(mCursor.getString(mCursor.getColumnIndex("RETURN_DATE")));
			// RETURN_DATE fills both the returned date and the due date, because the table keeps
			// only one date for both.
			info.setLendingDueDate(mCursor.getString(mCursor.getColumnIndex("RETURN_DATE")));
			info.setPdName(mCursor.getString(mCursor.getColumnIndex("TITLE")));
			info.setPublisher(mCursor.getString(mCursor.getColumnIndex("PUBLISHER")));
			info.setAuthor(mCursor.getString(mCursor.getColumnIndex("AUTHOR")));
			info.setThumbNail(mCursor.getString(mCursor.getColumnIndex("EBOOK_COVER_IMAGE")));
			info.setEpubId(mCursor.getString(mCursor.getColumnIndex("EPUB_ID")));
			info.setGoodsId(mCursor.getString(mCursor.getColumnIndex("GOODS_ID")));
			info.setDrmName(mCursor.getString(mCursor.getColumnIndex("DRM")));
			info.setOpmsLibcode(mCursor.getString(mCursor.getColumnIndex("OPMS_LIB_CD")));
			info.setMoaLicense(mCursor.getString(mCursor.getColumnIndex("MOA_LICENSE")));
		}
		mCursor.close();
		closeDataBase();

		return info;
	}
	/**
	 * Same mapping as getEpubFile(String) but with no WHERE clause, so it returns whichever row
	 * the cursor yields first, or null on an empty table.
	 */
	public BookInfoForm getEpubFile1() {
		openDataBase();
		BookInfoForm info = null;
		String selectQuery = "SELECT _id, EPUB_FILE_NAME, LOAN_DATE, RETURN_DATE, TITLE, "
				+ "PUBLISHER, AUTHOR, EBOOK_COVER_IMAGE, EPUB_ID, GOODS_ID, DRM, OPMS_LIB_CD, MOA_LICENSE FROM MY_EBOOK_INFO_TBL";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, null);

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			info = new BookInfoForm();
			info.setEpubFileName(mCursor.getString(mCursor.getColumnIndex("EPUB_FILE_NAME")));
			info.setLendingDate(mCursor.getString(mCursor.getColumnIndex("LOAN_DATE")));
			info.setReturnedDate(mCursor.getString(mCursor.getColumnIndex("RETURN_DATE")));
			info.setLendingDueDate(mCursor.getString(mCursor.getColumnIndex("RETURN_DATE")));
			info.setPdName(mCursor.getString(mCursor.getColumnIndex("TITLE")));
			info.setPublisher(mCursor.getString(mCursor.getColumnIndex("PUBLISHER")));
			info.setAuthor(mCursor.getString(mCursor.getColumnIndex("AUTHOR")));
			info.setThumbNail(mCursor.getString(mCursor.getColumnIndex("EBOOK_COVER_IMAGE")));
			info.setEpubId(mCursor.getString(mCursor.getColumnIndex("EPUB_ID")));
			info.setGoodsId(mCursor.getString(mCursor.getColumnIndex("GOODS_ID")));
			info.setDrmName(mCursor.getString(mCursor.getColumnIndex("DRM")));
			info.setOpmsLibcode(mCursor.getString(mCursor.getColumnIndex("OPMS_LIB_CD")));
			info.setMoaLicense(mCursor.getString(mCursor.getColumnIndex("MOA_LICENSE")));
		}
		mCursor.close();
		closeDataBase();

		return info;
	}

	/**
	 * Writes one row from the form plus the separately passed DRM name and file count, and returns
	 * the new _id, or -1 when insert fails or anything throws. Nothing here prevents a second row
	 * with the same EPUB_ID.
	 */
	public long insertDownloadedEpub(BookInfoForm info, String drmName, int fileCount) {
		openDataBase();
		long result = -1;
		try {
			ContentValues epubdata = new ContentValues();
			epubdata.put("EPUB_FILE_NAME", info.getEpubFileName());
			epubdata.put("LOAN_DATE", info.getLendingDate());
			epubdata.put("RETURN_DATE", info.getLendingDueDate());
			epubdata.put("TITLE", info.getPdName());
			epubdata.put("AUTHOR", info.getAuthor());
			epubdata.put("PUBLISHER", info.getPublisher());
			epubdata.put("EBOOK_COVER_IMAGE", info.getThumbNail());
			epubdata.put("EPUB_ID", info.getEpubId());
			epubdata.put("GOODS_ID", info.getGoodsId());
			epubdata.put("DRM", drmName);
			epubdata.put("OPMS_LIB_CD", info.getOpmsLibcode());
			epubdata.put("DRM_FILE_COUNT", fileCount);
			epubdata.put("MOA_LICENSE", info.getMoaLicense());
			result = myDataBase.insert("MY_EBOOK_INFO_TBL", null, epubdata);
		} catch (Exception e) {
			result = -1;
		} finally {
			// Runs on both the success and the exception path, so the handle is closed either way.
			closeDataBase();
		}
		return result;
	}

	/**
	 * A null WHERE clause removes every row in the table.
	 */
	public void deleteEpubFile() {
		openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", null, null);
		closeDataBase();
	}

	/**
	 * Removes every row whose EPUB_ID equals the argument, duplicates included.
	 */
	public void deleteEpubFileYES24(String yes24EpubId) {
		openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", "EPUB_ID=?", new String[] { String.valueOf(yes24EpubId) });
		closeDataBase();
	}

	/**
	 * One library code can cover several books, and the rows of all of them are removed.
	 */
	public void deleteEpubFileOPMS(String opmsLibCode) {
		openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", "OPMS_LIB_CD=?", new String[] { String.valueOf(opmsLibCode) });
		closeDataBase();
	}

	public void deleteEpubFileUsingEpubName(String epubName) {
		openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", "EPUB_FILE_NAME=?", new String[] { String.valueOf(epubName) });
		closeDataBase();
	}

	/**
	 * Returns the file name of the first row with this EPUB_ID, or null when none matches.
	 */
	public String getEpubFileName(String epubId) {
		openDataBase();
		String epubName = null;
		String selectQuery = "SELECT _id, EPUB_FILE_NAME FROM MY_EBOOK_INFO_TBL" + " where EPUB_ID=?";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(epubId) });

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			epubName = mCursor.getString(mCursor.getColumnIndex("EPUB_FILE_NAME"));
		}
		mCursor.close();
		closeDataBase();

		return epubName;
	}

	/**
	 * Returns DRM_FILE_COUNT of the first row with this file name; -1 means no row matched, which
	 * keeps it apart from a stored count of 0.
	 */
	public int getEpubDrmFileCount(String epubName) {
		openDataBase();
		int count = -1;
		String selectQuery = "SELECT DRM_FILE_COUNT FROM MY_EBOOK_INFO_TBL" + " where EPUB_FILE_NAME=?";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(epubName) });

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			count = mCursor.getInt(mCursor.getColumnIndex("DRM_FILE_COUNT"));
		}
		mCursor.close();
		closeDataBase();

		return count;
	}

	/**
	 * count(_id) yields exactly one row, so the -1 start value is replaced by the number of
	 * matches, 0 when the ID is absent; for example, two rows with EPUB_ID x give 2.
	 */
	public int getEpubFileCount(String epubId) {
		openDataBase();
		int count = -1;
		String selectQuery = "SELECT count(_id) as count FROM MY_EBOOK_INFO_TBL" + " where EPUB_ID=?";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(epubId) });

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			count = mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		closeDataBase();

		return count;
	}

	/**
	 * Same as getEpubFileCount but matched on EPUB_FILE_NAME.
	 */
	public int getEpubFileCountUsingEpubName(String epubName) {
		openDataBase();
		int count = -1;
		String selectQuery = "SELECT count(_id) as count FROM MY_EBOOK_INFO_TBL" + " where EPUB_FILE_NAME=?";
		Cursor mCursor = myDataBase.rawQuery(selectQuery, new String[] { String.valueOf(epubName) });

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			count = mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		closeDataBase();

		return count;
	}

}
