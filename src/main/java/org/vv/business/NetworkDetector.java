/*
 * Checks through ConnectivityManager whether there is an active network and whether it is
 * connected.
 */
package org.vv.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {

	/**
	 * 手机网络探测: true when the active network is connected.
	 */
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network (null) counts as offline instead of failing.
		return info != null && info.isConnected();
	}
}
