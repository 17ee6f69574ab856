/*
 * Binds each audiobook entry to a row with cover, numbered title, author, publisher and play time,
 * and wires two buttons that download the book or start real-time playback through
 * AudioBookMenuCommon. Both buttons check in the same order: an id containing "ic" in any case,
 * then recommend mode, then a missing user id, each showing a notice instead of acting. The mode
 * and user id are fields read at click time, so setMode and the latest getView affect rows already
 * on screen. Two XML response handlers and a UI runnable share the parsed document field mDoc.
 */
package kr.or.jaldavo.ebookread.ebook;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioBookMenuCommon;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.card.model.EBookdetailaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

public class EbookaudioAdapter extends ArrayAdapter<EBooknewaudioListVO>  {

	private FragmentActivity mActivity;
	private List<EBooknewaudioListVO> mBooks;
	private int mResource;
	private ArrayAdapter<EBooknewaudioListVO> audioListAdapter = null;
	private EBookdetailaudioVO mDetail= new  EBookdetailaudioVO ();

	private String myId;
	private Document mDoc;
	public final String RECOMMEND = "recommend";
	public String mMode = "";
	
	
	public EbookaudioAdapter(FragmentActivity activity, int resource, List<EBooknewaudioListVO> books) {
		super(activity, resource, books);
		mActivity = activity;
		mResource = resource;
		mBooks = books;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
	 // mBooks is the same list handed to the ArrayAdapter superclass, so positions line up with
	 // the adapter's items.
	 final EBooknewaudioListVO book = mBooks.get(position);

		// a view를 inflate
		if (convertView == null) {
			// Inflates only when no recycled row is given. The views are looked up and both
			// listeners are set again on every call, so a recycled row never keeps the previous
			// book's handlers.
			LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(mResource, parent, false);
		}
		
		// a view의 내부 아이템을 설정
		ImageView    imgBookCover   = (ImageView)    convertView.findViewById(R.id.ebook_cover);
		TextView     tvBookAuthor   = (TextView)     convertView.findViewById(R.id.ebook_author);
		TextView     tvBookTitle    = (TextView)     convertView.findViewById(R.id.ebook_title);
		TextView     tvBooktime     = (TextView)     convertView.findViewById(R.id.ebook_time);
		TextView     tvBookprname   = (TextView)     convertView.findViewById(R.id.ebook_prname);
		
		Button       btnDownload    = (Button)       convertView.findViewById(R.id.ebook_action);
		Button       btnRealtime    = (Button)       convertView.findViewById(R.id.ebook_action2);

		Util.setCoverImage(mActivity, imgBookCover, book.getImageUrl());  // 이미지 셋
		// Rows are numbered from one: position 0 shows "1. " before the title.
		tvBookTitle.setText(String.valueOf(position+1) +  ". " + book.getVoTitle());// 책 타이틀 셋
		tvBookAuthor.setText(book.getVoWriterNm()); // 작가 셋
		tvBookprname.setText(book.getVoPublisherNm()); //출판사 셋
		tvBooktime.setText(book.getVoPlayTime()+"(분/초)");	
		
		// Stored in a field rather than a local, so every row's click handler reads the id fetched
		// by the most recent getView call.
		myId = CommonUtil.getAudioBookUserId(mActivity);

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The case-insensitive pattern matches any id containing "ic", e.g. "IC0042" or
				// "basic". Such books get a notice pointing to another app before mode or login
				// are checked.
				if (book.getVoId()!=null && book.getVoId().matches("(?i).*ic.*")) {
					String title = "알림";
					String msg   = "해당컨텐츠는 '오디언도서관' 앱을 이용하기 바랍니다.";
					
					CommonUtil.showMsgWindow(mActivity, title, msg, "확인");
				}else if(mMode.equalsIgnoreCase(RECOMMEND)){
					// Checked before login, so recommended titles show the not-owned notice even
					// to logged-out users. mMode is read at click time, so a later setMode applies
					// to rows already bound.
					String title = "알림";
					String msg = "보유하지 않은 오디오북입니다.";
					
					CommonUtil.showMsgWindow(mActivity, title, msg, "확인");
				}else {
					if (myId == null || myId.length()==0){
						new AlertDialog.Builder(mActivity)
						.setTitle("알림")
						.setMessage("로그인을 해주세요.")
						.setPositiveButton("확인", null)
						.show();
						// Stops here when the stored user id is null or empty, so no download is
						// started.
						return;
					}	
				
				// Creates a fresh AudioBookMenuCommon for this activity on each click and hands it
				// the row's entry.
				new AudioBookMenuCommon(mActivity).downloadExcute(mBooks.get(position));	
				
				}
			}
		});

		
		btnRealtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (book.getVoId()!=null && book.getVoId().matches("(?i).*ic.*")) {
					String title = "알림";
					String msg   = "해당컨텐츠는 '오디언도서관' 앱을 이용하기 바랍니다.";
					
					CommonUtil.showMsgWindow(mActivity, title, msg, "확인");
				}else if(mMode.equalsIgnoreCase(RECOMMEND)){
					String title = "알림";
					String msg = "보유하지 않은 오디오북입니다.";
					
					CommonUtil.showMsgWindow(mActivity, title, msg, "확인");
				}else {
					if (myId == null ||  myId.length()==0){
						new AlertDialog.Builder(mActivity).setTitle("알림")
						.setMessage("로그인을 해주세요.")
						.setPositiveButton("확인", null)
						.show();
						return;
					}	
					
					// After the same three checks as the download button, this calls
					// realtimeExcute instead of downloadExcute.
					new AudioBookMenuCommon(mActivity).realtimeExcute(mBooks.get(position));	
					
					}
			}
		});

		return convertView;
	}
	

	//추천도서버튼 셋
	public void setMode(String mode) {
		// Only a value equal to RECOMMEND, ignoring case, changes what the buttons do. Any other
		// string, including the default empty one, allows download and playback.
		mMode = mode;
	}
	
	
	//응답Class 생성 (URL 응답)
	final ResponseHandler<Document> mLendReserveResponseHandler = new ResponseHandler<Document>() {
		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			
			HttpEntity entityResponse = response.getEntity();
			InputStream inputStream = entityResponse.getContent();
			// Writes the parsed document to the shared mDoc so mLendReserveUiWorker can read it,
			// and closes the dialog before returning it.
			mDoc = Util.makeXmlDocument(inputStream);
			
			Util.dismissDialog();
			return mDoc;
			
		}
	};
	
	
	//URL에 의한 응답시 UI구현
	final Runnable mLendReserveUiWorker = new Runnable() {
		@Override
		public void run() {
			if (mDoc != null) {
				// Shows the text of the first Message element as a short toast. The lookup runs
				// only when a document was parsed.
				String errorMessage = mDoc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue();
				Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
			} 
		}
	};
	
	
	//WEB URL 사용시 응답 Class (파싱) 구현
	ResponseHandler<Document> mBookInfoResponseHandler = new ResponseHandler<Document>() {

		@Override
		public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			// 파싱
			HttpEntity entityResponse = response.getEntity();
			InputStream inputStream = entityResponse.getContent();
			// Parses into the same mDoc field as the other handler, so whichever response is
			// handled last decides what the UI runnable reads.
			mDoc = Util.makeXmlDocument(inputStream);

			Util.dismissDialog();
			return mDoc;
		}
	};
	
}
