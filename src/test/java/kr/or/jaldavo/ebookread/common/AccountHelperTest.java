/*
 * Checks the library rows AccountHelper saves against the in-memory Library.libraries list, and
 * the saved e-book login mirrored into LogonInfo.EBOOK_USER_ID. setUp clears the static list and
 * adds the same two libraries both to it and to the helper, so each test starts from two rows in
 * insertion order.
 */
package kr.or.jaldavo.ebookread.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.List;

import kr.or.jaldavo.ebookread.common.domain.Library;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eco.app.com.util.CommonUtil;

/** The saved library accounts (one row per library code) and the saved e-book login. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
	private Context context;
	private AccountHelper helper;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		helper = new AccountHelper(context);
		// Library.libraries is static and survives between tests, so it is emptied first.
		Library.libraries.clear();
		for (String[] l : new String[][] { { "128017", "미추홀도서관" }, { "128046", "중앙도서관" } }) {
			Library lib = new Library();
			lib.setCode(l[0]);
			lib.setName(l[1]);
			lib.setLatitude(37.4);
			lib.setLongitude(126.7);
			Library.libraries.add(lib);
			helper.addLibrary(lib);
		}
	}

	@Test
	public void loginIsKeptOnTheRowAndTheListedLibraryOfThatCode() {
		// updateUserId changes both the saved row and the listed Library object with that code;
		// getLib must return that same instance, and the other library stays without a user id.
		helper.updateUserId("128046", "reader1", "Y");

		Library byCode = helper.getLib("LIB_CODE", "128046");
		assertSame(Library.getLibraryByCode("128046"), byCode);
		assertEquals("reader1", byCode.getUserid());
		assertEquals("Y", byCode.getLevel());
		assertNull(Library.getLibraryByCode("128017").getUserid());

		List<Library> saved = helper.getLibs();
		assertEquals(2, saved.size());
		assertEquals("reader1", saved.get(1).getUserid());
		assertNull(saved.get(0).getUserid());
		assertEquals(126.7, saved.get(0).getLongitude(), 0.0);
		// Row _id 0 is the first inserted library, so ids start at zero in insertion order.
		assertEquals("128017", helper.getLib("_id", 0).getCode());
		assertArrayEquals(new String[] { "128017", "128046" }, helper.getLibCodes());
		assertArrayEquals(new String[] { "미추홀도서관", "중앙도서관" }, helper.getLibNames());
	}

	@Test
	public void ebookLoginIsReadUnderLogonInfo() {
		CommonUtil.setEbookUserId(context, "128017reader1");
		assertEquals("128017reader1", LogonInfo.EBOOK_USER_ID);

		// Clearing the static field imitates a fresh start, and readEbookAccount must restore it
		// from what was saved; saving an empty id later clears it to null.
		LogonInfo.EBOOK_USER_ID = null; // a new start of the app
		EbookHelper.readEbookAccount(context);
		assertEquals("128017reader1", LogonInfo.EBOOK_USER_ID);

		CommonUtil.setEbookUserId(context, ""); // logout
		assertNull(LogonInfo.EBOOK_USER_ID);
	}
}
