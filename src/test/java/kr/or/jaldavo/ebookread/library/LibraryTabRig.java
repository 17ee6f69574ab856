package kr.or.jaldavo.ebookread.library;

import kr.or.jaldavo.ebookread.TestRig;

/** The library tab as the start leaves it. */
public final class LibraryTabRig {

	private LibraryTabRig() {
	}

	/** A start that saved the first library, then the tab. */
	public static LibraryActivity openLibraryTab() throws Exception {
		TestRig.start();
		TestRig.libraries(TestRig.library("128017", "수봉도서관"));
		return TestRig.open(LibraryActivity.class);
	}
}
