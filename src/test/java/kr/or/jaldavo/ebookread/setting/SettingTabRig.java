package kr.or.jaldavo.ebookread.setting;

import kr.or.jaldavo.ebookread.TestRig;

/** The settings tab as the start leaves it. */
public final class SettingTabRig {

	private SettingTabRig() {
	}

	/** A start that listed and saved the server's libraries, then the tab. */
	public static SettingActivity openSettingTab() throws Exception {
		TestRig.start();
		TestRig.libraries(TestRig.servedLibraries());
		return TestRig.open(SettingActivity.class);
	}

	/** The tab of a member who signed in before ("" = signed out), after a tap on its menu {@code id}. */
	public static SettingActivity tap(int id, String libCode, String user, String pw) throws Exception {
		TestRig.signIn(libCode, user, pw);
		SettingActivity activity = openSettingTab();
		TestRig.top(activity).getView().findViewById(id).performClick();
		return activity;
	}
}
