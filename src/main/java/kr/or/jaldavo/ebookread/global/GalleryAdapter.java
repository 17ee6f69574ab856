/*
 * Feeds a list of BookInfo to a gallery-style view as thumbnails. getView inflates a new row or
 * reuses one, then asks the shared GlobalFunction.imageManager to load the "thumbnail" URL into
 * it. Finally it sizes the image to a third of the parent's width and nine-tenths of its height.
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

public class GalleryAdapter extends ArrayAdapter<BookInfo> {
	public static class ViewHolder 
	{
		public ImageView imgView;
	};
	private Activity activity = null;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<BookInfo> imgList;
	public GalleryAdapter(Activity activity, int res, ArrayList<BookInfo> list) {
		super(activity, res, list);
		this.activity = activity;
		mResource = res;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgList = list;
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BookInfo book = imgList.get(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) 
		{
			// Inflating with a null parent leaves the root without layout params from the XML; the
			// image size is set explicitly further down instead.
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
			GlobalFunction.imageManager.displayImage(book.get_String("thumbnail"), activity, viewHolder.imgView);
			
		}
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// The int cast happens before the multiplication by 5, so at density 2.0 the inner value
		// 0.0625 becomes 0 and margin is 0; any density below 32 gives 0.
		int margin = (int) (scale / 160.0f * 5.0f) * 5;
		
		int maxWidth = (parent.getWidth() - margin) / 3;
		int maxHeight = (int) ((float) (parent.getHeight()) * 0.9f);
		viewHolder.imgView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));
		
		return view;

	}

}
