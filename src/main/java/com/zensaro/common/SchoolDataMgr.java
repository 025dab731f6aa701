package com.zensaro.common;

import android.database.Cursor;

import com.zensaro.common.models.NoticeInfo;
import com.zensaro.common.models.PictureInfo;
import com.zensaro.parents.models.ContactInfo;

import java.util.List;
import java.util.Map;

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

	protected void initNoticeList(String schoolCode, boolean bParent) {
		throw new UnsupportedOperationException("not yet");
	}

	protected void initAlertList(String schoolCode, String schoolName, boolean bParent) {
		throw new UnsupportedOperationException("not yet");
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

	protected void faxianInit(int appType, String schoolCode, String userCode, String childCode, JSONObject childObject) {
		throw new UnsupportedOperationException("not yet");
	}

	// ---------------------------------------------------------------- honor system

	protected void createHonorTable() {
		throw new UnsupportedOperationException("not yet");
	}

	protected void honorTypeInit(String schoolCode, int appType) {
		throw new UnsupportedOperationException("not yet");
	}

	protected Map<String, Object> getHonorStudentInfo(String studentCode) {
		throw new UnsupportedOperationException("not yet");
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
