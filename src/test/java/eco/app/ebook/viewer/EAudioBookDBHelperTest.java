/*
 * Exercises EAudioBookDBHelper on a SQLite database under Robolectric. A title is inserted and a
 * duplicate refused, a part row is added with its download flag, and the e-book deletes run
 * against absent rows.
 */
package eco.app.ebook.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import kr.or.jaldavo.ebookread.common.LogonInfo;
import kr.or.jaldavo.ebookread.library.card.model.EBookdetailaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBookstreamaudioListVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audiobook loan tables: one row per title and user, the parts of a title, and the e-book rows it can delete. */
@RunWith(RobolectricTestRunner.class)
public class EAudioBookDBHelperTest {

	@Test
	public void keepsOneRowPerTitleAndReadsItsRowsBack() {
		// Rows are kept per user, so the static user id is set before any insert.
		LogonInfo.EBOOK_USER_ID = "reader1";
		EAudioBookDBHelper db = new EAudioBookDBHelper(RuntimeEnvironment.getApplication());
		EBookdetailaudioVO title = new EBookdetailaudioVO();
		title.setVoId("AB1001");
		assertTrue(db.insertEaudiobookData(title) > 0);
		// A second insert of the same title for the same user returns -1 instead of adding a row.
		assertEquals(-1, db.insertEaudiobookData(title));
		assertEquals("AB1001", db.getselectaudiobook());

		EBookstreamaudioListVO part = new EBookstreamaudioListVO();
		part.setVoId("AB1001");
		part.setInstallmentId("1");
		part.setDownurl("http://127.0.0.1:18089/audio/down/AB1001/AB1001_01.zip");
		db.insertstramEaudiobookData(part);
		assertEquals("1", db.getdetail("AB1001"));
		// A newly stored part is marked as not downloaded, N in DOWN_YN.
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT DOWN_YN FROM AUDIO_LOAN_BOOK_INFO", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("N", c.getString(0));
		}

		// With no e-book rows present, the three deletes must not fail and the lookup returns
		// null.
		db.deleteEpubFile("E1");
		db.deleteEpubFileUsingEpubName("E1.epub");
		db.deleteEpubFile();
		assertNull(db.getEpubFileName("E1"));
	}
}
