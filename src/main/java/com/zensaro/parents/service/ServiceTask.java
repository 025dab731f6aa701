/*
 * Carries one unit of work as an integer id plus a map of named parameters. The constants here
 * give the ids for actions such as login, chat message sending, notice handling and honor queries.
 * The class never checks the id or the map's contents, so the keys and value types in the map are
 * a matter between the code that builds a task and the code that reads it.
 */
package com.zensaro.parents.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务执行的任务
 */
public class ServiceTask {
	/**
	 * Ids are plain ints with no range check, and the values are not contiguous (after 40 the
	 * listing jumps to 83 and 84, from 48 to 76, then to 85), so callers should compare against
	 * these constants rather than rely on order.
	 */
	public static final int SERVICE_READY = 0;
	public static final int RUN_IN_BACKGROUND = 1;
	public static final int DOWNLOAD_FILE = 2;
	public static final int UPLOAD_FILE = 3;
	public static final int GET_PHOTO = 4;
	public static final int PLAY_MEDIA = 5;
	public static final int STOP_MEDIA = 6;
	public static final int CHECK_UPGRADE = 7;
	public static final int CLEAR_CACHE = 8;
	public static final int CHANGE_PASSWORD = 9;
	public static final int RESET_PASSWORD = 10;
	public static final int LOGIN = 11;
	public static final int AUTOLOGIN = 12;
	public static final int QUIT_LOGIN = 13;
	public static final int LOGIN_KICKOUT = 14;

	public static final int INIT_DATA = 15;
	public static final int RECONNECT_CHAT_SERVER = 16;
	public static final int GET_VALIDATE_CODE = 17;
	
	public static final int FRIEND_ONLINE = 18;
	public static final int FRIEND_OFFLINE = 19;
	public static final int QUERY_OFFLINE_INFO = 20;
	public static final int STUDENT_GET_GPS = 21;
	public static final int STUDENT_GET_SOS_LIST = 22;
	public static final int CHATMSG_GET = 23;
	public static final int WATCHMSG_GET = 24;
	public static final int GROUPMSG_GET = 25;
	public static final int CHAT_GET_LIST = 26;
	public static final int CHAT_DELETE = 27;
	public static final int CHAT_GET_DETAIL = 28;
	public static final int CHAT_GET_TARGET_STATUS = 29;
	public static final int CHATMSG_QUERY_OFFLINE = 30;
	public static final int CHATMSG_SEND = 31;
	public static final int CHATMSG_SEND_GROUP = 32;
	public static final int CHATMSG_SEND_CLASS = 33;
	public static final int CHATMSG_SEND_CHILD = 34;
	public static final int CHATMSG_SENDING = 35;
	public static final int PUSHMSG_GET = 36;
	public static final int NOTICE_GET_TYPE = 37;
	public static final int NOTICE_TYPE_UPDATE_STATUS = 38;
	public static final int NOTICE_GET_LIST = 39;
	public static final int NOTICE_UPDATE_STATUS = 40;
	/**
	 * These two sit with the notice ids but take 83 and 84, so a new id has to be checked against
	 * the whole class to avoid a collision.
	 */
	public static final int NOTICE_REPLY = 83;
	public static final int NOTICE_REPLYING = 84;
	
	public static final int FAXIAN_GET_LIST   = 43;
	public static final int CONTACTS_REFRESH  = 44;
	public static final int CONTACTS_GET_LIST = 45;
	public static final int CHILD_GET_LIST    = 46;
	public static final int CHILD_GET_INFO    = 47;
	public static final int CHILD_SWITCH      = 48;
	/**
	 * Numbered 76, apart from the 43 to 48 group it is listed with.
	 */
	public static final int BABYONLINE_GET_LIST  = 76;

	public static final int HONOR_GET_CLASS_LIST = 85;
	public static final int HONOR_GET_MODEL_LIST = 86;
	public static final int HONOR_GET_STUDENT = 87;
	public static final int HONOR_GET_TRUNK_TYPE = 88;
	public static final int HONOR_GET_BRANCH_TYPE = 89;
	public static final int HONOR_SEND_STAR = 90;
	public static final int HONOR_SEND_FLOWER = 91;
	public static final int HONOR_SENDING = 92;
	public static final int HONOR_GET_LIST = 93;
	public static final int HONOR_GET_SEND_LIST = 94;
	public static final int HONOR_GET_STUDENT_INFO = 95;
	
	public static final int INTEGRAL_SEND = 96;
	public static final int INTEGRAL_QUERY = 97;
	public static final int INTEGRAL_GET_LIST = 98;
	public static final int SCAN_CODE = 99;
	public static final int MAIN_GET_LIST=100;
	public static final int HONOR_GET_STUDENT_LIST=101;
	
	/**
	 * This empty map is always replaced by the constructor's argument, so passing null to the
	 * constructor leaves params null.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private int id;

	/**
	 * The map is stored by reference, not copied; later changes made by the caller are seen
	 * through this task.
	 */
	public ServiceTask(int id, Map<String, Object> params) {
		this.id = id;
		this.params = params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * Returns the live map, so a reader can add or remove parameters in place.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * Lets one task object be pointed at a different action while keeping its current parameter
	 * map.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

}
