/*
 * Checks how AudioBookMenuCommon.downloadExcute lends audiobooks against the server and the local
 * AudioBookDBHelper tables. A first loan sends the lending and log requests and stores one main
 * row with three part rows. Both a repeat of the same title and a sixth loan are refused on the
 * device without a request. A loan whose part list or book detail fails leaves the tables as they
 * were. Each step waits for the dialog the loan ends with before checking anything.
 */
package kr.or.jaldavo.ebookread.audiobook;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;

import java.time.LocalDate;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Borrowing an audiobook (downloadExcute) from its detail screen, once per title and at most five. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookMenuCommonTest {

	static final String LENT = "대출되었습니다. 내서재에서 대출된 도서를 이용해주세요.";

	/** Waits for the newest dialog to say {@code message}, and closes it. */
	static void awaitDialog(String message) {
		// The message must match whole, not in part. Dismissing afterwards makes alert() null
		// again, so a later wait for the same message needs a new dialog instead of passing on
		// this one.
		waitFor(message, () -> message.equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	static void borrow(FragmentActivity host, String voId) {
		EBooknewaudioListVO vo = new EBooknewaudioListVO();
		vo.setVoId(voId);
		new AudioBookMenuCommon(host).downloadExcute(vo);
		awaitDialog(LENT);
	}

	@Test
	public void lendsForFourDaysOncePerTitleAndAtMostFive() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		FragmentActivity host = AudioTestRig.detail("AB1001");

		host.findViewById(R.id.ebook_action).performClick();
		awaitDialog(LENT);
		assertTrue(asked("individualCntManage.php", "paid=incheonlib", "usid=reader1", "void=AB1001"));
		waitFor("loan log", () -> asked("addLog.php", "volumeid=AB1001", "userid=reader1", "mode=add"));
		AudioBookDBHelper db = new AudioBookDBHelper(host);
		List<MyAudioBookDTO> main = db.getMainAudioBookList();
		assertEquals(1, main.size());
		assertEquals("운수 좋은 날", main.get(0).getMaintitle());
		// The stored return date is today plus four days in ISO form, so a loan made on the 1st is
		// due on the 5th.
		assertEquals(LocalDate.now().plusDays(4).toString(), main.get(0).getReturnDate());
		assertEquals(3, db.getSubAudioBookList("AB1001", "N").size());

		host.findViewById(R.id.ebook_action).performClick();
		awaitDialog("현재 대출중인 자료입니다.");
		// The repeat press is refused on the device: the server still holds only the single
		// lending request from the first loan.
		assertEquals(1, TestRig.server.requests("individualCntManage.php").size());

		for (String id : new String[] {"AB1002", "AB1003", "AB1004", "AB1005"}) {
			borrow(host, id);
		}
		EBooknewaudioListVO sixth = new EBooknewaudioListVO();
		sixth.setVoId("AB1006");
		new AudioBookMenuCommon(host).downloadExcute(sixth);
		awaitDialog("오디오북 대출가능 건수는 총 5권 입니다.\n현재 대출 건수가 5건 이상입니다.");
		// The sixth title reaches the server in no request, and the table keeps its five rows.
		assertFalse(asked("AB1006"));
		assertEquals(5, db.getMainAudioBookList().size());
	}

	/** A loan whose file list or detail does not come stores nothing, and a failed file list is no earlier loan's. */
	@Test
	public void storesNoLoanWithoutItsFilesOrDetail() throws Exception {
		TestRig.start("128017", "reader1", "pass1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AudioBookDBHelper db = new AudioBookDBHelper(host);
		// This instance lends AB1002 and later tries AB1003, so a failed part list on a reused
		// instance must not be stored under the earlier loan; that loan's two part rows are
		// checked below.
		AudioBookMenuCommon common = new AudioBookMenuCommon(host);
		EBooknewaudioListVO vo = new EBooknewaudioListVO();
		vo.setVoId("AB1002");
		common.downloadExcute(vo);
		awaitDialog(LENT);

		// not lendable: the server lists no files
		vo.setVoId("AB1011");
		new AudioBookMenuCommon(host).downloadExcute(vo);
		awaitDialog("다운로드 목록을 저장하지 못했습니다.");
		assertEquals(1, db.getMainAudioBookList().size());

		// the file-list request fails (sent on to a closed port)
		TestRig.server.route("/audio/api/individualCntManage.php", q -> {
			StandInServer.Reply r = StandInServer.Reply.status(302, "moved");
			r.headers.put("Location", "http://127.0.0.1:1/");
			return r;
		});
		vo.setVoId("AB1003");
		common.downloadExcute(vo);
		awaitDialog("다운로드 목록을 저장하지 못했습니다.");
		assertEquals(1, db.getMainAudioBookList().size());
		assertEquals(2, db.getSubAudioBookList("AB1002", "N").size());

		String noDetail = "도서 정보를 가져오지 못했습니다.\n잠시후 다시 이용해 주세요";
		vo.setVoId("AB9999");
		new AudioBookMenuCommon(host).downloadExcute(vo);
		awaitDialog(noDetail);
		// With the server stopped, the detail request fails outright and ends in the same message
		// as an unknown title.
		StandInServer.stop();
		vo.setVoId("AB1004");
		new AudioBookMenuCommon(host).downloadExcute(vo);
		awaitDialog(noDetail);
		assertEquals("AB1002", db.getMainAudioBookList().get(0).getMainid());
		assertEquals(1, db.getMainAudioBookList().size());
	}
}
