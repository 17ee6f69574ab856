/*
 * Stand-in for the vendor EPUB3 viewer module's viewer screen (kr.co.smartandwise.eco_epub3_module), a renderer no
 * registry serves: a plain viewer. It reads EPUB_BOOK_DATA (the Base64 viewer parameter), finds the book's spine
 * through META-INF/container.xml and the OPF, and shows one spine item's text at a time with 이전/다음 buttons. Before
 * it reads an item it calls onPrepareSpine(idref) (the app decrypts it there); after showing it, onDataUpdate(content
 * id, parameter with the item read) lets the app save the reading place.
 */
package kr.co.smartandwise.eco_epub3_module.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;
import kr.co.smartandwise.eco_epub3_module.Util.EpubViewerParamUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class EpubViewerActivity extends Activity {
    private EpubViewerParam param;
    private final List<String> spine = new ArrayList<String>();
    private final Map<String, File> files = new HashMap<String, File>();
    private int current;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            param = EpubViewerParamUtil.createObjectFromBase64(getIntent().getStringExtra("EPUB_BOOK_DATA"));
        } catch (Exception e) {
            fail("책 정보를 읽을 수 없습니다.");
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(this);
        Button prev = new Button(this);
        prev.setText("이전");
        prev.setOnClickListener(v -> show(current - 1));
        Button next = new Button(this);
        next.setText("다음");
        next.setOnClickListener(v -> show(current + 1));
        buttons.addView(prev);
        buttons.addView(next);
        textView = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(textView);
        root.addView(buttons);
        root.addView(scroll);
        setContentView(root);
    }

    /** The book is opened once the subclass has finished its own onCreate. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (param == null || !spine.isEmpty()) {
            return;
        }
        try {
            File rootDir = new File(param.getBookRootPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document container = factory.newDocumentBuilder().parse(new File(rootDir, "META-INF/container.xml"));
            String opfPath = ((Element) container.getElementsByTagName("rootfile").item(0)).getAttribute("full-path");
            File opf = new File(rootDir, opfPath);
            Document doc = factory.newDocumentBuilder().parse(opf);
            Map<String, String> hrefs = new HashMap<String, String>();
            NodeList items = doc.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            }
            NodeList refs = doc.getElementsByTagName("itemref");
            for (int i = 0; i < refs.getLength(); i++) {
                String idref = ((Element) refs.item(i)).getAttribute("idref");
                spine.add(idref);
                files.put(idref, new File(opf.getParentFile(), hrefs.get(idref)));
            }
            int start = spine.indexOf(param.getLastIdref());
            show(start < 0 ? 0 : start);
        } catch (Exception e) {
            fail("책을 열 수 없습니다.");
        }
    }

    private void show(int index) {
        if (index < 0 || index >= spine.size()) {
            return;
        }
        String idref = spine.get(index);
        onPrepareSpine(idref);
        try {
            String xhtml = new String(Files.readAllBytes(files.get(idref).toPath()), StandardCharsets.UTF_8);
            xhtml = xhtml.replaceAll("(?s)<head.*?</head>", "");
            textView.setText(Html.fromHtml(xhtml, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        } catch (Exception e) {
            fail("본문을 읽을 수 없습니다.");
            return;
        }
        current = index;
        param.setLastIdref(idref);
        try {
            onDataUpdate(param.getContentId(), EpubViewerParamUtil.createNewBase64FromObject(param));
        } catch (Exception e) {
            onErrorActivityFinish(String.valueOf(e));
        }
    }

    private void fail(String message) {
        onErrorActivityFinish(message);
        finish();
    }

    public EpubViewerParam getEpubViewerParam() {
        return param;
    }

    @Override
    public void onBackPressed() {
        onExitBackPressed();
        finish();
    }

    public void onErrorActivityFinish(String errMessage) {
    }

    public void onExitBackPressed() {
    }

    protected void onDataUpdate(String loc, String ch) {
    }

    public void onPrepareSpine(String idref) {
    }

    public void onObserver_AddBookMark(Context context, int chapterIndex, String bookMarkText, String pageinfo, String cfi, Date insertDt) {
    }

    public void onObserver_AddHighlight(Context context, int chapterIndex, String highlightedText, String pageinfo, String cfi, String chapterTitle, String color, Date insertDt) {
    }

    public void onObserver_DeleteBookMark(Context context, int wordCount) {
    }

    public void onObserver_DeleteHighlight(Context context, int wordCount) {
    }

    public void onObserver_ModifyHighlight(Context context, int wordCount, String MemoString, String color, Date insertDt) {
    }
}
