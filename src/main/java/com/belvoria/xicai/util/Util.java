/*
 * Static helpers for starting screens, opening a URL in a browser, checking input formats and
 * reading the app's version name.
 */
package com.belvoria.xicai.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvoria.xicai.App;

public class Util {
	// 当前版本号,随每个请求发送
	public static final String version = getVersion();

	/**
	 * Runs once, when the class loads; any failure yields an empty string instead of an exception.
	 */
	private static String getVersion() {
		try {
			Context context = App.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void showIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Eleven digits: the first is 1 and the second is 3 to 9, so 13812345678 matches.
	 */
	public static boolean isPhone(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	// 邮政编码:6位数字
	public static boolean isCard(String code) {
		return code.matches("\\d{6}");
	}
}
