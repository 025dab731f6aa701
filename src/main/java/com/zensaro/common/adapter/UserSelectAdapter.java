package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensaro.common.models.UserInfo;

import java.util.List;

/**
 * A row per user with the name and a check mark; tapping a row checks it. With singleSelect the
 * other rows are unchecked at the same time, otherwise a tap toggles the row.
 */
public class UserSelectAdapter extends BaseAdapter {
	private Activity activity;
	private List<? extends UserInfo> list;
	private boolean singleSelect;

	public UserSelectAdapter(Activity activity, List<? extends UserInfo> list, boolean singleSelect) {
		this.activity = activity;
		this.list = list;
		this.singleSelect = singleSelect;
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
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);

			TextView nameView = new TextView(activity);
			nameView.setTextSize(16);
			row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			// The row takes the taps, so the box only shows the state.
			CheckBox checkBox = new CheckBox(activity);
			checkBox.setClickable(false);
			checkBox.setFocusable(false);
			row.addView(checkBox, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		UserInfo item = list.get(position);
		((TextView) row.getChildAt(0)).setText(item.getName());
		((CheckBox) row.getChildAt(1)).setChecked(item.getCheck());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo clicked = list.get(position);
				if (singleSelect) {
					for (UserInfo user : list) {
						user.setCheck(user == clicked);
					}
				} else {
					clicked.setCheck(!clicked.getCheck());
				}
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
