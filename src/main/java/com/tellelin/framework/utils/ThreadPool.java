/*
 * Keeps at most one started CountDownThread per key: executing under a key first terminates and
 * removes the earlier thread, then starts the new one.
 */
package com.tellelin.framework.utils;

import java.util.HashMap;

public class ThreadPool {
	
	private static HashMap<String,CountDownThread> map = new HashMap<String,CountDownThread>();
	
	public static void executeThread(String key,CountDownThread thread){
		terminateThread(key);
		map.put(key, thread);
		thread.start();
	}
	
	public static void terminateThread(String key){
		CountDownThread thread =  map.get(key);
		if(thread != null){
			map.remove(key);
			thread.terminate();
		}
	}

}
