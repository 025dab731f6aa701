/*
 * Keeps the school data in the local database in step with the server and answers the app's notice
 * requests from it. Notices and alerts, whether loaded at login or pushed later, go through
 * noticeValues into NoticeDetailTable5. There each row holds a JSON NoticeStatus with HasRead and
 * a Replies list, and a composite NoticeCategoryID that listing, counting and marking read all
 * filter on. A reply is first written into that status and then sent later by a queued task
 * through NoticeReplying, which finds it again by its ReplyIndex. The discovery menu and honor
 * types are copied into their own tables, and honor counts are fetched on demand.
 */
package com.zensaro.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.NoticeInfo;
import com.zensaro.common.models.NoticeTypeInfo;
import com.zensaro.common.models.PictureInfo;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.MyInformationTypes;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * School part of the data layer: notices, discovery menu, honor system, the pupils' wristbands.
 */
public abstract class SchoolDataMgr extends DataMgr {

	// ---------------------------------------------------------------- notices

	/** The server's query types of the school data login loads besides the notices (none of MyInformationTypes fits them). */
	private static final int QUERY_FAXIAN_MENU = 506;
	private static final int QUERY_HONOR_TYPES = 507;
	private static final int QUERY_HONOR_COUNTS = 508;

	/** Fetches the school's notices and stores those not stored yet (unread). */
	protected void initNoticeList(String schoolCode, boolean bParent) {
		// Notices are trunk type 1 and keep an empty sender when the server sends none.
		storeNotices(schoolCode, 1, "");
	}

	/** Fetches the school's alerts and stores those not stored yet (unread); an alert with no sender is the school's. */
	protected void initAlertList(String schoolCode, String schoolName, boolean bParent) {
		// Alerts are trunk type 0, and the school name stands in for a blank SendUserName.
		storeNotices(schoolCode, 0, schoolName);
	}

	/** Stores the server's notices (trunkType 1) or alerts (0) of the school in NoticeDetailTable5; a stored one keeps its status. */
	private void storeNotices(String schoolCode, int trunkType, String defaultSender) {
		try {
			JSONObject request = new JSONObject();
			request.put("SchoolCode", schoolCode);
			request.put("TrunkType", trunkType);
			JSONObject answer = queryJSON(MyInformationTypes.GetNoticeXml, request);
			// A missing answer or any Result other than 1 leaves the table unchanged, since this
			// method never deletes rows.
			if (answer == null || answer.optInt("Result") != 1) {
				return;
			}
			JSONArray rows = answer.getJSONArray("Rows");
			for (int i = 0; i < rows.length(); i++) {
				// Where a row with the same key is already stored, CONFLICT_IGNORE leaves it
				// untouched, so a notice read earlier stays read and keeps its replies; only new
				// notices are added, unread.
				insertValues("NoticeDetailTable5", noticeValues(rows.getJSONObject(i), schoolCode, trunkType, defaultSender),
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (Exception e) {
			// Any failure, such as a missing Rows array or a row without NoticeID, stops the loop,
			// and the rows stored before it stay.
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** The NoticeDetailTable5 row of a server's notice, unread. */
	private ContentValues noticeValues(JSONObject notice, String schoolCode, int trunkType, String defaultSender) throws Exception {
		String sender = notice.optString("SendUserName");
		ContentValues values = new ContentValues();
		values.put("NoticeID", notice.getString("NoticeID"));
		// The school, trunk type and type ID are joined with colons: school S1, alert (0) and type
		// 3 give "S1:0:3", which trunkArgs matches on its middle part with LIKE "%:0:%".
		values.put("NoticeCategoryID", schoolCode + ":" + trunkType + ":" + notice.optString("NoticeTypeID"));
		values.put("NoticeTypeID", notice.optString("NoticeTypeID"));
		values.put("NoticeTypeName", notice.optString("NoticeTypeName"));
		values.put("Title", notice.optString("Title"));
		values.put("Content", notice.optString("Content"));
		values.put("NoticeTime", notice.optString("NoticeTime"));
		values.put("SendUserCode", notice.optString("SendUserCode"));
		// A blank sender is replaced by defaultSender, which is the school name for alerts and
		// empty otherwise.
		values.put("SendUserName", MyUtils.isBlank(sender) ? defaultSender : sender);
		values.put("SchoolCode", schoolCode);
		// Every new row starts unread with no Replies; markRead and the reply methods rewrite this
		// JSON later, and NoticeGetType counts unread rows by the text "HasRead":0 in it.
		values.put("NoticeStatus", new JSONObject().put("HasRead", 0).toString());
		values.put("NoticeData", notice.toString());
		return values;
	}

	/**
	 * Stores a notice pushed to the user (task 36; TrunkType in it, 1 when absent) and, with bNotify, shows it as a
	 * notification that opens the notices (MainActivity's target 40). Result 0 with NoticeTypeInfo and NoticeInfo
	 * when it is new; 5 when it was stored already (it came with a list load too), so it is counted once.
	 */
	protected Map<String, Object> saveNoticeInfo(JSONObject noticeObject, String schoolCode, boolean bNotify) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The result stays 6 when anything below throws, for instance when NoticeID is missing.
		result.put("Result", 6);
		try {
			String noticeID = noticeObject.getString("NoticeID");
			// This lookup is what tells a new push from one the list load already stored, since
			// the insert alone would ignore a duplicate without saying so.
			if (getNoticeInfo(noticeID) != null) {
				result.put("Result", 5);
				return result;
			}
			int trunkType = noticeObject.optInt("TrunkType", 1);
			insertValues("NoticeDetailTable5", noticeValues(noticeObject, schoolCode, trunkType, ""), SQLiteDatabase.CONFLICT_IGNORE);
			// Reading the row back gives the caller the same NoticeInfo the list queries would
			// build, unread included.
			NoticeInfo noticeInfo = getNoticeInfo(noticeID);
			NoticeTypeInfo typeInfo = new NoticeTypeInfo();
			typeInfo.setTrunkType(trunkType);
			typeInfo.setTypeID(noticeObject.optString("NoticeTypeID"));
			typeInfo.setTypeName(noticeObject.optString("NoticeTypeName"));
			result.put("Result", 0);
			result.put("NoticeTypeInfo", typeInfo);
			result.put("NoticeInfo", noticeInfo);

			// Request code and notification ID are both fixed at 40, so a later notice replaces
			// the shown one, and FLAG_UPDATE_CURRENT refreshes the intent's extras.
			if (bNotify) {
				Intent intent = new Intent(service, MainActivity.class);
				intent.putExtra("TargetFragID", 40);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Notification notification = new Notification.Builder(service)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(noticeInfo.getTitle())
						.setContentText(noticeInfo.getContent())
						.setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(service, 40, intent, PendingIntent.FLAG_UPDATE_CURRENT))
						.getNotification();
				((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(40, notification);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** One NoticeDetailTable5 row (all columns). */
	protected NoticeInfo parseNoticeInfo(Cursor cr_notice) {
		NoticeInfo info = new NoticeInfo();
		// Columns are looked up by name, so the cursor must come from a query that selects them
		// all, as SELECT * does.
		info.setNoticeID(cr_notice.getString(cr_notice.getColumnIndex("NoticeID")));
		info.setTitle(cr_notice.getString(cr_notice.getColumnIndex("Title")));
		info.setContent(cr_notice.getString(cr_notice.getColumnIndex("Content")));
		info.setTime(cr_notice.getString(cr_notice.getColumnIndex("NoticeTime")));
		info.setSendUserName(cr_notice.getString(cr_notice.getColumnIndex("SendUserName")));
		try {
			// A NoticeStatus that is not valid JSON is logged; HasRead and Replies then stay as
			// NoticeInfo starts them, while the plain columns above are kept.
			JSONObject status = new JSONObject(cr_notice.getString(cr_notice.getColumnIndex("NoticeStatus")));
			info.setHasRead(status.optInt("HasRead") == 1);
			// Replies are set only when the status holds the array that NoticeReply adds.
			if (status.has("Replies")) {
				info.setReplies(status.getJSONArray("Replies"));
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return info;
	}

	/** The stored notice, or null. */
	private NoticeInfo getNoticeInfo(String noticeID) {
		NoticeInfo info = null;
		Cursor cursor = rawQueryValues("SELECT * FROM NoticeDetailTable5 WHERE NoticeID=?", new String[] {noticeID});
		// A null cursor and an empty result both give null, which saveNoticeInfo reads as not
		// stored yet.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = parseNoticeInfo(cursor);
			}
			cursor.close();
		}
		return info;
	}

	/** Where-clause (and its args) of the stored notices of a trunk type, of one type unless typeID is blank. */
	private static String[] trunkArgs(Map<String, Object> data) {
		// A missing NoticeTypeID becomes the empty string, which TRUNK_WHERE treats as every type.
		String typeID = data.get("NoticeTypeID") == null ? "" : "" + data.get("NoticeTypeID");
		// For TrunkType 1 and NoticeTypeID 3 the args are "%:1:%" and "3".
		return new String[] {"%:" + data.get("TrunkType") + ":%", typeID};
	}

	/**
	 * ?2 is SQLite's numbered parameter, so the second argument fills both places: empty matches
	 * every row, anything else only rows whose NoticeTypeID equals it.
	 */
	private static final String TRUNK_WHERE = "NoticeCategoryID LIKE ? AND (?2='' OR NoticeTypeID=?2)";

	/** The notice types of a trunk type (TrunkType) among the stored notices, with their unread counts: Result 0 with List (NoticeTypeInfo), else 5. */
	@Override
	public Map<String, Object> NoticeGetType(Map<String, Object> data, int appType) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 5);
		List<NoticeTypeInfo> list = new ArrayList<NoticeTypeInfo>();
		// In SQLite a LIKE yields 1 or 0, so the SUM counts the rows of each type whose status
		// text holds "HasRead":0; this relies on JSONObject writing the pair without spaces.
		Cursor cursor = rawQueryValues("SELECT NoticeTypeID, NoticeTypeName, SUM(NoticeStatus LIKE '%\"HasRead\":0%')"
				+ " FROM NoticeDetailTable5 WHERE NoticeCategoryID LIKE ? GROUP BY NoticeTypeID ORDER BY NoticeTypeID",
				new String[] {trunkArgs(data)[0]});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NoticeTypeInfo info = new NoticeTypeInfo();
				// TrunkType must be an Integer in data; any other type throws a
				// ClassCastException, which nothing here catches.
				info.setTrunkType((Integer) data.get("TrunkType"));
				info.setTypeID(cursor.getString(0));
				info.setTypeName(cursor.getString(1));
				info.setNewMsgCnt(cursor.getInt(2));
				list.add(info);
			}
			cursor.close();
		}
		// An empty list keeps Result 5 and puts no List.
		if (list.size() > 0) {
			result.put("Result", 0);
			result.put("List", list);
		}
		return result;
	}

	/** Marks the stored notices of a trunk type (TrunkType), of one type unless NoticeTypeID is blank, read. */
	@Override
	public Map<String, Object> NoticeTypeUpdateStatus(Map<String, Object> data) {
		// The result is 0 whatever markRead finds or changes.
		markRead(TRUNK_WHERE, trunkArgs(data));
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 0);
		return result;
	}

	/** The stored notices of a trunk type (TrunkType), of one type unless NoticeTypeID is blank, newest first: Result 0 with List (NoticeInfo), else 5. */
	@Override
	public Map<String, Object> NoticeGetList(Map<String, Object> data, int appType) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 5);
		result.put("ErrMsg", "暂无数据");
		List<NoticeInfo> list = new ArrayList<NoticeInfo>();
		// NoticeTime is ordered as text, so newest first holds as long as the times share one
		// format, such as yyyy-MM-dd HH:mm:ss.
		Cursor cursor = rawQueryValues("SELECT * FROM NoticeDetailTable5 WHERE " + TRUNK_WHERE + " ORDER BY NoticeTime DESC",
				trunkArgs(data));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(parseNoticeInfo(cursor));
			}
			cursor.close();
		}
		if (list.size() > 0) {
			result.put("Result", 0);
			result.put("List", list);
		}
		return result;
	}

	/** Marks the notice (NoticeID) read. */
	@Override
	public Map<String, Object> NoticeUpdateStatus(Map<String, Object> data) {
		// A missing NoticeID becomes the text "null", which matches no row; the result echoes the
		// given ID.
		markRead("NoticeID=?", new String[] {"" + data.get("NoticeID")});
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 0);
		result.put("NoticeID", data.get("NoticeID"));
		return result;
	}

	/**
	 * Synchronized on this, like the reply methods, so this read-modify-write of NoticeStatus
	 * cannot interleave with theirs and lose a reply or a read mark.
	 */
	private synchronized void markRead(String where, String[] args) {
		Cursor cursor = rawQueryValues("SELECT NoticeID, NoticeStatus FROM NoticeDetailTable5 WHERE " + where, args);
		try {
			while (cursor.moveToNext()) {
				JSONObject status = new JSONObject(cursor.getString(1));
				// Only unread rows are rewritten; put returns the same object, so any stored
				// Replies stay in the saved status.
				if (status.optInt("HasRead") == 0) {
					saveNoticeStatus(cursor.getString(0), status.put("HasRead", 1));
				}
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This replaces the whole NoticeStatus text, so callers must pass the complete status, with
	 * both HasRead and Replies.
	 */
	private void saveNoticeStatus(String noticeID, JSONObject status) {
		ContentValues values = new ContentValues();
		values.put("NoticeStatus", status.toString());
		updateValues("NoticeDetailTable5", values, "NoticeID=?", new String[] {noticeID});
	}

	/** The server's query type of a reply to a notice (none of MyInformationTypes fits). */
	private static final int QUERY_NOTICE_REPLY = 520;

	/**
	 * Keeps the user's reply (Content) to the notice (NoticeID) as being sent and sends it in the background
	 * (task 84). Result 0 with NoticeInfo (the reply in its Replies), else 6.
	 */
	@Override
	public Map<String, Object> NoticeReply(Map<String, Object> data, boolean bParent) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		result.put("ErrMsg", "回复失败");
		try {
			// A missing ID becomes "null", which finds no notice; the exception that follows is
			// caught and leaves Result 6.
			String noticeID = "" + data.get("NoticeID");
			// Reading, appending and saving under one lock keeps two replies from taking the same
			// index.
			synchronized (this) {
				NoticeInfo info = getNoticeInfo(noticeID);
				JSONArray replies = info.getReplies();
				// ReplyIndex goes into data, which becomes the task's data, and is how
				// NoticeReplying finds this reply again: with two replies already stored, the new
				// one gets index 2.
				data.put("ReplyIndex", replies.length());
				// Flag 0 marks the reply as being sent until NoticeReplying sets 1 or 2.
				replies.put(new JSONObject().put("Content", "" + data.get("Content"))
						.put("ReplyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("Flag", 0));
				// The status is rebuilt from HasRead and the new Replies, so a notice replied to
				// while unread stays unread.
				saveNoticeStatus(noticeID, new JSONObject().put("HasRead", info.isHasRead() ? 1 : 0).put("Replies", replies));
			}
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.NOTICE_REPLYING, data));
			// The send runs later, so Result 0 here means only that the reply was kept and queued.
			TaskService.AddToTaskQuene(false, taskList);
			result.put("Result", 0);
			result.put("ErrMsg", "");
			result.put("NoticeInfo", getNoticeInfo(noticeID));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** Sends the reply NoticeReply kept (NoticeID, ReplyIndex) and marks it sent (Flag 1) or failed (2): Result 0 or 6 (ErrMsg), with NoticeInfo. */
	@Override
	public Map<String, Object> NoticeReplying(Map<String, Object> data, boolean bParent) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		result.put("ErrMsg", "回复发送失败");
		String noticeID = "" + data.get("NoticeID");
		// ReplyIndex must be the Integer that NoticeReply stored; it is read outside the try, so a
		// missing one throws to the caller.
		int index = (Integer) data.get("ReplyIndex");
		try {
			// The reply is read back from the database rather than from data, so the stored
			// content and time are what gets sent.
			JSONObject reply = getNoticeInfo(noticeID).getReplies().getJSONObject(index);
			JSONObject request = new JSONObject();
			request.put("NoticeID", noticeID);
			request.put("UserCode", MyUtils.getSharedPreference(service).getString("UserCode", ""));
			request.put("Content", reply.getString("Content"));
			request.put("ReplyTime", reply.getString("ReplyTime"));
			JSONObject answer = queryJSON(QUERY_NOTICE_REPLY, request);
			// With no answer, Result stays 6 with the default ErrMsg; with an answer, its Rows
			// text becomes ErrMsg whether or not the send succeeded.
			if (answer != null) {
				result.put("Result", answer.optInt("Result") == 1 ? 0 : 6);
				result.put("ErrMsg", answer.optString("Rows"));
			}
			// The notice is read again under the lock because other replies may have been added
			// while the request ran; only this index's Flag changes.
			synchronized (this) {
				NoticeInfo info = getNoticeInfo(noticeID);
				info.getReplies().getJSONObject(index).put("Flag", (Integer) result.get("Result") == 0 ? 1 : 2);
				saveNoticeStatus(noticeID, new JSONObject().put("HasRead", info.isHasRead() ? 1 : 0).put("Replies", info.getReplies()));
				result.put("NoticeInfo", info);
			}
		} catch (Exception e) {
			// A failure before the lock leaves the reply's Flag at 0 and no NoticeInfo in the
			// result.
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	// ---------------------------------------------------------------- discovery menu

	/** Fetches the child's discovery menu (every level) and stores it in FaXianTable in place of the child's old one. */
	protected void faxianInit(int appType, String schoolCode, String userCode, String childCode, JSONObject childObject) {
		try {
			JSONObject request = new JSONObject();
			request.put("SchoolCode", schoolCode);
			request.put("UserCode", userCode);
			request.put("ChildCode", childCode);
			JSONObject answer = queryJSON(QUERY_FAXIAN_MENU, request);
			if (answer == null || answer.optInt("Result") != 1) {
				return;
			}
			JSONArray rows = answer.getJSONArray("Rows");
			// The IDs that appear as some row's ParentID are gathered first, so each row can be
			// marked HasChild in one pass over the raw IDs.
			Set<String> parentIDs = new HashSet<String>();
			for (int i = 0; i < rows.length(); i++) {
				parentIDs.add(rows.getJSONObject(i).getString("ParentID"));
			}

			// Old rows are deleted only after the answer has parsed this far, so a failed fetch
			// keeps the old menu; a failure in the loop below leaves only the rows inserted before
			// it.
			deleteValues("FaXianTable", "SchoolCode=? AND ChildCode=?", new String[] {schoolCode, childCode});
			for (int i = 0; i < rows.length(); i++) {
				JSONObject item = rows.getJSONObject(i);
				ContentValues values = new ContentValues();
				// ID 7 for school S1 and child C2 becomes "S1:7:C2", so the menus of several
				// children share the table without clashing, and ParentID takes the same form so
				// the tree still links.
				values.put("ID", schoolCode + ":" + item.getString("ID") + ":" + childCode);
				values.put("ParentID", schoolCode + ":" + item.getString("ParentID") + ":" + childCode);
				values.put("Name", item.getString("Name"));
				values.put("IconUrl", item.optString("IconUrl"));
				values.put("TargetUrl", item.optString("TargetUrl"));
				values.put("ModelParams", item.optString("ModelParams"));
				values.put("DisplayMode", item.optInt("DisplayMode"));
				// IsDisplay defaults to 1 when absent, while DisplayMode and SortNo default to 0.
				values.put("IsDisplay", item.optInt("IsDisplay", 1));
				values.put("SortNo", item.optInt("SortNo"));
				values.put("HasChild", parentIDs.contains(item.getString("ID")) ? 1 : 0);
				values.put("SchoolCode", schoolCode);
				values.put("ChildCode", childCode);
				insertValues("FaXianTable", values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	// ---------------------------------------------------------------- honor system

	/** Makes the honor tables afresh (a new login). */
	protected void createHonorTable() {
		// Dropping and recreating the table discards the previous login's types before
		// honorTypeInit refills it.
		deleteTable("HonorTypeTable");
		// A school's honor types: trunk types have ParentID "0", branch types their trunk's TypeID; AwardType 1 a
		// flower, 2 a star; HonorGroupID 3 awarded by parents at home, 1 at school; SortNo the order within a level.
		createTable("HonorTypeTable", "SchoolCode VARCHAR,"
				+ "TypeID VARCHAR,"
				+ "ParentID VARCHAR,"
				+ "TypeName NVARCHAR,"
				+ "AwardType INTEGER,"
				+ "HonorGroupID INTEGER,"
				+ "IconUrl VARCHAR,"
				+ "SortNo INTEGER,"
				+ "PRIMARY KEY (SchoolCode, TypeID)");
	}

	/** Fetches the school's honor types into HonorTypeTable. */
	protected void honorTypeInit(String schoolCode, int appType) {
		try {
			JSONObject request = new JSONObject();
			request.put("SchoolCode", schoolCode);
			JSONObject answer = queryJSON(QUERY_HONOR_TYPES, request);
			// A failed fetch leaves the table as createHonorTable left it.
			if (answer == null || answer.optInt("Result") != 1) {
				return;
			}
			JSONArray rows = answer.getJSONArray("Rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject type = rows.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("SchoolCode", schoolCode);
				values.put("TypeID", type.getString("TypeID"));
				values.put("ParentID", type.getString("ParentID"));
				values.put("TypeName", type.getString("TypeName"));
				values.put("AwardType", type.optInt("AwardType"));
				values.put("HonorGroupID", type.optInt("HonorGroupID"));
				values.put("IconUrl", type.optString("IconUrl"));
				values.put("SortNo", type.optInt("SortNo"));
				// CONFLICT_REPLACE on the (SchoolCode, TypeID) key keeps one row per type when a
				// type comes twice.
				insertValues("HonorTypeTable", values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** The pupil's flower and star counts from the server: Result 0 with FlowerCount and StarCount, else Result 6. */
	protected Map<String, Object> getHonorStudentInfo(String studentCode) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("Result", 6);
		try {
			JSONObject request = new JSONObject();
			request.put("StudentCode", studentCode);
			JSONObject answer = queryJSON(QUERY_HONOR_COUNTS, request);
			if (answer != null && answer.optInt("Result") == 1) {
				// Here Rows is a single object, not an array as in the list queries.
				JSONObject counts = answer.getJSONObject("Rows");
				result.put("Result", 0);
				result.put("FlowerCount", counts.getInt("FlowerCount"));
				result.put("StarCount", counts.getInt("StarCount"));
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		return result;
	}

	/** Nothing to reload when a pupil's counts change: honor records are not kept here, HonorGetList asks the server. */
	protected void getHonorList_Student(String studentCode, String classCode, int startIndex) {
	}

	/** ParentsDataMgr overrides it. */
	protected abstract String uploadHonorPicture(String noticeTitle, List<PictureInfo> imageList);

	// ---------------------------------------------------------------- wristband

	/**
	 * Sends a message to the children's watches ("SchoolCode:ChildCode:WatchSN" each) as a watch chat (331); the
	 * message is already stored by ChatSendMsg.
	 */
	protected void chatSendMsg_Watch(JSONObject msgObject, List<String> studentList, boolean bSave) {
		// The "SchoolCode:ChildCode:WatchSN" strings go as the Targets array of a WatchChat
		// request through sendChat, with msgObject as the message.
		sendChat(MyInformationTypes.WatchChat, "Targets", new JSONArray(studentList), msgObject);
	}
}
