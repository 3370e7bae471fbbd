/*
 * Holds one request's settings, its result and a simple state, which is IDLE, RUNNING, CANCELED or
 * FAILED. RequestDispatcher calls start, a failing request can set FAILED, and reset returns the
 * task to IDLE with no result while keeping its settings and post data.
 */
package com.solvimex.sdkkit.framework.task;

/**
 * 网络任务：地址、请求方法、提交的数据、标签和监听器，以及运行、取消、失败的状态和结果。
 * 以父任务构造的子任务沿用父任务的请求。
 */
public class NetTask {
	private static final int IDLE = 0;
	private static final int RUNNING = 1;
	private static final int CANCELED = 2;
	private static final int FAILED = 3;

	private String url;
	private String method;
	private Object tag;
	private TaskListener listener;
	private byte[] postData;
	private Object result;
	private int taskState = IDLE;

	/**
	 * Copies the parent's url, method, tag and post data but not its listener, result or state; a
	 * null parent leaves them all null. The post data array is shared, not copied.
	 */
	public NetTask(NetTask parent) {
		if (parent != null) {
			url = parent.url;
			method = parent.method;
			tag = parent.tag;
			postData = parent.postData;
		}
	}

	/**
	 * @param method 请求方法，为 null 时有提交数据用 POST，否则用 GET
	 */
	public NetTask(NetTask parent, String url, String method, Object tag, TaskListener listener) {
		// The explicit values then replace the copied url, method and tag, so only the post data
		// is actually taken from the parent.
		this(parent);
		this.url = url;
		this.method = method;
		this.tag = tag;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public Object getTag() {
		return tag;
	}

	public TaskListener getListener() {
		return listener;
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * A RUNNING or IDLE task is neither failed nor canceled.
	 */
	public boolean isFailed() {
		return taskState == FAILED;
	}

	public boolean isCanceled() {
		return taskState == CANCELED;
	}

	public void start() {
		taskState = RUNNING;
	}

	public void cancel() {
		taskState = CANCELED;
	}

	public void fail() {
		taskState = FAILED;
	}

	public void reset() {
		taskState = IDLE;
		result = null;
	}
}
