/*
 * Runs a message box screen with two tabs: a list of received messages and a form for sending one.
 * Every server call goes through GetMsgAsyncTask, whose mode picks a request URL built from string
 * resources. The reply is either parsed as XML into result_msgList or kept in msgSendResult, and
 * onPostExecute reads it from there. The tasks and click handlers share fragment fields: the typed
 * recipient and text, the index of the tapped message, the user id read once in onCreateView, and
 * the list behind the adapter. A list load appends to msgListArray, so callers clear it first.
 */
package kr.or.jaldavo.ebookread.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.com.util.CommonUtil;
import eco.app.com.util.DataNetwork;
import eco.app.com.util.MyProgressDialog;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LibmsgFragment extends Fragment {
    private TextView mTvTitle;
    private ImageButton mTvBack;

    /**
     * Wraps msgListArray itself, so list changes appear once onPostExecute calls
     * notifyDataSetChanged.
     */
    private ArrayAdapter<msgForm> msgListAdapter = null;
    /**
     * Rows shown in the list; item clicks index into it by position, so it must match what the
     * adapter shows.
     */
    private ArrayList<msgForm> msgListArray = new ArrayList<msgForm>();
    /**
     * Filled by parseData on the background thread and copied into msgListArray in onPostExecute;
     * parseData clears it at the start of each parse.
     */
    private ArrayList<msgForm> result_msgList = new ArrayList<msgForm>();

    private ListView msg_list = null;
    private TextView no_data = null;

    private EditText rec_id = null;
    private EditText content = null;
    
    private Button btnSend = null;
    
    private Button request_msg = null;
    private Button send_msg = null;

    private LinearLayout msg_send_layout = null;

    /**
     * Copied from the form when send is tapped and read by the msg_send task, which builds its
     * request from these fields, not from task arguments.
     */
    private String txt_rec_id = "";
    private String txt_content = "";
    private String myId = "";
    /**
     * Raw reply of the last send or delete; each task resets it to empty, and only "Y" in any case
     * counts as success.
     */
    private String msgSendResult = "";
    /**
     * Index of the message last tapped in the list, read by the msg_delete request.
     */
    private String currentMsgIdx = "";
    
    private MyProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.libmsg, null);

        mTvTitle = ((TextView)rootView.findViewById(R.id.title));
        mTvBack = ((ImageButton)rootView.findViewById(R.id.back_btn));
        rec_id = ((EditText)rootView.findViewById(R.id.rec_id));
        content = ((EditText)rootView.findViewById(R.id.content));
        no_data = ((TextView)rootView.findViewById(R.id.nodata));
        btnSend = ((Button)rootView.findViewById(R.id.btnSend));
        request_msg = ((Button)rootView.findViewById(R.id.request_msg));
        send_msg = ((Button)rootView.findViewById(R.id.send_msg));
        msg_send_layout = ((LinearLayout)rootView.findViewById(R.id.msg_send_layout));

        msg_list = (ListView)rootView.findViewById(R.id.request_msg_list);

        msgListAdapter = new MsgListArrayAdapter(getActivity(), R.layout.libmsg_ltem, msgListArray);
        msg_list.setAdapter(msgListAdapter);

        // Read once here; every request uses it as the sender or as the owner of the list.
        myId = CommonUtil.getOrigenalUserId(getActivity());

        mTvTitle.setText("쪽지함");
        Util.enableBackButtonForFragment(getActivity(), this, mTvBack);

        // Initial load of received messages; msgListArray starts empty, so no clear is needed
        // here.
        new GetMsgAsyncTask("rec_list").execute();

        //받은 쪽지 리스트 활성화
        request_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_list.setVisibility(View.VISIBLE);

                // Cleared before loading because the list task appends rather than replaces.
                msgListArray.clear();

                new GetMsgAsyncTask("rec_list").execute();

                msg_send_layout.setVisibility(View.GONE);

                //버튼 이미지 변경
                request_msg.setBackgroundResource(R.drawable.mymemo_tab01_s);
                send_msg.setBackgroundResource(R.drawable.mymemo_tab02);
            }
        });

        // 쪽지 보내기 레이아웃 활성화
        send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the send form; the list keeps its contents and is only hidden.
                msg_list.setVisibility(View.GONE);

                msg_send_layout.setVisibility(View.VISIBLE);

                no_data.setVisibility(View.GONE);

                //버튼 이미지 변경
                request_msg.setBackgroundResource(R.drawable.mymemo_tab01);
                send_msg.setBackgroundResource(R.drawable.mymemo_tab02_s);
            }
        });

        // 쪽지 보내기 실행
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txt_rec_id = rec_id.getText().toString();
                txt_content = content.getText().toString();

                // Both fields must be non-empty; the recipient is checked first, so when both are
                // empty only the recipient alert appears.
                if(txt_rec_id != null && true != txt_rec_id.equalsIgnoreCase("")) {
                    if(txt_content != null && true != txt_content.equalsIgnoreCase("")) {
                        // That exact word, compared ignoring case, is replaced with the id
                        // libadmin before sending.
                        if(true ==  txt_rec_id.equalsIgnoreCase("관리자")) {
                            txt_rec_id = "libadmin";
                        }
                        new GetMsgAsyncTask("msg_send").execute();
                    }
                    else {
                        CommonUtil.showMsgWindow(getActivity(), "알림", "보낼 내용을 입력해 주세요", "확인");
                    }
                }
                else {
                    //받을 사람 아아디가 없을 경우는 보낼 대상을 선택하라는 alert 보여주기
                    CommonUtil.showMsgWindow(getActivity(), "알림", "받을사람 아아디를 입력해 주세요", "확인");
                }
            }
        });

        // 쪽지 삭제 실행
        msg_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row's index goes into currentMsgIdx before the dialog opens, because
                // the delete task reads it from that field.
                msgForm clickedRec = msgListArray.get(position);
                currentMsgIdx = clickedRec.getIdx();
                new AlertDialog.Builder(getActivity())
                        .setTitle(clickedRec.send_userid)
                        .setMessage(clickedRec.getContents())
                        .setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                            public void onClick (DialogInterface dialog, int whichButton){
                                dialog.dismiss();
                                // Deletes the message whose index was stored on tap; on success
                                // onPostExecute reloads the list.
                                new GetMsgAsyncTask("msg_delete").execute();
                            }
                        })
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            public void onClick (DialogInterface dialog,int whichButton){
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        });

        msg_list.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Makes one server call per instance, chosen by mode: rec_list, msg_send or msg_delete, while
     * any other mode builds an empty URL. doInBackground reads the shared fields and writes
     * result_msgList or msgSendResult, and onPostExecute updates the screen from them on the main
     * thread.
     */
    private class GetMsgAsyncTask extends AsyncTask<String, Integer, Boolean> {

        private String mode = "";

        protected GetMsgAsyncTask(String mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // Each task opens its own progress dialog and stores it in the shared field that
            // onPostExecute dismisses.
            progressDialog = MyProgressDialog.show(getActivity(), "", "", true, true, null);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            StringBuffer buffer = new StringBuffer();
            // Reset first so that a failed or empty reply leaves it empty, which onPostExecute
            // reports as failure.
            msgSendResult = "";
            try {
                if (true == mode.equalsIgnoreCase("rec_list")) {
                    buffer.append( getResources().getString(R.string.msg_list) );
                    buffer.append( "?user_id=" + myId );
                    buffer.append( "&issend=N" );
                }
                else if(true == mode.equalsIgnoreCase("msg_send")) {
                    buffer.append( getResources().getString(R.string.msg_proc) );
                    buffer.append( "?mode=INSERT" );
                    buffer.append( "&sendId=" + myId );
                    buffer.append( "&recvId=" + txt_rec_id );
                    // Only the message contents are URL-encoded as UTF-8; the ids are appended
                    // unchanged.
                    buffer.append( "&contents=" + URLEncoder.encode(txt_content, "UTF-8"));
                }
                else if(true == mode.equalsIgnoreCase("msg_delete")) {
                    buffer.append( getResources().getString(R.string.msg_proc) );
                    buffer.append( "?mode=DELETE" );
                    buffer.append( "&idx=" + currentMsgIdx );
                }

                Log.v("요청 시작","##################################");
                Log.v("요청 url",buffer.toString());
                Log.v("요청 종료","##################################");

                //서버로부터 응답 문자열을 얻는다.
                String reply = new DataNetwork().getJsonStr( buffer.toString() );

                Log.v("결과 시작","##################################");
                Log.v("결과값",reply);
                Log.v("결과 종료","##################################");

                if(true == mode.equalsIgnoreCase("rec_list")) {
                    // The reply is read as XML with one message element per received message.
                    parseData(reply);
                }
                else if(true == mode.equalsIgnoreCase("msg_send")) {
                    // An empty reply leaves msgSendResult empty.
                    if (null != reply && !reply.equalsIgnoreCase("")) {
                        msgSendResult = reply;
                    }
                }
                else if(true == mode.equalsIgnoreCase("msg_delete")) {
                    if (null != reply && !reply.equalsIgnoreCase("")) {
                        msgSendResult = reply;
                    }
                }
            } catch (Exception e) {
                // Any exception from the request or the parsing is only printed; onPostExecute
                // still runs and uses whatever the shared fields hold.
                e.printStackTrace();
            }

            // The result is false on every path; onPostExecute decides from mode and the shared
            // fields, not from this value.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) progressDialog.dismiss();

            if (true == mode.equalsIgnoreCase("rec_list")) {
                // Parsed messages are appended after whatever msgListArray already holds.
                if (null != result_msgList && 0 != result_msgList.size()) {
                    for(int i=0; i<result_msgList.size(); i++) {
                        msgListArray.add(result_msgList.get(i));
                    }
                }
                msgListAdapter.notifyDataSetChanged();

                // An empty list hides the ListView and shows the no-data text instead.
                if(0 == msgListArray.size()) {
                    msg_list.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }
            }
            else if(true == mode.equalsIgnoreCase("msg_send")) {
                // Success only when the reply is Y, ignoring case; anything else, an empty reply
                // included, shows the failure alert.
                if (null != msgSendResult && msgSendResult.equalsIgnoreCase("Y")) {
                    CommonUtil.showMsgWindow(getActivity(), "알림", "쪽지가 발송되었습니다.", "확인");
                } else {
                    CommonUtil.showMsgWindow(getActivity(), "알림", "쪽지가 발송에 실패하였습니다.\n잠시후 다시 이용해 주세요", "확인");
                }
            }
            else if(true == mode.equalsIgnoreCase("msg_delete")) {
                if(null != msgSendResult && msgSendResult.equalsIgnoreCase("Y")) {
                    //삭제가 성공한 경우는 기존에 받은 쪽지 리스트를 삭제하고 서버로부터 다시 받은 쪽지 리스트를 받기
                    msgListArray.clear();
                    // Starts a new rec_list task from the main thread, and that task opens its own
                    // progress dialog.
                    new GetMsgAsyncTask("rec_list").execute();
                }
                else {  //삭제하기에 실패한 경우는 실패했다는 것을 alert로 보여주기
                    CommonUtil.showMsgWindow(getActivity(), "알림", "쪽지삭제가 실패하였습니다.\n잠시후 다시 이용해 주세요", "확인");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    // 서버로부터 받은 XML 문자열을 파싱하여 쪽지 목록에 저장
    private void parseData(final String xml) {
        try {
            // Cleared first so the list holds only this reply's messages.
            result_msgList.clear();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser;

            parser = factory.newPullParser();
            StringReader reader = new StringReader(xml);
            parser.setInput(reader);

            // Walks the events with two flags: inHeader is set inside a message element and
            // inField inside any other element. For <message><idx>7</idx></message>, the message
            // start makes a new item, the idx start sets tag to idx, the text 7 goes to setIdx,
            // the idx end clears tag and inField, and the message end adds the item.
            int parserEvent = parser.getEventType();
            String tag = "";
            Boolean inHeader = false;
            Boolean inField = false;
            msgForm aItem = new msgForm();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("message")) {
                            inHeader = true;
                            aItem = new msgForm();
                        } else {
                            inField = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text is used only while both flags are set and the current tag is one of
                        // the six field names; anything else, such as whitespace between tags, is
                        // dropped.
                        if (inHeader == true && inField == true) {
                            if (tag.equals("idx"))
                                aItem.setIdx(parser.getText());
                            else if (tag.equals("send_userid"))
                                aItem.setSend_userid(parser.getText());
                            else if (tag.equals("recv_userid"))
                                aItem.setRecv_userid(parser.getText());
                            else if (tag.equals("contents"))
                                aItem.setContents(parser.getText());
                            else if (tag.equals("ispush"))
                                aItem.setIspush(parser.getText());
                            else if (tag.equals("regdate"))
                                aItem.setRegdate(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if (tag.equals("message")) {
                            tag = "";
                            inHeader = false;
                            // A message is added only at its end tag, so a reply cut off inside a
                            // message adds nothing for that message.
                            result_msgList.add(aItem);
                        } else {
                            tag = "";
                            inField = false;
                        }
                        break;
                    default:
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (Exception e) {
            // A parse error is only printed, and the messages completed before it stay in
            // result_msgList.
            e.printStackTrace();
        }
    }

    /**
     * Fills each row of the given layout with a message's contents, sender and registration date,
     * reusing inflated views through ListViewHolder.
     */
    private class MsgListArrayAdapter extends ArrayAdapter<msgForm> {

        private ArrayList<msgForm> items;
        private int rsrc;

        public MsgListArrayAdapter(Context context, int textViewResourceId, ArrayList<msgForm> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            rsrc = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListViewHolder holder;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(rsrc, parent, false);
                holder = new ListViewHolder();
                holder.msgContent = (TextView) convertView.findViewById(R.id.msgContent);
                holder.send_userid = (TextView) convertView.findViewById(R.id.send_userid);
                holder.reg_data = (TextView) convertView.findViewById(R.id.reg_data);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            msgForm o = items.get(position);

            holder.msgContent.setText(o.getContents());
            holder.send_userid.setText(o.getSend_userid());
            holder.reg_data.setText(o.getRegdate());
            // Rows alternate backgrounds by position: rows 0, 2 and 4 use back02, and rows 1, 3
            // and 5 use back01.
            if(position % 2 == 0){
                convertView.setBackgroundResource(R.drawable.mymemo_list_back02);
            }else{
                convertView.setBackgroundResource(R.drawable.mymemo_list_back01);
            }

            return convertView;
        }

        /**
         * Holds the three TextViews looked up once per inflated row.
         */
        public class ListViewHolder {
            public TextView msgContent;
            public TextView send_userid;
            public TextView reg_data;
        }
    }

    /**
     * 쪽지정보 설정, 참조 관련 부분
     */
    public class msgForm {

        /**
         * All six fields hold text from the XML reply and stay null when their element is missing.
         */
        String idx = null;
        String send_userid = null;
        String recv_userid = null;
        String contents = null;
        String ispush = null;
        String regdate = null;

        public msgForm() {
        }

        public String getIdx() {
            return idx;
        }

        public void setIdx(String idx) {
            this.idx = idx;
        }

        public String getSend_userid() {
            return send_userid;
        }

        public void setSend_userid(String send_userid) {
            this.send_userid = send_userid;
        }

        public String getRecv_userid() {
            return recv_userid;
        }

        public void setRecv_userid(String recv_userid) {
            this.recv_userid = recv_userid;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public String getIspush() {
            return ispush;
        }

        public void setIspush(String ispush) {
            this.ispush = ispush;
        }

        public String getRegdate() {
            return regdate;
        }

        public void setRegdate(String regdate) {
            this.regdate = regdate;
        }

    }
}
