/*
 * Callback that a NetTask's owner implements to learn that the task has finished.
 */
package com.solvimex.sdkkit.framework.task;

/**
 * 任务结束时收到任务；taskType 1 为网络回复
 */
public interface TaskListener {
	void handleTask(int taskType, NetTask task);
}
