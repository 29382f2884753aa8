/*
 * No-op Callback, so callers override only the methods they need.
 */
package com.belvoria.xicai.util;

public class CallbackAdapter<T> implements Callback<T> {

	@Override
	public void onComplete(T t) {
	}

	@Override
	public void onFial(T o, Throwable t) {
	}

	@Override
	public void onStart() {
	}

}
