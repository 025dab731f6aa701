package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.MyWebFragmentBase;
import com.zensaro.common.models.FaXianInfo;
import com.zensaro.parents.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the entry screens (MainFragment_S2, FaXianFragment, HonorFragment): the entries in list
 * are shown in a grid (adapterGrid) or a list (adapterList); tapping one opens its page in the web
 * panel, its screen, or (FaXianFragment) the level below, remembered in parentList. Subclasses
 * create list, fill it from their task results and notify the adapter.
 */
public abstract class FaXianBaseFragment extends MyWebFragmentBase implements AdapterView.OnItemClickListener {

	public List<FaXianInfo> list;

	// One entry per level opened below the root, newest last.
	public List<String> parentList = new ArrayList<String>();

	public BaseAdapter adapterGrid;

	public BaseAdapter adapterList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The screen's grid (a layout with a GridView "gridView") shows list through adapterGrid.
		View gridView = getView().findViewById(R.id.gridView);
		if (gridView instanceof GridView) {
			adapterGrid = new GridAdapter();
			((GridView) gridView).setAdapter(adapterGrid);
			((GridView) gridView).setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// entry taps
		throw new UnsupportedOperationException("not yet");
	}

	@Override
	public void refresh(int taskID, Object result) {
		// Task ids a subclass does not handle end here; none needs anything yet.
	}

	/** One faxian_grid_item per entry: its icon ("Local:<drawable id>" or an address), name and unread count. */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
			View itemView = convertView;
			if (itemView == null) {
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faxian_grid_item, parent, false);
			}
			FaXianInfo item = list.get(position);

			((TextView) itemView.findViewById(R.id.itemName)).setText(item.getName());

			ImageView iconView = (ImageView) itemView.findViewById(R.id.itemIcon);
			String iconUrl = item.getIconUrl();
			if (iconUrl.startsWith("Local:")) {
				try {
					iconView.setImageResource(Integer.parseInt(iconUrl.substring(6)));
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			} else {
				MyUIHelper.showHeadImage(iconView, iconUrl);
			}

			TextView countView = (TextView) itemView.findViewById(R.id.newMsgCnt);
			if (item.getNewMsgCnt() > 0) {
				countView.setText("" + item.getNewMsgCnt());
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}
			return itemView;
		}
	}
}
