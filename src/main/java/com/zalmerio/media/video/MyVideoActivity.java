/*
 * Full-screen video player screen that does not create its own player; it asks a background task
 * queue for one. When the surface appears, it queues a play request carrying the URL, the surface
 * holder and itself as listener. The resulting MediaPlayer arrives later through refresh and
 * becomes the shared state that the seek bar and play toggle act on; both do nothing while it is
 * null. Back, completion and pausing each queue a stop request, and the activity finishes only
 * when that reply comes back through refresh.
 */
package com.zalmerio.media.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.activity.IActivity;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVideoActivity extends Activity implements IActivity, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, IVideoPlayer {
	private static String TAG = ".MyVideoActivity";
	private static boolean DEBUG = false;
	private SeekBar skbProgress = null;
	/**
	 * Created in onCreate and held from onResume to onPause; ON_AFTER_RELEASE keeps the screen on
	 * a little longer after release instead of dimming at once.
	 */
	PowerManager.WakeLock mWakeLock = null;
	/**
	 * Stays null from onCreate until a successful play reply in refresh, and is cleared again by
	 * the stop reply.
	 */
	private MediaPlayer mediaPlayer = null;
	private SurfaceHolder surfaceHolder = null;
	private String fileName;
	private String filePath;
	private String url;
	// True between onPause and onResume: a player that arrives meanwhile is released at once.
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLogger.d(DEBUG, TAG, "onCreate");
		// Registers this activity with TaskService; onDestroy removes it by name.
		TaskService.putToActivityList(this);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplayer_activity);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

		mediaPlayer = null;

		fileName = this.getIntent().getStringExtra("FileName");
		MyLogger.d(DEBUG, TAG, "getIntent, FileName=" + fileName);
		filePath = this.getIntent().getStringExtra("FilePath");
		MyLogger.d(DEBUG, TAG, "getIntent, FilePath=" + filePath);
		url = this.getIntent().getStringExtra("Url");
		MyLogger.d(DEBUG, TAG, "getIntent, Url=" + url);

		// 设置SurfaceView
		SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		surfaceView.setOnClickListener(this);
		surfaceHolder = surfaceView.getHolder();// SurfaceHolder是SurfaceView的控制接口
		surfaceHolder.addCallback(this);// 因为这个类实现了SurfaceHolder.Callback接口，所以回调参数直接this
		// Push buffers matter only on older Android releases; newer ones set the type themselves
		// and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		TextView tv = (TextView) findViewById(android.R.id.title);
		tv.setText(fileName);

		// A checked box means paused: checking pauses the player only if it is playing, and
		// unchecking calls start.
		CheckBox btnPlay = (CheckBox) this.findViewById(R.id.btn_play);
		btnPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying())
							mediaPlayer.pause();
					}
				} else {
					if (mediaPlayer != null)
						mediaPlayer.start();
				}

			}
		});

		this.skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLogger.d(DEBUG, TAG, "onResume");
		paused = false;
		// Keeps the screen bright while the player shows; released in onPause.
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLogger.d(DEBUG, TAG, "onPause");
		paused = true;
		mWakeLock.release();
		if (mediaPlayer != null) {
			// Leaving the foreground releases the player without asking. The activity finishes
			// when the ticket 6 reply arrives. A player still on its way is released when it
			// arrives (refresh).
			onBackClick(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLogger.d(DEBUG, TAG, "onDestroy");
		TaskService.removeActivityByName("MyVideoActivity");
	}

	/**
	 * Seek target in milliseconds, written while dragging and read when the drag ends; it starts
	 * at 0 and keeps its last value between drags.
	 */
	int progress;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Converts the bar position to milliseconds. For example, duration 120000, progress 25 and
		// max 100 give 30000. The value is only stored here; the seek happens when the drag ends.
		// Without a player (still loading, or it failed to start) nothing is stored.
		if (mediaPlayer != null)
			this.progress = this.mediaPlayer.getDuration() * progress / seekBar.getMax();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the value stored by the latest onProgressChanged that ran while a player
		// existed.
		if (mediaPlayer != null)
			this.mediaPlayer.seekTo(progress);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MyLogger.d(DEBUG, TAG, "surfaceCreated called");
		// Runs each time the surface becomes available, so each creation queues a new play
		// request; this activity goes in the map as the completion listener, the size listener and
		// the IVideoPlayer.
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("URL", this.url);
		param.put("Location", "");
		param.put("FileType", 1);
		param.put("SurfaceHolder", surfaceHolder);
		param.put("CompleteListener", this);
		param.put("VideoSizeChangedListener", this);
		param.put("IVideoPlayer", this);

		taskList.add(new ServiceTask(ServiceTask.PLAY_MEDIA, param));
		TaskService.AddToTaskQuene(false, taskList);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		MyLogger.d(DEBUG, TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MyLogger.d(DEBUG, TAG, "surfaceDestroyed called");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		MyLogger.d(DEBUG, TAG, "onVideoSizeChanged called");
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		MyLogger.d(DEBUG, TAG, "onPrepared called");
		// Uses the player passed to the callback, which shadows the field, so it works even before
		// refresh has stored one.
		mediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		MyLogger.d(DEBUG, TAG, "onCompletion called");
		// Reaching the end leaves without a dialog; the screen closes once the stop reply reaches
		// refresh.
		this.onBackClick(false);
	}

	@Override
	public void onVideoPlay() {
		// Message 2 hides the control and loading panels once playback starts.
		msgHandler.sendEmptyMessage(2);
	}

	@Override
	public void onVideoPause() {
	}

	@Override
	public void onVideoBufferingUpdate(int percent) {
		// The buffered percentage travels in arg1 and is applied by the handler as the seek bar's
		// secondary progress.
		Message msg = msgHandler.obtainMessage();
		msg.what = 3;
		msg.arg1 = percent;
		msgHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Scales the position into the bar's range: position 30000 of duration 120000,
					// with max 100, gives 25. The duration check avoids dividing by zero before
					// the length is known.
					skbProgress.setProgress(skbProgress.getMax() * position / duration);
				}
			} else if (msg.what == 1) {
				findViewById(R.id.field_control).setVisibility(View.VISIBLE);
				findViewById(R.id.field_loading).setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				findViewById(R.id.field_control).setVisibility(View.INVISIBLE);
				findViewById(R.id.field_loading).setVisibility(View.INVISIBLE);
			} else if (msg.what == 3) {
				int percent = msg.arg1;
				// The percent is used unscaled, so it lines up with the bar only when the bar's
				// max is 100.
				skbProgress.setSecondaryProgress(percent);
			}
		};
	};

	/**
	 * Both branches queue the same stop request with the current player, which is still null if no
	 * play reply has come. The confirming branch queues it only when OK is pressed; cancel just
	 * dismisses the dialog.
	 */
	private void onBackClick(boolean needConfirm) {
		if (needConfirm)
			MyUIHelper.showConfirmDialog(this, this.getString(R.string.app_name), "是否退出播放？",
					this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							List<ServiceTask> taskList = new ArrayList<ServiceTask>();
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("FileType", 1);
							param.put("MediaPlayer", mediaPlayer);

							taskList.add(new ServiceTask(ServiceTask.STOP_MEDIA, param));
							TaskService.AddToTaskQuene(false, taskList);
						}
					}, this.getString(R.string.btn_cancel), MyUIHelper.DismissClick);
		else {
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("FileType", 1);
			param.put("MediaPlayer", mediaPlayer);
			taskList.add(new ServiceTask(ServiceTask.STOP_MEDIA, param));
			TaskService.AddToTaskQuene(false, taskList);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			onBackClick(true);
			break;
		// Tapping the video toggles the control panel between visible and invisible; a GONE panel
		// is left as it is.
		case R.id.surfaceView1: {
			View controlField = this.findViewById(R.id.field_control);
			int state = controlField.getVisibility();
			if (state == View.VISIBLE)
				controlField.setVisibility(View.INVISIBLE);
			else if (state == View.INVISIBLE)
				controlField.setVisibility(View.VISIBLE);
		}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Back down opens the exit dialog and is still passed to super. Back up returns true
		// without reaching super, so the default back action, which runs on key up, does not close
		// the screen behind the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
				onBackClick(true);
			} else if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
				return result;
			}
		}
		result = super.dispatchKeyEvent(event);
		return result;
	}

	@Override
	public void init(int ticket, Object param) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int ticket, Object param) {
		// Ticket 5 is the play reply, and a nonzero Result leaves mediaPlayer null; a player that
		// arrives while paused is released as onPause releases one. Ticket 6 is the release reply:
		// the reference is dropped and the activity closes.
		if (ticket == ServiceTask.PLAY_MEDIA) {
			Map<String, Object> result = (Map<String, Object>) param;
			int resultCode = (Integer) result.get("Result");
			if (resultCode == 0) {
				mediaPlayer = (MediaPlayer) result.get("MediaPlayer");
				if (paused)
					onBackClick(false);
			}
		} else if (ticket == ServiceTask.STOP_MEDIA) {
			mediaPlayer = null;
			finish();
		}
	}
}
