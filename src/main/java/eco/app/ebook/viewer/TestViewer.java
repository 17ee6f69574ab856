/*
 * Hooks chapter decryption into an EPUB viewer activity. onCreate builds a SpineDecryptManager
 * from the intent extras, onPrepareSpine decrypts each chapter before it is rendered, and the
 * error, data-update, stop and destroy callbacks call postProcess to put the encrypted file back.
 * The menu hooks only defer to the superclass, and the bookmark and highlight observers are empty.
 */
package eco.app.ebook.viewer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Date;

import kr.co.smartandwise.eco_epub3_module.Activity.EpubViewerActivity;
import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.DRMName;

import eco.app.com.util.CommonUtil;

public class TestViewer extends EpubViewerActivity {
    /** 서재용 전용 변수 **/
    private DatabaseHelper dbHelper = null;

    /**
     * Used when the intent carries no "filePath" extra, and passed on as the manager's photo_path.
     */
    private String filePath = "incheon_elibrary";
    private String drmType = null;

    private SpineDecryptManager spineDecryptManager = null;

    private String userId = "";
    private String deviceId = "";
    private String moaLicense = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 서재에서 넘긴 DRM 정보로 본문 복호화 준비 (OPMS_MARKANY 도 OPMS 방식으로 푼다)
        Bundle extras = getIntent().getExtras();
        // Without extras or viewer parameters, drmType stays null, so onPrepareSpine never
        // decrypts and the postProcess calls are skipped.
        if (extras == null || getEpubViewerParam() == null) return;
        // String.valueOf turns a missing extra into "null", which matches no DRM type, so nothing
        // is decrypted. OPMS_MARKANY is mapped to OPMS.
        drmType = String.valueOf(extras.getString("drmType")).replace(DRMName.OPMS_MARKANY, DRMName.OPMS);
        filePath = extras.getString("filePath", filePath);
        moaLicense = extras.getString("moaLicense", "");
        userId = CommonUtil.getEbookUserId(this);
        deviceId = Util.getDeviceId(this);
        try {
            // By position, the admin id is empty, deviceId is passed as the user key, and the book
            // root path is passed as the user extra info.
            spineDecryptManager = new SpineDecryptManager(this, deviceId, drmType, "", userId, deviceId, getEpubViewerParam().getBookRootPath(),
                    extras.getString("opmsLibSeq"), getEpubViewerParam(), filePath, moaLicense);
        } catch (Exception e) {
            // On failure the manager stays null; every later use is guarded or caught.
            Log.d("error", Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 에러 발생시.
     */
    @Override
    public void onErrorActivityFinish(String errMessage)
    {
        Log.d("error", errMessage);
        if (spineDecryptManager != null)
        {
            spineDecryptManager.postProcess();
        }
    }

    @Override
    public void onExitBackPressed()
    {

    }

    /**
     * 서재용 - 서재 DB에 로드해야하는 데이터를 갱신함.
     */
    @Override
    protected void onDataUpdate(String loc, String ch)
    {
        try{
            // A new DatabaseHelper is made on every update; only its updateBookById call is used
            // here.
            dbHelper = new DatabaseHelper(TestViewer.this);
            dbHelper.updateBookById(loc, ch);
            // After the position is saved, the current chapter is restored to its encrypted form.
            if(spineDecryptManager != null) spineDecryptManager.postProcess();
        }catch(Exception e){
            Log.d("error", Log.getStackTraceString(e));
        }
    }

    /**
     * 파일을 읽고 렌더링 하기 전에 복호화한다.
     */
    @Override
    public void onPrepareSpine(String idref)
    {
        super.onPrepareSpine(idref);

        Log.d("API Test", "onPrepareSpine, idref: " + idref);

        // 복호화 시작.

        try
        {
            // Decrypts only for the three types that decryptSpine handles; any other type is
            // rendered as stored.
            if (drmType != null && drmType.trim().length() > 0 && (drmType.equalsIgnoreCase("YES24") || drmType.equalsIgnoreCase("OPMS") || drmType.equalsIgnoreCase("ECO")))
            {
                // decryptSpine restores the previous chapter before writing this one, so only the
                // current chapter is ever in plaintext.
                spineDecryptManager.decryptSpine(idref);
            }
        }
        catch (Exception e)
        {
            Log.e("opPrepareSpine", e.getMessage());
        }
    }

    @Override
    public void onObserver_AddBookMark(Context context, int chapterIndex, String bookMarkText, String pageinfo, String cfi, Date insertDt) {
    }

    @Override
    public void onObserver_AddHighlight(Context context, int chapterIndex, String highlightedText, String pageinfo, String cfi, String chapterTitle, String color, Date insertDt) {
    }

    @Override
    public void onObserver_DeleteBookMark(Context context, int wordCount) {
    }

    @Override
    public void onObserver_DeleteHighlight(Context context, int wordCount) {
    }

    @Override
    public void onObserver_ModifyHighlight(Context context, int wordCount, String MemoString, String color, Date insertDt) {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onStop usually runs first and clears the manager's state, so this call normally finds
        // nothing left to restore.
        if(spineDecryptManager != null) spineDecryptManager.postProcess();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the encrypted chapter whenever the activity leaves the screen, not only when it
        // is destroyed.
        if(spineDecryptManager != null) spineDecryptManager.postProcess();
    }
}
