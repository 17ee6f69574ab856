/*
 * Shows the user's lent books as list rows and lets each row be read, downloaded, returned,
 * extended or listened to, with audiobook rows ("audio") and ebook rows ("book") told apart by
 * their division string. getView reuses or inflates a row, fills its texts, asks the local ebook
 * database whether the file is already stored to choose the button labels and styles, and attaches
 * listeners to three buttons. Ebook return and extension go to the "xml_action.asp" web service:
 * mResponseHandler parses the reply into the shared mDoc, and mUiWorker then reads its Message and
 * ResultCode, deleting the local copy after a successful return. Audiobook return deletes the
 * stored part files and marks the database through executeAudiobookReturn, which needs the helper
 * that getView creates. mDoc, mMode, currentAudiobook and the database helpers are fields shared
 * by all rows, so each holds whatever the last row bound or the last button pressed left there.
 */
package kr.or.jaldavo.ebookread.myshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import eco.app.com.util.CommonUtil;
import eco.app.common.SimpleApiCallback;
import eco.app.common.db.AudioBookDBHelper;
import eco.app.common.db.MyAudioBookDTO;
import eco.app.ebook.viewer.EBookDBHelper;
import eco.app.ebook.viewer.TestViewer;
import eco.app.ebook.viewer.download.EBookDownLoadAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.co.smartandwise.eco_epub3_module.Model.Book;
import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;
import kr.co.smartandwise.eco_epub3_module.Util.EpubViewerParamUtil;
import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.audiobook.AudioBookMenuDownLoadPopupActivity;
import kr.or.jaldavo.ebookread.audiobook.AudioBookStatistic;
import kr.or.jaldavo.ebookread.audiobook.form.BookInfoForm;
import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.DRMName;
import kr.or.jaldavo.ebookread.common.domain.WebParam;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

/**
 * 녹음도서 Adapter
 *
 */
public class AudioBookAdapter extends ArrayAdapter<BookInfoForm> {

    /**
     * Holds the parsed reply of the latest web request; the handler writes it and the UI worker
     * reads it afterwards, whichever row started the request.
     */
    private Document mDoc;
    private FragmentActivity mActivity;
    private Activity mParent;
    private int mResource;
    private List<BookInfoForm> mBooks;
    /**
     * Either "return" or "extension", set by an ebook row's button, then read both when building
     * the request parameters and in the UI worker to decide whether files are deleted.
     */
    private String mMode;
    private ArrayList<ImageView> mDelBtnList = new ArrayList<ImageView>();
    private MyAudioBookDTO currentAudiobook = null;
    private AudioBookDBHelper audiobookDBHelper = null;
    /**
     * Replaced on every row bind for both divisions; the read and return paths use the instance
     * left by the last bound row.
     */
    private EBookDBHelper mEbookDBHelper = null;
    /**
     * Module database helper obtained only when a "book" row is bound, so ebook reading and return
     * cleanup depend on at least one ebook row having been shown.
     */
    private DatabaseHelper newEBookDBHelper = null;
    /**
     * Set again on each listen click from that row's goods id; an id that matches neither "cs" nor
     * "ic" is false.
     */
    private boolean isContent = false;

    /**
     * Static, so one value is shared by every adapter instance and changed only through
     * setCanViewerExe.
     */
    private static boolean mCanViewerExe = true;

    /**
     * Keeps both the fragment activity and its parent: the parent supplies the inflater, most
     * dialogs and the viewer launch, while the fragment activity starts the audiobook popups for a
     * result and sends broadcasts.
     */
    public AudioBookAdapter(FragmentActivity activity, int resource, List<BookInfoForm> aBooks) {
        super(activity, resource, aBooks);
        mParent = activity.getParent();
        mActivity = activity;
        mResource = resource;
        mBooks = aBooks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View v;
        // A recycled row keeps the texts, styles and visibility of the book it showed before,
        // which is why each division branch below sets them all again.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(mResource, parent, false);
        } else {
            v = convertView;
        }

        // Reset for every row; executeAudiobookReturn relies on audiobookDBHelper being set here,
        // so it needs at least one getView call first.
        currentAudiobook = new MyAudioBookDTO();
        audiobookDBHelper = new AudioBookDBHelper(mActivity);

        final BookInfoForm lentBook = mBooks.get(position);
        ImageView cover = v.findViewById(R.id.lent_cover);
        TextView title = v.findViewById(R.id.lent_title);
        TextView lent_img = v.findViewById(R.id.lent_img);
        TextView author = v.findViewById(R.id.lent_author);
        TextView company = v.findViewById(R.id.lent_publisher);
        TextView end_day = v.findViewById(R.id.lent_expire_date);
        Button read_ebook = v.findViewById(R.id.read_ebook);
        Button return_ebook = v.findViewById(R.id.return_ebook);
        Button sten_ebook = v.findViewById(R.id.sten_ebook);
        TextView lent_cnt = v.findViewById(R.id.lent_extend_cnt);

        Util.setCoverImage(mActivity, cover, mBooks.get(position).getThumbNail());

        title.setText(lentBook.getPdName());
        author.setText(lentBook.getAuthor());
        company.setText(lentBook.getPublisher());
        end_day.setText("반납일 : " + lentBook.getLendingDueDate());

        // The division string picks the row style; a value that is neither "audio" nor "book"
        // skips both branches, leaving the recycled row's labels and the book's downloaded flag
        // untouched.
        if(getItem(position).getBookDivision().equals("audio")){
            lent_img.setBackgroundResource(R.drawable.icon_booklist_audiobook);
            sten_ebook.setText("바로듣기");
            // Audiobook rows hide the due date and show no extension count; ebook rows fill it.
            end_day.setVisibility(View.INVISIBLE);
            lent_cnt.setText("");
            mEbookDBHelper = new EBookDBHelper(mParent);
            // A non-zero count means a stored epub record exists for this epub id, so the button
            // offers listening; zero turns it into a red download button.
            int rowCnt = mEbookDBHelper.getEpubFileCount(lentBook.getEpubId());
            if(rowCnt != 0) {
                lentBook.setDownloaded(true);
                read_ebook.setText("듣기");
                read_ebook.setBackgroundResource(R.drawable.btn_bg_gb_selector);
                read_ebook.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_gb_text_selector));
            }else{
                lentBook.setDownloaded(false);
                read_ebook.setText("다운로드");
                read_ebook.setBackgroundResource(R.drawable.btn_bg_red_selector);
                read_ebook.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_red_text_selector));
            }

            sten_ebook.setText("바로듣기");
            sten_ebook.setBackgroundResource(R.drawable.btn_bg_selector);
            sten_ebook.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_text_selector));
        }else if(getItem(position).getBookDivision().equals("book")){
            lent_cnt.setText("연장횟수 : " + lentBook.getExtendingCount());
            // a recycled audiobook row left these hidden
            sten_ebook.setVisibility(View.VISIBLE);
            end_day.setVisibility(View.VISIBLE);
            lent_img.setBackgroundResource(R.drawable.icon_booklist_ebook);
            sten_ebook.setText("연기");
            mEbookDBHelper = new EBookDBHelper(mParent);
            // Books found by rowCnt below are opened through this helper when the read button is
            // pressed.
            newEBookDBHelper = DatabaseHelper.getInstance(mParent);

            // Same check as for audiobooks: a stored record labels the button for reading, none
            // labels it for downloading and marks the book as not downloaded.
            int rowCnt = mEbookDBHelper.getEpubFileCount(lentBook.getEpubId());
            if (rowCnt != 0) {
                lentBook.setDownloaded(true);
                read_ebook.setText("책읽기");
                read_ebook.setBackgroundResource(R.drawable.btn_bg_gb_selector);
                read_ebook.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_gb_text_selector));
            } else {
                lentBook.setDownloaded(false);
                read_ebook.setText("다운로드");
                read_ebook.setBackgroundResource(R.drawable.btn_bg_red_selector);
                read_ebook.setTextColor(mActivity.getResources().getColorStateList(R.drawable.btn_bg_red_text_selector));
            }

        }
        // Both ids come from this row's own buttons, so the listeners' id checks match the button
        // they are attached to.
        final int returnButtonId = return_ebook.getId();
        final int extendButtonId = sten_ebook.getId();


        // Audiobooks open the download popup with "myStudyDown" for request code 1; ebooks open
        // the viewer when stored, otherwise ask to download.
        read_ebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItem(position).getBookDivision().equals("audio")){
                    Log.d("AudioBookAdpater", "오디오북");
                    Intent audioMenu = new Intent(mActivity, AudioBookMenuDownLoadPopupActivity.class);
                    audioMenu.putExtra("goodsid", lentBook.getGoodsId());
                    audioMenu.putExtra("division", "myStudyDown");
                    mActivity.startActivityForResult(audioMenu, 1);
                }else if (getItem(position).getBookDivision().equals("book")){
                    Log.d("AudioBookAdpater", "전자책");
                    // Nothing is read or downloaded unless external storage reports MEDIA_MOUNTED;
                    // otherwise a notice is shown and the click ends.
                    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        showMsgDialog("알림", "SD 카드를 이용하셔야 서비스를 이용할 수 있습니다.", "확인");
                        return;
                    }

                    // A record with a file name counts as a finished download; a missing record or
                    // file name leads to the download prompt instead.
                    BookInfoForm epubFile = mEbookDBHelper.getEpubFile(lentBook.getEpubId());

                    if(epubFile != null && epubFile.getEpubFileName() != null) {
                        // 다운로드 완료 -> 뷰어 호출
                        Book book = newEBookDBHelper.getBookById(String.valueOf(epubFile.getEpubId()));
                        // A null book means the module database has no row for this content id, so
                        // the user is told to borrow the book again.
                        if(book == null) {
                            CommonUtil.showMsgWindow(mParent, "알림", "전자책 데이터를 가져오는데 실패했습니다.\n해당 책을 다시 대출 해 주세요.",  "확인");
                            return;
                        }

                        book.setBookName(epubFile.getPdName());
                        // When no viewer data is stored, a viewer parameter is built from the
                        // content id and root path, encoded to Base64 and saved, so later opens
                        // reuse it; a failure is only logged and the launch continues with the
                        // book data as it stands.
                        if(book.getBookData() == null || book.getBookData().trim().length() == 0) {
                            // ViwerParam 생성 및 업데이트
                            EpubViewerParam viewerParam = EpubViewerParamUtil.createNewObject(String.valueOf(book.getContentId()), book.getRootPath());

                            try {
                                book.setBookData(EpubViewerParamUtil.createNewBase64FromObject(viewerParam));
                                newEBookDBHelper.updateBookById(String.valueOf(book.getContentId()), book.getBookData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Books with DRM ECO cannot open without a MOA license, even when the
                        // file is present.
                        if(epubFile.getDrmName().equalsIgnoreCase("ECO") && String.valueOf(epubFile.getMoaLicense()).trim().length() == 0) {
                            CommonUtil.showMsgWindow(mActivity, "알림", "전자책 라이센스 정보가 없습니다.\n반납 후 다시 대출해 주세요.", "확인");
                            return;
                        }

                        // The viewer gets the encoded book data as an extra plus a bundle with the
                        // DRM name, epub file name, directory name resource, library code and MOA
                        // license.
                        Intent intent = new Intent(mParent, TestViewer.class);
                        intent.putExtra("EPUB_BOOK_DATA", book.getBookData());
                        Bundle bundle = new Bundle();
                        bundle.putString("drmType", epubFile.getDrmName());
                        bundle.putString("epubFileName", epubFile.getEpubFileName());
                        bundle.putString("filePath", mParent.getResources().getString(R.string.sdcard_dir_name));
                        bundle.putString("opmsLibSeq", epubFile.getOpmsLibcode());
                        bundle.putString("moaLicense", epubFile.getMoaLicense());
                        intent.putExtras(bundle);
                        mParent.startActivity(intent);

                    } else {
                        // 다운로드 알림 창 띄우기
                        new AlertDialog.Builder(mParent)
                                .setTitle("알림")
                                .setMessage(lentBook.getPdName()+"을(를) 다운로드 받으시겠습니까?")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Without an ebook user id the dialog closes and no
                                        // download starts.
                                        String userId = CommonUtil.getEbookUserId(mActivity);
                                        if(userId == null || userId.length() == 0) {
                                            return;
                                        }

                                        mParent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        // On success a LENTBOOK_REFRESH broadcast tells the shelf
                                        // to reload; the task's message is shown whether it
                                        // succeeded or not.
                                        new EBookDownLoadAsyncTask(mParent, lentBook, "", null, new SimpleApiCallback() {
                                            @Override
                                            public void onResult(boolean isSuccess, String message) {
                                                if(isSuccess) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("kr.or.jaldavo.ebookread.LENTBOOK_REFRESH");
                                                    mActivity.sendBroadcast(intent);
                                                }

                                                showMsgDialog("알림", message, "확인");
                                            }
                                        }).execute("", lentBook.getEpubId(),lentBook.getDrmName());
                                        mParent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                })
                                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }

            }
        });

        // Runs on the reply of the web request: parses the body into mDoc and closes the progress
        // dialog opened by Util.showDialog before the request.
        ResponseHandler<Document> mResponseHandler = new ResponseHandler<Document>() {
            @Override
            public Document handleResponse(HttpResponse response)
                    throws ClientProtocolException, IOException {
                mDoc = Util.makeXmlDocument(response.getEntity().getContent());
                Util.dismissDialog();
                return mDoc;
            }
        };

        // Runs after a return or extension request; without a parsed reply it does nothing,
        // otherwise it broadcasts a shelf refresh and shows the server message.
        final Runnable mUiWorker = new Runnable() {
            // 반납/연장 요청 후
            @Override
            public void run() {
                if (mDoc == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("kr.or.jaldavo.ebookread.LENTBOOK_REFRESH");
                mActivity.sendBroadcast(intent);

                // Expects the reply to hold a Message element whose first child carries the text.
                String msg = mDoc.getElementsByTagName("Message").item(0)
                        .getFirstChild().getNodeValue();
                Toast.makeText(mParent, msg, Toast.LENGTH_SHORT).show();


                // mMode is read at this point, so it reflects whichever return or extension button
                // was pressed last.
                if (mMode.equals("return")) {
                    String result = mDoc.getElementsByTagName("ResultCode").item(0).getFirstChild().getNodeValue();
                    // Only a ResultCode of "Y" removes local data; other codes leave the files and
                    // database rows in place.
                    if (result.equals("Y")) {
                        EBookDBHelper dbHelper = new EBookDBHelper(mActivity);
                        BookInfoForm ebook = dbHelper.getEpubFile(lentBook.getEpubId());

                        // 폴더 삭제
                        if(ebook != null) {
                            // The folder is the app's internal files directory, then the
                            // sdcard_dir_name string, then the epub file name, e.g. files dir F,
                            // dir name D and file name N give F/D/N.
                            String xhtmlFilePath = mActivity.getFilesDir().getAbsolutePath() + "/" + Util.getString(mActivity, R.string.sdcard_dir_name)
                                    + "/" + ebook.getEpubFileName();
                            File xhtmlFolder = new File(xhtmlFilePath);
                            if(xhtmlFolder.exists()) {
                                Util.deleteFileAndDirectory(xhtmlFolder);
                            }

                            // 압축파일 삭제
                            if(ebook.getDrmName() != null && ebook.getDrmName().equals(DRMName.YES24)) {
                                dbHelper.deleteEpubFileYES24(lentBook.getEpubId());
                                newEBookDBHelper.deleteBook(lentBook.getEpubId());
                            } else if(ebook.getDrmName() != null && ebook.getDrmName().startsWith(DRMName.OPMS)) {
                                dbHelper.deleteEpubFileOPMS(lentBook.getOpmsLibcode());
                                newEBookDBHelper.deleteBook(lentBook.getEpubId());
                            } else if(ebook.getDrmName() != null && ebook.getDrmName().equals(DRMName.ECO_MOA)) {
                                dbHelper.deleteEpubFileYES24(lentBook.getEpubId());
                                newEBookDBHelper.deleteBook(lentBook.getEpubId());
                            }
                        }

                    }
                }
            }
        };

        return_ebook.setOnClickListener(new View.OnClickListener() {
            // Label used for the ebook dialog title, message and button, set when the click
            // matches returnButtonId.
            String description;
            @Override
            public void onClick(View v) {

                // Audiobook return: after confirmation the listening log is deleted for the
                // original user id, the stored files and DB rows are handled by
                // executeAudiobookReturn, and the shelf fragment is replaced so the list reloads.
                if (getItem(position).getBookDivision().equals("audio")){
                    new AlertDialog.Builder(mActivity)
                            .setTitle("알림(오디오북)")
                            .setMessage(lentBook.getPdName() + "를 반납하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    String userID = CommonUtil.getOrigenalUserId(mActivity);
                                    AudioBookStatistic.delLog(mActivity, lentBook.getGoodsId(), userID);
                                    executeAudiobookReturn(lentBook.getGoodsId());
                                    MyShelfFragment newFragment = new MyShelfFragment();
                                    Util.startFragment(mActivity, R.id.fragment_container, newFragment);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                            })
                            .show();
                }else if (getItem(position).getBookDivision().equals("book")){
                    // For ebook rows the return button always matches returnButtonId, so mode becomes
                    // "return".
                    if (v.getId() == returnButtonId) {
                        mMode = "return";
                        description = "반납";
                    }
                    // Sends mode, goods id and user id to the web service with a progress dialog
                    // shown; the reply flows through mResponseHandler and then mUiWorker.
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            List<WebParam> urlparams = new ArrayList<WebParam>();
                            String userId = CommonUtil.getEbookUserId(mActivity);
                            urlparams.add(new WebParam("mode", mMode));
                            urlparams.add(new WebParam("goods_id", lentBook.getGoodsId()));
                            urlparams.add(new WebParam("user_id", userId));
                            Util.showDialog();
                            Util.requestWebservice(mParent, "xml_action.asp",
                                    urlparams, mResponseHandler, mUiWorker);
                            dialogInterface.dismiss();
                        }
                    };
                    // The dialog is built after description is set, so its title reads the return
                    // label.
                    new AlertDialog.Builder(mParent)
                            .setTitle(description+" (전자책)")
                            .setMessage(lentBook.getPdName()+"를 "+ description +"하시겠습니까?")
                            .setPositiveButton(description, ok)
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                            })
                            .show();
                }
            }
        });

        sten_ebook.setOnClickListener(new View.OnClickListener() {
            // Label for the extension dialog, set when the click matches extendButtonId.
            String description;
            @Override
            public void onClick(View v) {
                // Matching ignores case and "ic" is checked last, so it wins: "CS12" gives true,
                // "csic" and "AB1" give false.
                isContent = false;
                if ((lentBook.getGoodsId()).matches("(?i).*cs.*")){ //회차듣기
                    isContent = true;
                }
                if ((lentBook.getGoodsId()).matches("(?i).*ic.*")) {
                    isContent = false;
                }

                // Non-content audiobooks open the popup with "myStudyListen" and content
                // audiobooks with "realtime"; both use request code 1 on the fragment activity so
                // the result returns there.
                if (getItem(position).getBookDivision().equals("audio") && isContent == false){
                    Intent audiobookMenu = new Intent(mActivity, AudioBookMenuDownLoadPopupActivity.class);
                    audiobookMenu.putExtra("goodsid", lentBook.getGoodsId());
                    audiobookMenu.putExtra("division", "myStudyListen");
                    mActivity.startActivityForResult(audiobookMenu, 1);
                }else if (getItem(position).getBookDivision().equals("audio") && isContent == true){
                    Intent audiobookMenu = new Intent(mActivity, AudioBookMenuDownLoadPopupActivity.class);
                    audiobookMenu.putExtra("goodsid", lentBook.getGoodsId());
                    audiobookMenu.putExtra("division", "realtime");
                    mActivity.startActivityForResult(audiobookMenu, 1);
                }else if (getItem(position).getBookDivision().equals("book")){
                    // Ebook rows turn this button into an extension request, which reuses the same
                    // handler and UI worker as the return request.
                    if (v.getId() == extendButtonId) {
                        mMode = "extension";
                        description = "연장";
                    }
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            List<WebParam> urlparams = new ArrayList<WebParam>();
                            String userId = CommonUtil.getEbookUserId(mActivity);
                            urlparams.add(new WebParam("mode", mMode));
                            urlparams.add(new WebParam("goods_id", lentBook.getGoodsId()));
                            urlparams.add(new WebParam("user_id", userId));
                            Util.showDialog();
                            Util.requestWebservice(mParent, "xml_action.asp",
                                    urlparams, mResponseHandler, mUiWorker);
                        }
                    };
                    // A null negative listener still closes the dialog, since AlertDialog buttons
                    // dismiss it by default.
                    new AlertDialog.Builder(mParent).setTitle(description)
                            .setMessage(description +" 하시겠습니까?")
                            .setPositiveButton(description, ok)
                            .setNegativeButton("취소", null)
                            .show();
                }
            }
        });

        return v;
    }

    /**
     * Title and id come from currentAudiobook as it stands when this is called; getView replaces
     * it with a new DTO for every row.
     */
    public void audiobookReturn(){
        new AlertDialog.Builder(mActivity)
                .setTitle("알림(오디오북)")
                .setMessage(currentAudiobook.getMaintitle()+"를 반납하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The main id is used as the goods id, so the same deletion and database
                        // update as a row's return button apply.
                        executeAudiobookReturn(currentAudiobook.getMainid());
                        // A new shelf fragment replaces the current one so the returned book
                        // disappears from the list.
                        MyShelfFragment newFragment = new MyShelfFragment();
                        Util.startFragment(mActivity, R.id.fragment_container, newFragment);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                })
                .show();
    }

    /**
     * Deletes each stored file listed for the goods id with the "Y" flag, ignoring the result of
     * each delete so a missing file does not stop the loop, then marks the audiobook returned; an
     * empty list only updates the database.
     */
    public void executeAudiobookReturn(String goodsID){
        ArrayList<MyAudioBookDTO> arList = audiobookDBHelper.getSubAudioBookList(goodsID, "Y");
        for(int i=0;i<arList.size();i++){
            File myFile = new File(arList.get(i).getFilepath());
            myFile.delete();
        }
        audiobookDBHelper.returnAudiobook(goodsID);
    }

    /**
     * Plain notice on the parent activity whose single button only closes it.
     */
    private void showMsgDialog(String title, String message, String confirmButtonText) {
        new AlertDialog.Builder(mParent)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmButtonText, null)
                .show();
    }

    /**
     * Changes the static flag for every adapter instance at once.
     */
    public static void setCanViewerExe(boolean can) {
        mCanViewerExe = can;
    }
}
