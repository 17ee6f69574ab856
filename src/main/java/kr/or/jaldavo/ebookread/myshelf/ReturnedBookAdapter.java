/*
 * Binds each returned-book history row (cover, title, author, publisher, and the lent and returned
 * dates), with no buttons or click handling.
 */
package kr.or.jaldavo.ebookread.myshelf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.myshelf.domain.ReturnedBook;

/**
 * 반납도서를 Costumize 하는 Adapter<br/>
 * 반납도서는 반납도서 이력을 가져오는 개념이므로 상세화면에 갈 필요가 없다.
 */
public class ReturnedBookAdapter extends ArrayAdapter<ReturnedBook> {

	/**
	 * Parent of the activity passed in. The inflater and cover loading use it, so the activity
	 * must have a parent.
	 */
	private Activity mActivity;
	
	private int mResource;
	private List<ReturnedBook> mBooks;
	
	public ReturnedBookAdapter(Activity activity, int resource, List<ReturnedBook> data) {
		super(activity, resource, data);
		mActivity = activity.getParent();
		mResource = resource;
		mBooks = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
      // A view the list hands back for reuse is refilled as it is. Only when none is given is the
      // row layout inflated, unattached, for the list to add.
      if (convertView == null) {
         LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = vi.inflate(mResource, parent,false);
      }
      
      ImageView cover = convertView.findViewById(R.id.returned_cover);
      TextView title = convertView.findViewById(R.id.returned_title);
      TextView author = convertView.findViewById(R.id.returned_author);
      TextView publisher = convertView.findViewById(R.id.returned_publisher);
      TextView lentDate = convertView.findViewById(R.id.returned_lent_date);
      TextView returnedDate = convertView.findViewById(R.id.returned_returned_date);
      
      Util.setCoverImage(mActivity, cover, mBooks.get(position).getThumbNail());
      
      title.setText(mBooks.get(position).getPdName());
      author.setText(mBooks.get(position).getAuthor());
      publisher.setText(mBooks.get(position).getPublisher());
      // Both dates are shown as the strings stored in ReturnedBook, after their labels, with no
      // date formatting.
      lentDate.setText("대출일 : " + mBooks.get(position).getLentDate());
      returnedDate.setText("반납일 : " + mBooks.get(position).getReturnedDate());

      return convertView;
	}
}
