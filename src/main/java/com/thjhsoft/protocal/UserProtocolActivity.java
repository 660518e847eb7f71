/*
 * Shows the safety guide string with 32-pixel padding inside a ScrollView that is the whole
 * screen.
 */
package com.thjhsoft.protocal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import org.vv.children.music.R;

/**
 * 安全指南 / 用户协议: shows the guide's text, scrollable.
 */
public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(R.string.safe_guide);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(text);
		// The test reads the text as the content view's first child's first child, so this nesting
		// matters.
		setContentView(scrollView);
	}
}
