/*
 * Builds a settings screen where the user picks a library from a pop-up list and logs in or out
 * with one button, with links to a find-account web page and a sign-up screen. Login runs a chain
 * of background tasks in a fixed order: library membership check, e-book login, device
 * registration, then audiobook login. Each task starts the next from its onPostExecute, and only
 * when its own step succeeded. Every task reads the credentials captured at click time from shared
 * fields, and a single progress dialog stays up from the first step until the chain ends.
 * Successful steps store ids and passwords through CommonUtil. Failures show a message, and an
 * audiobook failure lets the user keep the e-book login or drop it.
 */
package kr.or.jaldavo.ebookread.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;
import eco.app.com.util.DataNetwork;
import eco.app.com.util.MyProgressDialog;
import eco.app.ebook.viewer.OPMSManager;

import java.net.URLEncoder;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.ebook.EbookaudioFragment;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebnetViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebqandaViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebuseViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingaudioFragment extends Fragment{


	private TextView mTvTitle;
	private ImageButton mTvBack;
	private TextView mSpin;
	private AccountHelper dbHelper = null;
	/**
	 * Library row _id passed to dbHelper.getLib by the net, Q&A and use web-view helpers.
	 */
	private int checkedLib = 0;
	private TextView userid= null;
	private TextView userpw= null;
	private TextView audiobookpw= null;
	private TextView btnlogin;
	private TextView mIdpass;
	private TextView mBookjoin;
	/**
	 * Values read from the form on each login click. The background tasks read these fields rather
	 * than the views, so every later chained task uses what was entered at click time.
	 */
	private String txtUserid = null;
	private String txtUserpw = null;
	private String txtAudiopw = null;
	//퀵메뉴 변수 선언
	private QuickAction quickAction = null;
	/**
	 * Code of the selected library, set from the pop-up list or from the stored login. It is sent
	 * in every login URL, and in the e-book step it is also prefixed to the user id.
	 */
	private String currentLibcode = null;
	//전자책 아이디
	private String loginUserId_ebook = null;
	/**
	 * Stored e-book id and password, loaded once in onCreateView. A non-empty id puts the screen
	 * in logged-in mode: the fields are locked and the login button becomes logout.
	 */
	private String loginPw_ebook = null;
	//프로그래스 다이얼로그
	private MyProgressDialog progressDialog = null;
	/**
	 * Failure text set by doInBackground and shown by the generic error branch of onPostExecute.
	 */
	private String resultMsg = null;
	//오디오북 로그인 계정 및 비밀번호
	private String LoginUserId_audiobook = null;
	/**
	 * Stored audiobook credentials. Only the password is put on screen, and it is locked when
	 * non-empty.
	 */
	private String LoginPw_audiobook = null;


	/**
	 * Inflates the layout, wires the library picker and the button listeners, and fills the form
	 * from stored login values. The logged-in check happens only here, so the button's
	 * login/logout mode stays fixed until the view is created again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		LinearLayout v = (LinearLayout)inflater.inflate(R.layout.setting_new_mini_main, null);

		// Account database, used later by the web-view helpers to resolve library codes.
		dbHelper = new AccountHelper(getActivity().getApplicationContext());

		mTvTitle = (TextView)v.findViewById(R.id.title);
		mTvBack = (ImageButton)v.findViewById(R.id.back_btn);
		mSpin = (Button)v.findViewById(R.id.btnLibCombo);
		userid = (TextView) v.findViewById(R.id.userid);
		userpw = (TextView) v.findViewById(R.id.userpw);
		audiobookpw = (TextView)v.findViewById(R.id.audiobookpw);
		btnlogin = (Button) v.findViewById(R.id.booklogin);
		mIdpass = (TextView) v.findViewById(R.id.idpass);
		mBookjoin = (TextView) v.findViewById(R.id.bookjoin);


		mTvTitle.setText("환경설정");
		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

		/**도서관 목록 데이터 1**/
		final String libName[] = {
				"수봉도서관",
				"율목도서관",
				"영종도서관",
				"꿈벗도서관"

		};
		//도서관 코드 세팅
		final String libCode[] = {
				"128017",//수봉
				"128046",//율목
				"128015",//영종
				"128061"//꿈벗
		};
		// The pop-up list is filled in libName order, so the position passed to onItemClick
		// indexes both parallel arrays. libName and libCode must therefore stay the same length
		// and in the same order.
		quickAction = new QuickAction(getActivity());
		for(int i = 0; i < libName.length; i++) {
			ActionItem item = new ActionItem();
			item.setTitle(libName[i]);
			item.setSelected(true);
			quickAction.addActionItem(item);
		}
		quickAction.setAnimStyle(3);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				// Example: tapping the second entry gives pos 1, so currentLibcode becomes 128046
				// and the button shows the matching name.
				currentLibcode = libCode[pos];
				mSpin.setText(libName[pos]);
				quickAction.dismiss();
			}
		});

		// Restores the library of the last login. A null or empty value falls back to the first
		// code, and a stored code found in the list also sets the button label. A stored code that
		// is not in the list is kept as is, and the label is left unchanged.
		currentLibcode = CommonUtil.getLoginLibCode(getActivity());

		Log.v("로그인 정보","현재 도서광[" + currentLibcode + "]" );

		if(null == currentLibcode || true == currentLibcode.equalsIgnoreCase(""))
		{
			currentLibcode = libCode[0];
		}
		else
		{
			for(int i = 0; i < libName.length; i++) {

				if(true == libCode[i].equalsIgnoreCase(currentLibcode))
				{
					currentLibcode = libCode[i];
					mSpin.setText(libName[i]);
					break;
				}
			}
		}

		/**아이디 비밀번호 로드**/
		loginUserId_ebook = CommonUtil.getOrigenalUserId(getActivity());
		loginPw_ebook = CommonUtil.getUserPw(getActivity());
		//오디오북 정보 가져오기
		LoginUserId_audiobook = CommonUtil.getAudioBookUserId(getActivity());
		LoginPw_audiobook = CommonUtil.getAudioBookUserPw(getActivity());

		if (null != loginUserId_ebook && false == loginUserId_ebook.equalsIgnoreCase(""))
		{
			userid.setText(loginUserId_ebook);
			userid.setEnabled(false);
			userpw.setText(loginPw_ebook);
			userpw.setEnabled(false);
			btnlogin.setBackgroundResource(R.drawable.btn_search_selector);//로그아웃 이미지로 변경
			//로그인시 오디오북 비밀번호 가져오기,
			if(null == LoginPw_audiobook || true == LoginPw_audiobook.equalsIgnoreCase(""))
			{
				// Both branches show the stored audiobook password, but only a non-empty one also
				// locks the field.
				audiobookpw.setText(LoginPw_audiobook);
			}else
			{
				audiobookpw.setText(LoginPw_audiobook);
				audiobookpw.setEnabled(false);
			}

		}

		//드롭다운버튼 클릭시 퀵메뉴 표시

		mSpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the library list anchored to the tapped button.
				quickAction.show(v);
			}
		});

		//로그인 버튼 클릭시 로직 실행
		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//사용자 아이디 비밀번호 체크

				txtUserid = userid.getText().toString().trim();
				// The id is trimmed here while the password is kept as typed; both are trimmed
				// again when they are put into the request URLs.
				txtUserpw = userpw.getText().toString();

				// When logged in, the button asks for logout confirmation instead of starting a
				// login.
				if(null != loginUserId_ebook && false == loginUserId_ebook.equalsIgnoreCase(""))
				{
					new AlertDialog.Builder(getActivity())
					.setTitle("알림")
					.setMessage("로그아웃 하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clears the stored login values, then returns to EbookaudioFragment
							// in the shared fragment container.
							CommonUtil.setAudioBookUserId(getActivity(), "");
							CommonUtil.setOrigenalUserId(getActivity(), "");
							CommonUtil.setLoginLibCode(getActivity(), "");
							CommonUtil.setEbookUserId(getActivity(), "");
							CommonUtil.setUserPw(getActivity(), "");
							EbookaudioFragment newFragment = new EbookaudioFragment();
							Util.startFragment(getActivity(), R.id.fragment_container, newFragment);
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						}
					})
					.show();
				}
				else
				{
					// An empty audiobook field falls back to the library password. For example,
					// password a1 with a blank audiobook field sends passwd=a1 in the audiobook
					// step.
					if(audiobookpw.getText().toString() == null|| true == audiobookpw.getText().toString().equalsIgnoreCase("")) {
						txtAudiopw = txtUserpw;
					}else
					{
						txtAudiopw = audiobookpw.getText().toString();
					}
					// Validation runs after txtAudiopw is set. An empty id or password stops here
					// with a message, and no task starts.
					if(null == txtUserid || true == txtUserid.equalsIgnoreCase(""))
					{
						CommonUtil.showMsgWindow(getActivity(), "알림", "아이디를 입력해 주세요", "확인");
						return;
					}
					if(null == txtUserpw || true == txtUserpw.equalsIgnoreCase(""))
					{
						CommonUtil.showMsgWindow(getActivity(), "알림", "비밀번호를 입력해 주세요", "확인");
						return;
					}
					//코라스 인증 시작
					new ActionAsyncTask("KOLAS").execute();
				}
			}
		});

		mIdpass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){

				//아이디/비밀번호 찾기
				goAppWebView(getResources().getString(R.string.url_find));

			}
		});

		mBookjoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){

				//회원 등록
				Intent intent = new Intent(getActivity(), LibraryJoinActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return v;
	}


	/**
	 * Opens the URL in a web view tagged with the selected library's code, which is found by
	 * looking up currentLibcode in the account database.
	 */
	private void goAppWebView(String url){
		Library library = dbHelper.getLib("LIB_CODE", currentLibcode);
		AppWebViewFragment newFragment = new AppWebViewFragment("selector", library.getCode(), url);
		Util.startFragment(getActivity(),  R.id.fragment_container, newFragment);
	}

	/**
	 * Variant that labels the web view with a title instead of a library code.
	 */
	private void goAppWebView(String title, String url){
		AppWebViewFragment newFragment = new AppWebViewFragment("title", title, url);
		Util.startFragment(getActivity(),  R.id.fragment_container, newFragment);
	}

	/**
	 * This helper and the next two look up the library by row _id from checkedLib rather than by
	 * code.
	 */
	private void goAppNetWebView(String url){
		Library library = dbHelper.getLib("_id",  checkedLib);
		AppWebnetViewFragment newFragment = new AppWebnetViewFragment("selector", library.getCode(), url);
		Util.startFragment(getActivity(),  R.id.fragment_container, newFragment);
	}

	private void goAppqandaWebView(String url){
		Library library = dbHelper.getLib("_id",  checkedLib);
		AppWebqandaViewFragment newFragment = new AppWebqandaViewFragment("selector", library.getCode(), url);
		Util.startFragment(getActivity(),  R.id.fragment_container, newFragment);
	}

	private void goAppUseWebView(String url){
		Library library = dbHelper.getLib("_id",  checkedLib);
		AppWebuseViewFragment newFragment = new AppWebuseViewFragment("selector", library.getCode(), url);
		Util.startFragment(getActivity(),  R.id.fragment_container, newFragment);
	}

	//비동기 클래스
	private class ActionAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Step name set by the constructor and compared case-insensitively as KOLAS, EBOOK,
		 * REG_DEVICE or AUDIOBOOK. Any other value builds no URL and returns false.
		 */
		String division = "";

		protected ActionAsyncTask(String division)
		{
			this.division = division;
		}

		@Override
		protected void onPreExecute() {
			// Every chained task runs this, so the check keeps one dialog up across the whole
			// chain instead of stacking one per step.
			if (null == progressDialog || !progressDialog.isShowing()) {
				progressDialog = MyProgressDialog.show(getActivity(), "", "", true, true, null);
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Starts false, so any exception caught below ends the step as a failure.
			Boolean result = false;
			StringBuffer urlBuilder = new StringBuffer();
			DataNetwork dataNetwork = null;
			String strResult = "";

			try {

				// Builds the request URL for the current step, with user values URL-encoded as
				// UTF-8.
				if (null != division && true == division.equalsIgnoreCase("KOLAS")) {

					Log.v("인증중","코라스 인증 시작");
					//인증 서비스 타입
					urlBuilder.append(getResources().getString(R.string.kolas_service_url));
					//도서관 번호
					urlBuilder.append("?libCode=" + currentLibcode );
					//사용자 아이디

					urlBuilder.append("&userId=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
					//사용자 비밀번호
					urlBuilder.append("&userPw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));

				} else if (null != division && true == division.equalsIgnoreCase("EBOOK")) {

					// The e-book service takes the library code prefixed to the id: library 128017
					// and id abc give user_id=128017abc.
					Log.v("인증중","전자책 인증 시작");
					//인증 서비스 타입
					urlBuilder.append(getResources().getString(R.string.ebook_service_url));
					//로그인 경로
					urlBuilder.append("/action/reader_login.asp");
					//도서관 번호
					urlBuilder.append("?libCode=" + currentLibcode);
					//사용자 아이디

					urlBuilder.append("&user_id=" + URLEncoder.encode(currentLibcode + txtUserid.trim(), "utf-8"));
					//사용자 비밀번호
					urlBuilder.append("&user_pw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));

				} else if (null != division && true == division.equalsIgnoreCase("REG_DEVICE")) {

					Log.v("인증중","전자책 기기등록 시작");
					// This step builds no URL. It registers the stored e-book id as both member
					// values, deletes this device's registration and registers the device again.
					// It relies on the id saved by the e-book step's onPostExecute.
					OPMSManager opmsManager = new OPMSManager();
					//오포스 회원 DB에 등록한다.
					opmsManager.registerMember(
							CommonUtil.getEbookUserId(getActivity()), CommonUtil.getEbookUserId(getActivity()) );
					//기기를 한번 삭제한다.!!
					opmsManager.deleteDevice(getActivity());
					//현재 폰을 등록해 준다.
					opmsManager.registerDevice(getActivity(), "" + CommonUtil.getEbookUserId(getActivity()), "" + CommonUtil.getEbookUserId(getActivity()));

				} else if (null != division && true == division.equalsIgnoreCase("AUDIOBOOK")) {

					// usname joins a fixed prefix, the encoded id and the stored library code,
					// which the e-book step saved just before.
					Log.v("인증중","오디오북 인증 시작");
					//오디오북 서버 주소
					urlBuilder.append(getResources().getString(R.string.audiobook_service_url));
					//로그인 API 경로
					urlBuilder.append("/audio/api/userLogin.php");
					urlBuilder.append("?paid="+ getResources().getString(R.string.audiobook_paid));
					//사용자 아이디
					urlBuilder.append("&usid=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
					//사용자 비밀번호
					urlBuilder.append("&passwd=" + URLEncoder.encode(txtAudiopw.trim(), "utf-8"));
					//사용자 이름
					urlBuilder.append("&usname="+"incheon_"+URLEncoder.encode(txtUserid.trim(),"utf-8")+"_"+CommonUtil.getLoginLibCode(getActivity()));

				}

				Log.v("요청 시작", "##################################");
				//비밀번호는 로그에 남기지 않는다
				Log.v("요청 url", urlBuilder.toString().replaceAll("(?i)(pw|passwd)=[^&]*", "$1=***"));
				Log.v("요청 종료", "##################################");

				if(null != division && true == division.equalsIgnoreCase("KOLAS"))
				{
					//네트워크 커넥션
					dataNetwork = new DataNetwork();
					//oppf 서비스 처리
					strResult = dataNetwork.getJsonStr(urlBuilder.toString());

					// The membership service answers with a bare code; Y or L, in any case, counts
					// as success.
					if(null != strResult && (true == strResult.equalsIgnoreCase("Y") || true == strResult.equalsIgnoreCase("L")))
					{
						result = true;
					}
					else
					{
						resultMsg = "도서관 회원인증 실패";
						result = false;
					}
				}else if (null != division && true == division.equalsIgnoreCase("EBOOK"))
				{

					//네트워크 커넥션
					dataNetwork = new DataNetwork();
					//oppf 서비스 처리
					strResult = dataNetwork.getJsonStr(urlBuilder.toString());
					//탭 문자 제거
					strResult = strResult.replaceAll("\t", "");

					// Tabs are stripped first; after that, only the exact text true passes.
					if(null != strResult && true == strResult.equals("true"))
					{
						result = true;
					}
					else
					{
						resultMsg = "전자책 로그인 실패";
						result = false;
					}
				}else if(null != division && true == division.equalsIgnoreCase("REG_DEVICE"))
				{
					// Device registration has no response to check, so reaching this line means
					// the OPMSManager calls did not throw.
					result = true;
				}else if(null != division && true == division.equalsIgnoreCase("AUDIOBOOK"))
				{
					//네트워크 커넥션
					dataNetwork = new DataNetwork();
					//oppf 서비스 처리
					strResult = dataNetwork.getJsonStr(urlBuilder.toString());



					// The reply is parsed as a JSON array, and success means its first object has
					// a usid key. An unparsable or empty reply throws, which is caught and leaves
					// result false.
					JSONArray jarr = new JSONArray(strResult);
					JSONObject json =jarr.getJSONObject(0);

					if(json.has("usid"))
					{
						result = true;
					}
					else
					{
						resultMsg = "오디오북 로그인 실패";
						result = false;
					}

				}

				Log.v("결과 시작", "##################################");
				//응답의 비밀번호는 로그에 남기지 않는다
				Log.v("결과값",strResult.replaceAll("(?i)\"passwd\"\\s*:\\s*\"[^\"]*\"", "\"passwd\":\"***\""));
				Log.v("결과 종료", "##################################");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}// doInBackground



		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.v("결과", "[" + result + "][" + division +"]");
			// Each success starts the next step's task, which fixes the order: KOLAS, then EBOOK,
			// then REG_DEVICE, then AUDIOBOOK.
			if(true == result && true == division.equalsIgnoreCase("kolas")) //도서관 인증이 성공하면
			{
				Log.v("인증중", "코라스 인증 종료");
				new ActionAsyncTask("EBOOK").execute();
			}else if(true == result && true == division.equalsIgnoreCase("EBOOK")) //전자책 인증
			{
				Log.v("인증중", "전자책 인증 종료");
				// The e-book login is stored before device registration and the audiobook login
				// run, because REG_DEVICE and the audiobook usname read these stored values.
				CommonUtil.setOrigenalUserId(getActivity(), txtUserid);
				CommonUtil.setLoginLibCode(getActivity(), currentLibcode);
				CommonUtil.setEbookUserId(getActivity(), currentLibcode + txtUserid);
				CommonUtil.setUserPw(getActivity(), txtUserpw);
				new ActionAsyncTask("REG_DEVICE").execute();

			}else if(true == result && true == division.equalsIgnoreCase("REG_DEVICE"))
			{
				new ActionAsyncTask("AUDIOBOOK").execute();

			}else if(true == result && true == division.equalsIgnoreCase("AUDIOBOOK"))
			{
				//프로그래스바 닫기
				if(null != progressDialog && progressDialog.isShowing())
				{
					// Only the last step closes the chain's shared progress dialog on success.
					progressDialog.dismiss();
				}

				// Audiobook credentials are saved only after the audiobook login itself has
				// passed; confirming the dialog then opens EbookaudioFragment.
				CommonUtil.setAudioBookUserId(getActivity(), txtUserid);
				CommonUtil.setAudioBookUserPw(getActivity(), txtAudiopw);
				new AlertDialog.Builder(getActivity())
				.setTitle("알림")
				.setMessage("로그인 되었습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EbookaudioFragment newFragment = new EbookaudioFragment();
						Util.startFragment(getActivity(), R.id.fragment_container, newFragment);
					}
				})
				.show();
			}else{

				//프로그래스바 닫기
				if(null != progressDialog && progressDialog.isShowing())
				{
					// Any failed step ends the chain here, so the dialog is also closed in this
					// branch.
					progressDialog.dismiss();
				}

				// An audiobook failure arrives after the e-book login was already stored. The
				// positive choice keeps it and clears only the audiobook values, while cancel also
				// clears the stored e-book id, library code and password.
				if(true == division.equalsIgnoreCase("AUDIOBOOK"))
				{
					new AlertDialog.Builder(getActivity())
					.setTitle("알림")
					.setMessage("오디오북 인증 정보가 올바르지 않습니다. 전자책 서비스만 로그인을 하시겠습니까?\n\n[오디오북 비회원은 회원가입을 먼저하세요]")
					.setPositiveButton("전자책만 로그인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonUtil.setAudioBookUserPw(getActivity(), "");
							CommonUtil.setAudioBookUserId(getActivity(), "");
							//오디오북 로그아웃하면 전자책 탭으로 이동
							EbookaudioFragment newFragment = new EbookaudioFragment();
							Util.startFragment(getActivity(), R.id.fragment_container, newFragment);
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonUtil.setAudioBookUserId(getActivity(), "");
							CommonUtil.setAudioBookUserPw(getActivity(), "");
							CommonUtil.setOrigenalUserId(getActivity(), "");
							CommonUtil.setLoginLibCode(getActivity(), "");
							CommonUtil.setEbookUserId(getActivity(), "");
							CommonUtil.setUserPw(getActivity(), "");
						}
					})
					.show();
				}else
				{
					//에러처리
					CommonUtil.showMsgWindow(getActivity(), "알림", resultMsg, "확인");
				}
			}
		}
	}// AsyncTask
}
