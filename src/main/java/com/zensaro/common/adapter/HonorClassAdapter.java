package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensaro.common.models.HonorRecord;

import java.util.List;

import org.json.JSONObject;

/**
 * The class honor list: row 0 is the header (school and class from headerInfo), the rest are
 * honor records with the pupil's name.
 */
public class HonorClassAdapter extends BaseAdapter {
	private Activity activity;
	private JSONObject headerInfo;
	private List<HonorRecord> list;

	public HonorClassAdapter(Activity activity, JSONObject headerInfo, List<HonorRecord> list) {
		this.activity = activity;
		this.headerInfo = headerInfo;
		this.list = list;
	}

	public void changeHeaderInfo(JSONObject headerInfo) {
		this.headerInfo = headerInfo;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			TextView header = convertView == null ? HonorPersonalAdapter.newHeader(activity) : (TextView) convertView;
			header.setText(headerInfo.optString("SchoolName") + "  " + headerInfo.optString("ClassName"));
			return header;
		}
		return HonorPersonalAdapter.getRecordView(activity, list.get(position), convertView, parent, true);
	}
}
