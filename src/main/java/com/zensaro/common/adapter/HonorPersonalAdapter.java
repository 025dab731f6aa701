package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensaro.common.models.HonorRecord;

import java.util.List;

import org.json.JSONObject;

/**
 * A student's honor list: row 0 is the header (the student and the flower and star counts from
 * userInfo), the rest are honor records.
 */
public class HonorPersonalAdapter extends BaseAdapter {
	private Activity activity;
	private JSONObject userInfo;
	private List<HonorRecord> list;

	public HonorPersonalAdapter(Activity activity, JSONObject userInfo, List<HonorRecord> list) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.list = list;
	}

	public void updateUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("not yet");
	}
}
