/*
 * Loads an animation resource, starts it on a view and reports start and end through a Callback;
 * the overload without a callback uses a shared no-op CallbackAdapter.
 */
package com.belvoria.xicai.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

public class AnimUtils {
	private static CallbackAdapter<Animation> defaultCallback = new CallbackAdapter<Animation>();

	public static Animation runAnim(Context context, View v, int time,int animRes) {
		return runAnim(context, v,time,animRes, defaultCallback);
	}

	public static Animation runAnim(Context context, View v,int time, int res,
									final Callback<Animation> callback) {
		Animation anim = AnimationUtils.loadAnimation(context, res);
		v.startAnimation(anim); // 开始动画
		// time is given in seconds and converted to milliseconds here, so 2 gives 2000 ms.
		anim.setDuration(time * 1000);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				callback.onComplete(arg0);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {
				callback.onStart();
			}
		});
		return anim;
	}
}
