/*
 * Generic asynchronous callback for start, completion with a result, and failure.
 */
package com.belvoria.xicai.util;

/**
 * 存放各种回调,可做 异步访问,本类为异步访问的回调
 * 
 * 
 */
public interface Callback<T> {
	void onComplete(T t);

	void onStart();

	void onFial(T o, Throwable t);
}
