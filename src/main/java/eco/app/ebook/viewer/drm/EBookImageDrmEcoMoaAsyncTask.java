/*
 * Removes image DRM from a downloaded book on a background thread while a non-cancelable progress
 * dialog is shown, then records the outcome. Parameters arrive as user ID, epub file name and
 * BookInfoForm, and doInBackground packs the success flag with them into an array that
 * onPostExecute unpacks by position. On success the book is stored in both the old and new SQLite
 * databases. On failure its temp folder is deleted, and in every case the callback receives a
 * result message.
 */
package eco.app.ebook.viewer.drm;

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

public class EBookImageDrmEcoMoaAsyncTask extends AsyncTask<Object, Integer, Object[]>
{
	private Activity activity = null;
	private EBookDBHelper ebookDBHelper = null;	//이전 SQLite DB
	private DatabaseHelper newDBHelper= null;	//신규 SQLite DB

	private MyHorizontalDialog downDialog = null;
	private SimpleApiCallback callback;

	public EBookImageDrmEcoMoaAsyncTask(Activity activity, SimpleApiCallback callback){
		this.activity = activity;
		this.newDBHelper = DatabaseHelper.getInstance(activity);
		this.callback = callback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		downDialog = new MyHorizontalDialog(activity);
		downDialog.setTitle("데이터 처리 중입니다.");
		downDialog.setCancelable(false);
		downDialog.show();
	}
	
	@Override
	protected Object[] doInBackground(Object... params){
		// The old database helper is created here and first used in onPostExecute, so it stays
		// null until the background step runs.
		ebookDBHelper = new EBookDBHelper(activity.getBaseContext());	//이전 SQLite DB
		Boolean success = false;
		
		String userId = (String) params[0];
		String epubFileName = (String) params[1];
		BookInfoForm bookInfo = (BookInfoForm) params[2];

		//DRM 해제
		DrmECOMoaRelease drmMoa = new DrmECOMoaRelease(activity, "", epubFileName, userId);
		try {
			// If the release object failed to initialize, success stays false and onPostExecute
			// takes the failure branch.
			if(drmMoa.isInitialized){
				success = drmMoa.setImageWithoutDrm(this);
			}
		}catch (Exception e){
			//실패 시 false 반환
		}

		//doInBackground 에서 onPostExecute 로 리턴값 전달
		return new Object[]{ success, bookInfo, epubFileName, userId };
	}
	
	@Override
	protected void onProgressUpdate(Integer... percent){
		
		// Any value above 100 acts as a finish signal that dismisses the dialog instead of setting
		// progress.
		if (percent[0] > 100 )
		{
			if ( downDialog != null )
				downDialog.dismiss();
		}
		else
		{
			if ( downDialog != null && downDialog.isShowing() )
				downDialog.setProgress(percent[0]);
		}
	}

	@Override
	protected void onPostExecute(Object[] result)
	{
		if ( downDialog != null && downDialog.isShowing() ){
			downDialog.dismiss();
		}
		
		boolean success = (Boolean) result[0];
		BookInfoForm bookInfo = (BookInfoForm) result[1];
		String epubFileName = (String) result[2];
		String userId = (String) result[3];

		if ( success )
		{
			if ( epubFileName != null )
			{
				bookInfo.setEpubFileName(epubFileName);	//다운받는 temp 폴더에서는 epub 파일명으로
				bookInfo.setDownloaded(true);
				bookInfo.setMoaLicense(userId);	//라이선스 (params[0])
				
				// The old database is opened only around the insert and closed before the callback
				// fires.
				ebookDBHelper.openDataBase();	//이전 SQLite DB
				ebookDBHelper.insertDownloadedEpub(bookInfo, DRMName.ECO_MOA, 1);	//이전 SQLite DB

				newDBHelper.insertOrUpdateBook(bookInfo.getEpubId(), activity.getFilesDir().getAbsolutePath()+"/"+Util.getString(activity, R.string.sdcard_dir_name)+"/"+epubFileName+"/"+epubFileName, null);

				ebookDBHelper.closeDataBase();	//이전 SQLite DB
				callback.onResult(true,"다운로드 되었습니다.");
			}
			else
			{
				callback.onResult(false,"다운로드 되지 않았습니다.");
			}
		}
		else
		{	//실패 시 tmp 폴더 삭제
			if(epubFileName != null){
				// The folder is found by the epub file name under the app files directory, which
				// is the same parent folder the success path records.
				File tempDir = new File(activity.getFilesDir().getAbsolutePath()+"/"+Util.getString(activity, R.string.sdcard_dir_name),epubFileName);	//폴더명으로 찾음

				if(tempDir.exists()){
					FileManager.deleteFolder(tempDir);
				}
			}

			callback.onResult(false,"다운로드 되지 않았습니다.");
		}
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
	}
	
	//팝업창
	private void showMsgDialog(String title, String msg, String btnName){

	}
}
