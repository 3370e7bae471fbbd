/*
 * Runs network tasks one at a time on one background thread, in the order they were added.
 */
package com.solvimex.sdkkit.framework.http;

import com.solvimex.sdkkit.framework.http.protocol.ProtocolHandler;
import com.solvimex.sdkkit.framework.http.protocol.ProtocolSelector;
import com.solvimex.sdkkit.framework.task.NetTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程依次执行网络任务：由 ProtocolSelector 选出的处理器完成请求，
 * 然后以类型 1 交给任务的监听器，结果为回复内容，或任务为失败状态。
 */
public final class RequestDispatcher {
	private static RequestDispatcher instance;
	/**
	 * A single thread means two tasks never run at the same time, and the listener calls come in
	 * the order the tasks were added.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized RequestDispatcher getInstance() {
		if (instance == null) {
			instance = new RequestDispatcher();
		}
		return instance;
	}

	public void addTask(final NetTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				dispatch(task);
			}
		});
	}

	private void dispatch(NetTask task) {
		// The task is marked running before any request is made.
		task.start();
		HttpRequestTask request = new HttpRequestTask(task);
		request.start();
		ProtocolHandler handler = ProtocolSelector.selectHandler(task.getUrl());
		// The request needs a handler chosen for its url, and that handler must accept it;
		// otherwise it fails without touching the network.
		if (handler != null && handler.canHandle(request)) {
			handler.execute(request);
		} else {
			request.fail();
		}
		// Whatever the request ended with is copied onto the task before the listener sees it.
		task.setResult(request.getResult());
		// The listener runs on the dispatcher's worker thread, not the main thread, so each task
		// added here has to carry a listener.
		task.getListener().handleTask(1, task);
	}
}
