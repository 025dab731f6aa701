/*
 * Shows users as rows with a check box; a row click leaves exactly that user checked, rewrites
 * every other user's flag and redraws the list.
 */
package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zensaro.common.models.UserInfo;
import com.zensaro.parents.R;

import java.util.List;

/**
 * A row per user (list_item_select) with the name and a check mark; tapping a row checks it and
 * unchecks the others.
 */
public class UserSelectAdapter extends BaseAdapter {
	private Activity activity;
	private List<? extends UserInfo> list;

	public UserSelectAdapter(Activity activity, List<? extends UserInfo> list) {
		this.activity = activity;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_select, parent, false);
			holder = new UserHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}

		UserInfo item = list.get(position);
		holder.nameView.setText(item.getName());
		// Refreshed from the user's flag on each bind, so a recycled row never keeps another
		// user's state.
		holder.checkBox.setChecked(item.getCheck());
		// A new listener is set on every bind so it captures this row's position even when the
		// view was recycled from another row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo clicked = list.get(position);
				for (UserInfo user : list) {
					// Compared by identity: tapping the second of three users sets the flags to
					// false, true, false, and notifyDataSetChanged then redraws the boxes from
					// them.
					user.setCheck(user == clicked);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class UserHolder {
		TextView nameView;
		CheckBox checkBox;
	}
}
