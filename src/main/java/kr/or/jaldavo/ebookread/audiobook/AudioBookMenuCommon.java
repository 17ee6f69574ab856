/*
 * Runs the audiobook loan flow for one activity. downloadExcute checks login and the stored-loan
 * limit, then BookDetailAsyncTask fetches the title's details, keeps them in mainBookInfo, stores
 * a "main" row and starts DataAsyncTask. That task fetches the per-part file list, stores it as
 * "sub" rows and logs the loan. realtimeExcute instead opens a popup activity for streaming. The
 * tasks share mainBookInfo, the two lists and progressDialog, so the detail step must finish
 * before the file list is parsed, because the parser copies title data from mainBookInfo.
 */
package kr.or.jaldavo.ebookread.audiobook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import eco.app.com.util.CommonUtil;
import eco.app.com.util.DataNetwork;
import eco.app.com.util.MyProgressDialog;
import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;

import java.util.ArrayList;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBookMenuCommon 
{
	/**
	 * Used for resources, dialogs, the database helper and starting the popup.
	 */
	Activity activity = null;
	/**
	 * Replaced by each downloadExcute or realtimeExcute call; BookDetailAsyncTask reads its voId.
	 */
	EBooknewaudioListVO bookInfo = null;		// 오디오북 VO 객체
	
	
	/**
	 * Read once in the constructor; a null or empty id stops both entry points with a login
	 * message.
	 */
	String userLoanId = null;
	AudioBookDBHelper dbhelper = null;
	/**
	 * Set by BookDetailAsyncTask.onPostExecute; the file-list parser copies title, author,
	 * thumbnail, publisher and play time from it into every part.
	 */
	MyAudioBookDTO mainBookInfo = null;
	/**
	 * Filled by parseData_audiobook from the top-level remainvolumeCnt field of the detail
	 * response.
	 */
	int remainvolumeCnt = 0;
	
	/**
	 * Days passed to CommonUtil.getCalculation with "ADD" and today's date string to form the main
	 * row's return date.
	 */
	int loan_range_day = 4;
	/**
	 * The most titles on loan at once: downloadExcute refuses a loan when this many are stored.
	 */
	int loan_total_count = 5;
	
	/**
	 * Filled by the parser on the background thread and read in onPostExecute on the UI thread.
	 */
	private ArrayList<MyAudioBookDTO> result_fileList = new ArrayList<MyAudioBookDTO>();					// 파싱할 데이터가 들어가는 부분
	/**
	 * Copy of result_fileList taken in onPostExecute; the rows are inserted into the database from
	 * this list.
	 */
	private ArrayList<MyAudioBookDTO> fileList = new ArrayList<MyAudioBookDTO>();					// 파싱할 데이터가 들어가는 부분
	/**
	 * Shared so that onPreExecute reuses a dialog that is already showing instead of opening a
	 * second one.
	 */
	private MyProgressDialog progressDialog = null;

	// 생성자
	public AudioBookMenuCommon(Activity activity)
	{
		this.activity = activity;		
		this.userLoanId = CommonUtil.getAudioBookUserId(activity);
		this.dbhelper = new AudioBookDBHelper(this.activity);
	}
	
	// 간접 다운로드 호출
	public void downloadExcute(EBooknewaudioListVO bookInfo)
	{
		this.bookInfo = bookInfo;
		
		if(userLoanId == null || userLoanId.length() == 0)
		{
			CommonUtil.showMsgWindow(this.activity, "알림", "로그인이 되어있지 않습니다.\n로그인후 이용해 주세요", "확인");
			return;
		}
		
		// With loan_total_count or more main rows already stored, the loan is refused before any network call.
		if(dbhelper.getMainAudioBookList().size() >= loan_total_count )
		{
			CommonUtil.showMsgWindow(this.activity, "알림", "오디오북 대출가능 건수는 총 " + loan_total_count + "권 입니다.\n현재 대출 건수가 " + loan_total_count + "건 이상입니다.", "확인");
			return;
		}
		
		// Only the detail lookup starts here; the download task is started from its onPostExecute.
		new BookDetailAsyncTask().execute();
	}
	
	// 실시간 듣기 컨트롤
	public void realtimeExcute(EBooknewaudioListVO bookInfo)
	{
		this.bookInfo = bookInfo;
		if(userLoanId == null || userLoanId.length() == 0)
		{
			CommonUtil.showMsgWindow(this.activity, "알림", "로그인이 되어있지 않습니다.\n로그인후 이용해 주세요", "확인");
			return;
		}
		
		// Request code 1; the popup gets the title id and division "realtime", and any result
		// returns to the calling activity's onActivityResult.
		Intent i = new Intent(activity, AudioBookMenuDownLoadPopupActivity.class);
		i.putExtra("goodsid", bookInfo.getVoId());
		i.putExtra("division", "realtime");
		activity.startActivityForResult(i, 1);
	}
	
	
	private class DataAsyncTask extends AsyncTask<String, Integer, Boolean>
	{
		private String goodsid = null;
		public DataAsyncTask(String goodsid) 
		{
			this.goodsid = goodsid;
		}
		
		@Override
		protected void onPreExecute() 
		{
				// ProgressDialog 생성
				if(progressDialog == null || !progressDialog.isShowing())
				{
					progressDialog = MyProgressDialog.show(activity, "", "", true, true, null);
				}
			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			// Cleared here and again inside the parser, so a failed request leaves the list empty,
			// which onPostExecute treats as failure.
			result_fileList.clear();
			try 
			{
				// 간접 다운로드 서비스 처리 부분 
				StringBuffer urlRequest = new StringBuffer();
				// The query carries paid from resources, the user's loan id and the title id.
				urlRequest.append( activity.getResources().getString(R.string.audiobook_service_url) + "/audio/api/individualCntManage.php" );
				urlRequest.append("?paid=" + activity.getResources().getString(R.string.audiobook_paid) );
				urlRequest.append("&usid=" + userLoanId);
				urlRequest.append("&void=" + goodsid);
				
				// 전달되는 URL 확인
				Log.v("요청 시작","##################################");
				Log.v("요청 url",urlRequest.toString());
				Log.v("요청 종료","##################################");
				
				// 실제 데이터 조회 진행
				DataNetwork network = new DataNetwork();
				String jsonStrResult = network.getJsonStr(urlRequest.toString());	 
				
				// 결과 체크 및 테스트 정보
				Log.v("결과 시작","##################################");
				Log.v("결과값", jsonStrResult);
				Log.v("결과 종료","##################################");
				
				parseData_donwload_audiobook( jsonStrResult );
						
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// The returned value is ignored; onPostExecute judges success only by whether
			// result_fileList has entries.
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			
			Log.v("검색결과",String.valueOf(result_fileList.size()));
			// An empty list counts as failure, and the "main" row inserted before this task is
			// removed again.
			if(result_fileList == null || result_fileList.size() == 0)
			{
				dbhelper.returnAudiobook(goodsid);
				new AlertDialog.Builder(activity)
						    .setTitle("알림")
						    .setMessage("다운로드 목록을 저장하지 못했습니다.")
						    .setPositiveButton("확인", new DialogInterface.OnClickListener()
						    {
						        public void onClick(DialogInterface dialog, int which)
						        {
						        	dialog.dismiss();
						        }
						    })
						    .show();
				return;
			}
			
			// 이번에 조회된 목록만 DB에 입력한다.
			fileList.clear();
			if(result_fileList != null)
			{
				for(int i = 0 ; i < result_fileList.size() ; i++)
				{
					fileList.add(result_fileList.get(i));
				}
			}
			
			// Each part becomes its own "sub" row alongside the "main" row stored earlier.
			for(int i = 0 ; i < fileList.size() ; i++)
			{
				Log.d("입력직전", "[" + fileList.get(i).getMainid() + "]");
				dbhelper.insertAudioBook(fileList.get(i));
			}
			
			// 대출 로그 처리
			AudioBookStatistic.addLog(activity, fileList.get(0).getMainid(), userLoanId);
			
			
			
			new AlertDialog.Builder(activity)
		    .setTitle("대출완료")
		    .setMessage("대출되었습니다. 내서재에서 대출된 도서를 이용해주세요.")
		    .setPositiveButton("확인", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	dialog.dismiss();
		        }
		    })
		    .show();
		}	
	}
	
	// 오디오북 상세 정보를 조회한다. 
	private class BookDetailAsyncTask extends AsyncTask<String, Integer, MyAudioBookDTO>
	{
		@Override
		protected void onPreExecute() 
		{
			
			super.onPreExecute();
		}
		
		@Override
		protected MyAudioBookDTO doInBackground(String... params)
		{
			StringBuffer urlRequest = new StringBuffer();
			urlRequest.append( activity.getResources().getString(R.string.audiobook_service_url) + "/audio/api/detailVolume.php" );
			MyAudioBookDTO result = null;
			try 
			{
				urlRequest.append("?paid=" + activity.getResources().getString(R.string.audiobook_paid) );
				urlRequest.append("&void=" + bookInfo.getVoId());
				
				// 전달되는 URL 확인
				Log.v("요청",urlRequest.toString());
				
				// 실제 데이터 조회 진행
				DataNetwork network = new DataNetwork();
				String jsonStrResult = network.getJsonStr(urlRequest.toString());	 
				
				// 결과 체크 및 테스트 정보
				Log.v("결과", jsonStrResult);
				// On a parse failure this is still a DTO, but with no main id, which onPostExecute
				// reports as a failed lookup.
				result = parseData_audiobook(jsonStrResult);
				Log.v("재생시간", result.getPlaytime());
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Null only if an exception escaped before the assignment; both null and a missing
			// main id lead to the same message.
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			
		}
		
		@Override
		protected void onPostExecute(MyAudioBookDTO mainBookInfo)
		{
			String msg = "";
			
			// 메인 데이터 세팅 
			AudioBookMenuCommon.this.mainBookInfo = mainBookInfo;
			if(mainBookInfo == null || mainBookInfo.getMainid() == null)
			{
				CommonUtil.showMsgWindow(AudioBookMenuCommon.this.activity, "알림", "도서 정보를 가져오지 못했습니다.\n잠시후 다시 이용해 주세요", "확인");
				return;
			}
			
			MyAudioBookDTO dbinfo = new MyAudioBookDTO();
			dbinfo.setDivision("main");
			dbinfo.setMainid(AudioBookMenuCommon.this.mainBookInfo.getMainid());
			dbinfo.setThumbNail(AudioBookMenuCommon.this.mainBookInfo.getThumbNail());
			dbinfo.setMaintitle(AudioBookMenuCommon.this.mainBookInfo.getMaintitle());
			dbinfo.setAuthor( AudioBookMenuCommon.this.mainBookInfo.getAuthor());
			dbinfo.setPublisher( AudioBookMenuCommon.this.mainBookInfo.getPublisher());
			dbinfo.setPlaytime( AudioBookMenuCommon.this.mainBookInfo.getPlaytime());
			dbinfo.setLoanDate( CommonUtil.getDateString() );
			// The loan date and the return date are both taken from the current date string.
			dbinfo.setReturnDate(CommonUtil.getCalculation( CommonUtil.getDateString(), AudioBookMenuCommon.this.loan_range_day , "ADD" ));
			
			// 선행 작업 ( 입력시 대출공지 안내 처리 )
			ArrayList<MyAudioBookDTO> find_bookList = dbhelper.getSubAudioBookList( dbinfo.getMainid() , "");
			if(find_bookList.size() > 0)
			{
				msg =  "현재 대출중인 자료입니다.";
			}

			if(!msg.equalsIgnoreCase(""))
			{
				new AlertDialog.Builder(AudioBookMenuCommon.this.activity)
			    .setTitle("알림")
			    .setMessage(msg)
			    .setPositiveButton("확인", new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	dialog.dismiss();
			        }
			    })
			    .show();
				return;
			}
			else
			{
				// The main row is stored before the download task starts; the task removes it
				// again when no file list arrives.
				dbhelper.insertAudioBook(dbinfo);
				// The main id taken from the detail response also becomes the void parameter of
				// the download request.
				new DataAsyncTask( dbinfo.getMainid()).execute();
			}
		}
	}

	/*	메인서비스 정보를 파싱하는 부문
	 */
	public MyAudioBookDTO parseData_audiobook(String json)
	{
		// Always returned, even on failure; fields that were never parsed stay unset.
		MyAudioBookDTO detail = new MyAudioBookDTO();
		try 
		{
			JSONArray rootArray = new JSONArray(json);
			// Only the first element of the root array is read.
			JSONObject object = rootArray.getJSONObject(0);
			
			JSONArray array = object.getJSONArray("detailvolume");

			// Every element of detailvolume overwrites the same DTO, so the last entry wins; with
			// two entries, the second one's id, title and image remain.
			for(int i = 0 ; i < array.length() ; i++)
			{
				JSONObject bookObject = array.getJSONObject(i);
				
				detail.setMainid(bookObject.getString("voId"));									// 아이디
				detail.setMaintitle(bookObject.getString("voTitle"));						// title
				detail.setThumbNail(bookObject.getString("imageUrl"));					// imageUrl
				// Read from the outer object, so every pass stores the same value.
				remainvolumeCnt = object.getInt("remainvolumeCnt");	// 잔여 대출 권수
				
				// Publisher, writer and play time are optional; if one is absent, that field keeps
				// whatever an earlier entry set, or stays unset.
				if(bookObject.has("voPublisherNm"))
				{
					detail.setPublisher(bookObject.getString("voPublisherNm"));
				}
				if(bookObject.has("voWriterNm"))
				{
					detail.setAuthor(bookObject.getString("voWriterNm"));
				}
				if(bookObject.has("voPlayTime"))
				{
					detail.setPlaytime(bookObject.getString("voPlayTime"));
				}
			}
		} 
		catch (Exception e)
		{
			Log.e("오류",e.getMessage());
		}
		return detail;
	}
	
	/*
	 *	간접 다운로드 정보를 파싱한다.
	 *	파싱위치 : 간접 다운로드
	 */
	public void parseData_donwload_audiobook(String json)
	{
		try 
		{
			// Cleared first so that a failed request never leaves parts from an earlier call in
			// the list.
			result_fileList.clear();
			JSONArray rootArray = new JSONArray(json);
			JSONObject object = rootArray.getJSONObject(0);
			
			JSONArray array = object.getJSONArray("downContentsList");
			
			for(int i = 0 ; i < array.length() ; i++)
			{
				JSONObject bookObject = array.getJSONObject(i);
				
				// If an exception stops the loop, parts added before it stay in the list and are
				// still inserted.
				MyAudioBookDTO part = new MyAudioBookDTO();
				part.setDivision("sub");
				part.setFilesize(bookObject.getString("filesize"));
				part.setDownurl(bookObject.getString("downurl"));
				part.setIntitle(bookObject.getString("intitle"));												// 개별 제목
				part.setMainid(bookObject.getString("voId"));														// 메인 아이디
				part.setInstallmentId(bookObject.getString("installmentId"));										// 세부 아이디
				// These title-level fields come from mainBookInfo and not from the part's JSON, so
				// every part repeats the main title's data.
				part.setMaintitle(AudioBookMenuCommon.this.mainBookInfo.getMaintitle());							// 메인 제목
				part.setAuthor(AudioBookMenuCommon.this.mainBookInfo.getAuthor());									// 작가
				part.setThumbNail(AudioBookMenuCommon.this.mainBookInfo.getThumbNail());							// 썸네일
				part.setPublisher(AudioBookMenuCommon.this.mainBookInfo.getPublisher());							// 출판사
				part.setPlaytime(AudioBookMenuCommon.this.mainBookInfo.getPlaytime());								// 재생시간
				
				// "N" marks the part as stored but not yet downloaded.
				part.setDownloadyn("N");																								// 다운로드 여부
				
				result_fileList.add(part);
			}
			
		} 
		catch (Exception e)
		{
			Log.e("오류",e.getMessage());
		}
	}
}
