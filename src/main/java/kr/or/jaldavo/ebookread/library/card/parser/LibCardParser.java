/*
 * Fetches a library card description over HTTP GET and copies its XML element texts onto a
 * LibCard. getLibCard reads the body only on a 200 response, through a namespace-aware pull
 * parser. The card object is created when the card image start tag appears, so elements before
 * that tag are ignored. Any exception ends parsing, and the method returns the card filled so far,
 * or null.
 */
package kr.or.jaldavo.ebookread.library.card.parser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.or.jaldavo.ebookread.library.card.model.LibCard;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LibCardParser {
    public LibCard getLibCard(String apiUrl) {
        LibCard libCard = null;
        HttpURLConnection conn = null;

        URL url;
        XmlPullParserFactory factory;
        XmlPullParser parser;

        try {
            url = new URL(apiUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // Only the connect phase is bounded, at 10000 ms; reading the body uses the
            // connection's default read timeout.
            conn.setConnectTimeout(10000);
            conn.connect();

            if (conn.getResponseCode() == 200) { // 200 OK
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                parser = factory.newPullParser();
                // InputStreamReader is built without a charset, so the body is decoded with the
                // platform default charset.
                parser.setInput(new InputStreamReader(conn.getInputStream()));

                String tag = null;
                // 1 while inside a start tag, 0 after its end tag
                int flag = 0;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            // Resetting to 0 and then incrementing makes flag exactly 1 after
                            // every start tag, so the text event that follows any start tag
                            // qualifies.
                            flag = 0;
                            if (tag.equals("회원증이미지")) {

                                // If the image tag appears again, a fresh card replaces the old
                                // one, and fields stored before that point are lost.
                                libCard = new LibCard();
                            }
                            flag++;
                            break;
                        case XmlPullParser.TEXT:
                            // Text is stored only when a card exists and the previous event was a
                            // start tag. For example, a name element after the image element has
                            // flag 1 on its text and reaches setUserName, while the whitespace
                            // after its end tag sees flag 0 and is dropped.
                            if (libCard != null && flag == 1) {
                                if (tag.equals("회원증이미지")) {
                                    libCard.setLibCardImage(parser.getText());
                                } else if (tag.equals("이름")) {
                                    libCard.setUserName(parser.getText());
                                } else if (tag.equals("대출자번호")) {
                                    libCard.setUserNo(parser.getText());
                                } else if (tag.equals("대출건수")) {
                                    libCard.setLoanCount(parser.getText());
                                } else if (tag.equals("예약건수")) {
                                    libCard.setReserveCount(parser.getText());
                                } else if (tag.equals("내상태")) {
                                    libCard.setMyState(parser.getText());
                                } else if (tag.equals("대출가능책수")) {
                                    libCard.setPossibleLoanCount(parser.getText());
                                } else if (tag.equals("연체료")) {
                                    libCard.setLateFee(parser.getText());
                                } else if (tag.equals("도서관명")) {
                                    libCard.setLibName(parser.getText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // The closing name is kept in tag, but flag 0 stops it from matching
                            // any setter.
                            tag = parser.getName();
                            flag = 0;
                            break;

                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {

        }
        // Null when the status was not 200, when the image tag never appeared, or when an
        // exception occurred before that tag.
        return libCard;
    }
}
