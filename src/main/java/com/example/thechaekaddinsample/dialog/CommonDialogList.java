/*
 * Wraps a title-less Dialog with a transparent background that shows a message, an optional icon,
 * up to three buttons and a ListView backed by the caller's adapter. The buttons start hidden and
 * appear once setButtonAttrib gives them text. Clicks on the buttons and on list items go to the
 * CommonDialogListListener, together with this wrapper, so the caller can dismiss it. showDialog
 * displays the dialog and attaches this object as key listener, which hands keys to an optional
 * CommonDialog_onKeyListener.
 */
package com.example.thechaekaddinsample.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.thechaekaddinsample.R;

import java.util.HashMap;
import java.util.Map;

public class CommonDialogList implements DialogInterface.OnKeyListener, AdapterView.OnItemClickListener {
	public interface CommonDialogListListener {
		/**
		 * nIDX is 0, 1 or 2 for the first, second or third button, objTag is the clicked button's
		 * tag, and dialog is this CommonDialogList wrapper, not the Dialog inside it.
		 */
		public void CommonDialogList_onButtonClick( View v, int nIDX, Object objTag, Object dialog );
		public void CommonDialogList_onItemSelected( int nIDX, Object dialog );
	}
	
	private Dialog m_dlg = null;
	
	private ImageView m_ivImageIcon = null;
	
	private TextView m_tvMessage = null;
	
	private Button m_Button1 = null;
	private Button m_Button2 = null;
	private Button m_Button3 = null;
	
	
	private ListView m_lvItem = null;
		
	private CommonDialogListListener m_listener = null;
	
	public CommonDialogList( Context context, CommonDialogListListener listener, BaseAdapter adapter ) {
		
		m_dlg = new Dialog( context );
		m_dlg.requestWindowFeature( Window.FEATURE_NO_TITLE );
		m_dlg.setContentView( R.layout.v3_common_dialog_list );
		m_dlg.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		// The dialog starts non-cancelable, so the back key and outside touches do not close it
		// until setCancelable(true) is called.
		m_dlg.setCancelable(false);
        
		m_tvMessage = (TextView)m_dlg.findViewById( R.id.m_tvMSG );
		
        m_ivImageIcon = (ImageView)m_dlg.findViewById( R.id.m_ivShareIcon );
        
		
		this.m_listener = listener;
		
		m_Button1 = (Button)m_dlg.findViewById( R.id.m_btn1 );
		// onClickListener is a field initializer, which runs before this constructor body, so it
		// is already set here.
		m_Button1.setOnClickListener( onClickListener );
		
		m_Button2 = (Button)m_dlg.findViewById( R.id.m_btn2 );
		m_Button2.setOnClickListener( onClickListener );
		
		m_Button3 = (Button)m_dlg.findViewById( R.id.m_btn3 );
		m_Button3.setOnClickListener( onClickListener );
		
		m_Button1.setVisibility( View.GONE );
		m_Button2.setVisibility( View.GONE );
		m_Button3.setVisibility( View.GONE );
		
		m_lvItem = (ListView)m_dlg.findViewById( R.id.m_lvItem );
		
		m_lvItem.setAdapter( adapter );
		m_lvItem.setOnItemClickListener(this);
		
	}
	
	public void setMessage( String msg ) {
		m_tvMessage.setText(  msg );
	}
	
	public void setCancelable( boolean bCancelable ) {
		m_dlg.setCancelable( bCancelable );
	}
	
	/**
	 * Each setIconImage overload also makes the icon visible, so setting an image is the only way
	 * the shown code reveals it.
	 */
	public void setIconImage( int nResourceID ) {
		m_ivImageIcon.setImageResource(nResourceID);
		m_ivImageIcon.setVisibility(View.VISIBLE);
	}
	
	public void setIconImage( Bitmap bitmap ) {
		m_ivImageIcon.setImageBitmap(bitmap);
		m_ivImageIcon.setVisibility(View.VISIBLE);
	}
	
	public void setIconImage( Drawable dw ) {
		m_ivImageIcon.setImageDrawable(dw);
		m_ivImageIcon.setVisibility(View.VISIBLE);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Stays -1 for a view that is not one of the three buttons.
			int nIDX = -1;
			
			if( v == m_Button1 )
				nIDX = 0;
			else if( v == m_Button2 )
				nIDX = 1;
			else if( v == m_Button3 )
				nIDX = 2;
			
			if( m_listener != null ) {
				m_listener.CommonDialogList_onButtonClick( v, nIDX, v.getTag(), CommonDialogList.this );
			}
			
		}
	};
	
	public void showDialog() {
		m_dlg.show();
		// The key listener is attached only here, so keys reach _onKeyListener only after
		// showDialog. setOnKey may be called before or after, because onKey reads the field when a
		// key arrives.
		m_dlg.setOnKeyListener( this );
	}
	
	public void dismiss() {
		m_dlg.dismiss();
	}
	
	/**
	 * Indexes other than 0, 1 and 2 are ignored; a button stays hidden until this gives it text.
	 */
	public void setButtonAttrib( int nIDX, String sBtnTxt ) {
		
		if( nIDX == 0 ) {
			m_Button1.setText( sBtnTxt );
			
			m_Button1.setVisibility( View.VISIBLE );
		} else if( nIDX == 1 ) {
			m_Button2.setText( sBtnTxt );
			
			m_Button2.setVisibility( View.VISIBLE );
		} else if( nIDX == 2 ) {
			m_Button3.setText( sBtnTxt );
			
			m_Button3.setVisibility( View.VISIBLE );
		}
		
		
	}
	
	
	Map<String, CommonDialogListListener> m_listenerMap = new HashMap<String, CommonDialogListListener>();
	

	CommonDialog_onKeyListener _onKeyListener = null;	
	
	public interface CommonDialog_onKeyListener {
		public boolean onKeyListener( DialogInterface dialog, int keyCode,  KeyEvent event );
	}
	
	public void setOnKey( CommonDialog_onKeyListener listener ) {
		this._onKeyListener = listener;
	}

	
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		if( _onKeyListener != null ) {
			return _onKeyListener.onKeyListener(dialog, keyCode, event);
		}
		
		// Returning false leaves the key unconsumed, so the Dialog's own handling, such as
		// back-to-cancel when cancelable, still applies when no key listener is set.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		if( m_listener != null )
			m_listener.CommonDialogList_onItemSelected( pos, CommonDialogList.this );
	}
}
