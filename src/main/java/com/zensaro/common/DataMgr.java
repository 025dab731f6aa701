package com.zensaro.common;

import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.chat.models.ChatInfo;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.GroupInfo;
import com.zensaro.parents.ParentsDataMgr;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data layer behind TaskService: every task TaskService runs is declared here (TaskService keeps a DataMgr),
 * together with the account, chat, database and network helpers ParentsDataMgr builds on.
 * The app's one instance is a ParentsDataMgr (see getInstance).
 */
public class DataMgr {
	private static final boolean DEBUG = false;
	private static final String TAG = "." + DataMgr.class.getSimpleName();

	/** GB2312 区位码 where the level-1 characters of each pinyin initial start (the last entry ends the level). */
	private static final int[] SORT_LETTER_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String SORT_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	private static DataMgr instance = null;

	protected Context service;

	public static synchronized DataMgr getInstance(Context context) {
		if (instance == null) {
			instance = new ParentsDataMgr();
		}
		instance.service = context;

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

	public Map<String, Object> PlayMedia(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> StopMedia(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> CheckUpgrade(int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> ClearData(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> ChangePassword(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> ResetPassword(Map<String, Object> data, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> GetValidateCode(Map<String, Object> data, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> login(Map<String, Object> data, boolean bRefresh) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> autoLogin(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> QuitLogin(int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> DataInit() {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> MainGetList() {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> IntegralSend() {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> IntegralQuery() {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> IntegralGetList(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- tasks: chat

	public Map<String, Object> reconnectChatServer(int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public void QueryOfflineInfo(int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public void QueryOfflineMsg(int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChatMsgGet(byte[] info) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> GroupMsgGet(byte[] info) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> WatchMsgGet(byte[] info) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> PushMsgGet(byte[] info) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> ChatGetList(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> ChatDelete(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> ChatGetDetail(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChatGetTargetStatus(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChatSendMsg(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChatMsgSending(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- tasks: school (TaskService reaches them through DataMgr)

	public Map<String, Object> StudentGetGPS(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> NoticeGetType(Map<String, Object> data, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> NoticeTypeUpdateStatus(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> NoticeGetList(Map<String, Object> data, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> NoticeUpdateStatus(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> NoticeReply(Map<String, Object> data, boolean bParent) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> NoticeReplying(Map<String, Object> data, boolean bParent) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> FaXianGetList(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ContactsRefresh() {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ContactsGetList(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChildGetList() {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChildGetInfo(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> ChildSwitch(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> BabyOnlineGetList(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> HonorGetModelList() {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> HonorGetStudent(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> HonorGetTrunkType(Map<String, Object> data, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> HonorGetBranchType(Map<String, Object> data, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> HonorSendStar(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> HonorSendFlower(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> HonorSending(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map<String, Object> HonorGetList(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	/** App specific: ParentsDataMgr overrides it. */
	public Map<String, Object> HonorGetStudentInfo(Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- login path (login/autoLogin call these hooks)

	/** Hook: ParentsDataMgr overrides it (logs in to the chat service, returns its answer; null when not reached). */
	protected String loginService(Map<String, Object> data) {
		return null;
	}

	/** Hook: ParentsDataMgr overrides it (turns the login answer into the task result). */
	protected Map<String, Object> parseLoginResult(String loginID, String password,
			String loginResult, boolean bRefresh) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		result.put("ErrMsg", "登录失败");
		return result;
	}

	/** Hook: ParentsDataMgr overrides it (user data kept from the login answer; null when unusable). */
	protected JSONObject parseUserData(JSONObject jsonObject) {
		return null;
	}

	/** Hook: ParentsDataMgr overrides it (opens the database and creates the app's tables). */
	protected void initAllTables(boolean bClean) {
	}

	protected boolean getServiceAddress() {
		throw new UnsupportedOperationException("not yet");
	}

	protected String loginChatSevice(String chatLoginID, String password) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void saveUserData(String loginID, String password, JSONObject userData, boolean bRefresh) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- chat helpers

	/** Hook: ParentsDataMgr overrides it (who sent a chat message; empty when unknown). */
	protected JSONObject getChatUserInfo(String sendUserId) {
		return new JSONObject();
	}

	protected JSONObject parseChatMsg(byte[] info) {
		throw new UnsupportedOperationException("not yet");
	}

	protected Map<String, Object> saveChatInfo(String chatUserCode, String chatUserName, int chatUserType,
			String headImageUrl, JSONObject msg, int flag, String targetUserArray, String sendUserName) {
		throw new UnsupportedOperationException("not yet");
	}

	protected Map<String, Object> updateChatInfo(String chatUserCode, int chatMsgID, String msgContent, int flag) {
		throw new UnsupportedOperationException("not yet");
	}

	protected int getTotalNewMsgCnt() {
		throw new UnsupportedOperationException("not yet");
	}

	protected void getChatList(List<ChatInfo> list, String condition) {
		throw new UnsupportedOperationException("not yet");
	}

	protected JSONArray getFriendOnlineStatus(String userCode, String mobile, int userType) {
		throw new UnsupportedOperationException("not yet");
	}

	protected Object makeTempMsgContent(int msgType, Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	protected Object makeMsgContent(int msgType, Map<String, Object> data) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void ChatSendMsg_Group(int infoType, JSONObject msgObject, String sendUserName, String groupID) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void ChatSendMsg_Person(int infoType, JSONObject msgObject, List<String> users) {
		throw new UnsupportedOperationException("not yet");
	}

	protected GroupInfo getGroupInfo(String groupID) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void addGroupInfo(String groupID, String groupName, int groupType, String myID,
			int myType, String myName, String remark) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- database

	protected void openDatabase(Context context, String database) {
		throw new UnsupportedOperationException("not yet");
	}

	protected boolean isDatabaseOpen() {
		throw new UnsupportedOperationException("not yet");
	}

	protected void initCommonTables(boolean bClean) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void createTable(String table, String columns) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void deleteTable(String table) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void insertSingleData(String table, String values, boolean bReplace) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void updateData(String table, String values, String where) {
		throw new UnsupportedOperationException("not yet");
	}

	protected Cursor queryData(String table, String where, String orderBy, String limit) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- server

	protected byte[] query(int infoType, byte[] request) {
		throw new UnsupportedOperationException("not yet");
	}

	protected String makeWebCommand(String command, Map<String, Object> param, String key) {
		throw new UnsupportedOperationException("not yet");
	}

	protected String uploadFile(String url, String file, String mimeType, String fileName, Map<String, Object> param) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void downloadFileAsync(String url, String file) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- progress notification

	protected void showActionNotification(int icon, String title, String appName, String text,
			PendingIntent intent, int flags) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void updateActionPercent(int icon, String title, int percent, String text,
			PendingIntent intent, int flags) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void hideActionNotification() {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- small helpers

	/** Puts the JSON value jsonKey (as an Integer, defValue when absent or null) into item under key and returns it. */
	protected int addIntValue(Map<String, Object> item, String key, JSONObject jsonObject, String jsonKey, int defValue) {
		int value = jsonObject.optInt(jsonKey, defValue);
		item.put(key, value);
		return value;
	}

	/** Puts the JSON value jsonKey (as a String, "" when absent or null) into item under key and returns it. */
	protected String addItemValue(Map<String, Object> item, String key, JSONObject jsonObject, String jsonKey) {
		String value = jsonObject.isNull(jsonKey) ? "" : jsonObject.optString(jsonKey, "");
		item.put(key, value);
		return value;
	}

	/** Sort key of a name: its first letter, upper case (pinyin initial for a Chinese character), "#" otherwise. */
	protected String getSortLetter(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}

		char first = name.charAt(0);
		if (first < 0x80) {
			if (Character.isLetter(first)) {
				return String.valueOf(Character.toUpperCase(first));
			}
			return "#";
		}

		try {
			byte[] bytes = String.valueOf(first).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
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
