package kr.or.jaldavo.ebookread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() throws Exception {
    android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
    assertEquals("ebook", c.getString(R.string.sdcard_dir_name));
    standin.StandInServer.start();
  }
}
