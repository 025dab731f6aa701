package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensaro.common.models.ClassInfo;

import java.util.List;

/**
 * The classes in the right slide menu, names in textColor, the checked one marked.
 */
public class RightListAdapter extends BaseAdapter {
	private Activity activity;
	private List<ClassInfo> list;
	private int textColor;

	public RightListAdapter(Activity activity, List<ClassInfo> list, int textColor) {
		this.activity = activity;
		this.list = list;
		this.textColor = textColor;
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
		TextView view = convertView == null ? new TextView(activity) : (TextView) convertView;
		view.setPadding(20, 20, 20, 20);
		view.setTextColor(textColor);
		view.setText((list.get(position).isCheck() ? "✓ " : "") + list.get(position).getName());
		return view;
	}
}
