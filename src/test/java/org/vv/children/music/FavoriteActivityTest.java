/*
 * Checks the favourites screen: it lists what the list screen starred, hides the download icon for
 * a track whose file is already in the files dir, and drops a row when its star is tapped. It also
 * checks that a removed row's icon comes back, that playback streams from the link, that back
 * slides out, and that a favourite whose stream fails shows the error both on a tap and when
 * playback advances into it.
 */
package org.vv.children.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.children.music.MusicListActivityTest.assertErrorShown;
import static org.vv.children.music.MusicListActivityTest.iconOf;
import static org.vv.children.music.MusicListActivityTest.text;
import static org.vv.children.music.TestUtils.waitFor;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.vv.business.XmlService;
import org.vv.vo.Music;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	@Before
	public void setUp() {
		// Commons.isNight is static and shared by the screens, so it is reset; every media source
		// is then given a 3000 ms duration.
		Commons.isNight = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void listsTheStoredFavouritesAndDropsARemovedOne() throws Exception {
		// Stars rows 0 and 2 of 1.xml, 小星星 and 找朋友, through the list screen so they reach
		// favorite.xml.
		MusicListActivity list = MusicListActivityTest.open("儿歌50首", "1.xml");
		list.lvMusic.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
		list.lvMusic.getChildAt(2).findViewById(R.id.iv_favorite).performClick();
		list.finish();
		// An empty file named after the link's last part is enough for the track to count as
		// downloaded.
		new File(list.getFilesDir(), "erge1.ogg").createNewFile(); // 小星星 is downloaded

		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		waitFor(() -> activity.lvMusic.getChildCount() == 2);
		assertEquals("小星星", text(activity.lvMusic.getChildAt(0), R.id.tv_music_name));
		assertEquals("找朋友", text(activity.lvMusic.getChildAt(1), R.id.tv_music_name));
		// A favourite row shows the filled star icon.
		assertEquals(R.drawable.favorite_add1, iconOf(activity.lvMusic.getChildAt(1), R.id.iv_favorite));

		// Tapping the star on this screen removes both the row and the stored entry.
		activity.lvMusic.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
		waitFor(() -> activity.lvMusic.getChildCount() == 1);
		assertEquals("找朋友", text(activity.lvMusic.getChildAt(0), R.id.tv_music_name));
		// the row that showed the downloaded track offers the download again
		assertEquals(View.VISIBLE, activity.lvMusic.getChildAt(0).findViewById(R.id.iv_download).getVisibility());
		assertEquals(1, new XmlService().getFavoriteData(activity).size());

		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		// The remaining track has no file in the files dir, so it streams from its link.
		assertEquals(DataSource.toDataSource("http://localhost:8000/erge3.ogg"),
				shadowOf(activity.mediaPlayer).getDataSource());

		// as on a device, the released player throws on use
		shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Back finishes the screen with the slide-right animation.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.view_move_right_show, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		Thread.sleep(300); // a progress tick comes before the screen pauses
		// Running the queued main-thread work after finishing checks that nothing uses the
		// released player.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFavouriteThatFailsToLoadShowsTheErrorInsteadOfPlaying() throws Exception {
		XmlService service = new XmlService();
		// The first two catalog tracks become the favourites, with links ending in erge1.ogg and
		// erge2.ogg.
		for (Music music : service.getData("1.xml").subList(0, 2)) {
			service.addFavorite(RuntimeEnvironment.getApplication(), music);
		}
		// Only the second track's stream fails to load.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8000/erge2.ogg"), new IOException("unreachable"));
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		waitFor(() -> activity.lvMusic.getChildCount() == 2);
		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		shadowOf(activity.lvMusic).performItemClick(1);
		waitFor(() -> !activity.progressDialog.isShowing());
		assertErrorShown(activity);
		assertFalse(activity.mediaPlayer.isPlaying());
		// After a failed load both playback controls are disabled.
		assertFalse(activity.ibPlay.isEnabled() || activity.ibStop.isEnabled());

		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		// Row 0 plays out its 3000 ms and advances into the failing row 1, which must show the
		// same error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		waitFor(() -> !activity.progressDialog.isShowing());
		assertErrorShown(activity);
		assertFalse(activity.mediaPlayer.isPlaying());
	}
}
