/*
 * Checks whether a URL answers an HTTP GET with status 200, returning "Y" for 200, "N" for any
 * other status, and null when parsing or connecting throws.
 */
package eco.app.ebook.viewer;

import java.net.HttpURLConnection;
import java.net.URL;

public class OPMSCommonParser {

	public String getResult(String movefileUrl) {
		try {
            URL url = new URL(movefileUrl.trim());  
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
            conn.setDoInput(true);  
            conn.setDoOutput(false);  
            conn.connect();  

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	return "Y";
            } else {
            	return "N";
            }            
		}catch (Exception e) {
			// any failure yields null
		}
		return null;
	}

}
