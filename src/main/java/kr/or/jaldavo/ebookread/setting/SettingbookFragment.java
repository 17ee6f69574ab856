/*
 * Runs the settings screen, which holds a library picker and ID and password fields and whose one
 * button logs in or logs out. A user ID stored when the screen is built puts the screen in
 * logged-in state, and the button then clears the stored login values after the user confirms.
 * Otherwise the button checks the fields and starts a chain of ActionAsyncTask stages, where each
 * stage's onPostExecute starts the next. The stages share the fragment's fields (currentLibcode,
 * txtUserid, txtUserpw, txtAudiopw, resultMsg, progressDialog), so those values must be set before
 * the first stage runs. A stage that succeeds stores its credentials through CommonUtil, and a
 * stage that fails ends the chain with a message.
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
import kr.or.jaldavo.ebookread.ebook.EbooknewFragment;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebnetViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebqandaViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebuseViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingbookFragment extends Fragment {

    private AccountHelper dbHelper = null;

    /**
     * Never reassigned in this class, so the "_id" lookups in the net, Q&A and use web view
     * helpers always query with 0.
     */
    private int checkedLib = 0;

    private TextView userid = null;
    private TextView userpw =null;
    private TextView audiobookpw = null;

    /**
     * Filled from the input fields when the button is clicked, then read by the background stages,
     * so they hold the values from the most recent click.
     */
    private String txtUserid = null;
    private String txtUserpw = null;
    /**
     * The audiobook password sent by the AUDIOBOOK stage; it falls back to txtUserpw when the
     * audiobook field is empty.
     */
    private String txtAudiopw = null;

    private TextView btnlogin = null;
    private TextView mIdpass;
    private TextView mBookjoin;

    private TextView mTvTitle;
    private ImageButton mTvBack;
    private QuickAction quickAction = null;
    private TextView mSpin;

    /**
     * The selected library code. It starts from the stored login code or a default, the picker
     * changes it, the KOLAS and EBOOK requests send it, and it is saved when the ebook login
     * succeeds.
     */
    private String currentLibcode = null;
    /**
     * Read once in onCreateView; a non-empty value means logged-in state, and the button click
     * checks this value rather than the field contents.
     */
    private String loginUserId_ebook = null;
    private String loginPw_ebook = null;
    /**
     * Shared by every stage of the chain so that one dialog stays up from the first request to the
     * last result.
     */
    private MyProgressDialog progressDialog = null;

    /**
     * Written on the background thread when a stage fails and shown by onPostExecute after that
     * stage ends.
     */
    private String resultMsg = null;

    private String LoginUserId_audiobook = null;
    private String LoginPw_audiobook = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so any layout params set on the root in XML are ignored; the
        // returned view is attached by the fragment machinery.
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.setting_new_mini_main, null);

        dbHelper = new AccountHelper(getActivity().getApplicationContext());

        mTvTitle = layout.findViewById(R.id.title);
        mTvBack = layout.findViewById(R.id.back_btn);

        mSpin = layout.findViewById(R.id.btnLibCombo);
        userid = layout.findViewById(R.id.userid);
        userpw = layout.findViewById(R.id.userpw);
        audiobookpw = layout.findViewById(R.id.audiobookpw);
        btnlogin = layout.findViewById(R.id.booklogin);

        mIdpass = layout.findViewById(R.id.idpass);
        mBookjoin = layout.findViewById(R.id.bookjoin);

        mTvTitle.setText("환경설정");
        Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

        // The two arrays run in parallel: index i in libName names the library whose code is
        // libCode[i], so both must keep the same length and order.
        final String[] libName = new String[]{"수봉도서관", "율목도서관", "영종도서관", "꿈벗도서관"};
        final String[] libCode = new String[]{"128017", "128046", "128015", "128061"};

        quickAction = new QuickAction(getActivity());

        for(int i=0; i < libName.length; i++) {
            ActionItem item = new ActionItem();
            item.setTitle(libName[i]);
            // Every item is marked selected, so the picker shows no single current choice.
            item.setSelected(true);
            quickAction.addActionItem(item);
        }

        quickAction.setAnimStyle(3);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            // The clicked position indexes both arrays; for example, pos 2 sets currentLibcode to
            // "128015" and puts the matching name on the picker label.
            public void onItemClick(int pos) {
                currentLibcode = libCode[pos];
                mSpin.setText(libName[pos]);
                quickAction.dismiss();
            }
        });
        currentLibcode = CommonUtil.getLoginLibCode(getActivity());
        Log.v("로그인 정보", "현재 도서광["+currentLibcode+"]");
        // With no stored code the first code "128017" is used, but the picker label is not set in
        // this branch, so it keeps whatever text the layout gives it.
        if(null==currentLibcode||true==currentLibcode.equalsIgnoreCase("")) {
            currentLibcode = "128017";
        }
        else {
            // A stored code that matches a list entry sets the label; a code missing from the list
            // is kept as currentLibcode and leaves the label unchanged.
            for (int i = 0; i < libCode.length; i++) {
                if (true == libCode[i].equalsIgnoreCase(currentLibcode)) {
                    currentLibcode = libCode[i];
                    mSpin.setText(libName[i]);
                    break;
                }
            }
        }

        loginUserId_ebook = CommonUtil.getOrigenalUserId(getActivity());
        loginPw_ebook = CommonUtil.getUserPw(getActivity());

        LoginUserId_audiobook = CommonUtil.getAudioBookUserId(getActivity());
        LoginPw_audiobook = CommonUtil.getAudioBookUserPw(getActivity());

        // In logged-in state the stored ID and password are shown and locked, so the user cannot
        // change them until logging out.
        if(null!=loginUserId_ebook&&false==loginUserId_ebook.equalsIgnoreCase("")) {
            userid.setText(loginUserId_ebook);
            userid.setEnabled(false);
            userpw.setText(loginPw_ebook);
            userpw.setEnabled(false);

            btnlogin.setBackgroundResource(R.drawable.btn_search_selector);
        // The audiobook password field is locked only when an audiobook password is stored;
        // otherwise it stays editable.
        if(null!=LoginPw_audiobook&&false==LoginPw_audiobook.equalsIgnoreCase("")) {
            audiobookpw.setText(LoginPw_audiobook);
            audiobookpw.setEnabled(false);
        }
        else {
            audiobookpw.setText(LoginPw_audiobook);
        }
        }

        mSpin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quickAction.show(v);
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ID is trimmed here, but the password is not; the task trims both again when
                // it builds the request URLs.
                txtUserid = userid.getText().toString().trim();
                txtUserpw = userpw.getText().toString();
                // Logout confirmation: confirming clears the stored audiobook ID, user ID, library
                // code, ebook ID and password, then replaces the screen with EbooknewFragment.
                if(null!=loginUserId_ebook&&false==loginUserId_ebook.equalsIgnoreCase("")) {
                    new AlertDialog.Builder(getActivity())
                                    .setTitle("알림")
                                    .setMessage("로그아웃 하시겠습니까?")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            dialog.dismiss();

                                            CommonUtil.setAudioBookUserId(getActivity(), "");
                                            CommonUtil.setOrigenalUserId(getActivity(), "");
                                            CommonUtil.setLoginLibCode(getActivity(), "");
                                            CommonUtil.setEbookUserId(getActivity(), "");
                                            CommonUtil.setUserPw(getActivity(), "");
                                            EbooknewFragment ebookFragment = new EbooknewFragment();
                                            Util.startFragment(getActivity(), R.id.fragment_container, ebookFragment);
                                        }
                                    })
                                    .setNegativeButton("취소", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                }
                else {
                    // An empty audiobook field reuses the login password; for example, a blank
                    // field and password "abc" send "abc" to the audiobook service.
                    if(null!=audiobookpw.getText().toString()&&false==audiobookpw.getText().toString().equalsIgnoreCase("")) {
                        txtAudiopw = audiobookpw.getText().toString();
                    }
                    else {
                        txtAudiopw = txtUserpw;
                    }
                    // These checks return before any task starts, so the chain never runs with an
                    // empty ID or password.
                    if(null==txtUserid||true==txtUserid.equalsIgnoreCase("")) {
                        CommonUtil.showMsgWindow(getActivity(), "알림", "아이디를 입력해 주세요", "확인");
                        return;
                    }

                    if(null==txtUserpw||true==txtUserpw.equalsIgnoreCase("")) {
                        CommonUtil.showMsgWindow(getActivity(), "알림", "비밀번호를 입력해 주세요", "확인");
                        return;
                    }

                    // KOLAS is the only entry point; the later stages are started only from
                    // onPostExecute.
                    new ActionAsyncTask("KOLAS").execute();
                }
            }
        });
        mIdpass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the find-account URL for the library currently chosen in the picker.
                goAppWebView(getResources().getString(R.string.url_find));
            }
        });
        mBookjoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LibraryJoinActivity.class);
                getActivity().startActivity(intent);

            }
        });

        return layout;
    }
    private void goAppWebView(String url) {
        // Looks up the library by its LIB_CODE column using currentLibcode and passes the record's
        // code to the web view fragment.
        Library selectedLib = dbHelper.getLib("LIB_CODE", currentLibcode);
        AppWebViewFragment webViewFragment = new AppWebViewFragment("selector", selectedLib.getCode(), url);
        Util.startFragment(getActivity(), R.id.fragment_container, webViewFragment);
    }
    private void goAppWebView(String title, String url) {
        // Uses the "title" mode, which passes a display title instead of a library code.
        AppWebViewFragment webViewFragment = new AppWebViewFragment("title", title, url);
        Util.startFragment(getActivity(), R.id.fragment_container, webViewFragment);
    }
    private void goAppNetWebView(String url) {
        // Looks up the library by "_id" with checkedLib rather than by code.
        Library selectedLib = dbHelper.getLib("_id", checkedLib);
        AppWebnetViewFragment noticeFragment = new AppWebnetViewFragment("selector", selectedLib.getCode(), url);
        Util.startFragment(getActivity(), R.id.fragment_container, noticeFragment);
    }
    private void goAppqandaWebView(String url) {
        Library selectedLib = dbHelper.getLib("_id", checkedLib);
        AppWebqandaViewFragment qandaFragment = new AppWebqandaViewFragment("selector", selectedLib.getCode(), url);
        Util.startFragment(getActivity(), R.id.fragment_container, qandaFragment);
    }
    private void goAppUseWebView(String url) {
        Library selectedLib = dbHelper.getLib("_id", checkedLib);
        AppWebuseViewFragment useFragment = new AppWebuseViewFragment("selector", selectedLib.getCode(), url);
        Util.startFragment(getActivity(), R.id.fragment_container, useFragment);
    }
    /**
     * One instance runs a single stage of the login chain, named by division. doInBackground
     * builds and sends that stage's request and returns whether it succeeded, and onPostExecute on
     * the main thread either starts the next stage or ends the chain.
     */
    private class ActionAsyncTask extends AsyncTask<String, Integer, Boolean>
    {
        String division = "";
        protected ActionAsyncTask(String division) {
            this.division = division;
        }

        @Override
        protected void onPreExecute()
        {
            // Later stages find the dialog still showing and reuse it instead of opening a second
            // one.
            if (null == progressDialog || !progressDialog.isShowing())
            {
                progressDialog = MyProgressDialog.show(getActivity(), "", "", true, true, null);
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Stays empty for REG_DEVICE, which talks to OPMSManager directly instead of building
            // a URL.
            StringBuffer urlBuffer = new StringBuffer();
            boolean result = false;
            String strResult = "";
            try {
                if (null != division && true == division.equalsIgnoreCase("KOLAS")) {
                    Log.v("인증중", "코라스 인증 시작");
                    urlBuffer.append( getResources().getString(R.string.kolas_service_url));
                    // The library code is appended without encoding, while the ID and password are
                    // URL-encoded as UTF-8.
                    urlBuffer.append("?libCode=" + currentLibcode);
                    urlBuffer.append("&userId=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
                    urlBuffer.append("&userPw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));
                } else if (null != division && true == division.equalsIgnoreCase("EBOOK")) {
                    Log.v("인증중", "전자책 인증 시작");
                    urlBuffer.append( getResources().getString(R.string.ebook_service_url));
                    urlBuffer.append("/action/reader_login.asp");
                    urlBuffer.append("?libCode=" + currentLibcode);
                    // The ebook user ID is the library code followed by the user ID; for example,
                    // "128017" and "hong" give "128017hong". The same concatenation is stored as
                    // the ebook user ID after this stage succeeds.
                    urlBuffer.append("&user_id=" + URLEncoder.encode(currentLibcode + txtUserid.trim(), "utf-8"));
                    urlBuffer.append("&user_pw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));
                } else if (null != division && true == division.equalsIgnoreCase("REG_DEVICE")) {
                    Log.v("인증중", "전자책 기기등록 시작");
                    // Reads the ebook user ID that the EBOOK stage saved before starting this
                    // stage and passes it for both arguments of registerMember and registerDevice;
                    // the existing device registration is deleted before the new one is made.
                    OPMSManager opmsManager = new OPMSManager();
                    opmsManager.registerMember(CommonUtil.getEbookUserId(getActivity()), CommonUtil.getEbookUserId(getActivity()));
                    opmsManager.deleteDevice(getActivity());
                    opmsManager.registerDevice(getActivity(), "" + CommonUtil.getEbookUserId(getActivity()), "" + CommonUtil.getEbookUserId(getActivity()));
                }
                else if (null != division && true == division.equalsIgnoreCase("AUDIOBOOK")) {
                    Log.v("인증중", "오디오북 인증 시작");
                    urlBuffer.append( getResources().getString(R.string.audiobook_service_url));
                    urlBuffer.append("/audio/api/userLogin.php");
                    urlBuffer.append("?paid=" + getResources().getString(R.string.audiobook_paid));
                    urlBuffer.append("&usid=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
                    urlBuffer.append("&passwd=" + URLEncoder.encode(txtAudiopw.trim(), "utf-8"));
                    // usname joins the fixed prefix, the encoded user ID and the stored library
                    // code, which the EBOOK stage saved earlier in the chain.
                    urlBuffer.append("&usname=incheon_" + URLEncoder.encode(txtUserid.trim(), "utf-8") +"_"+CommonUtil.getLoginLibCode(getActivity()));
                }
                Log.v("요청 시작", "##################################");
                // the query carries the credentials, so only the base URL is logged
                Log.v("요청 url", urlBuffer.toString().split("\\?")[0]);
                Log.v("요청 종료", "##################################");
                if (null != division && true == division.equalsIgnoreCase("KOLAS")) {
                    strResult = new DataNetwork().getJsonStr(urlBuffer.toString());
                    // KOLAS succeeds when the whole response is "Y" or "L", compared without
                    // regard to case.
                    if (null != strResult && (true == strResult.equalsIgnoreCase("Y") || true == strResult.equalsIgnoreCase("L"))) {
                        result = true;
                    }
                    else {
                        resultMsg = "도서관 회원인증 실패";
                    }
                }
                else if (null != division && true == division.equalsIgnoreCase("EBOOK")) {
                    // Tab characters are removed before the exact, case-sensitive comparison with
                    // "true".
                    strResult = new DataNetwork().getJsonStr(urlBuffer.toString()).replaceAll("\t", "");
                    if (null != strResult && strResult.equals("true")) result = true;
                    else {
                        resultMsg = "전자책 로그인 실패";
                    }
                } else if (null != division && true == division.equalsIgnoreCase("REG_DEVICE")) {
                    // The OPMSManager calls above return no status, so this stage succeeds
                    // whenever they finish without throwing.
                    result = true;
                }
                else if (null != division && true == division.equalsIgnoreCase("AUDIOBOOK")) {
                    strResult = new DataNetwork().getJsonStr(urlBuffer.toString());
                    // The response must be a JSON array whose first object contains "usid"; a body
                    // that does not parse, or an empty array, throws and is caught below.
                    JSONArray arr = new JSONArray(strResult);
                    JSONObject json = arr.getJSONObject(0);

                    if (json.has("usid")) result = true;
                    else {
                        resultMsg = "오디오북 로그인 실패";
                    }
                }
                Log.v("결과 시작", "##################################");
                Log.v("결과값", strResult);
                Log.v("결과 종료", "##################################");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            Log.v("결과", "["+result+"]["+division+"]");
            // login runs as a chain: KOLAS -> EBOOK -> REG_DEVICE -> AUDIOBOOK
            if (true == result && true == division.equalsIgnoreCase("kolas")) {
                Log.v("인증중", "코라스 인증 종료");
                new ActionAsyncTask("EBOOK").execute();
            }
            else if (true == result && true == division.equalsIgnoreCase("EBOOK")) {
                Log.v("인증중", "전자책 인증 종료");
                // The login values are stored before REG_DEVICE starts because that stage reads
                // the stored ebook ID and the AUDIOBOOK stage reads the stored library code.
                CommonUtil.setOrigenalUserId(getActivity(), txtUserid);
                CommonUtil.setLoginLibCode(getActivity(), currentLibcode);
                CommonUtil.setEbookUserId(getActivity(), currentLibcode+txtUserid);
                CommonUtil.setUserPw(getActivity(), txtUserpw);
                new ActionAsyncTask("REG_DEVICE").execute();
            }
            else if (true == result && true == division.equalsIgnoreCase("REG_DEVICE")) {
                new ActionAsyncTask("AUDIOBOOK").execute();
            }
            else if (true == result && true == division.equalsIgnoreCase("AUDIOBOOK")) {
                // Final success: the shared dialog is closed, the audiobook credentials are saved,
                // and confirming the notice moves to EbooknewFragment.
                if(null!=progressDialog&&progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                CommonUtil.setAudioBookUserId(getActivity(), txtUserid);
                CommonUtil.setAudioBookUserPw(getActivity(), txtAudiopw);
                new AlertDialog.Builder(getActivity())
                        .setTitle("알림")
                        .setMessage("로그인 되었습니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                                EbooknewFragment ebookFragment = new EbooknewFragment();
                                Util.startFragment(getActivity(), R.id.fragment_container, ebookFragment);

                            }
                        })
                        .show();
            }
            else {
                // Any failed stage ends the chain here, so no later stage runs after it.
                if(null!=progressDialog&&progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // When AUDIOBOOK fails, the ebook login is already stored. "Ebook only" keeps it
                // and clears just the audiobook ID and password, while cancel clears every stored
                // login value.
                if (true == division.equalsIgnoreCase("AUDIOBOOK")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("알림")
                            .setMessage("오디오북 인증 정보가 올바르지 않습니다. 전자책 서비스만 로그인을 하시겠습니까?\n\n[오디오북 비회원은 회원가입을 먼저하세요]")
                            .setPositiveButton("전자책만 로그인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();
                                    CommonUtil.setAudioBookUserPw(getActivity(), "");
                                    CommonUtil.setAudioBookUserId(getActivity(), "");
                                    EbooknewFragment ebookFragment = new EbooknewFragment();
                                    Util.startFragment(getActivity(), R.id.fragment_container, ebookFragment);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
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
                }
                else {
                    // For the other stages the message comes from resultMsg, set by doInBackground
                    // when the response did not match.
                    CommonUtil.showMsgWindow(getActivity(), "알림", resultMsg, "확인");
                }
            }
        }
    }

}
