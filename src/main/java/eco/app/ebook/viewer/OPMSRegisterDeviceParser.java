package eco.app.ebook.viewer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registers the device with OPMS (a GET of RegDevice.aspx) and reads the Result and Message of its XML reply.
 */
public class OPMSRegisterDeviceParser {

	/**
	 * @return the reply's values, or null when the request fails or the status is not 200
	 */
	public OPMSRegisterDeviceVO getRegisterDeviceResult(String urlPath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlPath.trim()).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			OPMSRegisterDeviceVO vo = new OPMSRegisterDeviceVO();
			String tagName = "";
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					tagName = "";
				} else if (eventType == XmlPullParser.TEXT) {
					if (tagName.equalsIgnoreCase("Result"))
						vo.setResult(xpp.getText().trim());
					else if (tagName.equalsIgnoreCase("Message"))
						vo.setMessage(xpp.getText().trim());
				}
			}
			return vo;
		} catch (Exception e) {
			return null;
		}
	}
}
