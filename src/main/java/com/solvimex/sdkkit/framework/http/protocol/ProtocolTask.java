/*
 * Performs one HTTP exchange for an HttpRequestTask through HttpConnector's static helpers. It
 * opens a connection for the request's url, sends the post data if there is any, records the
 * status code on the request, and reads the whole reply body into memory.
 */
package com.solvimex.sdkkit.framework.http.protocol;

import com.solvimex.sdkkit.framework.http.HttpConnector;
import com.solvimex.sdkkit.framework.http.HttpRequestTask;
import com.solvimex.sdkkit.framework.http.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一次请求的 HTTP 交换：提交任务的数据，读回回复
 */
public final class ProtocolTask {
	private final HttpRequestTask request;

	public ProtocolTask(HttpRequestTask request) {
		this.request = request;
	}

	public HttpResult exchange() throws IOException {
		Object conn = HttpConnector.getInstance().openRoutedConnection(request.getUrl(), false);
		try {
			// Caching is turned off so each exchange is answered by the server.
			HttpConnector.setUseCaches(conn, false);
			byte[] postData = request.getPostData();
			// Any post data forces POST; without post data the request's own method is used.
			HttpConnector.setRequestMethod(conn, postData == null ? request.getMethod() : "POST");
			if (postData != null) {
				OutputStream out = HttpConnector.getOutputStream(conn);
				out.write(postData);
				// The body stream is closed before the status is read, so all the post data has
				// been written first.
				out.close();
			}
			// The status is stored before the body is read, so it is already set if reading the
			// body throws.
			request.setStatus(HttpConnector.getResponseCode(conn));
			InputStream in = HttpConnector.getInputStream(conn);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Reads at most 1024 bytes per call until the end of the stream; a 2500-byte body
			// typically takes reads of 1024, 1024 and 452.
			while ((count = in.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			in.close();
			return new HttpResult(HttpConnector.getHeaderField(conn, "Content-Type"), data.toByteArray());
		} finally {
			// The connection is disconnected both after success and when an IOException escapes.
			HttpConnector.disconnect(conn);
		}
	}
}
