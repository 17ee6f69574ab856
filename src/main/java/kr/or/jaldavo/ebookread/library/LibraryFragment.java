/*
 * Shows the library menu screen and sends each button to a screen for the chosen library: a
 * library picker, web pages opened in the fragment container, a QR scan, a map, and login or
 * logout dialogs. Every library is read from AccountHelper by its _id, using checkedLib, so the
 * picker, the account buttons and the login callback all act on the same stored row. The loan,
 * reservation and history pages need a stored user id and a member level of "Y". Without a user id
 * the login dialog opens, and with any other level a notice is shown instead. Logging in or out
 * rewrites the row's user id and level through updateUserId.
 */
package kr.or.jaldavo.ebookread.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.client.android.CaptureActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.library.common.IncheonUtils;
import kr.or.jaldavo.ebookread.library.login.dialog.LoginDialog;
import kr.or.jaldavo.ebookread.library.map.LibraryMapActivity;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.qrcode.DIDMapActivity;

public class LibraryFragment extends Fragment {
	private TextView mTvSelectLib = null;
	private TextView mTvRight = null;
	private ImageView mIvLibInfo = null, mIvMembership = null, mIvLoanState = null,
			mIvReserveState = null, mIvLoanHistory = null, mIvNewBook = null, mIvShowMap = null, mIvEditCertify = null;
	/**
	 * Created in onCreateView; every click handler and dialog reads and writes library rows
	 * through it.
	 */
	private AccountHelper dbHelper = null;
	/**
	 * Position picked in the library dialog, also passed to getLib as the _id, so the two agree
	 * only while row ids follow list order. Starts at 0, the row whose name onCreateView shows.
	 */
	private int checkedLib = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout screen = (LinearLayout) inflater.inflate(R.layout.library_main, null);

		dbHelper = new AccountHelper(getActivity().getApplicationContext());
		
		mTvSelectLib = (TextView) screen.findViewById(R.id.btnSelectLib);
		mTvRight = (TextView) screen.findViewById(R.id.btnRight);
		mIvLibInfo = (ImageView) screen.findViewById(R.id.btnLibInfo);
		mIvMembership = (ImageView) screen.findViewById(R.id.btnMembership);
		mIvLoanState = (ImageView) screen.findViewById(R.id.btnLoanState);
		mIvReserveState = (ImageView) screen.findViewById(R.id.btnReserveState);
		mIvLoanHistory = (ImageView) screen.findViewById(R.id.btnLoanHistory);
		mIvNewBook = (ImageView) screen.findViewById(R.id.btnNewBook);
		mIvShowMap = (ImageView) screen.findViewById(R.id.btnShowMap);
		mIvEditCertify = (ImageView) screen.findViewById(R.id.btnEditCertify);

		// Made visible because onClick uses it as the book search button.
		mTvRight.setVisibility(View.VISIBLE);

		mTvSelectLib.setOnClickListener(onClick);
		mTvRight.setOnClickListener(onClick);
		mIvLibInfo.setOnClickListener(onClick);
		mIvMembership.setOnClickListener(onClick);
		mIvLoanState.setOnClickListener(onClick);
		mIvReserveState.setOnClickListener(onClick);
		mIvLoanHistory.setOnClickListener(onClick);
		mIvNewBook.setOnClickListener(onClick);
		mIvShowMap.setOnClickListener(onClick);
		mIvEditCertify.setOnClickListener(onClick);

		// Labels the picker with row _id 0, which matches checkedLib's start value; with no row,
		// the layout's text stays.
		Library lib = dbHelper.getLib("_id", 0);
		if (lib != null)
			mTvSelectLib.setText(lib.getName());

		return screen;
	}
	
	/**
	 * One listener is shared by all ten views and picks its action by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( v.getId() == R.id.btnSelectLib ) {
				showLibSelectDialog();
			}else if( v.getId() == R.id.btnRight ) {
				goAppWebView(Path.LIB_SERVICE_URL+getResources().getString(R.string.url_book_search));
			}else if( v.getId() == R.id.btnLibInfo ) {
				// Scan intent with an explicit class, so the bundled CaptureActivity handles it.
				// The result goes to MainActivity, the tab host, with request code 10.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setClass(getActivity(), CaptureActivity.class);
				getActivity().getParent().startActivityForResult(intent, 10);
			}else if( v.getId() == R.id.btnMembership ) {
				Intent intent = new Intent(getActivity(), DIDMapActivity.class);
				getActivity().startActivity(intent);
			}else if( v.getId() == R.id.btnLoanState ) {
				// Example for a full member with id "u1" and code "L01": the URL becomes
				// LIB_SERVICE_URL + url_loan_state + "?userId=u1&libCode=L01&libName=" + the
				// encoded name. Only the name is encoded.
				Library lib = dbHelper.getLib("_id", checkedLib);
				// A null or an empty user id counts as logged out (logout writes ""); with no
				// row, showLoginDialog does nothing.
				if( lib == null || lib.getUserid() == null || lib.getUserid().length() == 0 ) {
					showLoginDialog(lib);
				}else {
					// 정회원/준회원 구분.
					if( lib.getLevel() == null || !lib.getLevel().equals("Y") ) // 준회원.
						showAssociateMember();
					else
						goAppWebView(lib.getName(), Path.LIB_SERVICE_URL+getResources().getString(R.string.url_loan_state)
								+"?userId="+lib.getUserid()+"&libCode="+lib.getCode()+"&libName="+IncheonUtils.getEncodedString(lib.getName()));
				}
			}else if( v.getId() == R.id.btnReserveState ) {
				// Same gate as the loan button, with url_reserve_state as the page.
				Library lib = dbHelper.getLib("_id", checkedLib);
				if( lib == null || lib.getUserid() == null || lib.getUserid().length() == 0 ) {
					showLoginDialog(lib);
				}else {
					// 정회원/준회원 구분.
					if( lib.getLevel() == null || !lib.getLevel().equals("Y") ) // 준회원.
						showAssociateMember();
					else
						goAppWebView(lib.getName(), Path.LIB_SERVICE_URL+getResources().getString(R.string.url_reserve_state)
								+"?userId="+lib.getUserid()+"&libCode="+lib.getCode()+"&libName="+IncheonUtils.getEncodedString(lib.getName()));
				}
			}else if( v.getId() == R.id.btnLoanHistory ) {
				// Same gate as the loan button, with url_loan_history as the page.
				Library lib = dbHelper.getLib("_id", checkedLib);
				if( lib == null || lib.getUserid() == null || lib.getUserid().length() == 0 ) {
					showLoginDialog(lib);
				}else {
					if( lib.getLevel() == null || !lib.getLevel().equals("Y") ) // 준회원.
						showAssociateMember();
					else
						goAppWebView(lib.getName(), Path.LIB_SERVICE_URL+getResources().getString(R.string.url_loan_history)
								+"?userId="+lib.getUserid()+"&libCode="+lib.getCode()+"&libName="+IncheonUtils.getEncodedString(lib.getName()));
				}
			}else if( v.getId() == R.id.btnNewBook ) {
				goAppWebView(Path.LIB_SERVICE_URL+getResources().getString(R.string.url_new_book));
			}else if( v.getId() == R.id.btnShowMap ) {
				// The map needs a library code, so with no row for checkedLib the tap is ignored.
				Library lib = dbHelper.getLib("_id", checkedLib);
				if (lib == null)
					return;
				Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
	        	intent.putExtra("libcode", lib.getCode());
	        	getActivity().startActivity(intent);
			}else if( v.getId() == R.id.btnEditCertify ) {
				// The same button logs in when no user id is stored and offers logout otherwise.
				Library lib = dbHelper.getLib("_id", checkedLib);
				if( lib == null || lib.getUserid() == null || lib.getUserid().length() == 0 ) {
					showLoginDialog(lib);
				}else {
					showLogoutDialog(lib);
				}
			}
		}
	};
	
	/**
	 * Opens a general service page for the selected library, passing its code under the "selector"
	 * key; does nothing when no row exists for checkedLib.
	 */
	private void goAppWebView(String url) {
		Library lib = dbHelper.getLib("_id", checkedLib);
		if (lib == null)
			return;
		AppWebViewFragment frag = new AppWebViewFragment("selector", lib.getCode(), url);
		Util.startFragment(getActivity(), R.id.fragment_container, frag);
	}

	/**
	 * Opens a page titled with the library name; the caller has already built the URL with the
	 * account details.
	 */
	private void goAppWebView(String title, String url) {
		AppWebViewFragment frag = new AppWebViewFragment("title", title, url);
		Util.startFragment(getActivity(), R.id.fragment_container, frag);
	}
	
	/**
	 *  도서관 선택
	 */
	private void showLibSelectDialog() {
		// Names are listed in getLibNames order and the dialog preselects checkedLib. A tap stores
		// that position, relabels the picker and closes the dialog without touching login state.
		final String[] items = dbHelper.getLibNames();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("도서관을 선택하세요.");
		builder.setSingleChoiceItems(items, checkedLib, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkedLib = which;
				mTvSelectLib.setText(items[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 *  로그인
	 */
	private void showLoginDialog(Library library) {
		// Receives the row from a failed login check, which is null when no row matches
		// checkedLib.
		if (library == null)
			return;
		LoginDialog.Builder builder = new LoginDialog.Builder(getActivity());
		builder.setPositiveButton("로그인",
				new IncheonUtils.OnLoginResultListener(){
					@Override
					public void setLoginResult(String userId, String password, String level) {
						// Saves the login against the library at checkedLib when login succeeds.
						// Only the user id and member level are stored; the password is not saved here.
						Library lib = dbHelper.getLib("_id", checkedLib);
						 dbHelper.updateUserId(lib.getCode(), userId, level); 
					}				
		});
		builder.setNegativeButton("취소");
		
		// The dialog is built for this library's code and name.
		builder.create(library.getCode(), library.getName()).show();
	}
	
	/**
	 * 로그아웃
	 */
	private void showLogoutDialog(final Library lib) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("알림");
		builder.setMessage("로그아웃하시겠습니까?");
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A blank user id and level make the later checks treat this library as logged out
				// and not a full member.
				dbHelper.updateUserId(lib.getCode(), "", "");
				Toast.makeText(getActivity().getApplicationContext(), "로그아웃되었습니다.", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();

	}
	
	/**
	 *  정회원만 이용토록 함.
	 */
	private void showAssociateMember() {
		// Notice with an OK button only; the requested page is not opened.
		new AlertDialog.Builder(getActivity())
			.setTitle("알림")
			.setMessage("도서관 정회원만 이용할 수 있습니다.")
			.setPositiveButton("확인", null)
			.show();
	}
}
