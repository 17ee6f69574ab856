/*
 * Sends a GET to the given login URL and returns the response body as trimmed text. It returns
 * null when the status is not 200 or any exception occurs.
 */
package kr.or.jaldavo.ebookread.library.login.parser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginNetwork {
    public String getLoginResult(String apiUrl) {
        String loginResult = null;
        HttpURLConnection conn;

        URL url;
        InputStream is;

        try {
            url = new URL(apiUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setConnectTimeout(10000);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200 OK
                is = conn.getInputStream();
                byte[] byteBuffer = new byte[1024];
                int length;

                StringBuffer sbTemp = new StringBuffer();

                // Reads in 1024-byte chunks until read returns -1 or 0, and decodes each chunk on
                // its own with the platform default charset.
                while ((length = is.read(byteBuffer)) > 0) {
                    sbTemp.append(new String(byteBuffer, 0, length));
                }

                // Trimming drops surrounding whitespace such as a trailing newline, so a body of
                // "Y\n" is returned as "Y" and matches the dialog's equality check.
                return sbTemp.toString().trim();

            } // end of if

        } catch (Exception e) {
            loginResult = null;
            e.printStackTrace();
        } // end of try

        return loginResult;
    }
}
