/*
 * Shows one e-book's details and lets the signed-in user lend or reserve it. onCreateView binds
 * the views and fires the detail request to xml_detail.asp. Its response handler parses the reply
 * into the shared mDoc, and then mBookInfoUiWorker fills mBook and the screen through setBookInfo
 * and chooses lend or reserve mode. The action button is wired only after that, so a lend or
 * reserve request (xml_action.asp) always follows a loaded detail. Its reply overwrites mDoc and
 * is shown in an alert by mLendReserveUiWorker.
 */
package kr.or.jaldavo.ebookread.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

/**
 * 전자책 상세 정보를 보여주는 프래그먼트
 *
 */
public class EbookInfoFragment extends Fragment {
	
	// UI Components
	private TextView mTvTitle, mTvVolumeCnt, mTvLentCnt;
	private ImageView mIvCover;
	private ImageButton mTvBack;
	private TextView mTvBookTitle, mTvAuthor, mTvPublisher, mTvPage;
	private Button mTvAction;
	private TextView mTvIntro, mTvIndex, mTvAuthorIntro, mTvDetail;
	
	// Target information to show
	private String mGoodsId;
	private String mDidcode;
	/**
	 * Starts empty, so the tab listeners show empty text until setBookInfo fills it from the
	 * reply.
	 */
	private EbookDetail mBook = new EbookDetail();
	
	/**
	 * Read in onCreateView; null or empty means no signed-in user, and the action button then asks
	 * for login instead of sending a request.
	 */
	private String myId = "";
	
	private static final String LEND = "lent";
	private static final String RESERVE = "reserve";
	/**
	 * Set to LEND or RESERVE only in mBookInfoUiWorker, before lendReserveListener is attached to
	 * the button, so it is never null when that listener runs.
	 */
	private String mMode;
	
	public EbookInfoFragment() {
		// The system recreates the screen with this constructor; onCreateView reads the book back
		// from the arguments.
	}

	/**
	 * The ids are also saved in the arguments bundle, because onCreateView reads them back from
	 * there rather than from the fields.
	 */
	public EbookInfoFragment(String goodsId, String didcode) {
		mGoodsId = goodsId;
		mDidcode = didcode;
		Bundle args = new Bundle();
		args.putString("goodsId", goodsId);
		args.putString("didcode", didcode);
		setArguments(args);
	}
	
	/**
	 * Uses an empty didcode, which is still sent as a request parameter.
	 */
	public EbookInfoFragment(String goodsId) {
		this(goodsId, "");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreateView(inflater, viewGroup, savedInstanceState);
		// Reading from the arguments rather than the fields keeps the ids when the system rebuilds
		// the fragment through the no-argument constructor.
		mGoodsId = getArguments().getString("goodsId");
		mDidcode = getArguments().getString("didcode");
		
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.ebookinfo, null);
		
		// Assign components
		mTvTitle = (TextView) view.findViewById(R.id.title);
		mIvCover = (ImageView) view.findViewById(R.id.ebook_cover);
		mTvBookTitle = (TextView) view.findViewById(R.id.ebook_title);
		mTvBack = (ImageButton) view.findViewById(R.id.back_btn);
		mTvAuthor = (TextView) view.findViewById(R.id.ebook_author);
		mTvPublisher = (TextView) view.findViewById(R.id.ebook_publisher);
		mTvPage = (TextView) view.findViewById(R.id.ebook_page);
		mTvAction = (Button) view.findViewById(R.id.ebook_action);
		mTvIntro = (TextView) view.findViewById(R.id.ebook_intro);
		mTvIndex = (TextView) view.findViewById(R.id.ebook_index);
		mTvAuthorIntro = (TextView) view.findViewById(R.id.ebook_author_intro);
		mTvDetail = (TextView) view.findViewById(R.id.ebook_detail);
		mTvVolumeCnt = (TextView) view.findViewById(R.id.ebook_own);
		mTvLentCnt = (TextView) view.findViewById(R.id.ebook_lending);
		
		// Cached here for the action button; the detail request reads the user id again on its
		// own.
		myId = CommonUtil.getEbookUserId(getActivity());
		
		// set title
		mTvTitle.setText("도서 정보");
		
		// back button
		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);
		
		// intro button
		mTvIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three tab views act as one radio group: each listener selects itself, clears
				// the other two and shows its own text in the shared mTvDetail.
				mTvIntro.setSelected(true);
				mTvIndex.setSelected(false);
				mTvAuthorIntro.setSelected(false);
				
				// Text held as HTML is rendered through Html.fromHtml; a missing value clears the
				// pane so the previous tab's text does not remain.
				if (mBook.getBookIntrd() != null)
					mTvDetail.setText(Html.fromHtml(mBook.getBookIntrd()));
				else
					mTvDetail.setText("");
			}
		});
		
		// index button
		mTvIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvIntro.setSelected(false);
				mTvIndex.setSelected(true);
				mTvAuthorIntro.setSelected(false);
				
				if (mBook.getIndexInfo() != null)
					mTvDetail.setText(Html.fromHtml(mBook.getIndexInfo()));
				else
					mTvDetail.setText("");
			}
		});
		
		// author intrd button
		mTvAuthorIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvIntro.setSelected(false);
				mTvIndex.setSelected(false);
				mTvAuthorIntro.setSelected(true);
				
				if (mBook.getAuthorIntrd() != null)
					mTvDetail.setText(Html.fromHtml(mBook.getAuthorIntrd()));
				else
					mTvDetail.setText("");
			}
		});
		
		// request book info
		requestBookInfo();
		
		return view;
	}
	
	@Override
	public void onStop() {
		// Closes the progress dialog when the screen leaves, since a pending request would
		// otherwise leave it open.
		Util.dismissDialog();
		
		super.onStop();
	}
	
	private void requestBookInfo() {
		List<WebParam> parameters = new ArrayList<WebParam>();
		parameters.add(new WebParam("goods_id", mGoodsId));
		parameters.add(new WebParam("didcode", mDidcode));
		parameters.add(new WebParam("user_id", CommonUtil.getEbookUserId(getActivity())));
		
		// The progress dialog shown here is closed by mBookInfoResponseHandler once the reply is
		// parsed.
		Util.showDialog();
		Util.requestWebservice(getActivity(), "xml_detail.asp", parameters, mBookInfoResponseHandler, mBookInfoUiWorker);
	}
	
	ResponseHandler<Document> mBookInfoResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Stores the parsed reply in the shared mDoc, which the UI worker reads next. A later
			// lend or reserve reply replaces it.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			Util.dismissDialog();
			
			return mDoc;
		}
	};
	
	final Runnable mBookInfoUiWorker = new Runnable() {
		@Override
		public void run() {
			// setBookInfo has to run first, because it parses the two counts compared below. For
			// example, volume 3 and lent 2 gives "대출" (lend), while volume 3 and lent 3 gives "예약"
			// (reserve).
			if (mDoc != null) {
				setBookInfo();
				
				// lend if a copy is available, otherwise reserve
				if (mBook.getVolumeCnt() > mBook.getLentCnt()) {
					mTvAction.setText("대출");
					mMode = LEND;
				} else {
					mTvAction.setText("예약");
					mMode = RESERVE;
				}
				
				mTvAction.setOnClickListener(lendReserveListener);
			}
		}
	};
	
	// Reserve or Lend listener
	View.OnClickListener lendReserveListener = new View.OnClickListener() {
		
		// Fields of the listener, reassigned on each click before use.
		String lendDescription = null, reserveDescription = null;
		
		@Override
		public void onClick(View v) {
			
			if (myId == null || myId.length() == 0) {
				new AlertDialog.Builder(getActivity())
						.setTitle("알림")
						.setMessage("로그인을 해주세요.")
						.setPositiveButton("확인", null)
						          .show();
			} else {
				
				// The two branches differ only in the mode value sent and the dialog wording; the
				// request runs only after the user confirms with "확인".
				if (mMode.equals(LEND)) {
					lendDescription = "대출";
					
					DialogInterface.OnClickListener lendListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// send lend request action.
							List<WebParam> parameters = new ArrayList<WebParam>();
							parameters.add(new WebParam("mode", LEND));
							// The goods id comes from the parsed mBook, not from the arguments.
							parameters.add(new WebParam("goods_id", mBook.getGoodsId()));
							parameters.add(new WebParam("user_id", myId));
							
							Util.showDialog();
							Util.requestWebservice(getActivity(), "xml_action.asp", parameters, mLendReserveResponseHandler, mLendReserveUiWorker);
						}
					};
					
					new AlertDialog.Builder(getActivity())
							.setTitle(lendDescription)
							.setMessage(lendDescription + "하시겠습니까?")
							.setPositiveButton("확인", lendListener)
							.setNegativeButton("취소", null)
							.show();
					
				} else if (mMode.equals(RESERVE)) {
					reserveDescription = "예약";
					
					DialogInterface.OnClickListener reserveListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// send reserve request action.
							List<WebParam> parameters = new ArrayList<WebParam>();
							parameters.add(new WebParam("mode", RESERVE));
							parameters.add(new WebParam("goods_id", mBook.getGoodsId()));
							parameters.add(new WebParam("user_id", myId));
							
							Util.showDialog();
							Util.requestWebservice(getActivity(), "xml_action.asp", parameters, mLendReserveResponseHandler, mLendReserveUiWorker);
						}
					};
					
					new AlertDialog.Builder(getActivity())
							.setTitle(reserveDescription)
							.setMessage(reserveDescription + "하시겠습니까?")
							.setPositiveButton("확인", reserveListener)
							.setNegativeButton("취소", null)
							.show();
				}
			}
		}
	};
	
	final ResponseHandler<Document> mLendReserveResponseHandler = new ResponseHandler<Document>() {
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Overwrites the book detail document held in mDoc. setBookInfo is not called again,
			// so the screen keeps showing the detail already loaded.
			mDoc = Util.makeXmlDocument(response.getEntity().getContent());
			Util.dismissDialog();
			return mDoc;
		}
	};
	
	// 결과값을 대화상자에 표시한다.
	final Runnable mLendReserveUiWorker = new Runnable() {
		public void run() {
			if (mDoc != null && mDoc.getElementsByTagName("Message").getLength() > 0) {
				// The text of the first Message element is the result shown to the user; a reply
				// without one (a server error page) shows nothing.
				String resultMsg = mDoc.getElementsByTagName("Message").item(0).getTextContent();
				
				// 결과 메시지 표시
				new AlertDialog.Builder(getActivity())
						.setTitle("알림")
						.setMessage(resultMsg)
						.setPositiveButton("확인", null)
						          .show();
			}
		}
	};
	
	private Document mDoc;
	
	/**
	 * Reads the first ParameterValue element's text as a single XML string, and Util helpers pull
	 * each field out of it. If that element or its text node is missing, the chained calls throw
	 * NullPointerException, which is caught below as "book not found".
	 */
	private void setBookInfo() {
		try {
			if (mDoc != null) {
				String info = mDoc.getElementsByTagName("ParameterValue")
						.item(0).getFirstChild().getNodeValue();
				
				// Util.setBook fills mBook first, then the fields below are read from the same
				// string. The cover, title, author and publisher views are filled from mBook
				// afterwards.
				Util.setBook(info, mBook);
				mBook.setPage(Util.getIntValueFromXmlString(info, "page"));
				mBook.setBookIntrd(Util.getValueFromXmlString(info, "long_description"));
				mBook.setAuthorIntrd(Util.getValueFromXmlString(info, "author_description"));
				mBook.setIndexInfo(Util.getValueFromXmlString(info, "index_info"));
				mBook.setVolumeCnt(Util.getIntValueFromXmlString(info, "volume_cnt"));
				mBook.setLentCnt(Util.getIntValueFromXmlString(info, "lentCNT"));
				
				Util.setCoverImage(getActivity(), mIvCover, mBook.getThumbNail());
				
				mTvBookTitle.setText(mBook.getPdName());
				mTvAuthor.setText(mBook.getAuthor());
				mTvPublisher.setText(mBook.getPublisher());
				// A page value of 250 is shown as "250쪽", and the counts as, for example, "보유(3)"
				// and "대출(2)".
				mTvPage.setText(mBook.getPage() + "쪽");
				
				mTvVolumeCnt.setText("보유(" + mBook.getVolumeCnt() + ")");
				mTvLentCnt.setText("대출(" + mBook.getLentCnt() + ")");
				
				// Simulates a tap so the introduction tab opens selected with its text showing
				// once the data is loaded.
				mTvIntro.performClick();
			}
		} catch (NullPointerException ex) {
			// Shows "해당 도서가 없습니다." (no such book) and removes this fragment, so the user is not
			// left on an empty detail screen.
			Toast.makeText(getActivity(), "해당 도서가 없습니다.", Toast.LENGTH_SHORT).show();
			Util.removeFragment(getActivity(), this);
		}
	}
	
}
