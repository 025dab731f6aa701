/*
 * Shows a live camera stream on a SurfaceView with loading, error and control overlays, while
 * HaiKangService does the playing. The activity queues HaiKangTask requests (PLAY_INIT in
 * onCreate, PLAY_START from surfaceCreated, PLAY_STOP from onPause or the back dialog). Results
 * come back through mainUIHandler, with the task id in arg1, a result code in arg2 and a payload
 * in obj. The queue runs oldest first, so PLAY_INIT runs before the PLAY_START that needs it. A
 * completed PLAY_STOP is what closes the activity.
 */
package com.zensaro.parents.thirdparty.haikang;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.utils.MyUtils;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.LocalInfo;
import com.videogo.util.Utils;
import com.zensaro.parents.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HaiKangActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SurfaceHolder.Callback
{
	private static final String TAG = ".HaiKangActivity";

	private static final boolean DEBUG = false;

	private View mControlView = null;

	private View mLoadingView = null;
	private TextView mLoadingTip = null;
	private TextView mErrorTip = null;

	private CameraInfo mCameraInfo = null;
	private SurfaceView mSurfaceView = null;

	private LocalInfo mLocalInfo = null;
	/**
	 * Height over width of the video; replaced by the service's RealRatio on PLAY_SUCCESS.
	 */
	private float mRealRatio = 9.0f / 16.0f;

	public static final int MSG_PLAY_UI_UPDATE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MyLogger.d(DEBUG, TAG, "onCreate");

		Intent intent = getIntent();
		if (intent != null)
		{
			APP_DATA.HAIKANG_TOKEN = "" + intent.getStringExtra("AccessToken");

			mCameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");

			// 保持屏幕常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// 启动service
			if (!MyUtils.isServiceWork(this, "com.zensaro.parents.thirdparty.haikang.HaiKangService"))
			{
				startService(new Intent("com.zensaro.parents.thirdparty.haikang.HaiKangService"));
			}

			setContentView(R.layout.haikang_activity);

			// 播放器初始化
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UIHandler", mainUIHandler);
			params.put("AccessToken", APP_DATA.HAIKANG_TOKEN);
			params.put("CameraInfo", mCameraInfo);
			params.put("ScreenWidth", MyUtils.getScreenWidth(this));
			params.put("ScreenHeight", MyUtils.getScreenHeight(this));
			// The UI handler put here is the route by which every result reaches this activity;
			// the screen size goes into the LocalInfo that comes back on PLAY_SUCCESS.
			HaiKangService.putToTaskList(new HaiKangTask(HaiKangTask.PLAY_INIT, params));

			// title
			TextView textView = (TextView) findViewById(R.id.title);
			textView.setText(mCameraInfo.getCameraName());

			// button back
			View view = findViewById(R.id.btn_back);
			view.setOnClickListener(this);

			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
			// Holder callbacks make surfaceCreated, not onCreate, queue PLAY_START, since that
			// task carries the live holder to the player.
			mSurfaceView.getHolder().addCallback(this);
			mSurfaceView.setOnTouchListener(this);

			mLoadingView = findViewById(R.id.field_loading);
			mLoadingTip = (TextView) findViewById(R.id.loading_tip);
			mErrorTip = (TextView) findViewById(R.id.error_tip);
			mControlView = (RelativeLayout) findViewById(R.id.field_control);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MyLogger.d(DEBUG, TAG, "onResume");

		mSurfaceView.setVisibility(View.VISIBLE);

		if (mCameraInfo != null)
		{
			// Shown again on each resume; hidden only by a PLAY_START failure, PLAY_SUCCESS or
			// PLAY_FAIL.
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MyLogger.d(DEBUG, TAG, "onPause");

		if (mCameraInfo != null)
		{
			// The service does no playback work for PLAY_STOP; its echo reaches onInit, which
			// calls finish(), and the player itself is stopped in the service's onDestroy after
			// onDestroy here stops the service.
			HaiKangService.putToTaskList(new HaiKangTask(HaiKangTask.PLAY_STOP, null));

			mSurfaceView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		MyLogger.d(DEBUG, TAG, "onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		MyLogger.d(DEBUG, TAG, "onDestroy");

		// 停掉service, once the PLAY_STOP queued in onPause has run and finished the activity
		stopService(new Intent("com.zensaro.parents.thirdparty.haikang.HaiKangService"));
	}

	/**
	 * 设置播放view大小
	 */
	private void setRealPlaySvLayout(float screenRatio)
	{
		// Call only after PLAY_SUCCESS, which sets mLocalInfo.
		MyLogger.d(DEBUG, TAG, "setRealPlaySvLayout, screenRatio=" + screenRatio);

		// Orientation is fixed at 2, so width is the screen width minus the navigation bar height,
		// which playInit sets to 0, and height is the full screen height.
		int orientation = 2;
		int heightPixel, widthPixel;
		if (orientation == 1)
		{
			widthPixel = mLocalInfo.getScreenWidth();
		}
		else
		{
			widthPixel = mLocalInfo.getScreenWidth() - mLocalInfo.getNavigationBarHeight();
		}
		if (orientation == 1)
		{
			heightPixel = mLocalInfo.getScreenHeight() - mLocalInfo.getNavigationBarHeight();
		}
		else
		{
			heightPixel = mLocalInfo.getScreenHeight();
		}

		// onRefresh passes 1, so the area is not scaled.
		widthPixel = (int) (widthPixel * screenRatio);
		heightPixel = (int) (heightPixel * screenRatio);
		// The 16:9 reference height is screen width times 9/16, e.g. 1080 gives 607; only the
		// width and height that getPlayViewLp derives for mRealRatio are copied into fresh params.
		RelativeLayout.LayoutParams realPlaySvlp = Utils.getPlayViewLp(mRealRatio, orientation, mLocalInfo.getScreenWidth(),
				(int) (mLocalInfo.getScreenWidth() * 9f / 16f), widthPixel, heightPixel);
		RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(realPlaySvlp.width, realPlaySvlp.height);
		mSurfaceView.setLayoutParams(svLp);
	}

	/**
	 * 播放成功时的UI
	 */
	private void setRealPlaySuccessUI()
	{
		MyLogger.d(DEBUG, TAG, "setRealPlaySuccessUI");
	}

	/**
	 * 播放停止时的UI
	 */
	private void setRealPlayStopUI()
	{
		MyLogger.d(DEBUG, TAG, "setRealPlayStopUI");
	}

	private void onBackClick()
	{
		MyLogger.d(DEBUG, TAG, "onBackClick");

		// Confirming queues PLAY_STOP, whose echo later makes onInit finish the activity; cancel
		// only dismisses the dialog.
		MyUIHelper.showConfirmDialog(HaiKangActivity.this, getString(R.string.app_name), "确定要退出现场直播吗？", getString(R.string.btn_ok),
		// 再见按钮
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						HaiKangService.putToTaskList(new HaiKangTask(HaiKangTask.PLAY_STOP, null));
					}
				}, getString(R.string.btn_cancel), MyUIHelper.DismissClick);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_back:// back
			onBackClick();
			break;

		default:
			break;
		}
	}

	/**
	 * 按键监控
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = true;
		// Every key-down, not only back, opens the exit dialog and then goes to the superclass;
		// key-ups are consumed here and never reach it.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			onBackClick();
		}
		else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			return ret;
		}
		ret = super.dispatchKeyEvent(event);
		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Each touch-down flips the control overlay between visible and invisible, leaving a GONE
		// overlay alone; returning false leaves the touch unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			View view = findViewById(R.id.field_control);
			int triggerStatus = view.getVisibility();
			if (triggerStatus == View.VISIBLE)
			{
				view.setVisibility(View.INVISIBLE);
			}
			else if (triggerStatus == View.INVISIBLE)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		MyLogger.d(DEBUG, TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		MyLogger.d(DEBUG, TAG, "surfaceCreated");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CameraInfo", mCameraInfo);
		params.put("SurfaceHolder", holder);
		// Queued again each time the surface is recreated; while the service's status is started
		// or playing, it reports success without restarting.
		HaiKangService.putToTaskList(new HaiKangTask(HaiKangTask.PLAY_START, params));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		MyLogger.d(DEBUG, TAG, "surfaceDestroyed");
	}

	///////////////////// UI

	/**
	 * 海康threadHanle
	 */
	private Handler mainUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Dispatches on arg1, the id the service sets, not on msg.what: queue task results
				// go to onInit, the UI-only codes to onRefresh. This handler is an activity field
				// built without a looper argument, so it runs on the main thread and may touch
				// views.
				switch (msg.arg1)
				{
				case HaiKangTask.PLAY_INIT:
				case HaiKangTask.PLAY_START:
				case HaiKangTask.PLAY_STOP:
					onInit(msg.arg1, msg.arg2, msg.obj);
					break;
				default:
					onRefresh(msg.arg1, msg.arg2, msg.obj);
					break;
				}
			}
			catch (Exception e)
			{
				MyExceptionHelper.printStackTrace(e);
			}
		}
	};

	/**
	 * 海康初始化
	 * 
	 * @param taskid
	 * @param result
	 * @param obj
	 */
	public void onInit(int taskid, int result, Object obj)
	{
		// For PLAY_START, result 0 shows 0% progress. Any other result (the service sends 6) hides
		// the loading view and shows obj as the error text. PLAY_INIT needs no UI change.
		if (taskid == HaiKangTask.PLAY_INIT)
		{
		}
		else if (taskid == HaiKangTask.PLAY_START)
		{
			if (result == 0)
			{
				updateLoadingProgress(0);
			}
			else
			{
				mLoadingView.setVisibility(View.INVISIBLE);
				mErrorTip.setVisibility(View.VISIBLE);
				mErrorTip.setText("" + obj);
			}
		}
		else if (taskid == HaiKangTask.PLAY_STOP)
		{
			finish();
		}
	}

	/**
	 * 海康刷新
	 * 
	 * @param result
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	public void onRefresh(int taskid, int result, Object obj)
	{
		if (taskid == HaiKangTask.LOADING_UPDATE)
		{
			updateLoadingProgress(result);
		}
		else if (taskid == HaiKangTask.PLAY_SUCCESS)
		{
			mLoadingView.setVisibility(View.INVISIBLE);
			mControlView.setVisibility(View.INVISIBLE);

			// 显示surfaceview
			Map<String, Object> maps = (Map<String, Object>) obj;
			// obj is the map from the service's handlePlaySuccess; RealRatio travels as a string,
			// e.g. "0.5625", and is parsed back before the surface is resized.
			mLocalInfo = (LocalInfo) maps.get("LocalInfo");
			mRealRatio = Float.parseFloat("" + maps.get("RealRatio"));

			// 适应宽高比
			setRealPlaySvLayout(1);
			setRealPlaySuccessUI();
		}
		else if (taskid == HaiKangTask.PLAY_FAIL)
		{
			mLoadingView.setVisibility(View.INVISIBLE);
			mControlView.setVisibility(View.VISIBLE);

			mErrorTip.setVisibility(View.VISIBLE);
			mErrorTip.setText("" + obj);

			setRealPlayStopUI();
		}
	}

	/**
	 * 更新加载UI
	 * 
	 * @param progress
	 */
	private void updateLoadingProgress(final int progress)
	{
		MyLogger.d(DEBUG, TAG, "updateLoadingProgress, progress=" + progress);

		if (mLoadingTip != null)
		{
			// Shows the percentage at once and, 500 ms later, a random value up to 19 above it,
			// e.g. 40 turns into 40 to 59, until the next update replaces it.
			mLoadingTip.setText("努力加载中... " + progress + "%");

			// 假象
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mLoadingTip != null)
					{
						Random r = new Random();
						mLoadingTip.setText("努力加载中... " + (progress + r.nextInt(20)) + "%");
					}
				}
			}, 500);
		}
	}
}
