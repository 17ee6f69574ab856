package kr.or.jaldavo.ebookread.library.web.webviewclient;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.net.URISyntaxException;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.library.common.IncheonUtils;
import kr.or.jaldavo.ebookread.library.login.dialog.LoginDialog;
import kr.or.jaldavo.ebookread.library.map.LibraryMapActivity;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.library.web.homepage.HomePageWebViewFragment;

public class AppWebViewClient extends WebViewClient {
    private FragmentActivity activity = null;
    private AccountHelper dbHelper = null;
    /**
     * May be null; onPageFinished then skips selectedLib, and a later login: link fills it from
     * its URL.
     */
    private String libCode = null;
    private String libName = null;

    public AppWebViewClient(FragmentActivity context, String libCode, String libName) {
        this.activity = context;
        this.libCode = libCode;
        this.libName = libName;
        dbHelper = new AccountHelper(activity);
    }

    public boolean shouldOverrideUrlLoading( WebView webView, String url ) {
        Log.d("test1", url);

        if (url.contains("nextpage:")) {
            // Drops the 9-character "nextpage:" prefix. For example "nextpage:A/B/C" leaves
            // "A/B/C", and the split gives a raw first part and two parts that are decoded.
            url = url.substring(9);
            if (url.contains("/")) {
                String[] urlString = url.split("/");
                AppWebViewFragment appWebViewFragment = new AppWebViewFragment(urlString[0], IncheonUtils.getDecodedString(urlString[1]), IncheonUtils.getDecodedString(urlString[2]));
                Util.startFragment(activity, R.id.fragment_container, appWebViewFragment);
            }

            return true;
        }

        if (url.contains("homepage:")) {
            url = url.substring(9);

            if (url.contains("/")) {
                // Splits at the first slash only, so the URL part may hold more slashes. For
                // example "homepage:T/p/q" gives title "T" and URL "p/q", both then decoded.
                int index = url.indexOf("/");
                String homeTitle = url.substring(0, index);
                String homeUrl = url.substring(index + 1);

                HomePageWebViewFragment homePageFragment = new HomePageWebViewFragment(IncheonUtils.getDecodedString(homeTitle), IncheonUtils.getDecodedString(homeUrl));
                Util.startFragment(activity, R.id.fragment_container, homePageFragment);
            }

            return true;
        }

        if (url.contains("tel:")) {
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);

            // set CallStateListener
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Service.TELEPHONY_SERVICE);
            // The listener is registered only on devices with a phone type, and it does nothing
            // beyond the default handling.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                PhoneStateListener callStateListener = new PhoneStateListener() {
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                    }
                };
                tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            return true;
        }

        if (url.contains("librarylist:getSelectedLib")) {
            // Answers the page's request for the current library. The third argument is false here
            // and true in onPageFinished.
            webView.loadUrl("javascript:selectedLib('" + escapeJs(libCode) + "', '" + escapeJs(libName) + "', false)");
            return true;
        }

        if (url.contains("login:")) {
            if (libCode == null) {
                // "login:" is 6 characters, so the rest of the URL is taken as the library code
                // and kept in the field for later page loads.
                libCode = url.substring(6);
            }
            Library library = dbHelper.getLib("LIB_CODE", libCode);

            String userid = library.getUserid();
            // A stored, non-empty user id goes straight to the page's setId. Otherwise the
            // dialog's login result calls setId later.
            if (userid != null && userid.length() != 0) {
                webView.loadUrl("javascript:setId('" + escapeJs(library.getUserid()) + "')");
            } else {
                // 로그인 dialog 실행
                showLoginDialog(webView, library);
            }

            return true;
        }

        if (url.contains("mailto:")) {
            // The email address is everything after the first colon, for example "mailto:a@b"
            // gives "a@b".
            int index = url.indexOf(":");
            if (index != -1) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                String email = url.substring(index + 1);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                activity.startActivity(Intent.createChooser(intent, "Send Mail"));
            }

            return true;
        }

        if (url.contains("map:")) {
            // Drops "map:". The second slash-separated part is the library code, for example
            // "map:N/123" sends "123".
            String info = url.substring(4);
            if (info.contains("/")) {
                String[] urlString = info.split("/");

                Intent intent = new Intent(activity, LibraryMapActivity.class);
                intent.putExtra("libcode", urlString[1]);
                activity.startActivity(intent);
            }

            return true;
        }


        if (url.contains("intent://")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the parsed intent to implicit
                // resolution among BROWSABLE activities.
                intent.setComponent(null);
                intent.setSelector(null);
                webView.getContext().startActivity(intent);
                return true;
            } catch (URISyntaxException ex) {
                System.out.println("URISyntaxException occured");
                // Returning false lets the WebView try to load the URL itself.
                return false;
            } catch (ActivityNotFoundException e) {
                // No app handles the intent, so the click is consumed and nothing is loaded.
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    public void onPageFinished( WebView view, String url ) {
        // Re-sends the selected library after each page load, so a newly loaded page also receives
        // it.
        if (libCode != null) {
            view.loadUrl("javascript:selectedLib('" + escapeJs(libCode) + "', '" + escapeJs(libName) + "', true)");
        }
        super.onPageFinished( view, url );
    }

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        // Shows the error description as a long toast. The superclass method is not called.
        Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
    }

    /**
     * 로그인 창 표시
     */
    private void showLoginDialog(WebView webView, Library library) {
        LoginDialog.Builder builder = new LoginDialog.Builder(activity);

        // Add the buttons
        builder.setPositiveButton("\ub85c\uadf8\uc778", new IncheonUtils.OnLoginResultListener() {
            @Override
            public void setLoginResult(String userid, String userpw, String level) {
                // Saves the id and level under the current libCode, so the next login: link finds
                // the id and skips the dialog.
                dbHelper.updateUserId(libCode, userid, level);
                webView.loadUrl("javascript:setId('" + escapeJs(userid) + "')");
            }
        });
        builder.setNegativeButton("\ucde8\uc18c");

        builder.create(library.getCode(), library.getName()).show();
    }

    private static String escapeJs(String value) {
        // String.valueOf turns null into the text "null". The capacity of six chars per input char
        // covers the longest output, because each char becomes at most a six-char escape.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() * 6);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    public void setLibInfo(String libCode, String libName) {
        // The new values take effect at the next page finish or the next librarylist: request.
        this.libCode = libCode;
        this.libName = libName;
    }
}
