/*
 * Drives the favourites screen's download icon against an HTTP server started in the test. It
 * checks the saved bytes, the progress dialog, the icon's visibility, playback from the saved
 * file, and the cleanup after a cancel or a broken transfer. Before each test, setUp resets the
 * shared cancel flag, stores two favourites that point at the server and waits until both rows are
 * shown; tearDown stops the server.
 */
package org.vv.children.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.children.music.TestUtils.waitFor;

import android.app.ProgressDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.vv.business.DownloadService;
import org.vv.business.XmlService;
import org.vv.vo.Music;

/**
 * Downloads from a list screen's download icon, against a server on this machine: /song.ogg is
 * sent in chunks, /broken.ogg breaks off half way.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * setUp fills this with the low byte of each index, so a lost or misplaced chunk changes the
	 * byte comparison.
	 */
	final byte[] song = new byte[50000];
	/**
	 * volatile because the server's worker threads read it while the test thread changes it
	 * between downloads.
	 */
	volatile int chunkDelay = 0;
	HttpServer server;
	FavoriteActivity activity;

	@Before
	public void setUp() throws Exception {
		// The flag is static and outlives a test; a cancel left over from an earlier test would
		// end the next download loop at once.
		DownloadService.isCancelDownload = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		for (int i = 0; i < song.length; i++) {
			song[i] = (byte) i;
		}
		// Port 0 takes any free port; the actual port is read back to build the links.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// Both paths announce the full 50000 bytes, but /broken.ogg sends only 25000, so
			// DownloadService sees fewer bytes than the announced length and reports an error.
			int end = exchange.getRequestURI().getPath().equals("/broken.ogg") ? song.length / 2 : song.length;
			exchange.sendResponseHeaders(200, song.length);
			OutputStream out = exchange.getResponseBody();
			// 5000-byte chunks make 10 writes for /song.ogg and 5 for /broken.ogg; chunkDelay lets
			// a test slow the transfer down.
			for (int off = 0; off < end; off += 5000) {
				out.write(song, off, 5000);
				out.flush();
				try {
					Thread.sleep(chunkDelay);
				} catch (InterruptedException e) {
					return;
				}
			}
			if (end < song.length) {
				throw new IOException("cut off"); // the server drops the connection
			}
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		XmlService service = new XmlService();
		service.addFavorite(RuntimeEnvironment.getApplication(), new Music("小星星", "01:45", base + "/song.ogg"));
		service.addFavorite(RuntimeEnvironment.getApplication(), new Music("平安夜", "03:02", base + "/broken.ogg"));
		activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// The icons can only be clicked once both favourites are rendered as rows.
		waitFor(() -> activity.lvMusic.getChildCount() == 2);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private View downloadIcon(int row) {
		return activity.lvMusic.getChildAt(row).findViewById(R.id.iv_download);
	}

	@Test
	public void downloadSavesTheTrackThenPlaysIt() throws Exception {
		View icon = downloadIcon(0);
		icon.performClick();
		ProgressDialog dialog = activity.progressDialog;
		assertTrue(dialog.isShowing());
		waitFor(() -> !dialog.isShowing());
		// The service reports 100 only after the whole file is written, so this shows the download
		// completed.
		assertEquals(100, dialog.getProgress());
		File file = new File(activity.getFilesDir(), "song.ogg");
		assertArrayEquals(song, Files.readAllBytes(file.toPath()));
		assertEquals(View.GONE, icon.getVisibility());

		shadowOf(activity.lvMusic).performItemClick(0);
		waitFor(() -> activity.mediaPlayer.isPlaying());
		// Once downloaded, the track plays from its local file path and not from the server link.
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(activity.mediaPlayer).getDataSource());
	}

	@Test
	public void cancelledOrFailedDownloadLeavesNoFile() throws Exception {
		// With 100 ms per chunk the 10 chunks take about a second, leaving time to cancel after
		// the first progress report.
		chunkDelay = 100;
		downloadIcon(0).performClick();
		ProgressDialog dialog = activity.progressDialog;
		File file = new File(activity.getFilesDir(), "song.ogg");
		waitFor(() -> dialog.getProgress() > 0);
		dialog.cancel();
		// The partial file must be gone after the dialog is cancelled, and the row offers the
		// download again.
		waitFor(() -> !file.exists());
		assertEquals(View.VISIBLE, downloadIcon(0).getVisibility());

		chunkDelay = 0;
		// This transfer breaks off at 25000 of 50000 bytes: the service deletes the file and calls
		// error(), which the screen shows as error0.
		downloadIcon(1).performClick();
		waitFor(() -> !activity.progressDialog.isShowing());
		MainActivityTest.findDialog(activity.getString(R.string.error0));
		assertFalse(new File(activity.getFilesDir(), "broken.ogg").exists());
	}
}
