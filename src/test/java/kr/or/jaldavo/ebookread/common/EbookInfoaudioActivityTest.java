/*
 * Starts EbookInfoaudioActivity directly with the extras it reads, waits for the book to load,
 * lends it through the confirmation dialog and checks the lend request the local server received.
 * The e-book user id is saved before launch because the lend request carries it.
 */
package kr.or.jaldavo.ebookread.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A screen no code starts: the e-book detail activity, lending a book. */
@RunWith(RobolectricTestRunner.class)
public class EbookInfoaudioActivityTest {

	@Test
	public void showsTheBookAndLendsIt() throws Exception {
		StandInServer server = TestRig.start();
		CommonUtil.setEbookUserId(RuntimeEnvironment.getApplication(), "128017reader1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbookInfoaudioActivity.class)
				.putExtra("seq", "1").putExtra("imgURL", "").putExtra("lentcnt", "0")
				.putExtra("goodsId", "700001").putExtra("didcode", "");
		Activity detail = Robolectric.buildActivity(EbookInfoaudioActivity.class, intent).setup().get();
		TextView action = detail.findViewById(R.id.ebook_action);
		// The action label becomes 대출 only once the detail has loaded, so polling it for up to 10
		// s waits for the fetch.
		assertTrue(TestRig.idleUntil(10000, () -> action.getText().toString().equals("대출")));
		assertEquals("바다로 가는 긴 골목", ((TextView) detail.findViewById(R.id.ebook_title)).getText().toString());

		action.performClick();
		// Pressing the dialog's positive button is what sends the lend request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestRig.idleUntil(10000, () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("대출되었습니다.")));
		// The first action request must hold mode=lent followed by the book id and the saved user
		// id, in that order.
		assertTrue(server.requests("xml_action.asp").get(0).contains("mode=lent&goods_id=700001&user_id=128017reader1"));
	}
}
