package com.tellelin.framework.utils;

import android.util.Log;

/**
 * Runs the given runnable again and again until terminate() is called.
 */
public class CountDownThread extends Thread {
	
	private volatile boolean isRunning = true;

	public CountDownThread(Runnable runnable) {
		super(runnable);
	}

	public void terminate() {
		Log.d("framework", "TTTTTTTTTTTTTTTTTTTTTTTTTT");
		isRunning = false;
	}

	@Override
	public void run() {
		Log.d("framework", String.valueOf(isRunning));
		// The flag is checked only between runs, so one run already in progress finishes first.
		while (isRunning) {
			super.run();
		}
	}
}
