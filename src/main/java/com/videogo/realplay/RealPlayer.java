/*
 * Plays live video for one camera channel from one of four stream sources: the HCNetSDK real-play
 * call, a CASClient session, an RtspClient engine or a PPVClient connection. Every received chunk
 * goes into a PlayM4 Player port that draws onto a SurfaceHolder. Each start method records
 * device, channel and stream type, checks mStopStatus between blocking steps and sets status 3 on
 * success. The SDKs then call back on their own threads: the header chunk reopens the player port,
 * and later chunks are fed into it, counted, and recorded through StreamConvert when the mIsRecord
 * flag asks. The same callbacks arm timers that restart a CAS or RTSP session after about 15 s
 * without data, or switch to RTSP when data flows but no frame appears within 10 s. Results reach
 * the caller as Handler messages, and messages sent before setHandler are dropped.
 */
package com.videogo.realplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_CHAN_GLINTLIGHT_INFO;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.ppvclient.AVDataCallBack;
import com.hik.ppvclient.PPVClient;
import com.hik.ppvclient.ProgressNotifyCallBack;
import com.hik.ppvclient.ST_ACCESS_SERVER_INFO;
import com.hik.ppvclient.ST_STEP_INFO;
import com.hik.streamconvert.StreamConvert;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.ad.AdThread;
import com.videogo.camera.CameraInfoEx;
import com.videogo.constant.Config;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PPVClientException;
import com.videogo.exception.PlaySDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.openapi.EzvizAPI;
import com.videogo.stat.HikStat;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 实况播放管理类
 */
public class RealPlayer extends MediaPlayer implements CASClientCallback, RtspClientCallback, AVDataCallBack, ProgressNotifyCallBack,
        RealPlayCallBack, PlayerCallBack.PlayerDisplayCB {
    private static final String TAG = "RealPlayer";

    /**
     * 取流最大超时时间(秒)
     */
    private static final int REAL_CONNECT_TIMEOUT = 15;

    /**
     * 播放库缓冲区
     */
    private static final int PLAYBUF_SIZE = 2097152;

    private Context mContext = null;

    /**
     * 上下文SDK句柄
     */
    private HCNetSDK mNetSDK = null;

    /**
     * 信令SDK管理器
     */
    private CASClient mCASClient = null;

    /**
     * 海康取流句柄
     */
    private int mNetSDKHandle = -1;

    /**
     * 信令会话句柄
     */
    private int mSessionHandle = -1;

    /**
     * 播放库
     */
    private Player mPlaySDK = null;

    /**
     * 播放端口
     */
    private int mPlayPort = -1;

    /**
     * 播放视频窗口对象
     */
    private SurfaceHolder mPlaySurface = null;

    /**
     * 广告播放线程
     */
    private AdThread mAdThread = null;

    /**
     * 是否开启了音效
     */
    private boolean mIsSoundOpen = true;

    /**
     * 当前OSD时间
     */
    private final Calendar mOSDTime = new GregorianCalendar();

    /**
     * 取流流量(byte)
     */
    private long mStreamFlow = 0;

    /**
     * 播放状态
     */
    private int mStatus = 0;

    /**
     * RTSP客户端SDK管理器
     */
    private RtspClient mRtspClientSDK = null;
    
    
    /**
     * P2P客户端SDK管理器
     */
    private PPVClient mPPVClientSDK = null;

    /**
     * RTSP引擎索引
     */
    private int mRtspEngineIndex = -1;
    
    /**
     * 设备句柄
     */
    private int mDeviceID = -1;
    
    /**
     * 取流句柄
     */
    private int mStreamId = -1;

    /**
     * 设备对象
     */
    private DeviceInfoEx mDeviceInfoEx = null;

    /**
     * 通道号
     */
    private int mChannelNo = -1;
    /**
     * 取流类型
     */
    private int mStreamType = -1;

    /**
     * 是否需要录像保存
     */
    private int mIsRecord = -1;

    /**
     * 视频转化器
     */
    private StreamConvert mStreamConvert = null;

    /**
     * 录像流句柄
     */
    private int mTransHandle = -1;

    /**
     * 录像保存路径
     */
    private String mRecordFilePath = "";

    /**
     * 待保存的海康媒体流头
     */
    private byte[] mHikHeader = null;

    /**
     * 待保存的海康媒体流头长度
     */
    private int mHeaderLen = 0;

    /**
     * 视频窗口是否有数据显示
     */
    private boolean mDisplay = false;

    /**
     * P2P流数据长度
     */
    private long mP2pStreamLen = 0;

    /**
     * Single-shot timer armed once more than 150 bytes of CAS or P2P data have arrived; when it
     * fires 10 s later it reads mDisplay and falls back to RTSP if no frame was shown.
     */
    private Timer mP2PDisplayTimer = null;

    private TimerTask mP2PDisplayTimerTask = null;

    /**
     * P2P是否可以预览流程切换
     */
    private boolean mIsP2PDisplay = true;
    
    /**
     * 会话ID
     */
    private String mSessionID = null;
    
    /**
     * Built from the device once per newDeviceStartPlay call and reused unchanged by every start
     * attempt inside that call.
     */
    private ST_STREAM_INFO mStreamInfo = null;

    /**
     * 开始取流时间
     */
    private long mStartPlayTime = 0;

    /**
     * 信令流媒体服务重连计数
     */
    private int mCASReconn = 0;
    
    /**
     * 信令流媒体服务重连定时器
     */
    private Timer mCASReconnTimer = null;

    /**
     * Task of mCASReconnTimer; stopCASReconnTimer cancels and clears both together and zeroes
     * mCASReconn.
     */
    private TimerTask mCASReconnTimerTask = null;

    /**
     * RTSP流媒体服务重连计数
     */
    private int mRtspReconn = 0;
    
    /**
     * RTSP流媒体服务重连定时器
     */
    private Timer mRtspReconnTimer = null;

    /**
     * Task of mRtspReconnTimer; cleared together with it, and with mRtspReconn zeroed, by
     * stopRtspReconnTimer.
     */
    private TimerTask mRtspReconnTimerTask = null;

    /**
     * 硬件编号
     */
    private String mHardwareCode = null;

    /**
     * 数据回调
     */
    private Handler mHandler = null;

    /**
     * 停止播放状态
     */
    private boolean mStopStatus = false;
    
    /**
     * 起播花费时间
     */
    public long mSpendTime = 0;
    
    /**
	 * 步长流列表
	 */
	private final List<ST_STEP_INFO> mStepInfoList = new ArrayList<ST_STEP_INFO>();
	
	/**
	 * 取流方式
	 */
	private int mRealPlayType = 0;

	/**
	 * RTSP重定向地址
	 */
	private String mRtspRedirectUrl = null;
	
	/**
	 * 摄像机对象
	 */
	private CameraInfoEx mCameraInfoEx = null;

	/**
	 * 广告图片
	 */
	private Bitmap mAdImage = null;

	/**
	 * Singleton that supplies every SDK instance in the constructor and the ISP type placed in V17
	 * RTSP URIs.
	 */
	private AppManager mAppManager = null;
	/**
     * 构造函数
     */
    public RealPlayer(Context context) {
        mContext = context;

        // A missing SDK is only logged here; later the start methods check again and throw a typed
        // exception, and the data paths skip work, whenever the field is null.
        mAppManager = AppManager.getInstance();

        // 播放库管理器
        mPlaySDK = mAppManager.getPlaySDKInstance();
        if (null == mPlaySDK) {
        	LogUtil.errorLog(TAG, "initialize() Player handle is null!");
        }

        // 上下文管理器
        mNetSDK = mAppManager.getNetSDKInstance();
        if (null == mNetSDK) {
        	LogUtil.errorLog(TAG, "initialize() NetSDK handle is null!");
        }

        // 信令SDK管理器
        mCASClient = mAppManager.getCASClientSDKInstance();
        if (null == mCASClient) {
        	LogUtil.errorLog(TAG, "initialize() CASClient handle is null!");
        }
        
        // RTSP客户端SDK管理器
        mRtspClientSDK = mAppManager.getRtspClientSDKInstance();
        if (null == mRtspClientSDK) {
        	LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
        }
        
        // P2P客户端SDK管理器
        mPPVClientSDK = mAppManager.getPPVClientSDKInstance();
        if (null == mPPVClientSDK) {
        	LogUtil.errorLog(TAG, "initialize() PPVClient handle is null!");
        }

        // 视频转化器
        mStreamConvert = StreamConvert.getInstance();

        // 获取临时票据
        mSessionID = LocalInfo.getInstance().getAccessToken();
        // The access token read here is read again by each start method and light call, so a token
        // renewed after construction is still the one sent.
        mHardwareCode = LocalInfo.getInstance().getHardwareCode();
    }

    /**
     * 获取取流方式
     *
     * @return
     */
    public int getRealPlayType() {
        return mRealPlayType;
    }

    /**
     * 设置取流方式
     *
     * @param realPlayType
     */
    public void setRealPlayType(int realPlayType) {
        // Read by newDeviceStartPlay: type 4 passes true to getStreamInfo and uses stream method
        // 1, types 1 and 2 are passed through as the CAS stream method, and anything else uses
        // method 1. The display fallback sets it to 3 before switching to RTSP, and onDisplay
        // copies it onto the device.
        this.mRealPlayType = realPlayType;
    }

    /**
     * 设置停止状态
     *
     * @param stopStatus
     */
    public void setStopStatus(boolean stopStatus) {
        // Setting true makes each start method return quietly at its next check, stops the data
        // paths from feeding the player, and lets the reconnect and display timers cancel
        // themselves at their next run; it closes no connection by itself.
        this.mStopStatus = stopStatus;
    }

    /**
     * 获取停止状态
     *
     * @return
     */
    public boolean getStopStatus() {
        return mStopStatus;
    }

    // ---------------------------------------------
    // 上下文函数实现部分

    @Override
    public void fRealDataCallBack(int lRealHandle, int dwDataType, byte[] pBuffer, int dwSize) {
        // Type 1 is the stream header: the player is closed and reopened from it, so a repeated
        // header replaces the port rather than failing on an occupied one; every other type is
        // media data for that port.
        if (1 == dwDataType) {
        	LogUtil.debugLog(TAG, "PSIA data head");
            // 通道头
            closePlayer();
            openPlayer(pBuffer, dwSize);
            mHikHeader = pBuffer;
            // Only the first 40 bytes are kept as the saved header, e.g. a 64-byte header becomes
            // a copy of bytes 0 to 39.
            if(mHikHeader.length > 40){
            	byte[] header = new byte[40];
            	for(int i=0;i<header.length;i++){
            		header[i] = mHikHeader[i];
            	}
            	mHikHeader = header;
            }
            mHeaderLen = dwSize;

        } else {
            // 数据流
        	if(Config.LOGGING){
	        	// mStartPlayTime is nonzero only between a start call and the first data chunk, so
	        	// the startup delay is measured once per start and only while logging is on.
	        	if(mStartPlayTime > 0){
            		mSpendTime = System.currentTimeMillis() - mStartPlayTime;
            		LogUtil.infoLog(TAG, "PSIA get stream data spend time:" + mSpendTime);
            		mStartPlayTime = 0;
            	}
        	}
            if (mStopStatus) {
                return;
            }

            if (-1 == mPlayPort) {
            	LogUtil.errorLog(TAG, "PSIA error mPlayPort: " + mPlayPort);
                return;
            }

            if (null == mPlaySDK) {
            	LogUtil.errorLog(TAG, "PSIA error mPlaySDK == null");
                return;
            }
            
        	LogUtil.infoLog(TAG, "fRealDataCallBack iDataSize: " + dwSize);
            // A rejected chunk is dropped, not retried; the 10 ms sleep runs on the SDK's callback
            // thread and slows delivery while the player refuses input. The logged code adds
            // 320000 to the player's error, e.g. error 11 logs 320011.
            boolean bln = mPlaySDK.inputData(mPlayPort, pBuffer, dwSize);
            if (!bln) {
            	LogUtil.debugLog(TAG, "PSIA inputData error:" + (320000 + mPlaySDK.getLastError(mPlayPort)));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                	ex.printStackTrace();
                }
            }
        }

        // 保存视频
        if (1 == mIsRecord) {
            if(-1 == mTransHandle) {
                if (!startSave(mHikHeader, mHeaderLen)) {
                    sendMessage(108, 0, 0);
                }
            } else {
                if (!startSave(pBuffer, dwSize)) {
                    sendMessage(108, 0, 0);
                }
            }
        } else if(0 == mIsRecord) {
            stopSave();
            mIsRecord = -1;
        }
        // Counts header and data bytes alike until resetStreamFlow clears the total.
        mStreamFlow += dwSize;
    }

    // ---------------------------------------------
    // CAS函数实现部分

    @Override
    public void onDataCallBack(int iSessionHandle, int iUsrTag, int iDataType,
            byte[] pDataBuffer, int iDataSize) {
    	// 取流开始重置取流定时器
    	if(!mStopStatus){
    		// Any chunk, header or data, zeroes the silence counter ticked by the CAS reconnect
    		// timer; once stopped, chunks are ignored entirely, including header handling and
    		// recording.
    		mCASReconn = 0;
    	}else{
    		return;
    	}
        // Type 1 is the header and type 2 media data; any other type skips playback but still
        // counts toward flow, recording and the display check.
        if (1 == iDataType) {
        	LogUtil.debugLog(TAG, "CAS data head");
            // 通道头
        	mHikHeader = pDataBuffer;
        	mHeaderLen = iDataSize;
            closePlayer();
            openPlayer(pDataBuffer, iDataSize);
        } else if (2 == iDataType) {
        	if(Config.LOGGING){
	        	if(mStartPlayTime > 0){
            		mSpendTime = System.currentTimeMillis() - mStartPlayTime;
            		LogUtil.infoLog(TAG, "CAS get stream data spend time:" + mSpendTime);
            		mStartPlayTime = 0;
            	}
        	}
            if (mStopStatus) {
                return;
            }

            if (-1 == mPlayPort) {
            	LogUtil.errorLog(TAG, "CAS error mPlayPort: " + mPlayPort);
                return;
            }

            if (null == mPlaySDK) {
            	LogUtil.errorLog(TAG, "CAS error mPlaySDK == null");
                return;
            }
            
        	LogUtil.infoLog(TAG, "onDataCallBack iDataSize: " + iDataSize);
            boolean bln = mPlaySDK.inputData(mPlayPort, pDataBuffer, iDataSize);
            if (!bln) {
            	LogUtil.debugLog(TAG, "CAS inputData error:" + (320000 + mPlaySDK.getLastError(mPlayPort)));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                	ex.printStackTrace();
                }
            }
        }

        // 保存视频
        if (1 == mIsRecord) {
            if(-1 == mTransHandle) {
                if (!startSave(mHikHeader, mHeaderLen)) {
                    sendMessage(108, 0, 0);
                }
            } else {
                if (!startSave(pDataBuffer, iDataSize)) {
                    sendMessage(108, 0, 0);
                }
            }
        } else if(0 == mIsRecord) {
            stopSave();
            mIsRecord = -1;
        }
        mStreamFlow += iDataSize;
        
        // 判断取流成功可以播放
        if (mIsP2PDisplay) {
            // Once more than 150 bytes have arrived since the last start, the 10 s display check
            // is armed a single time; the start methods reset mIsP2PDisplay so a restart can arm
            // it again. Example: a 40-byte header then a 200-byte chunk reaches 240 and arms it on
            // the second call.
            mP2pStreamLen += iDataSize;
            if (mP2pStreamLen > 150) {
                startP2PDisplayTimer();
                mIsP2PDisplay = false;
            }
        }
        
        // 启动信令流媒体服务重连定时器
        if(mCASReconnTimer == null){
        	// The reconnect timer is started by the first chunk, not by the start call, so a
        	// session that never delivers anything is handled by the header wait in
        	// newDeviceStartPlay instead.
        	startCASReconnTimer();
        }
    }

    /**
     * Acts only in status 3, after a successful start and before a stop sets 2. For option 30 with
     * iParam1 101, 102 or 103 it cancels both timers, closes the session and restarts through
     * newDeviceStartPlay on the SDK's callback thread, reopening sound if it was on; a failed
     * restart becomes message 103 carrying the error code.
     */
    @Override
    public void onMessageCallBack(int iSessionHandle, int iOpt, int iUsrTag, int iParam1, int iParam2, int iParam3) {
        LogUtil.infoLog(TAG, "onMessageCallBack:" + iSessionHandle + ", " + iOpt + ", " + iParam1 + ", " + iParam2 + ", " + iParam3);
        if (3 == mStatus) {
        	if(iOpt == 30){
	        	if(iParam1 == 101
	        			|| iParam1 == 103
	        			|| iParam1 == 102){
	        		boolean isSound = isSoundOpen();
	                stopP2PDisplayTimer();
	                stopCASReconnTimer();
	                closeCasConn();
	                try {
	                	newDeviceStartPlay(mChannelNo, mStreamType, mDeviceInfoEx);
	                    if(isSound){
	                        openSound();
	                    }
	                } catch (BaseException e) {
	                	e.printStackTrace();
	                    sendMessage(103, e.getErrorCode(), 0);
	                }
	        	}
        	}
        }
    }

    // 启动信令流媒体服务重连定时器
    private void startCASReconnTimer() {
        // Cancelling any previous timer first keeps one reconnect task ticking. The task runs at
        // once and then every second; each run adds one to mCASReconn, and data callbacks zero it.
        // Traced from the last chunk, runs give counts 1, 2 … 16, and the 16th, about 16 s later,
        // exceeds 15 and triggers the restart.
        stopCASReconnTimer();

        mCASReconnTimer = new Timer();
        mCASReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
            	LogUtil.infoLog(TAG, "startCASReconnTimer mCASReconn:" + mCASReconn);
            	// A stop request cancels the task from inside its own run and clears the fields,
            	// so no further run happens.
            	if (mStopStatus) {
            		cancel();
            		stopCASReconnTimer();
            		return;
            	}
            	mCASReconn++;
            	if (mCASReconn > REAL_CONNECT_TIMEOUT) {
                    // The display timer is cancelled too, so a pending RTSP fallback cannot act on
                    // the session being replaced. The restart blocks the Timer thread for its
                    // retries and header waits; this timer is not restarted here but by the next
                    // chunk of the new session.
                    stopP2PDisplayTimer();
            		stopCASReconnTimer();
                    closeCasConn();
                    try {
        				newDeviceStartPlay(mChannelNo, mStreamType, mDeviceInfoEx);
        			} catch (BaseException e) {
        				e.printStackTrace();
        				sendMessage(103, e.getErrorCode(), 0);
        			}
            	}
            }
        };
        mCASReconnTimer.schedule(mCASReconnTimerTask, 0, 1000);
    }

    // 关闭信令流媒体服务重连定时器
    private void stopCASReconnTimer() {
    	// Callable when nothing is scheduled; timer and task are both cancelled and the counter
    	// zeroed so the next timer counts from 0.
    	LogUtil.debugLog(TAG, "stopCASReconnTimer");
        if (mCASReconnTimer != null) {
        	mCASReconnTimer.cancel();
        	mCASReconnTimer = null;
        }
        if (mCASReconnTimerTask != null) {
        	mCASReconnTimerTask.cancel();
        	mCASReconnTimerTask = null;
        }
        mCASReconn = 0;
    }
    
    // 启动RTSP流媒体服务重连定时器
    private void startRtspReconnTimer() {
        // Same one-second run as the CAS timer, zeroed by RTSP data callbacks; after the counter
        // passes 15 it closes the engine and runs startPlayByRtspClient again on the Timer thread,
        // reporting a failure as message 103.
        stopRtspReconnTimer();

        mRtspReconnTimer = new Timer();
        mRtspReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
            	LogUtil.infoLog(TAG, "startRtspReconnTimer mRtspReconn:" + mRtspReconn);
            	if (mStopStatus) {
            		cancel();
            		stopRtspReconnTimer();
            		return;
            	}
            	mRtspReconn++;
            	if (mRtspReconn > REAL_CONNECT_TIMEOUT) {
            		stopRtspReconnTimer();
            		closeRtspConn();
            		try {
						startPlayByRtspClient(mDeviceInfoEx, mChannelNo, mStreamType);
					} catch (BaseException e) {
						e.printStackTrace();
						sendMessage(103, e.getErrorCode(), 0);
					}
            	}
            }
        };
        mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1000);
    }
    
    // 关闭RTSP流媒体服务重连定时器
    private void stopRtspReconnTimer() {
    	LogUtil.debugLog(TAG, "stopRtspReconnTimer");
        if (mRtspReconnTimer != null) {
        	mRtspReconnTimer.cancel();
        	mRtspReconnTimer = null;
        }
        if (mRtspReconnTimerTask != null) {
        	mRtspReconnTimerTask.cancel();
        	mRtspReconnTimerTask = null;
        }
        mRtspReconn = 0;
    }

    /**
     * 开始播放视频
     */
    private boolean processStreamHeader(byte[] pDataBuffer, int iDataSize) {
    	// Used by the RTSP and P2P callbacks: the old port is closed first because openPlayer
    	// refuses to run while mPlayPort is set; the result is openPlayer's.
    	LogUtil.debugLog(TAG, "processStreamHeader");
    	boolean ret = true;
		closePlayer();
		boolean bln = openPlayer(pDataBuffer, iDataSize);
		if (!bln) {
			ret = false;
	        LogUtil.errorLog(TAG, "open play fail");
		}
		return ret;
	}
	
	private void processStreamData(int streamHandle, byte[] buffer, int size) {
		// Empty chunks are rejected before any state check; a stop request, a missing SDK or an
		// unopened port then drop the chunk, only the last with a log.
		if (null == buffer || 0 == size) {
            LogUtil.errorLog(TAG, "processStreamData() Stream data error");
			return;
		}

		if (mStopStatus) {
			return;
		}

		if (null == mPlaySDK) {
			return;
		}

		if (-1 == mPlayPort) {
            LogUtil.errorLog(TAG, streamHandle + " processStreamData error mPlayPort: " + mPlayPort);
            return;
		}

        LogUtil.infoLog(TAG, streamHandle + " processStreamData iDataSize: " + size);
		// Same backoff as the other data paths: a rejected chunk is lost and the callback thread
		// sleeps 10 ms.
		boolean bln = mPlaySDK.inputData(mPlayPort, buffer, size);
		if (!bln) {
            LogUtil.debugLog(TAG, "processStreamData inputData error:" + (320000 + mPlaySDK.getLastError(mPlayPort)));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            	ex.printStackTrace();
            }
		}
	}

    // ---------------------------------------------
    // 播放器函数

    /**
     * 开始播放(上下文方式)
     *
     * @param iUserID           设备句柄
     * @param iChannelNo        通道号
     * @param iLinkMode         取流类型，0为主码流，其它为子码流
     * @param deviceInfoEx      设备对象
     * @throws BaseException
     */
    public void startPlay(int iUserID, int iChannelNo, int iLinkMode, DeviceInfoEx deviceInfoEx) throws HCNetSDKException, InnerException, PlaySDKException {
    	// The target is recorded before the checks. Only one NetSDK real-play may be open at a
    	// time: a handle other than -1 means stopPlay has not run since the last start.
    	mDeviceInfoEx = deviceInfoEx;
    	mChannelNo = iChannelNo;
    	mStreamType = iLinkMode;
        if (-1 != mNetSDKHandle) {
            throw new InnerException("net sdk handle not eques -1");
        }
        
        if (null == mNetSDK) {
        	throw new HCNetSDKException("net sdk eques null", 330003);
        }
        
        if (null == mPlaySDK) {
        	throw new PlaySDKException("player sdk eques null", 320100);
        }
        
        if(mStopStatus){
            return;
        }
        
        sendMessage(125, 0, 0);

        NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
        ClientInfo.lChannel = iChannelNo;
        // Any nonzero iLinkMode sets only the top bit, 0x80000000 (-2147483648 as an int); 0 keeps
        // 0.
        ClientInfo.lLinkMode = iLinkMode == 0 ? 0 : (0x80000000);
        ClientInfo.sMultiCastIP = null;
        if(Config.LOGGING){
        	// Startup timing starts here and ends at the first data chunk in fRealDataCallBack.
        	mStartPlayTime = System.currentTimeMillis();
        }
        if(mStopStatus){
            return;
        }
        // Passing this registers fRealDataCallBack, so chunks may arrive on the SDK thread as soon
        // as the call returns, before status becomes 3. A failure code adds 330000 to the SDK's
        // last error.
        mNetSDKHandle = mNetSDK.NET_DVR_RealPlay_V30(iUserID, ClientInfo, this, true);
        if (-1 == mNetSDKHandle) {
        	throw new HCNetSDKException("real paly fail:", 330000 + mNetSDK.NET_DVR_GetLastError());
        }
        
        // Turns on the SDK's file log on every successful start.
        mNetSDK.NET_DVR_SetLogToFile(0, "/mnt/sdcard/", true);
        
        setStatus(3);
    }

	/**
	 * 获取设备验证码信息
	 * 
	 * @throws CASClientSDKException
	 */
	private void getDevOperationCode() throws CASClientSDKException {
		// Asks the CAS server for the device's operation code, key and encryption type only when
		// the code or key is missing, so cached values are reused until a failure path clears
		// them. Up to three requests are made, each reported as event 4818 with its timing, and
		// the first returning at least one entry stops the loop. A stop request returns without
		// fetching or throwing; values still missing afterwards throw the last error code.
		LogUtil.debugLog(TAG, "getDevOperationCode");
        List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = mDeviceInfoEx.getCasIp();
        serverInfo.nServerPort = mDeviceInfoEx.getCasPort();
        if(mDeviceInfoEx.getOperationCode() == null || mDeviceInfoEx.getEncryptKey() == null){
        	int errorCode = 0;
        	// 重试3次
            for (int retry = 0; retry < 3; retry ++) {
            	if(mStopStatus){
                    return;
                }
	        	// 请求开始时间
	            long beginTime = System.currentTimeMillis();
	            boolean result = mCASClient.getDevOperationCodeEx(serverInfo, mSessionID, mHardwareCode, new String[] { mDeviceInfoEx.getDeviceID() }, 1, devInfoList);
	            // 请求结束时间
	            long endTime = System.currentTimeMillis();
	            // Read after every request, so the thrown code belongs to the last attempt; a
	            // success that returns an empty list still counts as a failed attempt.
	            errorCode = 380000 + mCASClient.getLastError();
    			// 上报数据
	            HikStat.onNetEvent(4818, result ? 0 : errorCode, beginTime, endTime);
	            
	            if(result){
	            	if(devInfoList.size() > 0){
		            	mDeviceInfoEx.setOperationCode(devInfoList.get(0).szOperationCode);
		            	mDeviceInfoEx.setEncryptKey(devInfoList.get(0).szKey);
		            	mDeviceInfoEx.setEncryptType(devInfoList.get(0).enEncryptType);
		            	break;
	            	}
	            }
            }
            if(mDeviceInfoEx.getOperationCode() == null || mDeviceInfoEx.getEncryptKey() == null){
				throw new CASClientSDKException("devInfoList size 0", errorCode);
            }
        }
	}
    
    /**
     * 开始播放(信令方式)
     * 
     * @param chanNo          通道号
     * @param streamType      取流类型
     * @param deviceInfoEx    设备对象
     * @throws BaseException
     */
    public void newDeviceStartPlay(int chanNo, int streamType, DeviceInfoEx deviceInfoEx) throws CASClientSDKException, PlaySDKException {
    	// Blocking: creates a CAS session, then on each attempt refreshes the operation code,
    	// starts the stream and waits up to 5 s for a header. onMessageCallBack and the CAS
    	// reconnect timer also call it after closing the previous session.
    	LogUtil.debugLog(TAG, "newDeviceStartPlay");
        // Resets the display check state, so each start or restart can arm the 10 s check again,
        // and the header length, so the data check below waits for this session's header.
        mP2pStreamLen = 0;
        mDisplay = false;
        mIsP2PDisplay = true;
        mHeaderLen = 0;
        mDeviceInfoEx = deviceInfoEx;
    	mChannelNo = chanNo;
    	mStreamType = streamType;
        if (null == mCASClient) {
        	throw new CASClientSDKException("net sdk eques null", 389998);
        }
        
        if (null == mPlaySDK) {
        	throw new PlaySDKException("player sdk eques null", 320100);
        }
        
        if(mStopStatus){
            return;
        }
        
        sendMessage(125, 0, 0);
        
        // 获取会话ID
        mSessionID = LocalInfo.getInstance().getAccessToken();
        // 创建会话
        mSessionHandle = mCASClient.createSession(this);
        // A new session handle is created on every call and only the latest is kept, so restart
        // paths run closeCasConn before calling here.
        if (-1 == mSessionHandle) {
        	throw new CASClientSDKException("create cas session fail:", 380000 + mCASClient.getLastError());
        }
        
        if(mStopStatus){
            return;
        }

        // The third argument is true only when mRealPlayType is 4; the result is reused by every
        // attempt below.
        mStreamInfo = mDeviceInfoEx.getStreamInfo(chanNo, streamType, mRealPlayType == 4);
        
        // 重试3次
        for (int retry = 0; retry <= 3; retry ++) {
        	
        	// The loop allows retry 0 to 3, but every continue below needs retry < 2 and every
        	// other path returns or throws, so the stream is started at most three times.
        	if(mStopStatus){
                return;
            }
        	// 使用信令设备验证码接口
        	getDevOperationCode();
	        
	        if(Config.LOGGING){
	        	mStartPlayTime = System.currentTimeMillis();
	        }
	        
	        if(mStopStatus){
                return;
            }
	        
	        // Defaults to 1; only play types 1 and 2 change it.
	        int iStreamMethod = 1;
	        if(mRealPlayType == 4){
	        	iStreamMethod = 1;
	        }else if(mRealPlayType == 1
	        		|| mRealPlayType == 2){
	        	iStreamMethod = mRealPlayType;
	        }
	        // 请求开始时间
	        int errorCode = 0;
	        long beginTime = System.currentTimeMillis();
	        try {
				// The finally block reports every attempt, including those ended by continue,
				// return or throw, as event 4811 with the error code current at that moment, 0 on
				// success.
				boolean ret = mCASClient.start(mSessionHandle, mStreamInfo, iStreamMethod);
				// 请求失败
		        if (!ret) {
		        	errorCode = 380000 + mCASClient.getLastError();
		        	// 验证码错误
		        	if (errorCode == 380042 || errorCode == 380003) {
		        		// 清空设备验证码
		        		mDeviceInfoEx.setOperationCode(null);
		        		mDeviceInfoEx.setEncryptKey(null);
		                // With the code and key cleared, the next attempt's getDevOperationCode
		                // requests new ones; on the third attempt the failure falls through to the
		                // throw below.
		                if(retry < 2){
		        			continue;
		        		}
		        	}else if(errorCode == 380204
		        			|| errorCode == 380203
		        			|| errorCode == 380212
		        			|| errorCode == 380213
		        			|| errorCode == 380209){
		        		// These codes are retried without any other change; on the third attempt
		        		// they fall through to the throw.
		        		if(retry < 2){
		        			continue;
		        		}
		        	}else if(errorCode == 380201){
		        		//清空当前连接
		            	for (int i = 0; i < 256; i ++) {
					         // Stops and destroys every session handle from 0 to 255 except this
					         // player's own, ignoring the results, and then retries.
					         if (i == mSessionHandle) {
					        	continue;
					         }
					         mCASClient.stop(i);
					         mCASClient.destroySession(i);
					     }
		        		if(retry < 2){
		        			continue;
		        		}
			        } else {
			        	// Any other code fails at once without a retry.
			        	throw new CASClientSDKException("real paly fail:", errorCode);
			        }
		        	throw new CASClientSDKException("real paly fail:", errorCode);
		        }
		        // 数据回调检测
		        for (int index = 0; ((mHeaderLen == 0) && (index < 10)); index ++) {
		        	// Waits in 500 ms steps, at most 10, so up to 5 s, for a data callback to set
		        	// mHeaderLen; a header arriving 1.2 s in is seen at the check after the third
		        	// sleep, about 1.5 s in.
		        	if(mStopStatus){
		                return;
		            }
		        	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
		        // Success needs only the header; media data and the display check follow
		        // asynchronously.
		        if(mHeaderLen != 0){
		        	errorCode = 0;
			        setStatus(3);
		            return;
		        }
		        
				// No header within 5 s: the stream is stopped but the session kept, so the next
				// attempt reuses mSessionHandle; on the third such attempt 389997 is thrown.
				if(!mCASClient.stop(mSessionHandle)){
			        errorCode = 380000 + mCASClient.getLastError();
					LogUtil.errorLog(TAG, "mCASClient stop fail:" + errorCode);
				}
		        if(retry < 2){
					continue;
				}
		        errorCode = 389997;
		        throw new CASClientSDKException("real paly fail: no data callback", 389997);
	        } finally {
	        	// 发送取流消息
	            long endTime = System.currentTimeMillis();
	            HikStat.onNetEvent(4811, errorCode, beginTime, endTime);
	        }
        }
    }
    
    /**
     * 开始播放(RTSP方式)
     *
     * @param deviceInfoEx      设备对象
     * @param chanNo            通道号
     * @param streamType        取流类型
     * @throws BaseException
     */
	public void startPlayByRtspClient(DeviceInfoEx deviceInfoEx, int chanNo, int streamType) throws RtspClientException, InnerException, CASClientSDKException, BaseException {
    	// The target is recorded before the checks so the RTSP reconnect timer and
    	// onMessageCallBack can restart with the same arguments.
    	mDeviceInfoEx = deviceInfoEx;
    	mChannelNo = chanNo;
    	mStreamType = streamType;
    	LogUtil.debugLog(TAG, "RtspClient is starting...");
        // mCASClient is needed because V17 devices fetch their operation code through
        // getDevOperationCode.
        if (null == mCASClient) {
        	LogUtil.errorLog(TAG, "mCASClient is null");
        	throw new InnerException("RtspClient startRtspProc failed!", 400002);
        }
        if (null == mRtspClientSDK) {
        	LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
        	throw new RtspClientException("RtspClient startRtspProc failed!", 340002);
        }
        if(mStopStatus){
            return;
        }
        sendMessage(125, 0, 0);
        
        mSessionID = LocalInfo.getInstance().getAccessToken();
        int errorCode = 0;
        long beginTime = System.currentTimeMillis();
        // Called before the engine exists, so an exception from it leaves mRtspEngineIndex
        // unchanged.
        EzvizAPI.getInstance().checkFeatureCode();
        // A fresh engine is created per call and only the latest index is kept, so restart paths
        // release the old engine with closeRtspConn first. Event 4903 reports the creation, with
        // 340000 plus the SDK error on failure.
        mRtspEngineIndex = mRtspClientSDK.createRtspClientEngine(this, 0);
        long endTime = System.currentTimeMillis();
        errorCode = 340000 + mRtspClientSDK.getLastError();
        HikStat.onNetEvent(4903, mRtspEngineIndex != -1 ? 0 : errorCode, beginTime, endTime);
        if (-1 == mRtspEngineIndex) {
        	throw new RtspClientException("RtspClient createRtspClientEngine failed!", errorCode);
        }
        if(mStopStatus){
            return;
        }
        
        // 重试3次
        for (int retry = 0; retry <= 3; retry ++) {
        	// Up to four attempts, retry 0 to 3; a failing token fetch or stream start is retried
        	// until the fourth attempt, where it throws.
        	if(mStopStatus){
                return;
            }
			String devValidCode = null;
            StringBuffer rtspUri = new StringBuffer();
            if(mDeviceInfoEx.isSupportV17()){
        		getDevOperationCode();

            	try {
            		// A token failure skips the rest of this attempt; on the last attempt the same
            		// exception is rethrown.
            		devValidCode = mDeviceInfoEx.getVtduToken(mChannelNo);
				} catch (BaseException e) {
					if(retry < 3){
	        			continue;
	        		}else{
	        			throw e;
	        		}
				}
            	int ispType = mAppManager.getPlayISPType(AppManager.ISP_TYPE_LIANTONG);
            	rtspUri.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).
            		append(":").append(mDeviceInfoEx.getVtmPort()).
            		append("/hcnp://").append(mDeviceInfoEx.getDeviceID()).
            		append(":").append(mChannelNo).
        			append(":").append(streamType).
        			append(":1:1:").
        			append(mDeviceInfoEx.getCasIp()).
            		append(":").append(mDeviceInfoEx.getCasPort()).
	        		append("?").append(mSessionID).
            		append(":").append(devValidCode).
            		append(":").append(ispType).
            		append(":").append(2);
            }else{
            	rtspUri.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).
            		append(":").append(mDeviceInfoEx.getVtmPort()).
            		append("/Ehome://").append(mDeviceInfoEx.getDeviceID()).
            		append(":").append(mChannelNo).
        			append(":").append(streamType).
        			append(":0:").
        			append(mDeviceInfoEx.getPpvsAddr()).
            		append(":").append(mDeviceInfoEx.getPpvsPort());
            }
            // 日志中不输出会话ID和验证码
            int queryIndex = rtspUri.indexOf("?");
            LogUtil.debugLog(TAG, "rtspUri=" + (queryIndex < 0 ? rtspUri.toString() : rtspUri.substring(0, queryIndex)));
            if(Config.LOGGING){
            	mStartPlayTime = System.currentTimeMillis();
            }
            if(mStopStatus){
                return;
            }
            beginTime = System.currentTimeMillis();
        	// Each attempt is reported as event 4905; the error code is 340000 plus the SDK's
        	// error, e.g. error 7 gives 340007.
        	boolean ret = mRtspClientSDK.startRtspProc(mRtspEngineIndex, rtspUri.toString());
        	endTime = System.currentTimeMillis();
        	errorCode = 340000 + mRtspClientSDK.getLastError();
        	HikStat.onNetEvent(4905, ret ? 0 : errorCode, beginTime, endTime);
        	// 获取重定向地址
        	mRtspRedirectUrl = mRtspClientSDK.getRedirectUrl(mRtspEngineIndex);
        	LogUtil.debugLog(TAG, "RtspClient mRtspRedirectUrl:" + mRtspRedirectUrl);
        	// On success status becomes 3; the RTSP data callbacks then start the reconnect timer.
        	if(ret){
            	setStatus(3);
            	return;
        	}else if(errorCode == 340403
        			|| errorCode == 340026){
            	// 清空设备验证码
        		mDeviceInfoEx.setOperationCode(null);
        		// Cleared values make getDevOperationCode fetch again on the next attempt; the
        		// engine is kept for the retry.
        		mDeviceInfoEx.setEncryptKey(null);
        		if(retry >= 3){
        			throw new RtspClientException("RtspClient startRtspProc failed!", errorCode);
        		}
    		}else if(errorCode == 340406
    				|| errorCode == 340413){
    			// Dropping the cached vtdu tokens makes the next getVtduToken obtain a new one.
    			EzvizAPI.getInstance().clearVtduTokens();
    			if(retry >= 3){
    				throw new RtspClientException("RtspClient startRtspProc failed!", errorCode);
    			}
    		}else if(retry >= 3){
        		// Other errors are retried unchanged; on the last attempt the engine is released,
        		// reported as event 4904, its index reset to -1, and the error thrown.
        		beginTime = System.currentTimeMillis();
        		boolean releaseResult = mRtspClientSDK.releaseRtspClientEngineer(mRtspEngineIndex);
        		endTime = System.currentTimeMillis();
        		HikStat.onNetEvent(4904, releaseResult ? 0 : 340000 + mRtspClientSDK.getLastError(), beginTime, endTime);
        		mRtspEngineIndex = -1;
        		throw new RtspClientException("RtspClient startRtspProc failed!", errorCode);
        	}
        }
	}
	
	/**
     * 获取RTSP重定向url
     * 
     * @return  重定向Url
     */
    public String getRtspRedirectUrl(){
    	// Null until the first startRtspProc attempt; afterwards whatever the SDK returned for the
    	// latest one.
    	return mRtspRedirectUrl;
    }
    
    /**
     * 开始播放(P2P方式)
     *
     * @param chanNo            通道号
     * @param streamType        取流类型
     * @param deviceInfoEx      设备对象
     * @throws BaseException
     */
	public void startPlayByPPVClient(int chanNo, int streamType, DeviceInfoEx deviceInfoEx) throws PPVClientException, InnerException {
	    // Resets the display check as newDeviceStartPlay does, so this session's data can arm the
	    // 10 s RTSP fallback.
	    mDeviceInfoEx = deviceInfoEx;
	    mChannelNo = chanNo;
	    mStreamType = streamType;
	    mDisplay = false;
	    mP2pStreamLen = 0;
        mIsP2PDisplay = true;
        LogUtil.debugLog(TAG, "PPVClient is starting...");
        if (null == mPPVClientSDK) {
        	LogUtil.errorLog(TAG, "initialize() PPVClient handle is null!");
        	throw new PPVClientException("PPVClient PPVRealPlayStart failed!", 350002);
        }
        if(mStopStatus){
            return;
        }
        sendMessage(125, 0, 0);
        
        // The device's user name and password are sent to the access server to open the link.
        ST_ACCESS_SERVER_INFO accessServerInfo = new ST_ACCESS_SERVER_INFO();
        accessServerInfo.szAcessServerIP = mDeviceInfoEx.getPpvsAddr();
        accessServerInfo.nAcessServerPort = mDeviceInfoEx.getPpvsPort();
        accessServerInfo.szUserName = mDeviceInfoEx.getUserName();
        accessServerInfo.szUserPwd = mDeviceInfoEx.getPassword();
        if(mStopStatus){
            return;
        }
        // The returned device ID is kept for PPVRealPlayStart and closePpvConn; -1 fails with
        // 350003.
        mDeviceID = mPPVClientSDK.PPVConnectDeviceByACS(mDeviceInfoEx.getDeviceID(), accessServerInfo, this, 10, 0);
        if (-1 == mDeviceID) {
        	throw new PPVClientException("PPVClient PPVConnectDeviceByACS failed!", 350003);
        }
        if(Config.LOGGING){
        	mStartPlayTime = System.currentTimeMillis();
        }
        if(mStopStatus){
            return;
        }
        // The stream ID is checked only after PPVGetStepInfo has run, and a stop request between
        // start and check returns without throwing.
        mStreamId = mPPVClientSDK.PPVRealPlayStart(mDeviceID, chanNo, streamType, this, 12, this, 16);
        if(mStopStatus){
            return;
        }
        // 获取步长流信息
        mPPVClientSDK.PPVGetStepInfo(mStepInfoList);
        if (mStreamId < 0) {
        	throw new PPVClientException("PPVClient PPVRealPlayStart failed!", 350006);
        }
        setStatus(3);
	}
    
    /**
     * 获取步长流列表
     * @return	步长流列表
     */
    public List<ST_STEP_INFO> getStepInfoList(){
    	// Returns the live list, the same object filled by PPVGetStepInfo, not a copy.
    	return mStepInfoList;
    }

    /**
     * RTSP停止播放
     */
    public void stopPlayByRtspClient(){
        // The reconnect timer goes first so it cannot restart the stream during teardown, and
        // sound is stopped while the port still exists, because stopSound needs mPlayPort.
        stopRtspReconnTimer();
        stopSound();
        closePlayer();
        closeRtspConn();
        setStatus(2);
        // The sound flag goes back to its initial value, true, for the next session.
        mIsSoundOpen = true;
    }
    
    private void closeRtspConn() {
    	// Does nothing without an engine; otherwise stops then releases it, reporting each step as
    	// events 4906 and 4904 and carrying on if a step fails, then marks the index -1.
    	if(mRtspClientSDK != null && -1 != mRtspEngineIndex){
        	LogUtil.debugLog(TAG, "RtspClient is stopping...");
        	// 停止RTSP流服务
            long beginTime = System.currentTimeMillis();
            boolean result = mRtspClientSDK.stopRtspProc(mRtspEngineIndex);
            long endTime = System.currentTimeMillis();
    		// 上报数据
            HikStat.onNetEvent(4906, result ? 0 : 340000 + mRtspClientSDK.getLastError(), beginTime, endTime);
            
            // 释放RTSP引擎实例
            beginTime = System.currentTimeMillis();
            result = mRtspClientSDK.releaseRtspClientEngineer(mRtspEngineIndex);
            endTime = System.currentTimeMillis();
    		// 上报数据
            HikStat.onNetEvent(4904, result ? 0 : 340000 + mRtspClientSDK.getLastError(), beginTime, endTime);
            
            mRtspEngineIndex = -1;
        }
	}

	/**
     * P2P停止播放
     */
    public void stopPlayByPPVClient(){
        // The pending display check is cancelled first so it cannot switch to RTSP after the P2P
        // link is closed.
        stopP2PDisplayTimer();
        stopSound();
        closePlayer();
        closePpvConn();
        setStatus(2);
        mIsSoundOpen = true;
    }
    
    private void closePpvConn() {
    	// Guarded by mDeviceID only; mStreamId is passed to PPVRealPlayStop as it stands and is
    	// not reset.
    	if(mPPVClientSDK != null && -1 != mDeviceID){
        	LogUtil.debugLog(TAG, "PPVClient is stopping...");
    	    mPPVClientSDK.PPVRealPlayStop (mStreamId);
    	    mPPVClientSDK.PPVDisConnectDevice(mDeviceID);
    	    mDeviceID = -1;
        }
	}

	/**
     * 停止播放(上下文)
     */
    public void stopPlay() {
        // Sound and player are closed before the NetSDK real-play is stopped; a failed stop is
        // only logged and the handle is reset either way, so startPlay can run again.
        stopSound();
        closePlayer();
        
        if(-1 != mNetSDKHandle && null != mNetSDK) {
        	boolean ret = mNetSDK.NET_DVR_StopRealPlay(mNetSDKHandle);
        	if(!ret){
                int errorCode = 330000 + mNetSDK.NET_DVR_GetLastError();
            	LogUtil.errorLog(TAG, "NET_DVR_StopRealPlay fail:" + errorCode);
        	}
        	LogUtil.debugLog(TAG, "NET_DVR_StopRealPlay OK");
            mNetSDKHandle = -1;
        }

        setStatus(2);

        // Unlike the CAS, RTSP and P2P stops, this one also clears the saved header and its
        // length.
        mHikHeader = null;
        mHeaderLen = 0;
        mIsSoundOpen = true;
    }
    
    /**
     * 停止播放(Cas)
     */
    public void newDeviceStopPlay() {
        // Both timers are cancelled before the session closes, so neither restarts nor switches
        // the stream during teardown.
        stopP2PDisplayTimer();
        stopCASReconnTimer();

        stopSound();
        closePlayer();

        closeCasConn();

        setStatus(2);
        mIsSoundOpen = true;
    }

	private void closeCasConn() {
		// Stops, then destroys the session, logging and reporting each result as events 4812 and
		// 4810 without throwing, and resets the handle so the next start creates a new session.
		if(mCASClient != null && -1 != mSessionHandle){
        	LogUtil.infoLog(TAG, "CASClient is stopping...");
        	long beginTime = System.currentTimeMillis();
        	int errorCode = 0;
            boolean ret = mCASClient.stop(mSessionHandle);
            if(!ret){
                errorCode = 380000 + mCASClient.getLastError();
                LogUtil.errorLog(TAG, "mCASClient stop fail:" + errorCode);
            }
            long endTime = System.currentTimeMillis();
    		// 上报数据
            HikStat.onNetEvent(4812, errorCode, beginTime, endTime);
            
            // 释放会话
            beginTime = System.currentTimeMillis();
        	errorCode = 0;
            ret = mCASClient.destroySession(mSessionHandle);
            if(!ret){
                errorCode = 380000 + mCASClient.getLastError();
                LogUtil.errorLog(TAG, "mCASClient destroySession fail:" + errorCode);
            }
            endTime = System.currentTimeMillis();
    		// 上报数据
            HikStat.onNetEvent(4810, errorCode, beginTime, endTime);
            
            LogUtil.debugLog(TAG, "mCASClient stop OK");
            mSessionHandle = -1;
        }
	}

    /**
     * 开启视频声音
     */
    public boolean openSound() {
    	boolean ret;
        // Needs an open port. If sound is already marked on, playSound is called again and its
        // result ignored, so true is returned; otherwise the flag takes playSound's result.
        if (-1 != mPlayPort && null != mPlaySDK) {
            if(mIsSoundOpen) {
                mPlaySDK.playSound(mPlayPort);
            } else {
                mIsSoundOpen = mPlaySDK.playSound(mPlayPort);
            }
            ret = mIsSoundOpen;
        }else{
        	ret = false;
        }
        return ret;
    }

    /**
     * 关闭视频声音
     */
    public void stopSound() {
        // The flag turns false only when stopSound succeeds, so after a failed stop sound stays
        // marked on and a later call tries again.
        if (-1 != mPlayPort && null != mPlaySDK) {
            if(mIsSoundOpen) {
                boolean isCloseSuccess = mPlaySDK.stopSound();
                if(isCloseSuccess){
                    mIsSoundOpen = false;
                }
            }
        }
    }

    /**
     * 截屏
     */
    public void capturePictrue(String picFilePath, String midPicFilePath, Resources resources, int roteValue)
            throws PlaySDKException, InnerException {
        // Needs an open player port, which exists only after a header has been received.
        if (-1 == mPlayPort)
        {
            throw new InnerException("play port == -1");
        }

        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        boolean ret = mPlaySDK.getPictureSize(mPlayPort, width, height);
        if (!ret) {
            throw new PlaySDKException("play sdk get pic size fail, error code:", 320000
                    + mPlaySDK.getLastError(mPlayPort));
        }

        Player.MPInteger nSize = new Player.MPInteger();
        // The buffer allows one and a half bytes per pixel, e.g. 1280×720 gives 1,382,400 bytes;
        // getJPEG writes into it and nSize receives the length of JPEG data actually written.
        int bufSize = width.value * height.value * 3 / 2;
        byte[] tempBuf = null;
        // A failed allocation for a large picture becomes InnerException instead of an uncaught
        // error.
        try {
        	tempBuf = new byte[bufSize];
        } catch (OutOfMemoryError e) {
        	throw new InnerException("OutOfMemoryError ");
        }
        ret = mPlaySDK.getJPEG(mPlayPort, tempBuf, bufSize, nSize);
        LogUtil.debugLog("capturePictrue", "bufSize="+bufSize);
        LogUtil.debugLog("capturePictrue", "JPEGSize="+nSize.value);
        if (!ret) {
            throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000
                    + mPlaySDK.getLastError(mPlayPort));
        }
        
        // Only the first nSize bytes of tempBuf hold JPEG data.
        Utils.saveCapturePictrue(picFilePath, midPicFilePath, tempBuf, nSize.value, width.value, height.value, resources, roteValue);
    }

    /**
     * 开始录像
     *
     * @param recordFile 录像文件路径
     */
    public void startRecord(String recordFile, String midPicFilePath, Resources resources, int roteValue) throws PlaySDKException, InnerException {
        // A picture is captured first, so recording fails with that exception when no port is
        // open, and the flag is set only after it succeeds. The converter itself is created by the
        // next data callback, which also reads mRecordFilePath.
        capturePictrue(null, midPicFilePath, resources, roteValue);
        // 将视频流转化为其他格式的视频
        mIsRecord = 1;
        mRecordFilePath = recordFile;
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        // 将视频流转化为其他格式的视频
        mIsRecord = 0;
    }

    /**
     * 获取当前OSD时间
     *
     * @return OSD时间
     */
    public Calendar getOSDTime() {
        Calendar calendar = null;
        // Returns null without an open port or when the player reports no time. The same Calendar
        // instance is returned each time and is overwritten by the next call.
        if ((null != mPlaySDK) && mPlayPort >= 0) {
            Player.MPSystemTime stSystemTime = new Player.MPSystemTime();
            boolean blRet = mPlaySDK.getSystemTime(mPlayPort, stSystemTime);
            if (blRet) {
                // The player's month starts at 1 and Calendar's at 0, hence month - 1; e.g. month
                // 3 becomes Calendar.MARCH, value 2.
                mOSDTime.set(stSystemTime.year, stSystemTime.month - 1,
                        stSystemTime.day, stSystemTime.hour, stSystemTime.min, stSystemTime.sec);
                calendar = mOSDTime;
            }
        }
        return calendar;
    }

    private boolean openPlayer(byte[] mediaHeader, int iHeaderSize) {
    	boolean result = false;
    	boolean bln;
        // Refuses to run while a port is held, so callers close the old port first. On success the
        // port is opened on the given header with a 2,097,152-byte (2 MB) buffer, registered for
        // display callbacks and started on mPlaySurface.
        if (mPlayPort != -1) {
            LogUtil.warnLog(TAG, "mPlayPort is not -1");
            return result;
        } else {
            if (null == mPlaySDK) {
                LogUtil.warnLog(TAG, "mPlaySDK is NULL");
                return result;
            }
            
            mPlayPort = mPlaySDK.getPort();
            if(-1 == mPlayPort){
                LogUtil.warnLog(TAG, "getPort fail");
                return result;
            }
            
            LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);
            // For encrypted devices the password bytes become the stream key, with the length
            // given in bits, e.g. a 6-byte password gives 48.
            if (mDeviceInfoEx != null && mDeviceInfoEx.getIsEncrypt() == 1 && mDeviceInfoEx.getPassword() != null) {
            	byte[] ibuf = mDeviceInfoEx.getPassword().getBytes();
				LogUtil.debugLog(TAG, "openPlayer PlaySDK.setSecretKey");
				bln = mPlaySDK.setSecretKey(mPlayPort, mDeviceInfoEx.getIsEncrypt(), ibuf, ibuf.length * 8);
	            if (!bln) { 
	                // Each failed step frees the port and resets mPlayPort to -1, so the next
	                // header can try again.
	                mPlaySDK.freePort(mPlayPort);
	                mPlayPort = -1;
	                LogUtil.warnLog(TAG, "setSecretKey fail");
	                return result;
	            }
            }
            
            bln = mPlaySDK.openStream(mPlayPort, mediaHeader, iHeaderSize, PLAYBUF_SIZE);
            if (!bln) {
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "openStream fail");
                return result;
            }
            
    	    // 获取显示的回调
    	    bln = mPlaySDK.setDisplayCB(mPlayPort, this);
    	    if(!bln){
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "setDisplayCB fail");
                return result;
            }
    	    
            // If no surface has been set yet, setPlaySurface can attach one later through
            // setVideoWindow.
            bln = mPlaySDK.play(mPlayPort, mPlaySurface);
            if (!bln) {
                mPlaySDK.closeStream(mPlayPort);
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "openPlayer freePort");
                return result;
            }

            result = true;
        }
        return result;
    }
    
    /**
     * 获取灯光
     *
     * @return light 亮度值
     * @throws CASClientSDKException
     */
    public int f1GetLight() throws CASClientSDKException {
        // Needs mDeviceInfoEx from a start method. Ensures code and key exist, queries the glint
        // light and scales the first entry's value by 10, e.g. 5 becomes 50; an empty list returns
        // 0.
        int light = 0;
        if (null == mCASClient) {
            throw new CASClientSDKException("net sdk eques null", 389998);
        }

        mSessionID = LocalInfo.getInstance().getAccessToken();
        getDevOperationCode();
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = mDeviceInfoEx.getCasIp();
        serverInfo.nServerPort = mDeviceInfoEx.getCasPort();
        ST_DEV_INFO devInfo = new ST_DEV_INFO();
        devInfo.szDevSerial = mDeviceInfoEx.getDeviceID();
        devInfo.szOperationCode = mDeviceInfoEx.getOperationCode();
        devInfo.szKey = mDeviceInfoEx.getEncryptKey();

        List<ST_CHAN_GLINTLIGHT_INFO> glintLightList = new ArrayList<ST_CHAN_GLINTLIGHT_INFO>();

        long beginTime = System.currentTimeMillis();
        boolean ret = mCASClient.queryGlintLight(mSessionID, serverInfo, devInfo, glintLightList, true);

        long endTime = System.currentTimeMillis();
        HikStat.onNetEvent(4816, ret ? 0 : 380000 + mCASClient.getLastError(), beginTime, endTime);

        if (!ret) {
            int errorCode = 380000 + mCASClient.getLastError();
            // 验证码错误
            if (errorCode == 380042 || errorCode == 380003) {
                // 清空设备验证码
                mDeviceInfoEx.setOperationCode(null);
                mDeviceInfoEx.setEncryptKey(null);
            }
            throw new CASClientSDKException("real paly fail:", errorCode);
        }

        if (0 < glintLightList.size()) {
            light = glintLightList.get(0).iLightValue;
        } else {
            light = 0;
        }
        light = light * 10;
        return light;
    }

    /**
     * 设置亮度
     *
     * @param light 亮度值
     * @throws CASClientSDKException
     */
    public void f1SetLight(int chaNo, int light) throws CASClientSDKException {
        if (null == mCASClient) {
            throw new CASClientSDKException("net sdk eques null", 389998);
        }

        mSessionID = LocalInfo.getInstance().getAccessToken();
        getDevOperationCode();
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = mDeviceInfoEx.getCasIp();
        serverInfo.nServerPort = mDeviceInfoEx.getCasPort();
        ST_DEV_INFO devInfo = new ST_DEV_INFO();
        devInfo.szDevSerial = mDeviceInfoEx.getDeviceID();
        devInfo.szOperationCode = mDeviceInfoEx.getOperationCode();
        devInfo.szKey = mDeviceInfoEx.getEncryptKey();

        // 型号9、10以外的设备通道号置为0
        int ipcChanNo = chaNo;
        int modelType = mDeviceInfoEx.getModelType();
        if ((modelType != 9) && (modelType != 10)) {
        	ipcChanNo = 0;
        }
        ST_CHAN_GLINTLIGHT_INFO[] glintLightInfo = new ST_CHAN_GLINTLIGHT_INFO[1];
        glintLightInfo[0] = new ST_CHAN_GLINTLIGHT_INFO();

        glintLightInfo[0].iChannelIndex = ipcChanNo;
        // Inverse of f1GetLight's scaling with integer division, e.g. 75 sends 7 and reads back as
        // 70.
        glintLightInfo[0].iLightValue = light / 10;
        glintLightInfo[0].szRes = "";


        long beginTime = System.currentTimeMillis();
        boolean ret = mCASClient.setGlintLight(mSessionID, serverInfo, devInfo, glintLightInfo, 1, true);
        // Captured straight after the call and used for both the report and the exception, unlike
        // f1GetLight, which reads the error twice.
        int errorCode = 380000 + mCASClient.getLastError();
        long endTime = System.currentTimeMillis();
        HikStat.onNetEvent(4817, ret ? 0 : errorCode, beginTime, endTime);

        if (!ret) {
            // 验证码错误
            if (errorCode == 380042 || errorCode == 380003) {
                // 清空设备验证码
                mDeviceInfoEx.setOperationCode(null);
                mDeviceInfoEx.setEncryptKey(null);
            }
            throw new CASClientSDKException("real paly fail:", errorCode);
        }
    }

    /**
     * 关闭播放库
     */
    private void closePlayer(){
        // Resets mDisplay so the next port reports its first frame through onDisplay again;
        // mPlayPort becomes -1 even when no SDK is present.
        if(mPlayPort != -1 && null != mPlaySDK){
            mPlaySDK.closeStream(mPlayPort);
            mPlaySDK.freePort(mPlayPort);
        }
        mDisplay = false;
        mPlayPort = -1;
        LogUtil.warnLog(TAG, "closePlayer freePort");
    }

    /**
     * 返回音效是否开启
     */
    public boolean isSoundOpen() {
        return mIsSoundOpen;
    }

    /**
     * 设置播放的视频窗口
     *
     * @param playSurface 播放的视频窗口
     */
    public void setPlaySurface(SurfaceHolder playSurface) {
        // With an open port the video moves to the new surface at once; otherwise the stored
        // holder is used by the next openPlayer. A null holder also stops the ad thread and waits
        // for it to exit.
        if ((null != mPlaySDK) && (mPlayPort != -1)) {
            mPlaySDK.setVideoWindow(mPlayPort, 0, playSurface);
        }
        mPlaySurface = playSurface;
        if (null == playSurface && null != mAdThread) {
            mAdThread.requestExitAndWait();
            mAdThread = null;
        }
    }

    /**
     * 启动广告播放
     */
    public void startAdPlay() {
        // Needs a surface and an image loaded by setCameraInfo; at most one ad thread runs, and
        // none starts after a stop request.
        if (mStopStatus || null != mAdThread || null == mPlaySurface || null == mAdImage) {
            return;
        }
        mAdThread = new AdThread(mPlaySurface, mAdImage);
        mAdThread.start();
    }

    /**
     * 停止广告播放
     */
    public void stopAdPlay() {
    	LogUtil.infoLog(TAG, "stopAdPlay");
    	// Waits for the thread to exit before recycling the bitmap it draws; afterwards
    	// startAdPlay does nothing until setCameraInfo loads a new image.
    	if (null != mAdThread) {
    		mAdThread.requestExitAndWait();
    		mAdThread = null;
        }
    	if(null != mAdImage) {
            if (!mAdImage.isRecycled()) {
                mAdImage.recycle();
            }
    		mAdImage = null;
    	}
    }

    /**
     * 获取当前视频显示窗口
     */
    public SurfaceHolder getPlaySurface() {
        return mPlaySurface;
    }

    /**
     * 获取取流流量
     *
     * @return 取流流量
     */
    public long getStreamFlow() {
        return mStreamFlow;
    }

    /**
     * 重置取流流量
     */
    public void resetStreamFlow() {
        mStreamFlow = 0;
    }

    /**
     * Each successful start sets 3 and each stop sets 2; the CAS and RTSP message callbacks
     * restart the stream only in status 3.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
    
    /**
     * Only the first frame after each openPlayer sends 102 with the frame width and height and
     * records on the device which play type produced video; the 10 s display check reads the same
     * mDisplay flag.
     */
    @Override
	public void onDisplay(int port, byte[] pBuf, int size, int width, int height, int stamp, int type, int reserved) {
		// 获取显示的回调
		if(!mDisplay) {
			sendMessage(102, width, height);
			mDisplay = true;
			mDeviceInfoEx.setRealPlayType(mRealPlayType);
		}
	}

	/**
	 * Progress notifications are accepted and ignored.
	 */
	@Override
	public void onProgressNotifyCallBack(int sessionID, int nErrorCode,
			byte[] szKey) {
		
	}
    
    /**************************P2P回调***********************************/
    
	@Override
	public void onAVDataCallBack(int nSessionID, int dataType, byte[] data,
			long dataLen, int frameType, byte[] time,
			long timeLen, byte[] streamBlockList,
			long streamBlockListLen) {
		// Type 0 is the header, any other type media data; the header is kept for recording even
		// when opening the player fails.
		switch (dataType) {
		case 0:
			boolean ret = processStreamHeader(data, (int)dataLen);
			if(!ret){
        		LogUtil.errorLog(TAG, "PPVClientCallback error:" + -1);
        	}else{
        		LogUtil.debugLog(TAG, "MediaPlayer Header success!");
        	}
        	mHikHeader = data;
        	mHeaderLen = (int)dataLen;
			break;
		default:
			if(Config.LOGGING){
	        	if(mStartPlayTime > 0){
            		mSpendTime = System.currentTimeMillis() - mStartPlayTime;
            		LogUtil.infoLog(TAG, "P2P get stream data spend time:" + mSpendTime);
            		mStartPlayTime = 0;
            	}
        	}
			processStreamData(nSessionID, data, (int)dataLen);
			break;
		}
        // 保存视频
        if (1 == mIsRecord) {
            if(-1 == mTransHandle) {
                if (!startSave(mHikHeader, mHeaderLen)) {
                    sendMessage(108, 0, 0);
                }
            } else {
                if (!startSave(data, (int)dataLen)) {
                    sendMessage(108, 0, 0);
                }
            }
        } else if(0 == mIsRecord) {
            stopSave();
            mIsRecord = -1;
        }
        // dataLen is a long, so the flow total is not truncated here, while the player and
        // recorder receive it cast to int.
        mStreamFlow += dataLen;
        
        // 判断取流成功可以播放
        if (mIsP2PDisplay) {
            mP2pStreamLen += dataLen;
            if (mP2pStreamLen > 150) {
                startP2PDisplayTimer();
                mIsP2PDisplay = false;
            }
        }
	}

    /**
     * 开启P2P是否播放定时器
     */
    private void startP2PDisplayTimer() {
        // One-shot check 10 s after arming; arming again replaces a pending check.
        stopP2PDisplayTimer();
        
        mP2PDisplayTimer = new Timer();
        mP2PDisplayTimerTask = new TimerTask() {
            @Override
            public void run() {
            	// The timer is cleared first, so this single run also frees its fields.
            	stopP2PDisplayTimer();
            	if (mStopStatus) {
            		cancel();
            		return;
            	}
            	LogUtil.infoLog(TAG, "startP2PDisplayTimer mDisplay:" + mDisplay);
                // No frame shown: the play type becomes 3 and RTSP is started, then the CAS
                // session is closed for V17 devices and the P2P link otherwise. The old link is
                // closed even when the RTSP start failed and was reported as message 103.
                if (!mDisplay) {
                	try {
                		setRealPlayType(3);
						startPlayByRtspClient(mDeviceInfoEx,
								mChannelNo, mStreamType);
					} catch (BaseException e) {
						e.printStackTrace();
						sendMessage(103, e.getErrorCode(), 0);
					}

                    if(mDeviceInfoEx.isSupportV17()){
                        stopCASReconnTimer();
                        closeCasConn();
        			}else{
        				closePpvConn();
        			}
                }
            }
        };
        mP2PDisplayTimer.schedule(mP2PDisplayTimerTask, 1000 * 10);
    }

    /**
     * 关闭P2P是否播放定时器
     */
    private void stopP2PDisplayTimer() {
    	LogUtil.debugLog(TAG, "stopP2PDisplayTimer");
        if (mP2PDisplayTimer != null) {
            mP2PDisplayTimer.cancel();
            mP2PDisplayTimer = null;
        }
        if (mP2PDisplayTimerTask != null) {
            mP2PDisplayTimerTask.cancel();
            mP2PDisplayTimerTask = null;
        }
    }
    
    /**************************RTSP回调***********************************/
    
	@Override
	public void onDataCallBack(int rtspHandle, int userID, int mediaType,
			byte[] data, int dataLen, int rtpSeq, int timeStampHead) {
		// 取流开始重置取流定时器
    	if(!mStopStatus){
    		// Any RTSP chunk zeroes the reconnect counter; after a stop request chunks are ignored
    		// entirely.
    		mRtspReconn = 0;
    	}else{
    		return;
    	}
		// Media type 1 is the header; every other type is data.
		switch (mediaType) {
		case 1:
			boolean ret = processStreamHeader(data, dataLen);
        	if(!ret){
        		LogUtil.errorLog(TAG, "RtspClientCallback error:" + mRtspClientSDK.getLastError());
        	}else{
        		LogUtil.debugLog(TAG, "MediaPlayer Header success!");
        	}
        	// The header is kept even if opening the player failed, so recording can still start
        	// from it.
        	mHikHeader = data;
        	mHeaderLen = dataLen;
			break;
		default:
			if(Config.LOGGING){
	        	if(mStartPlayTime > 0){
            		mSpendTime = System.currentTimeMillis() - mStartPlayTime;
            		LogUtil.infoLog(TAG, "RTSP get stream data spend time:" + mSpendTime);
            		mStartPlayTime = 0;
            	}
        	}
			processStreamData(rtspHandle, data, dataLen);
			break;
		}
        // 保存视频
        if (1 == mIsRecord) {
            if(-1 == mTransHandle) {
                if (!startSave(mHikHeader, mHeaderLen)) {
                    sendMessage(108, 0, 0);
                }
            } else {
                if (!startSave(data, dataLen)) {
                    sendMessage(108, 0, 0);
                }
            }
        } else if(0 == mIsRecord) {
            stopSave();
            mIsRecord = -1;
        }
        mStreamFlow += dataLen;
        
        // 启动RTSP流媒体服务重连定时器
        if(mRtspReconnTimer == null){
        	// Started by the first chunk; later chunks only zero the counter.
        	startRtspReconnTimer();
        }
	}
	
	/**************************视频录制**********************************/

    /**
     * 将视频数据存储在硬盘上
     *
     * @param hikHeader 海康流头
     * @param headerLen 海康流头大小
     * @return 是否成功
     */
    public boolean startSave(byte[] hikHeader, int headerLen) {
        // Two roles chosen by mTransHandle: with no converter the arguments are the stream header,
        // and a converter is created and started writing to mRecordFilePath; with one, they are
        // appended as data through inputData.
        boolean result = false;
        boolean bln;
        if(-1 == mTransHandle){
            // 将视频流转化为其他格式的视频
            mTransHandle = mStreamConvert.Create(hikHeader, headerLen, 5);

            if(-1 == mTransHandle){
            	LogUtil.debugLog(TAG, "StreamConvert Create failed!");
                return result;
            }
            // Encrypted streams get the same password-derived key as the player, with its length
            // in bits.
            if (mDeviceInfoEx != null && mDeviceInfoEx.getIsEncrypt() == 1 && mDeviceInfoEx.getPassword() != null) {
            	byte[] ibuf = mDeviceInfoEx.getPassword().getBytes();
	            bln = mStreamConvert.SetSecretKey(mTransHandle, mDeviceInfoEx.getIsEncrypt(), ibuf, ibuf.length * 8);
	        	if(!bln){
	                bln = mStreamConvert.Release(mTransHandle);
	                if (!bln) {
	                	LogUtil.debugLog(TAG, "StreamConvert Release fail");
	                }
	                mTransHandle = -1;
	                return result;
	            }
            }
            // A start failure releases the converter and resets the handle, so the next data
            // callback tries again from the saved header.
            bln = mStreamConvert.Start(mTransHandle, null, mRecordFilePath);
            if (bln) {
                result = true;
            } else {
                // 开启转化器失败
                bln = mStreamConvert.Release(mTransHandle);
                if (!bln) {
                	LogUtil.debugLog(TAG, "StreamConvert Release fail");
                }
                mTransHandle = -1;
                LogUtil.debugLog(TAG, "StreamConvert start failed");
            }
        } else {
            result = inputData(hikHeader, headerLen);
        }
        return result;
    }

    /**
     * 输入数据，转换成视频
     *
     * @param dataBuf 需要转化的视频流
     * @param dataLen  视频流大小
     * @return 是否成功
     */
    public boolean inputData(byte[] dataBuf, int dataLen) {
        // Returns true when no converter exists, so a call then counts as success.
        boolean ret = true;
        if (mTransHandle >= 0)
        {
            ret = mStreamConvert.InputData(mTransHandle, 0, dataBuf, dataLen);
        }
        return ret;
    }

    /**
     * 停止存储
     *
     * @return 是否成功
     */
    public boolean stopSave() {
    	boolean bln;
        // Stops the converter, sleeps 500 ms on the calling thread, usually a data callback, then
        // releases it and resets the handle; failures are only logged and the result is always
        // true.
        if(mTransHandle >= 0){
            // 将剩余视频转换完成
            bln = mStreamConvert.Stop(mTransHandle);
            if (!bln) {
            	LogUtil.debugLog(TAG, "StreamConvert Stop fail");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            	ex.printStackTrace();
            }
            // 释放转化器
            bln = mStreamConvert.Release(mTransHandle);
            if (!bln) {
            	LogUtil.debugLog(TAG, "StreamConvert Release fail");
            }
            mTransHandle = -1;
        }
        return true;
    }

    @Override
    public void onMessageCallBack(int rtspHandle, int optType, int userID, int event, int param) {
    	// Only in status 3 and for option 258: restarts the RTSP engine on the callback thread,
    	// restoring sound if it was on, and reports a failed restart as message 103.
    	if (3 == mStatus) {
    		if(optType == 258){
	    		LogUtil.debugLog(TAG, "RtspClient onMessageCallBack...");
	            boolean isSound = isSoundOpen();
	            stopRtspReconnTimer();
	            closeRtspConn();
	            try {
					startPlayByRtspClient(mDeviceInfoEx, mChannelNo, mStreamType);
					if(isSound){
		                openSound();
		            }
				} catch (BaseException e) {
					e.printStackTrace();
					sendMessage(103, e.getErrorCode(), 0);
				}
    		}
        }
    }

    /**
     * 设置数据回调
     * @param handler  数据回调
     */
    public void setHandler(Handler handler) {
        // Messages sent before a handler is set are dropped by sendMessage.
        mHandler = handler;
    }
    
    /**
     * 设置摄像机记录
     *
     * @param cameraInfoEx  摄像机对象
     */
    public void setCameraInfo(CameraInfoEx cameraInfoEx){
    	// Loads the ad bitmap synchronously and blocks the calling thread while it loads. The
    	// camera's ad URL is tried only when it is set and differs from the URL stored in
    	// LocalInfo; otherwise, or if that load fails, the stored URL is loaded.
    	LocalInfo localInfo = LocalInfo.getInstance();
    	this.mCameraInfoEx = cameraInfoEx;

		if (null != mCameraInfoEx && !TextUtils.isEmpty(mCameraInfoEx.getAdUrl()) && !mCameraInfoEx.getAdUrl().equalsIgnoreCase(localInfo.getAdUrl())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
            mAdImage = ImageLoader.getInstance().loadImageSync(mCameraInfoEx.getAdUrl(), options);
            LogUtil.infoLog(TAG, "loadImageSync1:" + mCameraInfoEx.getAdUrl());
		}

    	if(null == mAdImage){
    		mAdImage = ImageLoader.getInstance().loadImageSync(localInfo.getAdUrl());
    		LogUtil.infoLog(TAG, "loadImageSync2:" + localInfo.getAdUrl());
	        // If the stored URL also fails, it is cleared in LocalInfo and one more load is made
	        // with the cleared value.
	        if(null == mAdImage){
	        	localInfo.setAdUrl("");
                mAdImage = ImageLoader.getInstance().loadImageSync(localInfo.getAdUrl());
                LogUtil.infoLog(TAG, "loadImageSync3:" + localInfo.getAdUrl());
	        }
    	}else{
    		// Reached when an image is present; the camera's URL is stored, so a later call with
    		// the same camera URL loads through the stored-URL path.
    		localInfo.setAdUrl(mCameraInfoEx.getAdUrl());
    	}
    }

    /**
     * 发送消息
     * @param iMsg   消息id
     * @param iParam1 第一个参数
     * @param iParam2 第二个参数
     */
    private void sendMessage(int iMsg, int iParam1, int iParam2) {
        // obtainMessage takes the message from the handler's pool, and delivery happens on the
        // handler's thread, so SDK and timer threads can report through it.
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage();
            msg.what = iMsg;
            msg.arg1 = iParam1;
            msg.arg2 = iParam2;
            mHandler.sendMessage(msg);
        }
    }
}
