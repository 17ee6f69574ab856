/*
 * Downloads a lent ebook off the UI thread behind a non-cancelable progress dialog, choosing a
 * download path by the DRM name passed as the third parameter. doInBackground fills a five-slot
 * array: slot 0 holds a branch-specific object (a download helper or a license string), slot 1 the
 * epub file name, slot 2 the DRM name, slot 3 the book form, and slot 4 a status where -1 means
 * the local record insert failed. onPostExecute reports failure through the callback, or for two
 * DRM kinds passes slots 0, 1 and 3 to a follow-up image-DRM task, and otherwise reports success.
 * The download helpers call onProgressUpdate on this task directly to move the dialog.
 */
package eco.app.ebook.viewer.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import eco.app.com.util.CommonUtil;
import eco.app.common.SimpleApiCallback;
import eco.app.ebook.viewer.EBookDBHelper;
import eco.app.ebook.viewer.drm.EBookImageDrmEcoMoaAsyncTask;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.DRMName;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.global.MyHorizontalDialog;

public class EBookDownLoadAsyncTask extends AsyncTask<String, Integer, Object[]> {

    private Activity activity = null;
    private EBookDBHelper ebookDBHelper = null;
    private MyHorizontalDialog downDialog = null;
    private BookInfoForm ebookData = null;
    private String ebookLibName = null;
    private String downloadPlace = null;
    private DatabaseHelper newDBHelper = null;

    /**
     * Reset to 0 in onPreExecute, then set to 1 or -1 after the database insert from the returned
     * row id.
     */
    private int downLoadFlag;
    private SimpleApiCallback callback = null;

    /**
     * Both database helpers are built from the activity here; ebookData may be null, and the
     * non-literal branches then return an array whose slot 1 is empty.
     */
    public EBookDownLoadAsyncTask(Activity activity, BookInfoForm ebookData, String ebookLibName, String downloadPlace, SimpleApiCallback callback) {
        this.activity = activity;
        this.ebookDBHelper = new EBookDBHelper(activity);
        this.ebookData = ebookData;
        this.ebookLibName = ebookLibName;
        this.downloadPlace = downloadPlace;
        this.callback = callback;
        this.newDBHelper = DatabaseHelper.getInstance(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread before doInBackground starts; since it cannot be cancelled, it
        // stays up until onPostExecute or a progress value above 100 dismisses it.
        downDialog = new MyHorizontalDialog(this.activity);
        downDialog.setTitle("다운로드 중입니다.");
        downDialog.setCancelable(false);
        downDialog.show();
        downLoadFlag = 0;
    }

    @Override
    protected Object[] doInBackground(String... param) {
        Object[] result = new Object[5];
        try {
            String url = param[0];
            String myEbookId = param[1];
            String drmName = param[2];

            if (myEbookId == null || drmName == null) {
                return null;
            }

            String epubFileName = null;

            // Case-insensitive match; unlike the other branches, this one uses ebookData without a
            // null check.
            if (drmName.equalsIgnoreCase("LIBROPIA")) {

                if (myEbookId != null) {
                    if (url != null) {
                        epubFileName = new EBookDownloadOPMS().down(activity, url, this, null);
                    }

                    if (epubFileName == null) {
                        return null;
                    }

                    // param 길이 확인용 (인덱스가 없으면 예외로 실패 처리)
                    String libCode = param[3];
                    String title = param[5];

                    // 98 and 99 bracket the database writes, so the dialog shows nearly complete
                    // after the helper's own download progress.
                    onProgressUpdate(98);

                    ebookDBHelper.openDataBase();
                    // The last argument is 0 here and 1 in the OPMS branch.
                    long rowId = ebookDBHelper.insertDownloadedEpub(ebookData, ebookData.getDrmName(), 0);
                    // The stored path is the files directory, the configured directory name, then
                    // the file name twice; for example, "book.epub" becomes
                    // .../book.epub/book.epub.
                    newDBHelper.insertOrUpdateBook(myEbookId, this.activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name) + "/" + epubFileName + "/" + epubFileName, null);
                    ebookDBHelper.closeDataBase();

                    // A row id of -1 from the insert makes onPostExecute report failure even
                    // though the file was downloaded.
                    if (rowId == -1) {
                        downLoadFlag = -1;
                    } else {
                        downLoadFlag = 1;
                    }
                    onProgressUpdate(99);
                    result[0] = null;
                    result[4] = downLoadFlag;

                }

            } else {

                // Slot 1 is still empty here, so onPostExecute treats this as a failed download.
                if (ebookData == null) return result;

                if (drmName.equalsIgnoreCase(DRMName.YES24)) {

                    String yes24CustomerId = CommonUtil.getEbookUserId(activity);
                    String yes24UserId = CommonUtil.getEbookUserId(activity);

                    // A missing or blank id on either value ends the task as a failure.
                    if (yes24CustomerId == null || yes24CustomerId.trim().length() == 0 ||
                            yes24UserId == null || yes24UserId.trim().length() == 0) {
                        return null;
                    }

                    EBookDownloadYES24 ed = new EBookDownloadYES24(activity, yes24CustomerId, yes24UserId, myEbookId);

                    result[0] = ed;
                    result[3] = ebookData;

                    // A download exception is swallowed; the null name that results is caught by
                    // the check below.
                    try {
                        epubFileName = ed.epubFileDownload(this);
                    } catch (Exception e) {
                    }

                    result[4] = 1;

                    if (epubFileName == null) {
                        return null;
                    }

                } else if (drmName.equalsIgnoreCase(DRMName.OPMS) || drmName.equalsIgnoreCase(DRMName.OPMS_MARKANY)) {

                    // The query carries the user id, library code with "_0" appended, content id,
                    // lending period and device id.
                    StringBuffer downUrlBuffer = new StringBuffer();
                    downUrlBuffer.append(Path.OPMS_EBOOK_URL + "markany/downloadServer/madownloadServer2.asp?SPID=YOUR_SPID");
                    downUrlBuffer.append("&USER=" + CommonUtil.getEbookUserId(activity));
                    downUrlBuffer.append("&SPPID=" + ebookData.getOpmsLibcode() + "_0");
                    downUrlBuffer.append("&CID=" + ebookData.getEpubId());
                    downUrlBuffer.append("&DEVCODE=3");
                    // Dashes are stripped, so a yyyy-MM-dd value becomes eight digits.
                    downUrlBuffer.append("&STARTDAY=" + ebookData.getLendingDate().replace("-", ""));
                    downUrlBuffer.append("&ENDDAY=" + ebookData.getLendingDueDate().replace("-", ""));
                    downUrlBuffer.append("&FILETYPE=EPUB");
                    downUrlBuffer.append("&DEVKEY=" + Util.getDeviceId(activity));

                    epubFileName = new EBookDownloadOPMS().down(activity, downUrlBuffer.toString(), this, ebookData.getDrmName());

                    Log.d("EBookDownload", downUrlBuffer.toString());
                    if (epubFileName == null) {
                        return null;
                    }
                    onProgressUpdate(98);

                    // The file name is stored on the form before the insert so that the record
                    // carries it.
                    ebookData.setEpubFileName(epubFileName);

                    ebookDBHelper.openDataBase();
                    long rowId = ebookDBHelper.insertDownloadedEpub(ebookData, drmName, 1);
                    newDBHelper.insertOrUpdateBook(myEbookId, this.activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name) + "/" + epubFileName + "/" + epubFileName, null);
                    ebookDBHelper.closeDataBase();
                    if (rowId == -1) {
                        downLoadFlag = -1;
                    } else {
                        downLoadFlag = 1;
                    }
                    onProgressUpdate(99);
                    result[0] = null;
                    result[4] = downLoadFlag;

                } else if (drmName.equalsIgnoreCase(DRMName.ECO_MOA) && ebookData.getFirstLicense() != null) {

                    EBookDownloadECOMoa ed = new EBookDownloadECOMoa();

                    // The first license is passed in the url argument position.
                    epubFileName = ed.down(activity, ebookData.getFirstLicense(), this, drmName);
                    String licenseStr = ed.getLicenseInfo();

                    if (epubFileName == null) {
                        return null;
                    }

                    // Both the file and the license string are required; the license goes into
                    // slot 0 for the follow-up task.
                    if (licenseStr == null) {
                        return null;
                    }
                    result[4] = 1;
                    result[0] = licenseStr;
                    result[3] = ebookData;
                }
            }

            // Reached also when no branch matched, in which case a null name here makes
            // onPostExecute report failure.
            result[1] = epubFileName;
            result[2] = drmName;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        // Values above 100 close the dialog; all others set its bar, with ECOMoa downloads sending
        // 0 to 80.
        if (progress[0] > 100) {
            if (downDialog != null) {
                downDialog.dismiss();
            }
        } else {
            if (downDialog != null) {
                downDialog.setProgress(progress[0]);
            }
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {

        // The dialog is dismissed before any callback or follow-up task runs.
        if (downDialog != null && downDialog.isShowing()) {
            downDialog.dismiss();
        }

        // Short-circuit order checks for a null array and a missing name before slot 4 is cast.
        if (result == null || result[1] == null || (int) result[4] == -1) {
            callback.onResult(false, "다운로드 되지 않았습니다.");
            return;
        }

        String drmName = (String) result[2];

        if (result[1] != null && ((int) result[4] != -1)) {


            if (drmName != null && drmName.equals(DRMName.YES24)) {

                // Shares this task's database helper and passes the callback on, so the follow-up
                // task reports the final outcome.
                EBookImageDrmYES24AsyncTask ebookImageDrmAsyncTask = new EBookImageDrmYES24AsyncTask(this.activity, this.ebookDBHelper, callback);
                ebookImageDrmAsyncTask.execute(result[0], result[1], result[3]);

            } else if (drmName != null && drmName.equals(DRMName.ECO_MOA)) {

                EBookImageDrmEcoMoaAsyncTask ebookImageDrmAsyncTask = new EBookImageDrmEcoMoaAsyncTask(this.activity, callback);
                ebookImageDrmAsyncTask.execute(result[0], result[1], result[3]);

            } else {
                callback.onResult(true, "다운로드 되었습니다.");
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }
}
