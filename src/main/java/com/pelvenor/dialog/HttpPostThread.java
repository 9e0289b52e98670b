package com.pelvenor.dialog;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Thread that sends a POST request.
 * 
 */
final class HttpPostThread extends Thread {
	// Constants
	static final int STATUS_OK = 200;
	/**
	 * Codes outside the HTTP range, sent in arg1 in place of a status when no response was
	 * received.
	 */
	static final int STATUS_IO_ERROR = 61185;
	static final int STATUS_PROTOCOL_ERROR = 61186;
	static final int STATUS_ENCODING_ERROR = 61187;

	// Default headers
	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	private static final String XML_CONTENT_TYPE = "text/xml";

	// Network default values
	private static final int DEFAULT_CONNECT_TIMEOUT = 30000; // 30 seconds
	private static final int DEFAULT_SOCKET_TIMEOUT = 30000; // 30 seconds

	/**
	 * Used instead of the defaults when longTimeout is set, doubling both limits.
	 */
	private static final int LONG_CONNECT_TIMEOUT = 60000; // 60 seconds
	private static final int LONG_SOCKET_TIMEOUT = 60000; // 60 seconds

	// Members
	private int messageWhat = -1;

	private String url = null;
	private String body = null;

	private Handler handler = null;

	private boolean longTimeout = false;

	private int delayMillis = 0;

	// Methods
	/**
	 * Ctor.
	 * 
	 * @param handler
	 *            Handler used to dispatch results
	 */
	HttpPostThread(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return the messageWhat
	 */
	int getMessageWhat() {
		return this.messageWhat;
	}

	/**
	 * @param messageWhat
	 *            the messageWhat to set
	 */
	void setMessageWhat(final int messageWhat) {
		this.messageWhat = messageWhat;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * @param longTimeout
	 *            the longTimeout to set
	 */
	void setLongTimeout(final boolean longTimeout) {
		this.longTimeout = longTimeout;
	}

	/**
	 * @return the url
	 */
	String getUrl() {
		return this.url;
	}

	/**
	 * @param delayMillis
	 *            the delayMillis to set
	 */
	void setDelayMillis(final int delayMillis) {
		this.delayMillis = delayMillis;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	void setBody(final String body) {
		this.body = body;
	}

	/**
	 * @return the body
	 */
	String getBody() {
		return this.body;
	}

	/**
	 * @return the longTimeout
	 */
	boolean isLongTimeout() {
		return this.longTimeout;
	}

	/**
	 * @return the delayMillis
	 */
	int getDelayMillis() {
		return this.delayMillis;
	}

	/**
	 * If url or body is null, nothing is sent and no message is posted. Otherwise the result goes
	 * to the handler as one message: what is messageWhat, arg1 is the HTTP status or an error code
	 * from above, and obj is the response body.
	 */
	@Override
	public void run() {
		// Check local parameters
		if (this.url != null && this.body != null) {
			// Delay?
			if (this.delayMillis > 0) {
				// Sleep
				try {
					// Sleeps on this worker thread, so the delay does not hold up the handler's
					// thread.
					Thread.sleep(this.delayMillis);

				} catch (final InterruptedException e) {
					/***
					 * Non-fatal: the request is sent right away.
					 */
					Logger.log(e);
				}
			}

			// Determine timeout
			final int connectionTimeout = this.longTimeout ? LONG_CONNECT_TIMEOUT : DEFAULT_CONNECT_TIMEOUT;
			final int socketTimeout = this.longTimeout ? LONG_SOCKET_TIMEOUT : DEFAULT_SOCKET_TIMEOUT;

			// Create client and POST requester
			final BasicHttpParams httpParams = new BasicHttpParams();
			// The connect limit covers opening the connection. The socket limit applies to each
			// wait for data, not to the whole exchange.
			HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

			// A new client for each thread, so requests share no connections.
			final HttpClient httpClient = new DefaultHttpClient(httpParams);
			final HttpPost httpPost = new HttpPost(this.url);

			// Create request
			httpPost.setHeader(HEADER_CONTENT_TYPE, XML_CONTENT_TYPE);

			// Send request and parse
			HttpResponse httpResponse;
			int statusCode;

			// Stays empty whenever an exception is caught, so receivers get an empty string rather
			// than null.
			String responseBody = ""; // Response body, empty on error

			try {
				// Use UTF-8 encoding
				httpPost.setEntity(new StringEntity(this.body, "UTF-8"));
				// Blocks for up to the timeouts chosen above.
				httpResponse = httpClient.execute(httpPost);

				// Store status code
				statusCode = httpResponse.getStatusLine().getStatusCode();

				// Read response body
				responseBody = EntityUtils.toString(httpResponse.getEntity());

			} catch (final UnsupportedEncodingException ueex) {
				statusCode = STATUS_ENCODING_ERROR;
				Logger.log(ueex);

			} catch (final ClientProtocolException cpex) {
				statusCode = STATUS_PROTOCOL_ERROR;
				Logger.log(cpex);

			} catch (final IOException ioex) {
				// Must come last, because both exceptions caught above are IOExceptions. Also
				// reached when reading the body fails after a status was read, and that status is
				// then replaced.
				statusCode = STATUS_IO_ERROR;
				Logger.log(ioex);
			}
			httpClient.getConnectionManager().shutdown();

			// Dispatch result
			if (this.handler != null) {
				// arg2 is always 0. The message comes from the Message pool.
				this.handler.sendMessage(Message.obtain(this.handler,
						this.messageWhat, statusCode, 0, responseBody));
			}
		}
	}
}
