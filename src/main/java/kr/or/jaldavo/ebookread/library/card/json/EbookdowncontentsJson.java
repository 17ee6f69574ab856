/*
 * Downloads JSON arrays over HTTP and turns each array element into one of four audio value
 * objects, matching each key case-insensitively to a setter. Each public get method connects to
 * the given URL, reads the whole body, decodes it as UTF-8 and parses it as a JSONArray. It then
 * passes every key and its string value to the setData overload chosen by the VO type. The detail
 * and stream overloads unwrap a nested array by recursing over its first object into the same VO.
 * The methods share no state; each returns null when the request or the outer parse fails.
 */
package kr.or.jaldavo.ebookread.library.card.json;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kr.or.jaldavo.ebookread.library.card.model.EBookdetailaudioVO;
import kr.or.jaldavo.ebookread.library.card.model.EBookdownloadaudioListVO;
import kr.or.jaldavo.ebookread.library.card.model.EBookremainaudioListVO;
import kr.or.jaldavo.ebookread.library.card.model.EBookstreamaudioListVO;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls; each call opens and reads its
 * own connection.
 */
public class EbookdowncontentsJson {
    public EbookdowncontentsJson(){

    }

    /**
     * Returns one remain VO per element of the top-level array, or null for a bad URL, a network
     * error, a non-200 status or a body that is not a JSON array.
     */
    public ArrayList<EBookremainaudioListVO> getremainList(String setURL) {
        ArrayList<EBookremainaudioListVO> arrDataList = null;
        InputStream inputStream = null;
        String result = "";

        try {

            //HTTP객체 생성
            URL url = new URL(setURL);
            // openConnection only prepares the request; connect() below sends it, and
            // getResponseCode() waits for the reply.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // With output disabled nothing is written, so the request stays a bodyless GET.
            conn.setDoOutput(false);
            conn.connect();

            // Any status other than 200 skips the body entirely, leaving the returned list null.
            if(conn.getResponseCode() == conn.HTTP_OK ) {

                inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                // 20*1024 is only the starting capacity; the buffer grows as needed, so bodies
                // longer than 20 KB are kept whole.
                ByteArrayBuffer baf = new ByteArrayBuffer(20*1024);
                int current = 0;
                // read returns -1 only at end of stream; each pass appends exactly the count read,
                // so a 2500-byte body arrives as 1024 + 1024 + 452.
                while((current = inputStream.read(buffer)) > -1) {
                    baf.append(buffer, 0, current);
                }
                // Decoding once after the full read keeps multi-byte UTF-8 characters intact when
                // they are split across two 1024-byte reads.
                result = new String(baf.toByteArray(), "UTF-8");

                EBookremainaudioListVO bVo = null;
                try {
                    JSONArray ja = new JSONArray(result);
                    // The list is created before the loop, so "[]" yields an empty list rather
                    // than null, and an error partway through returns the elements already added.
                    arrDataList = new ArrayList<EBookremainaudioListVO>();

                    for (int i=0; i< ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);
                        bVo = new EBookremainaudioListVO();
                        // If a key appears more than once for one VO, whichever setter call comes
                        // later in iteration wins.
                        Iterator keys = jo.keys();
                        while(keys.hasNext()) {
                            String key = (String)keys.next();
                            // getString gives the value's text form, so a number or a nested array
                            // reaches setData as a string.
                            setData(bVo, key, jo.getString(key));
                        }
                        arrDataList.add(bVo);
                    }
                }catch(JSONException e) {
                    // The whole response body is logged, which helps show which part of it failed
                    // to parse.
                    Log.e("log_tag", "Error parsing data "+e.toString());
                    Log.e("log_tag", "Failed data was:\n" + result);
                }

            }

        }catch (Exception ex) {
            // A malformed setURL or an I/O failure lands here; the list is null unless parsing had
            // already begun.
            ex.printStackTrace();
        } finally {
            // The stream is opened only for a 200 response, so the null check covers every other
            // path.
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            }catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return arrDataList;
    }

    /**
     * Works like getremainList, but also stamps each detail VO with the device's current date.
     */
    public ArrayList<EBookdetailaudioVO> getdetailList(String setURL) {
        ArrayList<EBookdetailaudioVO> arrDataList = null;
        InputStream inputStream = null;
        String result = "";

        try {

            //HTTP객체 생성
            URL url = new URL(setURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            if(conn.getResponseCode() == conn.HTTP_OK ) {

                inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                ByteArrayBuffer baf = new ByteArrayBuffer(20*1024);
                int current = 0;
                while((current = inputStream.read(buffer)) > -1) {
                    baf.append(buffer, 0, current);
                }
                result = new String(baf.toByteArray(), "UTF-8");

                EBookdetailaudioVO bVo = null;
                try {
                    JSONArray ja = new JSONArray(result);
                    arrDataList = new ArrayList<EBookdetailaudioVO>();

                    for (int i=0; i< ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);
                        bVo = new EBookdetailaudioVO();
                        Iterator keys = jo.keys();
                        while(keys.hasNext()) {
                            String key = (String)keys.next();
                            // This overload can throw JSONException for a bad detailvolume value;
                            // the catch below then stops the loop and leaves the current VO out of
                            // the list.
                            setData(bVo, key, jo.getString(key));
                        }
                        // The date is read once per element after all keys are set, so elements
                        // from one call normally share the same day string (four-digit year,
                        // two-digit month, two-digit day).
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        String voLoandate = dateFormat.format(date);

                        // None of the setData overloads handles a loan-date key, so this is the
                        // only place the field is set here.
                        bVo.setVoLoanDate(voLoandate);

                        arrDataList.add(bVo);
                    }
                }catch(JSONException e) {
                    Log.e("log_tag", "Error parsing data "+e.toString());
                    Log.e("log_tag", "Failed data was:\n" + result);
                }

            }

        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            }catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return arrDataList;
    }

    /**
     * Same fetch and parse steps as getremainList, producing stream VOs; a streamContentsList
     * value is flattened into its VO.
     */
    public ArrayList<EBookstreamaudioListVO> getstreamList(String setURL) {
        ArrayList<EBookstreamaudioListVO> arrDataList = null;
        InputStream inputStream = null;
        String result = "";

        try {

            //HTTP객체 생성
            URL url = new URL(setURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            if(conn.getResponseCode() == conn.HTTP_OK ) {

                inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                ByteArrayBuffer baf = new ByteArrayBuffer(20*1024);
                int current = 0;
                while((current = inputStream.read(buffer)) > -1) {
                    baf.append(buffer, 0, current);
                }
                result = new String(baf.toByteArray(), "UTF-8");

                EBookstreamaudioListVO bVo = null;
                try {
                    JSONArray ja = new JSONArray(result);
                    arrDataList = new ArrayList<EBookstreamaudioListVO>();

                    for (int i=0; i< ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);
                        bVo = new EBookstreamaudioListVO();
                        Iterator keys = jo.keys();
                        while(keys.hasNext()) {
                            String key = (String)keys.next();
                            // A streamContentsList value that is not array text, or is an empty
                            // array, throws here and ends the parse with the elements so far.
                            setData(bVo, key, jo.getString(key));
                        }
                        arrDataList.add(bVo);
                    }
                }catch(JSONException e) {
                    Log.e("log_tag", "Error parsing data "+e.toString());
                    Log.e("log_tag", "Failed data was:\n" + result);
                }

            }

        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            }catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return arrDataList;
    }

    /**
     * Same fetch and parse steps as the others, producing download VOs whose setData overload
     * never throws JSONException.
     */
    public ArrayList<EBookdownloadaudioListVO> getdownloadList(String setURL) {
        ArrayList<EBookdownloadaudioListVO> arrDataList = null;
        InputStream inputStream = null;
        String result = "";

        try {

            //HTTP객체 생성
            URL url = new URL(setURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            if(conn.getResponseCode() == conn.HTTP_OK ) {

                inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                ByteArrayBuffer baf = new ByteArrayBuffer(20*1024);
                int current = 0;
                while((current = inputStream.read(buffer)) > -1) {
                    baf.append(buffer, 0, current);
                }
                result = new String(baf.toByteArray(), "UTF-8");

                EBookdownloadaudioListVO bVo = null;
                try {
                    JSONArray ja = new JSONArray(result);
                    arrDataList = new ArrayList<EBookdownloadaudioListVO>();

                    for (int i=0; i< ja.length(); i++) {

                        JSONObject jo = ja.getJSONObject(i);
                        bVo = new EBookdownloadaudioListVO();
                        Iterator keys = jo.keys();
                        while(keys.hasNext()) {
                            String key = (String)keys.next();
                            // A downContentsList value is stored as its raw text, not unwrapped.
                            setData(bVo, key, jo.getString(key));
                        }
                        arrDataList.add(bVo);
                    }
                }catch(JSONException e) {
                    Log.e("log_tag", "Error parsing data "+e.toString());
                    Log.e("log_tag", "Failed data was:\n" + result);
                }

            }

        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            }catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return arrDataList;
    }

    /**
     * Keys are compared ignoring case, so "RETCODE" sets the return code; keys not listed are
     * ignored.
     */
    private void setData(EBookremainaudioListVO vo, String key, String value) {
        if(key.equalsIgnoreCase("retCode")) vo.setRetCode(value);
        else if(key.equalsIgnoreCase("remainvolumeCnt")) vo.setRemainvolumeCnt(value);
        else if(key.equalsIgnoreCase("downLimit")) vo.setDownLimit(value);
    }

    /**
     * Throws JSONException when detailvolume is not JSON array text or is an empty array, because
     * getJSONObject(0) then has no element.
     */
    private void setData(EBookdetailaudioVO vo, String key, String value) throws JSONException {
        if(key.equalsIgnoreCase("retCode")) vo.setRetCode(value);
        else if(key.equalsIgnoreCase("detailvolume")) {
            // nested array: fields of its first object are applied to the same VO
            JSONArray jainner = new JSONArray(value);
            // Only the first nested object is read; any further elements of the array are ignored.
            JSONObject joinner = jainner.getJSONObject(0);
            Iterator keysinner = joinner.keys();
            while(keysinner.hasNext()) {
                String keyinner = (String)keysinner.next();
                // Nested keys run through this same chain, so a nested detailvolume key would
                // recurse again, and nested fields overwrite top-level ones already set.
                setData(vo, keyinner, joinner.getString(keyinner));
            }
        }
        else if(key.equalsIgnoreCase("voId")) vo.setVoId(value);
        else if(key.equalsIgnoreCase("voTitle")) vo.setVoTitle(value);
        else if(key.equalsIgnoreCase("voWriterNm")) vo.setVoWriterNm(value);
        else if(key.equalsIgnoreCase("voPublisherNm")) vo.setVoPublisherNm(value);
        else if(key.equalsIgnoreCase("voTotalSize")) vo.setVoTotalSize(value);
        else if(key.equalsIgnoreCase("voCompose")) vo.setVoCompose(value);
        else if(key.equalsIgnoreCase("isHold")) vo.setIsHold(value);
        else if(key.equalsIgnoreCase("voTotalStory")) vo.setVoTotalStory(value);
        else if(key.equalsIgnoreCase("voPlayTime")) vo.setVoPlayTime(value);
        else if(key.equalsIgnoreCase("imageUrl")) vo.setImageUrl(value);
        else if(key.equalsIgnoreCase("voPreview")) vo.setVoPreview(value);
        else if(key.equalsIgnoreCase("previewUrl")) vo.setPreviewUrl(value);
        else if(key.equalsIgnoreCase("lvTypeUrl")) vo.setLvTypeUrl(value);
        else if(key.equalsIgnoreCase("remainvolumeCnt")) vo.setRemainvolumeCnt(value);
        else if(key.equalsIgnoreCase("validDate")) vo.setValidDate(value);
        else if(key.equalsIgnoreCase("downLimit")) vo.setDownLimit(value);
    }

    /**
     * Mirrors the detail overload: streamContentsList is unwrapped from its first element, and
     * other keys map directly to setters.
     */
    private void setData(EBookstreamaudioListVO vo, String key, String value) throws JSONException {
        if(key.equalsIgnoreCase("retCode")) vo.setRetCode(value);
        else if(key.equalsIgnoreCase("streamContentsList")) {
            // nested array: fields of its first object are applied to the same VO
            JSONArray jainner = new JSONArray(value);
            // An empty streamContentsList array throws here, since index 0 does not exist.
            JSONObject joinner = jainner.getJSONObject(0);
            Iterator keysinner = joinner.keys();
            while(keysinner.hasNext()) {
                String keyinner = (String)keysinner.next();
                // Nested fields land on the same VO as the top-level ones, so one array element
                // always yields exactly one VO.
                setData(vo, keyinner, joinner.getString(keyinner));
            }
        }
        else if(key.equalsIgnoreCase("downurl")) vo.setDownurl(value);
        else if(key.equalsIgnoreCase("filesize")) vo.setFilesize(value);
        else if(key.equalsIgnoreCase("installmentId")) vo.setInstallmentId(value);
        else if(key.equalsIgnoreCase("intitle")) vo.setIntitle(value);
        else if(key.equalsIgnoreCase("playtime")) vo.setPlaytime(value);
        else if(key.equalsIgnoreCase("streamurl")) vo.setStreamurl(value);
        else if(key.equalsIgnoreCase("voId")) vo.setVoId(value);
    }

    /**
     * Unlike the stream overload, this one copies downContentsList as a plain string, so it cannot
     * throw.
     */
    private void setData(EBookdownloadaudioListVO vo, String key, String value) {
        if (key.equalsIgnoreCase("downContentsList"))
            vo.setDownContentsList(value);
        else if (key.equalsIgnoreCase("downurl")) vo.setDownurl(value);
        else if (key.equalsIgnoreCase("filesize")) vo.setFilesize(value);
        else if (key.equalsIgnoreCase("installmentId")) vo.setInstallmentId(value);
        else if (key.equalsIgnoreCase("intitle")) vo.setIntitle(value);
        else if (key.equalsIgnoreCase("playtime")) vo.setPlaytime(value);
        else if (key.equalsIgnoreCase("streamurl")) vo.setStreamurl(value);
        else if (key.equalsIgnoreCase("downPrefixPath"))
            vo.setDownPrefixPath(value);
        else if (key.equalsIgnoreCase("voId")) vo.setVoId(value);
        else if (key.equalsIgnoreCase("retCode")) vo.setRetCode(value);
    }

    /**
     * Returns the parsed array, or null after printing the stack trace when the text is not a JSON
     * array.
     */
    private JSONArray getJSonArray(String result){
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }
}
