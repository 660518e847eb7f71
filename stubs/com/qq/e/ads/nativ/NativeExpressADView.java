// Stand-in for the ad SDK's class of this name (stubs/): a plain view that shows a placeholder
// in place of an ad; render() answers onRenderSuccess.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
	private final NativeExpressAD.NativeExpressADListener listener;

	NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
		super(context);
		this.listener = listener;
	}

	public void render() {
		TextView placeholder = new TextView(getContext());
		placeholder.setText("广告");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.GRAY);
		placeholder.setMinHeight(60);
		addView(placeholder);
		listener.onRenderSuccess(this);
	}

	public void destroy() {
		removeAllViews();
	}
}
