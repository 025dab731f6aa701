/*
 * Lists class choices for a side menu and marks each checked one; rows are recycled through a
 * ClassHolder kept as the view tag.
 */
package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensaro.common.models.ClassInfo;
import com.zensaro.parents.R;

import java.util.List;

/**
 * The classes in the right slide menu (right_list_item), names in textColor, the checked one marked.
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
		ClassHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.right_list_item, parent, false);
			holder = new ClassHolder();
			holder.markView = (TextView) convertView.findViewById(R.id.icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			// The color is fixed for the adapter, so it is applied once when a row is inflated and
			// reused rows keep it.
			holder.markView.setTextColor(textColor);
			holder.nameView.setTextColor(textColor);
			convertView.setTag(holder);
		} else {
			holder = (ClassHolder) convertView.getTag();
		}
		// Visibility and name are reset on every bind since a recycled row may carry another
		// class's state; several classes can show the mark if several are checked.
		holder.markView.setVisibility(list.get(position).isCheck() ? View.VISIBLE : View.GONE);
		holder.nameView.setText(list.get(position).getName());
		return convertView;
	}

	class ClassHolder {
		TextView markView;
		TextView nameView;
	}
}
