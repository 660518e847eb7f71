package org.vv.business;

import android.app.Activity;

import org.vv.children.music.R;

/**
 * Loads one native express ad into the screen's banner container.
 */
public class GDTBanner {

	public GDTBanner(Activity activity) {
		new GDTNativeExpress().refreshAd(activity, activity.findViewById(R.id.ll_banner));
	}
}
