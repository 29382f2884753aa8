/*
 * Process-wide singleton around one AsyncHttpClient that fetches files, binary data, text and
 * JSON, using GET when no params map is given and POST with a form body when one is. Each request
 * method logs the url, starts the request and files the returned RequestHandle under a
 * caller-chosen target key through put. put also prunes finished or cancelled handles from every
 * list. cancelAll(target) cancels and forgets every handle under one key. All map access is
 * synchronized on the map itself, so callers on different threads do not interleave updates.
 */
package com.belvoria.xicai.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetUtils {
	public static final String baseUrl = "http://app.example/api/app/service.asmx";
	public static final String url = "http://app.example";
	/**
	 * The suffix begins with &, so it is appended after an existing query string rather than
	 * starting one.
	 */
	public static final String v = "&version=" + Util.version + "&appkey=YOUR_APP_KEY&apppass=YOUR_APP_PASS&source=android";
	public static final String USER_INVOICE_CHECK = "/Xckjw_User_fapiao_check";
	public static final String APPLY_FOR_INVOICE = "/Xckjw_User_fapiao_add";

	/**
	 * 可以通过保存requestHandle自行除去某个请求或者直接调用 cancelAll(请求的目标url)
	 */
	private AsyncHttpClient client;
	/**
	 * Created eagerly; getNewInstance returns this same object on every call.
	 */
	private static NetUtils request = new NetUtils();
	/**
	 * Target key to the handles started under it; lists are emptied but never removed, so a key
	 * stays once it has been used.
	 */
	private Map<String, List<RequestHandle>> requestQueue;

	private NetUtils() {
		client = new AsyncHttpClient();
		// 参数值由调用方用 Uri.encode 编码, 不再整体解码重编
		client.setURLEncodingEnabled(false);
		requestQueue = new HashMap<String, List<RequestHandle>>();
	}

	public static NetUtils getNewInstance() {
		return request;
	}

	/**
	 * 下载 通用任务
	 */
	public RequestHandle download(String target, String url,
			FileAsyncHttpResponseHandler handler) {
		LogUtils.d("请求url：" + url);
		RequestHandle requestHandle = client.get(url, handler);
		put(target, requestHandle);
		return requestHandle;
	}

	public RequestHandle download(String target, String url,
			Map<String, String> params, FileAsyncHttpResponseHandler handler) {
		LogUtils.d("请求url：" + url);
		// With params, the request becomes a POST whose form body is built from the map.
		RequestHandle requestHandle = client.post(url, new RequestParams(
				params), handler);
		put(target, requestHandle);
		return requestHandle;
	}

	public RequestHandle download(String target, String url,
			BinaryHttpResponseHandler handler) {
		LogUtils.d("请求url：" + url);
		RequestHandle requestHandle = client.get(url, handler);
		put(target, requestHandle);
		return requestHandle;
	}

	public RequestHandle download(String target, String url,
			Map<String, String> params, BinaryHttpResponseHandler handler) {
		LogUtils.d("请求url：" + url);
		RequestHandle requestHandle = client.post(url, new RequestParams(
				params), handler);
		put(target, requestHandle);
		return requestHandle;
	}

	/**
	 * string 通用任务
	 */
	public RequestHandle getString(String target, final String url,
			TextHttpResponseHandler hander) {
		LogUtils.d("请求url：" + url);
		RequestHandle requestHandle = client.get(url, hander);
		put(target, requestHandle);
		return requestHandle;
	}

	public RequestHandle getString(String target, final String url,
			Map<String, String> params, TextHttpResponseHandler hander) {
		LogUtils.d("请求url：" + url);
		RequestHandle requestHandle = client.post(url, new RequestParams(
				params), hander);
		put(target, requestHandle);
		return requestHandle;
	}

	/**
	 * json 通用任务
	 */
	public RequestHandle getJson(String target, final String url,
			BaseJsonHttpResponseHandler<JSONObject> jsonHandler) {
		Log.e("请求url：", url.replaceAll("userpassword=[^&]*", "userpassword=***"));
		RequestHandle requestHandle = client.get(url, jsonHandler);
		put(target, requestHandle);
		return requestHandle;
	}

	public RequestHandle getJson(String target, final String url,
			Map<String, String> params,
			BaseJsonHttpResponseHandler<JSONObject> jsonHandler) {
		LogUtils.d("请求url：" + url);
		RequestHandle requestHandle = client.post(url, new RequestParams(
				params), jsonHandler);
		put(target, requestHandle);
		return requestHandle;
	}

	/**
	 * 将任务加入队列
	 */
	private void put(String target, RequestHandle task) {
		synchronized (requestQueue) {
			// The first request for a target creates its list, and later requests append to it.
			if (!requestQueue.containsKey(target)) {
				requestQueue.put(target, new ArrayList<RequestHandle>());
			}
			requestQueue.get(target).add(task);
		}
		// 将已经完成的任务或者被 取消的任务剔除队列
		clearFinishedRequest();
	}

	/**
	 * 将已完成或已取消的请求移出请求队列
	 */
	public void clearFinishedRequest() {
		synchronized (requestQueue) {
			// Done handles are first gathered into temp and then removed, because removing from
			// the list while iterating over it would throw ConcurrentModificationException.
			for (String key : requestQueue.keySet()) {
				List<RequestHandle> list = requestQueue.get(key);
				if (list.size() == 0) {
					continue;
				}
				List<RequestHandle> temp = new ArrayList<RequestHandle>();
				for (RequestHandle requestHandle : list) {
					if (requestHandle.isFinished() || requestHandle.isCancelled()) {
						temp.add(requestHandle);
					}
				}
				list.removeAll(temp);
			}
		}
	}

	/**
	 * 将某一类任务取消
	 */
	public void cancelAll(String target) {
		synchronized (requestQueue) {
			// A target that was never used has no list, and the call returns at once.
			List<RequestHandle> list = requestQueue.get(target);
			if (list == null) {
				return;
			}
			for (RequestHandle requestHandle : list) {
				// cancel(true) lets a running request be interrupted; the list is then cleared so
				// cancelled handles are not kept.
				requestHandle.cancel(true);
			}
			list.clear();
		}
	}
}
