/*
 * Shows one native express ad in a container the caller supplies, but only once
 * BuildConfig.DELAY_HOURS have passed since BuildConfig.RELEASE_TIME. refreshAd checks that delay,
 * stores the container, builds a NativeExpressAD with the shared listener and asks for one ad. The
 * listener's onADLoaded destroys any earlier ad view, shows the container, swaps in the new ad and
 * renders it, while onADClosed empties and hides the container. refreshAd must run before any
 * callback, because the callbacks read the container it stores.
 */
package org.vv.business;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import org.vv.children.music.BuildConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GDTNativeExpress {
	private static final String TAG = "GDTNativeExpress";
	
	/**
	 * Created again on every refreshAd call.
	 */
	private NativeExpressAD nativeExpressAD;
	private ViewGroup container;
	/**
	 * The ad currently shown, kept so that a later load or destroy() can release it.
	 */
	private NativeExpressADView nativeExpressADView;
	private NativeExpressAD.NativeExpressADListener nativeExpressADListener = new NativeExpressAD.NativeExpressADListener() {
		@Override
		public void onNoAD(AdError error) {
			Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
					error.getErrorCode(), error.getErrorMsg()));
		}

		@Override
		public void onADLoaded(List<NativeExpressADView> adList) {
			Log.i(TAG, "onADLoaded: " + adList.size());
			// Releases the ad being replaced before the container is cleared.
			if (nativeExpressADView != null) {
				nativeExpressADView.destroy();
			}
			if (container.getVisibility() != View.VISIBLE) {
				container.setVisibility(View.VISIBLE);
			}
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			// loadAD(1) asks for a single ad, so the first entry is the one shown.
			nativeExpressADView = adList.get(0);
			container.addView(nativeExpressADView);
			nativeExpressADView.render();
		}

		@Override
		public void onRenderFail(NativeExpressADView adView) {
			Log.i(TAG, "onRenderFail");
		}

		@Override
		public void onRenderSuccess(NativeExpressADView adView) {
			Log.i(TAG, "onRenderSuccess");
		}

		@Override
		public void onADExposure(NativeExpressADView adView) {
			Log.i(TAG, "onADExposure");
		}

		@Override
		public void onADClicked(NativeExpressADView adView) {
			Log.i(TAG, "onADClicked");
		}

		@Override
		public void onADClosed(NativeExpressADView adView) {
			Log.i(TAG, "onADClosed");
			// The container is hidden only when it actually held an ad view.
			if (null != container) {
				if (container.getChildCount() > 0) {
					container.removeAllViews();
					container.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onADLeftApplication(NativeExpressADView adView) {
			Log.i(TAG, "onADLeftApplication");
		}

		@Override
		public void onADOpenOverlay(NativeExpressADView adView) {
			Log.i(TAG, "onADOpenOverlay");
		}

		@Override
		public void onADCloseOverlay(NativeExpressADView adView) {
			Log.i(TAG, "onADCloseOverlay");
		}
	};
	
	public void refreshAd(Context context,ViewGroup groupContainer) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());				
		// When RELEASE_TIME cannot be parsed, the catch does nothing, so the delay check is
		// skipped and the ad still loads.
		try {
			// no ads until DELAY_HOURS after the release time
			Date releaseDate = dFormat.parse(BuildConfig.RELEASE_TIME);
			Calendar c = Calendar.getInstance();
			c.setTime(releaseDate);
			// For example, a release at 10:00 with DELAY_HOURS of 100 gives a cutoff four days
			// later at 14:00.
			c.add(Calendar.HOUR, BuildConfig.DELAY_HOURS);

			Date now = Calendar.getInstance().getTime();
			if (now.before(c.getTime())) {
				return;
			}
		} catch (ParseException e) {
		}	
		
		// Stored before loadAD so that onADLoaded finds the container.
		this.container = groupContainer;
		this.nativeExpressAD = new NativeExpressAD(context,
				new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
				"YOUR_GDT_APP_ID", "", nativeExpressADListener);
		// Video ads autoplay only on Wi-Fi and start muted.
		nativeExpressAD.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
				.setAutoPlayMuted(true).build());
		nativeExpressAD.loadAD(1);
	}
	
	/**
	 * Releases the last ad view. The container is left unchanged.
	 */
	public void destroy() {
		if (nativeExpressADView != null) {
			nativeExpressADView.destroy();
		}
	}
}
