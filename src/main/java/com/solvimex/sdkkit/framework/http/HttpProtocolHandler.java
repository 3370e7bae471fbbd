package com.solvimex.sdkkit.framework.http;

import com.solvimex.sdkkit.framework.http.protocol.ProtocolHandler;
import com.solvimex.sdkkit.framework.http.protocol.ProtocolTask;

import java.io.IOException;

/**
 * http:// 请求：经 HttpConnector 交换，回复内容成为任务的结果；出错或 WAP 内容时任务失败
 */
public final class HttpProtocolHandler extends ProtocolHandler {

	@Override
	public ProtocolTask createTask(HttpRequestTask httpRequestTask) {
		return new ProtocolTask(httpRequestTask);
	}

	@Override
	public boolean canHandle(HttpRequestTask httpRequestTask) {
		String url = httpRequestTask.getUrl();
		return url != null && url.toLowerCase().startsWith("http://");
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void execute(HttpRequestTask httpRequestTask) {
		ProtocolTask task = createTask(httpRequestTask);
		// Recorded on the request before the exchange starts, so they are set even when the
		// exchange fails.
		httpRequestTask.setProtocolTask(task);
		httpRequestTask.setProtocolHandler(this);
		try {
			HttpResult result = task.exchange();
			if (HttpConnector.isNotWapContent(result)) {
				httpRequestTask.setResult(result.getData());
			} else {
				httpRequestTask.fail();
			}
		} catch (IOException e) {
			e.printStackTrace();
			httpRequestTask.fail();
		}
	}

	/**
	 * 所有 HTTP 任务同等
	 */
	@Override
	public int score(ProtocolTask task) {
		return 0;
	}
}
