/*
 * Shows one book's details from a web service and lets the user lend or reserve it. onCreate binds
 * the views and wires three tab-like text views, then calls requestBookInfo, which sends the goods
 * id, didcode and user id to xml_detail.asp. The response handler parses the body into mDoc, and
 * the runnable passed with it fills mBook and the views. The action view then asks for
 * confirmation and sends the mode to xml_action.asp, whose handler overwrites mDoc and whose
 * runnable shows the returned message. Both request paths share mDoc, so each runnable reads
 * whatever the latest handler stored.
 */
package kr.or.jaldavo.ebookread.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.EbookDetail;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class EbookInfoaudioActivity extends Activity {

	String seq = "", img = "", lentCNT = "";
	private String mGoodsId;
	private String mDidcode;
	private TextView mTvTitle;

	private ImageView mIvCover;
	private TextView mTvBookTitle;
	private TextView mTvAuthor;
	private TextView mTvPublisher;
	private TextView mTvPage;
	private TextView mTvAction;
	private TextView mTvIntro;
	private TextView mTvIndex;
	private TextView mTvAuthorIntro;
	private TextView mTvDetail;
	private TextView mTvLentCnt;
	private TextView mTvVolumeCnt;
	private ImageButton mTvBack;
	private EbookDetail mBook = new EbookDetail();
	private Activity mActivity = this;
	/**
	 * Set by mBookInfoUiWorker from the copy counts and sent verbatim as the "mode" parameter, so
	 * it is always the literal "lent" or "reserve".
	 */
	private String mMode = LEND;
	private static final String LEND = "lent";
	private static final String RESERVE = "reserve";
	/**
	 * Holds the latest parsed response from either request; each runnable checks it for null
	 * before reading it.
	 */
	private Document mDoc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebookinfo);

		Intent i = getIntent();
		// getExtras() must be non-null here, so the launching intent has to carry extras.
		seq = i.getExtras().getString("seq");
		img = i.getExtras().getString("imgURL");
		lentCNT = i.getExtras().getString("lentcnt");

		mTvTitle = (TextView) findViewById(R.id.title);
		mIvCover = (ImageView) findViewById(R.id.ebook_cover);
		mTvBookTitle = (TextView) findViewById(R.id.ebook_title);
		mTvBack = (ImageButton) findViewById(R.id.back_btn);
		mTvAuthor = (TextView) findViewById(R.id.ebook_author);
		mTvPublisher = (TextView) findViewById(R.id.ebook_publisher);
		mTvPage = (TextView) findViewById(R.id.ebook_page);
		mTvAction = (TextView) findViewById(R.id.ebook_action);
		mTvIntro = (TextView) findViewById(R.id.ebook_intro);
		mTvIndex = (TextView) findViewById(R.id.ebook_index);
		mTvAuthorIntro = (TextView) findViewById(R.id.ebook_author_intro);
		mTvDetail = (TextView) findViewById(R.id.ebook_detail);
		mTvVolumeCnt = (TextView) findViewById(R.id.ebook_own);
		mTvLentCnt = (TextView) findViewById(R.id.ebook_lending);

		Intent intent = getIntent();
		mGoodsId = intent.getExtras().getString("goodsId");
		mDidcode = intent.getExtras().getString("didcode");
		mTvTitle.setText("도서 정보");
		Util.enableBackButtonForActivity(this, mTvBack);
		// The three text views act as a segmented control: each click selects its own background,
		// deselects the other two, and shows the matching HTML field of mBook in mTvDetail, or
		// empty text when that field is null.
		mTvIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvIntro.setBackgroundResource(R.drawable.seg_left_sel);
				mTvIndex.setBackgroundResource(R.drawable.seg_center_nor);
				mTvAuthorIntro.setBackgroundResource(R.drawable.seg_right_nor);
				if (mBook.getBookIntrd() != null) {
					mTvDetail.setText(Html.fromHtml(mBook.getBookIntrd()));
				} else {
					mTvDetail.setText("");
				}
			}
		});
		mTvIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvIntro.setBackgroundResource(R.drawable.seg_left_nor);
				mTvIndex.setBackgroundResource(R.drawable.seg_center_sel);
				mTvAuthorIntro.setBackgroundResource(R.drawable.seg_right_nor);
				if (mBook.getIndexInfo() != null) {
					mTvDetail.setText(Html.fromHtml(mBook.getIndexInfo()));
				} else {
					mTvDetail.setText("");
				}
			}
		});
		mTvAuthorIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvIntro.setBackgroundResource(R.drawable.seg_left_nor);
				mTvIndex.setBackgroundResource(R.drawable.seg_center_nor);
				mTvAuthorIntro.setBackgroundResource(R.drawable.seg_right_sel);
				if (mBook.getAuthorIntrd() != null) {
					mTvDetail.setText(Html.fromHtml(mBook.getAuthorIntrd()));
				} else {
					mTvDetail.setText("");
				}
			}
		});
		// The request is sent last, so every view and listener already exists when the response
		// fills them.
		requestBookInfo();
	}

	@Override
	public void onStop() {
		// Closes the progress dialog if a request is still pending when the activity stops.
		Util.dismissDialog();
		super.onStop();
	}

	private void requestBookInfo() {
		List<WebParam> params = new ArrayList<WebParam>();
		params.add(new WebParam("goods_id", mGoodsId));
		params.add(new WebParam("didcode", mDidcode));
		params.add(new WebParam("user_id", CommonUtil.getEbookUserId(mActivity)));
		// This dialog is dismissed in the response handler after parsing, or in onStop.
		Util.showDialog();

		Util.requestWebservice(mActivity, "xml_detail.asp", params, mBookInfoResponseHandler, mBookInfoUiWorker);
	}

	ResponseHandler<Document> mBookInfoResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			Util.dismissDialog();
			return mDoc;
		}
	};

	final Runnable mBookInfoUiWorker = new Runnable() {
		@Override
		public void run() {
			// A null document closes the screen; otherwise the label follows the counts, e.g.
			// volume 3 and lent 2 gives "대출" with LEND, while volume 3 and lent 3 is not greater
			// and gives "예약" with RESERVE.
			if (mDoc != null) {
				setBookInfo();
				if (mBook.getVolumeCnt() > mBook.getLentCnt()) {
					mTvAction.setText("대출");
					mMode = LEND;
				} else {
					mTvAction.setText("예약");
					mMode = RESERVE;
				}
				// The listener is attached only after a successful response, so tapping the action
				// before the mode is known does nothing.
				mTvAction.setOnClickListener(lendReserveListener);
			} else {
				finish();
			}
		}
	};

	private void setBookInfo() {
		try {
			if (mDoc != null) {
				// The book data is XML text inside the first ParameterValue element, which the
				// Util helpers then read field by field; if that element or its child is missing,
				// the chain throws NullPointerException, caught below.
				String returnXml = mDoc.getElementsByTagName("ParameterValue").item(0).getFirstChild().getNodeValue();
				Util.setBook(returnXml, mBook);
				mBook.setPage(Util.getIntValueFromXmlString(returnXml, "page"));
				mBook.setBookIntrd(Util.getValueFromXmlString(returnXml, "long_description"));
				mBook.setAuthorIntrd(Util.getValueFromXmlString(returnXml, "author_description"));
				mBook.setIndexInfo(Util.getValueFromXmlString(returnXml, "index_info"));
				mBook.setVolumeCnt(Util.getIntValueFromXmlString(returnXml, "volume_cnt"));
				mBook.setLentCnt(Util.getIntValueFromXmlString(returnXml, "lentCNT"));
				Util.setCoverImage(this, mIvCover, mBook.getThumbNail());
				mTvBookTitle.setText(mBook.getPdName());
				mTvAuthor.setText(mBook.getAuthor());
				mTvPublisher.setText(mBook.getPublisher());
				mTvPage.setText(mBook.getPage() + "쪽");
				mTvLentCnt.setText("대출(" + mBook.getLentCnt() + ")");
				// Selects the intro segment so long_description is the first detail text shown.
				mTvIntro.performClick();
			}
		} catch (NullPointerException e) {
			// Any NullPointerException while parsing or filling views is reported as a missing
			// book, and the activity closes.
			Toast.makeText(mActivity, "해당 도서가 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	View.OnClickListener lendReserveListener = new View.OnClickListener() {
		// Kept on the listener and reassigned on every click, so the dialog title, message and
		// button always match the current mode.
		String description;

		@Override
		public void onClick(View v) {
			// Lending needs the logged-in ebook user id; without it only an account notice is
			// shown and nothing is sent.
			if (LogonInfo.EBOOK_USER_ID != null) {
				if (mMode.equals(LEND)) {
					description = "대출";
				} else {
					description = "예약";
				}
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button sends the request; the negative button has a
						// null listener and just closes the dialog. The goods id comes from mBook,
						// as filled by Util.setBook, not from the intent extra.
						List<WebParam> params = new ArrayList<WebParam>();
						params.add(new WebParam("mode", mMode));
						params.add(new WebParam("goods_id", mBook.getGoodsId()));
						params.add(new WebParam("user_id", LogonInfo.EBOOK_USER_ID));
						Util.showDialog();

						Util.requestWebservice(mActivity, "xml_action.asp", params, mLendReserveResponseHandler, mLendReserveUiWorker);
					}
				};
				new AlertDialog.Builder(mActivity).setTitle(description).setMessage(description + " 하시겠습니까?")
						.setPositiveButton(description, dialogClickListener).setNegativeButton("취소", null).show();
			} else {
				new AlertDialog.Builder(mActivity).setTitle("알림").setMessage("전자책 계정을 설정해 주세요.").setPositiveButton("확인", null).show();
			}
		}
	};

	final ResponseHandler<Document> mLendReserveResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Replaces the detail document in mDoc; setBookInfo is not run again, so the counts
			// and the action label keep their earlier values.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			Util.dismissDialog();
			return mDoc;
		}
	};

	final Runnable mLendReserveUiWorker = new Runnable() {
		@Override
		public void run() {
			if (mDoc != null) {
				// Shows the text of the first Message element returned by xml_action.asp.
				String message = mDoc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		}
	};

}
