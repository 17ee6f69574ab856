/*
 * Runs the two audiobook JSON readers against replies of the audio API served by StandInServer and
 * checks them against the server's data tables. setUp starts the server and builds a URL template
 * whose %s takes the PHP script name, with the partner code from resources already in the query. A
 * category's book count is derived from how many audio-books rows name its sequence in column 1. A
 * request with an unknown partner code must give null from both readers.
 */
package kr.or.jaldavo.ebookread.library.card.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.library.card.model.EBookcategoryaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The audiobook JSON readers on the replies of the audio API. */
@RunWith(RobolectricTestRunner.class)
public class AudioJsonReadersTest {
	private String api;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Context c = RuntimeEnvironment.getApplication();
		// The template has the form service/audio/api/%s?paid=partner; String.format later fills
		// %s with the script name.
		api = c.getString(R.string.audiobook_service_url) + "/audio/api/%s?paid=" + c.getString(R.string.audiobook_paid);
	}

	@Test
	public void categoriesCarryNameSeqAndBookCount() {
		List<EBookcategoryaudioVO> categories = new EbookcategoryaudioJson().getEbookList(String.format(api, "listCategory.php"));

		List<String[]> rows = StandInServer.table("audio-categories.tsv");
		assertEquals(rows.size(), categories.size());
		EBookcategoryaudioVO first = categories.get(0);
		assertEquals(rows.get(0)[0], first.getCaSeq());
		assertEquals(rows.get(0)[1], first.getCaName());
		assertEquals("Y", first.getRetCode());
		// For a category with three books in audio-books.tsv, getCategoryCnt must be "3"; the
		// count is compared as text.
		assertEquals(String.valueOf(idsIn(rows.get(0)[0]).size()), first.getCategoryCnt());
	}

	@Test
	public void categoryListReadsTheVolumesOfThatCategory() {
		String seq = StandInServer.table("audio-categories.tsv").get(0)[0];
		List<EBooknewaudioListVO> books = new EbookcategorylistaudioJson()
				.getEbookList(String.format(api, "listVolume.php") + "&caseq=" + seq + "&page=1");

		assertTrue(books.size() > 0);
		for (EBooknewaudioListVO b : books) {
			// Each volume returned must belong to the requested category; its voId is the failure
			// message.
			assertTrue(b.getVoId(), idsIn(seq).contains(b.getVoId()));
		}
		String[] first = row(books.get(0).getVoId());
		// Columns 2 to 5 of a book row hold title, writer, publisher and play time.
		assertEquals(first[2], books.get(0).getVoTitle());
		assertEquals(first[3], books.get(0).getVoWriterNm());
		assertEquals(first[4], books.get(0).getVoPublisherNm());
		assertEquals(first[5], books.get(0).getVoPlayTime());
		assertTrue(books.get(0).getImageUrl().startsWith("http"));
	}

	@Test
	public void refusedRequestGivesNull() {
		// Formatting with "%s" puts the placeholder back, then everything from paid= to the end
		// becomes an unknown partner, leaving a template for either script.
		String wrongPartner = String.format(api, "%s").replaceAll("paid=.*", "paid=nobody");
		assertNull(new EbookcategoryaudioJson().getEbookList(String.format(wrongPartner, "listCategory.php")));
		assertNull(new EbookcategorylistaudioJson().getEbookList(String.format(wrongPartner, "listVolume.php") + "&caseq=10"));
	}

	private static List<String> idsIn(String caSeq) {
		List<String> ids = new ArrayList<String>();
		for (String[] b : StandInServer.table("audio-books.tsv")) {
			// Column 1 of a book row is its category sequence and column 0 its voId.
			if (b[1].equals(caSeq))
				ids.add(b[0]);
		}
		return ids;
	}

	private static String[] row(String voId) {
		for (String[] b : StandInServer.table("audio-books.tsv")) {
			if (b[0].equals(voId))
				return b;
		}
		// No row with that voId gives null.
		return null;
	}
}
