package kr.or.jaldavo.ebookread;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen no code starts: its button closes it through the layout's onClick "fin". */
@RunWith(RobolectricTestRunner.class)
public class OOOActivityTest {

	@Test
	public void finClosesTheScreen() {
		OOOActivity screen = Robolectric.buildActivity(OOOActivity.class).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
	}
}
