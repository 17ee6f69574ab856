package kr.or.jaldavo.ebookread.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * GET 요청을 보내는 클래스: the properties become the URL-encoded query string of the given URL.
 */
public class HttpMessage {
	private URL servlet;

	public HttpMessage(URL servlet) {
		this.servlet = servlet;
	}

	/**
	 * @return the reply body as a stream; the caller closes it
	 */
	public InputStream sendGetMessage(Properties args) throws IOException {
		String query = "";
		if (args != null) {
			Enumeration<?> names = args.propertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				query += (query.length() == 0 ? "" : "&") + URLEncoder.encode(name, "UTF-8") + "="
						+ URLEncoder.encode(args.getProperty(name), "UTF-8");
			}
		}
		String url = servlet.toExternalForm();
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		return new URL(url).openConnection().getInputStream();
	}
}
