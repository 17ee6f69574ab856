/*
 * Builds a settings screen where the user picks one of four libraries, logs in or out, sets the
 * book sound option, and opens web pages, a QR scanner, a map screen, an NFC-gated audio player
 * and a mobile card screen. Login runs as a chain of ActionAsyncTask instances. Each stage's
 * onPostExecute starts the next one (KOLAS, then EBOOK, then REG_DEVICE, then AUDIOBOOK), and the
 * stages share the fragment fields txtUserid, txtUserpw, txtAudiopw and currentLibcode, which the
 * login click handler fills before the first stage starts. Login results are saved through
 * CommonUtil setters. Both a finished login and a logout replace the screen with a new
 * SettingFragment, so onCreateView reads the newly stored values. The mobile card button uses a
 * separate AssociateMemberCheckAsyncTask, built from the values onCreateView loads.
 */
package kr.or.jaldavo.ebookread.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.client.android.CaptureActivity;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.com.util.CommonUtil;
import eco.app.com.util.DataNetwork;
import eco.app.com.util.MyProgressDialog;
import eco.app.ebook.viewer.EBookDBHelper;
import eco.app.ebook.viewer.OPMSManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import com.example.thechaekaddinsample.TCAudioPlayerActivity;
import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.common.domain.RequestCode;
import kr.or.jaldavo.ebookread.global.ActionItem;
import kr.or.jaldavo.ebookread.global.QuickAction;
import kr.or.jaldavo.ebookread.library.card.LibCardFragment;
import kr.or.jaldavo.ebookread.library.login.parser.LoginNetwork;
import kr.or.jaldavo.ebookread.library.web.AppWebLibraryFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebnetViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebqandaViewFragment;
import kr.or.jaldavo.ebookread.library.web.AppWebuseViewFragment;
import kr.or.jaldavo.ebookread.qrcode.DIDMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class SettingFragment extends Fragment {
	/**
	 * Row fetched from AccountHelper by _id using checkedLib. Its code is passed to most of the
	 * web view helpers, while goAppWebViewTitle uses currentLibcode instead.
	 */
	private Library lib;
	private AccountHelper dbHelper = null;
    private Document mDoc; 
	
	private TextView mTvTitle;
	/**
	 * Not reassigned in this class, so getLib in onCreateView always looks up _id 0.
	 */
	private int checkedLib = 0 ;
	
    private TextView userid = null;
    private TextView userpw = null;
    private TextView audiobookpw = null;
    /**
     * Set by the login click handler and read later by the ActionAsyncTask stages on their
     * background threads, so they must be filled before the first execute call.
     */
    private String txtUserid = null;
    private String txtUserpw = null;
    private String txtAudiopw = null;
    
    private TextView mIdpass;
    private TextView mBookjoin;
    
    
    private TextView btnlogin;
	private TextView mIvQrCode = null;
	private TextView mIvSmartlib = null;
	private TextView mIvLibraryhome = null;
	private TextView mIvCitizenbook = null;
	private TextView mIvNotice = null;
	private TextView mIvMymsg = null;
	private TextView mIvUse = null;
	private TextView mIvQandA = null;
	
	private View mTvsetup1;
	private View mTvsetup2;	
	private View mTvsetup3;
	private View mTvsetup4;
	private View propertyMenu5;
	
	private RadioGroup bookSoundRadio;
	private TextView btnTtsReader = null;
	
	
	private View viewHidden = null;
	
    private String versionName = null;
	
    private TextView mSpin;
    private QuickAction quickAction = null;    
    
	private ImageButton menuQR;
	private ImageButton menuSmart;
	private ImageButton menuLibInfo;
	private ImageButton menuMobileCard;
	private ImageButton menuBookSound;
	
    /**
     * Starts as the stored login library code, or "128017" when none is stored, and is changed by
     * picking an item in quickAction. It goes into the KOLAS and EBOOK request URLs and is saved
     * after the EBOOK stage succeeds.
     */
    private String currentLibcode = null;
    private TextView mTvVersion;
    private String mMode;
    
	/**
	 * Read once in onCreateView. A non-empty value makes the login button act as a logout button
	 * until the fragment is recreated.
	 */
	private String loginUserId_ebook = null;
	private String loginPw_ebook = null;
	
	/**
	 * Shared by every stage of the login chain. The first onPreExecute creates it, and later
	 * stages skip creating one while it is still showing. It is dismissed only when the AUDIOBOOK
	 * stage ends or a stage fails.
	 */
	private MyProgressDialog progressDialog = null;
	
	/**
	 * Set by doInBackground when a stage fails and shown by the failure branch of onPostExecute.
	 * If an exception ends doInBackground before any failure branch runs, the field keeps the
	 * value it last held, which is null at first.
	 */
	private String resultMsg  = null;
	
	/**
	 * A snapshot taken in onCreateView. AssociateMemberCheckAsyncTask builds its request from
	 * myOrgId, myLibCode and myPwd.
	 */
	private String myId = "";
	private String myPwd = "";
	private String myLibCode = "";
	private String myOrgId = "";
	
	/**
	 * Stored audiobook credentials. The password decides whether the audiobook password field is
	 * disabled.
	 */
	private String LoginUserId_audiobook = null;
	private String LoginPw_audiobook = null;
	private String login_ebook_id="";

	/**
	 * Inflates the layout, binds the views, reads the stored settings and login values, and wires
	 * every click handler. The handlers depend on fields set here, such as currentLibcode and
	 * loginUserId_ebook.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with no parent, so the root's XML layout params are not resolved against the
		// container. The layout is returned as the fragment's view.
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.setting_new_main, null);

		dbHelper =  new AccountHelper(getActivity().getApplicationContext());
		lib = dbHelper.getLib("_id", checkedLib);

		mTvTitle = (TextView) layout.findViewById(R.id.title);
		
		// The view is cast to Button but stored in a TextView field, which works because Button
		// extends TextView.
		mSpin = (Button) layout.findViewById(R.id.btnLibCombo);
		userid = (TextView) layout.findViewById(R.id.userid);
		userpw = (TextView) layout.findViewById(R.id.userpw);
		audiobookpw = (TextView) layout.findViewById(R.id.audiobookpw);
		btnlogin = (Button) layout.findViewById(R.id.booklogin);
		
		mIdpass = (TextView) layout.findViewById(R.id.idpass);
        mBookjoin = (TextView) layout.findViewById(R.id.bookjoin);
        
		mTvsetup1 = layout.findViewById(R.id.setup1);
		mTvsetup3 = layout.findViewById(R.id.setup3);
		mTvsetup4 = layout.findViewById(R.id.setup4);
		mTvVersion = (TextView) layout.findViewById(R.id.versionInfo);
		propertyMenu5 = layout.findViewById(R.id.propertyMenu5);
		
		mIvQrCode = (TextView) layout.findViewById(R.id.btnQrCode);
		mIvSmartlib = (TextView) layout.findViewById(R.id.btnSmartlib);
		mIvLibraryhome = (TextView) layout.findViewById(R.id.btnLibraryhome);
		mIvCitizenbook = (TextView) layout.findViewById(R.id.btnCitizenbook);
		mIvNotice = (TextView) layout.findViewById(R.id.btnNotice);
		mIvMymsg = (TextView) layout.findViewById(R.id.btnMymsg);
		mIvUse = (TextView) layout.findViewById(R.id.btnUse);
		mIvQandA = (TextView) layout.findViewById(R.id.btnQandA);
		
		menuQR = (ImageButton) layout.findViewById(R.id.menuQR);
		menuSmart = (ImageButton) layout.findViewById(R.id.menuSmart);
		menuLibInfo = (ImageButton) layout.findViewById(R.id.menuLibInfo);
		menuMobileCard = (ImageButton) layout.findViewById(R.id.menuMobileCard);
		menuBookSound = (ImageButton) layout.findViewById(R.id.menuBookSound);
		bookSoundRadio = (RadioGroup) layout.findViewById(R.id.bookSoundRadio);
		

		
		btnTtsReader = (TextView) layout.findViewById(R.id.btnTtsReader);
		
		viewHidden = layout.findViewById(R.id.viewHidden);
		
		mTvTitle.setText("환경설정");

		// Values read once here are what AssociateMemberCheckAsyncTask uses later, even if the
		// stored values change while this screen is open.
		myId = CommonUtil.getEbookUserId(getActivity());
		myPwd = CommonUtil.getUserPw(getActivity());
		myLibCode = CommonUtil.getLoginLibCode(getActivity());
		myOrgId = CommonUtil.getOrigenalUserId(getActivity());
		
		//버전정보 알아오기
		try 
		{
			// Reads versionName from the package manager and falls back to "0.0.0" when the
			// package lookup fails.
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 );
			versionName = pi.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			versionName = "0.0.0";
		}
		
		// Only a stored value equal to "Y" (ignoring case) checks the Y button. Any other value,
		// including "N", checks the N button.
		if(CommonUtil.getBookSoundInfo(getActivity()).equalsIgnoreCase("Y"))
		{
			((RadioButton) layout.findViewById(R.id.booksoundY)).setChecked(true);
			((RadioButton) layout.findViewById(R.id.booksoundN)).setChecked(false);
		}
		else
		{
			((RadioButton) layout.findViewById(R.id.booksoundY)).setChecked(false);
			((RadioButton) layout.findViewById(R.id.booksoundN)).setChecked(true);
		}
		mTvVersion.setText(versionName);
		
		// Stores the tag of the newly checked radio button as the book sound setting.
		// menuBookSound visibility is only evaluated at the end of onCreateView, so the change
		// shows after the fragment is recreated.
		bookSoundRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) layout.findViewById(checkedId);
				String answer = (String) rb.getTag();
				CommonUtil.setBookSoundInfo(getActivity(), answer);
			}
		});
		
		// libName and libCode are parallel arrays: libName[i] is the label shown for libCode[i].
		final String libName[] = {"수봉도서관","율목도서관","영종도서관","꿈벗도서관"};
		final String libCode[] = {"128017","128046","128015","128061"}; 
		
        quickAction =  new QuickAction(getActivity());
        // Items are added in array order, so the pos passed to onItemClick indexes straight into
        // libName and libCode. For example, pos 2 selects libCode[2] "128015".
        for(int i = 0 ; i < 4 ; i ++)  {
           
        	ActionItem item = new ActionItem();
            item.setTitle(libName[i]);
            item.setSelected(true);
            quickAction.addActionItem(item);       
        }
		
        
        quickAction.setAnimStyle(3);  
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{  
			public void onItemClick(int pos) 
			{				
				// The chosen code becomes the library for the next login request, and the button
				// shows the matching name.
				currentLibcode = libCode[pos];
				mSpin.setText(libName[pos]);
				quickAction.dismiss();
			}
		});
        
        currentLibcode = CommonUtil.getLoginLibCode(getActivity());
        Log.v("로그인 정보", "현재 도서광["+currentLibcode+"]");
        
        // A null or empty stored code falls back to the first entry, "128017".
        if(currentLibcode==null || true==currentLibcode.equalsIgnoreCase("") )
        {
        	currentLibcode="128017";
        }
        else
        {
        	
        	// When a match is found, the loop assigns an equal value. currentLibcode therefore
        	// ends as the stored code whether or not that code appears in libCode.
        	for(int i = 0 ; i < 4 ; i ++)  {
        		if(libCode[i].equalsIgnoreCase(currentLibcode))
        		{
        			currentLibcode = libCode[i];
        			break;
        		}
	        }	        
        }	
        
        
        LoginUserId_audiobook = CommonUtil.getAudioBookUserId(getActivity());
        LoginPw_audiobook = CommonUtil.getAudioBookUserPw(getActivity());
        loginUserId_ebook = CommonUtil.getOrigenalUserId(getActivity());
        loginPw_ebook = CommonUtil.getUserPw(getActivity());
		login_ebook_id = CommonUtil.getOrigenalUserId(getActivity());
        
        // With no stored original user id the screen is in login mode. Otherwise the id and
        // password fields are filled and disabled, and the button switches to logout.
        if(loginUserId_ebook == null || loginUserId_ebook.equalsIgnoreCase("") )
        {
        	btnlogin.setText("로그인");
        }
        else 
        {
        	userid.setText(loginUserId_ebook);
        	userid.setEnabled(false);
        	userpw.setText(loginPw_ebook);
        	userpw.setEnabled(false);
        	btnlogin.setText("로그아웃");
        	// Both branches fill the audiobook password field, but only a non-empty stored
        	// password disables it.
        	if(LoginPw_audiobook == null || LoginPw_audiobook.equalsIgnoreCase("") )
        	{
        		audiobookpw.setText(LoginPw_audiobook);
        	}
        	else
        	{
        		audiobookpw.setText(LoginPw_audiobook);
        		audiobookpw.setEnabled(false);
        	}
        }
        // '로그인 정보' 텍스트
		if(login_ebook_id == null || login_ebook_id.equalsIgnoreCase(""))
		{
		}
		else
		{
			TextView login_info = (TextView) layout.findViewById(R.id.loginInfo);
			login_info.setText("[ "+login_ebook_id+" ]로 로그인 되셨습니다.");
		}
        
		// Login and logout share this one button. The loginUserId_ebook value captured in
		// onCreateView decides which of the two the click does.
		btnlogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The id is trimmed here but the password is not, so a password of only spaces
				// passes the empty check below and is then trimmed to empty in the request URL.
				txtUserid = userid.getText().toString().trim();
				txtUserpw = userpw.getText().toString();
				
				if( loginUserId_ebook != null && true != loginUserId_ebook.equalsIgnoreCase(""))
				{
					
					//로그아웃
					
					AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
					
					aDialog.setTitle("알림").setMessage("로그아웃 하시겠습니까?").setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									
									// Clears the stored audiobook id, original id, library code,
									// ebook id and ebook password, so a recreated screen starts in
									// login mode.
									CommonUtil.setAudioBookUserId(getActivity(),"");
									CommonUtil.setOrigenalUserId(getActivity(),"");
									CommonUtil.setLoginLibCode(getActivity(),"");
									CommonUtil.setEbookUserId(getActivity(),"");
									CommonUtil.setUserPw(getActivity(),"");
									
									EBookDBHelper mdbHelper = new EBookDBHelper(getActivity());
									// Takes the row returned by getEpubFile1. When one exists, its
									// file or directory under the app files dir plus
									// sdcard_dir_name is deleted, then deleteEpubFile removes the
									// database record.
									BookInfoForm form = mdbHelper.getEpubFile1();
									
									if(form!=null)
									{
										String rootPath = getActivity().getFilesDir().getAbsolutePath() + "/" + Util.getString(getActivity(), R.string.sdcard_dir_name);

										String filePath = rootPath + "/" + form.getEpubFileName();
										File file = new File(filePath);
										
										if (file.exists()) 
										{
											//디렉토리 삭제
											Util.deleteFileAndDirectory(file);
										}
										
										//DB 삭제
										mdbHelper.deleteEpubFile();
									}
									
					        		// 프레그먼트 전환
					        		SettingFragment myFragment = new SettingFragment();
					        		// Replaces this fragment with a new instance so that
					        		// onCreateView re-reads the cleared values.
					        		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
								}
							}).setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								// 부정 버튼 클릭시
								public void onClick(DialogInterface dialog,
										int which) {
									// 다이얼로그 제거
									dialog.dismiss();
								}
							});

					aDialog.show();
					
				}
				else
				{
					
					// An empty audiobook password field reuses the ebook password. For example,
					// ebook password "abc" with an empty audio field gives txtAudiopw "abc".
					if(audiobookpw.getText().toString()==null || true == audiobookpw.getText().toString().equalsIgnoreCase(""))
					{
						//오디오 비번 입력칸이 빈값이면 전자책 비번 값을 오디오 비번에 입력
						txtAudiopw = txtUserpw;
					}
					else
					{
						//오디오 비번 입력칸이 null 이 아니면 오디오비번 입력칸에 입력한대로 가져온다
						txtAudiopw = audiobookpw.getText().toString();
					}
					
					// Because txtUserid was trimmed, an id made only of spaces counts as empty
					// here.
					if(txtUserid==null || true == txtUserid.equalsIgnoreCase(""))
					{
						CommonUtil.showMsgWindow(getActivity(),"알림", "아이디를 입력해 주세요", "확인");
						return;
					}
					
					if(txtUserpw==null || true == txtUserpw.equalsIgnoreCase(""))
					{
						CommonUtil.showMsgWindow(getActivity(),"알림", "비밀번호를 입력해 주세요", "확인");
						return;
					}

					// Starts the chain at the KOLAS stage. Each later stage is started from
					// onPostExecute only when the one before it succeeds.
					new ActionAsyncTask("KOLAS").execute();
				}				
			}
		});
		
        // Opened through goAppWebViewTitle, which passes currentLibcode and the page title in the
        // arguments bundle.
        mIdpass.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
             
            	// 아이디/비밀번호찾기
            	goAppWebViewTitle(getResources().getString(R.string.url_find),"아이디/비밀번호찾기");

             } 
        });
        
        // Shows the library picker anchored to the library button.
        mSpin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                quickAction.show(v);
            }
        });

        mIvMymsg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 쪽지함
                Util.startFragment(getActivity(), R.id.fragment_container, new LibmsgFragment());
            }
        });

        mBookjoin.setOnClickListener(new OnClickListener() {
        	
            @Override
            public void onClick(View v) {
           
        		Intent intent = new Intent(getActivity(), LibraryJoinActivity.class);
				getActivity().startActivity(intent); 
				}
           }); 
        mTvsetup1.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
             
            		// 암넷 공지사항 부분
            		goAppNetWebView(getResources().getString(R.string.url_notice));

             } 
        });
     
       
        mTvsetup3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            
           		// 암넷 이용안내 부분
           		goAppUseWebView(getResources().getString(R.string.url_useinfo));

            }
        });
        
        
        mTvsetup4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            
           		// 암넷 Q&A 부분
           		goAppqandaWebView(getResources().getString(R.string.url_qna)+CommonUtil.getOrigenalUserId(getActivity()));

            }
        }); 
        
		// Re-reads the version on each click before building the program information dialog text.
		propertyMenu5.setOnClickListener(new View.OnClickListener() 
		{

            @Override
            public void onClick(View v) 
            {
				String s = "";
				try 
				{
					PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 );
					versionName = pi.versionName;
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					versionName = "0.0.0";
				}

        		s = "* 책 읽는 도시 인천\n* v" + versionName + "\n";



        		s += "* 인천광역시에서 추진하는 「책 읽는 도시 인천」 범시민 독서운동을 전개하는 “Smart Library 2.0”을 사용할 수 있는 기능을 제공합니다. " +
        				"스마트폰, 테블릿 PC 등을 이용해 인천광역시도서관발전진흥원에서 제공하는 전자책을 온라인 회원가입을 통해 즉시 이용할 수 있습니다.";

        		
				new AlertDialog.Builder(getActivity())
				.setTitle("프로그램 정보")
				.setMessage(s)
				.setPositiveButton("확인", null)
				.show();
            }
		});			
		
		
		menuQR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		
				// Asks for the camera permission. When it is granted, CaptureActivity is started
				// with the SCAN action through getParent(), so the READ_BARCODE result goes to
				// that parent activity rather than to this fragment. A denial does nothing.
				TedPermission.with(getActivity())
				.setPermissions(Manifest.permission.CAMERA)
				.setRationaleMessage("QR코드 스캔을 기능을 위해 카메라 권한을 요청합니다.")
				.setPermissionListener(new PermissionListener() 
				{
					public void onPermissionGranted() 
					{	
						Intent intent =  new Intent("com.google.zxing.client.android.SCAN");
						intent.addCategory(Intent.CATEGORY_DEFAULT);						
						
						//QR SCAN 실행
						intent.setClass(getActivity(), CaptureActivity.class);					
						
						getActivity().getParent().startActivityForResult(intent, RequestCode.READ_BARCODE);    	  
					}

					public void onPermissionDenied(List<String> deniedPermissions) 
					{		              
						
					}
				})
				.check();
				
			}
		});
		
		menuSmart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
			    // Starts DIDMapActivity as a plain activity, with no result expected.
			    Intent intent  = new Intent(getActivity(), DIDMapActivity.class);
				getActivity().startActivity(intent);				
				
			}
		});
		
		menuLibInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The library info URL is Path.LIB_SERVICE_URL followed by the url_lib_info
				// string.
				goAppLiWebView(Path.LIB_SERVICE_URL + getResources().getString(R.string.url_lib_info));
				
			}
		});
		
		menuMobileCard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Checks membership on the server before the mobile card screen can open.
				new AssociateMemberCheckAsyncTask().execute();
				
			}
		});
		
		menuBookSound.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The checks run in order: an Android version below GINGERBREAD_MR1, then a
				// missing NfcManager, then a missing adapter each show a message and stop. A
				// disabled adapter sends the user to settings. Only an enabled adapter starts
				// TCAudioPlayerActivity.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
					showMsgDialog("안드로이드 버전이 NFC를 지원하지 않습니다.");
					return;
				}

				NfcManager manager = (NfcManager) getActivity().getSystemService(Context.NFC_SERVICE);

				if (manager == null) {
					showMsgDialog("NFC를 지원하지 않는 단말기입니다.");
					return;
				}

				NfcAdapter adapter = manager.getDefaultAdapter();

				if (adapter == null) {
					showMsgDialog("NFC를 지원하지 않는 단말기입니다.");
					return;
				}

				if (!adapter.isEnabled()) {

					// API 16 and later open the NFC settings screen, where a failure to start it
					// is ignored. Older versions open the wireless settings. The toast is shown in
					// both cases.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						try {
							startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
						} catch (Exception e) {
							 
							// 실패
						}
					} else {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}

					Toast.makeText(getActivity(), "NFC 기능을 활성화 시켜주십시오.",Toast.LENGTH_LONG).show();

				
				} else {
					
					//책소리 실행
					
				    Intent intent  = new Intent(getActivity(), TCAudioPlayerActivity.class);
				  	getActivity().startActivity(intent); 
				  	
				}
				
				
			}
		});
		
		//책소리 정보 
		if(CommonUtil.getBookSoundInfo(getActivity()).equalsIgnoreCase("N"))
		{
			menuBookSound.setVisibility(View.GONE);
		}
        
        return layout;

	}

	
	/**
	 * Shows a one-button notice dialog that closes itself when confirmed.
	 */
	private void showMsgDialog(String str) {
		
		new AlertDialog.Builder(getActivity()).setTitle("알림").setMessage(str).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss(); //다이얼로그 창 닫음	
					}
				}).show();
	} 

	
	/**
	 * Shown when the membership check returns anything other than "Y".
	 */
	private void showAssociateMember() {
		
		new AlertDialog.Builder(getActivity()).setTitle("알림").setMessage("도서관 정회원만 이용할 수 있습니다.").setPositiveButton("확인", null).show();		
	}

	
	/**
	 * Each navigation helper builds a web fragment and swaps it into fragment_container through
	 * Util.startFragment.
	 */
	private void goAppLiWebView(String URL){
        
		AppWebLibraryFragment myFragment = new AppWebLibraryFragment("selector", lib.getCode(), URL);	
		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
    }   

	private void goAppWebView(String URL, String... key){
        
		AppWebViewFragment myFragment = new AppWebViewFragment("selector", lib.getCode(), URL);	
		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
    }

	/**
	 * Uses the "title" mode, which passes the title string where the selector variants pass a
	 * library code.
	 */
	private void goAppWebView(String title, String URL){
        
		AppWebViewFragment myFragment = new AppWebViewFragment("title", title, URL);	
		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
    }
	
	/**
	 * Webview url 요청
	 * @param URL
	 */
	private void goAppNetWebView(String URL){
	   
		AppWebnetViewFragment myFragment = new AppWebnetViewFragment("selector", lib.getCode(), URL);	
		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
		
	}
 
	/**
	 * Unlike the other helpers, this one passes currentLibcode instead of lib.getCode(), and puts
	 * the title into the fragment's arguments bundle.
	 */
	private void goAppWebViewTitle(String URL, String title){
		
			   
		      AppWebViewFragment myFragment = new AppWebViewFragment("selector", currentLibcode, URL);
		      Bundle bundle = new Bundle();
		      
		      bundle.putString("title", title);
		      myFragment.setArguments(bundle);
		      
		      
		    Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
		 
	 }
	
	// 암넷 Q&A 출력 부분
	private void goAppqandaWebView(String URL){
		
		AppWebqandaViewFragment myFragment = new AppWebqandaViewFragment("selector", lib.getCode(), URL);	
		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
		
	}

	// 이용안내 출력 부분
	private void goAppUseWebView(String URL){
		
		AppWebuseViewFragment myFragment = new AppWebuseViewFragment("selector", lib.getCode(), URL);	
		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
		
	}
 
	//웹서비스연동에 필요한 쓰레드 객체
	private class ActionAsyncTask extends AsyncTask<String, Integer, Boolean> 
	{				
		/**
		 * Selects the stage and is matched ignoring case: "KOLAS", "EBOOK", "REG_DEVICE" or
		 * "AUDIOBOOK". Any other value builds no request and returns false.
		 */
		String division = "";

		//객체 초기화
		protected ActionAsyncTask(String division){  
			
			this.division = division;
		}

		protected void onPreExecute() 
		{							
			// The chained stages reach this check while the first stage's dialog is still showing,
			// so only one dialog is created per login.
			if (progressDialog == null || !progressDialog.isShowing()) 
			{
				progressDialog = MyProgressDialog.show(getActivity(), "", "",
						true, true, null);
			}

			super.onPreExecute();
		}

		protected Boolean doInBackground(String... params) 
		{
			// Stays false unless a stage's success test passes. Any exception is caught below, so
			// it also produces false and the failure branch of onPostExecute runs.
			boolean returnValue = false;

			try 
			{
				String result = "";
				StringBuffer url = new StringBuffer();			
				
				
				if(division!=null && true==division.equalsIgnoreCase("KOLAS"))
				{
					Log.v("인증중", "코라스 인증 시작");
					
					// Sends the selected library code with the URL-encoded, trimmed id and
					// password. For example, code "128017" and id "abc" give
					// "?libCode=128017&userId=abc&userPw=…".
					url.append(getResources().getString(R.string.kolas_service_url));						
					url.append("?libCode=" + currentLibcode);
					url.append("&userId=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
					url.append("&userPw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));	
				}
				else if(division!=null && true==division.equalsIgnoreCase("EBOOK"))
				{
					Log.v("인증중", "전자책 인증 시작");
					
					url.append(getResources().getString(R.string.ebook_service_url));
					url.append("/action/reader_login.asp");
					url.append("?libCode=" + currentLibcode);
					// The ebook user id is the library code joined to the id. "128017" and "abc"
					// give "128017abc", the same value that is stored as the ebook user id after
					// this stage succeeds.
					url.append("&user_id=" + URLEncoder.encode(currentLibcode+txtUserid, "utf-8"));
					url.append("&user_pw=" + URLEncoder.encode(txtUserpw.trim(), "utf-8"));
				}
				else if(division!=null && true==division.equalsIgnoreCase("REG_DEVICE"))
				{
					Log.v("인증중", "전자책 기기등록 시작");				
					
					// Runs without a URL and relies on the ebook user id the EBOOK stage stored
					// just before. It registers that id as the member, deletes the device
					// registration, then registers the device again.
					OPMSManager opms = new OPMSManager();				
					opms.registerMember(CommonUtil.getEbookUserId(getActivity()), CommonUtil.getEbookUserId(getActivity()));					
					opms.deleteDevice(getActivity());
					opms.registerDevice(getActivity(), ""+CommonUtil.getEbookUserId(getActivity()), ""+CommonUtil.getEbookUserId(getActivity()));
				}
				else if(division!=null && true==division.equalsIgnoreCase("AUDIOBOOK"))
				{
					Log.v("인증중", "오디오북 인증 시작");
					
					url.append(getResources().getString(R.string.audiobook_service_url));
					url.append("/audio/api/userLogin.php");
					url.append("?paid="+getResources().getString(R.string.audiobook_paid));
					url.append("&usid=" + URLEncoder.encode(txtUserid.trim(), "utf-8"));
					url.append("&passwd=" + URLEncoder.encode(txtAudiopw.trim(), "utf-8"));
					// usname is "incheon_", the encoded id, "_" and the stored library code. That
					// code was saved in the EBOOK stage, so it equals currentLibcode.
					url.append("&usname=incheon_" + URLEncoder.encode(txtUserid.trim(), "utf-8") + "_" + CommonUtil.getLoginLibCode(getActivity()));
				}
				
				Log.v("요청 시작", "##################################");
				Log.v("요청 url", "[" + division + "]");                  			            
				Log.v("요청 종료", "##################################");					
				
				//*** 연결 ***
				if(division!=null && true==division.equalsIgnoreCase("KOLAS"))
				{
					result = new DataNetwork().getJsonStr(url.toString());	

					// KOLAS succeeds only on a response of "Y" or "L", ignoring case. Any other
					// response, including null, sets the id/password message.
					if(result!=null && (true==result.equalsIgnoreCase("Y") || true==result.equalsIgnoreCase("L")))
					{
						returnValue = true;
					}
					else
					{
						returnValue = false;
						resultMsg = "아이디나 비밀번호가 맞지 않습니다.";
					}
				}
				else if(division!=null && true==division.equalsIgnoreCase("EBOOK"))
				{
					// Tabs are stripped and the response must then equal "true" exactly, with case
					// mattering.
					result = new DataNetwork().getJsonStr(url.toString()).replaceAll("\t", "");

					if(result!=null && (true==result.equals("true")))
					{
						returnValue = true;
					}
					else
					{
						returnValue = false;
						resultMsg = "전자책 로그인 실패";
					}
				}
				else if(division!=null && true==division.equalsIgnoreCase("REG_DEVICE"))
				{
					returnValue = true;
				}
				else if(division!=null && true==division.equalsIgnoreCase("AUDIOBOOK"))
				{
					result = new DataNetwork().getJsonStr(url.toString());
					// The response must parse as a JSON array whose first object has a "usid" key.
					// An empty array or an unparseable response throws, which is caught below and
					// leaves the result false.
					JSONArray jsonArray = new JSONArray(result);
					JSONObject json = jsonArray.getJSONObject(0);

					if(json.has("usid"))
					{
						returnValue = true;
					}
					else
					{
						returnValue = false;
						resultMsg = "오디오북 로그인 실패";
					}
				}
				
				Log.v("결과 시작", "##################################");
				Log.v("결과값", result);                  			            
				Log.v("결과 종료", "##################################");					
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return returnValue;
		}

		/**
		 * Runs on the UI thread and moves the chain forward. A successful stage starts the next
		 * stage, and any failure falls to the last branch.
		 */
		protected void onPostExecute(Boolean result) 
		{	
			Log.v("결과", "["+result+"]["+division+"]");
			
			
			//코라스 인증 성공
			if(true==result.booleanValue() && true==division.equalsIgnoreCase("kolas"))
			{
				Log.v("인증중", "코라스 인증 종료");
				new ActionAsyncTask("EBOOK").execute();
			}
			else if(true==result.booleanValue() && true==division.equalsIgnoreCase("EBOOK"))
			{
				Log.v("인증중", "전자책 인증 종료");
				
				// The ebook login is saved before the device and audiobook stages run, so it is
				// already stored if the audiobook stage fails later.
				CommonUtil.setOrigenalUserId(getActivity(),txtUserid);
				CommonUtil.setLoginLibCode(getActivity(),currentLibcode);
				CommonUtil.setEbookUserId(getActivity(),currentLibcode+txtUserid);
				CommonUtil.setUserPw(getActivity(),txtUserpw);				
				new ActionAsyncTask("REG_DEVICE").execute();
			}
			else if(true==result.booleanValue() && true==division.equalsIgnoreCase("REG_DEVICE"))
			{
				new ActionAsyncTask("AUDIOBOOK").execute();			
			}
			else if(true==result.booleanValue() && true==division.equalsIgnoreCase("AUDIOBOOK"))
			{
				// The final success branch is the only success path that dismisses the shared
				// dialog. It then stores the audiobook credentials and recreates the screen once
				// confirmed.
				if(progressDialog!=null)
				{
					if(progressDialog.isShowing())
					{						
						progressDialog.dismiss();												
					}
				}
				
				CommonUtil.setAudioBookUserId(getActivity(), txtUserid);
				CommonUtil.setAudioBookUserPw(getActivity(), txtAudiopw);
				
				new AlertDialog.Builder(getActivity()).setTitle("알림").setMessage("로그인 되었습니다.").setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								// 프레그먼트 전환
								SettingFragment myFragment = new SettingFragment();
				        		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
							}
						}).show();
			}
			else
			{				
				if(progressDialog!=null)
				{
					if(progressDialog.isShowing())
					{						
						progressDialog.dismiss();												
					}
				}
				
				//오디오북 로그인 실패시 전자책 로그인만 사용할건지 물어보는 구문
				
				if(true==division.equalsIgnoreCase("AUDIOBOOK"))
				{
					AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
					
					aDialog.setTitle("알림").setMessage("오디오북 인증 정보가 올바르지 않습니다. 전자책 서비스만 로그인을 하시겠습니까?"
							+"\n\n[오디오북 비회원은 회원가입을 먼저하세요]")
							.setPositiveButton("전자책만 로그인", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									
									CommonUtil.setAudioBookUserPw(getActivity(),"");
									CommonUtil.setAudioBookUserId(getActivity(),"");
									
					        		// 프레그먼트 전환
					        		SettingFragment myFragment = new SettingFragment();
					        		Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
								}
							}).setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								// 부정 버튼 클릭시
								public void onClick(DialogInterface dialog,
										int which) {
									// 다이얼로그 제거
									dialog.dismiss();
	
									CommonUtil.setAudioBookUserId(getActivity(),"");
									CommonUtil.setAudioBookUserPw(getActivity(),"");
									CommonUtil.setOrigenalUserId(getActivity(),"");
									CommonUtil.setLoginLibCode(getActivity(),"");
									CommonUtil.setEbookUserId(getActivity(),"");
									CommonUtil.setUserPw(getActivity(),"");
									
								}
							}).show();
				}
				else
				{
					// Failures in the KOLAS or EBOOK stages show resultMsg, which the failing
					// stage set.
					CommonUtil.showMsgWindow(getActivity(),"알림", resultMsg, "확인");
				}
				
			}			
		}

		protected void onProgressUpdate(Integer... progress) 
		{					
		}
	}	
	
	private class AssociateMemberCheckAsyncTask extends AsyncTask<String, Void, String> 
	{
		/**
		 * Returns null without any network call when no original user id is stored. onPostExecute
		 * treats that as not logged in.
		 */
		protected String doInBackground(String... params) 
		{
			String result = null;
			
			if ( myOrgId == null || myOrgId.length() == 0) 
			{
				return null;
			}

			LoginNetwork login = new LoginNetwork();
			StringBuffer url = new StringBuffer();

			try 
			{
				url.append(getResources().getString(R.string.kolas_service_url));						
				url.append("?libCode=" + myLibCode);
				url.append("&userId=" + URLEncoder.encode(myOrgId, "utf-8"));
				url.append("&userPw=" + URLEncoder.encode(myPwd, "utf-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				// Rebuilds the same URL with unencoded values if UTF-8 encoding throws.
				url.setLength(0);
				url.append(getResources().getString(R.string.kolas_service_url));						
				url.append("?libCode=" + myLibCode);
				url.append("&userId=" + myOrgId);
				url.append("&userPw=" + myPwd);
			}

			// The string returned by getLoginResult is compared with "Y" in onPostExecute.
			result = login.getLoginResult(url.toString());

			return result;
		}

		@Override
		protected void onPostExecute(String result) 
		{		
			// A null result asks the user to log in. "Y" opens LibCardFragment with the stored
			// library code and original id. Any other value shows the full-member-only notice.
			if (result == null) 
			{
                new AlertDialog.Builder(getActivity()).setTitle("알림").setMessage("로그인을 해주세요.").setPositiveButton("확인", null).show();
			} 
			else if (result != null && result.equals("Y")) 
			{
				LibCardFragment myFragment = new LibCardFragment("모바일회원증", myLibCode, myOrgId);
				Util.startFragment(getActivity(), R.id.fragment_container, myFragment);
			}
			else
			{
				//도서관 정회원만 이용할 수 있습니다.
				showAssociateMember();
			}
		}
	}
	
}
