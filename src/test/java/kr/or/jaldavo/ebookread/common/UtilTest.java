package kr.or.jaldavo.ebookread.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import standin.StandInServer;

/** The e-book XML service as the screens call it: Util.requestWebservice, then the records read with Util. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Returned by TestRig.start; its per-path request log shows what the client actually sent.
	 */
	private StandInServer server;
	private Activity activity;
	/**
	 * Filled only by the handler; JUnit makes a new instance per test, so each test starts with it
	 * empty.
	 */
	private final List<Ebook> books = new ArrayList<Ebook>();
	/**
	 * Volatile so a write from whichever thread runs the finish Runnable is seen by the polling
	 * loop in request.
	 */
	private volatile boolean done;

	/**
	 * Parses the body into a DOM and walks every ParameterValue element, keeping only records
	 * whose text contains a goods_id tag, so other values never become empty books.
	 */
	private final ResponseHandler<Document> handler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws IOException {
			Document doc = Util.makeXmlDocument(response.getEntity().getContent());
			NodeList values = doc.getElementsByTagName("ParameterValue");
			for (int i = 0; i < values.getLength(); i++) {
				String record = values.item(i).getTextContent();
				if (record.contains("<goods_id>")) {
					Ebook book = new Ebook();
					Util.setBook(record, book);
					books.add(book);
				}
			}
			return doc;
		}
	};

	@Before
	public void setUp() throws Exception {
		server = TestRig.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void searchSendsEncodedParamsAndReadsTheBooks() throws Exception {
		String[] book = StandInServer.table("ebook-books.tsv").get(0);
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("mode", "search"));
		params.add(new WebParam("SearchOption", "title"));
		params.add(new WebParam("strSearch", book[1]));
		params.add(new WebParam("viewResultCount", 5));
		request(params);

		// Decoded before matching so book[1] compares as plain text; the check also needs
		// strSearch and viewResultCount to be adjacent, in the order the list was built, with the
		// int 5 sent as "5".
		String sent = URLDecoder.decode(server.requests("xml.asp").get(0), "UTF-8");
		assertTrue(sent, sent.contains("strSearch=" + book[1] + "&viewResultCount=5"));
		assertEquals(1, books.size());
		Ebook found = books.get(0);
		assertEquals(book[0], found.getGoodsId());
		assertEquals(book[1], found.getPdName());
		assertEquals(book[2], found.getAuthor());
		assertEquals(book[3], found.getPublisher());
		assertEquals(book[4], found.getEbookYMD());
		assertTrue(found.getThumbNail().startsWith("http://"));
	}

	@Test
	public void unreachableServerIsToldToTheUser() throws Exception {
		// Port 1 on loopback refuses the connection at once, so the failure path runs; request
		// still requires the finish Runnable to run.
		Path.SERVICE_URL = "http://127.0.0.1:1/";
		request(null);

		assertEquals("서버와 연결할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(books.isEmpty());
	}

	@Test
	public void valueOfAMissingTagIsEmpty() {
		String xml = "<Result><ResultCode>Y</ResultCode><count>12</count></Result>";
		assertEquals("Y", Util.getValueFromXmlString(xml, "ResultCode"));
		// Mismatched open and close tags give an empty string rather than a partial value.
		assertEquals("", Util.getValueFromXmlString("<a>x</Message>", "Message"));
		assertEquals(12, Util.getIntValueFromXmlString(xml, "count"));
		// A value that is not a number comes back as -1.
		assertEquals(-1, Util.getIntValueFromXmlString(xml, "ResultCode"));
	}

	/**
	 * Polls at most 100 times with 100 ms sleeps, about 10 seconds. The last idle runs anything
	 * posted after done was set. If the finish Runnable never ran, assertTrue(done) fails the
	 * test.
	 */
	private void request(List<WebParam> params) throws InterruptedException {
		Util.requestWebservice(activity, "xml.asp", params, handler, new Runnable() {
			@Override
			public void run() {
				done = true;
			}
		});
		for (int i = 0; i < 100 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done);
	}
}
