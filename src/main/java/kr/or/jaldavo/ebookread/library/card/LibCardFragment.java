package kr.or.jaldavo.ebookread.library.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.library.card.landscape.LibCardLargeActivity;
import kr.or.jaldavo.ebookread.library.card.model.LibCard;
import kr.or.jaldavo.ebookread.library.card.parser.LibCardParser;
import kr.or.jaldavo.ebookread.library.common.IncheonUtils;

/**
 * Shows the library card for the libCode and userId given to the constructor. The card is fetched
 * in the background when the view is created.
 */
public class LibCardFragment extends Fragment {
	private View layout = null; // Fragment Layout
	private ImageView libCardImage = null; // 라이브러리 카드 이미지
	private LibCard libCard = null; // 라이브러리 카드 정보
	private String libName = null, libCode = null, userId = null;
	
	/** For the system, which recreates this screen with the arguments the constructor below set. */
	public LibCardFragment() {
	}

	public LibCardFragment(String libName, String libCode, String userId) { 
		Bundle args = new Bundle();
		args.putStringArray("params", new String[] {libName, libCode, userId});
		setArguments(args);
	}
	
	/**
	 * Fragment의 Lifecycle 시작
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// layout inflate
		layout = inflater.inflate(R.layout.lib_card, null);
		String[] params = getArguments().getStringArray("params");
		this.libName = params[0];
		this.libCode = params[1];
		this.userId = params[2];
		
		// Both values go into the card request URL. If either is null, an error toast is shown and
		// removal of this fragment is requested.
		if(userId == null || libCode == null) {
			Toast.makeText(getActivity().getApplicationContext(), "오류입니다. 관리자에게 문의하세요.", Toast.LENGTH_LONG).show();
			Util.removeFragment(getActivity(), this);
			return layout;
		}
		
		// 각각의 view 링크
		libCardImage = (ImageView) layout.findViewById(R.id.libCardImage);
		
		// 클릭 리스너 링크
		libCardImage.setOnClickListener(onClick);
				
		TextView tvSelectLib = (TextView) layout.findViewById(R.id.btnSelectLib);
		tvSelectLib.setText(libName);
		
		// 뒤로 가기 버튼 
		Util.enableBackButtonForFragment(getActivity(), this, (ImageButton) layout.findViewById(R.id.btnLeft));
		
		// 라이브러리카드 가져오기
		new LibCardAsyncTask().execute();
		
		return layout;	
	}
	
	/* 실제 클릭 이벤트 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {			
				case R.id.btnLeft :
					getActivity().finish();
					break;
				case R.id.libCardImage : 
					// libCard is filled in by the background task, so taps before the fetch
					// returns do nothing.
					if(libCard != null) {
						// 카드 이미지 생성
						Bitmap bitmap = IncheonUtils.captureLayout(getActivity(), R.id.libCardLayout);
						
						// 카드 이미지를 비트맵 형태로 보내기 
						if(bitmap != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality argument has no effect on the output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							
							// 라이브러리 카드 보기 액티비티로 이동
							Intent intent = new Intent(getActivity(), LibCardLargeActivity.class); 

							// 카드 정보 넘기기
							intent.putExtra("image", byteArray);
							// The large card screen receives both the captured layout bytes and
							// the raw text fields.
							intent.putExtra("userName", libCard.getUserName());
							intent.putExtra("userNo", libCard.getUserNo());
							intent.putExtra("libName", libCard.getLibName());
							startActivity(intent);
							
							getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
						}
					}
					
					break;
			}
		}
	};
	
	/**
	 * <pre>
	 * 라이브러리 카드 값을 가져오는 비동기 처리
	 * </pre>
	 */
	private class LibCardAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * <pre>
		 * 최초 실행 시 동작하는 method
		 * Background 기능 수행 전 동작하는 함수
		 * </pre>
		 */
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * <pre>
		 * 실제 서버 접속 관련 method
		 * Background 기능 수행 함수
		 * </pre>
		 * 
		 * @param params 사용하지 않음
		 * @return 항상 null
		 */
		protected String doInBackground(String... params) {
			// This runs off the main thread. The result is handed over through the libCard field,
			// which onPostExecute reads after this returns.
			LibCardParser parser= new LibCardParser();
			// 1. 서비스 경로 설정
			String request_url = Path.LIB_SERVICE_URL
					+ getResources().getString(R.string.url_lib_card)
					+ "?libCode=" + libCode 
					+ "&userId=" + userId;

			// A null result means the fetch or parse failed. onPostExecute checks for that.
			libCard = parser.getLibCard(request_url);
			
			// Always null. The outcome is carried by libCard, not by the return value.
			return null;
		}

		/**
		 * <pre>
		 * 처리한 결과를 적용시키는 method
		 * Background 기능 수행 후 UI Update를 위한 함수
		 * </pre>
		 * 
		 * @param param String 결과물
		 */
		protected void onPostExecute(String param) {
			// A card without image data is handled like a missing card. The loading text shows an
			// error and the name, number and library fields stay empty.
			if(libCard == null || libCard.getLibCardImage() == null) {
				TextView tvLoadingText = (TextView) layout.findViewById(R.id.libCardLoadingText);
				tvLoadingText.setText("오류입니다.");
			} else {
				// 이미지 Base64 데이터 디코딩
				byte[] decodedString = IncheonUtils.getDecodedImage( libCard.getLibCardImage());
				// decodeByteArray returns null when the bytes are not a decodable image, and that
				// null bitmap clears the image view.
				Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				
				TextView tvLoadingText = (TextView) layout.findViewById(R.id.libCardLoadingText);
				tvLoadingText.setVisibility(View.GONE);
	
				libCardImage.setImageBitmap(imageBitmap);
				((TextView) layout.findViewById(R.id.userNameText)).setText(libCard.getUserName());
				((TextView) layout.findViewById(R.id.userNoText)).setText(libCard.getUserNo());
				((TextView) layout.findViewById(R.id.libNameText)).setText(libCard.getLibName());
			}
		}

		/**
		 * <pre>
		 * 중단 시 수행하여야 하는 기능에 대한 method
		 * </pre>
		 */
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * <pre>
		 * 진행 상황 업데이트 (사용하지 않음)
		 * </pre>
		 * 
		 * @param values 현재 진척 사항
		 */
		protected void onProgressUpdate(Integer... values) {

		}
	}
	
}
