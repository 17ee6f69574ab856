/*
 * Shows a login screen where the user picks one of four fixed libraries, enters an id, a password
 * and an optional audiobook password, and then signs in or out. When an ebook id is already
 * stored, the login button offers to log out. Otherwise it starts a chain of ActionAsyncTask runs:
 * KOLAS check, ebook check, device registration, then audiobook check. Each step starts only from
 * the previous step's onPostExecute, and only when that step succeeded. All steps share this
 * fragment's id, password, library code, progress dialog and message fields. Later steps also read
 * back values that CommonUtil stores after the ebook step.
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
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.LibrarynewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebnetViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebqandaViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebuseViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingminiFragment extends Fragment {

	private TextView mTvTitle;
	private ImageButton mTvBack;
	private TextView mSpin;

	private TextView btnlogin;
	private Button mIdpass;
	private Button mBookjoin;
	private AccountHelper dbHelper = null;
	/**
	 * Row _id that goAppNetWebView, goAppqandaWebView and goAppUseWebView pass to
	 * AccountHelper.getLib for their library lookup.
	 */
	private int checkedLib = 0;

	private TextView userid = null;
	private TextView userpw = null;
	private TextView audiobookpw = null;
	/**
	 * Copies of the form values taken when the login button is clicked; the background task reads
	 * them on its worker thread, and they are stored once the ebook step succeeds.
	 */
	private String txtUserid = null;
	private String txtUserpw = null;
	private String txtAudiopw = null;

	private QuickAction quickAction = null;
	/**
	 * Code of the selected library, set from the QuickAction pick or from the stored login; it is
	 * sent with the KOLAS and ebook requests and looked up by goAppWebView.
	 */
	private String currentLibcode = null;

	// 이북 로그인정보
	private String loginUserId_ebook = null;
	private String loginPw_ebook = null;

	/**
	 * Shared by every task in the login chain: created in the first onPreExecute, reused while it
	 * is showing, and dismissed on audiobook success or on any failure.
	 */
	private MyProgressDialog progressDialog = null;
	/**
	 * Text shown when a KOLAS, ebook or device step fails; doInBackground sets it when a server
	 * response is rejected.
	 */
	private String resultMsg = null;

	// 오디오북 로그인정보
	private String LoginUserId_audiobook = null;
	private String LoginPw_audiobook = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.setting_new_mini_main, null);

		dbHelper = new AccountHelper(getActivity().getApplicationContext());

		mTvTitle = (TextView) v.findViewById(R.id.title);
		mTvBack = (ImageButton) v.findViewById(R.id.back_btn);
		mSpin = (Button) v.findViewById(R.id.btnLibCombo);
		userid = (TextView) v.findViewById(R.id.userid);
		userpw = (TextView) v.findViewById(R.id.userpw);
		audiobookpw = (TextView) v.findViewById(R.id.audiobookpw);

		btnlogin = (Button) v.findViewById(R.id.booklogin);
		mIdpass = (Button) v.findViewById(R.id.idpass);
		mBookjoin = (Button) v.findViewById(R.id.bookjoin);

		mTvTitle.setText("로그인");

		Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

		// Parallel arrays where a name's index is also its code's index; QuickAction items are
		// added in this same order, so a click position selects both.
		final String[] libName = {"수봉도서관","율목도서관","영종도서관","꿈벗도서관"};
		final String[] libCode = {"128017","128046","128015","128061"};

		quickAction = new QuickAction(getActivity());

		ActionItem item = null;

		for(int i=0; i<libName.length; i++) {
			item = new ActionItem();
			item.setTitle(libName[i]);
			item.setSelected(true);

			quickAction.addActionItem(item);
		}

		quickAction.setAnimStyle(3);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				currentLibcode = libCode[pos];
				mSpin.setText(libName[pos]);
				quickAction.dismiss();
			}
		});

		// 이전에 로그인 했던 도서관 정보를 가져온다.
		currentLibcode = CommonUtil.getLoginLibCode(getActivity());

		Log.v("로그인 정보", "현재 도서광["+currentLibcode+"]");

		// An empty or missing stored code falls back to the first entry's code without changing
		// the label. A stored code that is not in the list is kept as it is, and the label stays
		// as the layout sets it.
		if(null == currentLibcode || true == currentLibcode.equalsIgnoreCase("")) {
			currentLibcode = "128017";
		} else {
			for (int i = 0; i < libCode.length; i++) {
				if (true == libCode[i].equalsIgnoreCase(currentLibcode)) {
					currentLibcode = libCode[i];
					mSpin.setText(libName[i]);
					break;
				}
			}
		}

		// 로그인한 정보를 가져온다.
		loginUserId_ebook = CommonUtil.getOrigenalUserId(getActivity());
		loginPw_ebook = CommonUtil.getUserPw(getActivity());
		LoginUserId_audiobook = CommonUtil.getAudioBookUserId(getActivity());
		LoginPw_audiobook = CommonUtil.getAudioBookUserPw(getActivity());

		// 로그인한 사용자인 경우
		if(null != loginUserId_ebook && false == loginUserId_ebook.equalsIgnoreCase("")) {
			userid.setText(loginUserId_ebook);
			// Logged-in state: the fields are filled from storage and locked, and the login button
			// gets another background because the same button now logs out.
			userid.setEnabled(false);

			userpw.setText(loginPw_ebook);
			userpw.setEnabled(false);

			btnlogin.setBackgroundResource(R.drawable.btn_search_selector);

			if(null != LoginPw_audiobook && false == LoginPw_audiobook.equalsIgnoreCase("")) {
				audiobookpw.setText(LoginPw_audiobook);
				audiobookpw.setEnabled(false);
			} else {
				audiobookpw.setText(LoginPw_audiobook);
			}
		}

		mSpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The id is trimmed here; the password is kept as typed and is trimmed only when
				// it is put into a request URL.
				txtUserid = userid.getText().toString().trim();
				txtUserpw = userpw.getText().toString();

				// 로그아웃 처리
				if(null != loginUserId_ebook && false == loginUserId_ebook.equalsIgnoreCase("")) {
					// 로그아웃 할거냐 물어봐야 한다.

					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
					ad.setTitle("알림");
					ad.setMessage("로그아웃 하시겠습니까?");
					ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Clears the stored ids, library code and password, then replaces this
							// screen with a new instance, which reopens with editable empty fields
							// and the first library's code.
							CommonUtil.setAudioBookUserId(getActivity(), "");
							CommonUtil.setOrigenalUserId(getActivity(), "");
							CommonUtil.setLoginLibCode(getActivity(), "");
							CommonUtil.setEbookUserId(getActivity(), "");
							CommonUtil.setUserPw(getActivity(), "");

							SettingminiFragment libFragment = new SettingminiFragment();
							Util.startFragment(getActivity(), R.id.fragment_container, libFragment);
						}
					});

					ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ad.show();

					// Returning here means a logged-in user never starts the login chain from this
					// button.
					return;
				}

				// 오디오북 패스워드를 입력하지 않은 경우 일반 패스워드를 사용한다.
				if(null != audiobookpw.getText().toString() && false == audiobookpw.getText().toString().equalsIgnoreCase("")) {
					txtAudiopw = audiobookpw.getText().toString();
				} else {
					txtAudiopw = txtUserpw;
				}

				// 아이디가 없는 경우
				if(null == txtUserid || true == txtUserid.equalsIgnoreCase("")) {
					CommonUtil.showMsgWindow(getActivity(), "알림", "아이디를 입력해 주세요", "확인");
					return;
				}

				// 패스워드를 입력하지 않은 경우
				if(null == txtUserpw || true == txtUserpw.equalsIgnoreCase("")) {
					CommonUtil.showMsgWindow(getActivity(), "알림", "비밀번호를 입력해 주세요", "확인");
					return;
				}

				// 코라스 인증시작
				new ActionAsyncTask("KOLAS").execute();

			}
		});

		mIdpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the R.string.url_find page through goAppWebView, which ties it to the
				// library currently selected.
				goAppWebView(getResources().getString(R.string.url_find));
			}
		});

		mBookjoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LibraryJoinActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return v;
	}

	/**
	 * Looks up the library whose LIB_CODE equals currentLibcode and hands its code and the URL to
	 * an AppWebViewFragment in selector mode.
	 */
	private void goAppWebView(final String url) {
		Library lib = dbHelper.getLib("LIB_CODE", currentLibcode);

		AppWebViewFragment appWebViewFragment = new AppWebViewFragment("selector", lib.getCode(), url);
		Util.startFragment(getActivity(), R.id.fragment_container, appWebViewFragment);
	}

	/**
	 * Title variant: passes the given title where the other overload passes a library code.
	 */
	private void goAppWebView(final String title, final String url) {
		AppWebViewFragment appWebViewFragment = new AppWebViewFragment("title", title, url);
		Util.startFragment(getActivity(), R.id.fragment_container, appWebViewFragment);
	}

	private void goAppNetWebView(final String url) {
		// This helper and the two below look up the library by row _id checkedLib rather than by
		// code.
		Library lib = dbHelper.getLib("_id", checkedLib);

		AppWebnetViewFragment appWebnetViewFragment = new AppWebnetViewFragment("selector",lib.getCode(), url);
		Util.startFragment(getActivity(), R.id.fragment_container, appWebnetViewFragment);
	}

	private void goAppqandaWebView(final String url) {
		Library lib = dbHelper.getLib("_id", checkedLib);

		AppWebqandaViewFragment appWebqandaViewFragment = new AppWebqandaViewFragment("selector",lib.getCode(), url);
		Util.startFragment(getActivity(), R.id.fragment_container, appWebqandaViewFragment);
	}

	private void goAppUseWebView(final String url) {
		Library lib = dbHelper.getLib("_id", checkedLib);

		AppWebuseViewFragment useFragment = new AppWebuseViewFragment("selector",lib.getCode(), url);
		Util.startFragment(getActivity(), R.id.fragment_container, useFragment);
	}


	/**
	 * One step of the login chain, chosen by division (KOLAS, EBOOK, REG_DEVICE or AUDIOBOOK,
	 * compared ignoring case). doInBackground sends the step's request and returns true only when
	 * the response is accepted. onPostExecute then starts the next step or reports the failure.
	 */
	private class ActionAsyncTask extends AsyncTask<String, Integer, Boolean> {
		String division = "";

		protected ActionAsyncTask(String division) {
			this.division = division;
		}

		protected void onPreExecute() {
			// Shows the spinner only if none is showing, so the chained tasks keep one dialog
			// instead of stacking new ones.
			if (progressDialog == null || true != progressDialog.isShowing()) {
				progressDialog = MyProgressDialog.show(getActivity(), "", "", true, true, null);
			}

			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected Boolean doInBackground(String... strings) {
			StringBuffer url = new StringBuffer();
			Boolean bReturn = false;

			// Any exception in here, such as a network error or unparsable JSON, is caught and
			// leaves the result false, which sends onPostExecute to its failure branch.
			try {
				if(null != division && true == division.equalsIgnoreCase("KOLAS")) {
					Log.v("인증중", "코라스 인증 시작");
					url.append(getResources().getString(R.string.kolas_service_url));
					url.append("?libCode=" + currentLibcode);
					url.append("&userId=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
					url.append("&userPw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));
				} else if(null != division && true == division.equalsIgnoreCase("EBOOK")) {
					Log.v("인증중", "전자책 인증 시작");
					url.append(getResources().getString(R.string.ebook_service_url));
					url.append("/action/reader_login.asp");
					url.append("?libCode=" + currentLibcode);
					// The ebook id is the library code followed by the user id; for example, code
					// 128017 and id reader1 give 128017reader1. The same form is stored as the
					// ebook user id on success.
					url.append("&user_id=" + URLEncoder.encode(currentLibcode + txtUserid.trim(), "utf-8"));
					url.append("&user_pw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));
				} else if(null != division && true == division.equalsIgnoreCase("REG_DEVICE")) {
					Log.v("인증중", "전자책 기기등록 시작");

					// Device registration sends no HTTP request and leaves url empty. It reads the
					// ebook user id stored after the ebook step, so that step must save
					// credentials before starting this one.
					OPMSManager opmsmanager = new OPMSManager();
					opmsmanager.registerMember(CommonUtil.getEbookUserId(getActivity()), CommonUtil.getEbookUserId(getActivity()));

					//기기 등록 해제
					opmsmanager.deleteDevice(getActivity());

					opmsmanager.registerDevice(getActivity(), CommonUtil.getEbookUserId(getActivity()) + "",
							CommonUtil.getEbookUserId(getActivity()) + "");
				} else if(null != division && true == division.equalsIgnoreCase("AUDIOBOOK")) {
					Log.v("인증중", "오디오북 인증 시작");
					url.append(getResources().getString(R.string.audiobook_service_url));
					url.append("/audio/api/userLogin.php");
					url.append("?paid=" + getResources().getString(R.string.audiobook_paid));
					url.append("&usid=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
					url.append("&passwd=" + URLEncoder.encode(txtAudiopw.trim(), "utf-8"));
					// usname joins a fixed prefix, the encoded id and the library code that was
					// stored after the ebook step.
					url.append("&usname=" + "incheon_" + URLEncoder.encode(txtUserid.trim(), "utf-8") + "_" + CommonUtil.getLoginLibCode(getActivity()));
				}

				// 비밀번호는 로그에 남기지 않는다.
				Log.v("요청 시작", "##################################");
				// The regex masks each parameter value up to the next ampersand; for example,
				// ?libCode=1&userPw=abc&x=2 is logged as ?libCode=1&userPw=****&x=2.
				Log.v("요청 url", url.toString().replaceAll("(?i)(userPw|user_pw|passwd)=[^&]*", "$1=****"));
				Log.v("요청 종료", "##################################");

				String resultString = "";

				if(null != division && true == division.equalsIgnoreCase("KOLAS")) {
					DataNetwork dataNetwork = new DataNetwork();
					resultString = dataNetwork.getJsonStr(url.toString());

					// KOLAS accepts either Y or L, ignoring case; any other reply, including null,
					// counts as a failure.
					if(null != resultString && (resultString.equalsIgnoreCase("Y") || resultString.equalsIgnoreCase("L"))) {
						bReturn = true;
					} else {
						resultMsg = "아이디나 비밀번호가 맞지 않습니다.";
					}

				} else if(null != division && true == division.equalsIgnoreCase("EBOOK")) {
					DataNetwork dataNetwork = new DataNetwork();
					resultString = dataNetwork.getJsonStr(url.toString());
					// Tabs are removed first, because the check that follows is an exact,
					// case-sensitive match against true.
					resultString = resultString.replaceAll("\t", "");

					if(null != resultString && resultString.equals("true")) {
						bReturn = true;
					} else {
						resultMsg = "아이디나 비밀번호가 맞지 않습니다.";
					}
				} else if(null != division && true == division.equalsIgnoreCase("REG_DEVICE")) {
					// Reached only if the OPMS calls above returned without throwing.
					bReturn = true;
				} else if(null != division && true == division.equalsIgnoreCase("AUDIOBOOK")) {
					DataNetwork dataNetwork = new DataNetwork();
					resultString = dataNetwork.getJsonStr(url.toString());

					// The reply must be a JSON array with at least one object; anything else
					// throws, the catch leaves false, and the audiobook failure dialog follows.
					JSONArray array = new JSONArray(resultString);

					// 가져온 결과 중 usid 값이 있는지 판단한다.
					JSONObject objItem = array.getJSONObject(0);

					if(true == objItem.has("usid")) {
						bReturn = true;
					} else {
						resultMsg = "아이디나 비밀번호가 맞지 않습니다.";
					}
				}

				Log.v("결과 시작", "##################################");
				Log.v("결과값", resultString);
				Log.v("결과 종료", "##################################");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bReturn;
		}

		protected void onPostExecute(Boolean result) {
			Log.v("결과", "["+result+"]["+division+"]");

			// Each successful step starts the next one as a new task; the progress dialog stays up
			// across them.
			if(null != result && true == result && true == division.equalsIgnoreCase("kolas")) {
				Log.v("인증중", "코라스 인증 종료");
				new ActionAsyncTask("EBOOK").execute();
			} else if(null != result && true == result && true == division.equalsIgnoreCase("EBOOK")) {
				Log.v("인증중", "전자책 인증 종료");

				// 정상적으로 로그인한 정보를 저장한다.
				CommonUtil.setOrigenalUserId(getActivity(), txtUserid);
				// Saved before REG_DEVICE and AUDIOBOOK run, because both of those steps read
				// these stored values back through CommonUtil.
				CommonUtil.setLoginLibCode(getActivity(), currentLibcode);
				CommonUtil.setEbookUserId(getActivity(), currentLibcode + txtUserid);
				CommonUtil.setUserPw(getActivity(), txtUserpw);

				new ActionAsyncTask("REG_DEVICE").execute();
			} else if(null != result && true == result && true == division.equalsIgnoreCase("REG_DEVICE")) {
				new ActionAsyncTask("AUDIOBOOK").execute();
			} else if(null != result && true == result && true == division.equalsIgnoreCase("AUDIOBOOK")) {
				if(null != progressDialog && true == progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Audiobook credentials are saved only after the server accepts them; txtAudiopw
				// holds the ebook password when the audiobook field was left empty.
				CommonUtil.setAudioBookUserId(getActivity(), txtUserid);
				CommonUtil.setAudioBookUserPw(getActivity(), txtAudiopw);

				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				ad.setTitle("알림");
				ad.setMessage("로그인 되었습니다.");
				ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					// 확인 버튼 클릭시 설정
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// 리스트 화면으로 이동시킨다.
						LibrarynewFragment libraryFragment = new LibrarynewFragment();
						Util.startFragment(getActivity(), R.id.fragment_container, libraryFragment);
					}
				});

				ad.show();
			} else {
				// Any failed step in the chain ends here. Ebook credentials saved at the ebook
				// step stay stored unless the user cancels the audiobook prompt.
				if(null != progressDialog && true == progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// 오디오북 인증에 실패한 경우 전자책만 로그인할지 묻는다.
				if(true == division.equalsIgnoreCase("AUDIOBOOK")) {

					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
					ad.setTitle("알림");
					ad.setMessage("오디오북 인증 정보가 올바르지 않습니다. 전자책 서비스만 로그인을 하시겠습니까?\n\n[오디오북 비회원은 회원가입을 먼저하세요]");
					ad.setPositiveButton("전자책만 로그인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Keeps the ebook login, drops only the audiobook one, and reloads
							// this screen, which then shows the logged-in state.
							dialog.dismiss();
							CommonUtil.setAudioBookUserPw(getActivity(), "");
							CommonUtil.setAudioBookUserId(getActivity(), "");

							SettingminiFragment libFragment = new SettingminiFragment();
							Util.startFragment(getActivity(), R.id.fragment_container, libFragment);
						}
					});

					ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel clears every stored login value, undoing the ebook login as
							// well, and stays on the current screen.
							CommonUtil.setAudioBookUserId(getActivity(), "");
							CommonUtil.setAudioBookUserPw(getActivity(), "");

							CommonUtil.setOrigenalUserId(getActivity(), "");
							CommonUtil.setLoginLibCode(getActivity(), "");
							CommonUtil.setEbookUserId(getActivity(), "");
							CommonUtil.setUserPw(getActivity(), "");
						}
					});
					ad.show();
				} else {
					// KOLAS, ebook and device failures report resultMsg, which doInBackground sets
					// when a server rejects the credentials.
					CommonUtil.showMsgWindow(getActivity(), "알림", resultMsg, "확인");
				}
			}
		}
	}
}
