/*
 * Keeps one process-wide stack of open activities, reached through getAppManager. addActivity
 * pushes an activity, and finishActivity removes it by reference.
 */
package com.belvoria.xicai.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈
 */
public class ActivityUtils {
	private static ActivityUtils instance = new ActivityUtils();
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityUtils getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	// 只移出栈,不调用finish(): XCActivity.finish()会调用本方法
	public void finishActivity(Activity activity) {
		// An activity that is not in the stack is ignored.
		activityStack.remove(activity);
	}
}
