package com.zalrevia.ott.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs the reports handed to it in order, off the UI thread.
 */
public class MainThread {
	private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();

	public static void addTask(Runnable task) {
		TASKS.execute(task);
	}
}
