/*
 * Checks the home screen end to end: it loads nine catalog cards, pans the background by page,
 * draws the page dots, and opens a catalog from a card, wrapping its position. It also covers
 * Taiwan's traditional names, the offline prompt, the day/night state shared with the list
 * screens, the exit dialog, the safety guide, the banner ad, the FileProvider paths and the
 * external music dir. start() builds the screen and waits until the adapter exists, which the
 * other tests rely on before they act.
 */
package org.vv.children.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.children.music.TestUtils.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.thjhsoft.protocal.UserProtocolActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.vv.business.SDCardHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Kept so tests can give window focus or pause and resume the screen after start().
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		Commons.isNight = false;
	}

	private MainActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The adapter is set once the catalog has loaded; tests wait for it rather than assume
		// setup() has finished loading.
		waitFor(() -> activity.mAdapter != null);
		return activity;
	}

	@Test
	public void startLoadsCardsBackgroundAndDots() throws Exception {
		MainActivity activity = start();
		// The loading dialog was shown, and it is closed again by the time the cards are ready.
		assertTrue(ShadowDialog.getShownDialogs().contains(activity.progressDialog));
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(9, activity.list.size());
		assertEquals("儿歌50首", activity.list.get(0).getName());
		assertEquals("9.xml", activity.list.get(8).getCatelogFileName());
		assertTrue(activity.mViewPager.getChildCount() > 0);

		// bg2 is scaled to the screen height, then moved by one offset a page
		float[] values = new float[9];
		activity.ivBG.getImageMatrix().getValues(values);
		assertEquals((float) activity.screenHeight / 240, values[Matrix.MSCALE_Y], 0.001f);
		assertTrue(activity.offset > 0);
		activity.mViewPager.setCurrentItem(1, false);
		activity.ivBG.getImageMatrix().getValues(values);
		assertEquals(-activity.offset, values[Matrix.MTRANS_X], 0.001f);

		// the dot of the current page is filled, the others are outlines
		controller.windowFocusChanged(true);
		Bitmap dots = ((BitmapDrawable) activity.ivNavBar.getDrawable()).getBitmap();
		// The dot bar is split into nine equal slots, one per card.
		int step = dots.getWidth() / 9;
		int y = dots.getHeight() / 2;
		// A point half the bar's height into the second slot is white for page 1, while the same
		// point in the first slot stays transparent.
		assertEquals(Color.WHITE, dots.getPixel(step + y, y));
		assertEquals(Color.TRANSPARENT, dots.getPixel(y, y));
	}

	@Test
	public void cardTapOpensItsCatalogAcrossTheLoop() throws Exception {
		MainActivity activity = start();
		// position 10 wraps to the second card
		View page = (View) activity.mAdapter.instantiateItem(activity.mViewPager, 10);
		// 10 mod 9 = 1, so the page is list index 1, 启蒙国学, which opens 2.xml.
		page.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("启蒙国学", intent.getStringExtra("name"));
		assertEquals("2.xml", intent.getStringExtra("file"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void taiwanShowsTraditionalNamesAndTitles() throws Exception {
		MainActivity activity = start();
		assertEquals("兒歌50首", activity.list.get(0).getName());
		assertEquals("啓蒙國學", activity.list.get(1).getName());
		MusicListActivity list = MusicListActivityTest.open("儿歌50首", "1.xml");
		assertEquals("儿童音乐-兒歌50首", list.getTitle().toString());
	}

	@Test
	public void offlineStartOffersNetworkSettings() throws Exception {
		start();
		// With the default connected network, the only dialog shown is the loading one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info is what NetworkDetector.detect treats as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity activity = start();
		AlertDialog dialog = findDialog("网络不可用，是否现在设置网络？");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/**
	 * Searches every dialog shown during the test, not only the latest one, and fails with the
	 * message when none matches.
	 */
	static AlertDialog findDialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no dialog: " + message);
	}

	@Test
	public void dayNightIsSharedWithTheListScreens() throws Exception {
		MainActivity activity = start();
		activity.btnDay.performClick();
		assertEquals(View.VISIBLE, activity.llMoon.getVisibility());

		MusicListActivity list = MusicListActivityTest.open("西游记", "7.xml");
		assertEquals(View.VISIBLE, list.llMoon.getVisibility());
		list.btnDay.performClick();
		assertEquals(View.GONE, list.llMoon.getVisibility());

		controller.pause().resume();
		assertEquals(View.GONE, activity.llMoon.getVisibility());
	}

	@Test
	public void backKeyOpensTheExitDialog() throws Exception {
		MainActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = findDialog("确定要退出吗？");
		// The neutral button opens the app's market page and leaves the screen running.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=org.vv.children.music"),
				shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// button1 is the positive button, which finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void safetyGuideShowsItsText() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.btn_safe).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
		UserProtocolActivity guide = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
		ViewGroup content = guide.findViewById(android.R.id.content);
		// The guide's content is a ScrollView whose first child is the TextView.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(guide.getString(R.string.safe_guide), text.getText().toString());
	}

	@Test
	public void bannerShowsOneAd() throws Exception {
		MainActivity activity = start();
		ViewGroup banner = activity.findViewById(R.id.ll_banner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof NativeExpressADView);
	}

	@Test
	public void fileProviderSharesFilesDirFiles() {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = FileProvider.getUriForFile(context, "org.vv.children.music.fileprovider",
				new File(context.getFilesDir(), "erge1.ogg"));
		assertEquals("content://org.vv.children.music.fileprovider/files/erge1.ogg", uri.toString());
	}

	@Test
	public void musicDirIsCreatedOnExternalStorage() {
		// The returned path ends with the package folder, and that folder exists as a directory
		// after the call.
		String dir = new SDCardHelper().getMusicDirInSDCard();
		assertTrue(dir.endsWith("/org.vv.children.music/"));
		assertTrue(new File(dir).isDirectory());
	}
}
