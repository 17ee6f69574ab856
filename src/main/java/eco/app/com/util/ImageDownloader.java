package eco.app.com.util;

import android.app.Activity;
import android.widget.ImageView;

import kr.or.jaldavo.ebookread.common.Util;

/**
 * Loads a remote image into a view in the background; the app's cover loader does the work.
 */
public class ImageDownloader {

	public static void download(String url, ImageView imageView) {
		Util.setCoverImage((Activity) imageView.getContext(), imageView, url);
	}
}
