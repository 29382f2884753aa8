/*
 * Callback through which BroadcastHelper hands a context its new connectivity state.
 */
package com.belvoria.xicai.inter;

import com.h.android.utils.NetState;

public interface INet {
	public void networkChanged(NetState state);
}
