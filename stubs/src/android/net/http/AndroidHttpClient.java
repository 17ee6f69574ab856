/*
 * Stand-in for the platform class android.net.http.AndroidHttpClient (gone from the SDK, missing from Robolectric's
 * android-all): the members the app calls, handing the work on to Apache httpclient 4.2.6 with the user agent and
 * 60 s timeouts the platform class set.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient delegate;

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(params);
	}

	private AndroidHttpClient(HttpParams params) {
		delegate = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return delegate.execute(request, responseHandler);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
