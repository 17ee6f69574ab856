/*
 * Opens the mobile card from the settings tab through SettingTabRig.tap, given a library code,
 * user id and password. It then checks the card a full member gets, the landscape card its image
 * opens, and the alerts that an associate member and a signed-out user get instead.
 */
package kr.or.jaldavo.ebookread.library.card;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.asked;
import static kr.or.jaldavo.ebookread.TestRig.text;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static kr.or.jaldavo.ebookread.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.library.card.landscape.LibCardLargeActivity;
import kr.or.jaldavo.ebookread.setting.SettingActivity;
import kr.or.jaldavo.ebookread.setting.SettingTabRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings' mobile card: a full member's card, the landscape card, and who gets none. */
@RunWith(RobolectricTestRunner.class)
public class LibCardFragmentTest {

	@Test
	public void fullMemberSeesTheCardAndTheLandscapeCardOnTap() throws Exception {
		SettingActivity activity = SettingTabRig.tap(R.id.menuMobileCard, "128017", "reader1", "pass1");
		// The card is ready once the name field has text, which only follows the card request.
		waitFor("the card", () -> top(activity) instanceof LibCardFragment && text(top(activity), R.id.userNameText).length() > 0);
		Fragment card = top(activity);
		assertTrue(asked("/lib/card.asp", "libCode=128017", "userId=reader1"));
		assertEquals("모바일회원증", text(card, R.id.btnSelectLib));
		assertEquals("김독서", text(card, R.id.userNameText));
		assertEquals("2017000101", text(card, R.id.userNoText));
		assertEquals("인천광역시립수봉도서관", text(card, R.id.libNameText));
		Drawable image = ((ImageView) card.getView().findViewById(R.id.libCardImage)).getDrawable();
		// An intrinsic width of 320 shows the card image was decoded and set.
		assertEquals(320, image.getIntrinsicWidth());

		card.getView().findViewById(R.id.libCardImage).performClick();
		Intent large = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibCardLargeActivity.class.getName(), large.getComponent().getClassName());
		// The captured intent is built into the landscape activity so its image can be measured.
		LibCardLargeActivity landscape = Robolectric.buildActivity(LibCardLargeActivity.class, large).setup().get();
		Drawable turned = ((ImageView) landscape.findViewById(R.id.libCardImage)).getDrawable();
		View layout = card.getView().findViewById(R.id.libCardLayout);
		// The landscape image is the card turned a quarter: its height equals the card layout's
		// width and its width the layout's height.
		assertEquals(layout.getWidth(), turned.getIntrinsicHeight());
		assertEquals(layout.getHeight(), turned.getIntrinsicWidth());
	}

	@Test
	public void associateMemberAndSignedOutUserGetNoCard() throws Exception {
		SettingTabRig.tap(R.id.menuMobileCard, "128017", "assoc1", "pass2");
		// The associate member is refused with the full-member-only alert.
		waitFor("the refusal", () -> "도서관 정회원만 이용할 수 있습니다.".equals(alert()));
		// Empty library, id and password leave no signed-in user, who gets a sign-in request
		// rather than the refusal.
		SettingTabRig.tap(R.id.menuMobileCard, "", "", "");
		waitFor("the request to sign in", () -> "로그인을 해주세요.".equals(alert()));
	}
}
