/*
 * Reuses the personal honor list's header and record rows, changing only the header text to school
 * and class and showing each record's pupil name.
 */
package com.zensaro.common.adapter;

import android.app.Activity;

import com.zensaro.common.models.HonorRecord;

import java.util.List;

import org.json.JSONObject;

/**
 * The class honor list: row 0 is the header (school and class from headerInfo), the rest are
 * honor records with the pupil's name.
 */
public class HonorClassAdapter extends HonorPersonalAdapter {

	public HonorClassAdapter(Activity activity, JSONObject headerInfo, List<HonorRecord> list) {
		super(activity, headerInfo, list);
	}

	/**
	 * Replaces the header data; the header row shows it only on its next getView, for example
	 * after notifyDataSetChanged.
	 */
	public void changeHeaderInfo(JSONObject headerInfo) {
		updateUserInfo(headerInfo);
	}

	@Override
	protected String headerText() {
		return userInfo.optString("SchoolName") + "  " + userInfo.optString("ClassName");
	}

	@Override
	protected boolean showStudent() {
		return true;
	}
}
