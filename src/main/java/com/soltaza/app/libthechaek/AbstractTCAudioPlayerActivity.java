/*
 * Runs an audio-book player screen whose book is chosen by an NFC tag ID. After onPostCreate, or
 * after a new tag once the screen is created, initData releases the old player and DB handle and
 * requests tag info. The tag-info response in mHttpResponse fills the book fields, loads the cover
 * into both image views and calls getChapterList, which requests the chapters and builds the media
 * player. The chapter response groups chapters by language and asks for a stream URL, and
 * defaultHttpResult plays that URL. While the screen is resumed, accelerometer events pan the
 * blurred background cover and a Handler loop feeds the latest wave data to the audio graph.
 */
package com.soltaza.app.libthechaek;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.DBHander_v3;
import com.soltaza.thechaek.v3.addin.JSONApiParser_v3;
import com.soltaza.thechaek.v3.addin.NfcReaderActivity_v3;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.soltaza.thechaek.v3.mediaplayer.DHAudioGraph;
import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.musicplayer.CustomMediaPlayer;
import com.soltaza.thechaek.v3.musicplayer.IMusicPlayerCallback;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerStatic;
import com.soltaza.thechaek.v3.musicplayer.V3MediaPlayerStatic;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wiezon.android.common.event.CloseCallBack;
import com.wiezon.android.common.util.CommonUtil;
import com.wiezon.android.common.util.SimpleDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * iThechaekin오디오 플레이어의 기본 구현
 * 
 */
@SuppressWarnings("unused")
public abstract class AbstractTCAudioPlayerActivity extends NfcReaderActivity_v3
											implements SensorEventListener, MediaPlayer.OnMediaPlayer_WaveDataListener {
	public static final String TAG = AbstractTCAudioPlayerActivity.class.getSimpleName();	
	/**
	 * Base matrix for the background cover, set when that image finishes loading. It is static, so
	 * all instances share it. onSensorChanged copies it and adds the sensor offset, and does
	 * nothing while it is still null.
	 */
	private static Matrix m_matIMBack = null;
	/**
	 * Extra width in pixels added when scaling the background. Half of it, 250, is also the limit
	 * on the horizontal sensor offset, so the centred, enlarged image still covers the view at any
	 * allowed offset.
	 */
	private static final int m_nIMBackMaxW = 500;
	private static final int m_nIMBackMaxH = 500;
	/**
	 * Built once per process in initDefault. getImageLoader() is evaluated before the arguments of
	 * displayImage, so this is already set when the first cover request reads it.
	 */
	private static DisplayImageOptions m_diOptions;
	/**
	 * Image URIs already shown. A cover fades in only on its first display, and the list is
	 * static, so this carries across instances.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	public ImageLoadingListener animateFirstListener = new PostRenderFirstDisplayListener();
	/**
	 * True from initData until the chapter-list response or an error arrives.
	 */
	boolean m_bLoadingUI = false;				/** 상태 객체 생성/설정이 진행중인지를 나타내는 변수 */
	/**
	 * initData closes the activity only when this is empty, so without a detected tag it requests
	 * info for this default ID.
	 */
	private String m_strNFCTagID = "1";		/** NFC 태그정보 */
	private String m_strBookID = "";			/** 도서ID */
	private DBHander_v3 m_db = null;				/** 내부 DB 객체 */
	private Map<String, Object> m_bookInfo = null;  /** 책 정보 */
	/**
	 * Chapter lists keyed by language name, rebuilt on each chapter-list response.
	 */
	private HashMap<String, List<Map<String, Object>>> mm_chapterList = null; 		/** 최초 챕터리스트 */
	/**
	 * Points to the same list object as m_curPlayList. Both are set together by
	 * setChapterByLanguage and ParseChapterByLanguage.
	 */
	private List<Map<String, Object>> m_curChapterList = null; /** 현재 언어에 대한 챕터 리스트 외부에서 참조용  */
	private List<Map<String, Object>> m_curPlayList = null; /** 현재 언어에 대한 챕터 리스트 내부에선 이 리스트를 참조 */
	private String m_strSelectedLanguage = ""; /* 현재 언어에 대한 프로퍼티*/
	private ImageView m_ivBook = null;					/** 내부에서 사용하는 이미지뷰 이미지뷰는 이미지로딩UniversalImageLoader로 로딩된다 */
	private ImageView m_ivBookBack = null;				/** 내부에서 사용하는 이미지뷰 이미지뷰는 이미지로딩UniversalImageLoader로 로딩된다 */
	private ImageLoader imageLoader = null;			/** 이미지로딩UniversalImageLoader */
	private SensorManager m_SensorManager = null;		/* 센서매니져 */
	private Sensor m_Accelerometer = null;				/* 가속센서 */
	private String m_strTitle = ""; 					/** 도서의 제목 */
	private String m_strCoverURL = "";					/** 도서커버이미지 URL */
	private String m_strAuthor = ""; 					/** 도서의 저자 */
	private String m_strServiceType = "";				/** 도서의 서비스타입 */
	private String m_strContent = "";					/** 책의 텍스트 컨텐츠 */
	private String m_strBookDiv = "";					/** 책구분 */
	private String m_strHasAudioContent = "";			/** 오디오 컨텐츠 존재여부  Y:존재, N: 없음  */
	private CustomMediaPlayer m_mediaPlayer = null;
	private IMusicPlayerCallback m_cbPlayer = null;	/* 음악플레이어(미디어플레이어)의 콜백 */
	private DHAudioGraph m_AG = null;					/* 오디오그래프 컨트럴 */
	private Handler m_handler = new Handler();			/* 핸들러 */
	/**
	 * control_playAudioContent clamps this into the bounds of m_curPlayList before using it.
	 */
	private int m_nPlayIndex = 0;						/* 재생 소스 인덱스(m_curPlayList 기준의 인덱스) */
	private String m_strCurContentKey = "";			/* 현재 재생중인 컨텐츠키 */
	private boolean m_bCreated = false;
	/**
	 * Chooses V3MediaPlayerStatic in getChapterList. Only that player is wired to deliver wave
	 * data.
	 */
	private boolean m_bSupportV3MediaPlayer = false;
	/**
	 * Seek position in ms applied once the stream starts. A value of 0 skips the seek.
	 */
	private int m_nPendingSeekTo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// API level 16 and above uses the V3 player. Any failure in the check falls back to the
		// other player.
		try{
			//JellyBean 이상에서만 지원
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				m_bSupportV3MediaPlayer = false;
			} else {
				m_bSupportV3MediaPlayer = true;
			}
		} catch (Exception e){
			m_bSupportV3MediaPlayer = false;	
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Loads data only here, after the view is ready. m_bCreated is set afterwards, so a tag
		// detected earlier only records its ID and is loaded by this call.
		initData();
		m_bCreated = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(m_SensorManager != null && m_Accelerometer != null) {
			// Sensor fields are filled in initData, which runs from onPostCreate before the first
			// onResume. A device without an accelerometer skips registration.
			m_SensorManager.registerListener(this, m_Accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Starts the graph refresh loop, which posts every 100 ms.
		setAudioGraphTimer(true, 100);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(m_SensorManager != null && m_Accelerometer != null) {
			m_SensorManager.unregisterListener(this);
		}
		// Stops the graph loop so no task stays queued while paused.
		setAudioGraphTimer(false, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_mediaPlayer != null ) {
			try { m_mediaPlayer.stop(); } catch(Exception ignore) {}
			try { m_mediaPlayer.onDestroy(); } catch(Exception ignore) {}
			m_mediaPlayer = null;
		}
		if(m_db != null) {
			m_db.close();
			m_db = null;
		}
	}

	@Override
	protected void onDetectedBook(String nfcTagID) {
		super.onDetectedBook(nfcTagID);
		Log.d(TAG, "onDetectedBook");
		// Clears the book ID so stale data is not reused. The reload waits for onPostCreate if the
		// screen is not created yet.
		m_strNFCTagID = nfcTagID;
		m_strBookID = "";
		if(m_bCreated == true) {
			initData();
		}
	}

	protected void initData() {
		m_bLoadingUI = true;
		// The old player is stopped and destroyed here, and getChapterList builds the new one.
		// Errors are ignored so teardown always reaches the reset.
		if(m_mediaPlayer != null ) {
			try { m_mediaPlayer.stop(); } catch(Exception ignore) {}
			try { m_mediaPlayer.onDestroy(); } catch(Exception ignore) {}
			m_mediaPlayer = null;
		}
		if(m_db != null) {
			m_db.close();
			m_db = null;
		}
		// Subclasses see Initializing before any request is made.
		onAudioPlayerActivityEvent(TCAPAEvent.Initializing);
		m_db = new DBHander_v3(this, null, null, 7);
		// Cached tag row from the DB. The tag-info response replaces it when a book is found.
		m_bookInfo = m_db.getTag(m_strNFCTagID, "");
		/* 태그정보로 데이터 로딩 */
		if(m_strNFCTagID.compareTo("") != 0) {
			JSONApiParser_v3 jsonApiParser = new JSONApiParser_v3(AbstractTCAudioPlayerActivity.this, mHttpResponse, "rest/mc/tag/info");
			jsonApiParser.putParam("nfcTagId", m_strNFCTagID);
			jsonApiParser.execute();
		} else {
			finish();
		}
		/* 센서초기화 */
		try {
			m_SensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			// getDefaultSensor may return null. onResume and onPause check for that before using
			// it.
			m_Accelerometer = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		} catch (Exception e) {
			m_SensorManager = null;
			m_Accelerometer = null;
		}
	}
	
	/**
	 * Sends the chapter-list request and creates the player that control_playAudioContent and
	 * defaultHttpResult later drive.
	 */
	private void getChapterList()
	{
		JSONApiParser_v3 jsonApiParser = new JSONApiParser_v3(AbstractTCAudioPlayerActivity.this, mHttpResponse, "rest/mc/mcbbook/audio/list");
		jsonApiParser.putParam("bookId", m_strBookID);
		jsonApiParser.execute();
		
		if(m_bSupportV3MediaPlayer) {
			m_mediaPlayer = new V3MediaPlayerStatic();
			try {
				((V3MediaPlayerStatic)m_mediaPlayer).getmPlayer().setOnWaveDataListener(this);
			} catch (Exception e) {
			}
		} else {
			m_mediaPlayer = new MediaPlayerStatic();
		}
		// Passes the callback stored at this moment. setIMusicPlayerCallback must be called before
		// the tag-info response for the player to receive it.
		m_mediaPlayer.init(this, m_cbPlayer);
	}
	
	/**
	 * A language not in the map sets both lists to null. m_nPlayIndex is kept as it is and is
	 * clamped on the next control_playAudioContent.
	 */
	protected void setChapterByLanguage(String strLanguage)
	{
		m_curChapterList = mm_chapterList.get(strLanguage);
		m_curPlayList = mm_chapterList.get(strLanguage);
		m_strSelectedLanguage = strLanguage;
	}
	
	/**
	 * Groups chapters by audioLangName while keeping source order within each language. A missing
	 * name counts as 한국어. The first language seen becomes the selected one. On an empty list,
	 * nothing is saved, the current lists become null and the selected language becomes "".
	 */
	protected void ParseChapterByLanguage(List<Map<String, Object>> srcList)
	{
		String strFirstLangName = "";
		mm_chapterList = new HashMap<String, List<Map<String, Object>>>();
		// Example: languages A, B, A in source order give {A: [item0, item2], B: [item1]}, with A
		// selected.
		for(int i = 0; i < srcList.size(); i++) 
		{
			String strAudioLangName = (String) srcList.get(i).get("audioLangName");
			if(strAudioLangName == null) {
				/** 언어 정보가 없으면 한국어로 처리 */
				strAudioLangName = "한국어";
			}
			List<Map<String, Object>> subList = null;
			if(mm_chapterList.containsKey(strAudioLangName) == false) 
			{
				subList = new ArrayList<Map<String, Object>>();
				mm_chapterList.put(strAudioLangName, subList);
			} 
			else 
			{
				subList = mm_chapterList.get(strAudioLangName);
			}
			subList.add(srcList.get(i));
			
			/* 처음 나온 언어를 기본 선택 언어로 사용 */
			if(strFirstLangName.length() ==0)
			{
				strFirstLangName = strAudioLangName;
			}
		}
		if(srcList.size() > 0)
		{
			// Stores every chapter row under the current book ID.
			m_db.addChapterAll(m_strBookID, srcList);
		}
		// On an empty list the map is empty, so looking up "" yields null.
		m_curChapterList = mm_chapterList.get(strFirstLangName);
		m_curPlayList = mm_chapterList.get(strFirstLangName);
		
		m_strSelectedLanguage = strFirstLangName;
	}

	/**
	 * 이벤트 수신
	 * @param event 발생한 이벤트
	 */
    protected void onAudioPlayerActivityEvent(TCAPAEvent event) {
    	// Default hook only logs. Subclasses override it to react to Initializing, Ready or
    	// ErrorLoading.
    	Log.d(TAG, "onAudioPlayerActivityEvent: " + event.toString());
    }

    /**
     * 책 커버 출력 이미지뷰를 세팅한다.
     * 이미지는 이미지 로딩 라이브러리에서 백그라운드로 로딩된다.
     * @param frontViewIV 책표지  출력 객체
     * @param backgroundViewIV 배경이미지
     */
	public void setBookImageViewObject(ImageView frontViewIV, ImageView backgroundViewIV)
	{
		// Views set after the tag-info response has arrived get no image from this load.
		m_ivBook = frontViewIV;
		m_ivBookBack = backgroundViewIV;
	}
	
    /**
     * 책 음성컨텐츠 컨트럴하기 위한 이벤트를 수신하기 위한 콜백을 등록
	 * @param cb IMusicPlayerCallback 객체
    */
	public void setIMusicPlayerCallback(IMusicPlayerCallback cb)
	{
		m_cbPlayer = cb;
	}
	
	/**
	 * 오디오 그래프 출력을 위한 DHAudioGraph 객체를 등록
	 * @param ag DHAudioGraph객체
	 */
	public void setAudioGraphObject(DHAudioGraph ag)
	{
		m_AG = ag;
	}
	
	/**
     * 특정 인덱스의 파일을 재생한다.
     * @param nIndex 플레이 인덱스
     * @param nSeekTo 재생 시작 위치(ms)
     */
	public void control_playAudioContent(int nIndex, int nSeekTo)
	{
		// A null or empty list only shows a toast, and no request is sent.
		if(m_curPlayList == null || m_curPlayList.size() < 1)
		{
			toast("재생 가능한 오디오 목록이 없습니다");
			return;
		}
		
		m_nPlayIndex = nIndex;
		
        // Clamps the index into range. With 5 chapters, -2 becomes 0 and 9 becomes 4.
        if(m_nPlayIndex < 0)
        {
        	m_nPlayIndex = 0;
        }
        if(m_nPlayIndex >=m_curPlayList.size())
		{
			m_nPlayIndex= m_curPlayList.size() -1;
		}
        
        // defaultHttpResult reads this pending seek once the stream URL arrives.
        m_nPendingSeekTo = nSeekTo;
        
        // The chapter's contentsKey selects the stream. Playback starts only when the URL response
        // arrives.
        getAudioContents((String) m_curPlayList.get(m_nPlayIndex).get("contentsKey"), "1");
	}
	
	/**
     * 음성 컨텐츠 재생을 중지하거나 재시작 한다.
     */
	public void control_PlayOrPause()
	{
		// Toggles between pause and start based on isPlaying. Player exceptions are swallowed.
		if(this.m_mediaPlayer == null ) return;
		try{
			if(m_mediaPlayer.isPlaying())
				m_mediaPlayer.pause();
			else
				m_mediaPlayer.start();
		}catch(Exception e){
		}
	}
	
	/**
     * 현재 플레이중 플레이 인덱스를 얻는다.
     * @return 플레이인덱스
     */
    public int control_getPlayIndex()
    {
    	return m_nPlayIndex;
    }
    
    /**
     * 현재 플레이중 파일의 재생길이를 얻는다
     * @return 플레이 중 파일의 길이(ms)
     */
    public int control_getDuration()
    {
    	// Returns 0 when no player exists, for example before the chapter list loads.
    	if(this.m_mediaPlayer != null) { 
    		return m_mediaPlayer.getDuration();
    	}  else  return 0;
    }
    
    /**
     * 현재 플레이중 재생위치를 얻는다
     * @return 플레이 중 파일의 위치(ms)
     */
    public int control_getPosition()
    {
    	if(this.m_mediaPlayer != null){ 
    		return m_mediaPlayer.getCurrentPosition();
    	}   else  return 0;
    }
    
    /**
     * 현재 플레이중 확인
     * @return 플레이중 이면 true, 아님 false
     */
    public boolean control_isPlaying()
    {
    	if(this.m_mediaPlayer != null){ 
    		return m_mediaPlayer.isPlaying();
    	} else return false;
    }
    
    /**
     * 현재 플레이중 파일의 재생위치를 변경
     * @param nTime 플레이중 파일의 재생위치(ms)
     */
    public void control_seekTo(int nTime)
    {
    	if(this.m_mediaPlayer != null){ 
    		m_mediaPlayer.seekTo(nTime);
    	}   
    }
    
    /**
     * 언어 구분별 챕터 리스트를 전부 가져온다.
     * @return 챕터 리스트
     */
	public HashMap<String, List<Map<String, Object>>> control_getChapterAll() {
		// Returns the live map itself, so any change made by the caller affects playback lists.
		return mm_chapterList;
	}
    
    /**
     * 플레이중 언어별 챕터 리스트를 전부 가져온다.
     * @return 챕터 리스트
     */
	public List<Map<String, Object>>  control_getCurrentChapterList() {
		return m_curChapterList;
	}
	
	/**
     * 플레이중 배속을 가져온다
     * @return 플레이중 배속, 플레이어가 없으면 1.0 반환 
     */
	public float control_getSpeed() {
		 if(m_mediaPlayer != null){ 
			 // Falls back to 1.0 when there is no player.
			 return m_mediaPlayer.getSpeed();
		 } else return 1.0f;
	}
	
	/**
     * 배속을 조정한다.
     * @param fSpeed 조정할 배속
     */
	public void control_setSpeed(float fSpeed) {
		if(m_mediaPlayer != null){ 
			 m_mediaPlayer.setSpeed(fSpeed);
		 } 
	}

	/**
     * 컨텐츠 키로 재생할 스트리밍 URL을 요청한다.
     * @param strKey 컨텐츠 키
     * @param audioType 오디오 유형
     */
	public void getAudioContents(String strKey, String audioType)
	{
		// Records the key before the request so it matches the stream being fetched.
		m_strCurContentKey = strKey;
		// This response goes to defaultHttpResult, not mHttpResponse.
		JSONApiParser_v3 jsonApiParser  = new JSONApiParser_v3(AbstractTCAudioPlayerActivity.this, defaultHttpResult, "rest/mc/mcbbook/streamurl/getFullURL");
		jsonApiParser.putParam("contentsKey", strKey);	
		jsonApiParser.putParam("audiotype", audioType);
		jsonApiParser.execute();
	}
	
	/**
	 * 책 저자
	 * @return 책 저자 문자열
	 */
	public String getBookAuthor()
	{
		return m_strAuthor;
	}
	
	/**
	 * 책 제목
	 * @return 책 제목 문자열
	 */
	public String getBookTitle()
	{
		return m_strTitle;
	}
	
	/** 현재 재생중인 음성 컨텐츠 Chapter 명
	 */
	public String getCurChapterTitle()
	{
		String strRet = "";
		try
		{
			// A null list or an out-of-range index raises an exception, and the method then
			// returns "".
			strRet = CommonUtil.getString(m_curChapterList.get(m_nPlayIndex), "chapter", "");
		}catch(Exception e){}
		return strRet;
	}
	
	/**
	 * 현재 선택한 음성 컨텐츠 언어 명
	 * @return 언어 명 문자열
	 */
	public String getCurSelectedLanguage()
	{
		return m_strSelectedLanguage;
	}
	
	/**
	 * 현재 시간으로 현재 재생중인 파일 및 위치에 대하여 북마크를 추가한다.
	 */
	public void control_addBookmark()
	{
		try{
			// Stores chapter, pageNo, play index, a yyyyMMddHHmmss timestamp, the position in ms
			// and the language. Any exception skips the insert without notice.
			String strChapTitle = CommonUtil.getString(m_curPlayList.get(m_nPlayIndex), "chapter");
			String strChapKey = CommonUtil.getString(m_curPlayList.get(m_nPlayIndex), "pageNo");
			String strCurTime = SimpleDate.getDate("yyyyMMddHHmmss");
			m_db.addBookmark(m_strBookID, strChapTitle, strChapKey, m_nPlayIndex, strCurTime, control_getPosition(), getCurSelectedLanguage());
		}catch(Exception e){}
	}
	
	/**
	 * 북마크 항목 삭제
	 * @param nBookmarkIndex 삭제할 북마크리스트 항목
	 */
	public void control_deleteBookmark(int nBookmarkIndex)
	{
		try
		{
			// nBookmarkIndex refers to the order of control_getBookmarkList. The row is deleted by
			// pageNo, seekposition and language.
			List<Map<String, Object>> bookmarkList = control_getBookmarkList();
			Map<String, Object> curData = bookmarkList.get(nBookmarkIndex);
			String strChapKey = CommonUtil.getString(curData, "pageNo");
			// A non-numeric seekposition throws, and the delete is skipped.
			int nPos = Integer.parseInt(CommonUtil.getString(curData, "seekposition"));
			String strLang = CommonUtil.getString(curData, "language");
			if(strLang == null) strLang = "";
			m_db.deleteBookMark(m_strBookID, strChapKey, nPos, strLang);
		}catch(Exception e){}
	}
	
	/**
	 * 북마크 항목 부터 재생
	 * @param nBookmarkIndex 북마크항목 인덱스
	 */
	public void control_playBookmark(int nBookmarkIndex)
	{
		try
		{
			List<Map<String, Object>> bookmarkList = control_getBookmarkList();
			Map<String, Object> curData = bookmarkList.get(nBookmarkIndex);
			String strChapKey = CommonUtil.getString(curData, "pageNo");
			int nPlayPosition = Integer.parseInt(CommonUtil.getString(curData, "seekposition"));
			String strLang = CommonUtil.getString(curData, "language");
			String strIdx =CommonUtil.getString(curData, "idx");
			int nPlayIndex = Integer.parseInt(strIdx);
			if(strLang == null) strLang = "";
			// Switches language only when the bookmark stores a non-empty language that differs
			// from the current one. The stored index then refers to that language's list.
			if(strLang.length() > 0 && strLang.compareTo(getCurSelectedLanguage()) != 0)
			{
				setChapterByLanguage(strLang);
			}
			// control_playAudioContent clamps the stored index, so a shorter list after a switch
			// still plays a valid chapter.
			control_playAudioContent(nPlayIndex, nPlayPosition);
		}catch(Exception e){}
	}
	
	public List<Map<String, Object>> control_getBookmarkList()
	{
		return m_db.getBookMark(m_strBookID);
	}
	private ImageLoader getImageLoader(){
		// Sets up the loader lazily on first use.
		if(imageLoader == null) {
			initDefault();
		}
		return imageLoader;
	}
	
	private void initDefault() {
		// Configures the shared ImageLoader singleton. It uses threads below normal priority, a
		// 100 MiB disk cache keyed by MD5 file names, and LIFO processing so the newest request
		// loads first.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(100 * 1024 * 1024) // 100 MiB
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);

		// Static options are built only once per process. They use no memory or disk cache,
		// RGB_565 bitmaps and power-of-two downsampling.
		if(m_diOptions == null) {
			m_diOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.considerExifParams(false)
			.displayer(new SimpleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
		}
	}
	
	/**
	 * Runs for both cover views. The background view gets blur, scaling and matrix setup, and the
	 * front view only fades in on first display.
	 */
	private class PostRenderFirstDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Computed before the URI is added below, so the check reflects earlier loads
				// only.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if(view == m_ivBookBack) {
					/* 배경은 흐리게 처리하고 센서 이동 여유만큼 크게 확대 */
					loadedImage = blurfast(loadedImage, 2);
					// Example: a 1080x600 view and a 400x600 image give a target of 1580x1100.
					// scalW is 3.95 and scalH is 1.83, so the scale is 3.95, the image becomes
					// 1580x2370, and the offset is (-250, -885).
					int w = imageView.getWidth() + m_nIMBackMaxW;
					int h = imageView.getHeight() + m_nIMBackMaxH;
					float scalW = (float)w / loadedImage.getWidth();
					float scalH = (float)h / loadedImage.getHeight();
					float scale = scalW > scalH ? scalW : scalH;
					Matrix matIM = new Matrix();
					matIM.setScale(scale, scale);
					matIM.postTranslate((imageView.getWidth() - (loadedImage.getWidth() * scale)) / 2, (imageView.getHeight() - (loadedImage.getHeight() * scale)) / 2);					
					// Saved so that sensor movement can pan from this base.
					m_matIMBack = matIM;
					imageView.setImageMatrix(matIM);					
					imageView.setImageBitmap(loadedImage);					
					displayedImages.add(imageUri);
					imageView.setVisibility(View.VISIBLE);
				}else if (firstDisplay) {
					// 500 ms fade, shown only the first time this URI is displayed.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Returns a blurred copy and leaves bmp unchanged. Each pass replaces a pixel with the mean of
	 * its 8 neighbours at distance r, for r = radius, radius/2, and so on down to 1. A radius
	 * below 1 does no pass.
	 */
	private static Bitmap blurfast(Bitmap bmp, int radius) {
		Bitmap bitmap = bmp.copy(bmp.getConfig(), true);
        int w = bmp.getWidth();
        int h = bmp.getHeight();         
        
        // Pixels are read from bmp once and changed in place. Later pixels in a pass therefore
        // average neighbours that are already blurred.
        int[] pix = new int[w * h];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);         
        
        for(int r = radius;r >= 1; r /= 2)
        {
            // A border r pixels wide stays unchanged, which keeps every index inside the array.
            for(int i = r; i < h - r; i++)
            {
                for(int j = r; j < w -r; j++)
                {
                    int tl = pix[(i - r) * w + j - r];
                    int tr = pix[(i - r) * w + j + r];
                    int tc = pix[(i - r) * w + j];                 
                    int bl = pix[(i + r) * w + j - r];
                    int br = pix[(i + r) * w + j + r];
                    int bc = pix[(i + r) * w + j];                 
                    int cl = pix[i * w + j - r];
                    int cr = pix[i * w + j + r];                 
                    // Each channel is masked, summed over 8 values, shifted right by 3 to give the
                    // integer mean, and masked again. Alpha is forced to opaque.
                    pix[(i * w) + j] = 0xFF000000 | (((tl & 0xFF) + (tr & 0xFF) + (tc & 0xFF) + (bl & 0xFF) + (br & 0xFF) + (bc & 0xFF) + (cl & 0xFF) + (cr & 0xFF)) >> 3) & 0xFF
                    | ((((tl & 0xFF00) + (tr & 0xFF00) + (tc & 0xFF00) + (bl & 0xFF00) + (br & 0xFF00) + (bc & 0xFF00) + (cl & 0xFF00) + (cr & 0xFF00)) >> 3) & 0xFF00)
                    | ((((tl & 0xFF0000) + (tr & 0xFF0000) + (tc & 0xFF0000) + (bl & 0xFF0000) + (br & 0xFF0000) + (bc & 0xFF0000) + (cl & 0xFF0000) + (cr & 0xFF0000)) >> 3) & 0xFF0000);
                }
            }
        }         
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
	}
	
	/** 
	 * 스트리밍 URL 응답 처리: 받은 URL로 재생을 시작한다
	 */
	ConnResultInf_v3 defaultHttpResult = new ConnResultInf_v3() {
		@Override
		public void onSuccess(Map<String, Object> result) {
			// Only the first entry's url is used.
			List<Map<String, Object>> urlDataList = (List<Map<String, Object>>) result.get("data");
			String streamUrl = urlDataList.get(0).get("url").toString();
			Log.d(TAG, "authKey:" + streamUrl);
			
			// Resets and loads the new path before start, so a chapter change replaces the current
			// stream.
			m_mediaPlayer.reset();
			m_mediaPlayer.setPath( streamUrl );
			m_mediaPlayer.start();
			
			// The seek is issued after start.
			if(m_nPendingSeekTo != 0){
				m_mediaPlayer.seekTo(m_nPendingSeekTo);	
			}
		}

		// An error leaves the player as it was, and no event is raised.
		@Override
		public void onError(Map<String, Object> result) {

		}
	};

	ConnResultInf_v3 mHttpResponse = new ConnResultInf_v3() {
		@Override
		public void onSuccess(Map<String, Object> result) {
			// Dispatches on the API path echoed in the result. Each branch matches a request made
			// in this class.
			String api = (String)result.get("API");
			if( api.equals( "rest/mc/tag/info" ) ) {
				List<Map<String, Object>>  bookList = null;
				Object objData = result.get("data");
				Map<String, Object> mapData = null;
				if(objData != null) {
					mapData = (Map<String, Object>) objData;
					if( mapData != null) {
						bookList = (List<Map<String, Object>>) mapData.get("bookinfo");
					}
				}
				
				// Uses the first book only. A missing or empty list shows an alert whose close
				// finishes the activity.
				if(bookList != null && bookList.size() > 0) {
					Map<String, Object> book = bookList.get(0);
					m_bookInfo = book;
					m_strBookID = (String) m_bookInfo.get("bookId");
					m_strTitle = CommonUtil.getString(m_bookInfo, "title");
					m_strCoverURL = CommonUtil.getString(book, "coverUrl");
					m_strAuthor = CommonUtil.getString(book, "author");
					m_strServiceType = CommonUtil.getString(book, "serviceType");
					m_strContent = CommonUtil.getString(book, "content");
					m_strBookDiv = CommonUtil.getString(book, "bookDiv");
					// Defaults to "N" when the key hasAudionContent is absent.
					m_strHasAudioContent = CommonUtil.getString(book, "hasAudionContent", "N");
					if(m_ivBook != null) {
						// Both views request the same cover. PostRenderFirstDisplayListener
						// handles the background differently.
						getImageLoader().displayImage(ImageUtil.getPath(m_strCoverURL), m_ivBook, m_diOptions, animateFirstListener);
					}
					if(m_ivBookBack != null) {
						getImageLoader().displayImage(ImageUtil.getPath(m_strCoverURL), m_ivBookBack, m_diOptions, animateFirstListener);
					}
					
					// Chapters are requested only now, because the request needs m_strBookID from
					// this response.
					getChapterList();
				} else {
					alertMsg("오류", "태그정보가 존재하지 않습니다.", new CloseCallBack(){
						@Override
						public void onClose(int id) {
							finish();
						}});
					m_bCanStartAudioPlayActivity = true;
				}
			} else if(api.equals("rest/mc/mcbbook/audio/list")) {
				// A null list still clears loading and signals Ready, but playback does not start.
				// Otherwise play starts at m_nPlayIndex from 0 ms.
				List<Map<String, Object>>  chapterList = (List<Map<String, Object>>) result.get("data");
				if(chapterList != null) {
					ParseChapterByLanguage(chapterList);
					control_playAudioContent(m_nPlayIndex,0);
				}

				m_bLoadingUI = false;
				onAudioPlayerActivityEvent(TCAPAEvent.Ready);
			}else if(api.equals("rest/user/book/audio/list") || api.contains("common/audioFileInfoJsonView.jsp?contentId=")) {
				List<Map<String, Object>>  chapterList = (List<Map<String, Object>>) result.get("data");
				if(chapterList != null) {
					ParseChapterByLanguage(chapterList);
					control_playAudioContent(m_nPlayIndex,0);
				}

				m_bLoadingUI = false;
				onAudioPlayerActivityEvent(TCAPAEvent.Ready);
			}
		}
		@Override
		public void onError(Map<String, Object> result) {
			// Clears the loading flag, logs the code and message, and signals ErrorLoading. Both
			// values must be present, or toString throws.
			m_bLoadingUI = false;
			Log.d( TAG, result.get("code").toString() );
			Log.d( TAG, result.get("message").toString() );
			onAudioPlayerActivityEvent(TCAPAEvent.ErrorLoading);
		}
	};
	
	private int m_sensorX = 0;
	private int m_sensorY = 0;
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Adds accelerometer readings into a pixel offset: x is subtracted, y is added, each
			// truncated to int, and both are clamped to ±250. A steady x reading of 3.7 moves the
			// offset 3 pixels per event, so it reaches -250 after 84 events.
			int ox = m_sensorX;
			int oy = m_sensorY;
			m_sensorX -= (int)event.values[0];
			m_sensorY += (int)event.values[1];
			if(m_sensorX > (m_nIMBackMaxW/2)) m_sensorX = (m_nIMBackMaxW/2);
			if(m_sensorX < -(m_nIMBackMaxW/2)) m_sensorX = -(m_nIMBackMaxW/2);
			if(m_sensorY > (m_nIMBackMaxH/2)) m_sensorY = (m_nIMBackMaxH/2);
			if(m_sensorY < -(m_nIMBackMaxH/2)) m_sensorY = -(m_nIMBackMaxH/2);
			// Posts a UI update only when the clamped offset actually changed.
			if(ox != m_sensorX || oy != m_sensorY) {
				Log.d(TAG, String.format("onSensorChanged: %d, %d", m_sensorX, m_sensorY));
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						if(m_ivBookBack == null) return;
						if(m_matIMBack == null) return;
						// Copies the base matrix so offsets replace each other instead of adding
						// up.
						Matrix matIM = new Matrix(m_matIMBack);
						matIM.postTranslate(m_sensorX, m_sensorY);
						m_ivBookBack.setImageMatrix(matIM);
					}
				});
			}
	     }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Latest wave buffer. It is cloned on the way in and on the way out under the lock, so the
	 * player and the graph never share one array.
	 */
	private byte[] m_byteAudioData = null;
	private Object m_objLockAudioData = new Object();
	@Override
	public void MediaPlayer_setAudioData(byte[] audioData) {
		synchronized (m_objLockAudioData) {
			if(audioData != null) {
				m_byteAudioData = audioData.clone();
			} else {
				m_byteAudioData = null;
			}
		}
	}
	
	protected synchronized byte[] getAudioData() {
		synchronized (m_objLockAudioData) {
			return m_byteAudioData != null  ? m_byteAudioData.clone() : null ; 	
		}
		
	}
	
	private boolean m_bShowAudioGraph = false;
	private int m_msAudioGraph = 1000;
	/**
	 * While m_bShowAudioGraph is true, reposts itself every m_msAudioGraph ms. It sends data while
	 * playing and null otherwise. An exception before the repost ends the loop until it is enabled
	 * again.
	 */
	private Runnable mAudioGraphTask = new Runnable() { 
		@Override
		public void run() {
			try {
				if(m_bShowAudioGraph == true) {
					if(m_AG != null) {
						if(m_mediaPlayer != null && m_mediaPlayer.isPlaying() == true) {
							m_AG.setAudioData(getAudioData());
						} else {
							m_AG.setAudioData(null);
						}
					}
					m_handler.postDelayed(mAudioGraphTask, m_msAudioGraph);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error :" + e.toString());
			}
		}
	};
	/**
	 * Enabling posts the first run after msInterval. Disabling clears the flag so a running task
	 * stops reposting.
	 */
	public void setAudioGraphTimer(boolean bEnable, int msInterval) {
		m_bShowAudioGraph = bEnable;
		if(m_bShowAudioGraph == true) {
			m_msAudioGraph = msInterval;
			m_handler.postDelayed(mAudioGraphTask, m_msAudioGraph);
		} else {
			// Removes any run that is still queued.
			m_handler.removeCallbacks(mAudioGraphTask);
		}
	}
}
