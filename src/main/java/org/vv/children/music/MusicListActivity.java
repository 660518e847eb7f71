/*
 * Shows a list of music tracks loaded by XmlService from the launching intent's "file" extra,
 * plays the chosen track with one shared MediaPlayer, and can download tracks into the app's files
 * directory. Background threads load data, prepare tracks and download files, then post message
 * codes to one Handler whose callback updates dialogs, buttons, the list and the seek bar on the
 * UI thread. The fields link, currentPosition and isPrepared carry the current track between the
 * list click, completion and button handlers. Play and stop stay disabled from the start of each
 * load until the player reports it is prepared. A Timer running between onResume and onPause posts
 * TIME every 500 ms so the seek bar follows playback.
 */
package org.vv.children.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.vv.business.ChineseCode;
import org.vv.business.DialogUtils;
import org.vv.business.DownloadCallback;
import org.vv.business.DownloadService;
import org.vv.business.GDTBanner;
import org.vv.business.NetworkDetector;
import org.vv.business.XmlService;
import org.vv.vo.Music;

public class MusicListActivity extends Activity implements DownloadCallback 
{	
	ListView lvMusic;
	ImageView downloadImageView;
	SeekBar seekbar;
	/**时间刷新**/
	private static final int TIME = 8196;
	/**
	 * Posted after a failed network check, a failed prepare or a download error; the handler
	 * dismisses any showing dialog and opens an error dialog.
	 */
	private static final int MSG_ERROR = 8272;
	/**
	 * Carries the loaded track list in msg.obj from the load thread to the UI thread.
	 */
	private static final int LOAD_DATA_COMPLETE  = 8273;
	/**
	 * Created once in onCreate and reused for every track through reset(); onDestroy releases it
	 * and sets it to null, which is why the button handlers check for null.
	 */
	MediaPlayer mediaPlayer;
	ImageView ibPlay;
	ImageView ibStop;
	ProgressDialog progressDialog;
	/**读取播放完成的标识**/
	boolean isPrepared = false;
	
	/**定时器**/
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Replaced by the load thread with the stored favorites, then edited by the favorite icons;
	 * membership is checked by link in inFavorite.
	 */
	ArrayList<Music> favoriteList = new ArrayList<Music>();
	
	/**
	 * Created on the UI thread, so MyHandlerCallback runs there and may touch views.
	 */
	Handler handler = new Handler(new MyHandlerCallback());

	private Typeface mFace;
	/**
	 * Empty until LOAD_DATA_COMPLETE replaces it, so the list shows no rows until loading ends.
	 */
	ArrayList<Music> list = new ArrayList<Music>();
	StoryListAdapter adapter;
	/**
	 * Index in list of the playing track; a list click sets it and onCompletion advances it.
	 */
	int currentPosition = 0;
	Button btnBack,btnDay;
	LinearLayout llMoon ;
	Animation favoriteAnimation;
	String link =null;     //播放链接
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
		seekbar=findViewById(R.id.seekBar1);
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	// Seeks only after prepare has completed; progress is in milliseconds because
            	// onPrepared sets the bar's max to getDuration().
            	if(isPrepared)
            	{
            		mediaPlayer.seekTo(seekBar.getProgress());
            	}
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	
            }
        });
        mFace = Typeface.createFromAsset(getAssets(),"fonts/hksnt.ttf"); //一定要放在assets/fonts中
        favoriteAnimation = AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.favorite_anim);
		
		TextView tvAppTitle = findViewById(R.id.tv_app_title);
		tvAppTitle.setTypeface(mFace);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.view_move_right_show,R.anim.view_move_right_hide);
			}
		});
		// The launching intent must carry extras with "name", used in the title, and "file",
		// passed to XmlService.getData.
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		String file = bundle.getString("file");
		
		if(ChineseCode.isTW())
		{
			setTitle(getString(R.string.app_name)+"-"+ChineseCode.toLong(name));
		}else
		{
			setTitle(getString(R.string.app_name)+"-"+name);
		}
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //准备完成后
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() 
        {
            @Override
            public void onPrepared(MediaPlayer mp) 
            {
            	// Marks the player ready, sizes the seek bar to the track length in milliseconds
            	// and re-enables the buttons that each load disables.
            	isPrepared  = true;
            	seekbar.setMax(mediaPlayer.getDuration());
            	ibPlay.setEnabled(true);
            	ibStop.setEnabled(true);
            }
        });
        //自动播放完成后
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() 
        {
        	@Override
        	public void onCompletion(MediaPlayer player) 
        	{
        		// With no network detected, playback ends at this track and an error dialog
        		// appears instead of moving to the next one.
        		if(!NetworkDetector.detect(MusicListActivity.this))
        		{
        			handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
        			return;
        		}
        		
        		progressDialog = new ProgressDialog(MusicListActivity.this);
				progressDialog.setTitle(getString(R.string.tip0));
				progressDialog.setMessage(getString(R.string.tip1));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				if(progressDialog != null && !progressDialog.isShowing())
				{
					progressDialog.show();
				}
				// Moves to the next track and wraps to the first: with 5 tracks, position 4
				// becomes 5, which is over 4, so it resets to 0.
				currentPosition = currentPosition+1;
				if(currentPosition>list.size()-1)
				{
					currentPosition = 0;
				}
				link = list.get(currentPosition).getLink();
				adapter.setSelectItem(currentPosition);
				adapter.notifyDataSetInvalidated();
				// Readiness is cleared and the buttons are disabled before the thread starts, so
				// seeking, play and stop cannot act on the player while it is being reset.
				isPrepared = false;
            	ibPlay.setEnabled(false);
            	ibStop.setEnabled(false);
				// prepare() blocks while the source opens, so it runs off the UI thread. 4096
				// tells the UI thread that playback began, MSG_ERROR that the track failed to load.
				new Thread()
				{

					@Override
					public void run() 
					{
						try
    					{
    						// reset() returns the player to its idle state so that a new data
    						// source can be set.
    						player.reset();
    						// The name runs from the last slash to the end, slash included, so a
    						// link ending in /song.mp3 gives /song.mp3; a downloaded copy under
    						// that name in the files directory is played instead of the stream.
    						String fileName = link.substring(link.lastIndexOf("/"),link.length());
    						File file = new File(MusicListActivity.this.getFilesDir(),fileName);
    						if(file.exists())
    						{
    							player.setDataSource(file.getAbsolutePath());
    						}else
    						{
    							player.setDataSource(link);//指定音频文件路径
    						}
    						
    						// prepare() throws IOException when the source cannot be opened, which
    						// ends in the MSG_ERROR branch.
    						player.prepare();//让MediaPlayer进入到准备状态
    						player.start();
    						handler.sendEmptyMessage(4096);
    					}catch (IllegalArgumentException argException) 
                        {
    						argException.printStackTrace();
    						handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
                        } catch (IllegalStateException stateException) 
                        {
                        	stateException.printStackTrace();
                        	handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
                        } catch (IOException ioException) 
                        {
                        	ioException.printStackTrace();
                        	handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
                        }
					}
					
				}.start();
        	}
        });
        
		// Item clicks, onCompletion and download replace this field with their own dialogs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.tip0);
		progressDialog.setMessage(getString(R.string.tip1));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		lvMusic = findViewById(R.id.lv_music);
		lvMusic.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// No load is attempted without a detected network, even when the track has already
				// been downloaded.
				if(!NetworkDetector.detect(MusicListActivity.this))
        		{
        			handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
        			return;
        		}
				// A new spinner, since a download leaves its horizontal dialog in the field.
				progressDialog = new ProgressDialog(MusicListActivity.this);
				progressDialog.setTitle(R.string.tip0);
				progressDialog.setMessage(getString(R.string.tip1));
				progressDialog.show();
				// currentPosition follows the click so that onCompletion advances from the chosen
				// track.
				currentPosition = position;
				Music music = (Music)parent.getAdapter().getItem(position);
				link = music.getLink();
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
				isPrepared = false;
            	ibPlay.setEnabled(false);
            	ibStop.setEnabled(false);
				// Same load sequence as the one in onCompletion. The thread keeps its own reference,
				// as onDestroy nulls the field.
				final MediaPlayer player = mediaPlayer;
				new Thread()
				{

					@Override
					public void run() 
					{
						try
    					{
    						player.reset();
    						String fileName = link.substring(link.lastIndexOf("/"),link.length());
    						File file = new File(MusicListActivity.this.getFilesDir(),fileName);
    						if(file.exists())
    						{
    							player.setDataSource(file.getAbsolutePath());
    						}else
    						{
    							player.setDataSource(link);//指定音频文件路径
    						}
    						
    						player.prepare();//让MediaPlayer进入到准备状态
    						player.start();
    						handler.sendEmptyMessage(4096);
    					}catch (IllegalArgumentException argException) 
                        {
    						argException.printStackTrace();
    						handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
                        } catch (IllegalStateException stateException) 
                        {
                        	stateException.printStackTrace();
                        	handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
                        } catch (IOException ioException) 
                        {
                        	ioException.printStackTrace();
                        	handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
                        }
					}
				}.start();
			}
		});
		
		ibPlay = findViewById(R.id.ib_play);
		ibStop = findViewById(R.id.ib_stop);
    	ibPlay.setEnabled(false);
    	ibStop.setEnabled(false);
		ibPlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//mediaPlayer为空
				if(mediaPlayer==null)
				{
					return;
				}
				// Toggles between pause and resume and swaps the button icon to match; resuming
				// also needs link, which stays null until a track has been chosen.
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					ibPlay.setBackgroundResource(R.drawable.play);
				}
				else
				{
					//播放地址为空
					if(link==null)
					{
						return;
					}
					mediaPlayer.start();
					ibPlay.setBackgroundResource(R.drawable.pause);
				}
			}
		});
		ibStop.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				//mediaPlayer为空
				if(mediaPlayer==null)
				{
					return;
				}
				// Stop is a seek to the start plus a pause rather than MediaPlayer.stop(), so the
				// player stays prepared and play can restart it without another prepare.
				mediaPlayer.seekTo(0);
				mediaPlayer.pause();
				ibPlay.setBackgroundResource(R.drawable.play);
				seekbar.setProgress(0);
			}
		});
		
		llMoon = findViewById(R.id.ll_moon);
		btnDay = findViewById(R.id.btn_day);
		btnDay.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Commons.isNight is static and shared beyond this screen; onResume reapplies it,
				// so a change made elsewhere shows here too.
				if(Commons.isNight)
				{
					llMoon.setVisibility(View.GONE);
					Commons.isNight = false;
					btnDay.setBackgroundResource(R.drawable.btn_sun);
				}else
				{
					llMoon.setVisibility(View.VISIBLE);
					Commons.isNight = true;
					btnDay.setBackgroundResource(R.drawable.btn_moon);
				}
			}
		});
		
		// The adapter is attached before any data exists; getCount returns 0 until the list
		// arrives.
		adapter = new StoryListAdapter(MusicListActivity.this);
		lvMusic.setAdapter(adapter);
		// Loads both lists off the UI thread. LOAD_DATA_COMPLETE hands the list to the UI thread,
		// which replaces the field and makes the adapter, which reads list on every call, show it.
		new Thread()
		{

			@Override
			public void run() 
			{
				// Favorites are loaded together with the tracks so that the favorite icons are
				// right on the first draw after loading.
				ArrayList<Music> data = new XmlService().getData(file);
				favoriteList  = new XmlService().getFavoriteData(MusicListActivity.this);
				handler.obtainMessage(MusicListActivity.LOAD_DATA_COMPLETE, data).sendToTarget();
			}
		}.start();
		new GDTBanner(MusicListActivity.this);
	}

	@Override
	protected void onPause() 
	{
		// Stops the 500 ms timer and drops any TIME messages already queued, so the seek bar is
		// not updated while the screen is paused.
		stopProgress();
		handler.removeMessages(MusicListActivity.TIME);
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		// Releasing frees the player; setting the field to null makes the play and stop handlers
		// return early.
		if (mediaPlayer != null) 
		{
		    mediaPlayer.release();
		    mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**  
     * 重写onKeyDown实现后退监听  
     */  
   @Override   
   public boolean onKeyDown(int keyCode, KeyEvent event) {   
        // Back is handled only on the first key-down (repeat count 0) and finishes with the same
        // slide-right transition as the back button; held-key repeats go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK ) 
        {   
        	if(event.getRepeatCount() == 0)
        	{
    			finish();
    			overridePendingTransition(R.anim.view_move_right_show,R.anim.view_move_right_hide);
                return true;  
        	}
        }   
        return super.onKeyDown(keyCode, event);   
    }   
   
   /**
    * Reads the outer list field on every call, so replacing that field and calling
    * notifyDataSetChanged shows new rows. selectItem marks the playing row, and -1 highlights
    * none.
    */
   class StoryListAdapter extends BaseAdapter
   {
	   private LayoutInflater mInflater;
	   private int selectItem = -1;
       public StoryListAdapter(Context context) 
       {
           this.mInflater = LayoutInflater.from(context);  
       }
       public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	   
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// Inflates and looks up the row's views only for new rows; recycled rows get their holder
		// back from the view's tag.
		if (convertView == null) 
		{
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.music_list_item, parent,false);
			holder.tvMusicName = convertView.findViewById(R.id.tv_music_name);
			holder.tvMusicTime = convertView.findViewById(R.id.tv_time);
			holder.ivDownload = convertView.findViewById(R.id.iv_download);
			holder.ivFavorite = convertView.findViewById(R.id.iv_favorite);
			convertView.setTag(holder); 
		}else
		{
			holder = (ViewHolder) convertView.getTag();  
		}
		holder.tvMusicName.setTypeface(mFace);
		holder.tvMusicTime.setTypeface(mFace);
		Music music = list.get(position);
		holder.tvMusicName.setText(music.getName());
		holder.tvMusicTime.setText(music.getTime());
		// The background is set on every bind, because a recycled view may still carry the
		// highlight of another row.
		if(position == selectItem)
		{
			convertView.setBackgroundColor(0x669eff00);
		}else
		{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// The icon is set in both branches for the same reason: a recycled view may show the other
		// state.
		if(inFavorite(music))
		{
			holder.ivFavorite.setImageResource(R.drawable.favorite_add1);
		}else
		{
			holder.ivFavorite.setImageResource(R.drawable.favorite_add0);
		}
		// Each bind creates a new listener that captures this row's music; a click toggles it in
		// storage through XmlService and in favoriteList, then redraws the list so the icon flips.
		holder.ivFavorite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(favoriteAnimation);
				if(inFavorite(music))
				{
					new XmlService().removeFavorite(MusicListActivity.this, music);
					favoriteList.remove(music);
				}else
				{
					new XmlService().addFavorite(MusicListActivity.this, music);
					Toast.makeText(MusicListActivity.this, "添加到收藏夹", Toast.LENGTH_SHORT).show();
					favoriteList.add(music);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		// The download icon is hidden when a file with the link's last-slash name exists in the
		// files directory, which is the same name the player checks before streaming.
		String link = music.getLink();
		//取文件名称如/xxx.mp3
		String fileName = link.substring(link.lastIndexOf("/"));
		File file = new File(getFilesDir(),fileName);
		if(file.exists())
		{
			holder.ivDownload.setVisibility(View.GONE);
		}else
		{
			holder.ivDownload.setVisibility(View.VISIBLE);
			ImageView ivDownload = holder.ivDownload;
			holder.ivDownload.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Remembers the icon of this row so that the download-complete message can
					// hide it.
					downloadImageView = ivDownload;
					//取文件名称如/xxx.mp3
					String fileName = link.substring(link.lastIndexOf("/"));
					download(link,fileName);
				}
			});
		}
		return convertView;
	}
	   
   }
   /**
    * Linear scan comparing link strings, so a Music object loaded separately but with the same
    * link counts as a favorite.
    */
   private boolean inFavorite(Music music)
   {
	   for(Music musicTemp : favoriteList)
	   {
		   if(musicTemp.getLink().equals(music.getLink()))
		   {
			   return true;
		   }
	   }
	   return false;
   }
   /**
    * Holds a row's looked-up views in the row's tag so that recycled rows skip findViewById.
    */
   static class ViewHolder   
    {   
        TextView tvMusicName;   
        TextView tvMusicTime;   
        ImageView ivDownload;
        ImageView ivFavorite;
    }

	/**
	 * Shows a cancellable horizontal progress dialog and clears the static cancel flag, then
	 * downloads on a new thread into the files directory under name. Cancelling the dialog sets
	 * that shared flag to true.
	 */
	@Override
	public void download(final String link,final String name) 
	{
		progressDialog = new ProgressDialog(MusicListActivity.this);
		progressDialog.setTitle(getString(R.string.tip3));
		progressDialog.setMessage(getString(R.string.tip4));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();
		DownloadService.isCancelDownload = false;
		//取消下载按钮监听
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{

			@Override
			public void onCancel(DialogInterface dialog) {
				DownloadService.isCancelDownload = true;
			}
		});
		new Thread()
		{

			@Override
			public void run() 
			{
				new DownloadService().downloadFileByRandomAccess(link,getFilesDir().getAbsolutePath(),name,new DownloadService.DownloadProcessCallBack()
				{
					@Override
					public void updateProcess(int processRate,long length) 
					{
						// Each update posts 8192 with the percentage in arg1 for the dialog; at
						// 100 it also posts 8193, which dismisses the dialog and hides the row's
						// download icon.
						Message message = handler.obtainMessage(); 
				        message.what = 8192;
				        message.arg1 = processRate;
				        handler.sendMessage(message);
				        if(processRate==100)
				        {
				        	handler.sendEmptyMessage(8193);
				        }
					}

					@Override
					public void error() {
						handler.sendEmptyMessage(MusicListActivity.MSG_ERROR);
					}
				});
			}
		}.start();
	}
	   

	class MyHandlerCallback implements Handler.Callback
	{

		/**
		 * Runs on the UI thread; it returns true for every code, so no message falls through to
		 * another handler.
		 */
		public boolean handleMessage(Message msg) 
		{
			// Load and download threads may still report after the screen is destroyed.
			if(isDestroyed())
			{
				return true;
			}
        	switch(msg.what)
        	{
        	//下载进度
        	case 8192:
        		// At this point progressDialog holds the horizontal dialog that download()
        		// created, and its progress runs from 0 to 100.
        		progressDialog.setProgress(msg.arg1);
        		break;	
        	case TIME:
				try
				{
					if(!mediaPlayer.isPlaying())
					{
						return true;
					}
				}catch(IllegalStateException exception) 
				{
					//播放器状态异常时忽略
				}
				// Current position and max are both in milliseconds, so the thumb sits at the
				// playback fraction.
				if(seekbar!=null&&mediaPlayer!=null&&mediaPlayer.isPlaying()&&isPrepared)
				{
					seekbar.setProgress(mediaPlayer.getCurrentPosition());
				}
        		break;
        	case MSG_ERROR:
        		if(progressDialog!=null&&progressDialog.isShowing())
        		{
        			progressDialog.dismiss();
        		}
        		DialogUtils.showConfirmWebDialog(MusicListActivity.this, getString(R.string.tip),getString(R.string.error0));
        		break;
        	case LOAD_DATA_COMPLETE:
        		list = (ArrayList<Music>) msg.obj;
        		adapter.notifyDataSetChanged();
        		break;
        	//下载完成
        	case 8193:
        		if(progressDialog!=null&&progressDialog.isShowing())
        		{
        			progressDialog.dismiss();
        		}
        		downloadImageView.setVisibility(View.GONE);
        		break;
        	//开始播放
        	case 4096:                           
        		// Playback has started, so the button shows the pause icon and the loading spinner
        		// is closed.
        		ibPlay.setBackgroundResource(R.drawable.pause);
        		
        		if(progressDialog!=null&&progressDialog.isShowing())
        		{
        			progressDialog.dismiss();
        		}
        		break;
        	}
            return true;
		} 
		
	}
	@Override
	protected void onResume() 
	{
		// Reapplies the static night-mode state, which another screen may have changed.
		if(Commons.isNight)
		{
			llMoon.setVisibility(View.VISIBLE);
			btnDay.setBackgroundResource(R.drawable.btn_moon);
		}else
		{
			llMoon.setVisibility(View.GONE);
			btnDay.setBackgroundResource(R.drawable.btn_sun);
		}
		// Starts the seek-bar timer, paired with stopProgress in onPause.
		startProgress();
		super.onResume();
	}
	
	/**
	 * 定时启动
	 */
	private void startProgress()
	{
		// A new Timer is created on each call because a cancelled Timer cannot schedule again. The
		// first tick comes after 500 ms, then one every 500 ms, and the task runs on the timer's
		// thread, so it only posts TIME to the handler.
		timer = new Timer();
		task = new TimerTask()
	    {

			@Override
			public void run() 
			{
				handler.sendEmptyMessage(TIME);
			}
	    };
	    timer.schedule(task, 500, 500);
	}
	
	
	/**
	 * 定时停止
	 */
	private void stopProgress()
	{
		// Calling this with no timer does nothing; setting the field to null lets the next
		// startProgress create a fresh timer.
		if(timer!=null)
		{
			timer.cancel(); 
	        timer = null;  
		}
	}
	
	
	
	
}
