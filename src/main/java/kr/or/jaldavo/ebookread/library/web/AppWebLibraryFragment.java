package kr.or.jaldavo.ebookread.library.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.library.web.webchromeclient.AppWebChromeClient;
import kr.or.jaldavo.ebookread.library.web.webviewclient.AppWebViewClient;

/**
 * Web page for a library. Tapping the header opens a dialog that switches among the saved libraries.
 */
public class AppWebLibraryFragment extends Fragment {
	private WebView webView = null;
	private AppWebViewClient webViewClient = null;
	private TextView tvSelectLib = null;
	private AccountHelper	dbHelper		=	null;

	private String mode = null;
	private String nameOrCode = null;
	private String pageUrl = null;	
	private String libName = null;
	private String libCode = null;

	private int checkedLib = 0;
	private TextView	mTvSelectLib	=	null;
	private ArrayList<String> libList = new ArrayList<String>();

	/** For the system, which recreates this screen with the arguments the constructor below set. */
	public AppWebLibraryFragment() {
	}

	/**
	 * mode says how nameOrCode is read. "title" makes it the display name, and "selector"
	 * makes it a library code whose name is looked up. pageUrl is the page URL. Any other
	 * mode leaves both name and code null. They are kept as the fragment's arguments.
	 */
	public AppWebLibraryFragment(String mode, String nameOrCode, String pageUrl)	{
		Bundle args = new Bundle();
		args.putStringArray("params", new String[] {mode, nameOrCode, pageUrl});
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.newwebview_app, null);
		String[] params = getArguments().getStringArray("params");
		mode		=	params[0];
		nameOrCode		=	params[1];
		pageUrl		=	params[2];

		dbHelper  =  new AccountHelper(getActivity().getApplicationContext());

		if (mode == null || nameOrCode == null || pageUrl == null) {
			Util.removeFragment(getActivity(), this);
			return view;
		}

		tvSelectLib = (TextView) view.findViewById(R.id.btnSelectLib);
		ImageButton btnClose = (ImageButton) view.findViewById(R.id.btnLeft);
		Util.enableBackButtonForFragment(getActivity(), this, btnClose);

		if (mode.equals("title")) {
			libName	= nameOrCode;
		} else if(mode.equals("selector")){
			libCode	= nameOrCode;
			libName	= dbHelper.getLib("LIB_CODE", libCode).getName();		
		}

		tvSelectLib.setText(libName);

		// This is the same view as tvSelectLib. When row _id 0 exists, its name replaces the text
		// set just above.
		mTvSelectLib	=	view.findViewById(R.id.btnSelectLib);
		Library mainLib	=	dbHelper.getLib("_id", 0);
		if (mainLib != null)	{
			mTvSelectLib.setText(mainLib.getName());
		}

		webView = (WebView) view.findViewById(R.id.webViewApp);

		webViewClient = new AppWebViewClient(getActivity(),libCode, libName);
		webView.setWebViewClient(webViewClient);

		Util.showDialog();

		webView.setWebChromeClient(new AppWebChromeClient(getActivity()));

		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		// Taking focus on press and release lets the page's fields receive key input. Returning
		// false leaves the touch itself to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.requestFocus();
					break;
				}
				return false;
			}
		});

		// Letters, digits, "_-!.~'()*" and the listed ":/=&?@" are kept, and everything else is
		// percent-encoded as UTF-8. For example, "a b#c" becomes "a%20b%23c". A '%' already in the
		// URL is encoded again, to "%25".
		String uri = Uri.encode(pageUrl, ":/=&?@");

		Log.d("aaa", pageUrl);
		webView.loadUrl(uri);
	
		mTvSelectLib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLibSelectDialog();
			}
		});
		return view;
	}

	@Override
	public void onResume() {		
		super.onResume();
	}
	
	/**
	 * Reloads the same pageUrl. Only the new client receives the chosen code and name, and
	 * the libCode field keeps its earlier value.
	 */
	public void loadLibraryPage(String libCode) {
		libName = dbHelper.getLib("LIB_CODE", libCode).getName();
		webViewClient = new AppWebViewClient(getActivity(),libCode, libName);
		webView.setWebViewClient(webViewClient);

		String url = Uri.encode(pageUrl, ":/=&?@");

		webView.loadUrl(url);
	}

	private void showLibSelectDialog() {
	
		final String libTitle[] = dbHelper.getLibNames();
	      
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
	    mBuilder.setTitle("도서관을 선택하세요.");
	 
	    // checkedLib holds the last choice, so the dialog reopens with it marked.
	    mBuilder.setSingleChoiceItems(libTitle, checkedLib, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            checkedLib = which;	         
	            mTvSelectLib.setText(libTitle[which]);
	            
	            // getLibCodes()[i] is the code of getLibNames()[i] (both ordered by _id)
	            loadLibraryPage(dbHelper.getLibCodes()[which]);
	            dialog.dismiss();
	        }
	    });
	 
	    mBuilder.show();
	}
}
