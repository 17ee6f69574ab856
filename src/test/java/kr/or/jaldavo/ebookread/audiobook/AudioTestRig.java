package kr.or.jaldavo.ebookread.audiobook;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.TestRig;
import kr.or.jaldavo.ebookread.common.EbookInfoaudioFragment;

/** The audiobook tab's screens the tests start from. */
public final class AudioTestRig {

	private AudioTestRig() {
	}

	/** The detail screen of the audiobook {@code voId}, loaded. */
	public static FragmentActivity detail(String voId) {
		FragmentActivity host = TestRig.show(new EbookInfoaudioFragment(voId));
		TextView title = host.findViewById(R.id.ebook_title);
		TestRig.waitFor("detail of " + voId, () -> title.getText().length() > 0);
		return host;
	}
}
