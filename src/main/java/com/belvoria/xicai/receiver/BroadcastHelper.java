/*
 * One static connectivity receiver is shared by every bound context. Its onReceive casts the
 * receiving context to INet and passes it the state from UiUtils.isConnected. bindNetReceiver
 * registers only contexts that implement INet and logs otherwise. unBindNetReceiver unregisters
 * unconditionally, so it must follow a matching bind.
 */
package com.belvoria.xicai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.h.android.utils.LogUtils;
import com.h.android.utils.UiUtils;
import com.belvoria.xicai.inter.INet;

public class BroadcastHelper {

	private static BroadcastReceiver net = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				((INet) context).networkChanged(UiUtils.isConnected(context));
			}
		}
	};

	public static void bindNetReceiver(Context context) {
		if (context instanceof INet) {
			context.registerReceiver(net, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			LogUtils.d(context + " 没有实现INet,不能接受网络改变广播！");
		}
	}

	public static void unBindNetReceiver(Context context) {
		context.unregisterReceiver(net);
	}
}
