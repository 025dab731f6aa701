/*
 * Adds an online check to the parent. Each resume also queues CHAT_GET_TARGET_STATUS for this
 * teacher, and refresh handles that result itself while passing every other task id to the parent.
 */
package com.zensaro.common.ui;

import android.widget.TextView;

import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The conversation with a teacher (type 1): as the class group's, with the teacher marked (离线) while not logged in.
 */
public class ChatDetailFragment_Teacher extends ChatDetailFragment {

	public ChatDetailFragment_Teacher() {
		TAG = ".ChatDetailFragment_Teacher";
		FRAG_ID = 8;
	}

	@Override
	public void onResume() {
		// super runs first so chatInfo is loaded from CurChatInfo before its ChatUserCode is read
		// here.
		super.onResume();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ChatUserType", 1);
		param.put("ChatUserCode", chatInfo.optString("ChatUserCode"));
		runTask(ServiceTask.CHAT_GET_TARGET_STATUS, param);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskID, Object result) {
		if (taskID == ServiceTask.CHAT_GET_TARGET_STATUS) {
			// An IsOnline of 1 leaves the bare name; any other value appends the offline mark.
			boolean online = (Integer) ((Map<String, Object>) result).get("IsOnline") == 1;
			((TextView) getView().findViewById(R.id.title)).setText(chatInfo.optString("ChatUserName") + (online ? "" : "(离线)"));
		} else {
			super.refresh(taskID, result);
		}
	}
}
