/*
 * Downloads an XML document and builds a list of category records from it. getCategory streams the
 * response through a pull parser, opening a new EBookCategoryVO at each PARAMETER element whose
 * first attribute names a category and adding it to the list when that element closes. The
 * PARAMETERVALUE text inside is itself an XML fragment, which parseContent parses with a second
 * pull parser to set name, id and count. Any failure ends parsing quietly, and the caller gets the
 * list as built so far, or null.
 */
package eco.app.ebook.viewer;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EBookCategoryParser {

    // PULL 파서를 이용하여 데이터 파싱
    public ArrayList<EBookCategoryVO> getCategory(String urlPath) {

        // Stays null unless the response code is 200 and the parser reaches START_DOCUMENT, so
        // callers must handle null as well as an empty list.
        ArrayList<EBookCategoryVO> categoryVOList = null;		// 반환 변수

        try {
            // 응답을 위한 URL 객체 생성
            URL url = new URL(urlPath);

            // 서버 접속
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);				// 파라미터 입력 여부
            conn.setDoOutput(false);			// 데이터 출력 여부
            // Only the connect step is limited to 10 seconds; no read timeout is set here, so
            // reading waits as long as the connection stays open.
            conn.setConnectTimeout(10000);		// 접속 타임아웃 시간
            conn.connect();						// 접속 수행

            // 응답 결과
            int responseCode = conn.getResponseCode();

            if(responseCode == 200) {	// 접속 성공

                // XML 파서 인스턴스 생성
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                // 파서 생성 및 XML 공급
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new InputStreamReader(conn.getInputStream()));

                int eventType = xpp.getEventType();
                boolean inParameter = false;
                String currentTag = null;

                // 이벤트 발생시 처리 변수
                String name;
                String text;
                boolean validData;
                EBookCategoryVO tagVO = null;

                // 이벤트 응답
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // 반환 변수 인스턴스 생성
                            categoryVOList = new ArrayList<EBookCategoryVO>();
                            break;
                        case XmlPullParser.START_TAG:
                            name = xpp.getName();
                            currentTag = name;

                            if (name.equalsIgnoreCase("PARAMETER")) {
                                // Only the first attribute is checked, e.g. "odp.category.1"
                                // starts a record while "odp.categoryCount" does not; a PARAMETER
                                // with no attributes throws, which ends parsing through the catch
                                // below.
                                text = xpp.getAttributeValue(0);

                                if(text != null && text.contains("odp.category") && !text.contains("Count")) {
                                    inParameter = true;
                                    tagVO = new EBookCategoryVO();		// 카테고리 인스턴스 생성
                                }
                                else {
                                    inParameter = false;
                                }
                            }

                            break;
                        case XmlPullParser.TEXT:
                            name = currentTag;
                            // Text counts only while a matching PARAMETER is open and no end tag
                            // has been seen since, because every END_TAG clears inParameter;
                            // PARAMETERVALUE must therefore come before any other child that
                            // closes.
                            validData = (tagVO != null && inParameter == true);

                            if( validData && name.equalsIgnoreCase("PARAMETERVALUE")){
                                text = xpp.getText().toString().trim();

                                // 카테고리 분석
                                parseContent(tagVO, text);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = xpp.getName();
                            currentTag = name;

                            if(currentTag.equalsIgnoreCase("PARAMETER")) {

                                if(tagVO != null) {		// 유효한 데이터가 있다면......

                                    // A record is added even if parseContent found none of its
                                    // fields.
                                    categoryVOList.add(tagVO);
                                    tagVO = null;
                                }
                            }

                            inParameter = false;
                            break;
                    }

                    eventType = xpp.next();		// 다음 이벤트 응답
                }
            }

        }
        catch (Exception e) {
        }

        return categoryVOList;
    }

    // 응답 태그에 따른 데이터 저장
    private void parseContent(EBookCategoryVO tagVO, String value) throws Exception {

        // Both name tags end up as middle_cate_name wrapped in CDATA so characters such as & or <
        // in a name do not break the parse; e.g.
        // "<main_cate_name>A&B</main_cate_name><main_cate_id>10</main_cate_id>" sets name "A&B"
        // and id "10". If both tags occur, only middle_cate_name is wrapped.
        String tagName;

        // '대분류'에 대한 태그 치환
        if(value.contains("middle_cate_name")) {
            // 태그에 CData 추가
            value = value.replace("<middle_cate_name>", "<middle_cate_name><![CDATA[");
            value = value.replace("</middle_cate_name>", "]]></middle_cate_name>");
        }
        else if(value.contains("main_cate_name")) {
            // 태그에 CData 추가
            value = value.replace("<main_cate_name>", "<middle_cate_name><![CDATA[");
            value = value.replace("</main_cate_name>", "]]></middle_cate_name>");
        }

        // XML 파서 인스턴스 생성
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        // 파서 생성 및 XML 공급
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(value));

        int eventType = xpp.getEventType();
        tagName = "";

        // 이벤트 응답
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = xpp.getName();
                    break;
                case XmlPullParser.END_TAG:
                    tagName = "";
                    break;
                case XmlPullParser.TEXT:
                    // tagName is cleared at every end tag, so whitespace between elements is
                    // skipped; cate_name and cate_id match by substring, category_cnt only
                    // exactly.
                    if( !tagName.equals("") ){

                        if(tagName.contains("cate_name")){
                            // 카테고리 이름
                            tagVO.setCategoryName(xpp.getText());
                        }
                        else if(tagName.contains("cate_id")) {
                            // 카테고리 ID
                            tagVO.setCategoryId(xpp.getText());
                        }
                        else if(tagName.equals("category_cnt")) {
                            // 카테고리 개수

                            if(xpp.getText() != null) {
                                // A non-numeric count throws NumberFormatException, which passes
                                // up to getCategory and stops the whole parse.
                                tagVO.setCategoryCount(Integer.parseInt(xpp.getText()));
                            }
                        }
                    }
            }

            eventType = xpp.next();		// 다음 이벤트 응답
        }
    }
}
