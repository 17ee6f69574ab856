/*
 * Shows the details of one audiobook. The id comes in through the fragment arguments. onCreateView
 * binds the views and listeners, then starts an AsyncTask that fetches detail records from the API
 * URL plus the id. The first record fills the cover, title, author, publisher and play time, then
 * opens the intro tab. mDetail is shared by the task and every click listener; until the task
 * finishes it is an empty default instance. Two ResponseHandler fields parse an HTTP response into
 * mDoc and close the shared dialog, and two Runnables read mDoc when run.
 */
package kr.or.jaldavo.ebookread.common;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import kr.or.jaldavo.ebookread.audiobook.AudioBookStatistic;
import kr.or.jaldavo.ebookread.audiobook.AudioBookMenuCommon;
import kr.or.jaldavo.ebookread.ebook.domain.EbookDetail;
import kr.or.jaldavo.ebookread.library.card.json.EbookdetailaudioListJson;
import kr.or.jaldavo.ebookread.library.card.model.EBookdetailaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class EbookInfoaudioFragment extends Fragment {

	/**
	 * Mode value that mBookInfoUiWorker stores in mMode when copies remain to lend.
	 */
	private static final String LEND = "lent";
	private static final String RESERVE = "reserve";
	private String mVoId;
	 private List<EBooknewaudioListVO> mBooks;
	private EbookDetail mBook = new EbookDetail();
	 private EBookdetailaudioVO mDetail = new EBookdetailaudioVO();
	 private List<EBookdetailaudioVO> mDetails = new ArrayList<EBookdetailaudioVO>();
	 private EbookdetailaudioListJson mDetailJson = null;
	 /**
	  * Base address only: onCreateView replaces it with the result of AudioBookStatistic.apiUrl,
	  * and the task appends the id, so the id "A1" gives base + "&void=A1".
	  */
	 private String AUDIO_DETAIL_EBOOK_URL = "http://www3.books.example/audio/api/detailVolume.php?paid=2222";
	private TextView mTvTitle;
	private TextView mTvLentCnt;
	private TextView mTvVolumeCnt;
	private ImageView mIvCover;
	private TextView mTvBookTitle;
	private TextView mTvAuthor;
	private TextView mTvPublisher;
	private TextView mTvIntro;
	private TextView mTvIndex;
	private TextView mTvAuthorIntro;
	private TextView mTvDetail;
	private Button mTvAction;
	private Button mTvRealtimeAction;
	private ImageButton mTvBack;
	private String mMode = LEND;
	private String mDidcode;

	public EbookInfoaudioFragment() {
		// The system recreates the screen with this constructor; onCreateView reads the audiobook
		// back from the arguments.
	}

	/**
	 * Only voId goes into the arguments, so only voId is restored when the system rebuilds the
	 * fragment with the no-argument constructor; mDidcode lives in the field alone.
	 */
	public EbookInfoaudioFragment(String voId, String didcode) {
		mVoId = voId;
		mDidcode = didcode;
		Bundle args = new Bundle();
		args.putString("voId", voId);
		setArguments(args);
	}
	public EbookInfoaudioFragment(String voId) {
		this(voId, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The id is always read from the arguments, so a fragment rebuilt by the system uses the
		// same id as the one first created.
		mVoId = getArguments().getString("voId");

		LinearLayout v = (LinearLayout) inflater.inflate(
				R.layout.ebookaudioinfo, null);

		mDetailJson = new EbookdetailaudioListJson();
		// This must run before requestBookInfo below, because the background task reads this field
		// to build its request.
		AUDIO_DETAIL_EBOOK_URL = AudioBookStatistic.apiUrl(getActivity(), AUDIO_DETAIL_EBOOK_URL);
		
		mTvTitle = (TextView) v.findViewById(R.id.title);

		mIvCover = (ImageView) v.findViewById(R.id.ebook_cover);
		mTvBookTitle = (TextView) v.findViewById(R.id.ebook_title);
		mTvBack = (ImageButton) v.findViewById(R.id.back_btn);
		mTvAuthor = (TextView) v.findViewById(R.id.ebook_author);
		mTvPublisher = (TextView) v.findViewById(R.id.ebook_publisher);
		mTvAction = (Button) v.findViewById(R.id.ebook_action);
		mTvRealtimeAction = (Button) v.findViewById(R.id.ebook_action2);
		mTvIntro = (TextView) v.findViewById(R.id.ebook_intro);
		mTvIndex = (TextView) v.findViewById(R.id.ebook_index);
		mTvAuthorIntro = (TextView) v.findViewById(R.id.ebook_author_intro);
		mTvDetail = (TextView) v.findViewById(R.id.ebook_detail);
		mTvVolumeCnt = (TextView) v.findViewById(R.id.ebook_own);
		
		mTvTitle.setText("도서 정보");
		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);


		// The three text views work as tabs: each click selects its own tab, clears the other two,
		// and puts that tab's text into the shared mTvDetail view.
		mTvIntro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvIntro.setSelected(true);
				mTvIndex.setSelected(false);
				mTvAuthorIntro.setSelected(false);

				// Before the detail arrives, mDetail is the default empty instance, so a null
				// story shows an empty text instead of failing.
				if (mDetail.getVoTotalStory() != null) {
					mTvDetail.setText(Html.fromHtml(mDetail
							.getVoTotalStory()));
				} else {
					mTvDetail.setText("");
				}
			}
		});
		mTvIndex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvIntro.setSelected(false);
				mTvIndex.setSelected(true);
				mTvAuthorIntro.setSelected(false);

				
				mTvDetail.setText("목차 준비중입니다.");
			}
		});
		mTvAuthorIntro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTvIntro.setSelected(false);
				mTvIndex.setSelected(false);
				mTvAuthorIntro.setSelected(true);

				mTvDetail.setText("저자소개 준비중입니다.");
			}
		});

		mTvAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The case-insensitive pattern matches "ic" anywhere in the id, so "AB_IC01" and
				// also "music" both send the user to the other app instead of downloading.
				if (mDetail.getVoId() != null //IC 컨텐츠 체크
						&& mDetail.getVoId().matches("(?i).*ic.*")) {		
					CommonUtil.showMsgWindow(getActivity(), "알림", "해당컨텐츠는 '오디언도서관' 앱을 이용하기 바랍니다.", "확인");
					return;
				}
				
				
				
				String audioBookUserId = CommonUtil.getAudioBookUserId(getActivity());
				
				// A hold flag of "N" in any letter case stops the download before the login check
				// runs.
				if(mDetail.getIsHold().equalsIgnoreCase("N")) { //보유 여부 체크
					CommonUtil.showMsgWindow(getActivity(), "알림", "보유하지 않은 오디오북입니다.", "확인");
					return;
				}	
				else{
					// A user counts as logged in when the stored audiobook user id is neither null
					// nor empty.
					if(audioBookUserId != null && audioBookUserId.length() != 0) {
						// The download item carries only the id, taken from the arguments rather
						// than from the loaded record.
						EBooknewaudioListVO item = new EBooknewaudioListVO();
						item.setVoId(mVoId);
						
						new AudioBookMenuCommon(getActivity()).downloadExcute(item);
						
						
					}
					else{
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
						alertDlg.setTitle("알림");
						alertDlg.setMessage("로그인을 해주세요.");
						alertDlg.setPositiveButton("확인", null);
						alertDlg.show();
					}
				}
			}
		});
		
		// This runs the same content, hold and login checks as the download button but hands the
		// item to realtimeExcute for streaming.
		mTvRealtimeAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (mDetail.getVoId() != null //IC 컨텐츠 체크
						&& mDetail.getVoId().matches("(?i).*ic.*")) {
					CommonUtil.showMsgWindow(getActivity(), "알림", "해당컨텐츠는 '오디언도서관' 앱을 이용하기 바랍니다.", "확인");
					return;
				}
				
				
				String audioBookUserId = CommonUtil.getAudioBookUserId(getActivity());
				if(mDetail.getIsHold().equalsIgnoreCase("N")) { //보유 여부 체크
					CommonUtil.showMsgWindow(getActivity(), "알림", "보유하지 않은 오디오북입니다.", "확인");
					return;
				}
				else{
					if(audioBookUserId != null && audioBookUserId.length() != 0) {
						EBooknewaudioListVO item = new EBooknewaudioListVO();
						item.setVoId(mVoId);
						
						new AudioBookMenuCommon(getActivity()).realtimeExcute(item);
						
						
					}
					else{
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
						alertDlg.setTitle("알림");
						alertDlg.setMessage("로그인을 해주세요.");
						alertDlg.setPositiveButton("확인", null);
						alertDlg.show();
					}
				}
				
			}
		});

		// The request starts after every listener is set, so the performClick in onPostExecute
		// reaches the intro listener.
		requestBookInfo();

		return v;
	}

	@Override
	public void onStop() {
		// Closes any progress dialog that Util still shows before the fragment stops.
		Util.dismissDialog();
		super.onStop();
	}

	/**
	 * 오디오북 상세 정보 요청
	 */
	private void requestBookInfo() {
		new AudioBookDetailAsyncTask().execute();
	}

	private class AudioBookDetailAsyncTask extends AsyncTask<Void, Void, List<EBookdetailaudioVO>> {

		@Override
		protected List<EBookdetailaudioVO> doInBackground(Void... params) {
			// The base URL already holds a query string, so the id is added with "&" instead of
			// "?".
			String url = AUDIO_DETAIL_EBOOK_URL + "&void=" + mVoId;

			// Runs off the main thread. onPostExecute assigns the same list to mDetails again on
			// the UI thread.
			mDetails = mDetailJson.getEbookList(url);

			return mDetails;
		}
		
		@Override
		protected void onPostExecute(List<EBookdetailaudioVO> books) {
			// Runs on the UI thread, so the views can be updated safely from here.
			mDetails = books;
			
			// With a null or empty list, nothing is shown and mDetail stays the default instance.
			// Only the first entry is ever used.
			if( mDetails != null && mDetails.size() > 0 ) {
				mDetail = mDetails.get(0);
				setBookInfo();
				
				// Simulates a tap on the intro tab so that the loaded story is shown at once and
				// the tab appears selected.
				mTvIntro.performClick();
			}
			
		}
		
	}
	
	
	/**
	 * 전자책 상세보기
	 */

		ResponseHandler<Document> mBookInfoResponseHandler = new ResponseHandler<Document>() {

			@Override
			public Document handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				
				
				
				// Stores the parsed XML in the shared mDoc field, which mBookInfoUiWorker reads
				// later, and also returns it to the HTTP client.
				mDoc = Util.makeXmlDocument(response.getEntity().getContent());
				Util.dismissDialog();
				return mDoc;
			}
		};
	
	private Document mDoc;
	final Runnable mBookInfoUiWorker = new Runnable() {
		public void run() {
			if (mDoc != null) {
				setBookInfo();
				
				// The button is relabelled only when copies are free: with 5 volumes and 3 lent, 5
				// - 3 = 2 > 0 gives "대출" and LEND, while with 3 volumes and 3 lent the label and
				// mode stay as they were.
				if ( ((mBook.getVolumeCnt() - mBook.getLentCnt()) > 0 )){ //대출상태 일때
					mTvAction.setText("대출");
					mMode = LEND;
				}				
				
			}
		}
	};
	
	private void setBookInfo() {
		
		
		try {
			// A NullPointerException from any step here shows a "no such book" toast and removes
			// this fragment through Util.removeFragment.
			Util.setCoverImage(getActivity(), mIvCover, mDetail.getImageUrl());
			
			
			mTvBookTitle.setText(mDetail.getVoTitle());
			mTvAuthor.setText(mDetail.getVoWriterNm());
			mTvPublisher.setText(mDetail.getVoPublisherNm());
			mTvVolumeCnt.setText(mDetail.getVoPlayTime()+"(분/초)");
		} catch (NullPointerException e) {
			Toast.makeText(getActivity(), "해당 도서가 없습니다.", Toast.LENGTH_SHORT).show();
			Util.removeFragment(getActivity(),this);
		}
	
	}
	
	final ResponseHandler<Document> mLendReserveResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			
			
			
			// Overwrites the same mDoc used by the book-info handler, so whichever response
			// arrives last is what both runnables see.
			mDoc = Util.makeXmlDocument(response.getEntity()
					.getContent());

			Util.dismissDialog();
			return mDoc;
		}
	};
	final Runnable mLendReserveUiWorker = new Runnable() {
		public void run() {
			if (mDoc != null) {
				//Message
				String errorMsg = mDoc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue();
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

			}
		}
	};

}
