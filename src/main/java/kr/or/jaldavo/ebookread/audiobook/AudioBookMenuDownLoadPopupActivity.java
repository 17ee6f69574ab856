/*
 * Shows a popup list of one audiobook's files for the given goodsid, then either downloads the
 * checked files or hands them to AudioBookPlayer, depending on the division extra. onCreate starts
 * BookDetailAsyncTask, which fetches the volume details into mainBookInfo and then starts
 * DataAsyncTask. That task fills result_fileList from the server (download and realtime) or from
 * AudioBookDBHelper (the two myStudy modes), and its onPostExecute appends the items to fileList,
 * the adapter's backing list. Row taps and the select-all button change each DTO's check flag, and
 * the action button reads those flags. Downloads run in DownloadAsyncTask over choice_fileList,
 * with downDialog showing progress, and each finished file is written back to the database.
 */
package kr.or.jaldavo.ebookread.audiobook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import des.util.Decryption;

import eco.app.com.util.CommonUtil;
import eco.app.com.util.DataNetwork;
import eco.app.com.util.FileDownLoad;
import eco.app.com.util.MyHorizontalDialog;
import eco.app.com.util.MyProgressDialog;
import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.or.jaldavo.ebookread.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBookMenuDownLoadPopupActivity extends Activity {
	
	
	/**
	 * The four division values are compared case-insensitively with the division extra to choose
	 * the button label, the data source and the action.
	 */
	private String DIVISION_FILE_DOWNLOAD = "download"; //파일 다운로드
	private String DIVISION_REALTIME = "realtime"; //실시간
	private String DIVISION_MYSTUDY_LISTEN = "myStudyListen";
	private String DIVISION_MYSTUDY_DOWN = "myStudyDown";
	
	private Activity activity = null;
	
	/* 진행 상태 다이얼로그 */
	private MyProgressDialog progressDialog = null;
	/**
	 * Created anew by each DownloadAsyncTask in onPreExecute; btnStopClick and the task's flag
	 * methods read it, so they need a download to have started.
	 */
	private MyHorizontalDialog downDialog = null;
	/*전체 콘텐츠 DTO*/
	private MyAudioBookDTO mainBookInfo = null;
	
	/*파일리스트 */
	private ListView fileListView = null;
	
	/*파일 리스트 어레이 어댑터 */
	private ArrayAdapter<MyAudioBookDTO> fileListAdapter = null;
	
	/*파일리스트*/
	private ArrayList<MyAudioBookDTO> fileList = new ArrayList<MyAudioBookDTO>();
	
	/*검색 결과 */
	private ArrayList<MyAudioBookDTO> result_fileList = new ArrayList<MyAudioBookDTO>();
	
	/**
	 * Items the database marks Y for this goodsid; filled only in myStudyDown mode, and when it is
	 * non-empty DataAsyncTask opens the first item's file.
	 */
	private ArrayList<MyAudioBookDTO> downloadedList = new ArrayList<MyAudioBookDTO>();
	
	/**
	 * Checked rows copied from fileList when the action button is pressed; DownloadAsyncTask reads
	 * it by index on its worker thread.
	 */
	private ArrayList<MyAudioBookDTO> choice_fileList = new ArrayList<MyAudioBookDTO>();

	private LinearLayout mainAnimLayout = null;
	private LinearLayout layoutParent = null;
	private Button btnClose = null;
	private Button btnAction = null;
	private Button btnSelectAll = null;
	
	private String userLoanId = "";
	private String goodsid  = null;
	private String division  = null;
	
	private AudioBookDBHelper dbHelper  = null;
	
	/**
	 * Set from goodsid in onCreate; when true, DownloadAsyncTask keeps the downloaded file as it
	 * is instead of decrypting it to an mp3.
	 */
	public boolean isContent;//컨텐츠 여부
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiobook_download_popup);
		activity = this;
		dbHelper = new AudioBookDBHelper(activity);
		
		division= getIntent().getStringExtra("division");
		goodsid = getIntent().getStringExtra("goodsid");
		userLoanId = CommonUtil.getAudioBookUserId(activity);
		Log.v("구분값", division+"");
		
		// A goodsid containing cs in any case sets isContent. The ic test runs second, so an id
		// containing both, such as abCSxIC, ends up false, and an id with neither keeps the
		// default false.
		if(goodsid.matches("(?i).*cs.*")) {
			isContent = true;
		}
		if(goodsid.matches("(?i).*ic.*")) {
			isContent = false;
		}
		
		fileListView = this.findViewById(R.id.fileList);
		// The adapter wraps fileList itself, so items later added to fileList appear after
		// notifyDataSetChanged.
		fileListAdapter = new BookListArrayAdapter(this, R.layout.audiobook_filelist_form,fileList);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener(onItemClick);
		
		/*애니메이션 레이아웃 */
		mainAnimLayout = this.findViewById(R.id.mainAnimLayout);
		layoutParent = this.findViewById(R.id.layoutParent);
		btnClose = this.findViewById(R.id.btnClose);
		btnAction = this.findViewById(R.id.btnAction);
		btnSelectAll = this.findViewById(R.id.btnSelectAll);
		
		
		// Only the labels change here; the same division value picks the action in onClick and the
		// data source in DataAsyncTask. An unknown division keeps the labels from the layout.
		if(true == division.equalsIgnoreCase(DIVISION_FILE_DOWNLOAD)){
			btnAction.setText("다운로드");
			TextView t = findViewById(R.id.popuptitle);
			t.setText("다운로드");
		}else if(true == division.equalsIgnoreCase(DIVISION_REALTIME)){
			btnAction.setText("바로듣기");
			TextView t = findViewById(R.id.popuptitle);
			t.setText("실시간");
		}else if(true == division.equalsIgnoreCase(DIVISION_MYSTUDY_LISTEN)){
			btnAction.setText("바로듣기");
			
			TextView t = findViewById(R.id.popuptitle);
			t.setText("바로듣기");
		}else if(true == division.equalsIgnoreCase(DIVISION_MYSTUDY_DOWN)){
			btnAction.setText("다운로드");
			TextView t = findViewById(R.id.popuptitle);
			t.setText("다운로드");
		}
		
		// All buttons share one listener that switches on the view id.
		btnClose.setOnClickListener(onClick);
		btnAction.setOnClickListener(onClick);
		btnSelectAll.setOnClickListener(onClick);
		/*배경 레이아웃 클릭 리스너*/
		layoutParent.setOnClickListener(onClick);
		
		/* 화면 구성 스레드 */
		new BookDetailAsyncTask().execute();
		
		
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch(v.getId()) {
			
			//다운로드 버튼
			case R.id.btnAction:
				
				// Both download divisions take this branch. The checked rows are gathered into
				// choice_fileList, and DownloadAsyncTask starts only from the confirmation dialog,
				// which appears only when at least one row is checked; DownloadAsyncTask relies on
				// this when it reads choice_fileList.get(0).
				if((true == division.equalsIgnoreCase(DIVISION_FILE_DOWNLOAD) || (true == division.equalsIgnoreCase(DIVISION_MYSTUDY_DOWN) ))){
					
					choice_fileList.clear();
					for(int i = 0; i < fileList.size(); i++){
						if(fileList.get(i).isCheckFlag()) {
							choice_fileList.add(fileList.get(i));
						}
					}
					
					//다중 다운로드 체크 여부 확인
					if(choice_fileList.size() == 0) {//선택한 도서가 없으면
						
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle("알림")
						.setMessage("파일을 선택해 주세요")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {                 
							public void onClick(DialogInterface dialog, int which)  {
								dialog.dismiss();
							}
						})
						.show();
					}else {//도서를 선택 했으면
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle("알림")
						.setMessage("파일 다운로드 시 무선데이터 이용료가 발생할 수 있습니다. 파일을 다운 받으시겠습니까? \n(다운로드 없이도 바로듣기가 가능한 컨텐츠입니다.)")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {                 
							public void onClick(DialogInterface dialog, int which)  {
								dialog.dismiss();
								new DownloadAsyncTask().execute();

							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {                 
							public void onClick(DialogInterface dialog, int which)  {
								dialog.dismiss();
							}
						})
						.show();
					}
				}else if(( true == division.equalsIgnoreCase(DIVISION_REALTIME))){
					
					
					// Realtime playback passes stream URLs. The five lists are filled in the same
					// loop, so index i in each list refers to the same checked row.
					Intent  vIntent = new Intent(activity , AudioBookPlayer.class);
					vIntent.putExtra("division", division);
					ArrayList<String>selectPathList = new ArrayList<String>();
					ArrayList<String>selectMainTitleList = new ArrayList<String>();
					ArrayList<String>selectSubTitleList = new ArrayList<String>();
					ArrayList<String>selectImgList = new ArrayList<String>();
					ArrayList<String>selectInstallList = new ArrayList<String>();
					
					for(int i = 0; i < fileList.size(); i++){
						
						if(fileList.get(i).isCheckFlag()) {
							selectPathList.add(fileList.get(i).getStreamurl());
							selectMainTitleList.add(fileList.get(i).getMaintitle());
							selectSubTitleList.add(fileList.get(i).getIntitle());
							selectImgList.add(fileList.get(i).getThumbNail());
							selectInstallList.add(fileList.get(i).getInstallmentId());
						}
					}
					if(selectPathList.size() == 0){
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle("알림")
						.setMessage("파일을 선택해 주세요")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {                 
							public void onClick(DialogInterface dialog, int which)  {
								dialog.dismiss();
							}
						})
						.show();
						return;
					}else {
						
						// One stream log entry is written per selected installment before the
						// player starts; the installment ids themselves are not passed to the
						// player.
						for(int i = 0; i < selectInstallList.size(); i++){
							AudioBookStatistic.insertStreamLog(activity, goodsid, selectInstallList.get(i) , CommonUtil.getOrigenalUserId(activity));
						}
						
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("path", selectPathList);
						bundle.putStringArrayList("maintitle", selectMainTitleList);
						bundle.putStringArrayList("subtitle", selectSubTitleList);
						bundle.putStringArrayList("bookimg", selectImgList);
						vIntent.putExtras(bundle);
	
						// The popup finishes right after launching the player, so it does not
						// remain on the back stack behind it.
						startActivityForResult(vIntent,1);
						activity.finish();
						
						return;
					}
				}else if(( true == division.equalsIgnoreCase(DIVISION_MYSTUDY_LISTEN))){
					
					// Works like the realtime branch, except that the paths come from getFilepath,
					// the local file a download recorded, instead of the stream URL.
					Intent  vIntent = new Intent(activity , AudioBookPlayer.class);
					vIntent.putExtra("division", division);
					ArrayList<String>selectPathList = new ArrayList<String>();
					ArrayList<String>selectMainTitleList = new ArrayList<String>();
					ArrayList<String>selectSubTitleList = new ArrayList<String>();
					ArrayList<String>selectImgList = new ArrayList<String>();
					ArrayList<String>selectInstallList = new ArrayList<String>();
					
					for(int i = 0; i < fileList.size(); i++){
						
						if(fileList.get(i).isCheckFlag()) {
							selectPathList.add(fileList.get(i).getFilepath());
							selectMainTitleList.add(fileList.get(i).getMaintitle());
							selectSubTitleList.add(fileList.get(i).getIntitle());
							selectImgList.add(fileList.get(i).getThumbNail());
							selectInstallList.add(fileList.get(i).getInstallmentId());
						}
					}
					if(selectPathList.size() == 0){
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle("알림")
						.setMessage("파일을 선택해 주세요")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {                 
							public void onClick(DialogInterface dialog, int which)  {
								dialog.dismiss();
							}
						})
						.show();
						return;
					}else {
						
						for(int i = 0; i < selectInstallList.size(); i++){
							AudioBookStatistic.insertStreamLog(activity, goodsid, selectInstallList.get(i) , CommonUtil.getOrigenalUserId(activity));
						}
						
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("path", selectPathList);
						bundle.putStringArrayList("maintitle", selectMainTitleList);
						bundle.putStringArrayList("subtitle", selectSubTitleList);
						bundle.putStringArrayList("bookimg", selectImgList);
						vIntent.putExtras(bundle);
	
						startActivityForResult(vIntent,1);
						activity.finish();
						
						return;
					}
				}
				break;
				
			case R.id.btnSelectAll:
				checkAll();
				break;
			
			case R.id.btnClose:
				AudioBookMenuDownLoadPopupActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Selects all rows if any row is unchecked, otherwise clears all; e.g. three rows with two
	 * checked become all checked, and three checked rows become all unchecked. An empty list
	 * leaves anyUnchecked false and changes nothing.
	 */
	private void checkAll() {
		boolean anyUnchecked = false;
		for(int i = 0; i < fileList.size(); i++) {
			if(fileList.get(i).isCheckFlag() == false) {
				anyUnchecked = true;
				break;
			}
		}
		for(int i = 0; i < fileList.size(); i++) {
			fileList.get(i).setCheckFlag(anyUnchecked);	
		}
		fileListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 서버에서 받아온 데이터를 MyAudioBookDTO에 파싱한다
	 * @param jsonData
	 * @return parserDTO
	 */
	public MyAudioBookDTO parseData_audiobook(String jsonData) {
		//파싱 결과를 담기 위한 DTO
		MyAudioBookDTO parserDTO =  new MyAudioBookDTO();
		// Reads the first element of the root array and its detailvolume array into a single DTO
		// that describes the whole book.
		try {
			/*검색 결과 및 열람자료구분*/
			JSONArray jsonroot = new JSONArray(jsonData);
			
			JSONObject jobj = jsonroot.getJSONObject(0);
			
			JSONArray data = jobj.getJSONArray("detailvolume");
			
			// Every volume writes into the same DTO, so with several entries the last entry's id,
			// title and image win. An optional field missing from the last entry keeps an earlier
			// value; e.g. two entries where only the first has voPlayTime yield the second entry's
			// title with the first entry's play time.
			for(int i = 0; i< data.length();i++) {
				JSONObject volumeOBJ = data.getJSONObject(i);
				parserDTO.setMainid(volumeOBJ.getString("voId"));
				parserDTO.setMaintitle(volumeOBJ.getString("voTitle"));
				parserDTO.setThumbNail(volumeOBJ.getString("imageUrl"));
				
				/*발행사 있으면 */
				if(volumeOBJ.has("voPublisherNm")){
					parserDTO.setPublisher(volumeOBJ.getString("voPublisherNm"));
				}
				/*저자 있으면*/
				if(volumeOBJ.has("voWriterNm")){
					parserDTO.setAuthor(volumeOBJ.getString("voWriterNm"));
				}
				/*재생 시간 있으면 */
				if(volumeOBJ.has("voPlayTime")){
					parserDTO.setPlaytime(volumeOBJ.getString("voPlayTime"));
				}
			}
			
		} catch(Exception e) {
			// On any parse failure the DTO is still returned, holding whatever fields were set
			// before the failure, so this method never returns null.
			Log.e("오류",e.getMessage());
		}
		return parserDTO;
	}
	
	/**
	 * 파일 리스트 오픈
	 * @param file
	 */
	private void openAudioBook(File file) {
		try {
			// Below API 23 a plain file Uri is viewed, with a MIME type looked up from the file's
			// extension.
			if (Build.VERSION.SDK_INT < 23) {
				Uri path = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path.toString())));
				activity.startActivity(intent);

			} else if (Build.VERSION.SDK_INT < 24) {
				// API 23 does the same but adds FLAG_ACTIVITY_CLEAR_TOP.
				Uri path = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path.toString())));
				activity.startActivity(intent);

			} else {
				// From API 24 a file Uri given to another app throws FileUriExposedException. This
				// branch therefore uses a content Uri from the FileProvider registered as the
				// package name plus .provider, and grants the viewer read permission.
				String filePath = file.getAbsolutePath().replace("file://", "");

				File newFile = new File(filePath);
				Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", newFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(contentUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(contentUri.toString())));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(intent);

			}

		} catch (ActivityNotFoundException anfe) {
		}
		// The popup closes whether or not a viewer was found, because a missing viewer is caught
		// and ignored.
		finish();
	}
	
	/**
	 * True only for a single path component: ch01 passes, a/b fails because getName returns b, and
	 * null, . and .. fail.
	 */
	private boolean isPlainFileName(String name) {
		return name != null && name.equals(new File(name).getName())
				&& !name.equals(".") && !name.equals("..");
	}
	
	/**
	 * Clears the enter flag on the current download dialog, so it needs a DownloadAsyncTask to
	 * have created downDialog first.
	 */
	public void btnStopClick(){
		Toast.makeText(getApplicationContext(), "정지", Toast.LENGTH_SHORT).show();
		downDialog.setEnterFlag(false);
	}
	
	/**
	 * Runs on DataAsyncTask's worker thread and replaces the lists with new ones from the
	 * database. myStudyDown loads the not yet downloaded items (N) and the downloaded ones (Y);
	 * myStudyListen loads only the downloaded ones; any other mode leaves result_fileList empty.
	 */
	public void getDownLoadList(String mode){
		result_fileList.clear();
		
		if(mode.equalsIgnoreCase(DIVISION_MYSTUDY_DOWN )){
			result_fileList = dbHelper.getSubAudioBookList(goodsid, "N");
			downloadedList = dbHelper.getSubAudioBookList(goodsid, "Y");
		}else if(mode.equalsIgnoreCase(DIVISION_MYSTUDY_LISTEN )){
			result_fileList = dbHelper.getSubAudioBookList(goodsid, "Y");
		}
		
		
	}
	
	/**
	 * 하위 도서정보 파싱
	 * @param jsonData
	 * @param mode
	 */
	public void parseData_audiobook(String jsonData ,String mode) {
		try {
			result_fileList.clear();
			JSONArray jsonroot = new JSONArray(jsonData);
			
			JSONObject jobj = jsonroot.getJSONObject(0);
			
			// Modes other than download and realtime keep this empty array, so the loop adds
			// nothing.
			JSONArray downdata = new JSONArray();
			if(mode.equalsIgnoreCase(DIVISION_FILE_DOWNLOAD)){
				downdata = jobj.getJSONArray("downContentsList");
			}else if(mode.equalsIgnoreCase(DIVISION_REALTIME)){
				downdata = jobj.getJSONArray("streamContentsList");
			}
			
			
			// Each item takes its own URLs and ids from the JSON and the shared title, author,
			// image, publisher and play time from mainBookInfo. A missing key or a null
			// mainBookInfo throws, which ends the loop with the items added so far kept and the
			// error logged.
			for(int i = 0; i< downdata.length();i++){
				JSONObject subOBJ = downdata.getJSONObject(i);
				MyAudioBookDTO tempDTO = new MyAudioBookDTO();
				tempDTO.setDivision("sub");
				tempDTO.setFilesize(subOBJ.getString("filesize"));
				tempDTO.setDownurl(subOBJ.getString("downurl"));
				tempDTO.setIntitle(subOBJ.getString("intitle"));
				tempDTO.setStreamurl(subOBJ.getString("streamurl"));
				tempDTO.setMainid(subOBJ.getString("voId"));
				tempDTO.setInstallmentId(subOBJ.getString("installmentId"));
				
				tempDTO.setMaintitle(mainBookInfo.getMaintitle());
				tempDTO.setAuthor(mainBookInfo.getAuthor());
				tempDTO.setThumbNail(mainBookInfo.getThumbNail());
				tempDTO.setPublisher(mainBookInfo.getPublisher());
				tempDTO.setPlaytime(mainBookInfo.getPlaytime());
				// Server items start as not downloaded; DownloadAsyncTask changes this to Y after
				// the file is saved.
				tempDTO.setDownloadyn("N");
				
				
				result_fileList.add(tempDTO);
			}
		} catch(Exception e){
			Log.e("오류",e.getMessage());
		}
	}
	
	/**
	 * 파일리스트 클릭
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		// Toggles the tapped row's check flag; getView redraws the checkbox from that flag.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			fileList.get(position).setCheckFlag(!fileList.get(position).isCheckFlag());
			fileListAdapter.notifyDataSetChanged();
			
		}
	};
	
	/**
	 * Draws each DTO as a row with a checkbox, title, position counter and size, reusing row views
	 * through a ListViewHolder kept in the view's tag.
	 */
	private class BookListArrayAdapter extends ArrayAdapter<MyAudioBookDTO> {
		private ArrayList<MyAudioBookDTO> items;
		private int rsrc;
		public BookListArrayAdapter(Context context, int rsrcId, ArrayList<MyAudioBookDTO> elements) {
			super(context, rsrcId, elements);
			items = elements;
			rsrc = rsrcId;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MyAudioBookDTO getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ListViewHolder holder = null;

			// A recycled row already carries its holder, so the child views are looked up only
			// when a row is first inflated.
			if  (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(rsrc, parent, false);
				
				holder = new ListViewHolder();
				holder.downCheck = v.findViewById(R.id.downCheck);
				holder.title = v.findViewById(R.id.title);
				holder.fileCount = v.findViewById(R.id.fileCount);
				holder.fileSize = v.findViewById(R.id.fileSize);
				
				v.setTag(holder);
			}else {
				holder = (ListViewHolder) v.getTag();
			}
			
			MyAudioBookDTO listFileDTO = items.get(position);
			holder.title.setText(listFileDTO.getIntitle());
			// Shows the 1-based position over the total, e.g. 3 / 10 for position 2 of ten rows.
			holder.fileCount.setText((position+1)+" / "+items.size());
			// The size string is shown as received, with MB appended.
			holder.fileSize.setText(listFileDTO.getFilesize()+"MB");
			holder.downCheck.setChecked(listFileDTO.isCheckFlag());
			
			return v;
		}
		
		public class ListViewHolder {
			public CheckBox downCheck ;
			public TextView title;
			public TextView fileCount;
			public TextView fileSize;
		}
	}
	
	/**
	 * Loads the file list for the given mode in the background, then fills the adapter, records
	 * new download items and preselects rows on the main thread.
	 */
	private class DataAsyncTask extends AsyncTask<String, Integer, Boolean> {
		
		private String mode = null;
		
		public DataAsyncTask(String division) {
			mode = division;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				StringBuffer sb = new StringBuffer();
				// The download and realtime endpoints take the same query: paid from resources,
				// usid as the audiobook user id and void as goodsid, appended without encoding.
				if(mode.equalsIgnoreCase(DIVISION_FILE_DOWNLOAD)) {
					Log.v("다운로드", "다운로드 요청");
					sb.append(activity.getResources().getString(R.string.audiobook_service_url)+"/audio/api/individualCntManage.php");
					sb.append("?paid="+activity.getResources().getString(R.string.audiobook_paid));
					sb.append("&usid="+userLoanId);
					sb.append("&void="+goodsid);
				}else if(mode.equalsIgnoreCase(DIVISION_REALTIME)) {
					sb.append(activity.getResources().getString(R.string.audiobook_service_url)+"/audio/api/VolumeStreamList.php");
					sb.append("?paid="+activity.getResources().getString(R.string.audiobook_paid));
					sb.append("&usid="+userLoanId);
					sb.append("&void="+goodsid);
				}else if(mode.equalsIgnoreCase(DIVISION_MYSTUDY_LISTEN) || mode.equalsIgnoreCase(DIVISION_MYSTUDY_DOWN)) {
						// The myStudy modes read the local database instead, so no request is sent
						// below.
						getDownLoadList(mode);
				}
				
				//String 파라미터를 활용해서 문서를 요청한다.
				if((mode.equalsIgnoreCase(DIVISION_MYSTUDY_LISTEN) || mode.equalsIgnoreCase(DIVISION_MYSTUDY_DOWN))) {
					//리스트를 전달하기 때문에 아무짓도 안한다.
				}else {
					Log.v("요청 시작", "##################################");
					Log.v("요청 url", sb.toString());
					Log.v("요청 종료", "##################################");
					DataNetwork d = new DataNetwork();
					String jsonData = d.getJsonStr(sb.toString());
					Log.v("결과 시작", "##################################");
					Log.v("결과값", jsonData);
					Log.v("결과 종료", "##################################");
					parseData_audiobook(jsonData ,mode);
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}

			// Always returns false; onPostExecute does not read the result.
			return false;
		}
		
	
		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPreExecute() {
			// 로딩창 생성-시작
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = MyProgressDialog.show(activity, "", "", true, true, null);
			}

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			//어댑터가 없으면 생성
			if(fileListAdapter == null)
				fileListAdapter = new BookListArrayAdapter(activity, R.layout.audiobook_filelist_form,fileList);
			
			Log.v("검색결과", result_fileList.size()+"");
			String bookPath = null;
			//다운로드 되어있는 파일 여부 체크
			if(downloadedList != null && downloadedList.size() > 0){
				bookPath = downloadedList.get(0).getFilepath();
				File file = new File(bookPath);
				openAudioBook(file);
			}
			
			
			
			// fileList is appended to rather than replaced.
			if(result_fileList != null) {
				for(int i = 0; i < result_fileList.size(); i++) {
					fileList.add(result_fileList.get(i));
				}
			}
			// In download mode each server item is inserted with downloadyn N; DownloadAsyncTask
			// later calls update on the same DTOs after setting Y and the file path.
			if(mode.equalsIgnoreCase(DIVISION_FILE_DOWNLOAD)){
				for(int i = 0; i < fileList.size();i++){
					
					dbHelper.insertAudioBook(fileList.get(i));
				}
			}
			
			
			
			fileListAdapter.notifyDataSetChanged();
			
			//컨텐츠이고 마이스터디에서 실행한 경우 모두 선택 처리
			if(result_fileList.size() != 0 && result_fileList != null){
				if(goodsid.matches("(?i).*cs.*")){
					if(mode.equalsIgnoreCase(DIVISION_MYSTUDY_DOWN)){
						for(int i = 0; i < fileList.size(); i++) {
							fileList.get(i).setCheckFlag(true);
							choice_fileList.add(fileList.get(i));
						}
					}
				}
			}
		
		}
	}
	
	/**
	 * Fetches the book's detail record and stores it as mainBookInfo before any file list is
	 * built.
	 */
	private class BookDetailAsyncTask extends AsyncTask<String, Integer, MyAudioBookDTO> {

		@Override
		protected MyAudioBookDTO doInBackground(String... params) {
			
			MyAudioBookDTO audioBookDTO = null;
			
			StringBuffer sb = new StringBuffer();
			sb.append(getResources().getString(R.string.audiobook_service_url)+"/audio/api/detailVolume.php");
			try{
				sb.append("?paid="+getResources().getString(R.string.audiobook_paid));
				sb.append("&void="+goodsid);
				
				Log.v("요청",sb.toString());
				
				//String 파라미터를 활용해서 문서를 요청한다.
				DataNetwork d = new DataNetwork();
				String jsonData = d.getJsonStr(sb.toString());
				Log.v("결과",jsonData);
				audioBookDTO = parseData_audiobook(jsonData);
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Returns null if the request fails before parsing; otherwise it returns the DTO from
			// parseData_audiobook.
			return audioBookDTO;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyAudioBookDTO result) {
			/*전체 콘텐츠 정보 저장*/
			mainBookInfo = result;
			// The list task starts only here, after mainBookInfo is set, because
			// parseData_audiobook with a mode copies fields from it.
			new DataAsyncTask(division).execute();
			
		}
	}
	
	/**
	 * Downloads each item in choice_fileList in order, decrypts non-content files, and marks each
	 * finished item as downloaded in the database.
	 */
	public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
		
		FileDownLoad downloader = new FileDownLoad();
		
		@Override
		protected void onPreExecute() {
			//다운로드 다이얼로그 생성
			downDialog = new MyHorizontalDialog(activity);
			downDialog.setTitle("다운로드 중입니다.");
			downDialog.setCancelable(false);
			// The dialog's total counts every checked item, including any that are later skipped
			// because of their names.
			downDialog.setTotalCount(choice_fileList.size());
			Log.v("전체건수",choice_fileList.size()+"");
			downDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try{
				String downPath = null;
				String saveStorPath = null;
				
				// Index 0 exists because onClick starts this task only when choice_fileList is
				// non-empty.
				String orgPath = choice_fileList.get(0).getDownurl();
				try {
					URLEncoder.encode(orgPath, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String decodePath = "";
				
				for(int i = 0; i < choice_fileList.size(); i++){
					// Items whose intitle is not one plain file name are skipped, because that
					// name becomes part of both the zip name and the mp3 path.
					if(!isPlainFileName(choice_fileList.get(i).getIntitle())) {
						Log.e("오류", "잘못된 파일명");
						continue;
					}
					downPath = choice_fileList.get(i).getDownurl();
					
					// Only the last path segment is URL-encoded and joined back onto the unchanged
					// prefix; e.g. a/b/ch 1.zip becomes a/b/ch+1.zip.
					String fileName = downPath.substring(downPath.lastIndexOf("/")+1, downPath.length());
					
					
					String encodedName = URLEncoder.encode(fileName, "UTF-8");
					//조합
					
					downPath = downPath.substring(0, downPath.lastIndexOf("/")+1);
					
					downPath = downPath+encodedName;
					downDialog.setCurrentIndex(i);
					// The downloader receives this task and saves the file as intitle plus .zip;
					// the path it returns is what the steps below read and store.
					decodePath = downloader.down(activity, downPath,choice_fileList.get(i).getIntitle()+".zip",this);
				
					if(isContent) {//컨텐츠인 경우
						
					}else {
						/*저장 경로*/
						saveStorPath = getFilesDir().getAbsolutePath()+"/"+activity.getResources().getString(R.string.audiobook_file_path)+"/"+choice_fileList.get(i).getIntitle()+".mp3";
						/*복호화 진행*/
						new Decryption().fileDecryption(73915684, decodePath, saveStorPath);
						/*다운로드한 암호화 파일 삭제*/
						new File(decodePath).delete();
					}
					
					//다운로드 후 db를 업데이트 처리한다.
					choice_fileList.get(i).setDownloadyn("Y");
					
					// Content items record the downloaded path, other items the decrypted mp3
					// path. Items finished before an exception keep their Y record.
					choice_fileList.get(i).setFilepath(isContent ? decodePath : saveStorPath);
					dbHelper.update(choice_fileList.get(i));
				}
				
				Log.v("최종 경로",decodePath);
				// True is returned once the loop completes, even if some items were skipped.
				return true;
				
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Declared public, so code outside the task can call it as well.
		 */
		@Override
		public void onProgressUpdate(Integer... values) {
			
			//100보다 큰 값이 들어오면 다이얼로그를 삭제한다.
			if(values[0] > 100) {
				if(downDialog != null) {
					downDialog.dismiss();
				}
			} else {
				if(downDialog != null)
					downDialog.setProgress((values[0]));
			}
		}
		
		/**
		 * Both flag methods forward to downDialog, which onPreExecute has already created.
		 */
		public void setEnterFlag(boolean flag){
			downDialog.setEnterFlag(flag);
		}
		
		public boolean getEnterflag(){
			return downDialog.getEnterFlag();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The completion alert appears when the loop ran to its end, including when items were
			// skipped; a loop ended on an exception gets the failure alert. Confirming closes the popup.
			downDialog.dismiss();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("알림")
			.setMessage(result ? "다운로드가 완료되었습니다." : "다운로드하지 못했습니다.\n잠시후 다시 이용해 주세요")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {                 
				public void onClick(DialogInterface dialog, int which)  {
					dialog.dismiss();
					AudioBookMenuDownLoadPopupActivity.this.finish();
				}
			}).show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the popup and consumes the event; other keys get the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	
}
