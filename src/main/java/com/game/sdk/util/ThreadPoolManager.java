/*
 * One shared pool of three fixed worker threads, created on first use, that runs background
 * Runnables; a task added while all three threads are busy waits in the pool's queue.
 */
package com.game.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private ExecutorService service = Executors.newFixedThreadPool(3);

	/**
	 * Synchronized so that two threads calling this first at the same moment still get the same
	 * single instance.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
