/*
 * Checks for a newer release by fetching an update XML through NetUtils, reading the first child
 * of its root and comparing its Version text with the installed versionName. When they differ, a
 * dialog shows the release date, version and content, and its confirm button opens the listed Url
 * with a VIEW intent. Request failures are ignored, and exceptions thrown while parsing are
 * printed.
 */
package com.belvoria.xicai.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.h.android.utils.UiUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UpdataUtil {

	public static void checkUpdate(final Context context, boolean isShowLoading) {
		if (isShowLoading) {
			UiUtils.loading(context, "检查更新中...", isShowLoading);
		}


		// The url is also the NetUtils target, so cancelAll with the same url cancels a pending
		// check.
		NetUtils.getNewInstance().getString("http://app.example/app/app_update_log.xml", "http://app.example/app/app_update_log.xml", new TextHttpResponseHandler() {
			private String CreateTime2;

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String xml) {

				try {
					Document document = DocumentHelper.parseText(xml);
					Element rootElement = document.getRootElement();

					@SuppressWarnings("unchecked")
					List<Element> elements = rootElement.elements();
					String Url = null;
					String CreateTime = null;
					String Version = null;
					String Content = null;
					if (elements.size() > 0) {
						Element element = elements.get(0);
						CreateTime = element.elementText("CreateTime");
						Version = element.elementText("Version");
						Content = element.elementText("Content");
						element.elementText("Source");
						Url = element.elementText("Url");
					}
					String packageName = context.getPackageName();
					PackageInfo packageInfo = context.getPackageManager()
							.getPackageInfo(packageName, 0);
					// Any difference counts as an update, not only a higher version; equal strings
					// show nothing.
					if (!packageInfo.versionName.equals(Version)) {

						// Keeps the text before the first T, so a yyyy-MM-ddTHH:mm:ss value
						// becomes yyyy-MM-dd; without a T, CreateTime2 stays null.
						if (CreateTime.contains("T")) {
							CreateTime2 = CreateTime.substring(0, CreateTime.indexOf("T"));
						}
						// Copied into a final local so the anonymous click listener can capture
						// it.
						final String downloadUrl = Url;
						UiUtils.dialog("检测到新版本,是否更新", "更新日期：" + CreateTime2 + "\n版本号：" + Version + "\n" + Content, context,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										// The VIEW action lets the system choose an app to open
										// the download url.
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(downloadUrl);
										intent.setData(content_url);
										context.startActivity(intent);
									}
								}, null).show();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
