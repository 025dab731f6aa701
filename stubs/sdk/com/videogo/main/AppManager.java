// Stand-in for the camera cloud SDK's app manager: hands out the one instance of each device SDK.
package com.videogo.main;

import com.hik.CASClient.CASClient;
import com.hik.RtspClient.RtspClient;
import com.hik.ppvclient.PPVClient;
import com.hikvision.netsdk.HCNetSDK;

import org.MediaPlayer.PlayM4.Player;

public class AppManager {

	public static final int ISP_TYPE_LIANTONG = 1;

	private static AppManager instance = null;

	private Player mPlaySDK = new Player();
	private HCNetSDK mNetSDK = new HCNetSDK();
	private CASClient mCASClient = new CASClient();
	private RtspClient mRtspClient = new RtspClient();
	private PPVClient mPPVClient = new PPVClient();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public CASClient getCASClientSDKInstance() {
		return mCASClient;
	}

	public HCNetSDK getNetSDKInstance() {
		return mNetSDK;
	}

	/** The stand-in knows no network operator: the caller's default. */
	public int getPlayISPType(int defaultType) {
		return defaultType;
	}

	public Player getPlaySDKInstance() {
		return mPlaySDK;
	}

	public PPVClient getPPVClientSDKInstance() {
		return mPPVClient;
	}

	public RtspClient getRtspClientSDKInstance() {
		return mRtspClient;
	}
}
