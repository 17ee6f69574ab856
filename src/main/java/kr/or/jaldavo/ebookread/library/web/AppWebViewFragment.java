/*
 * Hosts a library web page in a WebView, with a back key that first deals with popup windows, then
 * the page history, then an exit prompt. The constructor stores mode, name-or-code and URL in
 * fields. onCreateView turns them into header text, which an argument "title" overrides when
 * present. It then percent-encodes the URL and wires the view client, chrome client, settings and
 * listeners before loading. The encoded URL stays in a local that the key listener also uses to
 * spot the start page. layout_popup is shared by the chrome client and the back handler.
 */
package kr.or.jaldavo.ebookread.library.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.library.web.webchromeclient.LibWebChromeClient;
import kr.or.jaldavo.ebookread.library.web.webviewclient.AppWebViewClient;

public class AppWebViewFragment extends Fragment {
    private WebView webView = null;
    private AppWebViewClient webViewClient = null;

    private TextView tvSelectLib = null;

    private LinearLayout layout_popup = null;

    private AccountHelper dbHelper = null;

    private String mode = null;
    private String nameOrCode = null;
    private String pageUrl = null;
    private String libName = null;
    private String libCode = null;
    private final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)" +
            "((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)" +
            "(.*)");

    /**
     * mode "title" makes nameOrCode the display name. "selector" makes it a library code
     * looked up for the name. pageUrl is the start URL.
     */
    public AppWebViewFragment(String mode, String nameOrCode, String pageUrl) {
        this.mode = mode;
        this.nameOrCode = nameOrCode;
        this.pageUrl = pageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.webview_app, null);

        dbHelper = new AccountHelper(getActivity().getApplicationContext());

        // If any of the three values is null, the fragment is removed and only the bare inflated
        // layout is returned, with nothing wired.
        if (mode == null || nameOrCode == null || pageUrl == null) {
            Util.removeFragment(getActivity(), this);
            return view;
        }

        // getArguments() is null unless arguments were set separately, since the constructor sets
        // none, so the check below guards it.
        Bundle bun = this.getArguments();

        tvSelectLib = (TextView) view.findViewById(R.id.btnSelectLib);
        ImageButton btnLeft = (ImageButton) view.findViewById(R.id.btnLeft);
        Util.enableBackButtonForFragment(getActivity(), this, btnLeft);

        if (mode.equals("title")) {
            libName = nameOrCode;
        } else if (mode.equals("selector")) {
            libCode = nameOrCode;
            // A "selector" code must match a stored library, because the result of getLib is
            // dereferenced at once. Any mode other than the two leaves libName and libCode null.
            libName = dbHelper.getLib("LIB_CODE", libCode).getName();
        }

        tvSelectLib.setText(libName);

        if (bun != null && bun.containsKey("title")) {
            tvSelectLib.setText(bun.getString("title"));
        }

        String uri = Uri.encode(pageUrl, ":/=&?@%#");

        webView = (WebView) view.findViewById(R.id.libWebView);

        webViewClient = new AppWebViewClient(getActivity(), libCode, libName);
        webView.setWebViewClient(webViewClient);

        layout_popup = (LinearLayout) view.findViewById(R.id.layout_popup);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every non-down event of any key is consumed here, so only ACTION_DOWN reaches
                // the checks below.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // An open popup window is closed before navigating back
                    if (layout_popup != null) {
                        // Back acts on the last child added. A WebView child is asked to close
                        // itself through JavaScript, and the key is consumed even for other
                        // children, so history navigation waits until the layout is empty.
                        if (layout_popup.getChildCount() > 0) {
                            View view = layout_popup.getChildAt(layout_popup.getChildCount() - 1);
                            if (view instanceof WebView) {
                                ((WebView) view).loadUrl("javascript:window.close();");
                            }
                            return true;
                        }
                    }
                    // The prompt appears on the start page, whose encoded URL is compared without
                    // regard to case, or when there is no history. equalsIgnoreCase(null) is
                    // false, so a null getUrl() leaves canGoBack to decide.
                    if (uri.equalsIgnoreCase(webView.getUrl()) || !webView.canGoBack()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("알림");
                        builder.setMessage("정말로 종료하시겠습니까?");
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Util.removeFragment(getActivity(), AppWebViewFragment.this);
                            }
                        });
                        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        return true;
                    } else if (webView.canGoBack()) {
                        if (webView.canGoBack())
                            webView.goBack();
                        return true;
                    }
                }
                // Keys other than back fall through to the WebView's own handling.
                return false;
            }
        });

        // A wide viewport with overview mode lays the page out at its full width and starts zoomed
        // out so that width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The chrome client gets the same layout_popup that the back handler inspects.
        LibWebChromeClient wcc = new LibWebChromeClient(getActivity(), layout_popup);

        webView.setWebChromeClient(wcc);

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setGeolocationEnabled(true);
        // With multiple windows and automatic window opening on, a script's window.open reaches
        // the chrome client rather than replacing the current page.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The cache, including its disk files, is cleared on every view creation, so each visit
        // fetches pages again.
        webView.clearCache(true);

        // This encoding applies only to pages that declare none of their own.
        webView.getSettings().setDefaultTextEncodingName("euc-kr");
        // Focus is requested on touch so the WebView keeps focus. The OnKeyListener above receives
        // keys only while the view is focused. Returning false leaves the touch to the WebView.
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

        webView.loadUrl(uri);

        return view;
    }

}
