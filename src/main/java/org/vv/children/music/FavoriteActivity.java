/*
 * Lists the user's favorite tracks and plays them through a single MediaPlayer. onCreate wires the
 * views and loads the favorites on a background thread. Tapping a row, or the end of a track,
 * prepares a source on a worker thread, and a downloaded file in the files directory is used
 * before the streamed link. Worker threads report back only through the Handler callback, which
 * updates the buttons, dialogs, seek bar and list. A Timer runs from onResume to onPause and posts
 * TIME ticks that move the seek bar. Downloads go through DownloadService and report on codes 8192
 * and 8193.
 */
package org.vv.children.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.vv.business.DialogUtils;
import org.vv.business.DownloadCallback;
import org.vv.business.DownloadService;
import org.vv.business.GDTBanner;
import org.vv.business.NetworkDetector;
import org.vv.business.XmlService;
import org.vv.vo.Music;

public class FavoriteActivity extends Activity implements DownloadCallback {

	/**
	 * Created once in onCreate and reused for every track through reset(). It is nulled in
	 * onDestroy.
	 */
	MediaPlayer mediaPlayer;
	SeekBar seekbar;
	/**
	 * Stays false from the moment a new track is requested until OnPrepared fires. While it is
	 * false, seek bar drags and TIME ticks leave the player alone.
	 */
	boolean isPrepared = false;
	ListView lvMusic;
	Button btnBack, btnDay;
	ImageView ibPlay, ibStop;
	StoryListAdapter adapter;
	Timer timer = null;
	TimerTask task = null;
	
	LinearLayout llMoon;
	
	/**
	 * Replaced as a whole by LOAD_DATA_COMPLETE. The adapter reads it directly.
	 */
	ArrayList<Music> favoriteList = new ArrayList<Music>();
	Handler handler = new Handler(new MyHandlerCallback());
	/**
	 * Index of the playing row. It is used to move to the next track and to place the highlight.
	 */
	int currentPosition = 0;
	/**
	 * The link of the chosen track, read by the worker threads when they pick a data source.
	 */
	String link = null;
	/**
	 * Replaced by a new dialog for each load or download. The Handler dismisses whichever dialog
	 * this field holds at that moment.
	 */
	ProgressDialog progressDialog;

	private static final int MSG_ERROR = 8272;
	private static final int LOAD_DATA_COMPLETE = 8273;
	private static final int TIME = 8196;
	
	private Typeface mFace;
	/**
	 * The download icon of the row whose download is running. Message 8193 hides it.
	 */
	ImageView downloadImageView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music);

		seekbar = findViewById(R.id.seekBar1);
		// Seeks only when the thumb is released and the player is prepared.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (isPrepared) {
					mediaPlayer.seekTo(seekBar.getProgress());
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		mFace = Typeface.createFromAsset(getAssets(), "fonts/hksnt.ttf");
		TextView tvAppTitle = this.findViewById(R.id.tv_app_title);
		tvAppTitle.setTypeface(mFace);
		 
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(v -> {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			FavoriteActivity.this.finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
		});

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The seek bar maximum becomes the duration in milliseconds, so player positions map
		// directly onto progress values.
		mediaPlayer.setOnPreparedListener(mp -> {
			isPrepared = true;
			seekbar.setMax(mediaPlayer.getDuration());
			ibPlay.setEnabled(true);
			ibStop.setEnabled(true);
		});
		// Plays the next favorite once a track ends. Nothing happens when the list is empty, and
		// the error dialog appears when there is no network.
		mediaPlayer.setOnCompletionListener(player -> {
			if (favoriteList == null || favoriteList.size() == 0) {
				return;
			}

			if (!NetworkDetector.detect(FavoriteActivity.this)) {
				handler.sendEmptyMessage(MSG_ERROR);
				return;
			}

			// 播放下一首
			progressDialog = new ProgressDialog(FavoriteActivity.this);
			progressDialog.setTitle(getString(R.string.tip0));
			progressDialog.setMessage(getString(R.string.tip1));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}

			// Wraps to the top of the list. With 3 favorites, index 2 becomes 3, which is greater
			// than 2, so it resets to 0.
			currentPosition++;
			if (currentPosition > favoriteList.size() - 1) {
				currentPosition = 0;
			}
			link = favoriteList.get(currentPosition).getLink();

			adapter.setSelectItem(currentPosition);
			// Redraws the rows so that the highlight moves to the new track.
			adapter.notifyDataSetInvalidated();

			isPrepared = false;

			ibPlay.setEnabled(false);
			ibStop.setEnabled(false);
			// prepare() blocks, so it runs off the UI thread. A local copy in the files directory
			// is preferred over streaming the link. The UI is updated through message 4096, or
			// MSG_ERROR when the track fails to load.
			new Thread(() -> {
				try {
					// reset() returns the player to the idle state, which setDataSource requires
					// for a player that has already played.
					player.reset();
					// The name keeps its leading slash. A link ending in "/b.mp3" gives "/b.mp3",
					// which File resolves to b.mp3 inside the files directory. The download code
					// uses the same name.
					String fileName = link.substring(
							link.lastIndexOf("/"),
							link.length());
					File localFile = new File(getFilesDir(), fileName);
					if (localFile.exists()) {
						player.setDataSource(localFile.getAbsolutePath());
					} else {
						player.setDataSource(link);
					}
					player.prepare();
					player.start();
					handler.sendEmptyMessage(4096);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}).start();

		});

		// Spinner shown while a tapped track is prepared.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.tip0);
		progressDialog.setMessage(getString(R.string.tip1));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		lvMusic = findViewById(R.id.lv_music);
		lvMusic.setOnItemClickListener((parent, view, position, id) -> {
			if (!NetworkDetector.detect(FavoriteActivity.this)) {
				handler.sendEmptyMessage(MSG_ERROR);
				return;
			}
			// A new spinner, since a download leaves its horizontal dialog in the field.
			progressDialog = new ProgressDialog(FavoriteActivity.this);
			progressDialog.setTitle(R.string.tip0);
			progressDialog.setMessage(getString(R.string.tip1));
			progressDialog.show();

			// Recorded so that auto-advance continues from the tapped row.
			currentPosition = position;

			Music music = (Music) parent.getAdapter().getItem(
					position);
			link = music.getLink();

			adapter.setSelectItem(position);
			adapter.notifyDataSetInvalidated();

			isPrepared = false;
			ibPlay.setEnabled(false);
			ibStop.setEnabled(false);
			// The thread keeps its own reference, as onDestroy nulls the field.
			MediaPlayer player = mediaPlayer;
			new Thread(() -> {
				try {
					player.reset();
					String fileName = link.substring(link.lastIndexOf("/"));
					File localFile = new File(getFilesDir(), fileName);
					if (localFile.exists()) {
						player.setDataSource(localFile.getAbsolutePath());
					} else {
						player.setDataSource(link);
					}
					player.prepare();
					player.start();
					handler.sendEmptyMessage(4096);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}).start();
		});

		// Both buttons stay disabled until OnPrepared enables them.
		ibPlay = findViewById(R.id.ib_play);
		ibStop = findViewById(R.id.ib_stop);

		ibPlay.setEnabled(false);
		ibStop.setEnabled(false);

		// Toggles between pause and play. When no track has been chosen yet (link is null),
		// nothing starts.
		ibPlay.setOnClickListener(v -> {
			if (mediaPlayer == null) {
				return;
			}

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				ibPlay.setBackgroundResource(R.drawable.play);
			} else {
				if (link == null) {
					return;
				}
				mediaPlayer.start();
				ibPlay.setBackgroundResource(R.drawable.pause);
			}
		});

		// Stop is done as a rewind plus a pause, so the prepared track can resume from the start
		// without being prepared again.
		ibStop.setOnClickListener(v -> {
			if (mediaPlayer != null || mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(0);
				mediaPlayer.pause();
				seekbar.setProgress(0);
			}
			ibPlay.setBackgroundResource(R.drawable.play);
		});
		
		llMoon = this.findViewById(R.id.ll_moon);
		
		btnDay = this.findViewById(R.id.btn_day);
		// Toggles the moon overlay and icon. The flag lives in Commons so that onResume can
		// restore the chosen mode.
		btnDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(Commons.isNight) {
					llMoon.setVisibility(View.GONE);
					Commons.isNight = false;
					btnDay.setBackgroundResource(R.drawable.btn_sun);
				} else {
					llMoon.setVisibility(View.VISIBLE);
					Commons.isNight = true;
					btnDay.setBackgroundResource(R.drawable.btn_moon);
				}
			}			
		});

		adapter = new StoryListAdapter(this);
		lvMusic.setAdapter(adapter);
		

		// Favorites load off the UI thread. The adapter reads the favoriteList field on every
		// call, so after LOAD_DATA_COMPLETE replaces the list on the UI thread, a notify is enough.
		new Thread(() -> {
			// The list goes to the UI thread as the message object and is applied under
			// LOAD_DATA_COMPLETE.
			handler.obtainMessage(LOAD_DATA_COMPLETE, new XmlService().getFavoriteData(FavoriteActivity.this)).sendToTarget();
		}).start();
		
		new GDTBanner(this);
	}

	@Override
	protected void onPause() {
		// Stops the ticks and drops any that are already queued, so the seek bar is not updated
		// while the screen is paused.
		stopProgress();
		handler.removeMessages(TIME);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Nulling the field makes the play and stop handlers and the completion path see that no
		// player exists.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key is acted on only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			FavoriteActivity.this.finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Load and download threads may still report after the screen is destroyed.
			if (isDestroyed()) {
				return true;
			}
			switch (msg.what) {
			// Track started: shows the pause icon and closes the loading spinner.
			case 4096:
				ibPlay.setBackgroundResource(R.drawable.pause);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// Sent every 200 ms while the screen is resumed. isPlaying throws
			// IllegalStateException once the back button has released the player, and the tick is
			// then skipped.
			case TIME:
				try {
					if (!mediaPlayer.isPlaying()) {
						break;
					}
				} catch (IllegalStateException e) {
					break;
				}

				// The position is copied only while the player is playing and prepared.
				if (seekbar != null && mediaPlayer != null) {
					if (mediaPlayer.isPlaying() && isPrepared) {
						seekbar.setProgress(mediaPlayer
								.getCurrentPosition());
					}
				}
				break;
			case MSG_ERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				DialogUtils.showConfirmWebDialog(FavoriteActivity.this, getString(R.string.tip),
						getString(R.string.error0));
				break;
			case LOAD_DATA_COMPLETE:
				// After this assignment the adapter's getCount and getView read the new list.
				favoriteList = (ArrayList<Music>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			// The download thread's percentage is written into the horizontal dialog.
			case 8192:
				progressDialog.setProgress(msg.arg1);// 当前下载量
				break;
			// Download done: the dialog closes and the icon of the row that started it is hidden.
			case 8193:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				downloadImageView.setVisibility(View.GONE);
				break;
			}

			return true;
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvMusicName;
		TextView tvMusicTime;
		ImageView ivDownload;
		ImageView ivFavorite;
	}

	class StoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * -1 means no row is highlighted until a track is chosen.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public StoryListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return favoriteList.size();
		}

		public Object getItem(int position) {
			return favoriteList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.music_list_item,
						parent, false);

				holder.tvMusicName = convertView
						.findViewById(R.id.tv_music_name);
				holder.tvMusicTime = convertView
						.findViewById(R.id.tv_time);

				holder.ivDownload = convertView
						.findViewById(R.id.iv_download);
				holder.ivFavorite = convertView
						.findViewById(R.id.iv_favorite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Music music = favoriteList.get(position);

			holder.tvMusicName.setTypeface(mFace);
			holder.tvMusicTime.setTypeface(mFace);
			holder.tvMusicName.setText(music.getName());
			holder.tvMusicTime.setText(music.getTime());

			// Every row gets an explicit background so that a recycled row does not keep an old
			// highlight.
			if (position == selectItem) {
				convertView.setBackgroundColor(0x669EFF00);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			if (inFavorite(music)) {
				holder.ivFavorite.setImageResource(R.drawable.favorite_add1);
			} else {
				holder.ivFavorite.setImageResource(R.drawable.favorite_add0);
			}

			// Updates the stored favorites first, then the list shown. The same Music object from
			// the list is removed, so the row disappears on refresh.
			holder.ivFavorite.setOnClickListener(v -> {
				if (inFavorite(music)) {
					new XmlService().removeFavorite(FavoriteActivity.this,
							music);
					favoriteList.remove(music);
				} else {
					new XmlService().addFavorite(FavoriteActivity.this,
							music);
					favoriteList.add(music);
				}
				FavoriteActivity.this.adapter.notifyDataSetChanged();
			});

			final String link = music.getLink();
			final String fileName = link.substring(link.lastIndexOf("/"),
					link.length());

			File localFile = new File(FavoriteActivity.this.getFilesDir(),
					fileName);
			// The download icon is shown only when no local copy of the track exists in the files
			// directory.
			if (localFile.exists()) {
				holder.ivDownload.setVisibility(View.GONE);
			} else {
				holder.ivDownload.setVisibility(View.VISIBLE);
				final ImageView ivDownload = holder.ivDownload;
				// Records this row's icon so that message 8193 hides the right one.
				holder.ivDownload.setOnClickListener(v -> {
					FavoriteActivity.this.downloadImageView = ivDownload;
					download(link, fileName);
				});
			}

			return convertView;
		}
	}

	/**
	 * Linear scan that treats two tracks as the same when their links are equal.
	 */
	private boolean inFavorite(Music music) {
		for (Music item : favoriteList) {
			if (item.getLink().equals(music.getLink())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void download(final String link, final String name) {
		progressDialog = new ProgressDialog(FavoriteActivity.this);
		progressDialog.setTitle(getString(R.string.tip3));
		progressDialog.setMessage(getString(R.string.tip4));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();

		DownloadService.isCancelDownload = false;
		progressDialog.setOnCancelListener(dialog -> DownloadService.isCancelDownload = true);

		new Thread(() -> {
			new DownloadService().downloadFileByRandomAccess(
					link,
					FavoriteActivity.this.getFilesDir().getAbsolutePath(),
					name, new DownloadService.DownloadProcessCallBack() {
						@Override
						public void updateProcess(int downloadedRate,
								long downloadedLength) {
							// Progress is posted through the Handler because this callback runs on
							// the download thread.
							Message message = handler.obtainMessage();
							message.what = 8192;
							message.arg1 = downloadedRate;
							handler.sendMessage(message);

							// Reaching 100 also sends 8193, which closes the dialog and hides the
							// row's icon.
							if (downloadedRate == 100) {
								handler.sendEmptyMessage(8193);
							}
						}

						@Override
						public void error() {
							handler.sendEmptyMessage(MSG_ERROR);
						}
					});
		}).start();
		
	}

	@Override
	protected void onResume() {
		
		if(Commons.isNight) {
			llMoon.setVisibility(View.VISIBLE);
			btnDay.setBackgroundResource(R.drawable.btn_moon);
		} else {
			llMoon.setVisibility(View.GONE);
			btnDay.setBackgroundResource(R.drawable.btn_sun);
		}
		
		startProgress();
		super.onResume();
	}

	private void startProgress() {
		// A new Timer is made on each resume because stopProgress cancels the old one, and a
		// cancelled Timer cannot be scheduled again.
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(TIME);
			}
		};

		// The first tick comes after 200 ms, then one every 200 ms.
		timer.schedule(task, 200, 200);
	}

	private void stopProgress() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
