/*
 * Binds bookmark maps to list rows and handles deleting them. Each row shows the chapter, a
 * language label in parentheses, and the bookmark's seek position, turned from milliseconds into
 * hour, minute and second text by getDisplayDurationWithMS. Pressing a row's delete button asks
 * for confirmation in an AlertDialog. On confirm the map is removed from the list and the view is
 * refreshed. The listener set through setListener, if any, then gets button code 2 with the
 * position and the removed map.
 */
package com.example.thechaekaddinsample.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.thechaekaddinsample.R;
import com.wiezon.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookMarkListAdapter_v3 extends BaseAdapter {
	
	public  interface BookMarkListAdapterListener {
    	
    	/**
    	 * buttonCode tells which action fired, and the delete confirm in this adapter passes 2;
    	 * position is the row index captured when the row was bound, and data is that row's map.
    	 */
    	public void BookMarkListAdapterListener_onClickButton(int buttonCode, int position, Object data);
    	
    	
    }
	
	private BookMarkListAdapterListener m_listener = null;
	private Context              m_context = null;
	private LayoutInflater       m_Inflater = null;
	/**
	 * The constructor stores the caller's list itself, so a confirmed delete removes the entry
	 * from the caller's list too; a null list leaves this empty.
	 */
	private List<Map<String, Object>>    m_lstBM = new ArrayList<Map<String, Object>>();

	
	
    public BookMarkListAdapter_v3( Context context, List<Map<String, Object>> bookmarkList ) {
        this.m_context = context;
      
        if( bookmarkList != null) {
        	m_lstBM = bookmarkList;
        }
        
        
        
    }
    
    public void setListener( BookMarkListAdapterListener listener ) {
    	
    	m_listener = listener;
    	
    }
 
    @Override
    public int getCount() {
        return m_lstBM.size();
    }
 
	@Override
	public Object getItem(int position) {
		return m_lstBM.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        
        final Map<String, Object> rowData = m_lstBM.get(position);
        

        ViewHolder holder;
       
        if (convertView == null) { 
        	m_Inflater= ( LayoutInflater ) m_context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE ); 
        	convertView = m_Inflater.inflate(R.layout.v3_bookmark_list_item, null); 
            
        } 

    	rowData.containsKey( "V3BID" );

    	// A fresh ViewHolder is filled on every call, recycled or not, so here it only groups the
    	// row's views locally.
    	holder = new ViewHolder();
        
    	holder.chapterTV     = (TextView)convertView.findViewById(R.id.chapterTV);
    	holder.languageTV    = (TextView)convertView.findViewById(R.id.languageTV);
    	holder.deleteBtn     = (ImageButton)convertView.findViewById(R.id.bookMarkDelBtn);
    	holder.bookMarkSelBtn    = (ImageButton)convertView.findViewById(R.id.bookMarkSelBtn);
    	holder.regSeekPosTV  = (TextView)convertView.findViewById(R.id.regSeekPosTV);
        
           
        String chapter  = CommonUtil.getString(rowData, "chapter");
       
    
    	String sSeekPosition = CommonUtil.getString(rowData, "seekposition");
        
        String language = CommonUtil.getString(rowData, "language");
        
        if( language == null)
        	language = "";
        
    	// seekposition must hold a decimal integer of milliseconds; Integer.parseInt throws
    	// NumberFormatException on any other text.
    	int nTime = Integer.parseInt(sSeekPosition);
        
    	String sBookMark = getDisplayDurationWithMS( nTime );	
    	
    	int selectedBM = 0; 
    	// The idx entry must be an Integer: another type throws ClassCastException, and a null
    	// value throws NullPointerException at intValue.
    	selectedBM = ((Integer) rowData.get("idx")).intValue();
    	
    	ImageView ivContinue = (ImageView)convertView.findViewById( R.id.imageView1 );
    	
    	
    	// A null, blank or whitespace-only language falls back to the default Korean label; any
    	// other value is wrapped, e.g. "English" shows "(English)".
    	if( language == null || language.trim().length() <= 0 || language.equals("")) {
    		holder.languageTV.setText( "(한국어)" );
    	}
    	else {
    		holder.languageTV.setText( "(" + language + ")" );
    	}
    	
    	
        	holder.chapterTV.setText( "■  " + chapter );
        	holder.regSeekPosTV.setText( " " + sBookMark );
        	
        	// only the first bookmark shows the continue marker
        	if( position == 0 )
        		ivContinue.setVisibility(View.VISIBLE);
        	else {
        		ivContinue.setVisibility(View.GONE);
        		
        	}
        	
        	// The click listener is replaced on every bind, so a recycled row's button refers to
        	// the position and map of the row it now shows.
        	holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
        		
        		@Override				
				public void onClick(View v) {
					
        			
					AlertDialog.Builder builder = new AlertDialog.Builder( m_context );
					builder.setMessage("책갈피를 삭제하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								// 확인 버튼 클릭시 설정
								public void onClick(DialogInterface dialog,int whichButton){
									
									 // position was captured when the row was bound; the removal
									 // shifts every later bookmark up one index before the
									 // listener is told.
									 m_lstBM.remove( position );
									 notifyDataSetChanged();
									 
									 if( m_listener != null ) {
										 m_listener.BookMarkListAdapterListener_onClickButton( 2, position, rowData );
									 }
								}
							});
					builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						// 취소 버튼 클릭시 설정
						public void onClick(DialogInterface dialog, int whichButton) {
							;
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
					
				}
			});
        	
    	
    	return convertView;
    }
    
    public class ViewHolder {
        
        public ImageButton bookMarkSelBtn;
        public TextView  chapterTV;
        public TextView  languageTV;
        public TextView  regSeekPosTV;
        public ImageButton deleteBtn;
        
    }
    
    /**
     * Splits milliseconds into whole seconds, minutes and hours, dropping any remainder under one
     * second, and shows only the units needed. For example, 3725000 gives hour 1, minute 62 % 60 =
     * 2 and second 3725 % 60 = 5, so "01시간 02분 05초"; 65000 gives "01분 05초"; 9000 gives "09초".
     */
    public static String getDisplayDurationWithMS( long displayDurationMs ) {
        long totalSec, min, hour;
        totalSec = displayDurationMs / 1000;
        min = totalSec / 60;
        hour = min / 60;
        
        // The seconds-only default is used when the duration is under a minute, where totalSec is
        // already below 60, so no modulo is needed.
        String strDuration = String.format("%02d초", totalSec);
        if ( hour != 0 ) {
            strDuration = String.format("%02d시간 %02d분 %02d초", hour, min % 60, totalSec % 60 );
        }
        else if ( min != 0 ) {
            strDuration = String.format("%02d분 %02d초", min, totalSec % 60 );
        }
        return strDuration;
    }
 
}
