// Stand-in for the ad SDK's class of this name (stubs/): loadAD(n) answers on the main thread
// with n placeholder views; no ad network is asked.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts onADLoaded to the main looper, so it fires only after loadAD returns; a count of zero or
 * less delivers an empty list.
 */
public class NativeExpressAD {
	private final Context context;
	private final NativeExpressADListener listener;

	public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
			NativeExpressADListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setVideoOption(VideoOption videoOption) {
	}

	public void loadAD(int count) {
		List<NativeExpressADView> views = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			views.add(new NativeExpressADView(context, listener));
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onADLoaded(views));
	}

	public interface NativeExpressADListener {
		void onNoAD(AdError error);

		void onADLoaded(List<NativeExpressADView> adList);

		void onRenderFail(NativeExpressADView adView);

		void onRenderSuccess(NativeExpressADView adView);

		void onADExposure(NativeExpressADView adView);

		void onADClicked(NativeExpressADView adView);

		void onADClosed(NativeExpressADView adView);

		void onADLeftApplication(NativeExpressADView adView);

		void onADOpenOverlay(NativeExpressADView adView);

		void onADCloseOverlay(NativeExpressADView adView);
	}
}
