/*
 * Feeds GlobalFunction.parsingData one XML reply whose ParameterValue holds an entity-escaped item
 * document. It then checks that the single parsed BookInfo gives back each field's text unchanged,
 * Korean text included.
 */
package kr.or.jaldavo.ebookread.global;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionTest {

	@Test
	public void aBookListGivesEachBooksFieldsAsSent() {
		// The inner item is written with &lt; and &gt; entities, so it only becomes elements once
		// the ParameterValue text is unescaped and read again.
		String reply = "<Response><ResultCode>Y</ResultCode><Parameter Name=\"odp.main.list\"><ParameterValue>"
				+ "&lt;item&gt;&lt;goods_id&gt;700001&lt;/goods_id&gt;&lt;pdName&gt;바다로 가는 긴 골목&lt;/pdName&gt;"
				+ "&lt;author&gt;한서윤&lt;/author&gt;&lt;thumbnamil&gt;http://127.0.0.1/c.jpg&lt;/thumbnamil&gt;&lt;/item&gt;"
				+ "</ParameterValue></Parameter></Response>";
		// The reply is handed over as UTF-8 bytes, so the Korean title and author must survive the
		// parser's decoding.
		List<BookInfo> books = GlobalFunction.parsingData(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, books.size());
		assertEquals("700001", books.get(0).get_String("goods_id"));
		assertEquals("바다로 가는 긴 골목", books.get(0).get_String("pdName"));
		assertEquals("한서윤", books.get(0).get_String("author"));
		// The element is spelled thumbnamil in the reply, yet its value is expected under the key
		// thumbnail.
		assertEquals("http://127.0.0.1/c.jpg", books.get(0).get_String("thumbnail"));
	}
}
