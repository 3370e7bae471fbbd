/*
 * Holds a reply's Content-Type header and body bytes as ProtocolTask.exchange read them; the
 * constructor keeps the given array itself and does not copy it.
 */
package com.solvimex.sdkkit.framework.http;

/**
 * HTTP 回复的内容类型和内容
 */
public final class HttpResult {
	private final String contentType;
	private final byte[] data;

	public HttpResult(String contentType, byte[] data) {
		this.contentType = contentType;
		this.data = data;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}
}
