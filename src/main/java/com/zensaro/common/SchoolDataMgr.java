package com.zensaro.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.NoticeInfo;
import com.zensaro.common.models.PictureInfo;
import com.zensaro.parents.models.ContactInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * School part of the data layer: notices, discovery menu, honor system, the pupils' wristbands,
 * and the contact/child tables (their layout is the app's: ParentsDataMgr overrides the hooks).
 */
public class SchoolDataMgr extends DataMgr {

	// ---------------------------------------------------------------- tables (hooks)

	/** Hook: ParentsDataMgr overrides it (creates the contact and child tables). */
	protected void createSchoolTable() {
	}

	/** Hook: ParentsDataMgr overrides it (drops the contact and child tables). */
	protected void deleteSchoolTable() {
	}

	/** Hook: ParentsDataMgr overrides it. */
	protected void createContactTable() {
	}

	/** Hook: ParentsDataMgr overrides it. */
	protected void deleteContactTable() {
	}

	/** Hook: ParentsDataMgr overrides it (one row of the contact table; null when unreadable). */
	protected ContactInfo parseContactInfo(Cursor cr_contact) {
		return null;
	}

	/** Hook: ParentsDataMgr overrides it (stores a teacher in the contact table). */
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
	}

	/** Hook: ParentsDataMgr overrides it (stores a pupil in the child table). */
	protected void addChildInfo(String childCode, String childName, String sex, String birthday,
			String headImgUrl, String signature, String watchPhone, String watchSN, String classCode,
			String className, String gradeCode, String gradeName, String schoolCode, String schoolName,
			int flowerCnt, int starCnt, String cardID, String remark) {
	}

	/** Hook: ParentsDataMgr overrides it (keeps the current child in the preferences). */
	protected boolean saveCurChildInfo(String childCode, String childName, String classCode, String className,
			String schoolCode, String schoolName, String watchSN, String watchPhone, String headImgUrl,
			int flowerCount, int starCount) {
		return false;
	}

	/** Hook: ParentsDataMgr overrides it (a pupil's wristband as chat sender; empty when unknown). */
	protected JSONObject getChatChildInfo(String sendUserId) {
		return new JSONObject();
	}

	// ---------------------------------------------------------------- notices

	/** Hook: ParentsDataMgr overrides it (loads a school's notices and alerts). */
	public void NoticeInit(String schoolCode, String schoolName, boolean bParent) {
	}

	/** The server's query types of the school data login loads (GetNoticeXml for notices; none fits the others). */
	private static final int QUERY_NOTICES = 105;
	private static final int QUERY_FAXIAN_MENU = 506;
	private static final int QUERY_HONOR_TYPES = 507;
	private static final int QUERY_HONOR_COUNTS = 508;

	/** Fetches the school's notices and stores those not stored yet (unread). */
	protected void initNoticeList(String schoolCode, boolean bParent) {
		storeNotices(schoolCode, 1, "");
	}

	/** Fetches the school's alerts and stores those not stored yet (unread); an alert with no sender is the school's. */
	protected void initAlertList(String schoolCode, String schoolName, boolean bParent) {
		storeNotices(schoolCode, 0, schoolName);
	}

	/** Stores the server's notices (trunkType 1) or alerts (0) of the school in NoticeDetailTable5; a stored one keeps its status. */
	private void storeNotices(String schoolCode, int trunkType, String defaultSender) {
		try {
			JSONObject request = new JSONObject();
			request.put("SchoolCode", schoolCode);
			request.put("TrunkType", trunkType);
			JSONObject answer = queryJSON(QUERY_NOTICES, request);
			if (answer == null || answer.optInt("Result") != 1) {
				return;
			}
			JSONArray rows = answer.getJSONArray("Rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject notice = rows.getJSONObject(i);
				String sender = notice.optString("SendUserName");
				ContentValues values = new ContentValues();
				values.put("NoticeID", notice.getString("NoticeID"));
				values.put("NoticeCategoryID", schoolCode + ":" + trunkType + ":" + notice.optString("NoticeTypeID"));
				values.put("NoticeTypeID", notice.optString("NoticeTypeID"));
				values.put("NoticeTypeName", notice.optString("NoticeTypeName"));
				values.put("Title", notice.optString("Title"));
				values.put("Content", notice.optString("Content"));
				values.put("NoticeTime", notice.optString("NoticeTime"));
				values.put("SendUserCode", notice.optString("SendUserCode"));
				values.put("SendUserName", MyUtils.isBlank(sender) ? defaultSender : sender);
				values.put("SchoolCode", schoolCode);
				values.put("NoticeStatus", new JSONObject().put("HasRead", 0).toString());
				values.put("NoticeData", notice.toString());
				insertValues("NoticeDetailTable5", values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	protected Map<String, Object> saveNoticeInfo(JSONObject noticeObject, String schoolCode, boolean bNotify) {
		throw new UnsupportedOperationException("not yet");
	}

	protected NoticeInfo parseNoticeInfo(Cursor cr_notice) {
		throw new UnsupportedOperationException("not yet");
	}

	protected String uploadNoticePicture(String noticeTitle, List<PictureInfo> imageList) {
		throw new UnsupportedOperationException("not yet");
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
			Set<String> parentIDs = new HashSet<String>();
			for (int i = 0; i < rows.length(); i++) {
				parentIDs.add(rows.getJSONObject(i).getString("ParentID"));
			}

			deleteValues("FaXianTable", "SchoolCode=? AND ChildCode=?", new String[] {schoolCode, childCode});
			for (int i = 0; i < rows.length(); i++) {
				JSONObject item = rows.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("ID", schoolCode + ":" + item.getString("ID") + ":" + childCode);
				values.put("ParentID", schoolCode + ":" + item.getString("ParentID") + ":" + childCode);
				values.put("Name", item.getString("Name"));
				values.put("IconUrl", item.optString("IconUrl"));
				values.put("TargetUrl", item.optString("TargetUrl"));
				values.put("ModelParams", item.optString("ModelParams"));
				values.put("DisplayMode", item.optInt("DisplayMode"));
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

	protected void getHonorList_Student(String studentCode, String classCode, int startIndex) {
		throw new UnsupportedOperationException("not yet");
	}

	/** ParentsDataMgr overrides it. */
	protected String uploadHonorPicture(String noticeTitle, List<PictureInfo> imageList) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- wristband

	protected void chatSendMsg_Watch(JSONObject msgObject, List<String> studentList, boolean bSave) {
		throw new UnsupportedOperationException("not yet");
	}
}
