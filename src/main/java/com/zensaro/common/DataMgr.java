/*
 * Task methods take a Map of inputs and answer a Map whose Result is 0 on success, 5 when there is
 * nothing to show and 6 on failure, usually with ErrMsg beside it. Server calls go through query
 * and queryJSON as JSON POSTs, and an answer counts only when its Result is 1; its Rows carry the
 * data or the refusal text. Local state lives in the "data" preferences and in one SQLite database
 * that db() opens lazily for the current service context. Login runs login, then the loginService
 * and parseLoginResult hooks, then saveUserData. saveUserData copies the chat id that
 * loginChatSevice kept, so it must come after it.
 */
package com.zensaro.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.app.APP_DEFINE;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.chat.models.ChatDetailInfo;
import com.zalmerio.chat.models.ChatInfo;
import com.zalmerio.media.video.IVideoPlayer;
import com.zalmerio.utils.MyTimeHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.FaXianInfo;
import com.zensaro.common.models.GroupInfo;
import com.zensaro.common.models.HonorRecord;
import com.zensaro.common.models.IntegralInfo;
import com.zensaro.parents.MyInformationTypes;
import com.zensaro.parents.ParentsDataMgr;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data layer behind TaskService: every task TaskService runs is declared here (TaskService keeps a DataMgr),
 * together with the account, chat, database and network helpers ParentsDataMgr builds on.
 * The app's one instance is a ParentsDataMgr (see getInstance).
 */
public abstract class DataMgr {
	/**
	 * Passed as the first argument of every MyLogger.d call in this class, so this one flag
	 * governs all of its debug lines.
	 */
	private static final boolean DEBUG = false;
	/**
	 * Built from DataMgr.class rather than getClass(), so it reads ".DataMgr" even in a
	 * ParentsDataMgr instance.
	 */
	private static final String TAG = "." + DataMgr.class.getSimpleName();

	/** GB2312 区位码 where the level-1 characters of each pinyin initial start (the last entry ends the level). */
	private static final int[] SORT_LETTER_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	/**
	 * Twenty-three letters, one for each range between neighbouring entries of the 24-entry
	 * SORT_LETTER_CODES, which getSortLetter scans with i and i + 1; I, U and V have no range
	 * because no pinyin syllable is spelled starting with them.
	 */
	private static final String SORT_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * The one shared object, made as a ParentsDataMgr on the first getInstance call and kept for
	 * the life of the process.
	 */
	private static DataMgr instance = null;

	/**
	 * The context of the latest getInstance call. Preferences, the cache folder, notifications and
	 * the database all go through it, and isDatabaseOpen compares the database's context against
	 * it by identity.
	 */
	protected Context service;

	/**
	 * Synchronized so that two first calls cannot build two instances. Every call replaces service
	 * with its own context, so the latest caller wins, and db() then reopens the database for that
	 * context on its next use.
	 */
	public static synchronized DataMgr getInstance(Context context) {
		if (instance == null) {
			instance = new ParentsDataMgr();
		}
		instance.service = context;

		// Each path is filled only while blank (isBlank also counts "null"), so a value set
		// earlier stays. USER_DATA_PATH comes first because the head and notice folders derive
		// from it: with files dir <files> it becomes <files>/user, and USER_DATA_HEAD becomes
		// <files>/user/head/.
		if (MyUtils.isBlank(APP_DATA.USER_DATA_PATH)) {
			APP_DATA.USER_DATA_PATH = context.getFilesDir().getAbsolutePath() + "/user";
		}
		if (MyUtils.isBlank(APP_DATA.USER_DATA_HEAD)) {
			APP_DATA.USER_DATA_HEAD = APP_DATA.USER_DATA_PATH + "/head/";
		}
		if (MyUtils.isBlank(APP_DATA.USER_DATA_CACHE_NOTICE)) {
			APP_DATA.USER_DATA_CACHE_NOTICE = APP_DATA.USER_DATA_PATH + "/notice/";
		}
		if (MyUtils.isBlank(APP_DATA.APK_SAVE)) {
			APP_DATA.APK_SAVE = context.getFilesDir().getAbsolutePath() + "/apk/parents.apk";
		}
		MyLogger.d(DEBUG, TAG, "getInstance, USER_DATA_PATH=" + APP_DATA.USER_DATA_PATH);

		return instance;
	}

	// ---------------------------------------------------------------- tasks: media, upgrade, account

	/**
	 * Builds a MediaPlayer for the stream at URL on the caller's surface, with the caller's listeners, and
	 * starts preparing it; it starts playing (and tells the IVideoPlayer) once prepared. The answer carries
	 * the player and, for TaskService's routing, the FileType it was asked with.
	 */
	public Map<String, Object> PlayMedia(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("FileType", data.get("FileType"));

		// Final because the anonymous listeners below call it when the player reports that it is
		// prepared or buffering.
		final IVideoPlayer videoPlayer = (IVideoPlayer) data.get("IVideoPlayer");
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay((SurfaceHolder) data.get("SurfaceHolder"));
			mediaPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) data.get("CompleteListener"));
			mediaPlayer.setOnVideoSizeChangedListener(
					(MediaPlayer.OnVideoSizeChangedListener) data.get("VideoSizeChangedListener"));
			// All listeners are set before setDataSource and prepareAsync, so they are in place
			// before preparing begins; onPrepared is the step that starts playback.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					videoPlayer.onVideoPlay();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					videoPlayer.onVideoBufferingUpdate(percent);
				}
			});
			mediaPlayer.setDataSource((String) data.get("URL"));
			// prepareAsync returns at once, so Result 0 only means preparing began; a stream that
			// later fails to prepare is not reported through this map.
			mediaPlayer.prepareAsync();

			result.put("Result", 0);
			result.put("MediaPlayer", mediaPlayer);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			// The player is released here and left out of the result, which is why StopMedia
			// checks its MediaPlayer for null.
			mediaPlayer.release();
			result.put("Result", 6);
			result.put("ErrMsg", "视频无法播放");
		}
		MyLogger.d(DEBUG, TAG, "PlayMedia, URL=" + data.get("URL") + ", Result=" + result.get("Result"));
		return result;
	}

	/** Releases the player PlayMedia built (none when playing had failed). */
	public Map<String, Object> StopMedia(Map<String, Object> data) {
		// data is expected to carry the MediaPlayer entry of PlayMedia's result; the answer is
		// Result 0 either way.
		MediaPlayer mediaPlayer = (MediaPlayer) data.get("MediaPlayer");
		if (mediaPlayer != null)
			mediaPlayer.release();

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("FileType", data.get("FileType"));
		result.put("Result", 0);
		return result;
	}

	/** The server's query type of the version check (none of MyInformationTypes fits). */
	private static final int QUERY_APP_VERSION = 500;

	/**
	 * Asks the server for the app's current version: Result 0 when it is newer than the installed versionCode,
	 * with VersionCode, Content (its lines joined by "|"), URL (the APK) and ForceUpgrade (0 or 1); otherwise
	 * Result 5 (no newer version) or 6 (no answer).
	 */
	public Map<String, Object> CheckUpgrade(int appType) {
		Map<String, Object> result = new HashMap<String, Object>();
		// Failure is put first, so the early returns and any exception (a missing key, an unknown
		// package) all answer Result 6 with a message.
		result.put("Result", 6);
		result.put("ErrMsg", "检查新版本失败");
		try {
			JSONObject request = new JSONObject();
			request.put("AppType", appType);
			JSONObject answer = queryJSON(QUERY_APP_VERSION, request);
			if (answer == null)
				return result;
			// A missing Result reads as 0 through optInt, so any answer without Result 1 counts as
			// refused, and its Rows text becomes ErrMsg.
			if (answer.optInt("Result") != 1) {
				result.put("ErrMsg", answer.optString("Rows"));
				return result;
			}

			JSONObject version = answer.getJSONObject("Rows");
			int versionCode = version.getInt("VersionCode");
			// The installed versionCode of this package. Compared as ints, a server 12 against an
			// installed 12 gives Result 5; a server 13 goes on.
			int curVersionCode = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionCode;
			MyLogger.d(DEBUG, TAG, "CheckUpgrade, server=" + versionCode + ", installed=" + curVersionCode);
			if (versionCode <= curVersionCode) {
				result.put("Result", 5);
				result.put("ErrMsg", "已是最新版本");
				return result;
			}

			// The lines are joined with "|": ["A", "B"] gives "A|B", and an empty array gives "".
			JSONArray lines = version.getJSONArray("Content");
			StringBuilder content = new StringBuilder();
			for (int i = 0; i < lines.length(); i++) {
				if (i > 0)
					content.append("|");
				content.append(lines.getString(i));
			}
			String url = version.getString("URL");
			// Only the value 1 forces the upgrade; an absent ForceUpgrade, 0 or any other number
			// gives 0.
			int forceUpgrade = version.optInt("ForceUpgrade", 0) == 1 ? 1 : 0;

			// The success fields are put after every getX that can throw, so a malformed answer
			// leaves Result 6 rather than a half-filled success.
			result.put("Result", 0);
			result.put("ErrMsg", "");
			result.put("VersionCode", versionCode);
			result.put("Content", content.toString());
			result.put("URL", url);
			result.put("ForceUpgrade", forceUpgrade);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** Empties the cache (task 8): the downloaded head images, the pictures prepared for upload and the app's cache folder. */
	public Map<String, Object> ClearData(Map<String, Object> data) {
		// Each folder is emptied but kept, so later writes into USER_DATA_HEAD and
		// USER_DATA_CACHE_NOTICE still find their folder.
		deleteFiles(new File(APP_DATA.USER_DATA_HEAD));
		deleteFiles(new File(APP_DATA.USER_DATA_CACHE_NOTICE));
		deleteFiles(service.getCacheDir());
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 0);
		result.put("ErrMsg", "缓存已清除");
		return result;
	}

	/** Deletes what the folder holds, keeping the folder. */
	private static void deleteFiles(File folder) {
		// listFiles gives null for a plain file or a missing folder, which ends the recursion. A
		// folder's contents go before the folder itself because File.delete does not remove a
		// folder that still holds entries.
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFiles(files[i]);
			files[i].delete();
		}
	}

	/** Changes the user's password on the server (task 9: OldPwd, NewPwd) and keeps the new one for the next start. */
	public Map<String, Object> ChangePassword(Map<String, Object> data) {
		SharedPreferences sp = MyUtils.getSharedPreference(service);
		String newPwd = "" + data.get("NewPwd");
		JSONObject request = new JSONObject();
		try {
			// The server identifies the user by the saved LoginChatID; both passwords go out as
			// 32-digit MD5 hex, not as typed.
			request.put("LoginID", sp.getString("LoginChatID", ""));
			request.put("OldPwd", MyUtils.getMd5Value("" + data.get("OldPwd")));
			request.put("NewPwd", MyUtils.getMd5Value(newPwd));
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		Map<String, Object> result = askServer(MyInformationTypes.UpdatePassWordJson, request, "修改密码失败,请稍后再试");
		// Saved only after Result 0, and as typed, because reconnectChatServer hashes the saved
		// Password itself before logging in again.
		if ((Integer) result.get("Result") == 0)
			sp.edit().putString("Password", newPwd).commit();
		return result;
	}

	/** The server's query types of the account calls (none of MyInformationTypes fits them). */
	private static final int QUERY_CHAT_LOGIN = 501;
	private static final int QUERY_VALIDATE_CODE = 502;
	private static final int QUERY_RESET_PASSWORD = 503;
	private static final int QUERY_OFFLINE_INFO = 504;
	private static final int QUERY_LOGOUT = 505;

	/** Sets a new password with the validate code the server sent to the phone (task 10); ErrMsg is the server's message. */
	public Map<String, Object> ResetPassword(Map<String, Object> data, int appType) {
		JSONObject request = new JSONObject();
		try {
			request.put("Telephone", "" + data.get("Telephone"));
			request.put("ValidateCode", "" + data.get("ValidateCode"));
			request.put("NewPwd", MyUtils.getMd5Value("" + data.get("NewPwd")));
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return askServer(QUERY_RESET_PASSWORD, request, "重置密码失败,请稍后再试");
	}

	/** Asks the server to send a validate code to the phone (task 17); ErrMsg is the server's message. */
	public Map<String, Object> GetValidateCode(Map<String, Object> data, int appType) {
		JSONObject request = new JSONObject();
		try {
			request.put("Telephone", "" + data.get("Telephone"));
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return askServer(QUERY_VALIDATE_CODE, request, "获取验证码失败,请稍后再试");
	}

	/** Asks the server: Result 0 when it answered Result 1, else 6; ErrMsg its Rows text, or failMsg without an answer. */
	private Map<String, Object> askServer(int type, JSONObject request, String failMsg) {
		// Traced: {"Result":1,"Rows":"ok"} gives Result 0 with ErrMsg "ok";
		// {"Result":0,"Rows":"bad code"} gives 6 with "bad code"; no answer gives 6 with failMsg.
		JSONObject answer = queryJSON(type, request);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", answer != null && answer.optInt("Result") == 1 ? 0 : 6);
		result.put("ErrMsg", answer == null ? failMsg : answer.optString("Rows"));
		return result;
	}

	/** Logs in (task 11) through the app's hooks: loginService asks the server, parseLoginResult keeps what it answers. */
	public Map<String, Object> login(Map<String, Object> data, boolean bRefresh) {
		// Without an answer parseLoginResult is skipped, and the caller gets the connection
		// failure text.
		String loginResult = loginService(data);
		if (loginResult == null) {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("Result", 6);
			result.put("ErrMsg", "无法连接服务器,请稍后再试");
			return result;
		}
		// "" + turns a missing LoginID or Password into the text "null", which is what
		// parseLoginResult then receives.
		return parseLoginResult("" + data.get("LoginID"), "" + data.get("Password"), loginResult, bRefresh);
	}

	/** Logs in again with the saved login (task 12), keeping the tables the last login filled. */
	public Map<String, Object> autoLogin(Map<String, Object> data) {
		return login(data, false);
	}

	/**
	 * Ends the session (tasks 13, 14): the server marks the user offline, and the saved password and user are
	 * forgotten, so the next start opens the login panel with the login ID filled in. It succeeds without an answer.
	 */
	public Map<String, Object> QuitLogin(int appType) {
		SharedPreferences sp = MyUtils.getSharedPreference(service);
		try {
			// The answer is not read, so quitting completes locally even when the server cannot be
			// reached.
			queryJSON(QUERY_LOGOUT, new JSONObject().put("UserCode", sp.getString("UserCode", "")));
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		// LoginID and LoginChatID stay, which keeps the login ID for the login panel. With
		// Password emptied, reconnectChatServer has nothing to log in with until the next login.
		sp.edit().putString("Password", "").putString("UserCode", "").putString("CurUserInfo", "")
				.putBoolean("AutoLogin", false).commit();
		// Cleared to match saveUserData, which set it at login.
		APP_DATA.CHAT_LOGIN_ID = "";
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 0);
		result.put("ErrMsg", "已退出登录");
		return result;
	}

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> DataInit();

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> MainGetList();

	/** 更新积分 (task 96): the server adds the points; Integral is the new balance, ErrMsg the server's message. */
	public Map<String, Object> IntegralSend() {
		return integral(MyInformationTypes.IntegralSend, "更新积分失败,请稍后再试");
	}

	/** The balance on the server (task 97): Integral. */
	public Map<String, Object> IntegralQuery() {
		return integral(MyInformationTypes.IntegralQuery, "获取积分失败,请稍后再试");
	}

	/** Asks the server for the user's balance; a new one is also kept in CurUserInfo, which 我的 and 我的积分 show. */
	private Map<String, Object> integral(int type, String errMsg) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The failure text is put first; only an answer with Result 1 replaces it.
		result.put("Result", 6);
		result.put("ErrMsg", errMsg);
		SharedPreferences sp = MyUtils.getSharedPreference(service);
		try {
			JSONObject answer = queryJSON(type, new JSONObject().put("UserCode", sp.getString("UserCode", "")));
			if (answer != null && answer.optInt("Result") == 1) {
				JSONObject rows = answer.getJSONObject("Rows");
				// The result is filled before CurUserInfo is rewritten. If the rewrite throws, the
				// caller still gets Result 0 with the new balance, while the stored copy keeps the
				// old one.
				result.put("Result", 0);
				result.put("Integral", rows.getInt("Integral"));
				result.put("ErrMsg", rows.optString("Message"));
				JSONObject userInfo = new JSONObject(sp.getString("CurUserInfo", ""));
				sp.edit().putString("CurUserInfo", userInfo.put("Integral", rows.getInt("Integral")).toString()).commit();
			} else if (answer != null) {
				// A refusal from the server replaces the fallback text with its Rows.
				result.put("ErrMsg", answer.optString("Rows"));
			}
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** The server's query type of the points history (none of MyInformationTypes fits it). */
	private static final int QUERY_INTEGRAL_LIST = 404;

	/** A page of 10 points records from StartIndex, newest first (task 98): List of IntegralInfo, StartIndex echoed; 5 past the end. */
	public Map<String, Object> IntegralGetList(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		// StartIndex must be present as an Integer; it is sent as the server's offset and echoed
		// back in the result.
		int startIndex = (Integer) data.get("StartIndex");
		result.put("StartIndex", startIndex);
		result.put("Result", 6);
		result.put("ErrMsg", "获取积分记录失败,请稍后再试");
		try {
			JSONObject request = new JSONObject().put("UserCode", MyUtils.getSharedPreference(service).getString("UserCode", ""))
					.put("StartIndex", startIndex).put("Count", 10);
			JSONObject answer = queryJSON(QUERY_INTEGRAL_LIST, request);
			if (answer != null && answer.optInt("Result") == 1) {
				JSONArray rows = answer.getJSONArray("Rows");
				List<IntegralInfo> list = new ArrayList<IntegralInfo>();
				for (int i = 0; i < rows.length(); i++) {
					IntegralInfo info = new IntegralInfo();
					info.setDescription(rows.getJSONObject(i).getString("Description"));
					info.setTime(rows.getJSONObject(i).getString("Time"));
					list.add(info);
				}
				result.put("List", list);
				// An empty page is Result 5 with "没有更多积分记录". Otherwise the text counts the records
				// loaded so far: StartIndex 10 with 7 rows gives "已加载17条积分记录".
				result.put("Result", list.isEmpty() ? 5 : 0);
				result.put("ErrMsg", list.isEmpty() ? "没有更多积分记录" : "已加载" + (startIndex + list.size()) + "条积分记录");
			} else if (answer != null) {
				result.put("ErrMsg", answer.optString("Rows"));
			}
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	// ---------------------------------------------------------------- tasks: chat

	/** Logs in to the chat service again with the saved chat login (task 16). */
	public Map<String, Object> reconnectChatServer(int appType) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		result.put("ErrMsg", "重新连接聊天服务器失败");
		try {
			SharedPreferences sp = MyUtils.getSharedPreference(service);
			String loginChatID = sp.getString("LoginChatID", "");
			String password = sp.getString("Password", "");
			// All three conditions must hold, and the checks stop at the first one that fails, so
			// a blank saved login never reaches the address check or the server.
			if (!MyUtils.isBlank(loginChatID) && !MyUtils.isBlank(password) && getServiceAddress()) {
				// The saved Password is kept as typed, so it is hashed here into the MD5 hex the
				// chat login expects, as ChangePassword does.
				String answer = loginChatSevice(loginChatID, MyUtils.getMd5Value(password));
				if (answer != null) {
					JSONObject answerObject = new JSONObject(answer);
					// Only Result 1 counts as reconnected; with no answer at all the default
					// failure text stays.
					if (answerObject.optInt("Result") == 1) {
						result.put("Result", 0);
						result.put("ErrMsg", "已重新连接聊天服务器");
					} else {
						result.put("ErrMsg", answerObject.optString("Rows"));
					}
				}
			}
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Asks the server what was kept for the user while offline (task 20) and hands each message on as the task
	 * its push would have been (chat 20 -> 23, watch chat 331 -> 24, group chat 337 -> 25, notice 315 -> 36).
	 */
	public void QueryOfflineInfo(int appType) {
		try {
			JSONObject request = new JSONObject();
			request.put("UserCode", MyUtils.getSharedPreference(service).getString("UserCode", ""));
			JSONObject answer = queryJSON(QUERY_OFFLINE_INFO, request);
			// No answer, or an answer without a Rows array, queues nothing.
			JSONArray rows = answer == null ? null : answer.optJSONArray("Rows");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				int type = row.getInt("Type");
				// Types outside these four give 0 and are skipped.
				int taskID = type == MyInformationTypes.Chat ? ServiceTask.CHATMSG_GET
						: type == MyInformationTypes.WatchChat ? ServiceTask.WATCHMSG_GET
						: type == MyInformationTypes.ParentsGroupChat ? ServiceTask.GROUPMSG_GET
						: type == MyInformationTypes.PushMessage ? ServiceTask.PUSHMSG_GET : 0;
				if (taskID > 0) {
					Map<String, Object> params = new HashMap<String, Object>();
					// The row's Data is turned back into UTF-8 JSON bytes, the same form
					// parseChatMsg reads from a push.
					params.put("Data", row.getJSONObject("Data").toString().getBytes("UTF-8"));
					List<ServiceTask> taskList = new ArrayList<ServiceTask>();
					// One task list is made per row. An exception on any row ends the loop, so the
					// rows after it are not queued.
					taskList.add(new ServiceTask(taskID, params));
					TaskService.AddToTaskQuene(true, taskList);
				}
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** The chat messages kept while the user was offline (task 30): the server keeps them with the other offline info. */
	public void QueryOfflineMsg(int appType) {
		QueryOfflineInfo(appType);
	}

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChatMsgGet(byte[] info);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> GroupMsgGet(byte[] info);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> WatchMsgGet(byte[] info);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> PushMsgGet(byte[] info);

	/** The conversations, newest first (task 26): List of ChatInfo; Result 5 when there are none. */
	public Map<String, Object> ChatGetList(Map<String, Object> data) {
		List<ChatInfo> list = new ArrayList<ChatInfo>();
		// The empty condition takes all conversations.
		getChatList(list, "");
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", list.size() > 0 ? 0 : 5);
		result.put("List", list);
		return result;
	}

	/** Deletes the conversation with data's ChatUserCode and its messages (task 27). */
	public Map<String, Object> ChatDelete(Map<String, Object> data) {
		String[] chatUserCode = {"" + data.get("ChatUserCode")};
		// The conversation's messages and its summary row are removed together, both keyed by
		// ChatUserCode, so no messages stay behind without their conversation.
		deleteValues("ChatDetailTable", "ChatUserCode=?", chatUserCode);
		deleteValues("ChatTable", "ChatUserCode=?", chatUserCode);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 0);
		result.put("ChatUserCode", chatUserCode[0]);
		return result;
	}

	/** The messages of the conversation with data's ChatUserCode, oldest first (task 28); from now on they count as read. */
	public Map<String, Object> ChatGetDetail(Map<String, Object> data) {
		String[] chatUserCode = {"" + data.get("ChatUserCode")};
		ContentValues values = new ContentValues();
		// NewMsgCnt is reset before the messages are read, so getTotalNewMsgCnt stops counting
		// them at once, even when the list comes back empty.
		values.put("NewMsgCnt", 0);
		updateValues("ChatTable", values, "ChatUserCode=?", chatUserCode);
		List<ChatDetailInfo> list = getChatDetails("ChatUserCode=?", chatUserCode);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", list.size() > 0 ? 0 : 5);
		result.put("ChatUserCode", chatUserCode[0]);
		result.put("List", list);
		return result;
	}

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChatGetTargetStatus(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChatSendMsg(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChatMsgSending(Map<String, Object> data);

	// ---------------------------------------------------------------- tasks: school (TaskService reaches them through DataMgr)

	/** The server's query type of a watch's position (it plays the watch). */
	private static final int QUERY_WATCH_POSITION = 540;

	/** Asks the watch WatchSN for its position (task 21); Result 0 when a watch the server knows answered. */
	public Map<String, Object> StudentGetGPS(Map<String, Object> data) {
		JSONObject request = new JSONObject();
		try {
			request.put("WatchSN", "" + data.get("WatchSN"));
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return askServer(QUERY_WATCH_POSITION, request, "请求发送失败");
	}

	/** School specific: SchoolDataMgr overrides it. */
	public abstract Map<String, Object> NoticeGetType(Map<String, Object> data, int appType);

	/** School specific: SchoolDataMgr overrides it. */
	public abstract Map<String, Object> NoticeTypeUpdateStatus(Map<String, Object> data);

	/** School specific: SchoolDataMgr overrides it. */
	public abstract Map<String, Object> NoticeGetList(Map<String, Object> data, int appType);

	/** School specific: SchoolDataMgr overrides it. */
	public abstract Map<String, Object> NoticeUpdateStatus(Map<String, Object> data);

	/** School specific: SchoolDataMgr overrides it. */
	public abstract Map<String, Object> NoticeReply(Map<String, Object> data, boolean bParent);

	/** School specific: SchoolDataMgr overrides it. */
	public abstract Map<String, Object> NoticeReplying(Map<String, Object> data, boolean bParent);

	/** One level of the discovery menu (task 43): the items whose ParentID is data's, in SortNo order; Result 5 when none. */
	public Map<String, Object> FaXianGetList(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 5);
		result.put("ErrMsg", "暂无数据");
		List<FaXianInfo> list = new ArrayList<FaXianInfo>();
		Cursor cursor = null;
		try {
			// ParentID must be given in the stored "<SchoolCode>:<ID>:<ChildCode>" form; the root
			// level is "<SchoolCode>:0:<ChildCode>".
			cursor = db().query("FaXianTable", null, "ParentID=?", new String[] {"" + data.get("ParentID")}, null, null, "SortNo");
			while (cursor.moveToNext()) {
				FaXianInfo item = new FaXianInfo();
				item.setID(cursor.getString(cursor.getColumnIndex("ID")));
				item.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
				item.setName(cursor.getString(cursor.getColumnIndex("Name")));
				item.setIconUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
				item.setTargetUrl(cursor.getString(cursor.getColumnIndex("TargetUrl")));
				item.setModelParams(cursor.getString(cursor.getColumnIndex("ModelParams")));
				item.setDisplayMode(cursor.getInt(cursor.getColumnIndex("DisplayMode")));
				item.setIsDisplay(cursor.getInt(cursor.getColumnIndex("IsDisplay")));
				list.add(item);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// List is put only when there are items, so a Result 5 answer carries no List entry.
		if (list.size() > 0) {
			result.put("List", list);
			result.put("Result", 0);
			result.put("ErrMsg", "");
		}
		return result;
	}

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ContactsRefresh();

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ContactsGetList(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChildGetList();

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChildGetInfo(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> ChildSwitch(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> BabyOnlineGetList(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> HonorGetModelList();

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> HonorGetStudent(Map<String, Object> data);

	/** Task 88: the school's trunk honor types of a group (SchoolCode, HonorGroupID) from HonorTypeTable. */
	public Map<String, Object> HonorGetTrunkType(Map<String, Object> data, int appType) {
		// The literal ParentID '0' marks a trunk type; HonorGroupID then fills the one ? that
		// getHonorTypes expects in where.
		return getHonorTypes("ParentID='0' AND HonorGroupID=?", "" + data.get("HonorGroupID"), "" + data.get("SchoolCode"));
	}

	/** Task 89: the branch types under a trunk type (SchoolCode, ParentID) from HonorTypeTable. */
	public Map<String, Object> HonorGetBranchType(Map<String, Object> data, int appType) {
		return getHonorTypes("ParentID=?", "" + data.get("ParentID"), "" + data.get("SchoolCode"));
	}

	/** Result 0 with List (maps of TypeID, TypeName, AwardType) in SortNo order, 5 when there are none. */
	private Map<String, Object> getHonorTypes(String where, String arg, String schoolCode) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// where is appended after "SchoolCode=? AND" and must hold exactly one ?, which is bound
		// to arg after schoolCode: "ParentID=?" gives SchoolCode=? AND ParentID=?.
		Cursor cursor = rawQueryValues("SELECT TypeID, TypeName, AwardType FROM HonorTypeTable WHERE SchoolCode=? AND "
				+ where + " ORDER BY SortNo", new String[] {schoolCode, arg});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("TypeID", cursor.getString(0));
				item.put("TypeName", cursor.getString(1));
				item.put("AwardType", cursor.getInt(2));
				list.add(item);
			}
			cursor.close();
		}
		// List is always present; it is empty when Result is 5.
		result.put("Result", list.isEmpty() ? 5 : 0);
		result.put("List", list);
		return result;
	}

	/** Task 90: a star for the pupil; sent in the background (HonorSend). */
	public Map<String, Object> HonorSendStar(Map<String, Object> data) {
		// Star and flower take the same path; only the content of data decides what is sent.
		return HonorSend(data);
	}

	/** Task 91: a flower for the pupil; sent in the background (HonorSend). */
	public Map<String, Object> HonorSendFlower(Map<String, Object> data) {
		return HonorSend(data);
	}

	/** App specific: ParentsDataMgr overrides it (queues task 92). */
	public abstract Map<String, Object> HonorSend(Map<String, Object> data);

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> HonorSending(Map<String, Object> data);

	private static final int QUERY_HONOR_LIST = 509;

	/**
	 * Task 93: a page of 10 honor records, newest first, of the pupil (SearchBy "Student") or of the class. StartIndex
	 * counts the list's header row: 1 is the first page, n > 1 continues after the n - 1 rows shown, 0 (a refresh) is
	 * the first page again; it is echoed. Result 0 with List (HonorRecord), 5 when there are none, 6 on failure.
	 */
	public Map<String, Object> HonorGetList(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		int startIndex = (Integer) data.get("StartIndex");
		result.put("StartIndex", startIndex);
		// No ErrMsg is put on any path. Result stays 6 when there is no answer, when the answer is
		// refused, or when anything throws.
		result.put("Result", 6);
		try {
			JSONObject request = new JSONObject();
			request.put("SearchBy", data.get("SearchBy"));
			request.put("StudentCode", data.get("StudentCode"));
			request.put("ClassCode", data.get("ClassCode"));
			// Offset traced: StartIndex 0 and 1 both give 0, and StartIndex 11 gives 10.
			request.put("Offset", Math.max(0, startIndex - 1));
			request.put("Count", 10);
			JSONObject answer = queryJSON(QUERY_HONOR_LIST, request);
			if (answer != null && answer.optInt("Result") == 1) {
				JSONArray rows = answer.getJSONArray("Rows");
				List<HonorRecord> list = new ArrayList<HonorRecord>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					HonorRecord record = new HonorRecord();
					// optString and optInt give "" and 0 for fields a row leaves out, so a sparse
					// row is still listed.
					record.setStudentName(row.optString("StudentName"));
					record.setTypeName(row.optString("TypeName"));
					record.setAwardType(row.optInt("AwardType"));
					record.setContent(row.optString("Content"));
					record.setPicUrl(row.optString("PicUrl"));
					record.setSendUserName(row.optString("SendUserName"));
					record.setSendTime(row.optString("SendTime"));
					list.add(record);
				}
				result.put("List", list);
				result.put("Result", list.isEmpty() ? 5 : 0);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** App specific: ParentsDataMgr overrides it. */
	public abstract Map<String, Object> HonorGetStudentInfo(Map<String, Object> data);

	// ---------------------------------------------------------------- login path (login/autoLogin call these hooks)

	/** Hook: ParentsDataMgr overrides it (logs in to the chat service, returns its answer; null when not reached). */
	protected abstract String loginService(Map<String, Object> data);

	/** Hook: ParentsDataMgr overrides it (turns the login answer into the task result). */
	protected abstract Map<String, Object> parseLoginResult(String loginID, String password,
			String loginResult, boolean bRefresh);

	/** The chat login id of the last chat login the server answered. */
	private String chatLoginID = "";

	/** Whether the server's address is known: the query transport and the chat login go to APP_DEFINE.SERVICE_PATH. */
	protected boolean getServiceAddress() {
		// isBlank also counts the text "null", so a SERVICE_PATH holding that text counts as
		// unknown.
		return !MyUtils.isBlank(APP_DEFINE.SERVICE_PATH);
	}

	/**
	 * Logs in to the chat service (a query): the answer's text, {"Result":1,"Rows":{the user, ChildList}} or
	 * {"Result":0,"Rows":"reason"}; null when the server did not answer.
	 */
	protected String loginChatSevice(String chatLoginID, String password) {
		try {
			JSONObject request = new JSONObject();
			request.put("LoginID", chatLoginID);
			request.put("Password", password);
			// query is used rather than queryJSON, so the login hooks get the reply text unparsed.
			byte[] answer = query(QUERY_CHAT_LOGIN, request.toString().getBytes("UTF-8"));
			if (answer != null) {
				// The id is kept whenever the server answered, whatever its Result. saveUserData
				// copies it, so saveUserData must run after this call within the same login.
				this.chatLoginID = chatLoginID;
				return new String(answer, "UTF-8");
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return null;
	}

	/** Keeps the login in the preferences (the keys the screens and the next start read); later starts log in by themselves. */
	protected void saveUserData(String loginID, String password, JSONObject userData, boolean bRefresh) {
		try {
			// CHAT_LOGIN_ID is set before the preferences chain. A userData without UserCode,
			// UserName or HeadImageUrl throws before commit, which leaves the preferences as they
			// were.
			APP_DATA.CHAT_LOGIN_ID = chatLoginID;
			MyUtils.getSharedPreference(service).edit()
					.putString("LoginID", loginID)
					.putString("Password", password)
					.putString("UserCode", userData.getString("UserCode"))
					.putString("UserName", userData.getString("UserName"))
					.putString("HeadImageUrl", userData.getString("HeadImageUrl"))
					.putString("LoginChatID", chatLoginID)
					.putBoolean("AutoLogin", true)
					.putString("CurUserInfo", userData.toString())
					.commit();
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	// ---------------------------------------------------------------- chat helpers

	/** A chat message as pushed (the message JSON as UTF-8 bytes). */
	protected JSONObject parseChatMsg(byte[] info) {
		try {
			// Gives null for bytes that are not JSON, so callers check the result before reading
			// fields.
			return new JSONObject(new String(info, "UTF-8"));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Stores one message in ChatDetailTable and folds it into its conversation's ChatTable row.
	 * flag is 0 while the user's message is being sent and 1 once it is sent or received. The
	 * answer is Result 0 with ChatUserCode, ChatMsgID and ChatDetail (the row as stored), or
	 * Result 6 when any step throws.
	 */
	protected Map<String, Object> saveChatInfo(String chatUserCode, String chatUserName, int chatUserType,
			String headImageUrl, JSONObject msg, int flag, String targetUserArray, String sendUserName) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		try {
			SharedPreferences sp = MyUtils.getSharedPreference(service);
			String sendUserID = msg.optString("SendUserID");
			String msgTime = msg.optString("MsgTime");
			// A blank MsgTime becomes the current time in "yyyy-MM-dd HH:mm:ss", the form
			// LastChatTime needs in order to sort as time.
			if (MyUtils.isBlank(msgTime)) {
				msgTime = MyTimeHelper.formatTimeStr(MyTimeHelper.getCurTime());
			}
			ContentValues values = new ContentValues();
			values.put("ChatUserCode", chatUserCode);
			values.put("SendUserID", sendUserID);
			values.put("SendUserName", msg.optString("SendUserName"));
			values.put("SendUserHeadImageUrl", msg.optString("SendUserHeadImageUrl"));
			values.put("MsgType", msg.optInt("MsgType"));
			values.put("MsgContent", msg.optString("MsgContent"));
			values.put("MsgTime", msgTime);
			values.put("Flag", flag);
			values.put("MsgData", msg.toString());
			// insertOrThrow throws instead of returning -1, so a failed insert ends in the catch
			// with Result 6 and the conversation untouched.
			int chatMsgID = (int) db().insertOrThrow("ChatDetailTable", null, values);

			// a message from the other side is unread unless its conversation is open (CurChatUserCode)
			boolean unread = flag == 1 && !sendUserID.equals(sp.getString("UserCode", ""))
					&& !sendUserID.equals(sp.getString("LoginChatID", ""))
					&& !chatUserCode.equals(sp.getString("CurChatUserCode", ""));
			// The row is created when missing, with NewMsgCnt 0, so the UPDATE below always finds
			// it and NewMsgCnt+? adds to 0 rather than to NULL. CONFLICT_IGNORE keeps an existing
			// row and its count.
			ContentValues chat = new ContentValues();
			chat.put("ChatUserCode", chatUserCode);
			chat.put("NewMsgCnt", 0);
			db().insertWithOnConflict("ChatTable", null, chat, SQLiteDatabase.CONFLICT_IGNORE);
			// NULLIF and COALESCE keep the stored TargetUserArray when '' or null is passed. A
			// voice message (MsgType 2) shows "[语音]" as LastChatInfo, and NewMsgCnt grows by 1
			// only for an unread message.
			db().execSQL("UPDATE ChatTable SET ChatUserName=?, ChatUserType=?, ChatUserHeadImageUrl=?, LastChatInfo=?,"
					+ " LastChatTime=?, NewMsgCnt=NewMsgCnt+?, TargetUserArray=COALESCE(NULLIF(?,''),TargetUserArray),"
					+ " SendUserName=? WHERE ChatUserCode=?", new Object[] {chatUserName, chatUserType, headImageUrl,
					msg.optInt("MsgType") == 2 ? "[语音]" : msg.optString("MsgContent"), msgTime, unread ? 1 : 0,
					targetUserArray, sendUserName, chatUserCode});

			result.put("Result", 0);
			result.put("ChatUserCode", chatUserCode);
			result.put("ChatMsgID", chatMsgID);
			// The detail is read back from the table so that the caller gets it as stored; a read
			// that finds nothing throws and leaves Result 6.
			result.put("ChatDetail", getChatDetails("ChatMsgID=?", new String[] {"" + chatMsgID}).get(0));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** The stored messages matching where (its ? filled from args), oldest first. */
	private List<ChatDetailInfo> getChatDetails(String where, String[] args) {
		List<ChatDetailInfo> list = new ArrayList<ChatDetailInfo>();
		// where is pasted into the SQL and must be a complete condition with its ? marks.
		// ChatMsgID grows with each insert (AUTOINCREMENT), so ordering by it gives insert order.
		Cursor cursor = rawQueryValues("SELECT ChatMsgID, SendUserID, SendUserName, MsgType, MsgContent, MsgTime, Flag"
				+ " FROM ChatDetailTable WHERE " + where + " ORDER BY ChatMsgID", args);
		while (cursor != null && cursor.moveToNext()) {
			ChatDetailInfo item = new ChatDetailInfo();
			item.setChatMsgID(cursor.getInt(0));
			item.setSendUserID(cursor.getString(1));
			item.setSendUserName(cursor.getString(2));
			item.setMsgType(cursor.getInt(3));
			item.setMsgContent(cursor.getString(4));
			item.setMsgTime(cursor.getString(5));
			item.setFlag(cursor.getInt(6));
			list.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/** Marks a stored message (ChatMsgID) as sent (flag 1) with the content sent; Result 0, ChatUserCode, ChatMsgID, Flag. */
	protected Map<String, Object> updateChatInfo(String chatUserCode, int chatMsgID, String msgContent, int flag) {
		ContentValues values = new ContentValues();
		values.put("MsgContent", msgContent);
		values.put("Flag", flag);
		// The answer is Result 0 whether or not a row matched, because updateValues only logs its
		// errors.
		updateValues("ChatDetailTable", values, "ChatMsgID=?", new String[] {"" + chatMsgID});
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 0);
		result.put("ChatUserCode", chatUserCode);
		result.put("ChatMsgID", chatMsgID);
		result.put("Flag", flag);
		return result;
	}

	/** The unread messages of all conversations (ChatTable.NewMsgCnt summed). */
	protected int getTotalNewMsgCnt() {
		int count = 0;
		Cursor cursor = null;
		try {
			// Any failure leaves the count at 0.
			cursor = db().rawQuery("SELECT SUM(NewMsgCnt) FROM ChatTable", null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/** Adds the conversations matching condition (SQL, all when blank) to list, newest first. */
	protected void getChatList(List<ChatInfo> list, String condition) {
		// LastChatTime is text. In "yyyy-MM-dd HH:mm:ss" form it sorts as time does, so DESC puts
		// the latest conversation first. A null cursor leaves list unchanged.
		Cursor cursor = queryData("ChatTable", condition, "LastChatTime DESC", "");
		while (cursor != null && cursor.moveToNext()) {
			ChatInfo item = new ChatInfo();
			item.setChatUserCode(cursor.getString(cursor.getColumnIndex("ChatUserCode")));
			item.setChatUserName(cursor.getString(cursor.getColumnIndex("ChatUserName")));
			item.setChatUserType(cursor.getInt(cursor.getColumnIndex("ChatUserType")));
			item.setChatUserHeadImgUrl(cursor.getString(cursor.getColumnIndex("ChatUserHeadImageUrl")));
			item.setLastChatInfo(cursor.getString(cursor.getColumnIndex("LastChatInfo")));
			item.setLastChatTime(cursor.getString(cursor.getColumnIndex("LastChatTime")));
			item.setNewMsgCnt(cursor.getInt(cursor.getColumnIndex("NewMsgCnt")));
			list.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/** The chat sessions of a logged-in user ([{"SendId":..}], empty when offline); null without an answer. */
	protected JSONArray getFriendOnlineStatus(String userCode, String mobile, int userType) {
		try {
			JSONObject request = new JSONObject();
			request.put("UserCode", userCode);
			request.put("Mobile", mobile);
			request.put("UserType", userType);
			JSONObject answer = queryJSON(MyInformationTypes.GetFriendOnlineStatus, request);
			// The result is null both when the server did not answer and when it refused, so
			// callers cannot tell these cases apart.
			if (answer != null && answer.optInt("Result") == 1) {
				return answer.getJSONArray("Rows");
			}
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return null;
	}

	/** The content stored before sending: the app sends text only, MsgContent as typed. */
	protected Object makeTempMsgContent(int msgType, Map<String, Object> data) {
		return "" + data.get("MsgContent");
	}

	/** The content sent: the text as typed (nothing to upload first). */
	protected Object makeMsgContent(int msgType, Map<String, Object> data) {
		return "" + data.get("MsgContent");
	}

	/** Sends a message to a class group (infoType 336); the members get it with the group (RecvUserID) and sender's name. */
	protected void ChatSendMsg_Group(int infoType, JSONObject msgObject, String sendUserName, String groupID) {
		try {
			// Writes into the caller's msgObject. A JSONException becomes unchecked, matching how
			// sendChat fails.
			msgObject.put("RecvUserID", groupID);
			msgObject.put("SendUserName", sendUserName);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		sendChat(infoType, "GroupID", groupID, msgObject);
	}

	/** Sends a message to persons (infoType 20) by their chat ids. */
	protected void ChatSendMsg_Person(int infoType, JSONObject msgObject, List<String> users) {
		// The users are sent as a JSON array: ["a", "b"] gives {"Users":["a","b"],"Msg":{...}}.
		sendChat(infoType, "Users", new JSONArray(users), msgObject);
	}

	/** Asks the server to relay msgObject ({key: value, "Msg": msgObject}); throws when it is not taken (the message stays unsent). */
	protected void sendChat(int infoType, String key, Object value, JSONObject msgObject) {
		JSONObject answer;
		try {
			answer = queryJSON(infoType, new JSONObject().put(key, value).put("Msg", msgObject));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// Both no answer and a refusal throw, with the server's Rows in the message, so a caller
		// that marks the message sent after this call reaches that step only when the server took
		// it.
		if (answer == null || answer.optInt("Result") != 1) {
			throw new IllegalStateException("chat " + infoType + " not sent: " + (answer == null ? "no answer" : answer.optString("Rows")));
		}
	}

	/** The stored group (GroupTable) with its name and the user's name in it; null when unknown. */
	protected GroupInfo getGroupInfo(String groupID) {
		GroupInfo groupInfo = null;
		Cursor cursor = rawQueryValues("SELECT GroupName, MyName FROM GroupTable WHERE GroupID=?", new String[] {groupID});
		// Only the first row is read; GroupID is GroupTable's primary key, so there is at most
		// one.
		if (cursor != null && cursor.moveToFirst()) {
			groupInfo = new GroupInfo();
			groupInfo.setName(cursor.getString(0));
			groupInfo.setMyName(cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		return groupInfo;
	}

	/** Stores (or replaces) a chat group the user is in: its code, name, type (11 class, 12 grade) and the user's place in it. */
	protected void addGroupInfo(String groupID, String groupName, int groupType, String myID,
			int myType, String myName, String remark) {
		ContentValues values = new ContentValues();
		values.put("GroupID", groupID);
		values.put("GroupName", groupName);
		values.put("GroupType", groupType);
		values.put("MyID", myID);
		values.put("MyType", myType);
		values.put("MyName", myName);
		values.put("Remark", remark);
		// CONFLICT_REPLACE swaps the whole row with the same GroupID; all seven columns are given,
		// so the stored group is fully rewritten.
		insertValues("GroupTable", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---------------------------------------------------------------- database

	/** The user's database; it belongs to the service (app life) that opened it. */
	private SQLiteDatabase database = null;
	/**
	 * The path of the open file; openDatabase reopens when it is asked for another path.
	 */
	private String databasePath = "";
	/**
	 * The context the database was opened for; it is compared by identity, not with equals.
	 */
	private Context databaseContext = null;

	/** Opens (creating) the database file; one open on another file, or for another service, is closed first. */
	protected synchronized void openDatabase(Context context, String database) {
		// The parameter database is the file path, and this.database is the handle. Nothing
		// happens when the same path is already open for the same context.
		if (this.database != null && this.database.isOpen() && database.equals(databasePath) && context == databaseContext) {
			return;
		}
		// The old handle is closed first, so only one handle is open at a time.
		if (this.database != null) {
			this.database.close();
		}
		File file = new File(database);
		// Parent folders are made so that the first open in a new user folder does not fail;
		// openOrCreateDatabase then creates the file.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
		databasePath = database;
		databaseContext = context;
		MyLogger.d(DEBUG, TAG, "openDatabase, " + database);
	}

	/** Whether this app life (its service) has the database open, on a file that is still there. */
	protected synchronized boolean isDatabaseOpen() {
		// Gives false after getInstance brings another context, or once the file is gone; db()
		// then reopens, which creates a new empty file at that path.
		return database != null && database.isOpen() && databaseContext == service && new File(databasePath).exists();
	}

	/** The open database; when this app life has not opened it yet, it is opened where the login opens it. */
	private synchronized SQLiteDatabase db() {
		if (!isDatabaseOpen()) {
			// The "Database" preference names the file; without it the file is USER_DATA_PATH +
			// "/Database.db".
			String path = MyUtils.getSharedPreference(service).getString("Database", "");
			if (MyUtils.isBlank(path)) {
				path = APP_DATA.USER_DATA_PATH + "/Database.db";
			}
			openDatabase(service, path);
		}
		return database;
	}

	/** Creates the tables every app of the school shares (chat, groups, notices, discovery menu); bClean empties them first. */
	protected void initCommonTables(boolean bClean) {
		// Dropping first matters for changed columns: CREATE TABLE IF NOT EXISTS leaves an
		// existing table as it is, so a new column list takes effect only after bClean.
		if (bClean) {
			deleteTable("ChatTable");
			deleteTable("ChatDetailTable");
			deleteTable("GroupTable");
			deleteTable("NoticeDetailTable5");
			deleteTable("FaXianTable");
		}

		// One row per conversation: the other side (teacher code, class code of a class group, child code of a
		// watch), its name, type (1 teacher, 7 child's watch, 10 class group) and head image, the last message's
		// text and time, the unread count, the watch targets (JSON text) and the user's own name in it.
		createTable("ChatTable", "ChatUserCode VARCHAR PRIMARY KEY,"
				+ "ChatUserName NVARCHAR,"
				+ "ChatUserType INTEGER,"
				+ "ChatUserHeadImageUrl VARCHAR,"
				+ "LastChatInfo NVARCHAR,"
				+ "LastChatTime VARCHAR,"
				+ "NewMsgCnt INTEGER,"
				+ "TargetUserArray VARCHAR,"
				+ "SendUserName NVARCHAR");
		// One row per message of a conversation (ChatUserCode): sender, type, content, time, Flag (0 being sent,
		// 1 sent or received) and the whole message as JSON text.
		createTable("ChatDetailTable", "ChatMsgID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ChatUserCode VARCHAR,"
				+ "SendUserID VARCHAR,"
				+ "SendUserName NVARCHAR,"
				+ "SendUserHeadImageUrl VARCHAR,"
				+ "MsgType INTEGER,"
				+ "MsgContent NVARCHAR,"
				+ "MsgTime VARCHAR,"
				+ "Flag INTEGER,"
				+ "MsgData NVARCHAR");
		// The chat groups the user is in (addGroupInfo): code, name, type (11 class, 12 grade), the user's id
		// (phone), type and name in the group.
		createTable("GroupTable", "GroupID VARCHAR PRIMARY KEY,"
				+ "GroupName NVARCHAR,"
				+ "GroupType INTEGER,"
				+ "MyID VARCHAR,"
				+ "MyType INTEGER,"
				+ "MyName NVARCHAR,"
				+ "Remark NVARCHAR");
		// Notices and alerts: NoticeCategoryID "<SchoolCode>:<TrunkType>:<NoticeTypeID>" (TrunkType 1 notice,
		// 0 alert), NoticeTime "yyyy-MM-dd HH:mm:ss", NoticeStatus JSON text ({"HasRead":0} until read), NoticeData
		// the server's whole notice as JSON text.
		createTable("NoticeDetailTable5", "NoticeID VARCHAR PRIMARY KEY,"
				+ "NoticeCategoryID VARCHAR,"
				+ "NoticeTypeID VARCHAR,"
				+ "NoticeTypeName NVARCHAR,"
				+ "Title NVARCHAR,"
				+ "Content NVARCHAR,"
				+ "NoticeTime VARCHAR,"
				+ "SendUserCode VARCHAR,"
				+ "SendUserName NVARCHAR,"
				+ "SchoolCode VARCHAR,"
				+ "NoticeStatus VARCHAR,"
				+ "NoticeData NVARCHAR");
		// The discovery menu per child: ID "<SchoolCode>:<server ID>:<ChildCode>", ParentID the same form of the
		// parent's ID (a root item's is "<SchoolCode>:0:<ChildCode>"), SortNo the order within a level, HasChild 1
		// when a level hangs below the item (its TargetUrl is then "").
		createTable("FaXianTable", "ID VARCHAR PRIMARY KEY,"
				+ "ParentID VARCHAR,"
				+ "Name NVARCHAR,"
				+ "IconUrl VARCHAR,"
				+ "TargetUrl VARCHAR,"
				+ "ModelParams NVARCHAR,"
				+ "DisplayMode INTEGER,"
				+ "IsDisplay INTEGER,"
				+ "SortNo INTEGER,"
				+ "HasChild INTEGER,"
				+ "SchoolCode VARCHAR,"
				+ "ChildCode VARCHAR");
	}

	protected synchronized void createTable(String table, String columns) {
		try {
			// Table and column text are concatenated, not bound; an error is logged and not passed
			// on.
			db().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	protected synchronized void deleteTable(String table) {
		try {
			// Dropping a table that is not there is no error, thanks to IF EXISTS.
			db().execSQL("DROP TABLE IF EXISTS " + table);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** Inserts one row given as its values in column order, bound as parameters; bReplace replaces a row with the same key. */
	protected synchronized void insertSingleData(String table, Object[] values, boolean bReplace) {
		try {
			// Three values give "?,?,?". With no column list, the values must cover every column
			// in the table's order.
			StringBuilder marks = new StringBuilder("?");
			for (int i = 1; i < values.length; i++) {
				marks.append(",?");
			}
			db().execSQL((bReplace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table + " VALUES (" + marks + ")", values);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** Updates the rows matching where (all rows when blank) with the SQL assignments in values. */
	protected synchronized void updateData(String table, String values, String where) {
		try {
			// values and where are raw SQL: updateData("ChatTable", "NewMsgCnt=0", "") resets
			// every row.
			db().execSQL("UPDATE " + table + " SET " + values + (MyUtils.isBlank(where) ? "" : " WHERE " + where));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** The rows matching where (all when blank) in orderBy's order, limit as "count" or "offset,count"; null on failure. */
	protected synchronized Cursor queryData(String table, String where, String orderBy, String limit) {
		try {
			// Blank arguments become null, meaning no filter, order or limit; a limit of "10,20"
			// skips 10 rows and returns 20.
			return db().query(table, null, MyUtils.isBlank(where) ? null : where, null, null, null,
					MyUtils.isBlank(orderBy) ? null : orderBy, MyUtils.isBlank(limit) ? null : limit);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return null;
		}
	}

	/** Inserts one row; conflict is SQLiteDatabase's CONFLICT_REPLACE or CONFLICT_IGNORE (keeps a stored row). */
	protected synchronized void insertValues(String table, ContentValues values, int conflict) {
		try {
			// Errors are only logged and nothing is returned, so callers cannot tell whether the
			// row went in.
			db().insertWithOnConflict(table, null, values, conflict);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** Deletes the rows matching where, its ? filled from whereArgs. */
	protected synchronized void deleteValues(String table, String where, String[] whereArgs) {
		try {
			db().delete(table, where, whereArgs);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** The rows of a SELECT, its ? filled from args; null on failure. Caller closes the cursor. */
	protected synchronized Cursor rawQueryValues(String sql, String[] args) {
		try {
			// A bad statement gives null, so callers test the cursor before use.
			return db().rawQuery(sql, args);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return null;
		}
	}

	/** Updates the rows matching where (its ? filled from whereArgs) with values. */
	protected synchronized void updateValues(String table, ContentValues values, String where, String[] whereArgs) {
		try {
			db().update(table, values, where, whereArgs);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	// ---------------------------------------------------------------- server

	/** POSTs the request bytes to the server's query/<infoType>; its reply bytes, or null when it did not answer. */
	protected byte[] query(int infoType, byte[] request) {
		HttpURLConnection connection = null;
		try {
			// The type is appended straight to SERVICE_PATH: with SERVICE_PATH ending in "/", type
			// 500 posts to <SERVICE_PATH>query/500.
			connection = (HttpURLConnection) new URL(APP_DEFINE.SERVICE_PATH + "query/" + infoType).openConnection();
			// Each connect may wait up to 10 s and each read up to 30 s, and the calling thread
			// blocks meanwhile.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body is written before getResponseCode, which sends the request and waits for
			// the reply.
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			// A non-200 reply is treated like no connection and gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLogger.d(DEBUG, TAG, "query " + infoType + ", HTTP " + connection.getResponseCode());
				return null;
			}
			return readBytes(connection.getInputStream());
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return null;
		} finally {
			// disconnect runs on every path, including the early null return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** query() with a JSON request: the server's JSON answer, or null when it did not answer. */
	protected JSONObject queryJSON(int infoType, JSONObject request) {
		try {
			// A reply that is not JSON also gives null, so null covers no connection, a non-200
			// status and an unreadable reply.
			byte[] answer = query(infoType, request.toString().getBytes("UTF-8"));
			if (answer != null) {
				return new JSONObject(new String(answer, "UTF-8"));
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return null;
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read gives -1 at the end of the stream; the stream is closed once it is drained.
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * The GET address of a web call: SERVICE_API_PATH + command (which ends in "?", e.g. "Video?") + the params as
	 * URL-encoded name=value pairs joined by "&". The key is not sent (the one caller passes "").
	 */
	protected String makeWebCommand(String command, Map<String, Object> param, String key) {
		// For command "Video?" and param {ID=5} the result is SERVICE_API_PATH + "Video?ID=5"; a
		// space in a value becomes "+".
		StringBuilder url = new StringBuilder(APP_DEFINE.SERVICE_API_PATH).append(command);
		boolean first = true;
		// The pairs follow the map's iteration order, which a HashMap does not fix.
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			if (!first) {
				url.append('&');
			}
			first = false;
			try {
				url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode("" + entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				MyExceptionHelper.printStackTrace(e);
			}
		}
		return url.toString();
	}

	/**
	 * Uploads the file as a multipart/form-data POST: the params as fields, then the file (part "file", named
	 * fileName, of mimeType). The reply text, or "" when the upload failed.
	 */
	protected String uploadFile(String url, String file, String mimeType, String fileName, Map<String, Object> param) {
		HttpURLConnection connection = null;
		try {
			// The boundary is "----" followed by the current milliseconds, and it separates the
			// parts.
			String boundary = "----" + System.currentTimeMillis();
			// The whole body, file included, is built in memory before connecting, so the file's
			// size bounds the memory used.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, Object> entry : param.entrySet()) {
				// Each field is one part: the delimiter line, Content-Disposition with the name, a
				// blank line, the value, then CRLF.
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
			body.write(readBytes(new FileInputStream(file)));
			// The CRLF ends the file data, and then the closing delimiter "--boundary--" ends the
			// body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			body.writeTo(out);
			out.close();
			// A non-200 reply gives "", as does any exception, so "" also stands for a successful
			// empty reply.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return new String(readBytes(connection.getInputStream()), "UTF-8");
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Downloads url into the file (its folder made) on a thread of its own; a failed download leaves no file. */
	protected void downloadFileAsync(final String url, final String file) {
		// Returns at once, and nothing reports the outcome; callers learn of it only by finding
		// the file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(30000);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// The whole reply is read before the file is opened, so a read failure
						// leaves no file; an existing file at that path is replaced.
						byte[] bytes = readBytes(connection.getInputStream());
						File target = new File(file);
						if (target.getParentFile() != null) {
							target.getParentFile().mkdirs();
						}
						FileOutputStream out = new FileOutputStream(target);
						out.write(bytes);
						out.close();
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	// ---------------------------------------------------------------- progress notification

	private static final int ACTION_NOTIFICATION_ID = 2;

	/** Shows the notification of an action running in the background: its title and text (appName the ticker). */
	protected void showActionNotification(int icon, String title, String appName, String text,
			PendingIntent intent, int flags) {
		// A percent of -1 means no progress bar.
		notifyAction(icon, title, appName, text, -1, intent, flags);
	}

	/** The action's notification with its progress (percent of 100) and text. */
	protected void updateActionPercent(int icon, String title, int percent, String text,
			PendingIntent intent, int flags) {
		// Updates carry no ticker text, and the shared id makes each one replace the notification
		// already shown.
		notifyAction(icon, title, null, text, percent, intent, flags);
	}

	/**
	 * Cancels the single id that both show and update post to, so one call removes whichever of
	 * them was last.
	 */
	protected void hideActionNotification() {
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ACTION_NOTIFICATION_ID);
	}

	/**
	 * getNotification is deprecated, hence the suppression. ACTION_NOTIFICATION_ID is shared, so a
	 * second action replaces the first action's notification.
	 */
	@SuppressWarnings("deprecation")
	private void notifyAction(int icon, String title, String ticker, String text, int percent, PendingIntent intent,
			int flags) {
		Notification.Builder builder = new Notification.Builder(service).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setTicker(ticker).setOngoing(true).setContentIntent(intent);
		// A percent of 0 or more shows a determinate bar out of 100; the -1 from
		// showActionNotification shows none.
		if (percent >= 0) {
			builder.setProgress(100, percent, false);
		}
		Notification notification = builder.getNotification();
		// The caller's flags are ORed onto the flags the builder set, including the ongoing flag.
		notification.flags |= flags;
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(ACTION_NOTIFICATION_ID,
				notification);
	}

	// ---------------------------------------------------------------- small helpers

	/** Puts the JSON value jsonKey (as an Integer, defValue when absent or null) into item under key and returns it. */
	protected int addIntValue(Map<String, Object> item, String key, JSONObject jsonObject, String jsonKey, int defValue) {
		// optInt also converts a numeric string: "7" gives 7, and a non-numeric value gives
		// defValue.
		int value = jsonObject.optInt(jsonKey, defValue);
		item.put(key, value);
		return value;
	}

	/** Puts the JSON value jsonKey (as a String, "" when absent or null) into item under key and returns it. */
	protected String addItemValue(Map<String, Object> item, String key, JSONObject jsonObject, String jsonKey) {
		// The isNull test is needed because optString renders JSON null as the text "null".
		String value = jsonObject.isNull(jsonKey) ? "" : jsonObject.optString(jsonKey, "");
		item.put(key, value);
		return value;
	}

	/** Sort key of a name: its first letter, upper case (pinyin initial for a Chinese character), "#" otherwise. */
	protected String getSortLetter(String name) {
		// Null and empty names sort under "#".
		if (name == null || name.length() == 0) {
			return "#";
		}

		char first = name.charAt(0);
		// For ASCII, letters are upper-cased, and digits and signs give "#".
		if (first < 0x80) {
			if (Character.isLetter(first)) {
				return String.valueOf(Character.toUpperCase(first));
			}
			return "#";
		}

		try {
			// A character outside GB2312 does not encode to two bytes, so it falls through to "#".
			byte[] bytes = String.valueOf(first).getBytes("GB2312");
			if (bytes.length == 2) {
				// The code is row times 100 plus cell, each byte minus 160: bytes 0xB0 0xA1 give
				// 16 * 100 + 1 = 1601, the first entry, so "A".
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				// i + 1 reaches at most 23, the last of the 24 entries; codes below 1601 or from
				// 5590 up match no range and give "#".
				for (int i = 0; i < SORT_LETTERS.length(); i++) {
					if (code >= SORT_LETTER_CODES[i] && code < SORT_LETTER_CODES[i + 1]) {
						return String.valueOf(SORT_LETTERS.charAt(i));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return "#";
	}
}
