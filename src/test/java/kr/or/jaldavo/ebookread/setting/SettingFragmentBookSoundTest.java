/*
 * Checks the 책소리 menu of the settings tab in device states set through Robolectric's NFC shadows.
 * menu() switches book sound on before the tab is built, so the menu is visible. Without NFC
 * hardware, a tap gives an alert. With NFC present but disabled, a tap gives a toast and starts
 * the NFC settings screen; once NFC is enabled, a second tap starts TCAudioPlayerActivity.
 */
package kr.or.jaldavo.ebookread.setting;

import static kr.or.jaldavo.ebookread.TestRig.alert;
import static kr.or.jaldavo.ebookread.TestRig.press;
import static kr.or.jaldavo.ebookread.TestRig.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;

import com.example.thechaekaddinsample.TCAudioPlayerActivity;

import eco.app.com.util.CommonUtil;
import kr.or.jaldavo.ebookread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** The settings' 책소리 (book sound) menu: it needs NFC, switched on, and then opens the NFC book-sound player. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentBookSoundTest {

	@Test
	public void withoutNfc_saysTheDeviceHasNone() throws Exception {
		// Set before menu() builds the tab, so the device has no NFC from the start.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		menu().performClick();
		assertEquals("NFC를 지원하지 않는 단말기입니다.", alert());
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void withNfcOff_asksToSwitchItOn_thenOpensThePlayer() throws Exception {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// Both the shadow's hardware flag and the package manager's FEATURE_NFC are set, so the
		// device reports NFC either way it is asked.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		View menu = menu();
		SettingActivity activity = (SettingActivity) menu.getContext();
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
		menu.performClick();
		assertEquals("NFC 기능을 활성화 시켜주십시오.", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the intent off Robolectric's queue, so the player check
		// below sees only the intent from the second tap.
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		menu.performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(TCAudioPlayerActivity.class.getName(), player.getComponent().getClassName());
	}

	/** The 책소리 menu of the settings tab, shown as the user has switched book sound on. */
	private static View menu() throws Exception {
		// The setting must be stored before openSettingTab, because the menu is expected to be
		// visible as soon as the tab is built.
		CommonUtil.setBookSoundInfo(RuntimeEnvironment.getApplication(), "Y");
		View menu = top(SettingTabRig.openSettingTab()).getView().findViewById(R.id.menuBookSound);
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}
}
