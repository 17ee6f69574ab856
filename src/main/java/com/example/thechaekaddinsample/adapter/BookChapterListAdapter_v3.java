/*
 * Binds a list of chapter maps to list rows, one row per map, and marks the row whose position
 * equals the current play index with a now-playing icon. getView reads the pageNo, chapter and
 * time entries of each map and fills a row inflated from v3_chapter_list_item. It keeps the row's
 * child views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 * setCurPlayIndex moves the marker and asks the list to redraw.
 */
package com.example.thechaekaddinsample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.thechaekaddinsample.R;
import com.wiezon.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookChapterListAdapter_v3 extends BaseAdapter {
	
    
	private Context              m_context = null;
	private LayoutInflater       m_Inflater = null;
	

	/**
	 * The constructor stores the caller's list itself rather than a copy, so changes the caller
	 * makes to it appear after notifyDataSetChanged; a null list leaves this empty, so getCount
	 * returns 0.
	 */
	private List<Map<String, Object>> m_dataChapter = new ArrayList<Map<String, Object>>();
	
	/**
	 * The row at this position gets the now-playing icon; a value outside 0..getCount()-1, such as
	 * -1, highlights no row.
	 */
	private int                  m_nCurIDX = 0;
    
	
    public BookChapterListAdapter_v3( Context context, List<Map<String, Object>> chapterList, int nCurIDX ) {
        this.m_context = context;
        if( chapterList != null) {
        	m_dataChapter = chapterList;
        }
        
        m_nCurIDX = nCurIDX;
        
    }
 
    @Override
    public int getCount() {
        return m_dataChapter.size();
    }
 
	@Override
	public Object getItem(int position) {
		return m_dataChapter.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
        Map<String, Object> rowData = m_dataChapter.get(position);
        
        ViewHolder holder;
        m_Inflater= ( LayoutInflater ) m_context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE ); 
       
        // Child views are looked up only when a new row is inflated; a recycled convertView
        // already carries its ViewHolder in its tag.
        if (convertView == null) { 
        	convertView = m_Inflater.inflate(R.layout.v3_chapter_list_item, null); 
            
        	holder = new ViewHolder();
            
        	holder.chapterTV     = (TextView)convertView.findViewById(R.id.chapterTV);
            holder.pageNumTV     = (TextView)convertView.findViewById(R.id.pageNumTV);
            holder.regDtmTV      = (TextView)convertView.findViewById(R.id.regDtmTV);
            
            holder.relativeLayout1 = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout1);
            holder.relativeLayout2 = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout2);
            
            holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
            holder.ivNowPlay  = (ImageView)convertView.findViewById(R.id.m_ivCurPlay);
           
            
            convertView.setTag(holder);
             
        } else {
         
            holder = (ViewHolder)convertView.getTag();
         
        }
          
        String pageNum = CommonUtil.getString(rowData, "pageNo");
        String chapter  = CommonUtil.getString(rowData, "chapter");
        String regDate = CommonUtil.getString(rowData, "time");
 
        // Line breaks are dropped so a multi-line chapter value shows on one line, e.g.
        // "Intro\nPart" becomes "IntroPart".
        chapter = chapter.replace("\n", "");
        // the chapter header row stays hidden in both cases
        if(chapter.equals("")) {
        	holder.relativeLayout1.setVisibility(View.GONE);
        	holder.imageView1.setVisibility(View.GONE);
        } else {
        	holder.relativeLayout1.setVisibility(View.GONE);
        	holder.imageView1.setVisibility(View.GONE);
        	
        	holder.chapterTV.setText( "■ " + "Chapter " + chapter );
        }
        
        
        // Both branches set an image because a recycled row may still show the icon from the
        // position it held before.
        if(position == m_nCurIDX) { 
        	holder.ivNowPlay.setImageResource( R.drawable.v3_player_now );
        }
        else {
        	holder.ivNowPlay.setImageResource( R.drawable.v3_player_grid2 );
        }
        
        // The page row is hidden only when both page number and chapter are empty. Otherwise it
        // shows " P." plus the page, e.g. "12" gives " P.12", or the chapter text when there is no
        // page.
        if( pageNum.equals("") == true && chapter.equals("") ) {
        	 holder.relativeLayout2.setVisibility(View.GONE);
        	
        }
        else {
	        
            if(!pageNum.equals("")) {
	        	 holder.relativeLayout2.setVisibility(View.VISIBLE);
	             holder.pageNumTV.setText(" P." + pageNum);
	            
	             holder.regDtmTV.setText(regDate);
	            
	             holder.regDtmTV.setText( "" );
        	}
	        else {
	       	 	holder.relativeLayout2.setVisibility(View.VISIBLE);
	       	 	
	             holder.pageNumTV.setText( "" + chapter );
	             
	             holder.regDtmTV.setText(regDate);
	             
	             holder.regDtmTV.setText( "" );
	        }
	            
        	
        	
        }
            	
    	return convertView;
    }
    
    /**
     * Changing the index leaves the data alone; notifyDataSetChanged makes the list call getView
     * again, so the icon moves to the new row.
     */
    public void setCurPlayIndex( int nIDX ) {
    	
    	m_nCurIDX  = nIDX;
    	
    	notifyDataSetChanged();
    	
    }
    
    public class ViewHolder {
        public TextView  chapterTV;
        public TextView  pageNumTV;
        public TextView  regDtmTV;
        
        public RelativeLayout relativeLayout1;
        public RelativeLayout relativeLayout2;
        
        public ImageView imageView1;
        public ImageView ivNowPlay;
        
    }
 
}
