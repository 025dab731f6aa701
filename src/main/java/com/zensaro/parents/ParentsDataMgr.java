/*
 * Holds the parent-side data layer. Incoming chat, group, watch and push payloads are turned into
 * stored chat and notice records through the inherited saveChatInfo and saveNoticeInfo. Outgoing
 * chat messages and honor submissions are queued as ServiceTask work, which comes back through
 * ChatMsgSending and HonorSending. Login parsing saves the user, fills ChildTable, adds a class
 * group and a grade group per child, and writes ChildArray and CurChildInfo to shared preferences;
 * DataInit, ContactsRefresh, PushMsgGet, MainGetList and the honor menus read those preferences
 * back, so they need a prior successful login. Public methods report through a map whose "Result"
 * is 0 on success and 5 or 6 otherwise, and they catch exceptions rather than throw them.
 */
package com.zensaro.parents;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.app.APP_DEFINE;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.chat.models.ChatInfo;
import com.zalmerio.media.MyPictureHelper;
import com.zalmerio.net.MyHttpUtils;
import com.zalmerio.net.MyJSONHelper;
import com.zalmerio.utils.MyTimeHelper;
import com.zalmerio.utils.MyUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.ConnectionDetector;
import com.zensaro.common.SchoolDataMgr;
import com.zensaro.common.models.FaXianInfo;
import com.zensaro.common.models.GroupInfo;
import com.zensaro.common.models.NoticeInfo;
import com.zensaro.common.models.PictureInfo;
import com.zensaro.common.models.UserInfo;
import com.zensaro.parents.models.ChildInfo;
import com.zensaro.parents.models.ContactInfo;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsDataMgr extends SchoolDataMgr {
	/**
	 * Passed as the enable flag to every MyLogger.d call in this class.
	 */
	private static final boolean DEBUG	= false;
	private static final String TAG = "." + ParentsDataMgr.class.getSimpleName();
	
	/**
	 * Handles one incoming person-to-person message. The payload is decoded by the inherited
	 * parseChatMsg, and the sender is resolved through getChatUserInfo, which always fills all
	 * seven keys read below (contact, child or administrator fallback). The message is stored with
	 * 1 as the sixth argument, as the other incoming handlers do. Any exception, including one
	 * from saveChatInfo or getTotalNewMsgCnt, turns the whole result into null.
	 */
	public Map<String, Object> ChatMsgGet(byte[] info) {
		Map<String, Object> result = null;
		try {
			JSONObject msgObject = parseChatMsg(info);
			
			String sendUserId = msgObject.getString("SendUserID");
			JSONObject chatUserInfo = getChatUserInfo(sendUserId);
			msgObject.put("SendUserName", chatUserInfo.getString("SendUserName"));
			msgObject.put("SendUserHeadImageUrl", chatUserInfo.getString("SendUserHeadImageUrl"));
			
			result = saveChatInfo(chatUserInfo.getString("ChatUserCode"), 
					chatUserInfo.getString("ChatUserName"), 
					chatUserInfo.getInt("ChatUserType"), 
					chatUserInfo.getString("ChatUserHeadImageUrl"), 
					msgObject, 
					1, 
					chatUserInfo.getString("TargetUserArray"), 
					MyUtils.getSharedPreference(service).getString("UserName", ""));
			// Adds the count from getTotalNewMsgCnt to the same map, so the caller gets the stored
			// record and the overall count in one result.
			result.put("TotalNewMsgCnt", getTotalNewMsgCnt());
			
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			result = null;
		}
		return result;
	}
	
	/**
	 * Handles one incoming group message, where RecvUserID names the group. A group that
	 * getGroupInfo doesn't know returns null and nothing is stored. The bytes are decoded with the
	 * platform default charset, unlike PushMsgGet, which names UTF-8.
	 */
	public Map<String, Object> GroupMsgGet(byte[] info) {
		try {
			String infoStr = new String(info);
			JSONObject msgObject = new JSONObject(infoStr);
			String groupId = msgObject.getString("RecvUserID");
			
			GroupInfo groupInfo = getGroupInfo(groupId);
			if (groupInfo != null) {
				// The raw text is checked rather than the parsed object, so a sender name already
				// in the payload is kept; only a missing one gets the group-based default.
				if (!infoStr.contains("SendUserName")) {
					msgObject.put("SendUserName", groupInfo.getName() + "的家长");
				}
				msgObject.put("SendUserHeadImageUrl", "Local:system");
				
				// Chat type 10 marks a group conversation; ChatMsgSending routes type 10 back out
				// through ChatSendMsg_Group, so both ends must use the same value.
				Map<String, Object> result = saveChatInfo(groupId,
						groupInfo.getName(),
						10, 
						"", 
						msgObject,
						1, "",
						groupInfo.getMyName());
				
				result.put("TotalNewMsgCnt", getTotalNewMsgCnt());
				
				return result;
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return null;
	}
	
	/**
	 * Handles a message from a child's watch; the message body sits under "Rows". The sender is
	 * resolved only against ChildTable, so SendUserID must be a ChildCode. For an unknown child,
	 * getChatChildInfo returns an empty object, the getString below throws, and the catch returns
	 * null without storing anything.
	 */
	public Map<String, Object> WatchMsgGet(byte[] info) {
		Map<String, Object> result = null;

		try {
			JSONObject msgObject = new JSONObject(new String(info)).getJSONObject("Rows");
			
			String sendUserId = msgObject.getString("SendUserID");
			JSONObject chatUserInfo = getChatChildInfo(sendUserId);
			msgObject.put("SendUserName", chatUserInfo.getString("SendUserName"));
			msgObject.put("SendUserHeadImageUrl", chatUserInfo.getString("SendUserHeadImageUrl"));
			
			result = saveChatInfo(chatUserInfo.getString("ChatUserCode"), 
					chatUserInfo.getString("ChatUserName"), 
					chatUserInfo.getInt("ChatUserType"), 
					chatUserInfo.getString("ChatUserHeadImageUrl"), 
					msgObject, 
					1, 
					"", 
					MyUtils.getSharedPreference(service).getString("UserName", ""));
			result.put("TotalNewMsgCnt", getTotalNewMsgCnt());			
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			result = null;
		}

		return result;
	}
	
	/**
	 * Resolves a sender id to display and conversation data through a three-step chain: contacts
	 * table, then children table, then a fixed administrator entry. The result therefore always
	 * holds SendUserName, SendUserHeadImageUrl, ChatUserCode, ChatUserName, ChatUserType,
	 * ChatUserHeadImageUrl and TargetUserArray unless a put fails.
	 */
	protected JSONObject getChatUserInfo(String sendUserId) {
		JSONObject chatUserInfo = new JSONObject();
		String keyStr = sendUserId;
		// Ids starting with M or P carry a three-character prefix, which is dropped before the
		// lookup: "MCT42" is looked up as "42". An id shorter than three characters that starts
		// with M or P makes substring throw, and ChatMsgGet's catch turns that into a null result.
		if (sendUserId.startsWith("M") || sendUserId.startsWith("P")) {
			keyStr = sendUserId.substring(3);
		}
		
		Cursor cr_person;
		// Only the MMT and PMT prefixes followed by exactly 11 characters are matched by
		// telephone. For example, "MMT12345678901" searches Telephone = '12345678901'; every other
		// id searches UserCode.
		if (keyStr.length() == 11 && (sendUserId.startsWith("MMT") || sendUserId.startsWith("PMT"))) {
			cr_person = queryData("ContactTable1", 
					"Telephone=" + DatabaseUtils.sqlEscapeString(keyStr), "", "");				
		} else {
			cr_person = queryData("ContactTable1", 
					"UserCode=" + DatabaseUtils.sqlEscapeString(keyStr), "", "");				
		}
		// The contacts key is (UserCode, ChildCode), so a teacher of two children matches two
		// rows. Each row overwrites the same keys, so the last row read wins.
		if (cr_person != null && cr_person.getCount() > 0) {
			while (cr_person.moveToNext()) {
				try {
					ContactInfo oContactInfo = parseContactInfo(cr_person);
					if (oContactInfo != null) {
						chatUserInfo.put("SendUserName", oContactInfo.getName());
						chatUserInfo.put("SendUserHeadImageUrl", oContactInfo.getHeadImgUrl());
						chatUserInfo.put("ChatUserCode", oContactInfo.getID());
						chatUserInfo.put("ChatUserName", oContactInfo.getName());
						chatUserInfo.put("ChatUserType", oContactInfo.getUserType());
						chatUserInfo.put("ChatUserHeadImageUrl", oContactInfo.getHeadImgUrl());
						chatUserInfo.put("TargetUserArray", "");
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
		}
		if (cr_person != null) {
			cr_person.close();
		}
		
		// The child lookup gets the full, unstripped sendUserId, because ChildCode values carry no
		// prefix.
		if (chatUserInfo.length() == 0) {
			chatUserInfo = getChatChildInfo(sendUserId);
		}
		
		// The final fallback keeps a message from an unknown sender from being dropped. It is
		// filed under the raw sender id with chat type 1, the person type that ChatGetTargetStatus
		// probes for online status.
		if (chatUserInfo.length() == 0) {
			try {
				chatUserInfo.put("SendUserName", "管理员");
				chatUserInfo.put("SendUserHeadImageUrl", "");
				chatUserInfo.put("ChatUserCode", sendUserId);
				chatUserInfo.put("ChatUserName", "管理员");
				chatUserInfo.put("ChatUserType", 1);
				chatUserInfo.put("ChatUserHeadImageUrl", "");
				chatUserInfo.put("TargetUserArray", "");
			} catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}
		}
		
		return chatUserInfo;
	}
	
	/**
	 * Looks up ChildTable by ChildCode and returns chat data for that child with chat type 7.
	 * TargetUserArray is a JSON array serialized to a string, holding one entry with the watch
	 * serial number. When no row matches, the result is an empty object, which callers test with
	 * length() == 0.
	 */
	protected JSONObject getChatChildInfo(String sendUserId) {
		JSONObject chatUserInfo = new JSONObject();
		
		if (chatUserInfo.length() == 0) {
			String studentCode = sendUserId;
			Cursor cr_child = queryData("ChildTable", "ChildCode=" + DatabaseUtils.sqlEscapeString(studentCode), "", "");
			if (cr_child != null && cr_child.getCount() > 0) {
				while (cr_child.moveToNext()) {
					try {
						ChildInfo oChildInfo = parseChildInfo(cr_child);
						if (oChildInfo != null) {
							chatUserInfo.put("SendUserName", oChildInfo.getName());
							chatUserInfo.put("SendUserHeadImageUrl", oChildInfo.getHeadImgUrl());
							chatUserInfo.put("ChatUserCode", oChildInfo.getID());
							chatUserInfo.put("ChatUserName", oChildInfo.getName());
							// Type 7 is the watch conversation type; ChatMsgSending sends type 7
							// through chatSendMsg_Watch, so the value must stay in step with that
							// branch.
							chatUserInfo.put("ChatUserType", 7);
							chatUserInfo.put("ChatUserHeadImageUrl", oChildInfo.getHeadImgUrl());
							JSONArray targetUserArray = new JSONArray();
							JSONObject targetUserObject = new JSONObject();
							targetUserObject.put("TargetUserID", oChildInfo.getWatchSN());
							targetUserObject.put("TargetUserName", oChildInfo.getName());
							targetUserObject.put("TargetUserType", 7);
							targetUserObject.put("Checked", 1);
							targetUserArray.put(targetUserObject);
							chatUserInfo.put("TargetUserArray", targetUserArray.toString());
						}
					} catch (Exception e) {
						MyExceptionHelper.printStackTrace(e);
					}
				}
				// The early return closes the cursor on the found path; the close below covers a
				// cursor that exists but has no rows.
				cr_child.close();
				return chatUserInfo;
			}
			if (cr_child != null) {
				cr_child.close();
			}
		}
		
		return chatUserInfo;
	}
	
	/**
	 * Stores a pushed notice. Result stays 6 unless saveNoticeInfo supplies its own map. An empty
	 * JSON payload, or a missing or empty ChildArray preference, leaves the default: parsing "" or
	 * reading index 0 of an empty array throws and is caught. The school code always comes from
	 * the first stored child, whichever child is current.
	 */
	public Map<String, Object> PushMsgGet(byte[] info) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		
		try {
			JSONObject jsonObject = new JSONObject(new String(info, "UTF-8"));
			
			if (jsonObject.length() > 0) {
				String childArrayStr = MyUtils.getSharedPreference(service).getString("ChildArray", "");
				JSONArray childArray = new JSONArray(childArrayStr);
				String schoolCode = childArray.getJSONObject(0).getString("SchoolCode");
			
				result = saveNoticeInfo(jsonObject, schoolCode, true);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Only person contacts (type 1) are probed for online status; group, child and any other types
	 * are reported online without a check. ChatUserType must be present as an Integer, because the
	 * cast sits outside any try. Only the first matching contact row is used, and its mobile
	 * number goes to getFriendOnlineStatus.
	 */
	public Map<String, Object> ChatGetTargetStatus(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 0;
		result.put("Result", iResult);		
		
		result.put("IsOnline", 0);
		
		int ChatUserType = (Integer) data.get("ChatUserType");
		if (ChatUserType == 1) {
			String ChatUserCode = "" + data.get("ChatUserCode");
			
			Cursor cr_person = queryData("ContactTable1", 
					"UserCode=" + DatabaseUtils.sqlEscapeString(ChatUserCode), 
					"", "");
			if (cr_person != null && cr_person.getCount() > 0) {
				if (cr_person.moveToNext()) {
					ContactInfo oContactInfo = parseContactInfo(cr_person);
					
					JSONArray onlineInfo = getFriendOnlineStatus(ChatUserCode, 
							oContactInfo.getUserMobile(), 1);
					// A non-empty array from getFriendOnlineStatus counts as online; null or empty
					// leaves IsOnline at 0.
					if (onlineInfo != null && onlineInfo.length() > 0) {
						result.put("IsOnline", 1);
					}
				}
			}
			if (cr_person != null) {
				cr_person.close();
			}
		} else {
			result.put("IsOnline", 1);
		}
		
		return result;
	}
	
	/**
	 * Sends a chat message in two phases. The message is first stored locally through
	 * saveChatInfo. Then, unless MsgType is -1, a CHATMSG_SENDING task is queued, and
	 * ChatMsgSending later delivers it and calls updateChatInfo with 1. Stored messages therefore
	 * carry 0 until dispatch succeeds; MsgType -1 is stored with 1 straight away and never queued.
	 */
	public Map<String, Object> ChatSendMsg(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();		
		int iResult = 6;
		result.put("Result", iResult);		
		
		try {
			// CurUserInfo must be valid JSON. When the preference is empty, parsing "" throws
			// before anything is stored, and the result stays 6.
			JSONObject userObject = new JSONObject(MyUtils.getSharedPreference(service).getString("CurUserInfo", ""));
			
			String ChatUserCode = "" + data.get("ChatUserCode");
			String ChatUserName = "" + data.get("ChatUserName");
			int ChatUserType = (Integer) data.get("ChatUserType");
			String ChatUserHeadImageUrl = "" + data.get("ChatUserHeadImageUrl");
			String SendUserName = "" + data.get("SendUserName");
			int MsgType = (Integer) data.get("MsgType");
			// Only placeholder content from makeTempMsgContent is stored now; the real content is
			// produced later by makeMsgContent in ChatMsgSending and written back through
			// updateChatInfo.
			Object MsgContent = makeTempMsgContent(MsgType, data);
			
			String curTimeStr = MyTimeHelper.formatTimeStr(MyTimeHelper.getCurTime());
			JSONObject MsgObject = new JSONObject();
			MsgObject.put("SendUserID", APP_DATA.CHAT_LOGIN_ID);
			MsgObject.put("MsgContent", MsgContent);
			MsgObject.put("MsgType", MsgType);
			MsgObject.put("MsgTime", curTimeStr);
			MsgObject.put("MsgTimeStr", curTimeStr);
			MsgObject.put("RecvUserID", ChatUserCode);
			// This second put replaces the CHAT_LOGIN_ID set above, so the stored record carries
			// the user's UserCode, while the queued copy below keeps CHAT_LOGIN_ID.
			MsgObject.put("SendUserID", userObject.get("UserCode"));
			MsgObject.put("SendUserName", userObject.get("UserName"));
			MsgObject.put("SendUserHeadImageUrl", userObject.get("HeadImageUrl"));
			MsgObject.put("Flag", 1);
			
			if (MsgType == -1) {
				result = saveChatInfo(ChatUserCode, 
						ChatUserName, 
						ChatUserType, 
						ChatUserHeadImageUrl, 
						MsgObject, 
						1, 
						"", 
						SendUserName);
			} else {
				result = saveChatInfo(ChatUserCode, 
						ChatUserName, 
						ChatUserType, 
						ChatUserHeadImageUrl, 
						MsgObject, 
						0, 
						"", 
						SendUserName);
				
				List<ServiceTask> taskList = new ArrayList<ServiceTask>();
				
				// The queued copy holds only the fields the wire message needs: no recipient and
				// no sender display name or head image. ChatMsgSending reads it back as
				// "MsgObject" and adds the final content.
				JSONObject MsgObjectSending = new JSONObject();
				MsgObjectSending.put("SendUserID", APP_DATA.CHAT_LOGIN_ID);				
				MsgObjectSending.put("MsgContent", MsgContent);
				MsgObjectSending.put("MsgType", MsgType);
				MsgObjectSending.put("MsgTime", curTimeStr);
				MsgObjectSending.put("MsgTimeStr", curTimeStr);
				
				// The caller's map itself becomes the task payload. It is changed here, and
				// ChatMsgID ties the later updateChatInfo call to the record saveChatInfo just
				// created.
				data.put("MsgObject", MsgObjectSending);
				data.put("ChatMsgID", result.get("ChatMsgID"));
				taskList.add(new ServiceTask(ServiceTask.CHATMSG_SENDING, data));
				
				TaskService.AddToTaskQuene(false, taskList);
			}				
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Runs from the task queue for a CHATMSG_SENDING task built by ChatSendMsg. When
	 * makeMsgContent gives an empty string, nothing is sent, the record is not updated, and Result
	 * stays 6. Otherwise the recipient is chosen by chat type: 10 to a group, 7 to a child's
	 * watch, anything else to a person.
	 */
	public Map<String, Object> ChatMsgSending(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();		
		int iResult = 6;
		result.put("Result", iResult);		
		
		try {
			String ChatUserCode = "" + data.get("ChatUserCode");
			int ChatUserType = (Integer) data.get("ChatUserType");
			String SendUserName = "" + data.get("SendUserName");
			int MsgType = (Integer) data.get("MsgType");
			JSONObject MsgObject = (JSONObject) data.get("MsgObject");
			Object MsgContent = makeMsgContent(MsgType, data);
			if (!MsgContent.equals("")) {
				MsgObject.put("MsgContent", MsgContent);
				
				// ChatSendMsg never queues type -1, and this check keeps such a message from being
				// dispatched even if one arrives.
				if (MsgType != -1) {
					if (ChatUserType == 10) {
						ChatSendMsg_Group(MyInformationTypes.SendParentsGroupChat, MsgObject, SendUserName, ChatUserCode);						
					} else if (ChatUserType == 7) {
						List<String> studentList = new ArrayList<String>();
						
						Cursor cr_student = queryData("ChildTable", 
								"ChildCode=" + DatabaseUtils.sqlEscapeString(ChatUserCode), 
								"", "");
						if (cr_student != null && cr_student.getCount() > 0) {
							while (cr_student.moveToNext()) {
								ChildInfo oChildInfo = parseChildInfo(cr_student);
								// Each watch target is encoded as "schoolCode:childCode:watchSN",
								// for example "S1:C9:W77". No matching child row means an empty
								// list and no send, though the record is still updated below.
								studentList.add(oChildInfo.getSchoolCode() + ":" + 
										ChatUserCode + ":" + oChildInfo.getWatchSN());								
							}
						}
						if (cr_student != null) {
							cr_student.close();
						}
						if (studentList.size() > 0) {
							chatSendMsg_Watch(MsgObject, studentList, true);
						}
					} else {
						// Builds the recipient addresses for a person. For each contact row, the
						// online sessions' SendId values are used when the contact is online;
						// otherwise "MCT" plus the code is used. Because a teacher can have one
						// row per child, the same address can be added more than once.
						List<String> IMUsers = new ArrayList<String>();	
						Cursor cr_contact = queryData("ContactTable1", 
								"UserCode=" + DatabaseUtils.sqlEscapeString(ChatUserCode), 
								"", "");
						if (cr_contact != null && cr_contact.getCount() > 0) {
							while (cr_contact.moveToNext()) {
								ContactInfo oContactInfo = parseContactInfo(cr_contact);
								JSONArray onlineInfo = getFriendOnlineStatus(ChatUserCode, 
										oContactInfo.getUserMobile(), 1);
								if (onlineInfo != null && onlineInfo.length() > 0) {
									for(int i = 0; i < onlineInfo.length(); i++) {
										IMUsers.add(onlineInfo.getJSONObject(i).getString("SendId"));									
									}
								} else {
									IMUsers.add("MCT" + ChatUserCode);
								}
							}
						} else {
							// With no contact row, the code itself decides the address. A code
							// already starting with M or P is used as is; an 11-character code
							// becomes "MMP" + code (for example "12345678901" becomes
							// "MMP12345678901"); anything else becomes "MCT" + code.
							if (ChatUserCode.startsWith("M") || ChatUserCode.startsWith("P")) {
								IMUsers.add(ChatUserCode);
							} else {
								if (ChatUserCode.length() == 11) {
									IMUsers.add("MMP" + ChatUserCode);
								} else {
									IMUsers.add("MCT" + ChatUserCode);
								}
							}
						}
						if (cr_contact != null) {
							cr_contact.close();
						}
						if (IMUsers.size() > 0) {
							ChatSendMsg_Person(MyInformationTypes.Chat, MsgObject, IMUsers);	
						}
					}
					
					// Marks the stored record with 1 and replaces its placeholder with the real
					// content string. The map from updateChatInfo becomes the result, so Result
					// here comes from that call.
					result = updateChatInfo(ChatUserCode, 
							(Integer) data.get("ChatMsgID"), 
							MsgContent + "", 
							1);
				}
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Opens the database if needed, using the "Database" preference or, when that is blank,
	 * Database.db under USER_DATA_PATH. With bClean, the school tables are dropped and recreated
	 * and the honor table is created, in that order, so each table gets its current schema. The
	 * common tables are always initialized last with the same flag.
	 */
	protected void initAllTables(boolean bClean) {
		if (!isDatabaseOpen()) {
			String database = MyUtils.getSharedPreference(service).getString("Database", "");
			if (MyUtils.isBlank(database)) {
				database = APP_DATA.USER_DATA_PATH + "/" + "Database.db"; 
			}
			openDatabase(service, database);
		}
		
		if (bClean) {
			deleteSchoolTable();
			createSchoolTable();
			createHonorTable();
		}
		
		initCommonTables(bClean);
	}
	
	/**
	 * Pairs with deleteSchoolTable; initAllTables calls delete and then create so both tables
	 * start fresh.
	 */
	protected void createSchoolTable() {
		createContactTable();
		createChildTable();		
	}
	
	protected void deleteSchoolTable() {
		deleteContactTable();
		deleteTable("ChildTable");
	}
	
	/**
	 * Logs in to the chat service with the login id prefixed by "MMP". The password is hashed with
	 * MD5 unless it is blank; in that case the value under Password_Encrypt is passed on unchanged
	 * as an already-hashed password. Returns null when getServiceAddress fails.
	 */
	protected String loginService(Map<String, Object> data) {
		String loginID = "" + data.get("LoginID");
		String chatLoginID = "MMP" + loginID;
		String password = "" + data.get("Password");
		String password_encrypt;
		if (MyUtils.isBlank(password)) {
			password_encrypt = "" + data.get("Password_Encrypt");
		} else {
			password_encrypt = MyUtils.getMd5Value(password);
		}
		
		if (getServiceAddress()) {
			return loginChatSevice(chatLoginID, password_encrypt);
		}
		return null;
	}
	
	/**
	 * Turns a login response into local state. A response without the text "UserName" is treated
	 * as an error, and its Rows value becomes ErrMsg. A server Result of 1 with readable user data
	 * saves the user, rebuilds the tables (cleaning them when bRefresh is set), and then registers
	 * each child.
	 */
	protected Map<String, Object> parseLoginResult(String loginID, String password, 
			String loginResult, boolean bRefresh) {
		Map<String, Object> result = new HashMap<String, Object>();		
		int iResult = 6;
		result.put("Result", iResult);
		
		MyLogger.d(DEBUG, TAG, "loginResult=" + loginResult);
		if (loginResult.contains("UserName")) {
			JSONObject rootObject;
			try {
				rootObject = new JSONObject(loginResult);
				int resultCode = rootObject.getInt("Result");
				if (resultCode == 1) {
					JSONObject jsonObject = rootObject.getJSONObject("Rows");
					JSONObject userData = parseUserData(jsonObject);
					
					if (userData != null && userData.length() > 0) {
						iResult = 0;
						result.put("Result", iResult);
						result.put("ErrMsg", "登录成功");

						saveUserData(loginID, password, userData, bRefresh);
						// The tables are initialized only after saveUserData, so the child,
						// contact and group inserts below have open tables to write to.
						initAllTables(bRefresh);
						
						// Result is already 0 at this point, so a missing ChildList, or any later
						// failure caught by the outer catch, still returns 0 without ChildCount or
						// SelectChildList.
						JSONArray childList = jsonObject.getJSONArray("ChildList");
						if (childList.length() > 0) {
							JSONArray simpleList = new JSONArray();
							List<UserInfo> selectChildList = new ArrayList<UserInfo>();
							for (int i = 0; i < childList.length(); i++) {
								try {
									JSONObject childObject = childList.getJSONObject(i);
									
									String childCode = childObject.getString("UserCode");
									String childName = childObject.getString("UserName");
									String sex = childObject.getString("Sex");
									String birthday = childObject.getString("Birthday");
									
									String headImageUrl = childObject.getString("HeadImgUrl");
									// A blank head image is replaced by a local boy or girl
									// placeholder, chosen by comparing the server's Sex value with
									// the male label.
									if (MyUtils.isBlank(headImageUrl)) {
										if (sex.equals("男")) {
											headImageUrl = "Local:boy";
										} else {
											headImageUrl = "Local:girl";
										}
									}
									String signature = childObject.getString("Signature");
									String userMobile = childObject.getString("UserMobile");
									String watchSN = childObject.getString("WatchSN");
									String cardID = "";
									
									String classCode = childObject.getString("ClassCode");
									String className = childObject.getString("ClassName");
									String gradeCode = "1";
									// The grade name is the first two characters of the class name
									// plus a fixed suffix. A class name shorter than two
									// characters throws StringIndexOutOfBoundsException; the
									// per-child catch handles only JSONException, so that ends the
									// whole loop in the outer catch.
									String gradeName = className.substring(0, 2) + "年级";
									String schoolCode = childObject.getString("SchoolCode");
									String schoolName = childObject.getString("SchoolName");

									int flowerCnt = 0;
									int starCnt = 0;
									// Flower and star counts stay 0 unless getHonorStudentInfo
									// reports Result 0. Reusing iResult has no effect on the map,
									// whose Result was already written.
									Map<String, Object> honorInfoResult = getHonorStudentInfo(childCode);
									iResult = (Integer)honorInfoResult.get("Result");
									if (iResult == 0) {
										flowerCnt = (Integer) honorInfoResult.get("FlowerCount");
										starCnt = (Integer) honorInfoResult.get("StarCount");
									}
									
									// The child's UserMobile is passed in the watchPhone position
									// of addChildInfo's parameters.
									addChildInfo(childCode, 
											childName, 
											sex, 
											birthday, 
											headImageUrl, 
											signature, 
											userMobile, 
											watchSN, 
											classCode, 
											className, 
											gradeCode, 
											gradeName, 
											schoolCode, 
											schoolName, 
											flowerCnt, 
											starCnt, 
											cardID, 
											"");
										
									//班级群
									addGroupInfo(
											classCode, 
											className, 
											11, 
											userData.getString("Telephone"),
											1, 
											childName + "的家长", 
											"");						
									
									//年级群
									addGroupInfo(
											gradeCode, 
											gradeName, 
											12, 
											userData.getString("Telephone"),
											1, 
											childName + "的家长", 
											"");						
									
									// These keys form each ChildArray element and match what
									// saveCurChildInfo writes. DataInit, ContactsRefresh and
									// PushMsgGet read them back by name, so they must stay in
									// step.
									JSONObject tempJsonObject = new JSONObject();
									tempJsonObject.put("ChildCode", childCode);
									tempJsonObject.put("ChildName", childName);
									tempJsonObject.put("ClassCode", classCode);
									tempJsonObject.put("ClassName", className);
									tempJsonObject.put("SchoolCode", schoolCode);
									tempJsonObject.put("SchoolName", schoolName);
									tempJsonObject.put("WatchSN", watchSN);
									tempJsonObject.put("WatchPhone", userMobile);
									tempJsonObject.put("HeadImgUrl", headImageUrl);
									tempJsonObject.put("FlowerCount", flowerCnt);
									tempJsonObject.put("StarCount", starCnt);
									simpleList.put(tempJsonObject);
									
									UserInfo userInfo = new UserInfo();
									// The selection list is indexed by position as a string ("0",
									// "1", ...), and only the first child is pre-checked and saved
									// as the current child.
									userInfo.setID("" + i);
									userInfo.setName(childName + "——" + schoolName);
									userInfo.setHeadImgUrl(headImageUrl);
									if (i == 0) {
										saveCurChildInfo(childCode, 
												childName, 
												classCode, 
												className,
												schoolCode, 
												schoolName, 
												watchSN,
												userMobile,
												headImageUrl,
												flowerCnt,
												starCnt);

										userInfo.setCheck(true);
									}									
									selectChildList.add(userInfo);	
									
								} catch (JSONException e) {
									MyExceptionHelper.printStackTrace(e);
								}							
							}						
							
							// These preferences are written only when ChildList is non-empty;
							// otherwise earlier values remain. If every child failed its JSON
							// reads, simpleList is empty, getJSONObject(0) throws before
							// CurChildInfo is written, and the outer catch ends parsing.
							MyUtils.getSharedPreference(service).edit().putInt("ChildCount", simpleList.length()).commit();
							MyUtils.getSharedPreference(service).edit().putString("ChildArray", simpleList.toString()).commit();
							MyUtils.getSharedPreference(service).edit().putString("CurChildInfo", simpleList.getJSONObject(0).toString()).commit();
							
							result.put("ChildCount", simpleList.length());
							result.put("SelectChildList", selectChildList);
						}						
					} else {
						result.put("ErrMsg", "获取用户信息失败");
					}					
				} else {
					result.put("ErrMsg", "获取用户信息失败");
				}
			} catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}			
		} else {
			JSONObject jsonObject;
			try {
				// On the error path, the message is taken from Rows; if the response can't be
				// parsed, ErrMsg is left unset and Result stays 6.
				jsonObject = new JSONObject(loginResult);
				result.put("ErrMsg", jsonObject.getString("Rows"));
			} catch (JSONException e) {
				MyExceptionHelper.printStackTrace(e);
			}
		}

		return result;
	}
	
	/**
	 * Builds the stored user record from the login Rows object. UserType is always 2, and Sex "0"
	 * or "1" is turned into the male or female label while other values are kept. A blank head
	 * image gets a local man or woman placeholder. Any missing field makes the whole result null,
	 * which parseLoginResult treats as a failed login.
	 */
	protected JSONObject parseUserData(JSONObject jsonObject) {
		JSONObject userData = null;
		
		try {
			userData = new JSONObject();
			userData.put("UserCode", jsonObject.getString("UserCode"));
			userData.put("UserName", jsonObject.getString("UserName"));
			userData.put("Integral", jsonObject.getInt("Integral"));
			userData.put("Experience", jsonObject.getInt("Experience"));
			userData.put("UserType", 2);
			String sex = jsonObject.getString("Sex");
			if (sex.equals("0")) {
				sex = "男";
			} else if (sex.equals("1")) {
				sex = "女";
			}
			userData.put("Sex", sex);
			String headImageUrl = jsonObject.get("HeadImgUrl") + "";
			if (MyUtils.isBlank(headImageUrl)) {
				if (sex.equals("男")) {
					headImageUrl = "Local:man";
				} else {
					headImageUrl = "Local:woman";
				}
			} 
			userData.put("HeadImageUrl", headImageUrl);
			userData.put("Telephone", jsonObject.getString("UserMobile"));
			userData.put("Signature", jsonObject.getString("Signature"));
			// The server field SourceUrlPrefixForMid is stored under the shorter key
			// SourceUrlPrefix.
			userData.put("SourceUrlPrefix", jsonObject.getString("SourceUrlPrefixForMid"));
			
			// JSONObject.NULL equals null, so this keeps the area only when it is set
			if (!jsonObject.get("Area").equals(null)) {
				userData.put("Area", jsonObject.getString("Area"));
			} else {
				userData.put("Area", "");
			}	
		} catch (JSONException e) {
			userData = null;
			MyExceptionHelper.printStackTrace(e);
		}
		
		return userData;
	}
	
	/**
	 * Writes the current child to the CurChildInfo preference using the same key set as a
	 * ChildArray element, so the two can be used interchangeably. ChildGetList, MainGetList and
	 * the honor methods read it back; HonorGetStudentInfo later overwrites only the two counts.
	 * Returns false only if building the JSON fails.
	 */
	protected boolean saveCurChildInfo(String childCode, String childName, String classCode, String className,
			String schoolCode, String schoolName, String watchSN, String watchPhone, String headImgUrl, 
			int flowerCount, int starCount) {		
		JSONObject curChildObject;
		boolean bRet;
		try {
			curChildObject = new JSONObject();
			curChildObject.put("ChildCode", childCode);
			curChildObject.put("ChildName", childName);
			curChildObject.put("ClassCode", classCode);
			curChildObject.put("ClassName", className);
			curChildObject.put("SchoolCode", schoolCode);
			curChildObject.put("SchoolName", schoolName);
			curChildObject.put("WatchSN", watchSN);
			curChildObject.put("WatchPhone", watchPhone);
			curChildObject.put("HeadImgUrl", headImgUrl);
			curChildObject.put("FlowerCount", flowerCount);
			curChildObject.put("StarCount", starCount);
			MyUtils.getSharedPreference(service).edit().putString("CurChildInfo", curChildObject.toString()).commit();
			
			bRet = true;
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			bRet = false;
		}
		
		return bRet;
	}	
	
	/**
	 * For each stored child, loads teachers, the notice and alert lists, the discovery menu and
	 * the honor types, in that order. Result is always 0, even when work fails. A missing
	 * CurUserInfo or a bad entry throws and stops the loop at that child, and TeacherInit's return
	 * value is ignored here.
	 */
	public Map<String, Object> DataInit() {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 0;
		result.put("Result", iResult);
		
		try {
			SharedPreferences sp = MyUtils.getSharedPreference(service);

			JSONObject curUserObject = new JSONObject(sp.getString("CurUserInfo", ""));
			
			String childArrayStr = sp.getString("ChildArray", "");
			if (!MyUtils.isBlank(childArrayStr)) {
				JSONArray childArray = new JSONArray(childArrayStr);
				for (int i = 0; i < childArray.length(); i++) {
					JSONObject tempObject = childArray.getJSONObject(i);
					
					//老师信息
					TeacherInit(tempObject.getString("ChildCode"), 
							tempObject.getString("ChildName"), 
							tempObject.getString("SchoolCode"), 
							tempObject.getString("SchoolName"), 
							tempObject.getString("ClassCode"), 
							tempObject.getString("ClassName"));
					//通知列表
					NoticeInit(tempObject.getString("SchoolCode"), tempObject.getString("SchoolName"), true);
					//发现菜单
					faxianInit(3, 
							tempObject.getString("SchoolCode"), 
							curUserObject.getString("UserCode"), 
							tempObject.getString("ChildCode"), 
							tempObject);
					//奖励数据初始化
					honorTypeInit(tempObject.getString("SchoolCode"), 3);
				}
			}			
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Rebuilds only the contacts table from the server. The table is dropped and recreated before
	 * any fetch, so a failure part way leaves it empty or partly filled, and the result reports
	 * failure. A false from TeacherInit is turned into an exception so that one failed child ends
	 * the refresh.
	 */
	public Map<String, Object> ContactsRefresh() {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 6;
		result.put("Result", iResult);
		
		try {
			deleteContactTable();
			createContactTable();
			
			String childArrayStr = MyUtils.getSharedPreference(service).getString("ChildArray", "");
			if (!MyUtils.isBlank(childArrayStr)) {
				JSONArray childArray = new JSONArray(childArrayStr);
				for (int i = 0; i < childArray.length(); i++) {
					JSONObject tempObject = childArray.getJSONObject(i);
					
					//老师信息
					if (!TeacherInit(tempObject.getString("ChildCode"), 
							tempObject.getString("ChildName"), 
							tempObject.getString("SchoolCode"), 
							tempObject.getString("SchoolName"), 
							tempObject.getString("ClassCode"), 
							tempObject.getString("ClassName"))) {
						throw new Exception("TeacherInit failed");
					}
				}
			}
			
			result.put("Result", 0);
			result.put("ErrMsg", "更新完成");
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			result.put("ErrMsg", "更新失败，请重试！");
		}
		
		return result;
	}
	
	/** Stores the class's teachers as the child's contacts; false when the server's answer is missing or unreadable. */
	private boolean TeacherInit(String ChildCode, String ChildName, 
			String SchoolCode, String SchoolName, 
			String ClassCode, String ClassName) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("SchoolCode", SchoolCode);
			// SchoolType 1 and UserType 2 are sent as fixed values with every request.
			requestObject.put("SchoolType", 1);
			requestObject.put("UserType", 2);
			requestObject.put("ClassCode", ClassCode);
			
			MyLogger.d(DEBUG, TAG, "TeacherInit, request=" + requestObject.toString());
			byte[] bResponse = query(MyInformationTypes.GetFriends, requestObject.toString().getBytes());	
			if (bResponse != null) {
				String data = new String(bResponse);
				MyLogger.d(DEBUG, TAG, "TeacherInit, response=" + data);
				
				JSONObject rootObject = new JSONObject(data);
				int resultCode = rootObject.getInt("Result");
				// A readable answer whose Result is not 1 still returns true, with nothing stored.
				if (1 == resultCode) {
					JSONArray jsonArray = rootObject.getJSONArray("Rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						String userCode = jsonObject.getString("UserCode");
						String dataStr = jsonObject.getString("UserName");
						// UserName arrives as "[role]name": "[Math]T1" gives the name "T1" and the
						// role "Math". Without a "]", lastIndexOf returns -1 and the role
						// substring throws, so the catch returns false and the remaining teachers
						// are skipped.
						String userName = dataStr.substring(dataStr.lastIndexOf("]") + 1);
						int userType = jsonObject.getInt("UserType");
						String sex = jsonObject.getString("Sex");
						String birthday = jsonObject.getString("Birthday");
						String headImgUrl = jsonObject.getString("HeadImgUrl");
						String signature = jsonObject.getString("Signature");
						String userMobile = jsonObject.getString("UserMobile");
						String shortMobile = jsonObject.getString("ShortMobile");
						String remark = "";
						String manageOrTeach = dataStr.substring(dataStr.indexOf("[") + 1, dataStr.lastIndexOf("]"));
						// The head-teacher role gets its own remark form; every other role gets
						// the child's name, the role and a teacher suffix.
						if (manageOrTeach.equals("班主任")) {
							remark = ChildName + "的班主任";
						} else {
							remark = ChildName + "的" + manageOrTeach + "老师";
						}
						
						addContactInfo(userCode,
								userName,
								userType,
								sex,
								headImgUrl,
								userMobile,
								signature,
								shortMobile,
								birthday,
								manageOrTeach,
								ClassCode,
								ClassName,
								SchoolCode,
								SchoolName,
								ChildCode,
								remark);
					}
				}
				return true;
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return false;
	}
	
	/**
	 * Loads notices and then alerts for one school, with bParent passed to both.
	 */
	public void NoticeInit(String schoolCode, String schoolName, boolean bParent) {
		//通知初始化
		initNoticeList(schoolCode, bParent);
		//温馨提示初始化
		initAlertList(schoolCode, schoolName, bParent);
	}
	
	/**
	 * Column order here fixes the value order in addContactInfo and the indexes in
	 * parseContactInfo, so all three must change together. The composite key lets one teacher
	 * appear once per child. SQLite doesn't enforce the declared VARCHAR lengths.
	 */
	protected void createContactTable() {
		String columns = "UserCode VARCHAR(1)," + 
				"UserName NVARCHAR(2)," + 
				"SortLetter VARCHAR(1)," + 
				"UserType INTEGER," + 
				"Sex NVARCHAR(2)," + 
				"HeadImageUrl VARCHAR(1)," + 
				"Telephone VARCHAR(1)," + 
				"Signature NVARCHAR(1)," + 				
				"ShortMobile VARCHAR(1)," +
				"Birthday VARCHAR(1)," + 
				"ManageOrTeach NVARCHAR(2)," +
				"ClassCode VARCHAR(1)," + 
				"ClassName NVARCHAR(2)," +
				"SchoolCode VARCHAR(1)," + 
				"SchoolName NVARCHAR(2)," +
				"ChildCode VARCHAR(1)," + 
				"Remark NVARCHAR(2)," + 
				"PRIMARY KEY (UserCode, ChildCode)";		
		createTable("ContactTable1", columns);
	}
	
	protected void deleteContactTable() {
		deleteTable("ContactTable1");
	}
	
	/**
	 * Reads a contact by column position, following createContactTable: 0 UserCode, 1 UserName, 2
	 * SortLetter and so on. Birthday (9), ClassCode (11), SchoolCode (13) and ChildCode (15) are
	 * not read. The cursor must carry the full row in table order; any read failure returns null.
	 */
	protected ContactInfo parseContactInfo(Cursor cr_contact) {
		ContactInfo oContactInfo = null;
		
		try {
			oContactInfo = new ContactInfo();
			oContactInfo.setID(cr_contact.getString(0));
			oContactInfo.setName(cr_contact.getString(1));
			oContactInfo.setSortLetter(cr_contact.getString(2));
			oContactInfo.setUserType(cr_contact.getInt(3));
			oContactInfo.setSex(cr_contact.getString(4));
			oContactInfo.setHeadImgUrl(cr_contact.getString(5));
			oContactInfo.setUserMobile(cr_contact.getString(6));
			oContactInfo.setSignature(cr_contact.getString(7));
			oContactInfo.setShortMobile(cr_contact.getString(8)); 
			oContactInfo.setManageOrTeach(cr_contact.getString(10));
			oContactInfo.setClassName(cr_contact.getString(12));			
			oContactInfo.setSchoolName(cr_contact.getString(14));			
			oContactInfo.setRemark(cr_contact.getString(16));			
		} catch (Exception e) {
			oContactInfo = null;
			MyExceptionHelper.printStackTrace(e);
		}
		
		return oContactInfo;
	}
	
	/**
	 * Normalizes and stores one contact. Sex "0" or "1" becomes a label, and a blank head image
	 * becomes a local placeholder. A remote image with a "/" is downloaded in the background into
	 * USER_DATA_HEAD under its last path segment, which keeps the leading slash: ".../a/b.png"
	 * becomes USER_DATA_HEAD + "/b.png". The stored URL stays remote.
	 */
	protected void addContactInfo(String userCode,
			String userName,
			int userType,
			String sex,
			String headImgUrl, 
			String telephone,
			String signature,
			String shortMobile,
			String birthday,
			String manageOrTeach,
			String classCode,
			String className,
			String schoolCode,
			String schoolName, 
			String childCode, 
			String remark) {
		
		if (sex.equals("0")) {
			sex = "男";
		} else if (sex.equals("1")) {
			sex = "女";
		}
		
		if (MyUtils.isBlank(headImgUrl)) {
			if (sex.equals("男")) {
				headImgUrl = "Local:man";
			} else {
				headImgUrl = "Local:woman";
			}
		} else {
			if (!headImgUrl.startsWith("Local:")) {
				if (headImgUrl.contains("/")) {
					String fileName = headImgUrl.substring(headImgUrl.lastIndexOf("/"));
					downloadFileAsync(headImgUrl, APP_DATA.USER_DATA_HEAD + fileName);						
				}				
			}
		}
		
		// Value order must match the createContactTable columns; the sort letter is derived from
		// the name so ContactsGetList can order by it.
		Object[] values = {userCode, 
				userName,
				getSortLetter(userName),
				userType,
				sex, 
				headImgUrl, 
				telephone, 
				signature, 
				shortMobile, 
				birthday, 
				manageOrTeach, 
				classCode, 
				className, 
				schoolCode, 
				schoolName, 
				childCode, 
				remark};
		insertSingleData("ContactTable1", values, true);
	}
	
	/**
	 * Lists contacts for a child. The child's class comes first as a pseudo-contact, followed by
	 * that child's teachers sorted by SortLetter. A blank ChildCode skips the class entry and
	 * returns every contact row, so a teacher linked to two children appears twice. Result stays 5
	 * when the list is empty.
	 */
	public Map<String, Object> ContactsGetList(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 5;
		result.put("Result", iResult);
		
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		
		String childCode = "" + data.get("ChildCode");
		Cursor cr_child;
		if (!MyUtils.isBlank(childCode)) {
			cr_child = queryData("ChildTable", "ChildCode=" + DatabaseUtils.sqlEscapeString(childCode), 
					"", "");
			if (cr_child != null && cr_child.getCount() > 0) {
				while (cr_child.moveToNext()) {
					try {
						ChildInfo childInfo = parseChildInfo(cr_child);
						
						// The class entry reuses ContactInfo, with the class code as its id and
						// the system icon.
						ContactInfo item1 = new ContactInfo();
						item1.setID(childInfo.getClassCode());
						item1.setName(childInfo.getClassName());
						item1.setHeadImgUrl("Local:system");
						list.add(item1);
					} catch (Exception e) {
						MyExceptionHelper.printStackTrace(e);
					}
				}				
			}
			if (cr_child != null) {
				cr_child.close();
			}
		}

		String condition = "";
		if (!MyUtils.isBlank(childCode)) {
			condition = "ChildCode=" + DatabaseUtils.sqlEscapeString(childCode);
		}
		Cursor cr_contact = queryData("ContactTable1", 
				condition, 
				"SortLetter ASC", "");
		if (cr_contact != null && cr_contact.getCount() > 0) {
			while (cr_contact.moveToNext()) {
				try {
					ContactInfo oContactInfo = parseContactInfo(cr_contact);
					if (oContactInfo != null) {
						list.add(oContactInfo);
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
		}
		if (cr_contact != null) {
			cr_contact.close();
		}
		
		if (list.size() > 0) {
			iResult = 0;
			result.put("Result", iResult);
			result.put("List", list);				
		}
		
		return result;
	}

	/**
	 * ChildCode is the only key, so inserting a child again targets the same row. Column order
	 * must match addChildInfo's values and parseChildInfo's indexes.
	 */
	private void createChildTable() {
		String columns = "ChildCode VARCHAR(1) PRIMARY KEY," +
				"ChildName NVARCHAR(2)," + 
				"SortLetter VARCHAR(1)," + 
				"Sex NVARCHAR(2)," + 
				"HeadImgUrl VARCHAR(1)," + 
				"Telephone VARCHAR(1)," + 
				"Signature NVARCHAR(1)," + 
				"Birthday VARCHAR(1)," + 
				"WatchSN VARCHAR(1)," + 
				"WatchPhone VARCHAR(1)," + 
				"ClassCode VARCHAR(1)," + 
				"ClassName NVARCHAR(2)," + 
				"GradeCode VARCHAR(1)," + 
				"GradeName NVARCHAR(2)," + 
				"SchoolCode VARCHAR(1)," + 
				"SchoolName NVARCHAR(2)," + 
				"FlowerCount INTEGER," + 
				"StarCount INTEGER," + 
				"CardID VARCHAR(1)," + 
				"Remark NVARCHAR(2)";		
		
		createTable("ChildTable", columns);
	}
		
	/**
	 * Normalizes and stores one child. Unlike addContactInfo, any remote head image is downloaded
	 * without first checking for a "/": a URL with none makes lastIndexOf return -1, and
	 * substring(-1) throws out of this method. Telephone is always stored empty.
	 */
	protected void addChildInfo(String childCode, String childName, String sex, String birthday, 
			String headImgUrl, String signature, String watchPhone, String watchSN, String classCode, 
			String className, String gradeCode, String gradeName, String schoolCode, String schoolName, 
			int flowerCnt, int starCnt, String cardID, String remark) {
		if (sex.equals("0")) {
			sex = "男";
		} else if (sex.equals("1")) {
			sex = "女";
		}
		
		if (MyUtils.isBlank(headImgUrl)) {
			if (sex.equals("男")) {
				headImgUrl = "Local:boy";
			} else {
				headImgUrl = "Local:girl";
			}
		} else {
			if (!headImgUrl.startsWith("Local:")) {
				String fileName = headImgUrl.substring(headImgUrl.lastIndexOf("/"));
				downloadFileAsync(headImgUrl, APP_DATA.USER_DATA_HEAD + fileName);						
			}
		}
		
		// watchSN is placed before watchPhone here, in column order, although the parameters
		// arrive the other way round.
		Object[] values = {childCode, 
				childName,
				getSortLetter(childName),
				sex, 
				headImgUrl, 
				"", 
				signature, 
				birthday, 
				watchSN, 
				watchPhone, 
				classCode, 
				className, 
				gradeCode, 
				gradeName, 
				schoolCode, 
				schoolName, 
				flowerCnt,
				starCnt,
				cardID, 
				remark};
		insertSingleData("ChildTable", values, true);
	}
	
	/**
	 * Reads a child by column position, skipping SortLetter (2) and Telephone (5); any read
	 * failure returns null.
	 */
	private ChildInfo parseChildInfo(Cursor cr_child) {
		ChildInfo oChildInfo = null;
		
		try {
			oChildInfo = new ChildInfo();
			oChildInfo.setID(cr_child.getString(0));
			oChildInfo.setName(cr_child.getString(1));
			oChildInfo.setSex(cr_child.getString(3));
			oChildInfo.setHeadImgUrl(cr_child.getString(4));
			oChildInfo.setSignature(cr_child.getString(6));
			oChildInfo.setBirthday(cr_child.getString(7));
			oChildInfo.setWatchSN(cr_child.getString(8));
			oChildInfo.setWatchPhone(cr_child.getString(9));
			oChildInfo.setClassCode(cr_child.getString(10));
			oChildInfo.setClassName(cr_child.getString(11));
			oChildInfo.setGradeCode(cr_child.getString(12));
			oChildInfo.setGradeName(cr_child.getString(13)); 
			oChildInfo.setSchoolCode(cr_child.getString(14)); 
			oChildInfo.setSchoolName(cr_child.getString(15)); 
			oChildInfo.setFlowerCount(cr_child.getInt(16)); 
			oChildInfo.setStarCount(cr_child.getInt(17)); 
			oChildInfo.setCardID(cr_child.getString(18));
			oChildInfo.setRemark(cr_child.getString(19));
		} catch (Exception e) {
			oChildInfo = null;
			MyExceptionHelper.printStackTrace(e);
		}
		
		return oChildInfo;
	}	
	
	/**
	 * Lists all children and checks the one whose id matches CurChildInfo. List is set even when
	 * empty, but Result becomes 0 only with at least one child. A missing CurChildInfo throws
	 * before the query, leaving Result 5 and no List.
	 */
	public Map<String, Object> ChildGetList() {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 5;
		result.put("Result", iResult);
		
		try {
			JSONObject curChildObject = new JSONObject(MyUtils.getSharedPreference(service).getString("CurChildInfo", ""));
			String curChildCode = curChildObject.getString("ChildCode");
			
			List<ChildInfo> list = new ArrayList<ChildInfo>();
			Cursor cr_child = queryData("ChildTable", "", "", "");
			if (cr_child != null && cr_child.getCount() > 0) {
				while (cr_child.moveToNext()) {
					try {
						ChildInfo childInfo = parseChildInfo(cr_child);
						if (childInfo != null) {
							if (childInfo.getID().equals(curChildCode)) {
								childInfo.setCheck(true);
							}
							list.add(childInfo);
						}						
					} catch (Exception e) {
						MyExceptionHelper.printStackTrace(e);
					}
				}
			}
			if (cr_child != null) {
				cr_child.close();
			}
			result.put("List", list);
			if (list.size() > 0) {
				iResult = 0;
				result.put("Result", iResult);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}		
		
		return result;
	}
	
	/**
	 * Looks up a child by the StudentCode key. Because ChildCode is the primary key, at most one
	 * row matches. Result becomes 0 before parsing, so Data can be null with Result 0 if
	 * parseChildInfo fails.
	 */
	public Map<String, Object> ChildGetInfo(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 6;
		result.put("Result", iResult);
		
		String childCode = "" + data.get("StudentCode");
		
		Cursor cr_child = queryData("ChildTable", "ChildCode=" + DatabaseUtils.sqlEscapeString(childCode), "", "");
		if (cr_child != null && cr_child.getCount() > 0) {
			while (cr_child.moveToNext()) {
				try {
					iResult = 0;
					result.put("Result", iResult);
					result.put("Data", parseChildInfo(cr_child));
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
		}		
		if (cr_child != null) {
			cr_child.close();
		}
		
		return result;
	}
	
	/**
	 * Changes only the CurChildInfo preference; the tables are untouched. A missing ChildInfo
	 * throws inside the try and leaves Result 6.
	 */
	public Map<String, Object> ChildSwitch(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 6;
		result.put("Result", iResult);
		
		ChildInfo childInfo = (ChildInfo) data.get("ChildInfo");
		
		try {
			if (saveCurChildInfo(childInfo.getID(), 
					childInfo.getName(), 
					childInfo.getClassCode(), 
					childInfo.getClassName(), 
					childInfo.getSchoolCode(), 
					childInfo.getSchoolName(), 
					childInfo.getWatchSN(), 
					childInfo.getWatchPhone(),
					childInfo.getHeadImgUrl(),
					childInfo.getFlowerCount(),
					childInfo.getStarCount())) {
				iResult = 0;
				result.put("Result", iResult);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Fetches the video list for a school and class. School code "101" is sent as "722" with an
	 * empty class, and its result is capped at three entries. Entries of Type 1 are kept only if
	 * the camera list fetched through EzvizAPI has a matching camera id, and they get a DeviceId.
	 * All other entries are kept as they come.
	 */
	public Map<String, Object> BabyOnlineGetList(Map<String, Object> data) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 5;
		result.put("Result", iResult);	
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> templist = new ArrayList<Map<String, Object>>();
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			
			String schoolCode = "" + data.get("SchoolCode");
			String classCode = "" + data.get("ClassCode");
			if (!MyUtils.isBlank(schoolCode)) {
				if (schoolCode.equals("101")) {
					param.put("SchoolCode", "722");
					param.put("ClassCode", "");
				} else {
					param.put("SchoolCode", schoolCode);
					param.put("ClassCode", classCode);
				}
				
				String requestStr = makeWebCommand("Video?", param, "");
				String response = MyJSONHelper.getResponse(requestStr);
				if (!MyUtils.isBlank(response)) {
					MyLogger.d(DEBUG, TAG, "BabyOnlineGetList, response=" + response);
					JSONObject jsonObjectAll = new JSONObject(response);
					int iErrorCode = jsonObjectAll.getInt("Result");
					if (iErrorCode == 1) {
						boolean bHasHaiKang = false;
						JSONArray jsonArray = jsonObjectAll.getJSONArray("Rows");
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							MyLogger.d(DEBUG, TAG, "BabyOnlineGetList, jsonObject=" + jsonObject.toString());
							
							Map<String, Object> item = new HashMap<String, Object>();
							addIntValue(item, "ID", jsonObject, "id", 0);
							// addIntValue's return value is compared with 1. Each Type 1 entry
							// overwrites APP_DATA.HAIKANG_TOKEN with its BindPhone field, stored
							// as AccessToken, so the last such entry's value is the token used for
							// the camera query.
							if (1 == addIntValue(item, "Type", jsonObject, "Type", 0)) {
								bHasHaiKang = true;
								APP_DATA.HAIKANG_TOKEN = addItemValue(item, "AccessToken", jsonObject, "BindPhone");								
							}
							addItemValue(item, "SN", jsonObject, "SN");
							addItemValue(item, "Title", jsonObject, "Name");
							addItemValue(item, "IP", jsonObject, "VideoHost");
							addIntValue(item, "Port", jsonObject, "VideoPort", 80);
							addItemValue(item, "UserName", jsonObject, "VideoUserName");
							addItemValue(item, "Password", jsonObject, "VideoPassword");
							templist.add(item);
						}
						
						if (bHasHaiKang) {
							List<CameraInfo> haiKangList = new ArrayList<CameraInfo>();								
							if (ConnectionDetector.isNetworkAvailable(service)) {
								int itemCnt = 0;
								List<CameraInfo> tempHaiKangList;
								try {
									// Pages through cameras 20 at a time, starting from page 0.
									// Later pages use itemCnt / 20: after one full page of 20, the
									// start is 1, and after 40 it is 2. The loop stops on an empty
									// page or on one shorter than 20.
									do {
										GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
										getCameraInfoList.setPageSize(20);
										if (itemCnt == 0) {
											getCameraInfoList.setPageStart(0);
										} else {
											getCameraInfoList.setPageStart(itemCnt / 20);
										}
										
										EzvizAPI mEzvizAPI = EzvizAPI.getInstance();
										mEzvizAPI.setAccessToken(APP_DATA.HAIKANG_TOKEN);
										tempHaiKangList = mEzvizAPI.getCameraInfoList(getCameraInfoList);																					
										if (tempHaiKangList.size() <= 0) {
											break;
										}
										itemCnt += tempHaiKangList.size();
										haiKangList.addAll(tempHaiKangList);
									} while (tempHaiKangList.size() >= 20);
								} catch (BaseException e) {
									MyExceptionHelper.printStackTrace(e);
									result.put("Result", 6);
									result.put("ErrMsg", "平台错误, 错误代码:"+ e.getErrorCode());									
								} catch (Exception e) {
									MyExceptionHelper.printStackTrace(e);
									result.put("Result", 6);
									result.put("ErrMsg", "未知错误");									
								}
								
							}
							
							for (Map<String, Object> item : templist) {
								if (((Integer)item.get("Type")).intValue() == 1) {
									for (int i = 0; i < haiKangList.size(); i++) {
										CameraInfo cameraInfo = haiKangList.get(i);
										String cameraID = "" + item.get("SN");
										if (cameraID.equals(cameraInfo.getCameraId())) {
											item.put("DeviceId", cameraInfo.getDeviceId());
											list.add(item);									
											break;
										}
									}
								} else {
									list.add(item);
								}
								
								// The cap is checked after each entry, so at most three entries
								// are kept for school "101".
								if (schoolCode.equals("101") && list.size() == 3) {
									break;
								}
							}
						} else {
							list.addAll(templist);
						}
					}					
				} else {
					// A blank server response is reported as a server access failure.
					result.put("Result", 6);
					result.put("ErrMsg", "访问服务器失败");					
				}
			}			
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		// Any non-empty list resets Result to 0, even after a camera error; that error's ErrMsg
		// stays in the map.
		if (list.size() > 0) {
			templist.clear();
			
			iResult = 0;
			result.put("Result", iResult);
			result.put("List", list);
		}
		
		return result;
	}
	
	/**
	 * Queues an honor submission and returns at once with Result 0; the upload and post happen
	 * later in HonorSending. ImageList is copied into a new list that replaces the caller's entry,
	 * or an empty list when none is given, so the task always has a non-null list.
	 */
	public Map<String, Object> HonorSend(Map<String, Object> param) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 6;
		result.put("Result", iResult);
		 
		try {
			List<PictureInfo> imageList = new ArrayList<PictureInfo>();
			if (param.get("ImageList") != null) {
				imageList.addAll((List<PictureInfo>)param.get("ImageList"));
			}
			
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();			
			param.put("ImageList", imageList);			
			taskList.add(new ServiceTask(ServiceTask.HONOR_SENDING, param));
			TaskService.AddToTaskQuene(false, taskList);
			
			iResult = 0;
			result.put("Result", iResult);
			result.put("ErrMsg", "请求已提交,后台处理中...");
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Runs a queued honor submission while showing a progress notification. Without a UserCode
	 * preference it does nothing and returns 6. Pictures are uploaded first, then the form is
	 * posted to the RY endpoint. The notification is hidden on every exit.
	 */
	public Map<String, Object> HonorSending(Map<String, Object> param) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 6;
		result.put("Result", iResult);
		
		try {
			String notificationTitle = "提交奖励记录";
			
			String userCode = MyUtils.getSharedPreference(service).getString("UserCode", "");
			if (!MyUtils.isBlank(userCode)) {
				showActionNotification(R.drawable.ic_launcher,
						notificationTitle,
						service.getString(R.string.app_name),
						"0%", null, 0);
				
				boolean postPicSuccess = true;
				String picUrl = "";
				try {
					if (param.get("ImageList") != null) {
						List<PictureInfo> imageList = (List<PictureInfo>)param.get("ImageList");
						picUrl = uploadHonorPicture(notificationTitle, imageList);
						// uploadHonorPicture returns either URLs starting with "http:" or an error
						// text. Any non-blank value not starting with "http:" is taken as the
						// error message, and the post is skipped. An empty value means no picture,
						// and the post goes ahead with an empty picurl.
						if (!MyUtils.isBlank(picUrl) && !picUrl.startsWith("http:")) {
							postPicSuccess = false;
							result.put("ErrMsg", picUrl);
						}						
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
					postPicSuccess = false;
					result.put("ErrMsg", "上传图片出错");
				}
				
				if (postPicSuccess) {
					try {
						updateActionPercent(R.drawable.ic_launcher, 
								notificationTitle,
								90, "正在发布...", null, 0);
						
						List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
						postParam.add(new BasicNameValuePair("reqTarget", "sendParent"));
						postParam.add(new BasicNameValuePair("typeid", param.get("TypeID") + ""));
						postParam.add(new BasicNameValuePair("usertype", "2"));
						postParam.add(new BasicNameValuePair("usercode", userCode));
						postParam.add(new BasicNameValuePair("studentcode", param.get("ChildCode") + ""));
						postParam.add(new BasicNameValuePair("schoolcode", param.get("SchoolCode") + ""));
						postParam.add(new BasicNameValuePair("picurl", picUrl));
						postParam.add(new BasicNameValuePair("typeinfo", param.get("Content") + ""));					
						
						String strResult = MyHttpUtils.httpPost(APP_DEFINE.SERVICE_API_PATH + "RY", postParam);
						if (!MyUtils.isBlank(strResult)) {
							MyLogger.d(DEBUG, TAG, "HonorSending, result=" + strResult);
							
							// The response is a JSON string wrapped in quotes with its inner
							// quotes escaped. The outer characters are dropped and each \" becomes
							// ". For example, the wrapped text "{\"Result\":1}" becomes
							// {"Result":1}. Any Result above 0 counts as success.
							String tempStr = strResult.substring(1, strResult.length() - 1).replace("\\\"", "\"");
							MyLogger.d(DEBUG, TAG, "HonorSending, result=" + tempStr);
							
							JSONObject jsonObject = new JSONObject(tempStr);
							if (jsonObject.getInt("Result") > 0) {
								iResult = 0;
								result.put("Result", iResult);
								result.put("ErrMsg", notificationTitle + " 发送成功");								
							} else {
								result.put("ErrMsg", jsonObject.get("Message") + "");
								updateActionPercent(R.drawable.ic_launcher, 
										notificationTitle, 99, "发布失败", null, 0);
							}
						} else {
							// A blank response leaves Result 6 and sets no ErrMsg.
							MyLogger.d(DEBUG, TAG, "HonorSending, result=null");
						}
					} catch (Exception e) {
						MyExceptionHelper.printStackTrace(e);
						MyLogger.d(DEBUG, TAG, "HonorSending, result=奖励发布失败");
						result.put("ErrMsg", "奖励发布失败");
					}
				}								
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			hideActionNotification();
		}
		
		// This runs on every path; after the outer catch the notification is hidden twice.
		hideActionNotification();
		return result;
	}
	
	/**
	 * Uploads pictures one at a time. Progress steps are i * 30 percent, so 0, 30 and 60 for three
	 * images. A blank location or name stops the loop. Each picture is saved as a 1080-bounded
	 * JPEG in the notice cache, then uploaded. Successful URLs are joined with commas. An upload
	 * answer not starting with "http:" replaces everything gathered so far and stops the loop, so
	 * the caller sees only that text. An exception skips just that picture.
	 */
	@Override
	protected String uploadHonorPicture(String noticeTitle, List<PictureInfo> imageList) {
		String picUrl = "";
		for (int i = 0; i < imageList.size(); i++) {
			try {
				PictureInfo picItem = imageList.get(i);
				
				String srcFile = "" + picItem.getLocation();
				String desFileName = "" + picItem.getName();
				MyLogger.d(DEBUG, TAG, "HonorSending, image" + i);
				MyLogger.d(DEBUG, TAG, "HonorSending, srcFile=" + srcFile);
				MyLogger.d(DEBUG, TAG, "HonorSending, desFileName=" + desFileName);
				if (MyUtils.isBlank(srcFile) || MyUtils.isBlank(desFileName)) {
					break;
				}
				
				updateActionPercent(R.drawable.ic_launcher, 
						noticeTitle, i * 30, 
						"正在上传图片" + (i + 1) + "...", null, 0);
				
				String cacheFilePath = APP_DATA.USER_DATA_CACHE_NOTICE + "/" + desFileName;
				// A file already in the cache path is uploaded as is. Any other source first has
				// its permissions changed through a chmod process, which is awaited, and is then
				// rescaled into the cache.
				if (!srcFile.equals(cacheFilePath)) {
					String command[] = {"chmod", "777", srcFile};
					ProcessBuilder builder = new ProcessBuilder(command);
					Process process = builder.start();
					process.waitFor();
					process.destroy();
					MyPictureHelper.saveBitmap(cacheFilePath, MyPictureHelper.getPicFromLocal(srcFile, 1080, 1080),
							Bitmap.CompressFormat.JPEG, 100);
				}
							
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("fileName", desFileName);
				param.put("resType", 4);
				String newData = uploadFile(APP_DEFINE.SERVICE_PATH + "api/MidSchoolUploadApi", 
						cacheFilePath,
						"image/pjpeg", desFileName, param).replace("\"", "");
				
				if (MyUtils.isBlank(newData) || !newData.startsWith("http:")) {
					picUrl = "" + newData;
					break;
				} else {
					if (!MyUtils.isBlank(picUrl)) {
						picUrl += ",";
					}
					picUrl += newData;
				}
			} catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}
		}
		
		return picUrl;
	}	
	
	/**
	 * Builds the main screen, using the "Style" preference (default 2). Style 1 gives a
	 * conversation list: two fixed notice entries (category ":1:") and alert entries (":0:"), each
	 * with its newest title and unread count, followed by the real chats from getChatList. Any
	 * other style gives a fixed menu of FaXianInfo entries, which needs both CurUserInfo and
	 * CurChildInfo.
	 */
	public Map<String, Object> MainGetList() {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 5;
		result.put("Result", iResult);
		
		int chatStyle = MyUtils.getSharedPreference(service).getInt("Style", 2);
		if (chatStyle == 1) {
			List<ChatInfo> list = new ArrayList<ChatInfo>();
			
			ChatInfo item1 = new ChatInfo();
			item1.setChatUserCode("0");
			item1.setChatUserName("校园通知");
			item1.setChatUserType(5);
			item1.setChatUserHeadImgUrl("Local:system");
			// The category id is matched as a colon-delimited token inside NoticeCategoryID.
			// Ordering by time descending with the "0,1" limit returns only the newest notice.
			Cursor cr_notice1 = queryData("NoticeDetailTable5", 
					"NoticeCategoryID like '%:1:%'", 
					"NoticeTime DESC", "0,1");
			if (cr_notice1 != null && cr_notice1.getCount() > 0) {
				NoticeInfo oNoticeInfo;
				while (cr_notice1.moveToNext()) {
					oNoticeInfo = parseNoticeInfo(cr_notice1);
					item1.setLastChatInfo(oNoticeInfo.getTitle());
					item1.setLastChatTime(oNoticeInfo.getTime());
				}
			} else {
				item1.setLastChatInfo("<暂无内容>");
			}
			if (cr_notice1 != null) {
				cr_notice1.close();
			}
			
			// A notice counts as unread when its NoticeStatus JSON text contains "HasRead":0; the
			// number of matching rows becomes the unread count.
			Cursor cr_notice2 = queryData("NoticeDetailTable5", 
					"NoticeCategoryID like '%:1:%'"
							+ "AND NoticeStatus like '%\"HasRead\":0%'" , 
					"", "");
			if (cr_notice2 != null) {
				item1.setNewMsgCnt(cr_notice2.getCount());
			}
			if (cr_notice2 != null) {
				cr_notice2.close();
			}
			list.add(item1);			
			
			ChatInfo item2 = new ChatInfo();
			item2.setChatUserCode("0");
			item2.setChatUserName("温馨提示");
			item2.setChatUserType(5);
			item2.setChatUserHeadImgUrl("Local:system");
			Cursor cr_alert1 = queryData("NoticeDetailTable5", 
					"NoticeCategoryID like '%:0:%'", 
					"NoticeTime DESC", "0,1");
			if (cr_alert1 != null && cr_alert1.getCount() > 0) {
				NoticeInfo oNoticeInfo;
				while (cr_alert1.moveToNext()) {
					oNoticeInfo = parseNoticeInfo(cr_alert1);
					item2.setLastChatInfo(oNoticeInfo.getTitle());
					item2.setLastChatTime(oNoticeInfo.getTime());
				}
			} else {
				item2.setLastChatInfo("<暂无内容>");
			}
			if (cr_alert1 != null) {
				cr_alert1.close();
			}
			
			Cursor cr_alert2 = queryData("NoticeDetailTable5", 
					"NoticeCategoryID like '%:0:%'"
							+ "AND NoticeStatus like '%\"HasRead\":0%'" , 
					"", "");
			if (cr_alert2 != null) {
				item2.setNewMsgCnt(cr_alert2.getCount());
			}
			if (cr_alert2 != null) {
				cr_alert2.close();
			}
			list.add(item2);
			
			// The real conversations are appended after the two fixed entries, so these always
			// come first.
			getChatList(list, "");
			
			if (list.size() > 0) {
				result.put("List", list);
				iResult = 0;
				result.put("Result", iResult);
			}
		} else {
			try {
				SharedPreferences sp = MyUtils.getSharedPreference(service);					

				JSONObject userInfo = new JSONObject(sp.getString("CurUserInfo", ""));
				String userCode = userInfo.getString("UserCode");
				JSONObject currentChildInfo = new JSONObject(sp.getString("CurChildInfo", ""));
				
				List<FaXianInfo> list = new ArrayList<FaXianInfo>();
				
				FaXianInfo item1 = new FaXianInfo();
				item1.setID("2000");
				item1.setName("校园通知");
				item1.setDisplayMode(1);
				item1.setIsDisplay(1);
				item1.setParentID("0");
				// "Local:" targets open screens inside the app with DisplayMode 1. Entries with
				// DisplayMode 2 carry web addresses, with the parent code and the current child's
				// code appended.
				item1.setTargetUrl("Local:Notice");
				item1.setIconUrl("Local:" + R.drawable.xiaoyuantongzhi);
				Cursor cr_notice = queryData("NoticeDetailTable5", 
						"NoticeCategoryID like '%:1:%'"
								+ "AND NoticeStatus like '%\"HasRead\":0%'" , "", "");
				if (cr_notice != null) {
					item1.setNewMsgCnt(cr_notice.getCount());
				}
				if (cr_notice != null) {
					cr_notice.close();
				}
				list.add(item1);
				
				FaXianInfo item2 = new FaXianInfo();
				item2.setID("2001");
				item2.setName("温馨提示");
				item2.setDisplayMode(1);
				item2.setIsDisplay(1);
				item2.setParentID("0");
				item2.setTargetUrl("Local:Alert");
				item2.setIconUrl("Local:" + R.drawable.wenxintishi);
				Cursor cr_alert = queryData("NoticeDetailTable5", 
						"NoticeCategoryID like '%:0:%'"
								+ "AND NoticeStatus like '%\"HasRead\":0%'" , "", "");
				if (cr_alert != null) {
					item2.setNewMsgCnt(cr_alert.getCount());
				}
				if (cr_alert != null) {
					cr_alert.close();
				}
				list.add(item2);
				
				FaXianInfo item3 = new FaXianInfo();
				item3.setID("2004");
				item3.setName("沟通");
				item3.setDisplayMode(1);
				item3.setIsDisplay(1);
				item3.setParentID("0");
				item3.setTargetUrl("Local:Chat");
				item3.setIconUrl("Local:" + R.drawable.ic_discovery_chat);
				// The chat entry's unread count is the same total that the incoming message
				// handlers return as TotalNewMsgCnt.
				item3.setNewMsgCnt(getTotalNewMsgCnt());
				list.add(item3);

				FaXianInfo item4 = new FaXianInfo();
				item4.setID("2005");
				item4.setName("考勤记录");
				item4.setDisplayMode(2);
				item4.setIsDisplay(1);
				item4.setParentID("0");
				item4.setTargetUrl("http://www.campus-service.example/teacher_mobile/reach_student_tj_parent?parent_code=" 
						+ userCode 
						+ "&student_code=" + currentChildInfo.getString("ChildCode"));
				item4.setIconUrl("Local:" + R.drawable.kaoqinjilu);
				list.add(item4);
				
				FaXianInfo item5 = new FaXianInfo();
				item5.setID("2007");
				item5.setName("请假系统");
				item5.setDisplayMode(1);
				item5.setIsDisplay(1);
				item5.setParentID("0");
				item5.setTargetUrl("Local:AskLeave");
				item5.setIconUrl("Local:" + R.drawable.qingjiaxitong);
				list.add(item5);

				FaXianInfo itemRY = new FaXianInfo();
				itemRY.setID("2007");
				itemRY.setName("荣誉系统");
				itemRY.setDisplayMode(1);
				itemRY.setIsDisplay(1);
				itemRY.setParentID("0");
				itemRY.setTargetUrl("Local:Honor");
				itemRY.setIconUrl("Local:" + R.drawable.ic_main_honor);
				list.add(itemRY);
				
				FaXianInfo item6 = new FaXianInfo();
				item6.setID("2008");
				item6.setName("服务");
				item6.setDisplayMode(2);
				item6.setIsDisplay(1);
				item6.setParentID("0");
				item6.setTargetUrl("http://www.campus-service.example/service/index_parent?parent_code=" 
						+ userCode
						+ "&student_code=" + currentChildInfo.getString("ChildCode"));
				item6.setIconUrl("Local:" + R.drawable.ic_main_service);
				list.add(item6);
				
				// The menu is fixed and never empty, so Result is 0 unless building it throws.
				if (list.size() > 0) {
					result.put("List", list);
					iResult = 0;
					result.put("Result", iResult);
				}
			} catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the four honor menu entries for the current child: home performance, honor record,
	 * class ranking and classmates. Each entry's ModelParams is a JSON string of values that its
	 * target screen reads. The counts come from CurChildInfo, which HonorGetStudentInfo keeps up
	 * to date. A missing CurUserInfo or CurChildInfo leaves Result 5.
	 */
	public Map<String, Object> HonorGetModelList() {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 5;
		result.put("Result", iResult);
		
		try {
			SharedPreferences sp = MyUtils.getSharedPreference(service);

			String userCode = new JSONObject(sp.getString("CurUserInfo", "")).getString("UserCode");
			JSONObject curChildInfo = new JSONObject(sp.getString("CurChildInfo", ""));
			String schoolCode = curChildInfo.getString("SchoolCode");
			
			List<FaXianInfo> list = new ArrayList<FaXianInfo>();
			
			FaXianInfo item1 = new FaXianInfo();
			item1.setID("3001");
			item1.setName("家庭表现");
			item1.setDisplayMode(1);
			item1.setIsDisplay(1);
			item1.setParentID("0");
			item1.setTargetUrl("Local:Honor:SendStudent");
			item1.setIconUrl("Local:" + R.drawable.ic_honor_jiatingbiaoxian);
			
			JSONObject item1ModelParams = new JSONObject();
			item1ModelParams.put("StudentCode", curChildInfo.getString("ChildCode"));
			item1ModelParams.put("StudentName", curChildInfo.getString("ChildName"));
			item1ModelParams.put("SchoolCode", schoolCode);
			item1ModelParams.put("HonorGroupID", 3);
			item1.setModelParams(item1ModelParams.toString());
			
			list.add(item1);
			
			
			FaXianInfo item2 = new FaXianInfo();
			item2.setID("3002");
			item2.setName("荣誉记录");
			item2.setDisplayMode(1);
			item2.setIsDisplay(1);
			item2.setParentID("0");
			item2.setTargetUrl("Local:Honor:HonorList_Personal");
			item2.setIconUrl("Local:" + R.drawable.ic_jilu);
						
			JSONObject item2ModelParams = new JSONObject();
			item2ModelParams.put("DisplayTitle", curChildInfo.getString("ChildName") + "的荣誉记录");
			item2ModelParams.put("StudentCode", curChildInfo.getString("ChildCode"));
			item2ModelParams.put("StudentName", curChildInfo.getString("ChildName"));
			item2ModelParams.put("HeadImageUrl", curChildInfo.getString("HeadImgUrl"));
			item2ModelParams.put("ClassCode", curChildInfo.getString("ClassCode"));
			item2ModelParams.put("ClassName", curChildInfo.getString("ClassName"));
			item2ModelParams.put("SchoolCode", curChildInfo.getString("SchoolCode"));
			item2ModelParams.put("FlowerCount", curChildInfo.getInt("FlowerCount"));
			item2ModelParams.put("StarCount", curChildInfo.getInt("StarCount"));
			item2.setModelParams(item2ModelParams.toString());
			
			list.add(item2);
			
			
			FaXianInfo item3 = new FaXianInfo();
			item3.setID("3003");
			item3.setName("排行榜");
			item3.setDisplayMode(1);
			item3.setIsDisplay(1);
			item3.setParentID("0");
			item3.setTargetUrl("Local:Honor:Rank");
			item3.setIconUrl("Local:" + R.drawable.ic_honor_paihangbang);
			
			JSONObject item3ModelParams = new JSONObject();
			item3ModelParams.put("DisplayTitle", curChildInfo.getString("ChildName") + "的班级排行");
			// The ranking address passes the parent's UserCode as teacher_code, together with the
			// school code.
			item3ModelParams.put("TargetUrl", "http://www.campus-service.example/student_ry/ranking_class?teacher_code="
					+ userCode + "&school_code=" + schoolCode);
			item3ModelParams.put("ClassCode", curChildInfo.getString("ClassCode"));
			item3.setModelParams(item3ModelParams.toString());

			list.add(item3);
			
			
			FaXianInfo item4 = new FaXianInfo();
			item4.setID("3004");
			item4.setName("同班同学");
			item4.setDisplayMode(1);
			item4.setIsDisplay(1);
			item4.setParentID("0");
			item4.setTargetUrl("Local:Honor:HonorList_Class");
			item4.setIconUrl("Local:" + R.drawable.ic_jilu);
			
			JSONObject item4ModelParams = new JSONObject();
			item4ModelParams.put("DisplayTitle", curChildInfo.getString("ChildName") + "的同班同学");
			item4ModelParams.put("SchoolCode", schoolCode);
			item4ModelParams.put("StudentCode", curChildInfo.getString("ChildCode"));
			item4ModelParams.put("ClassCode", curChildInfo.getString("ClassCode"));
			item4ModelParams.put("StudnetName", curChildInfo.getString("ChildName"));
			item4ModelParams.put("ClassName", curChildInfo.getString("ClassName"));
			item4ModelParams.put("SchoolName", curChildInfo.getString("SchoolName"));
			item4.setModelParams(item4ModelParams.toString());
			
			list.add(item4);
			
			if (list.size() > 0) {
				result.put("List", list);
				iResult = 0;
				result.put("Result", iResult);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Finds a child by CardID. parseLoginResult stores every child with an empty CardID, and when
	 * several rows match, the last one read supplies StudentCode and StudentName.
	 */
	public Map<String, Object> HonorGetStudent(Map<String, Object> param) {
		Map<String, Object> result = new HashMap<String, Object>();
		int iResult = 6;
		result.put("Result", iResult);
		
		try {
			Cursor cr_child = queryData("ChildTable", 
					"CardID=" + DatabaseUtils.sqlEscapeString("" + param.get("CardID")), 
					"", "");
			if (cr_child != null && cr_child.getCount() > 0) {
				while (cr_child.moveToNext()) {
					try {
						ChildInfo childInfo = parseChildInfo(cr_child);
						iResult = 0;
						result.put("Result", iResult);
						result.put("StudentCode", childInfo.getID());	
						result.put("StudentName", childInfo.getName());	
					} catch (Exception e) {
						MyExceptionHelper.printStackTrace(e);
					}
				}				
			}
			if (cr_child != null) {
				cr_child.close();
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Refreshes one student's flower and star counts through getHonorStudentInfo and writes them
	 * to that student's ChildTable row. It then compares them with the counts in CurChildInfo.
	 * When they are equal, Result becomes 6. When they differ, the current child's honor list is
	 * fetched again and CurChildInfo gets the new counts. The comparison uses the current child
	 * even when StudentCode names another child.
	 */
	public Map<String, Object> HonorGetStudentInfo(Map<String, Object> param) {
		Map<String, Object> result = getHonorStudentInfo(param.get("StudentCode") + "");
		
		try {
			int iResult = (Integer) result.get("Result");
			if (iResult == 0) {
				int newFlowerCnt = (Integer) result.get("FlowerCount");
				int newStarCnt = (Integer) result.get("StarCount");
				
				updateData("ChildTable", 
						"FlowerCount=" + newFlowerCnt + "," + 
						"StarCount=" + newStarCnt, 
						"ChildCode=" + DatabaseUtils.sqlEscapeString("" + param.get("StudentCode")));		
								
				JSONObject curChildObject = new JSONObject(MyUtils.getSharedPreference(service).getString("CurChildInfo", ""));
				int oldFlowerCnt = curChildObject.getInt("FlowerCount");
				int oldStarCnt = curChildObject.getInt("StarCount");
				
				// Equal counts make Result 6 even though the lookup succeeded, so callers can tell
				// whether anything changed.
				if (newFlowerCnt == oldFlowerCnt && newStarCnt == oldStarCnt) {
					iResult = 6;
					result.put("Result", iResult);
				} else {
					getHonorList_Student(curChildObject.getString("ChildCode"), 
							curChildObject.getString("ClassCode"),
							0);
					
					curChildObject.put("FlowerCount", result.get("FlowerCount"));
					curChildObject.put("StarCount", result.get("StarCount"));
					MyUtils.getSharedPreference(service).edit()
							.putString("CurChildInfo", curChildObject.toString())
							.commit();
				}
			}			
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}	
		return result;
	}
}
