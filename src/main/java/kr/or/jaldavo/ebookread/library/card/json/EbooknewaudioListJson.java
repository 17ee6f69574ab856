/*
 * Fetches a JSON array over HTTP and flattens the volume lists inside it into EBooknewaudioListVO
 * entries. Both getEbookList overloads follow the same path: connect, accept only a 200 response,
 * read the entire body into memory, decode it, then parse it. The URL text chooses which array to
 * read from each element, "newvolumelist" or "bestvolumelist". Each object in that array passes
 * key by key through setData. The overloads differ only in the charset used to decode the body.
 */
package kr.or.jaldavo.ebookread.library.card.json;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import kr.or.jaldavo.ebookread.library.card.model.EBooknewaudioListVO;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbooknewaudioListJson {

    /**
     * Blocks on the network until the full body is read, then decodes it as UTF-8. Returns null
     * for a non-200 status, a malformed URL, an I/O failure or a body that is not a JSON array. If
     * a later element is malformed, it returns the entries built before that element.
     */
    public ArrayList<EBooknewaudioListVO> getEbookList(String url) {
        InputStream is = null;
        ArrayList<EBooknewaudioListVO> newaudioList = null;
        String result = "";

        try {
            URL u = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();

            urlConn.setDoInput(true);            //인터넷에서 가져올 것이라고 설정
            urlConn.setDoOutput(false);            //우리에게서 인터넷으로 보낼 것이 없다고 설정
            urlConn.connect();                    //서버에 연결한다.

            // Returning here leaves is null, so the finally block has nothing to close.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = urlConn.getInputStream();
            } else {
                return null;
            }

			/* byte 형식으로 읽어와서 그대로 바이트 형식으로 result 를 만든다 */
            byte[] tmpContent = new byte[1024];
            // Only an initial capacity: appending 1024-byte chunks grows it, so a 50000-byte body
            // is still read in full.
            ByteArrayBuffer content_byte = new ByteArrayBuffer(1024 * 20);
            while (true) {
                int rsize = is.read(tmpContent);
                if (rsize > -1) {
                    content_byte.append(tmpContent, 0, rsize);
                } else {
                    break;
                }
            }
			/* result 를 만든다 */
            result = new String(content_byte.toByteArray(), "UTF-8");

            try {
                JSONArray jArray = new JSONArray(result);
                // Created only after the outer array parses, so an unparseable body gives null
                // rather than an empty list.
                newaudioList = new ArrayList<EBooknewaudioListVO>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    JSONArray jArray2 = new JSONArray();

                    // The test looks for "new" anywhere in the URL, including the host, path or
                    // query, so a URL containing "news" also reads "newvolumelist". A missing key
                    // throws JSONException and stops parsing with the earlier entries kept.
                    if (url.contains("new")) {
                        //URL에 new가 포함되어있으면 newvolumelist를 읽어온다.
                        jArray2 = json_data.getJSONArray("newvolumelist");
                    } else {
                        //URL에 new가 포함되어있지 않으면 bestvolumelist를 읽어온다.
                        jArray2 = json_data.getJSONArray("bestvolumelist");
                    }

                    for (int j = 0; j < jArray2.length(); j++) {
                        EBooknewaudioListVO ebook = new EBooknewaudioListVO();
                        JSONObject json_data2 = jArray2.getJSONObject(j);

                        for (Iterator iterator = json_data2.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            // Every key of the volume object is offered to setData, and keys it
                            // does not recognise are skipped.
                            setData(ebook, key, json_data2.getString(key));
                        }
                        newaudioList.add(ebook);
                    }


                }

            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
                Log.e("log_tag", "Failed data was:\n" + result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null result means no usable response, while an empty list means the array parsed but
        // held no volumes.
        return newaudioList;
    }

    /**
     * Same flow as the UTF-8 version, but it decodes with the caller's charset name, such as
     * "EUC-KR". An unsupported name throws UnsupportedEncodingException, which the outer handler
     * catches, so the method returns null.
     */
    public ArrayList<EBooknewaudioListVO> getEbookList(String url, String enc) {
        InputStream is = null;
        ArrayList<EBooknewaudioListVO> newaudioList = null;
        String result = "";

        try {
            URL u = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
            urlConn.setDoInput(true);            //인터넷에서 가져올 것이라고 설정
            urlConn.setDoOutput(false);            //우리에게서 인터넷으로 보낼 것이 없다고 설정
            urlConn.connect();                    //서버에 연결한다.

            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = urlConn.getInputStream();
            } else {
                return null;
            }


			/* byte 형식으로 읽어와서 그대로 바이트 형식으로 result 를 만든다 */
            byte[] tmpContent = new byte[1024];
            ByteArrayBuffer content_byte = new ByteArrayBuffer(1024 * 20);
            while (true) {
                int rsize = is.read(tmpContent);
                if (rsize > -1) {
                    content_byte.append(tmpContent, 0, rsize);
                } else {
                    break;
                }
            }
			/* result 를 만든다 */
            result = new String(content_byte.toByteArray(), enc);

            try {
                JSONArray jArray = new JSONArray(result);
                newaudioList = new ArrayList<EBooknewaudioListVO>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    JSONArray jArray2 = new JSONArray();
                    // Same substring rule as the other overload, applied again for each element of
                    // the outer array.
                    if (url.contains("new")) {
                        jArray2 = json_data.getJSONArray("newvolumelist");
                    } else {
                        jArray2 = json_data.getJSONArray("bestvolumelist");
                    }

                    for (int j = 0; j < jArray2.length(); j++) {
                        EBooknewaudioListVO ebook = new EBooknewaudioListVO();
                        JSONObject json_data2 = jArray2.getJSONObject(j);

                        for (Iterator iterator = json_data2.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            setData(ebook, key, json_data2.getString(key));
                        }
                        newaudioList.add(ebook);
                    }


                }

            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
                Log.e("log_tag", "Failed data was:\n" + result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newaudioList;
    }

    /**
     * Keys are compared whole and ignoring case, so "VOPLAYTIME" fills the play time. The writer
     * name is taken only from the key "voWriter", and fields whose keys are absent keep their
     * defaults.
     */
    private void setData(EBooknewaudioListVO ebook, String key, String value) {
        if (key.equalsIgnoreCase("imageUrl")) {
            ebook.setImageUrl(value);
        } else if (key.equalsIgnoreCase("voId")) {
            ebook.setVoId(value);
        } else if (key.equalsIgnoreCase("voTitle")) {
            ebook.setVoTitle(value);
        } else if (key.equalsIgnoreCase("voWriter")) {
            ebook.setVoWriterNm(value);
        } else if (key.equalsIgnoreCase("voPublisherNm")) {
            ebook.setVoPublisherNm(value);
        } else if (key.equalsIgnoreCase("voPlaytime")) {
            ebook.setVoPlayTime(value);
        }
    }

    private JSONArray getJSonArray(String result) {
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

}
