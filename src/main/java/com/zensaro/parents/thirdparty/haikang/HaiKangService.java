/*
 * Plays a camera stream for the activity. Requests sit in a static oldest-first queue that one
 * worker thread checks every second, running at most one task per check while holding the queue
 * lock. Each result goes through resultHandler to the activity's UI handler. Player events arrive
 * separately on playHandler and become LOADING_UPDATE, PLAY_SUCCESS or PLAY_FAIL messages. mStatus
 * is shared by these paths: playStart sets it to 1, playStop to 2 and play success to 3. PLAY_INIT
 * must run before playStart.
 */
package com.zensaro.parents.thirdparty.haikang;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.realplay.RealPlayerHelper;
import com.videogo.realplay.RealPlayerManager;
import com.videogo.ui.util.VerifySmsCodeUtil;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.Utils;
import com.zensaro.parents.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 海康播放服务
 * 
 */
public class HaiKangService extends Service implements VerifySmsCodeUtil.OnVerifyListener
{
	private static final String TAG = ".HaiKangService";

	private static final boolean DEBUG = false;

	// UI
	private Handler mainUIHandler = null;

	// api
	private EzvizAPI mEzvizAPI = null;

	// active
	private CameraInfo mCameraInfo = null;
	/**
	 * Holder from the latest PLAY_START; playStart attaches it and playStop detaches it by passing
	 * null.
	 */
	private SurfaceHolder mSurfaceHolder = null;

	// player
	private RealPlayerManager mRealPlayMgr = null;
	private RealPlayerHelper mRealPlayerHelper = null;
	private LocalInfo mLocalInfo = null;

	// flag: 0 初始, 1 开始, 2 停止, 3 播放中
	private int mStatus = 0;

	// streamFlow
	private long mStreamFlow = 0;
	private long mTotalStreamFlow = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Must be true before startThreads, because the worker loop exits as soon as it reads
		// false.
		serviceIsRun = true;

		// Thread
		startThreads();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Stops the playback that the PLAY_STOP task leaves running; the worker loop ends at its
		// next check, up to a second later.
		playStop();

		serviceIsRun = false;
	}

	/**
	 * playInit
	 */
	private void playInit(Map<String, Object> params)
	{
		MyLogger.d(DEBUG, TAG, "playInit");

		// Every later result and player event is sent through this handler and dropped while it is
		// null, that is, until PLAY_INIT has run. The LocalInfo filled below, with navigation bar
		// height 0, is what PLAY_SUCCESS sends back.
		mainUIHandler = (Handler) params.get("UIHandler");

		// 播放控制器初始化
		mEzvizAPI = EzvizAPI.getInstance();
		mEzvizAPI.setAccessToken("" + params.get("AccessToken"));

		// 播放帮助类
		mRealPlayerHelper = RealPlayerHelper.getInstance(getApplication());

		// 本机信息初始化
		mLocalInfo = LocalInfo.getInstance();

		// 屏幕宽高
		mLocalInfo.setScreenWidthHeight((Integer) params.get("ScreenWidth"), (Integer) params.get("ScreenHeight"));

		// 底部virtualKey
		mLocalInfo.setNavigationBarHeight(0);
	}

	/**
	 * playStart
	 */
	private void playStart()
	{
		MyLogger.d(DEBUG, TAG, "playStart");

		// A new manager is built on every start and wired to playHandler and the latest holder;
		// needs playInit to have set mRealPlayerHelper and a PLAY_START to have set mCameraInfo.
		mStatus = 1;
		mRealPlayMgr = new RealPlayerManager(this);
		mRealPlayMgr.setHandler(playHandler);
		mRealPlayMgr.setPlaySurface(mSurfaceHolder);
		mRealPlayerHelper.startRealPlayTask(mRealPlayMgr, mCameraInfo.getCameraId());
	}

	/**
	 * playStop
	 */
	private void playStop()
	{
		MyLogger.d(DEBUG, TAG, "playStop");

		// With status 2, executeTask starts no new play, since it starts only from status 0 or 4;
		// onVerify can still start one. Without a manager, only the counters change.
		mStatus = 2;
		if (mRealPlayMgr != null)
		{
			mRealPlayMgr.setPlaySurface(null);
			mRealPlayerHelper.stopRealPlayTask(mRealPlayMgr);
			mTotalStreamFlow += mRealPlayMgr.getStreamFlow();
		}
		mStreamFlow = 0;
		if (mRealPlayerHelper != null)
		{
			mRealPlayerHelper.clearCacheData();
		}
	}

	/**
	 * handleGetCameraInfoSuccess
	 */
	private void handleGetCameraInfoSuccess()
	{
		MyLogger.d(DEBUG, TAG, "handleGetCameraInfoSuccess");
	}

	/**
	 * handlePlaySuccess
	 * 
	 * @param msg
	 */
	private void handlePlaySuccess(Message msg)
	{
		MyLogger.d(DEBUG, TAG, "handlePlaySuccess");

		mStatus = 3;
		// Defaults to 9/16 when arg1 is 0; otherwise arg2 over arg1, e.g. arg1 1920 and arg2 1080
		// give 0.5625.
		float ratio = 9.0f / 16.0f;
		if (msg.arg1 != 0)
		{
			ratio = (float) msg.arg2 / msg.arg1;
		}

		if (mainUIHandler != null)
		{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("LocalInfo", mLocalInfo);
			param.put("RealRatio", "" + ratio);

			Message result = mainUIHandler.obtainMessage();
			result.arg1 = HaiKangTask.PLAY_SUCCESS;
			result.arg2 = 0;
			result.obj = param;
			mainUIHandler.sendMessage(result);
		}
	}

	private void handlePlayFail(int errorCode)
	{
		MyLogger.e(DEBUG, TAG, "handlePlayFail, errorCode" + errorCode);

		// 停止播放
		playStop();

		// Codes map to string tips. The login codes and 330001/330002 return without telling the
		// activity. The two SMS codes open a verify dialog and, like 400011, still send PLAY_FAIL
		// with a null tip. Unlisted codes get a generic tip built with the code.
		String tips = null;
		switch (errorCode)
		{
		case 2003:
		case 340404:
		case 380121:
			tips = getString(R.string.haikang_realplay_fail_device_not_exist);
			break;
		case 2009:
			tips = getString(R.string.haikang_realplay_fail_connect_device);
			break;
		case 10002:
		case 10003:
		case 20004:
		case 340412:
		case 380128:
		case 380253:
			EzvizAPI.getInstance().gotoLoginPage();
			return;
		case 10011:
			VerifySmsCodeUtil.openSmsVerifyDialog(1, this, this);
			break;
		case 20005:
			VerifySmsCodeUtil.openSmsVerifyDialog(2, this, this);
			break;
		case 330001:
		case 330002:
			return;
		case 330005:
		case 330426:
		case 340005:
		case 340410:
		case 380045:
			tips = getString(R.string.haikang_remoteplayback_over_link);
			break;
		case 330409:
		case 340409:
			tips = getString(R.string.haikang_realplay_set_fail_status);
			break;
		case 400003:
			tips = getString(R.string.haikang_camera_not_online);
			break;
		case 400011:
			tips = null;
			break;
		default:
			tips = Utils.getErrorTip(this, R.string.haikang_realplay_play_fail, errorCode);
			break;
		}

		if (mainUIHandler != null)
		{
			Message result = mainUIHandler.obtainMessage();
			result.arg1 = HaiKangTask.PLAY_FAIL;
			result.arg2 = 0;
			result.obj = tips;
			mainUIHandler.sendMessage(result);
		}
	}

	/**
	 * 回掉短信验证码
	 */
	@Override
	public void onVerify(int verifyType, int verifyResult)
	{
		// Success starts a new play with the camera and holder from the last PLAY_START; other
		// results leave playback stopped.
		if (verifyResult == 0)
		{
			// 播放
			playStart();
		}
	}

	// //////////////// 播放线程 START

	/**
	 * 海康播放Handle
	 */
	Handler playHandler = new Handler()
	{
		// Keyed on msg.what: 101, 124, 125 and 126 become loading steps of 20, 40, 60 and 80
		// percent, 102 is play success, and 103 is failure with the error code in arg1; others are
		// ignored.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 获取设备信息成功
			case 101:
				if (mainUIHandler != null)
				{
					Message result = mainUIHandler.obtainMessage();
					result.arg1 = HaiKangTask.LOADING_UPDATE;
					result.arg2 = 20;
					mainUIHandler.sendMessage(result);
				}
				handleGetCameraInfoSuccess();
				break;

			case 102:
				handlePlaySuccess(msg);
				break;

			case 103:
				handlePlayFail(msg.arg1);
				break;

			// 加载进度
			case 124:
				if (mainUIHandler != null)
				{
					Message result = mainUIHandler.obtainMessage();
					result.arg1 = HaiKangTask.LOADING_UPDATE;
					result.arg2 = 40;
					mainUIHandler.sendMessage(result);
				}
				break;

			case 125:
				if (mainUIHandler != null)
				{
					Message result = mainUIHandler.obtainMessage();
					result.arg1 = HaiKangTask.LOADING_UPDATE;
					result.arg2 = 60;
					mainUIHandler.sendMessage(result);
				}
				break;

			case 126:
				if (mainUIHandler != null)
				{
					Message result = mainUIHandler.obtainMessage();
					result.arg1 = HaiKangTask.LOADING_UPDATE;
					result.arg2 = 80;
					mainUIHandler.sendMessage(result);
				}
				break;

			default:
				break;
			}
		}
	};

	// //////////////// 播放线程 END

	// //////////////// 控制线程 START

	private static List<HaiKangTask> taskList = new ArrayList<HaiKangTask>();
	private boolean serviceIsRun = false;

	/**
	 * The list is static, so tasks can be queued before the service exists and stay queued until a
	 * worker runs them.
	 */
	public static void putToTaskList(HaiKangTask task)
	{
		synchronized (taskList)
		{
			taskList.add(task);
		}
	}

	private void startThreads()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				while (serviceIsRun)
				{
					synchronized (taskList)
					{
						if (taskList.size() > 0)
						{
							// Takes index 0, the oldest task, so tasks run in queue order.
							// Runs while holding the lock, so putToTaskList on the UI thread waits
							// until the task finishes.
							executeTask(taskList.get(0));
						}
					}

					try
					{
						// Sleeping a second after each check means a task can wait up to a second,
						// and queued tasks run one per second.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						MyExceptionHelper.printStackTrace(e);
					}
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Forwards only the three queue task results, copied into a message obtained from
				// mainUIHandler so that it is delivered there.
				switch (msg.arg1)
				{
				case HaiKangTask.PLAY_INIT:
				case HaiKangTask.PLAY_START:
				case HaiKangTask.PLAY_STOP:
					if (mainUIHandler != null)
					{
						Message result = mainUIHandler.obtainMessage();
						result.arg1 = msg.arg1;
						result.arg2 = msg.arg2;
						result.obj = msg.obj;
						mainUIHandler.sendMessage(result);
					}
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				MyExceptionHelper.printStackTrace(e);
			}
		}
	};

	public void executeTask(HaiKangTask task)
	{
		// Result in arg2: 0 for success or nothing done, 6 for a network or offline failure with
		// text in obj. A new Message defaults to 0, so PLAY_STOP and a task that throws also
		// report 0.
		Message msg = new Message();
		msg.arg1 = task.getId();

		try
		{
			switch (task.getId())
			{
			case HaiKangTask.PLAY_INIT:
				playInit(task.getParams());
				msg.arg2 = 0;
				break;

			case HaiKangTask.PLAY_START:
				Map<String, Object> params = task.getParams();
				mCameraInfo = (CameraInfo) params.get("CameraInfo");
				mSurfaceHolder = (SurfaceHolder) params.get("SurfaceHolder");

				// Already started or playing: report success without starting again.
				if (mStatus == 1 || mStatus == 3)
				{
					msg.arg2 = 0;
				}
				else if (mCameraInfo.getStatus() == 1)
				{
					// The network check comes first, so no start is tried without a connection.
					if (!ConnectionDetector.isNetworkAvailable(this))
					{
						// 回掉处理刷新UI
						msg.arg2 = 6;
						msg.obj = "" + getString(R.string.haikang_realplay_play_fail_becauseof_network);
						break;
					}
					if ((mStatus == 0) || (mStatus == 4))
					{
						playStart();
					}
				}
				else
				{
					if (mStatus != 2)
					{
						playStop();
					}

					msg.arg2 = 6;
					msg.obj = "设备不在线";
				}
				break;

			case HaiKangTask.PLAY_STOP:
				break;
			}
		}
		catch (Exception e)
		{
			MyExceptionHelper.printStackTrace(e);
		}

		// The task is removed even if it threw, so it is never retried; the worker holds the lock,
		// so nothing is added in between.
		taskList.remove(task);
		resultHandler.sendMessage(msg);
	}

	// //////////////// 控制线程 END
}
