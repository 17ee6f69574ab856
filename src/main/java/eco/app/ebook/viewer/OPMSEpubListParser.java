/*
 * Downloads an XML feed over HTTP and turns each ENTRY element into a LentBook, returning them in
 * document order. A single pull-parser loop handles the events: START_DOCUMENT creates the list,
 * START_TAG records the current tag name and starts a new book on ENTRY, TEXT copies the tag's
 * trimmed text into the matching field, and END_TAG for ENTRY appends the book. The loop shares
 * lent_book, current_tag and isItemTag across events. The method returns null when the response is
 * not 200, and any exception is swallowed, so a failure partway through returns the books appended
 * so far.
 */
package eco.app.ebook.viewer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kr.or.jaldavo.ebookread.myshelf.domain.LentBook;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OPMSEpubListParser
{
    public ArrayList<LentBook> getMyEbookLib(String strUrl)
    {
        // Stays null unless the START_DOCUMENT event is reached, so a non-200 response or a failed
        // connection returns null.
        ArrayList<LentBook> lent_array_list = null;
        // Null until the first ENTRY starts, so feed-level TITLE or ID text before any entry is
        // ignored.
        LentBook lent_book = null;

        // True from a start tag until the next end tag, so text between a closing tag and the next
        // opening tag is not assigned to a field.
        boolean isItemTag = false;
        String current_tag = null;

        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 10000 ms; reading the stream has no timeout
            // set here.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            // Only status 200 is parsed; any other status skips parsing and the method returns
            // null.
            if (urlConnection.getResponseCode() == 200)
            {
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                // With namespace awareness on, getName returns the local name, so a prefixed tag
                // such as atom:entry still matches "ENTRY".
                parserCreator.setNamespaceAware(true);
                XmlPullParser parser = parserCreator.newPullParser();

                parser.setInput(new InputStreamReader(urlConnection.getInputStream()));

                // The first event is START_DOCUMENT, which is what creates the result list before
                // any entry can be added.
                int parserEvent =  parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT)
                {
                    switch (parserEvent)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            {
                                lent_array_list = new ArrayList<LentBook>();
                                break;
                            }
                        case XmlPullParser.START_TAG:
                            {
                                current_tag = parser.getName();
                                if (current_tag.equalsIgnoreCase("ENTRY"))
                                {
                                    lent_book = new LentBook();
                                }

                                if (current_tag.equalsIgnoreCase("LINK"))
                                {
                                    if (lent_book != null)
                                    {
                                        // Relies on TYPE being the first attribute. A LINK with
                                        // too few attributes makes getAttributeName throw, which
                                        // ends parsing with the list built so far.
                                        if (parser.getAttributeName(0).equalsIgnoreCase("TYPE") && parser.getAttributeValue(0).indexOf("application/atom+xml") != -1)
                                        {
                                            if (parser.getAttributeName(1).equalsIgnoreCase("rel"))
                                            {
                                                // alternate links are not used
                                                parser.getAttributeValue(1).equals("alternate");
                                            }
                                        }
                                        else if (parser.getAttributeName(0).equalsIgnoreCase("TYPE") && parser.getAttributeValue(0).contains("image"))
                                        {
                                            // The thumbnail is read from the third attribute by
                                            // position: for <link type="image/jpeg" rel="x"
                                            // href="a.jpg"> it stores "a.jpg".
                                            lent_book.setThumbNail(parser.getAttributeValue(2));
                                        }
                                    }
                                }

                                // Set for every start tag, not only those inside an entry.
                                isItemTag = true;
                                break;
                            }
                        case XmlPullParser.TEXT:
                            {
                                if (lent_book != null)
                                {
                                    if (isItemTag) {
                                        // Compared with the most recent start tag,
                                        // case-insensitively: for example, <title> Book </title>
                                        // stores "Book" as the name.
                                        if (current_tag.equalsIgnoreCase("TITLE"))
                                        {
                                            lent_book.setPdName(parser.getText().toString().trim());
                                        }
                                        else if (current_tag.equalsIgnoreCase("ID"))
                                        {
                                            lent_book.setEpubId(parser.getText().toString().trim());
                                        }
                                        else if (current_tag.equalsIgnoreCase("EXP_DT"))
                                        {
                                            lent_book.setLendingDueDate(parser.getText().toString().trim());
                                        }
                                        else if (current_tag.equalsIgnoreCase("PUBLISHER"))
                                        {
                                            lent_book.setPublisher(parser.getText().toString().trim());
                                        }
                                        else if (current_tag.equalsIgnoreCase("NAME"))
                                        {
                                            // NAME text is stored as the author, and each later
                                            // NAME in the same entry overwrites the earlier one.
                                            lent_book.setAuthor(parser.getText().toString().trim());
                                        }
                                    }
                                }

                                break;
                            }
                        case XmlPullParser.END_TAG:
                            {
                                current_tag = parser.getName();
                                if (current_tag.equalsIgnoreCase("ENTRY"))
                                {
                                    if (lent_book != null)
                                    {
                                        // The list is non-null here because START_DOCUMENT always
                                        // comes before any ENTRY end tag.
                                        lent_array_list.add(lent_book);
                                    }
                                }
                                isItemTag = false;
                                break;
                            }
                    }
                    // Advances to the next event; the loop stops at END_DOCUMENT.
                    parserEvent = parser.next();
                }
            }
        }
        catch (Exception e) {}

        // Null, empty, partial or complete, depending on how far parsing got.
        return lent_array_list;
    }
}
