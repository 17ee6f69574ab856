/*
 * Fills each list row for an Ebook: cover, numbered title, author, publisher, lending and
 * reservation counts, and one action button. The button lends when free volumes remain and
 * reserves otherwise. After a login check and a confirmation dialog, it posts mode, goods_id and
 * user_id to xml_action.asp. mLendReserveResponseHandler parses the reply into mDoc and closes the
 * dialog. mLendReserveUiWorker then shows the text of the first Message element. mDoc is shared by
 * every handler here, so it holds whichever response arrived last.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.Ebook;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class EbookAdapter extends ArrayAdapter<Ebook> {
	private String mGoodsId;
	private Activity mActivity;
	private int mResource;
	private List<Ebook> mBooks;
	private String mDidcode;
	private Document mDoc;
	/**
	 * Refreshed on every getView call and shared by all rows. An empty or null value means no user
	 * is logged in.
	 */
	private String myId = "";
	private static final String LEND = "lent";
	private static final String RESERVE = "reserve";

	public EbookAdapter(Activity activity, int resource, List<Ebook> books) {
		super(activity, resource, books);
		mActivity = activity;
		mResource = resource;
		mBooks = books;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Ebook book = mBooks.get(position);

		String mode = null;

		// For example, 3 volumes with 2 lent gives LEND, while 3 with 3 lent gives RESERVE. Zero
		// volumes always gives RESERVE.
		if (book.getVolumeCnt() > book.getLentCnt())
			mode = LEND;
		else
			mode = RESERVE;

		// 기존에 레이아웃 생성되지 않은 경우
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled convertView is reused as it is. Every text, style and listener below is
			// therefore reset on each call, so nothing from a previous book survives.
			convertView = li.inflate(mResource, parent, false);
		}

		// 화면에 표시될 아이템 View의 하위 View를 구한다.
		final ImageView cover = (ImageView) convertView.findViewById(R.id.ebook_cover);
		TextView title = (TextView) convertView.findViewById(R.id.ebook_title);
		TextView author = (TextView) convertView.findViewById(R.id.ebook_author);
		TextView publisher = (TextView) convertView.findViewById(R.id.ebook_publisher);
		TextView lending = (TextView) convertView.findViewById(R.id.ebook_lending);
		TextView reserve = (TextView) convertView.findViewById(R.id.ebook_reserve);
		final Button action = (Button) convertView.findViewById(R.id.ebook_action);

		myId = CommonUtil.getEbookUserId(mActivity);

		// 해당 위치(position)에 해당하는 TextView의 텍스트를 수정한다.
		Util.setCoverImage(mActivity, cover, book.getThumbNail());
		// Numbering starts at 1: position 0 shows "1. " followed by the product name.
		title.setText((position + 1) + ". " + book.getPdName());
		author.setText(book.getAuthor());
		publisher.setText(book.getPublisher());
		// Shows lent over total, for example "대출 (2/3)".
		lending.setText("대출 (" + book.getLentCnt() + "/" + book.getVolumeCnt() + ")");
		reserve.setText("예약 (" + book.getReserveCnt() + ")");

		if (mode.equals(LEND)) {
			action.setText("대출");
			action.setBackgroundResource(R.drawable.btn_bg_selector);
			action.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_text_selector));
		} else {
			action.setText("예약");
			action.setBackgroundResource(R.drawable.btn_bg_red_selector);
			action.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_red_text_selector));
		}
		// Copied to a final local so the click listener can read the mode chosen for this row.
		final String modeFinal = mode;
		// Replaced on every getView, so a recycled button always acts on the book at its current
		// position.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the adapter-wide myId at click time, which is the value fetched during the
				// latest getView call.
				if (myId == null || myId.length() == 0) {
					new AlertDialog.Builder(mActivity).setTitle("알림").setMessage("로그인을 해주세요.").setPositiveButton("확인", null).show();
				} else {
					if (modeFinal.equals(LEND)) {
						DialogInterface.OnClickListener listenerLend = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The parameters are built only when the user confirms. The goods
								// id comes from the book captured for this row.
								List<WebParam> params = new ArrayList<WebParam>();
								params.add(new WebParam("mode", "lent"));
								params.add(new WebParam("goods_id", book.getGoodsId()));
								params.add(new WebParam("user_id", myId));
								Util.showDialog();
								Util.requestWebservice(mActivity, "xml_action.asp", params, mLendReserveResponseHandler, mLendReserveUiWorker);
							}
						};

						// The cancel button has a null listener, so it only closes the dialog.
						new AlertDialog.Builder(mActivity).setTitle("대출").setMessage("대출" + " 하시겠습니까?").setPositiveButton("확인", listenerLend).setNegativeButton("취소", null).show();
					} else if (modeFinal.equals(RESERVE)) {
						DialogInterface.OnClickListener listenerReserve = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								List<WebParam> params = new ArrayList<WebParam>();
								params.add(new WebParam("mode", "reserve"));
								params.add(new WebParam("goods_id", book.getGoodsId()));
								params.add(new WebParam("user_id", myId));
								Util.showDialog();
								Util.requestWebservice(mActivity, "xml_action.asp", params, mLendReserveResponseHandler, mLendReserveUiWorker);
							}
						};

						new AlertDialog.Builder(mActivity).setTitle("예약").setMessage("예약" + "하시겠습니까?").setPositiveButton("확인", listenerReserve).setNegativeButton("취소", null).show();
					}
				}
			}
		});
		return convertView;
	}

	final ResponseHandler<Document> mLendReserveResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Overwrites the shared mDoc, which mLendReserveUiWorker reads afterwards.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			Util.dismissDialog();
			return mDoc;
		}
	};

	final Runnable mLendReserveUiWorker = new Runnable() {
		public void run() {
			// Skips the dialog when parsing produced no document or the reply has no Message
			// element.
			if (mDoc != null && mDoc.getElementsByTagName("Message").getLength() > 0) {
				// The text of the response's first Message element is shown as-is; a reply without
				// one (a server error page) shows nothing.
				String message = mDoc.getElementsByTagName("Message").item(0).getTextContent();
				new AlertDialog.Builder(mActivity).setTitle("알림").setMessage(message).setPositiveButton("확인", null).show();
			}
		}
	};

	EBooknewaudioListVO bookInfo = null;

	// 도서정보 요청의 응답 xml 수신 handler
	ResponseHandler<Document> mBookInfoResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Writes the same mDoc field that the lend and reserve worker reads.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			Util.dismissDialog();
			return mDoc;
		}
	};
}
