/*
 * Checks the catalog list screen: its title and rows, playback of a tapped track with the play,
 * pause, stop and seek controls, and advancing to the next track at the end, wrapping to the
 * first. It also covers a failed load and leaving the screen while a track is still loading, a tap
 * without a network, the favourite star and the back button. The static helpers open the screen
 * the way a card tap does, read row text and icon resources, and check the error dialog; the other
 * test classes reuse them.
 */
package org.vv.children.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.children.music.TestUtils.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.vv.business.XmlService;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

	@Before
	public void setUp() {
		Commons.isNight = false;
		// the device's part: every source plays for three seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * Passes the name and file extras a card tap sends, then waits until the catalog's three rows
	 * are shown.
	 */
	static MusicListActivity open(String name, String file) throws InterruptedException {
		Intent intent = new Intent().putExtra("name", name).putExtra("file", file);
		MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
		waitFor(() -> activity.lvMusic.getChildCount() == 3);
		return activity;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int iconOf(View row, int id) {
		// Gives the drawable resource the icon was loaded from, so tests can compare it with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Looks only at the latest dialog, so the error has to be the last one shown.
	 */
	static void assertErrorShown(Activity activity) {
		assertEquals(activity.getString(R.string.error0),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void opensTheCatalogUnderItsTitle() throws Exception {
		MusicListActivity activity = open("儿歌50首", "1.xml");
		// The title is the fixed prefix followed by the passed name.
		assertEquals("儿童音乐-儿歌50首", activity.getTitle().toString());
		assertEquals("小星星", text(activity.lvMusic.getChildAt(0), R.id.tv_music_name));
		assertEquals("01:45", text(activity.lvMusic.getChildAt(0), R.id.tv_time));
		assertEquals("找朋友", text(activity.lvMusic.getChildAt(2), R.id.tv_music_name));
	}

	@Test
	public void tappedTrackPlaysAndTheControlsAct() throws Exception {
		MusicListActivity activity = open("儿歌50首", "1.xml");
		shadowOf(activity.lvMusic).performItemClick(1);
		// The loading dialog stays up while the track prepares.
		assertTrue(activity.progressDialog.isShowing());
		waitFor(() -> !activity.progressDialog.isShowing());
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		assertEquals(DataSource.toDataSource("http://localhost:8000/erge2.ogg"), player.getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
		assertTrue(activity.ibPlay.isEnabled() && activity.ibStop.isEnabled());
		// The playing row gets the highlight background colour.
		assertEquals(0x669eff00, ((ColorDrawable) activity.lvMusic.getChildAt(1).getBackground()).getColor());
		assertEquals(R.drawable.pause, backgroundOf(activity.ibPlay));

		// Moving the main looper on by 1000 ms lets the progress updates bring the seek bar to at
		// least 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> activity.seekbar.getProgress() >= 1000);
		activity.seekbar.setProgress(2500);
		// Calls the stop-tracking callback after setProgress, as a finished drag would, and
		// expects the player at 2500 ms.
		shadowOf(activity.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekbar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, activity.mediaPlayer.getCurrentPosition());

		activity.ibPlay.performClick();
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, backgroundOf(activity.ibPlay));
		activity.ibPlay.performClick();
		assertTrue(activity.mediaPlayer.isPlaying());

		// Stop resets both the player position and the seek bar to 0.
		activity.ibStop.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(0, activity.mediaPlayer.getCurrentPosition());
		assertEquals(0, activity.seekbar.getProgress());
	}

	@Test
	public void endOfTrackPlaysTheNextWrappingToTheFirst() throws Exception {
		MusicListActivity activity = open("儿歌50首", "1.xml");
		shadowOf(activity.lvMusic).performItemClick(1);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		// Each track lasts 3000 ms: row 1 (erge2) ends into row 2 (erge3), and the last row ends
		// into row 0 (erge1).
		for (String next : new String[]{"erge3.ogg", "erge1.ogg"}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			DataSource source = DataSource.toDataSource("http://localhost:8000/" + next);
			waitFor(() -> source.equals(shadowOf(activity.mediaPlayer).getDataSource())
					&& activity.mediaPlayer.isPlaying() && !activity.progressDialog.isShowing());
		}
		// After the wrap, currentPosition is back at the first row.
		assertEquals(0, activity.currentPosition);
	}

	@Test
	public void aTrackThatFailsToLoadShowsTheErrorInsteadOfPlaying() throws Exception {
		// Registered before the screen opens, so only erge2's source fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8000/erge2.ogg"), new IOException("unreachable"));
		MusicListActivity activity = open("儿歌50首", "1.xml");
		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		shadowOf(activity.lvMusic).performItemClick(1);
		waitFor(() -> !activity.progressDialog.isShowing());
		assertErrorShown(activity);
		assertFalse(activity.mediaPlayer.isPlaying());
		assertFalse(activity.ibPlay.isEnabled() || activity.ibStop.isEnabled());

		// the same when the track after the end fails
		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		// Row 0 runs out after 3000 ms and advances into the failing row 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		waitFor(() -> !activity.progressDialog.isShowing());
		assertErrorShown(activity);
		assertFalse(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void leavingWhileATrackLoadsNeitherCrashesNorShowsTheError() throws Exception {
		// loader records the thread the media info provider runs on, crash catches whatever is
		// thrown on that thread, and left holds the thread until the screen is destroyed.
		AtomicReference<Thread> loader = new AtomicReference<>();
		AtomicReference<Throwable> crash = new AtomicReference<>();
		CountDownLatch left = new CountDownLatch(1);
		// the stream answers only after the screen is gone, and cannot be opened
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loader.set(Thread.currentThread());
			loader.get().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return null;
		});
		Intent intent = new Intent().putExtra("name", "儿歌50首").putExtra("file", "1.xml");
		ActivityController<MusicListActivity> controller = Robolectric.buildActivity(MusicListActivity.class, intent).setup();
		waitFor(() -> controller.get().lvMusic.getChildCount() == 3);
		shadowOf(controller.get().lvMusic).performItemClick(0);
		waitFor(() -> loader.get() != null);
		// Counts the dialogs before leaving so that any error dialog shown afterwards is caught.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Tears the screen down while the load is still blocked.
		controller.pause().stop().destroy();
		left.countDown();
		// join makes sure the loader's work, including any exception, has finished before the
		// checks.
		loader.get().join();
		// Runs whatever the loader posted to the main thread after the screen was destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(crash.get());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void tapWithoutNetworkShowsTheError() throws Exception {
		MusicListActivity activity = open("儿歌50首", "1.xml");
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a tap shows error0 and never sets a data source.
		shadowOf(manager).setActiveNetworkInfo(null);
		shadowOf(activity.lvMusic).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		MainActivityTest.findDialog(activity.getString(R.string.error0));
		assertNull(shadowOf(activity.mediaPlayer).getDataSource());
	}

	@Test
	public void starAddsAndRemovesAFavourite() throws Exception {
		MusicListActivity activity = open("儿歌50首", "1.xml");
		XmlService service = new XmlService();
		activity.lvMusic.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The toast confirms the add, and the row's star switches to the filled icon.
		assertEquals("添加到收藏夹", ShadowToast.getTextOfLatestToast());
		assertEquals("小星星", service.getFavoriteData(activity).get(0).getName());
		assertEquals(R.drawable.favorite_add1, iconOf(activity.lvMusic.getChildAt(0), R.id.iv_favorite));

		// A second tap on the same star removes the entry, as removal matches by link.
		activity.lvMusic.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.getFavoriteData(activity).isEmpty());
		assertEquals(R.drawable.favorite_add0, iconOf(activity.lvMusic.getChildAt(0), R.id.iv_favorite));
	}

	@Test
	public void backButtonClosesWithTheSlide() throws Exception {
		MusicListActivity activity = open("西游记", "7.xml");
		activity.btnBack.performClick();
		assertTrue(activity.isFinishing());
		// Back finishes the screen with the slide-right animation.
		assertEquals(R.anim.view_move_right_show, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}
}
