/*
 * Default JSON response handler. parseResponse turns the raw body into a fastjson JSONObject, and
 * the success, failure and requestFinsh hooks do nothing until a subclass overrides them.
 */
package com.belvoria.xicai.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 *
用于给json格式网络请求提供(onFailure,parseResponse)的Handler,使其只需要关注(onSuccess)即可
 *
 * 新增方法 requestFinsh 请求成功处理完后回调
 *
 *
 */
public class JSONHandler extends BaseJsonHttpResponseHandler<JSONObject> {


    @Override
    public JSONObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // isFailure is ignored, so error bodies are parsed the same way as successful ones.
        return JSON.parseObject(rawJsonData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String rawJsonResponse, JSONObject response) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, String rawJsonData, JSONObject errorResponse) {

    }

    public void requestFinsh() {

    }

}
