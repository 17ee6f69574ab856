/*
 * Binds each reserved book to a list row and lets the user cancel that reservation. getView fills
 * the row's cover and text, then wires the row's cancel button to a confirm dialog. On confirm it
 * shows the shared progress dialog and sends a cancel request through Util.requestWebservice,
 * passing a response handler and a UI runnable. The handler parses the reply into the shared mDoc
 * field and closes the progress dialog. The runnable, when mDoc is set, broadcasts a refresh of
 * the reservation list and shows the reply's message as a toast.
 */
package kr.or.jaldavo.ebookread.myshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.myshelf.domain.ReservedBook;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

/**
 * 예약도서를 Costumize 하는 Adapter<br/>
 * 예약취소시 mDoc을 통해 전송된 새로운 xml에는 메시지를 알릴 수 있는 노드가 있다.
 */
public class ReservedBookAdapter extends ArrayAdapter<ReservedBook>{
	
	/**
	 * Parent of the activity passed in. Inflating, cover loading, dialogs, toasts and broadcasts
	 * all go through it, so the adapter needs an activity hosted inside a parent.
	 */
	private Activity mActivity;
	
	/**
	 * xml_action.asp 예약취소 요청의 응답 xml<br/>
	 * 요청 파라미터 : mode : cancel, goods_id, user_id<br/>
	 */
	private Document mDoc;
	
	private int mResource;
	private List<ReservedBook> mBooks;
	
	/**
	 * 생성자(Constructor)
	 * 
	 * @param activity ListView를 소유한 Activity를 받는다.
	 * @param resource ListView에 연결할 리소스 id(layout xml로 구현된 항목당 View를 지정)
	 * @param data 예약도서 목록을 갖는 List 객체(ReservedBook을 나열한 리스트)
	 */
	public ReservedBookAdapter(Activity activity, int resource, List<ReservedBook> data){
		super(activity, resource, data);
		mActivity = activity.getParent();
		mResource = resource;
		mBooks = data;
	}
	
	/**
	 * 출력하고자 하는 데이터 위치의 View를 리턴한다.<br/>
	 * 예약취소 버튼을 누르면 확인 다이얼로그를 띄우고, 확인시 예약취소를 요청한다.<br/>
	 * 응답이 오면 예약도서 목록을 갱신하도록 broadcast를 보낸다.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view is inflated only when the list offers none to reuse.
		// attachToRoot is false because the list adds the view itself.
		if(convertView == null){
			LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(mResource, parent,false);
		}
		
		ImageView cover = convertView.findViewById(R.id.reserved_cover);
		TextView title = convertView.findViewById(R.id.reserved_title);
		TextView author = convertView.findViewById(R.id.reserved_author);
		TextView publisher = convertView.findViewById(R.id.reserved_publisher);
		TextView regDate = convertView.findViewById(R.id.reserved_reg_date);
		TextView dueDate = convertView.findViewById(R.id.reserved_due_date);
		Button cancel = convertView.findViewById(R.id.reserved_cancel);
		
		Util.setCoverImage(mActivity, cover, mBooks.get(position).getThumbNail());
		
		title.setText(mBooks.get(position).getPdName());
		author.setText(mBooks.get(position).getAuthor());
		publisher.setText(mBooks.get(position).getPublisher());
		regDate.setText("예약일 : " + mBooks.get(position).getReserveDate());
		dueDate.setText("대출예정일 : " + mBooks.get(position).getLentDueDate());
		
		// A new handler is built on each bind, but all of them write to the one mDoc shared by
		// every row, so the worker sees whichever reply was parsed last.
		ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
			@Override
			public Document handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				mDoc = Util.makeXmlDocument(response.getEntity().getContent());
				Util.dismissDialog();
				return mDoc;
			}
		};
		
		Runnable mUiWorker = new Runnable() {
			@Override
			public void run() {
				// Without a parsed reply nothing happens: no refresh broadcast and no toast.
				if(mDoc != null){
					Intent intent = new Intent();
					intent.setAction("kr.or.jaldavo.ebookread.RESERVEDBOOK_REFRESH");
					mActivity.sendBroadcast(intent);
					
					// The toast text is the value of the first child node of the first Message
					// element in the reply.
					Toast.makeText(mActivity, mDoc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Each bind replaces the button's listener, so a recycled button cancels the book at its
		// current position, not the one it showed before.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener mPositiveDlgListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mDlg, int index) {
						List<WebParam> mParams = new ArrayList<WebParam>();
						String userId = CommonUtil.getEbookUserId(mActivity);
						mParams.add(new WebParam("mode", "cancel"));
						mParams.add(new WebParam("goods_id", mBooks.get(position).getGoodsId()));
						mParams.add(new WebParam("user_id", userId));
						// The progress dialog opened here is closed in handleResponse once the
						// reply is parsed.
						Util.showDialog();
						Util.requestWebservice(mActivity, "xml_action.asp", mParams, mResponseHandler, mUiWorker);
					}
				};
				
				new AlertDialog.Builder(mActivity)
					.setTitle("예약취소")
					.setMessage("예약을 취소하시겠습니까?")
					.setPositiveButton("확인", mPositiveDlgListener)
					.setNegativeButton("취소", null)
					.show();
			}
		});
		
		return convertView;
	}
}
