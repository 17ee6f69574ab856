/*
 * Follows the same thumbnail adapter pattern as GalleryAdapter. It reuses rows through a
 * ViewHolder tag, creates the shared GlobalFunction.imageManager on first use and loads each
 * BookInfo "thumbnail" URL. Unlike GalleryAdapter, it sizes each image as a third of the parent's
 * width with a fixed 2:3 width-to-height ratio instead of following the parent's height.
 */
package kr.or.jaldavo.ebookread.global;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.or.jaldavo.ebookread.R;

public class GallerylibAdapter extends ArrayAdapter<BookInfo> {
	public static class ViewHolder 
	{
		public ImageView imgView;
	};
	private Activity activity = null;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<BookInfo> imgList;
	public GallerylibAdapter(Activity activity, int res, ArrayList<BookInfo> objects) {
		super(activity, res, objects);
		this.activity = activity;
		mResource = res;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BookInfo book = imgList.get(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) 
		{
			view = mInflater.inflate(mResource, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) view.findViewById(R.id.gimg);
			view.setTag(viewHolder);
		} 
		else 
		{
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		if (book != null) 
		{
			if (GlobalFunction.imageManager == null) 
			{
				GlobalFunction.imageManager = new ImageManager(getContext());
			}
			
			viewHolder.imgView.setTag(book.get_String("thumbnail"));
			GlobalFunction.imageManager.displayImage(book.get_String("thumbnail"), activity,viewHolder.imgView);
		}
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Margin is the density-scaled 2dp, truncated, times 4: density 2.0 gives 16 and density
		// 1.5 gives 12. With a 1080 px parent at density 2.0, width is (1080-16)/3 = 354 and
		// height 354*1.5 = 531.
		int margin = (int) (2 * scale) * 4;
		int maxWidth = (parent.getWidth() - margin) / 3;
		int maxHeight = (int)(maxWidth * 1.5);
		viewHolder.imgView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));			
		return view;

	}
}
