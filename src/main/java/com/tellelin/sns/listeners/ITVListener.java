/*
 * Callback contract with one no-argument method, add, for implementers to supply.
 */
package com.tellelin.sns.listeners;

public interface ITVListener {
	/**
	 * 将要添加数据
	 */
	void add();
	
}
