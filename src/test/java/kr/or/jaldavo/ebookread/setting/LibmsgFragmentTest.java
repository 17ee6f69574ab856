/*
 * Exercises the message box reached from a settings menu button. openBox signs a member in, opens
 * the settings tab, taps the button and waits until LibmsgFragment is on top. The first test lists
 * the received messages, sends one and deletes one, checking the request the server got for each
 * step. The second test uses a member whose box is empty and checks that the no-data view replaces
 * the list.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.press;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;

import kr.or.jaldavo.ebookread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message box, opened from the settings' 쪽지함. */
@RunWith(RobolectricTestRunner.class)
public class LibmsgFragmentTest {

	/**
	 * SettingTabRig.tap signs the member in before the tab opens, so the box belongs to that
	 * member. The wait is needed because the box is not yet on top right after the tap.
	 */
	private static Fragment openBox(String libCode, String userId, String userPw) throws Exception {
		SettingActivity activity = SettingTabRig.tap(R.id.btnMymsg, libCode, userId, userPw);
		waitFor("the message box", () -> top(activity) instanceof LibmsgFragment);
		return top(activity);
	}

	@Test
	public void listSendAndDelete() throws Exception {
		Fragment box = openBox("128017", "reader1", "pass1");
		assertEquals("쪽지함", text(box, R.id.title));
		ListView list = box.getView().findViewById(R.id.request_msg_list);
		// The received messages load after the box opens. The count of 2 is what reader1 has,
		// asked for with issend=N.
		waitFor("the received messages", () -> list.getCount() == 2);
		assertTrue(asked("/lib/msg_list.asp", "user_id=reader1", "issend=N"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("신청하신 희망도서가 입고되었습니다.", ((TextView) row.findViewById(R.id.msgContent)).getText().toString());
		assertEquals("libadmin", ((TextView) row.findViewById(R.id.send_userid)).getText().toString());

		// send_msg is tapped first, before the rec_id and content fields are filled in.
		box.getView().findViewById(R.id.send_msg).performClick();
		((EditText) box.getView().findViewById(R.id.rec_id)).setText("관리자");
		((EditText) box.getView().findViewById(R.id.content)).setText("대출 연장 부탁드립니다.");
		box.getView().findViewById(R.id.btnSend).performClick();
		waitFor("the sent message", () -> "쪽지가 발송되었습니다.".equals(alert()));
		// A display name was typed as the recipient, yet the request must carry recvId=libadmin,
		// the sender of the received message. The content must arrive URL-encoded as UTF-8.
		assertTrue(asked("/lib/msg_proc.asp", "mode=INSERT", "sendId=reader1", "recvId=libadmin",
				"contents=" + URLEncoder.encode("대출 연장 부탁드립니다.", "UTF-8")));
		// The sent alert is closed before the list is asked for again.
		press(DialogInterface.BUTTON_NEGATIVE);

		box.getView().findViewById(R.id.request_msg).performClick();
		waitFor("the list again", () -> list.getCount() == 2);
		// A tap on row 0 shows its content as an alert, and the positive button deletes it. The
		// request must carry mode=DELETE and idx=2, and the list shrinks to one, with the other
		// message now in row 0.
		list.performItemClick(null, 0, 0);
		assertEquals("신청하신 희망도서가 입고되었습니다.", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor("the list without it", () -> asked("/lib/msg_proc.asp", "mode=DELETE", "idx=2") && list.getCount() == 1);
		assertEquals("모바일회원증 서비스가 시작되었습니다.", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.msgContent)).getText().toString());
	}

	@Test
	public void emptyBoxShowsItsNoDataView() throws Exception {
		Fragment box = openBox("128015", "reader4", "pass4");
		// For reader4 at library 128015 the box is empty, so nodata is shown and the list is GONE.
		waitFor("the empty list", () -> box.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, box.getView().findViewById(R.id.request_msg_list).getVisibility());
	}
}
