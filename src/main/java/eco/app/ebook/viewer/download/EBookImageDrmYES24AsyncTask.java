/*
 * Runs one step of an ebook download on a background thread while a non-cancelable progress dialog
 * is shown. Callers must execute it with three params in order: the downloader, the file name, and
 * the book's BookInfoForm. doInBackground calls the downloader's setImageWithoutDrm and passes the
 * outcome, the form and the name to onPostExecute. On success, onPostExecute records the book in
 * both databases. On failure, it deletes the folder named after the file. In both cases it reports
 * the outcome through the callback.
 */
package eco.app.ebook.viewer.download;

import android.app.Activity;
import android.os.AsyncTask;

import eco.app.common.SimpleApiCallback;
import eco.app.ebook.viewer.EBookDBHelper;
import eco.app.ebook.viewer.FileManager;

import java.io.File;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.DRMName;
import kr.or.jaldavo.ebookread.global.MyHorizontalDialog;

public class EBookImageDrmYES24AsyncTask extends AsyncTask<Object, Integer, Object[]>{

    private Activity activity = null;
    private EBookDBHelper ebookDBHelper = null;
    private DatabaseHelper newEBookDBHelper = null;
    private MyHorizontalDialog downDialog = null;
    private SimpleApiCallback callback = null;

    public EBookImageDrmYES24AsyncTask(Activity activity, EBookDBHelper ebookDBHelper, SimpleApiCallback callback) {
        this.activity = activity;
        this.ebookDBHelper = ebookDBHelper;
        this.callback = callback;
        this.newEBookDBHelper = DatabaseHelper.getInstance(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created on the UI thread before the background work starts; setCancelable(false) keeps
        // the user from dismissing it while files are processed.
        downDialog = new MyHorizontalDialog(activity);
        downDialog.setTitle("데이터 처리 중입니다.");
        downDialog.setCancelable(false);
        downDialog.show();
    }

    @Override
    protected Object[] doInBackground(Object... params) {
        Object[] returning = new Object[3];

        EBookDownloadYES24 eBookDownloadYES24 = (EBookDownloadYES24)params[0];
        String fileName = (String) params[1];
        // An exception thrown by the downloader leaves this false, so onPostExecute takes the
        // cleanup path.
        Boolean result = false;
        try {
            result = eBookDownloadYES24.setImageWithoutDrm(this, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        returning[0] = result;
        // The form is passed through untouched, so params[2] must be a BookInfoForm or the cast in
        // onPostExecute throws.
        returning[1] = params[2];
        returning[2] = fileName;

        return returning;
    }

    @Override
    protected void onPostExecute(Object[] objects) {
        if (downDialog != null && downDialog.isShowing()) {
            downDialog.dismiss();
        }

        boolean isSuccess = (boolean)objects[0];
        BookInfoForm epubInfoDTO = (BookInfoForm)objects[1];
        String fileName = (String)objects[2];

        if (isSuccess) {
            if (fileName != null) {
                epubInfoDTO.setEpubFileName(fileName);
                epubInfoDTO.setDownloaded(true);
                // The legacy helper is opened only around its insert and closed right after.
                ebookDBHelper.openDataBase();
                ebookDBHelper.insertDownloadedEpub(epubInfoDTO, DRMName.YES24, 1);
                // Only the part of the name before the first dot is used as the leaf folder, so
                // "my.book.epub" gives ".../my.book.epub/my".
                newEBookDBHelper.insertOrUpdateBook(
                        epubInfoDTO.getEpubId(),
                        activity.getFilesDir().getAbsolutePath() + "/" + Util.getString(activity, R.string.sdcard_dir_name)
                                + "/" + epubInfoDTO.getEpubFileName() + "/" + epubInfoDTO.getEpubFileName().split("\\.")[0],
                        null
                );
                ebookDBHelper.closeDataBase();
                callback.onResult(true, "다운로드 되었습니다.");
            }

        }  else {

            if (fileName != null) {
                // Removes whatever was written under the download directory for this file name.
                File removeDir = new File(activity.getFilesDir().getAbsolutePath() + "/" +
                        Util.getString(activity, R.string.sdcard_dir_name), fileName);
                if (removeDir.exists()) FileManager.deleteFolder(removeDir);
            }
            callback.onResult(false, "다운로드 되지 않았습니다.");
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values above 100 close the dialog. Other values update the bar only while the dialog is
        // still showing.
        if(values[0] > 100) {
            if (downDialog != null) downDialog.dismiss();

        } else {
            if (downDialog != null && downDialog.isShowing()) {
                downDialog.setProgress(values[0]);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private void showMsgDialog(final String strTitle, final String strMsg,
                               final String strYesLabel) {
    }

}
