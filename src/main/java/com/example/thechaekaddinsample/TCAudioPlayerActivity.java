/*
 * Runs the audiobook player screen. onCreate binds the views and gives the book image views, the
 * audio graph and the playback callback to the inherited player base. When the base reports Ready,
 * m_bReady is set, the author, title and chapter labels are filled, the chapter and bookmark lists
 * go to the fragment, and the options menu is rebuilt; until then clicks and menu items are
 * ignored. Playback events swap the play/pause icon, move to the next chapter and call
 * updateDuration, which reposts itself every 100 ms while playing. The volume, speed and language
 * popups and the chapter/bookmark fragment send user picks to the inherited control_ methods, and
 * the chapter title is reread after each one.
 */
package com.example.thechaekaddinsample;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soltaza.app.libthechaek.AbstractTCAudioPlayerActivity;
import com.soltaza.app.libthechaek.TCAPAEvent;
import com.soltaza.thechaek.v3.controls.VerticalSeekBar;
import com.soltaza.thechaek.v3.mediaplayer.DHAudioGraph;
import com.soltaza.thechaek.v3.musicplayer.IMusicPlayerCallback;
import com.example.thechaekaddinsample.dialog.CommonDialogList;
import com.example.thechaekaddinsample.dialog.CommonDialogList.CommonDialogListListener;
import com.example.thechaekaddinsample.sub.BookChapterBookmarkInfoFragment;
import com.example.thechaekaddinsample.sub.BookChapterBookmarkInfoFragment.BookChapterBookmarkInfoFragmentListener;
import com.wiezon.android.common.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/////////////////////////////////////////////////////////////////////////////////////////////////
// 설  명	: TCAudioPlayerActivity는 애플리케이션별 커스터마이징 정보가 추가되는 액티비티이다.
/////////////////////////////////////////////////////////////////////////////////////////////////
public class TCAudioPlayerActivity extends AbstractTCAudioPlayerActivity
	implements OnClickListener, OnSeekBarChangeListener, BookChapterBookmarkInfoFragmentListener {
	public final static String TAG = TCAudioPlayerActivity.class.getSimpleName();
	
	private ImageButton m_btnPlay       = null; // 재생/일시중지를 위한 버튼
	private ImageButton m_btnPlayNext   = null; // 다음 챕터를 재생하기 위한 버튼
	private ImageButton m_btnPlayPrev   = null; // 이전 챕터를 재생하기 위한 버튼
	private TextView    m_txtTotalDuration = null; // 전체 재생시간을 표시하는 텍스트
	private TextView    m_txtCurDuration = null; // 현재 재생시간을 표시하는 텍스트
	private SeekBar     m_sbAudioProgress = null; // Audio Progress SeekBar
	private TextView    m_txtLanguage      = null; // 제어 대상 언어
	private ImageButton m_btnPlayVolumn    = null; // 볼륨조정
	private Button      m_btnPlayRate      = null; // 재생속도 조정
	private DHAudioGraph m_AG              = null; // VisualAudioGraph
	
	private BookChapterBookmarkInfoFragment m_fgmtCB = null; // 목차/책갈피 선택
	private ImageView   m_ivChapterList = null;  // 목차 버튼
	private TextView    m_txtChapter    = null;  // 목차 제목
	private RelativeLayout m_layoutBookInfo = null;
	private TextView    m_txtAuthor     = null;
	private TextView    m_txtBookTitle  = null;
	private ImageView   m_ivBookmark    = null;  // 책갈피
	private ImageButton m_btnAddBM      = null;  // 책갈피추가	
	
	/**
	 * Created with the activity, so it posts to the thread that built the activity, and
	 * updateDuration can touch views from the posted task.
	 */
	private Handler    m_handler = new Handler();
	/**
	 * Stays false until TCAPAEvent.Ready arrives. It gates onClick, menu inflation and
	 * onOptionsItemSelected. initData resets it.
	 */
	private boolean    m_bReady = false; // 초기화 완료 여부
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// life cycle methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		// 뷰 레이아웃 설정
		setContentView(R.layout.activity_tcaudioplayer);
		
		// 책 이미지 뷰 지정
		setBookImageViewObject((ImageView)findViewById(R.id.m_ivBook), (ImageView)findViewById(R.id.m_ivBookBack));		
		
		// 재생 이벤트를 받기 위한 콜백 설정
		setIMusicPlayerCallback(mMusicPlayerEvent);
		// Each id must exist in activity_tcaudioplayer, because every one of these views is
		// dereferenced below without a null check.
		m_btnPlay          = (ImageButton)findViewById(R.id.m_btnPlay);
		m_btnPlayNext      = (ImageButton)findViewById(R.id.m_btnPlayNext);
		m_btnPlayPrev      = (ImageButton)findViewById(R.id.m_btnPlayPrev);
		m_btnPlayVolumn    = (ImageButton)findViewById(R.id.m_btnPlayVolumn);
		m_btnAddBM         = (ImageButton)findViewById(R.id.m_btnAddBM);
		m_txtTotalDuration = (TextView)findViewById(R.id.playTotalTimeTV);
		m_txtCurDuration   = (TextView)findViewById(R.id.playTimeTV);
		m_sbAudioProgress  = (SeekBar)findViewById(R.id.playerSeekBar);
		m_txtLanguage      = (TextView)findViewById(R.id.m_txtLanguage);
		m_btnPlayRate      = (Button)findViewById(R.id.m_btnPlayRate);
		m_ivChapterList    = (ImageView)findViewById(R.id.m_ivChapterList);
		m_txtChapter       = (TextView)findViewById(R.id.m_txtChapter);
		m_layoutBookInfo   = (RelativeLayout)findViewById(R.id.layoutBookInfo);
		m_txtAuthor        = (TextView)findViewById(R.id.bookAuthorTV);
		m_txtBookTitle     = (TextView)findViewById(R.id.m_txtBookTitle);
		m_ivBookmark       = (ImageView)findViewById(R.id.m_ivBookmark);

		// Visual Audio 초기화-필수
		m_txtAuthor.setText("");
		m_txtBookTitle.setText("");
		m_AG               = (DHAudioGraph)findViewById(R.id.dHAudioGraph1);
		setAudioGraphObject(m_AG);
		
		// Set Listeners
		m_btnPlay.setOnClickListener(this);
		// Every clickable view shares this one listener, and onClick tells them apart by comparing
		// view references.
		m_btnPlayNext.setOnClickListener(this);
		m_btnPlayPrev.setOnClickListener(this);
		m_sbAudioProgress.setOnSeekBarChangeListener(this);
		m_btnPlayRate.setOnClickListener(this);
		m_txtLanguage.setOnClickListener(this);
		m_btnPlayVolumn.setOnClickListener(this);
		m_ivChapterList.setOnClickListener(this);
		m_txtChapter.setOnClickListener(this);
		m_ivBookmark.setOnClickListener(this);
		m_btnAddBM.setOnClickListener(this);

		// 언어 표시 초기값 설정
		if (m_txtLanguage != null) {
			m_txtLanguage.setText("한국어");
			m_txtLanguage.setEnabled(true);
		}
		
		// 목차/책갈피 설정
		FragmentManager fgm = getFragmentManager();
		// The fragment is declared in the layout, so it is looked up by id rather than added. Its
		// chapter and bookmark callbacks come back to the BookChapterBookmarkInfoFragment_ methods
		// at the end of this class.
		m_fgmtCB = (BookChapterBookmarkInfoFragment) fgm.findFragmentById(R.id.m_fgmtBookChapterBookmark);
		FragmentTransaction ft = fgm.beginTransaction();
		ft.commit();
		m_fgmtCB.setListener(this);	
		
		// API 16 이하에서는 재생속도제어 기능 비활성화
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			m_btnPlayRate.setAlpha(1.0f);
			m_btnPlayRate.setEnabled(true);
		} else {
			m_btnPlayRate.setAlpha(0.5f);
			m_btnPlayRate.setEnabled(false);
			m_btnPlayRate.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the ready flag and the book labels before the base reloads. This way the old book's
	 * author and title are not shown, and clicks are ignored until the next Ready event.
	 */
	@Override
	protected void initData() {
		m_bReady = false;
		m_txtAuthor.setText("");
		m_txtBookTitle.setText("");
		super.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * On the first call, before Ready, no items are inflated. The Ready handler calls
	 * invalidateOptionsMenu, so the framework calls this again and the chapter and bookmark items
	 * appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (m_bReady) {
			getMenuInflater().inflate(R.menu.menu_audioplayeractivity, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu ids map to the same indexes that showCBView takes: 0 for the chapter list, 1
		// for the bookmark list.
		int id = item.getItemId();
		
		// 초기화 완료 후에만 목차/책갈피 메뉴 처리
		if (m_bReady) {
			if (id == R.id.action_player_capter) {
				showCBView(0);
				return true;
			}
			else if (id == R.id.action_player_bookmark) {
				showCBView(1);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onAudioPlayerActivityEvent(TCAPAEvent event) {
		super.onAudioPlayerActivityEvent(event);
		Log.d(TAG, "onAudioPlayerActivityEvent: " + event.toString());
		if (event == TCAPAEvent.Initializing) {
		}
		else if (event == TCAPAEvent.Ready) {
			m_bReady = true;
			// 제목, 목차 및 책갈피 표시
			m_txtAuthor.setText(getBookAuthor());
			m_txtBookTitle.setText(getBookTitle());
			m_txtChapter.setText(getCurChapterTitle());
			// The fragment gets the current index, the chapter list for the current language and
			// the bookmark list, so its views are filled before the user first opens them.
			m_fgmtCB.updateChapter(control_getPlayIndex());
			m_fgmtCB.setBookChapterInfo(control_getPlayIndex(), control_getCurrentChapterList());
			m_fgmtCB.setBookBMInfo(control_getBookmarkList());
			invalidateOptionsMenu();
		}
		else if (event == TCAPAEvent.ErrorLoading) {
			finish();
		}
	}

	/**
	 * Pending ticks are removed first, so calls from player events and from the runnable itself
	 * never start two update loops at once. The next tick is posted only while playing, so after a
	 * pause or stop the loop ends until another event calls this again.
	 */
	public void updateDuration() {
		m_handler.removeCallbacks(mProgressUpdateTimeTask);
		long totalDuration = control_getDuration();
		long currentDuration = control_getPosition();
		
		// Displaying Total Duration time
		m_txtTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
		// Displaying time completed playing
		m_txtCurDuration.setText(""+Utils.milliSecondsToTimer(currentDuration));
		
		// Updating progress bar
		int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
		m_sbAudioProgress.setProgress(progress);
		
		// 100 ms gives about ten updates of the labels and seek bar each second.
		if (control_isPlaying())
			m_handler.postDelayed(mProgressUpdateTimeTask, 100);
	}
	
	/**
	* 재생 중 진행 상태를 주기적으로 갱신하는 작업
	* */
	public Runnable mProgressUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// A thrown exception is only logged. Because the repost inside updateDuration is then
			// skipped, the loop stops until the next player event restarts it.
			try {
				updateDuration();
			} catch (Exception ex) {
				Log.e(TAG, "Error :" + ex.toString());
			}
		}
	};
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 시간 경과에 따라 AudioPlayer Event를 처리하기 위해 필요한 Callback
	////////////////////////////////////////////////////////////////////////////////////////////////
	private IMusicPlayerCallback mMusicPlayerEvent = new IMusicPlayerCallback() {
		@Override
		public void event(String eventCode) {
			// Event codes are compared as plain strings. A code that matches no branch still
			// reaches updateDuration at the end.
			if (eventCode.equals("EVENT_TYPE_INIT")) {
			} else if (eventCode.equals("EVENT_TYPE_PLAY")) {
				// While audio plays the button shows the pause icon, and pause and stop put the
				// play icon back.
				m_btnPlay.setImageResource(R.drawable.v3_player_pause);
				m_btnPlay.invalidate();
			} else if (eventCode.equals("EVENT_TYPE_PAUSE")) {
				m_btnPlay.setImageResource(R.drawable.v3_player_play);
			} else if (eventCode.equals("EVENT_TYPE_STOP")) {
				m_btnPlay.setImageResource(R.drawable.v3_player_play);
			} else if (eventCode.equals("EVENT_TYPE_COMPLATE")) {
				// When a chapter completes, the next index plays from the start; after the last one
				// playback ends. The title is read after the call so it names the new chapter.
				if (control_getPlayIndex()+1 < control_getCurrentChapterList().size())
				control_playAudioContent(control_getPlayIndex()+1,0);
				m_fgmtCB.updateChapter(control_getPlayIndex());
				m_txtChapter.setText(getCurChapterTitle());
				
			} else if (eventCode.equals("EVENT_TYPE_CHG_SPEED")) {
				if (m_btnPlayRate != null)
					m_btnPlayRate.setText(String.format("%.1f",control_getSpeed()));
			}
			// Each event ends here, so a PLAY event restarts the progress loop and PAUSE or STOP
			// refreshes the labels once and lets the loop lapse.
			updateDuration();
		}
	};
	
	@Override
	public void onClick(View v) {
		
		// Clicks are dropped before Ready, so no control_ method runs before a book is loaded.
		if (!m_bReady)
			return;
		
		if (v == m_btnPlay) {
			control_PlayOrPause();
		}
		else if (v == m_btnPlayNext) {
			// Next and previous pass the neighbouring index with start position 0. The title and
			// the fragment are read back after the call, so they show the chapter the player
			// actually moved to.
			control_playAudioContent(control_getPlayIndex()+1,0);
			m_txtChapter.setText(getCurChapterTitle());			
			m_fgmtCB.updateChapter(control_getPlayIndex());
		}
		else if (v == m_btnPlayPrev) {
			control_playAudioContent(control_getPlayIndex()-1,0);
			m_txtChapter.setText(getCurChapterTitle());			
			m_fgmtCB.updateChapter(control_getPlayIndex());
			
		}
		else if (v == m_ivChapterList || v == m_txtChapter) {
			showCBView(0);
		}
		else if (v == m_ivBookmark) {
			showCBView(1);
		}
		else if (v == m_btnAddBM) {
			// setCancelable(false) means only the two buttons close the dialog. A bookmark is
			// added only on the positive button, and the negative button does nothing besides
			// closing it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("책갈피에 추가하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						control_addBookmark();
						toast("책갈피에 추가되었습니다.");
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (v == m_btnPlayVolumn) {

			// After the call, location holds the button's top-left corner in screen pixels. The
			// popup position below is built from it.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
			// These are dp sizes turned into pixels. At density 2.0, popupH=240, popupW=60 and gap=20 px,
			// so the popup is centred on the button and its bottom sits 10 dp above the button's
			// top.
			int popupH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
			int popupW = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
			int gap    = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			
			// The size is passed in dp (30 x 120) and converted inside showVolumnPopup. It must
			// match the 30 and 120 used for popupW and popupH above, or the popup will be off centre.
			View view = showVolumnPopup(this, new Point(location[0]+v.getWidth()/2-popupW/2, location[1]-popupH-gap), new Point(30, 120));
			// The volume layout must contain m_sbVolumn. If it is missing, the popup stays on
			// screen but no volume wiring is done.
			final VerticalSeekBar sbVolumn = (VerticalSeekBar)view.findViewById(R.id.m_sbVolumn);
			if (sbVolumn == null)
				return;
			
			//오디오 매니저 객체 얻어오기
			final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

			//스트림 타입 별로 최대 볼륨 값 알아오기
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			//현재 볼륨 값 알아오기
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			// The bar runs from 0 to the music stream's maximum, so each step is one system volume
			// step. For example, with a maximum of 15, dragging to 7 sets the stream volume to 7.
			sbVolumn.setMax(maxVolume);
			sbVolumn.setProgress(currentVolume);
			
			sbVolumn.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					// A flags value of 0 changes the volume without showing the system volume
					// panel over the popup.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					
					// The button icon follows the volume, showing sound-off at exactly 0 and
					// sound-on at any other level.
					if (progress == 0) {
						((ImageButton)v).setImageResource(R.drawable.v3_player_soundoff);
						
					} else {
						((ImageButton)v).setImageResource(R.drawable.v3_player_soundon);
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		else if (v == m_btnPlayRate) {
			showPlaySpeedPopup(this);
		}
		else if (v == m_txtLanguage) {
			
			// The language list is the key set of the map from control_getChapterAll, in the map's
			// own iteration order. The adapter and the selection both read this same list, so a
			// row index always maps back to the language that row shows.
			Iterator<String> keys = control_getChapterAll().keySet().iterator();
			final List<String> arrLanguage    = new ArrayList<String>();
			while(keys.hasNext()){
				String key = keys.next();
				arrLanguage.add(key);
			}
			CommonDialogList ctList = new CommonDialogList(TCAudioPlayerActivity.this,
					 new CommonDialogListListener() {
				
				@Override
				public void CommonDialogList_onItemSelected(int selIndex, Object dialog) {
					// The dialog reaches this listener as the last argument, both for item picks
					// and for button clicks.
					CommonDialogList dialogList = (CommonDialogList)dialog;
					dialogList.dismiss();
					// Switching language keeps the place in the book. The current position is read
					// and the same chapter index is replayed from there. For example, at chapter 3
					// and 42000 ms the call is control_playAudioContent(3, 42000) in the new
					// language.
					String sLang = arrLanguage.get(selIndex);
					setChapterByLanguage(sLang);					
					m_txtLanguage.setText(sLang);
					int iPos =control_getPosition();					
					control_playAudioContent(control_getPlayIndex(),iPos);
					
					// 목차 업데이트
					m_fgmtCB.setBookChapterInfo(control_getPlayIndex(), control_getCurrentChapterList());
					m_txtChapter.setText(getCurChapterTitle());
				}
				
				@Override
				public void CommonDialogList_onButtonClick(View view, int clickedIndex, Object tag, Object dialog) {
					// Button 0 is the only button, the "닫기" close button set below, and it just
					// dismisses the dialog.
					if (clickedIndex == 0) {
						CommonDialogList dialogList = (CommonDialogList)dialog;
						dialogList.dismiss();
					}
				}
			}, new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A row layout is inflated only when no recycled view is offered. The language
					// text is always reset because recycled rows carry an old label.
					if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.v3_item_player_language, null);
					}
					String sLang = arrLanguage.get(position);
					((TextView)convertView.findViewById(R.id.m_txtLangTitle)).setText(sLang);
					return convertView;
				}
	
				@Override
				public Object getItem(int position) {
					return arrLanguage.get(position);
				}
	
				@Override
				public int getCount() {
					return arrLanguage.size();
				}
	
				@Override
				public long getItemId(int position) {
					return position;
				}
				
			});
			ctList.setButtonAttrib(0, "닫기");
			ctList.setCancelable(true);
			ctList.showDialog();
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking happens only when the touch is released. onProgressChanged is empty, so the
		// setProgress calls from updateDuration never trigger a seek. The bar's progress is
		// converted to milliseconds against the current duration.
		control_seekTo(Utils.progressToTimer(m_sbAudioProgress.getProgress(), control_getDuration()));
	}
	
	/**
	 * An idx of 0 shows the chapter list and any other value shows the bookmarks. The chosen list
	 * is resent each time, so it reflects the latest index or bookmarks. The book info block is
	 * hidden while the fragment is up.
	 */
	protected void showCBView(int idx) {
		m_fgmtCB.show();
		m_layoutBookInfo.setVisibility(View.GONE);

		if (idx==0) {
			m_fgmtCB.setBookChapterInfo(control_getPlayIndex(), control_getCurrentChapterList());
			m_fgmtCB.setView(0);
		}
		else {
			m_fgmtCB.setBookBMInfo(control_getBookmarkList());
			m_fgmtCB.setView(1);
		}
	}
	
	/**
	 * Reverses showCBView by hiding the fragment and bringing the book info block back.
	 */
	protected void hideCBView() {
		m_fgmtCB.hide();
		m_layoutBookInfo.setVisibility(View.VISIBLE);		
	}
	
	// 볼륨조정 Popup
	private PopupWindow m_popupWindow = null;
	
	/**
	 * p is a screen position in pixels and size is in dp. The window is shown here and its content
	 * view is returned so the caller can wire the seek bar. Each call builds a new window and
	 * overwrites m_popupWindow.
	 */
	private View showVolumnPopup(Activity context, Point p, Point size) {
	    // 팝업뷰 참조(by.Inflate)
	    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View popupView = layoutInflater.inflate(R.layout.v3_popup_volumn, null);

	    // 팝업 윈도우 생성
	    m_popupWindow = new PopupWindow(context);
	    m_popupWindow.setContentView(popupView);
	    
	    // 팝업화면 크기 지정
		int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.x, getResources().getDisplayMetrics());
		int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.y, getResources().getDisplayMetrics());
		m_popupWindow.setWidth(w);               
	    m_popupWindow.setHeight(h);
	    
	    // 터치 가능
	    m_popupWindow.setFocusable(true);
	       
	    // Background 설정 및 영역 밖의 터치를 제거해야, BACK 키로 팝업화면 닫히기가 동작한다.
	    m_popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    
	    // 팝업 윈도우 표시
	    m_popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x, p.y);
	    
	    return popupView;
	}
	
	/**
	 * Playback speed moves in 0.1 steps between 0.5x and 3.0x. The slow and fast buttons below
	 * enforce these limits.
	 */
	private float m_fSpeedStep = 0.1f;
	private float m_fMaxSpeed = 3.0f;
	private float m_fMinSpeed = 0.5f;
	
	// 재생속도 조정 popup
	private View showPlaySpeedPopup(Activity context) {
	    // 팝업뷰 참조(by.Inflate)
	    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View popupView = layoutInflater.inflate(R.layout.v3_popup_playspeed, null);

	    // 팝업 윈도우 생성
	    final PopupWindow popupWindow = new PopupWindow(context);
	    popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    popupWindow.setContentView(popupView);
	    
	    // 화면 크기 참조
	    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

	    int w = 0;
		popupView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Measuring with WRAP_CONTENT gives the content's natural height, which becomes the popup
		// height. The width is fixed at 200 dp.
		popupView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
	    w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		
	    int screenWidth  = wm.getDefaultDisplay().getWidth();
	    int screenHeight = wm.getDefaultDisplay().getHeight();
	    
	    int x = (screenWidth / 2) - (w / 2);
	    int y = (screenHeight/ 2)  - (popupView.getMeasuredHeight() / 2);
	    
	    popupWindow.setFocusable(true);
	    popupWindow.setWidth(w);
	    popupWindow.setHeight(popupView.getMeasuredHeight());
	    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		
		try {
			final TextView tvRatePrev = (TextView)popupView.findViewById(R.id.m_ps_rate_prev);   
			final TextView tvRateCur = (TextView)popupView.findViewById(R.id.m_ps_rate_cur);
			final TextView tvRateNext = (TextView)popupView.findViewById(R.id.m_ps_rate_next);
			final ImageButton btnRateSlow = (ImageButton)popupView.findViewById(R.id.m_btnSlow);
			final ImageButton btnRateFast = (ImageButton)popupView.findViewById(R.id.m_btnFast);
		    
			// The three labels show the current speed and one step either side. For example, at
			// 1.0 they read 0.9x, 1.0x and 1.1x.
			float fSpeed = control_getSpeed();
			tvRatePrev.setText(String.format("%.1fx", fSpeed-m_fSpeedStep));
			tvRateCur.setText(String.format("%.1fx", fSpeed));
			tvRateNext.setText(String.format("%.1fx", fSpeed+m_fSpeedStep));

			// At the limits, the button that would pass them is disabled and the neighbour label
			// beyond the limit is hidden.
			if (fSpeed <= m_fMinSpeed) {
				fSpeed = m_fMinSpeed;
				btnRateSlow.setEnabled(false);
				tvRatePrev.setVisibility(View.INVISIBLE);
			}
			if (fSpeed >= m_fMaxSpeed) {
				btnRateFast.setEnabled(false);
				tvRateNext.setVisibility(View.INVISIBLE);
			}
			
		    Button btnClose = (Button)popupView.findViewById(R.id.m_btnClose);
		    btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {					
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					} catch (Exception ex) {
					}
				}
		    });
			btnRateSlow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Each tap reads the live speed from the player and subtracts one step. The
					// result is clamped at 0.5, and reaching the minimum disables this button. For
					// example, 0.6 - 0.1 = 0.5 is clamped and disabled. Fast is re-enabled because
					// one step down always leaves room above.
					float fCurRate = control_getSpeed() - m_fSpeedStep;
					
					if (fCurRate <= m_fMinSpeed) {
						fCurRate = m_fMinSpeed;
						btnRateSlow.setEnabled(false);
						tvRatePrev.setVisibility(View.INVISIBLE);
					}
					else {
						btnRateSlow.setEnabled(true);
					}
					tvRateNext.setVisibility(View.VISIBLE);
					btnRateFast.setEnabled(true);
					control_setSpeed(fCurRate);
					tvRatePrev.setText(String.format("%.1fx", fCurRate-m_fSpeedStep));
					tvRateCur.setText(String.format("%.1fx", fCurRate));
					tvRateNext.setText(String.format("%.1fx", fCurRate+m_fSpeedStep));
				}
			});
			btnRateFast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This mirrors the slow button. For example, 2.9 + 0.1 reaches 3.0, which is
					// clamped and disables fast, while slow and its label are turned back on.
					float fCurRate = control_getSpeed() + m_fSpeedStep;
					if (fCurRate >= m_fMaxSpeed) {
						fCurRate = m_fMaxSpeed;
						btnRateFast.setEnabled(false);
						tvRateNext.setVisibility(View.INVISIBLE);
					}
					else {
						btnRateFast.setEnabled(true);
					}
					btnRateSlow.setEnabled(true);
					tvRatePrev.setVisibility(View.VISIBLE);
					
					control_setSpeed(fCurRate);
					tvRatePrev.setText(String.format("%.1fx", fCurRate-m_fSpeedStep));
					tvRateCur.setText(String.format("%.1fx", fCurRate));
					tvRateNext.setText(String.format("%.1fx", fCurRate+m_fSpeedStep));
				}
			});
		} catch (Exception ex) {
			// A failure while wiring the controls is only logged. The popup is already shown by
			// then and stays open.
			Log.d(TAG, "EX22: " +ex.getMessage());
		}
	    return popupView;
	}
	
	@Override
	public void BookChapterBookmarkInfoFragment_onPostSelectedChapter( BookChapterBookmarkInfoFragment fragment, int selChapterIndex) {
		hideCBView();
		control_playAudioContent(selChapterIndex,0);
		m_fgmtCB.updateChapter(control_getPlayIndex());
		m_txtChapter.setText(getCurChapterTitle());
	}

	@Override
	public void BookChapterBookmarkInfoFragment_onPostSelectedBookmark(
			BookChapterBookmarkInfoFragment fragment, int selBookmarkIndex) {
		// After the jump, the chapter index, title and language label are all reread, so they
		// match whatever the player made current for that bookmark.
		control_playBookmark(selBookmarkIndex);
		m_fgmtCB.updateChapter(control_getPlayIndex());
		m_txtChapter.setText(getCurChapterTitle());
		m_txtLanguage.setText(getCurSelectedLanguage());
		hideCBView();        
	}

	@Override
	public void BookChapterBookmarkInfoFragment_onClickControl(
			BookChapterBookmarkInfoFragment fragment, int selCtrlIndex) {
		// Any control click in the fragment just closes it. selCtrlIndex is not used.
		hideCBView();
	}

	@Override
	public void BookChapterBookmarkInfoFragment_onPostDeletedBookmark(
			BookChapterBookmarkInfoFragment fragment, int index) {
		// Only the player's bookmark list is changed here. The fragment gets a new list the next
		// time showCBView or Ready sends one.
		control_deleteBookmark(index);
	}	
	
}
