/*
 * Renders an honor list whose first entry is a header row and whose other entries are HonorRecord
 * rows. getView builds the header for position 0 and hands every other position to getRecordView.
 * Subclasses change the header text through headerText and whether rows show the pupil through
 * showStudent. userInfo is shared with subclasses and can be swapped by updateUserInfo, which
 * shows only on the next redraw.
 */
package com.zensaro.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.HonorRecord;
import com.zensaro.parents.R;

import java.util.List;

import org.json.JSONObject;

/**
 * A student's honor list: row 0 is the header (the student and the flower and star counts from
 * userInfo), the rest are honor records.
 */
public class HonorPersonalAdapter extends BaseAdapter {
	private Activity activity;
	protected JSONObject userInfo;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Giving the header its own view type keeps the list from handing a record row to position
		// 0, or the header to a record, so the tag cast and findViewById calls always match the
		// layout.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			HeaderHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.honor_personal_list_header, parent, false);
				holder = new HeaderHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			holder.textView.setText(headerText());
			return convertView;
		}
		return getRecordView(list.get(position), convertView, parent);
	}

	class HeaderHolder {
		TextView textView;
	}

	protected String headerText() {
		return userInfo.optString("StudentName") + "  " + userInfo.optString("ClassName")
				+ "\n小红花 " + userInfo.optInt("FlowerCount") + "  星星 " + userInfo.optInt("StarCount");
	}

	/** Whether a record's row shows whom it was given to. */
	protected boolean showStudent() {
		return false;
	}

	/** A record's row (honor_list_item). */
	private View getRecordView(HonorRecord record, View convertView, ViewGroup parent) {
		// convertView, when given, is always a record row because of the view type split; any
		// award type other than 1 is labelled a star.
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.honor_list_item, parent, false);
		TextView recvName = (TextView) view.findViewById(R.id.honorRecvName);
		recvName.setText(record.getStudentName());
		// Set on every bind because the row may be reused: the class list shows the name and the
		// personal list hides it.
		recvName.setVisibility(showStudent() ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.honorTypeName)).setText(record.getTypeName()
				+ (record.getAwardType() == 1 ? "  +1朵小红花" : "  +1颗星"));
		((TextView) view.findViewById(R.id.honorContent)).setText(record.getContent());
		((TextView) view.findViewById(R.id.honorTime)).setText(record.getSendUserName() + "  " + record.getSendTime());
		ImageView picture = (ImageView) view.findViewById(R.id.honorPic1);
		// Only the first of the comma separated picture addresses is used; "a.jpg,b.jpg" gives
		// "a.jpg", and the image is hidden when MyUtils.isBlank reports that entry blank.
		String picUrl = record.getPicUrl().split(",")[0];
		picture.setVisibility(MyUtils.isBlank(picUrl) ? View.GONE : View.VISIBLE);
		MyUIHelper.showHeadImage(picture, picUrl);
		return view;
	}
}
