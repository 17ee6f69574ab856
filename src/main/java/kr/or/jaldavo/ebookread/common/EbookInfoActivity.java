/*
 * Shows one e-book's details fetched from the web service and lets the user lend or reserve it.
 * onCreate binds the views, reads goodsId and didcode from the launching intent, wires the three
 * segment tabs, then calls requestBookInfo, which sends xml_detail.asp with a response handler and
 * a runnable. The handler parses the reply into mDoc. The runnable fills mBook and the views
 * through setBookInfo and picks lend or reserve mode from the copy counts. The action button then
 * asks for confirmation and sends xml_action.asp, whose reply passes through the same mDoc field
 * before its Message text is shown in an alert.
 */
package kr.or.jaldavo.ebookread.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eco.app.com.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.domain.WebParam;
import kr.or.jaldavo.ebookread.ebook.domain.EbookDetail;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

/** IMLA - eBook library. */
public class EbookInfoActivity extends Activity
{
    /**
     * Identifiers read from the launching intent's extras in onCreate and sent as goods_id and
     * didcode in the detail request.
     */
    private String mGoodsId;
    private String mDidcode;

    /**
     * Parsed reply shared by both response handlers; each request overwrites it, and the matching
     * runnable reads it afterward.
     */
    private Document mDoc;
    /**
     * Filled by setBookInfo; a tab clicked before that sees whatever this fresh object holds, and
     * a null text is shown as empty.
     */
    private EbookDetail mBook = new EbookDetail();

    private TextView mTvAction;

    // components from header
    private ImageButton mTvBack;
    private TextView mTvTitle;

    // components from content
    private ImageView mIvCover;
    private TextView mTvBookTitle;
    private TextView mTvAuthor;
    private TextView mTvPublisher;
    private TextView mTvPage;
    private TextView mTvVolumeCnt;
    private TextView mTvLentCnt;

    // components from detail
    private TextView mTvIntro;
    private TextView mTvIndex;
    private TextView mTvAuthorIntro;
    private TextView mTvDetail;

    private Activity mActivity = this;

    private static final String LEND = "lent";
    private static final String RESERVE = "reserve";

    /**
     * Set in mBookInfoUiWorker to LEND when free copies remain and RESERVE otherwise; the action
     * listener branches on it, and the lend request sends it as the mode parameter.
     */
    private String mMode = LEND;
    /**
     * Ebook user id read once in onCreate; a null or empty value makes the action button show an
     * account-setup alert instead of sending a request.
     */
    private String myId = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // view content
        setContentView(R.layout.ebookinfo);

        // get components from header
        mTvTitle = (TextView) findViewById(R.id.title);

        // get components from content
        mIvCover = (ImageView) findViewById(R.id.ebook_cover);
        mTvBookTitle = (TextView) findViewById(R.id.ebook_title);
        mTvBack = (ImageButton) findViewById(R.id.back_btn);
        mTvAuthor = (TextView) findViewById(R.id.ebook_author);
        mTvPublisher = (TextView) findViewById(R.id.ebook_publisher);
        mTvPage = (TextView) findViewById(R.id.ebook_page);
        mTvAction = (TextView) findViewById(R.id.ebook_action);

        // get components from detail
        mTvIntro = (TextView) findViewById(R.id.ebook_intro);
        mTvIndex = (TextView) findViewById(R.id.ebook_index);
        mTvAuthorIntro = (TextView) findViewById(R.id.ebook_author_intro);
        mTvDetail = (TextView) findViewById(R.id.ebook_detail);

        // get volume/lent count
        mTvVolumeCnt = (TextView) findViewById(R.id.ebook_own);
        mTvLentCnt = (TextView) findViewById(R.id.ebook_lending);

        // get data passed in
        Intent myIntent = getIntent();
        // getExtras() is dereferenced directly, so the activity must be started with extras
        // carrying both keys.
        mGoodsId = myIntent.getExtras().getString("goodsId");
        mDidcode = myIntent.getExtras().getString("didcode");

        // Cached for the lend and reserve requests; requestBookInfo reads the id again through
        // CommonUtil instead of using this field.
        myId = CommonUtil.getEbookUserId(mActivity);

        // initialize header
        mTvTitle.setText("도서 정보");
        Util.enableBackButtonForActivity(this, mTvBack);

        // initialize detail
        mTvIntro.setOnClickListener(new View.OnClickListener()
        {
            // Each tab listener sets its own segment to the selected drawable and the other two to
            // normal. It then renders the book's matching HTML text into the shared detail view,
            // or clears the view when that text is null.
            public void onClick(View v)
            {
                mTvIntro.setBackgroundResource(R.drawable.seg_left_sel);
                mTvIndex.setBackgroundResource(R.drawable.seg_center_nor);
                mTvAuthorIntro.setBackgroundResource(R.drawable.seg_right_nor);

                if (mBook.getBookIntrd() != null)
                {
                    mTvDetail.setText(Html.fromHtml(mBook.getBookIntrd()));
                } else
                {
                    mTvDetail.setText("");
                }
            }
        });
        mTvIndex.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mTvIntro.setBackgroundResource(R.drawable.seg_left_nor);
                mTvIndex.setBackgroundResource(R.drawable.seg_center_sel);
                mTvAuthorIntro.setBackgroundResource(R.drawable.seg_right_nor);

                if (mBook.getIndexInfo() != null)
                {
                    mTvDetail.setText(Html.fromHtml(mBook.getIndexInfo()));
                } else
                {
                    mTvDetail.setText("");
                }
            }
        });
        mTvAuthorIntro.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mTvIntro.setBackgroundResource(R.drawable.seg_left_nor);
                mTvIndex.setBackgroundResource(R.drawable.seg_center_nor);
                mTvAuthorIntro.setBackgroundResource(R.drawable.seg_right_sel);

                if (mBook.getAuthorIntrd() != null)
                {
                    mTvDetail.setText(Html.fromHtml(mBook.getAuthorIntrd()));
                } else
                {
                    mTvDetail.setText("");
                }
            }
        });

        // Sent last, after the tab listeners exist, because setBookInfo ends by clicking the intro
        // tab.
        requestBookInfo();
    }

    @Override
    public void onStop()
    {
        // dismiss the dialog, if any.
        Util.dismissDialog();
        // Closes any progress dialog still open from a pending request before the activity stops.
        super.onStop();
    }

    private void requestBookInfo()
    {
        // Parameters go in the order goods_id, didcode, user_id. The progress dialog shown here is
        // dismissed by the response handler once the reply has been parsed.
        List<WebParam> params = new ArrayList<WebParam>();
        params.add(new WebParam("goods_id", mGoodsId));
        params.add(new WebParam("didcode", mDidcode));
        params.add(new WebParam("user_id", CommonUtil.getEbookUserId(mActivity)));
        Util.showDialog();
        Util.requestWebservice(mActivity, "xml_detail.asp", params, mBookInfoResponseHandler, mBookInfoUiWorker);
    }

    // runnable for displaying web response
    final Runnable mBookInfoUiWorker = new Runnable()
    {
        public void run()
        {
            // A null mDoc means no parsed reply, and the screen closes.
            if (mDoc != null)
            {
                setBookInfo();

                // Lend when the volume count exceeds the lent count: 3 owned and 2 lent gives
                // LEND, while 3 and 3 gives RESERVE. Each branch gives the touch listener the
                // normal and the _s drawable of its button.
                if (mBook.getVolumeCnt() > mBook.getLentCnt())
                {
                    mTvAction.setBackgroundResource(R.drawable.bu_lendingbooks);
                    mTvAction.setOnTouchListener(new ButtonImageListener(R.drawable.bu_lendingbooks, R.drawable.bu_lendingbooks_s));
                    mMode = LEND;
                } else
                {
                    mTvAction.setBackgroundResource(R.drawable.bu_reservation);
                    mTvAction.setOnTouchListener(new ButtonImageListener(R.drawable.bu_reservation, R.drawable.bu_reservation_s));
                    mMode = RESERVE;
                }

                // The click listener is attached here, after the mode has been decided from the
                // loaded counts.
                mTvAction.setOnClickListener(lendReserveListener);
            } else
            {
                // finish this activity if no valid response
                finish();
            }
        }
    };

    // handler for book info response
    ResponseHandler<Document> mBookInfoResponseHandler = new ResponseHandler<Document>()
    {
        public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
            // Stores the parsed document in the shared mDoc field before returning it, so the
            // runnable can read it, and dismisses the progress dialog.
            mDoc = Util.makeXmlDocument(response.getEntity().getContent());

            Util.dismissDialog();
            return mDoc;
        }
    };

    private void setBookInfo()
    {
        try
        {
            // Reads the first ParameterValue element's text as an XML string and pulls fields from
            // it. If that element is absent, item(0) is null and the chained call throws the
            // NullPointerException handled below.
            if (mDoc != null)
            {
                // Always get first element in xml
                String xmlString = mDoc.getElementsByTagName("ParameterValue").item(0).getFirstChild().getNodeValue();

                // set book
                Util.setBook(xmlString, mBook);

                // set properties from document
                mBook.setPage(Util.getIntValueFromXmlString(xmlString, "page"));
                mBook.setBookIntrd(Util.getValueFromXmlString(xmlString, "long_description"));
                mBook.setAuthorIntrd(Util.getValueFromXmlString(xmlString, "author_description"));
                mBook.setIndexInfo(Util.getValueFromXmlString(xmlString, "index_info"));
                // These two counts drive the lend or reserve choice in mBookInfoUiWorker and are
                // also shown in the count labels.
                mBook.setVolumeCnt(Util.getIntValueFromXmlString(xmlString, "volume_cnt"));
                mBook.setLentCnt(Util.getIntValueFromXmlString(xmlString, "lentCNT"));

                // set image
                Util.setCoverImage(this, mIvCover, mBook.getThumbNail());

                // set other informations
                mTvBookTitle.setText(mBook.getPdName());
                mTvAuthor.setText(mBook.getAuthor());
                mTvPublisher.setText(mBook.getPublisher());
                mTvPage.setText(mBook.getPage() + "쪽");
                mTvVolumeCnt.setText("보유(" + mBook.getVolumeCnt() + ")");
                mTvLentCnt.setText("대출(" + mBook.getLentCnt() + ")");

                // Selecting the intro tab in code fills the detail view with the long description
                // and marks that segment as selected.
                mTvIntro.performClick();
            }
        } catch (NullPointerException e)
        {
            // Any NullPointerException in the block, a missing ParameterValue included, shows a
            // short toast and closes the screen.
            Toast.makeText(mActivity, "해당 도서가 없습니다.", Toast.LENGTH_SHORT).show();

            // finish the activity
            finish();
        }
    }

    // handler for lend/reserve response
    final ResponseHandler<Document> mLendReserveResponseHandler = new ResponseHandler<Document>()
    {
        public Document handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
            // Parses the same way as the book-info handler and writes into the same mDoc, so the
            // detail document is replaced by the action reply.
            mDoc = Util.makeXmlDocument(response.getEntity().getContent());

            Util.dismissDialog();
            return mDoc;
        }
    };

    // runnable for lend/reserve web response
    final Runnable mLendReserveUiWorker = new Runnable()
    {
        public void run()
        {
            // Shows the first Message element's text in an alert. A null document, or a reply
            // without a Message element, shows nothing.
            if (mDoc != null && mDoc.getElementsByTagName("Message").getLength() > 0)
            {
                String message = mDoc.getElementsByTagName("Message").item(0).getTextContent();
                new AlertDialog.Builder(mActivity).setTitle("알림").setMessage(message).setPositiveButton("확인", null).show();
            }
        }
    };

    // listener for the lend/reserve button
    View.OnClickListener lendReserveListener = new View.OnClickListener()
    {
        // Shared by both branches; it is set just before the confirmation dialog is built, and the
        // dialog's title and message use it.
        String description;

        public void onClick(View v)
        {
            // Without a user id, no request is sent and only the account alert appears.
            if (myId == null || myId.length() == 0)
            {
                new AlertDialog.Builder(mActivity).setTitle("알림").setMessage("전자책 계정을 설정해 주세요.").setPositiveButton("확인", null).show();

                return;
            }

            // Each mode first shows a confirm and cancel dialog; the request is sent only when the
            // positive button is pressed.
            if (mMode.equals(LEND))
            {
                description = "대출";
                DialogInterface.OnClickListener lendAction = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        List<WebParam> params = new ArrayList<WebParam>();
                        params.add(new WebParam("mode", mMode));
                        // goods_id is taken from the parsed book here, not from mGoodsId.
                        params.add(new WebParam("goods_id", mBook.getGoodsId()));
                        params.add(new WebParam("user_id", myId));
                        Util.showDialog();
                        Util
                                .requestWebservice(mActivity, "xml_action.asp", params, mLendReserveResponseHandler,
                                        mLendReserveUiWorker);
                    }
                };

                new AlertDialog.Builder(mActivity).setTitle(description).setMessage(
                        description + " 하시겠습니까?").setPositiveButton("확인", lendAction).setNegativeButton("취소", null).show();
            } else if (mMode.equals(RESERVE))
            {
                description = "예약";
                DialogInterface.OnClickListener reserveAction = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        List<WebParam> params = new ArrayList<WebParam>();
                        // The reserve request sends the RESERVE constant, which equals mMode in
                        // this branch.
                        params.add(new WebParam("mode", RESERVE));
                        params.add(new WebParam("goods_id", mBook.getGoodsId()));
                        params.add(new WebParam("user_id", myId));
                        Util.showDialog();
                        Util
                                .requestWebservice(mActivity, "xml_action.asp", params, mLendReserveResponseHandler,
                                        mLendReserveUiWorker);
                    }
                };

                new AlertDialog.Builder(mActivity).setTitle(description).setMessage(description + " 하시겠습니까?").setPositiveButton("확인", reserveAction).setNegativeButton("취소", null).show();
            }
        }
    };
}
