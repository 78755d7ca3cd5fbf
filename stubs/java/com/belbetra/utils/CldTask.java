// Stand-in for the maker's task library: runs work on a background pool of daemon threads.
package com.belbetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务
 */
public class CldTask {

	private static final AtomicInteger count = new AtomicInteger();

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "CldTask-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	/** Runs the task later, on a background thread. */
	public static void add(Runnable task) {
		pool.execute(task);
	}
}
