package kr.or.jaldavo.ebookread.global;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.or.jaldavo.ebookread.R;

/**
 * Gallery cover images, loaded off the UI thread and cached in memory and on disk by Universal
 * Image Loader; a recycled view only ever gets the image of the URL it shows last.
 */
public class ImageManager {
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bookcover_default)
			.showImageForEmptyUri(R.drawable.bookcover_default)
			.showImageOnFail(R.drawable.bookcover_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ImageManager(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void displayImage(String url, Activity activity, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
