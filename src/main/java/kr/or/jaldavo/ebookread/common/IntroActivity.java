/*
 * Intro screen that prepares shared app state and then decides where the user goes next. onCreate
 * starts a background thread that fills the Path URLs from raw resources and rebuilds the shared
 * Library list from a server reply plus locally stored entries. At the same time it obtains a push
 * token and requests permissions. Once permissions are granted, device registration runs first if
 * a user id is stored, and both paths end in doVersionCheck. That check either offers the store
 * listing or opens MainActivity after a three-second delay. The static mActivity is shared with
 * setPaths and the loader thread, so onCreate assigns it before starting the thread.
 */
package kr.or.jaldavo.ebookread.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.com.util.CommonUtil;
import eco.app.com.util.DataNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.Path;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);

        // Assigned before the loader thread starts because setPaths reads this static reference;
        // it holds the most recently created instance.
        mActivity = this;

        // Runs off the main thread because the library list is fetched with a blocking HTTP call;
        // nothing below waits for it to finish.
        new Thread() {
            @Override
            public void run() {
                // 주요 경로를 정한다.
                setPaths();
                // 서버로부터 도서관 정보를 가져온다.
                // 가져온 도서관 정보와 EBookAccount(내부 DB) 리스트를 참조해서 Library 리스트를 생성한다.
                loadLibrariesAndAccounts();
            }
        }.start();

        // gcm id 수집 시작
        gcmRegId = CommonUtil.getPushToken(this);
        // A cached token is reused, and only when none is stored is a new one requested from
        // Firebase; its listener fires later, after onCreate has returned.
        if (TextUtils.isEmpty(gcmRegId)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                // Failure stores the marker "not", which the registration request
                                // then carries as device_token instead of a real token.
                                gcmRegId = "not";
                                Toast.makeText(IntroActivity.this, "데이터를 확인해주세요.", Toast.LENGTH_SHORT).show();
                                return;
                            }else {
                                // Success caches the token so later launches skip this request.
                                CommonUtil.setPushToken(IntroActivity.this, task.getResult());
                                gcmRegId = task.getResult();
                            }
                        }
                    });
        }
        // gcm id 수집 종료

        // 퍼미션 요청
        TedPermission.with( this )
                .setRationaleMessage("책읽는도시 인천 사용 권한 안내\n\n위치정보 접근\n스마트라이브러리 지도에서 내 위치를 표시합니다\n\n통화 상태 관리 및 기기 ID \n기기의 식별자를 사용하기 위한 권한입니다(필수)\n\n외부 저장소 접근\n오디오북 다운로드를 위한 권한입니다\n\n카메라 권한\nQR코드 인식을 위한 권한입니다.\n\n주소록 액세스\n식별자를 사용할 수 없는 경우, 구글 계정을 고유ID로 사용합니다.")
                .setPermissions( Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.GET_ACCOUNTS )
                .setPermissionListener( new PermissionListener() {
                    // Only a full grant continues the flow; the device id and the stored user id
                    // decide whether registration runs before the version check.
                    @Override
                    public void onPermissionGranted() {

                        deviceId = 	Util.getDeviceId(IntroActivity.this);
                        loginId = CommonUtil.getEbookUserId(mActivity);

                        Log.v("gcm id", gcmRegId);
                        Log.d("testdeviceId", deviceId);

                        // A stored, non-empty user id triggers device registration, whose
                        // onPostExecute calls doVersionCheck; otherwise the version check starts
                        // directly, so both paths converge.
                        if(loginId != null && !loginId.equalsIgnoreCase("")){
                            new IntroActivity.PushDeviceRegAsyncTask().execute();
                        }else{
                            doVersionCheck();
                        }
                    }

                    // When any permission is denied nothing further is started, so the intro
                    // screen stays without moving on.
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                    }

                } )
                .check();
    }

    /**
     * Fetches the latest published version in the background and compares it with the installed
     * versionName; either an update prompt or goToMain follows.
     */
    private void doVersionCheck(){
        new AsyncTask<String, Integer, int[]>() {

            private ProgressDialog dialog = null;
            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(IntroActivity.this);
                dialog.setMessage("버젼 체크 중입니다.\n시간이 오래 걸릴 경우 뒤로가기 버튼으로 취소가능합니다.");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Backing out of the spinner cancels the task and still continues to the main
                // screen, so a slow server cannot hold the user here.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);

                        goToMain();
                    }
                });
                dialog.show();

                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            protected int[] doInBackground(String... params) {
                // Any failure leaves null, which onPostExecute treats as no update available.
                int[] version = null;

                try {
                    version = CommonUtil.getNewVersion(IntroActivity.this);
                } catch (Exception e) {

                }
                return version;
            }

            protected void onPostExecute(int[] version) {
                super.onPostExecute(version);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                int[] nowVersion;
                try {
                    String versionName = getApplicationContext().getPackageManager().getPackageInfo(IntroActivity.this.getPackageName(), 0).versionName;
                    // Splits a versionName like "1.2.3" into {1, 2, 3}; each part must be numeric,
                    // and the comparison below reads three indices, so both arrays need at least
                    // three entries.
                    String[] versions = versionName.split("\\.");
                    nowVersion = new int[versions.length];
                    for (int i = 0; i < versions.length; i++) {
                        nowVersion[i] = Integer.valueOf(versions[i]);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // An unreadable package yields 0.0.0, so any version from the server counts as
                    // newer.
                    nowVersion = new int[]{0 , 0 , 0};
                }

                // Compares major, then minor, then patch. Installed 1.2.3 against server 1.3.0 has
                // equal majors and 2 < 3, so the prompt shows; against 1.2.3 or 1.1.9 it goes
                // straight to main.
                if (version != null &&
                        (nowVersion[0] < version[0]
                        || 	(nowVersion[0] == version[0] && nowVersion[1] < version[1])
                        || 	(nowVersion[0] == version[0] && nowVersion[1] == version[1] && nowVersion[2] < version[2])
                ) 	)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                    // Not cancelable, so the user must choose one of the two buttons.
                    builder.setCancelable(false);
                    builder.setTitle("업데이트 알림");
                    builder.setMessage("최신버젼의 앱이 존재합니다.\n마켓으로 이동하시겠습니까?");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the store listing for this package and finishes the intro
                            // without ever reaching MainActivity.
                            String marketUrl = "market://details?id=" + getApplicationContext().getPackageName();
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            Uri u = Uri.parse(marketUrl);
                            it.setData(u);
                            startActivityForResult(it, 0);
                            dialog.dismiss();
                            IntroActivity.this.finish();
                        }
                    });
                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            goToMain();
                        }
                    });
                    builder.create().show();
                }
                else
                {

                    goToMain();
                }
            }
        }.execute();

    }

    /**
     * Waits 3000 ms on a Handler bound to the calling thread's looper, then opens MainActivity and
     * finishes so Back does not return to the intro.
     */
    private void goToMain() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                startActivity(intent);

                finish();

            }
        }, 3000);
    }

    /**
     * Static and reads the static mActivity, so it only works after onCreate has assigned it; each
     * raw resource supplies one line that becomes a shared URL in Path.
     */
    public static void setPaths() {
        Path.SERVICE_URL = Util.readOneLine(mActivity, R.raw.service_url);
        Path.LIB_SERVICE_URL = Util.readOneLine(mActivity, R.raw.lib_service_url);
        Path.LIB_INFO_URL = Util.readOneLine(mActivity, R.raw.lib_info_url);
        Path.DID_INFO_URL = Util.readOneLine(mActivity, R.raw.did_info_url);
        Path.YES24_URL = Util.readOneLine(mActivity, R.raw.yes24_url);
        Path.OPMS_JOIN_URL = Util.readOneLine(mActivity, R.raw.opms_join_url);
        Path.OPMS_EBOOK_URL = Util.readOneLine(mActivity, R.raw.opms_ebook_url);

        // The trailing slash lets callers append file names directly.
        Path.FILE_PATH = mActivity.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Runs on the loader thread; it rebuilds the shared Library list from scratch, then reads
     * stored credentials whether or not the request succeeded.
     */
    private void loadLibrariesAndAccounts() {
        Library.libraries.clear();

        AndroidHttpClient httpClient = null;
        // A MalformedURLException is caught before the general IOException branch, so it shows no
        // toast and adds no local libraries.
        try {
            httpClient = AndroidHttpClient.newInstance("imla_ebook");
            // The handler reads the body and fills the list within this call, so the list is
            // populated by the time execute returns.
            httpClient.execute(new HttpGet(Path.LIB_INFO_URL), mResponseHandler);
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            // A refused connection, a timeout or a broken reply alike.
            Log.e("IMLA", "Can't connect to server!");
            // Posted to the UI thread so the toast can show; the local fallback therefore may run
            // after readEbookAccount below.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "서버와 연결할 수 없습니다.",
                            Toast.LENGTH_SHORT).show();
                    AccountHelper accountHelper = new AccountHelper(mActivity);
                    List<Library> libs = accountHelper.getLibs();
                    for (Library lib : libs) {
                        Library.libraries.add(lib);
                    }
                }
            });
        } finally {
            try {
                if (httpClient != null) {
                    // Releases pooled connections and the client whether or not the request threw.
                    httpClient.getConnectionManager().shutdown();
                    httpClient.close();
                }
            } catch (NullPointerException e) {
            }
        }

        // 내부 데이터베이스에서 인증 정보를 읽어들임
        EbookHelper.readEbookAccount(this);
    }

    /**
     * Reads the whole reply into mResult using the reader's default charset, then builds libraries
     * from it; the returned Document is always null and unused.
     */
    ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
        @Override
        public Document handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {

            char[] buffer = new char[1024];
            mResult = "";
            InputStream inputStream = response.getEntity().getContent();
            InputStreamReader reader = new InputStreamReader(inputStream);
            int len = 0;

            while ((len = reader.read(buffer, 0, 1024)) != -1) {
                // Only the first len chars are taken because the buffer can still hold leftovers
                // from the previous read.
                mResult = mResult.concat(String.valueOf(buffer).substring(0,
                        len));
            }
            makeLibraryInfos();
            return null;
        }
    };

    /**
     * Locally stored libraries go in first, so a server record with an existing code is skipped
     * and the stored entry wins.
     */
    private void makeLibraryInfos() {
        AccountHelper accountHelper = new AccountHelper(this);
        List<Library> libs = accountHelper.getLibs();
        for (Library lib : libs) {
            Library.libraries.add(lib);
        }

        if (mResult != null) {
            List<String> records = new ArrayList<String>();
            int i = 0;
            // Records are expected as <Record0>, <Record1> and so on, and the scan stops at the
            // first missing index: a reply with Record0, Record1 and Record3 yields two records.
            // Each substring runs from the opening tag up to, not including, the closing tag.
            while (true) {
                String start = "<Record" + i;
                String end = "</Record" + i;
                int nStartIndex = mResult.indexOf(start);
                int nEndIndex = mResult.indexOf(end);
                if (nStartIndex == -1 || nEndIndex == -1)
                    break;
                records.add(mResult.substring(nStartIndex, nEndIndex));
                i++;
            }

            for (String record : records) {
                // A missing field or an unparsable coordinate throws and skips only that record.
                try {
                    String code = Util.getValueFromXmlString(record, "도서관부호");

                    // The search also sees libraries added earlier in this loop, so a code
                    // repeated in the reply is added once.
                    boolean isExist = false;
                    for (Library library : Library.libraries) {
                        if (code.equals(library.getCode())) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        String name = Util.getValueFromXmlString(record,
                                "도서관명");
                        double longitude = Double
                                .valueOf(Util.getValueFromXmlString(record,
                                        "경도"));
                        double latitude = Double
                                .valueOf(Util.getValueFromXmlString(record,
                                        "위도"));
                        // Drops the fixed prefix from the name before it is shown and stored.
                        name = name.replace("인천광역시립", "");

                        Library library = new Library();
                        library.setCode(code);
                        library.setName(name);
                        library.setLongitude(longitude);
                        library.setLatitude(latitude);
                        Library.libraries.add(library);
                        // New libraries are also persisted locally, so they appear in the offline
                        // fallback on later runs.
                        accountHelper.addLibrary(library);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Static so that the static setPaths can reach a Context.
     */
    private static Activity mActivity;
    /**
     * Raw text of the library info reply, filled by mResponseHandler and read by makeLibraryInfos.
     */
    private String mResult;

    /**
     * Push token: cached, freshly fetched, or the failure marker; sent as device_token.
     */
    private String gcmRegId = null;
    private String deviceId = null;
    private String loginId = null;
    /**
     * Filled by parseData from the registration reply and only logged.
     */
    private String resultCode = null;
    private String resultMsg = null;

    /**
     * string data parsing.
     *
     * @param strXml
     *            XML 텍스트
     */
    private void parseData(String strXml) {
        // Keeps text only inside a Result element and inside a child named ResultCode or Message.
        // For <Result><ResultCode>0</ResultCode><Message>OK</Message></Result> it sets resultCode
        // to "0" and resultMsg to "OK"; a parse error is printed and leaves the fields unchanged.
        try {

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(new StringReader(strXml));

            int eventType = parser.getEventType();
            Boolean 	bResult = false,			// if Result tag
            bOthersTAG = false;
            String strName = "";					// parsing string

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        strName = parser.getName();
                        if(strName.equals("Result"))
                            bResult = true;
                        else
                            bOthersTAG = true;

                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if(parser.getName().equals("Result"))
                            bResult = false;
                        else
                            bOthersTAG = false;
                        // Clearing the name stops whitespace between tags from being taken as a
                        // value.
                        strName = "";
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        if(true == bResult && true == bOthersTAG)
                        {
                            if(strName.equals("ResultCode"))
                                resultCode = parser.getText();
                            else if(strName.equals("Message"))
                                resultMsg = parser.getText();
                        }
                        break;
                    }
                    default:
                    {
                        strName = "";
                    }
                    break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this device's token with the push server under the stored user id; startup
     * continues whatever happens, because onPostExecute always moves on to the version check.
     */
    private class PushDeviceRegAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            StringBuffer request = new StringBuffer();
            String strRtn = null;
            Boolean bUsable = false;

            try {
                // The base address comes from a string resource; user id, device id and token are
                // appended as query parameters exactly as held.
                request.append( getResources().getString(R.string.eco_push_service) + "/xml_eco_modify_device.asp" );
                request.append( "?user_id=" + loginId );
                request.append( "&device_type=ANDROID");
                request.append( "&device_udid=" + deviceId );
                request.append( "&device_token=" + gcmRegId );

                Log.v("요청 시작", "##################################");
                Log.v("요청 url", request.toString());
                Log.v("요청 종료", "##################################");

                DataNetwork network = new DataNetwork();
                strRtn = network.getJsonStr(request.toString());

                Log.v("결과 시작", "##################################");
                Log.v("결과 종료", "##################################");

                // 서버에서 생성된 결과 XML 텍스트
                parseData(strRtn);
            } catch (Exception e) {
                // Returning null or false makes no difference, since onPostExecute ignores the
                // value.
                return null;
            }

            return bUsable;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            Log.v("기기 등록 결과", "[" + resultCode + "][" + resultMsg + "]");

            // Continues the startup chain regardless of the registration outcome.
            doVersionCheck();

        }
    }
}
