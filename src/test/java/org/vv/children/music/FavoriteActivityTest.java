package org.vv.children.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.children.music.MusicListActivityTest.iconOf;
import static org.vv.children.music.MusicListActivityTest.text;
import static org.vv.children.music.TestUtils.waitFor;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.vv.business.XmlService;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	@Before
	public void setUp() {
		Commons.isNight = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void listsTheStoredFavouritesAndDropsARemovedOne() throws Exception {
		MusicListActivity list = MusicListActivityTest.open("儿歌50首", "1.xml");
		list.lvMusic.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
		list.lvMusic.getChildAt(2).findViewById(R.id.iv_favorite).performClick();
		list.finish();
		new File(list.getFilesDir(), "erge1.ogg").createNewFile(); // 小星星 is downloaded

		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		waitFor(() -> activity.lvMusic.getChildCount() == 2);
		assertEquals("小星星", text(activity.lvMusic.getChildAt(0), R.id.tv_music_name));
		assertEquals("找朋友", text(activity.lvMusic.getChildAt(1), R.id.tv_music_name));
		assertEquals(R.drawable.favorite_add1, iconOf(activity.lvMusic.getChildAt(1), R.id.iv_favorite));

		activity.lvMusic.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
		waitFor(() -> activity.lvMusic.getChildCount() == 1);
		assertEquals("找朋友", text(activity.lvMusic.getChildAt(0), R.id.tv_music_name));
		// the row that showed the downloaded track offers the download again
		assertEquals(View.VISIBLE, activity.lvMusic.getChildAt(0).findViewById(R.id.iv_download).getVisibility());
		assertEquals(1, new XmlService().getFavoriteData(activity).size());

		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource("http://localhost:8000/erge3.ogg"),
				shadowOf(activity.mediaPlayer).getDataSource());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.view_move_right_show, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}
}
