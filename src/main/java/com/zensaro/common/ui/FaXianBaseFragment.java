/*
 * Decides what a tap does from the entry's TargetUrl. An address starting with http opens in the
 * web panel; a blank one asks for the level below (FAXIAN_GET_LIST) and pushes the current
 * ParentID onto parentList; a Local: name writes CurModelParams to the shared preferences and
 * switches to the matching screen. The adapters only read list, so a subclass must assign list
 * before notifying them, and while it is null they show nothing. Opening a screen removes this one
 * from MainActivity's registry and empties parentList, so no level history survives the switch.
 */
package com.zensaro.common.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.MyWebFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.FaXianInfo;
import com.zensaro.parents.BabyOnlineFragment;
import com.zensaro.parents.HonorClassFragment;
import com.zensaro.parents.HonorFragment;
import com.zensaro.parents.HonorPersonalFragment;
import com.zensaro.parents.HonorSendFragment;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.QingJiaFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the entry screens (MainFragment_S2, FaXianFragment, HonorFragment): the entries in list
 * are shown in a grid (adapterGrid, view "gridView") or a list (adapterList, view "list"); tapping
 * one opens its page in the web panel (field_webView), its screen, or the level below it.
 * Subclasses create list, fill it from their task results and notify the adapter.
 */
public abstract class FaXianBaseFragment extends MyWebFragmentBase implements AdapterView.OnItemClickListener {
	private static final boolean DEBUG = false;

	/**
	 * Null until a subclass assigns it; the adapters count 0 entries while it is null.
	 */
	public List<FaXianInfo> list;

	// One entry per level opened below the root: the ParentID of the level that was showing when
	// the next one opened, so back reloads it (task 43) and pops it.
	public List<String> parentList = new ArrayList<String>();

	/**
	 * Stays null when the layout has no GridView under gridView, and adapterList likewise when
	 * there is no ListView under list.
	 */
	public BaseAdapter adapterGrid;

	public BaseAdapter adapterList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both views are optional, because instanceof is false for a missing view, so a layout may
		// have either, both or neither.
		View gridView = getView().findViewById(R.id.gridView);
		if (gridView instanceof GridView) {
			adapterGrid = new EntryAdapter(R.layout.faxian_grid_item);
			((GridView) gridView).setAdapter(adapterGrid);
			((GridView) gridView).setOnItemClickListener(this);
		}
		View listView = getView().findViewById(R.id.list);
		if (listView instanceof ListView) {
			adapterList = new EntryAdapter(R.layout.faxian_list_item);
			((ListView) listView).setAdapter(adapterList);
			((ListView) listView).setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both adapters show list one row per entry, so position indexes list directly.
		FaXianInfo item = list.get(position);
		String target = item.getTargetUrl();
		MyLogger.d(DEBUG, TAG, "onItemClick, " + item.getName() + " -> " + target);
		try {
			// Checked first, so any target starting with http is web before the blank and Local:
			// cases are tried.
			if (target.startsWith("http")) {
				openWeb(item.getName(), target);
				return;
			}
			if (MyUtils.isBlank(target)) {
				// an item with a level below: that level is asked for, and the level showing kept
				parentList.add(item.getParentID());
				Map<String, Object> param = new HashMap<String, Object>();
				// The level below is asked for by this item's ID, and its entries come back as a
				// FAXIAN_GET_LIST result.
				param.put("ParentID", item.getID());
				List<ServiceTask> taskList = new ArrayList<ServiceTask>();
				taskList.add(new ServiceTask(ServiceTask.FAXIAN_GET_LIST, param));
				TaskService.AddToTaskQuene(false, taskList);
				return;
			}

			// By default the entry's own ModelParams are passed on unchanged.
			String modelParams = item.getModelParams();
			if (target.equals("Local:Notice") || target.equals("Local:Alert")) {
				// NoticeFragment shows notices (TrunkType 1) or alerts (TrunkType 0)
				modelParams = new JSONObject().put("TrunkType", target.equals("Local:Notice") ? 1 : 0).toString();
			} else if (target.equals("Local:Honor:Rank")) {
				// The rank entry opens the page its ModelParams name (DisplayTitle, TargetUrl) and
				// writes nothing to the preferences; a missing key throws and is only logged.
				JSONObject params = new JSONObject(modelParams);
				openWeb(params.getString("DisplayTitle"), params.getString("TargetUrl"));
				return;
			}
			// Written before the screen is made so the new screen can read CurModelParams.
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurModelParams", modelParams).commit();

			Fragment fragment = null;
			// Notice, alert, honor sub-screens and BabyOnline are always made new; chat, leave and
			// honor reuse a registered instance.
			if (target.equals("Local:Notice") || target.equals("Local:Alert")) {
				fragment = new NoticeFragment();
			} else if (target.equals("Local:Chat")) {
				fragment = MainActivity.getFragmentByName(".ChatListFragment");
				if (fragment == null) fragment = new ChatListFragment();
			} else if (target.equals("Local:AskLeave")) {
				fragment = MainActivity.getFragmentByName(".QingJiaFragment_S2");
				if (fragment == null) fragment = new QingJiaFragment_S2();
			} else if (target.equals("Local:Honor")) {
				fragment = MainActivity.getFragmentByName(".HonorFragment");
				if (fragment == null) fragment = new HonorFragment();
			} else if (target.equals("Local:Honor:SendStudent")) {
				fragment = new HonorSendFragment();
			} else if (target.equals("Local:Honor:HonorList_Personal")) {
				fragment = new HonorPersonalFragment();
			} else if (target.equals("Local:Honor:HonorList_Class")) {
				fragment = new HonorClassFragment();
			} else if (target.equals("Local:BabyOnline")) {
				fragment = new BabyOnlineFragment();
			}
			// An unknown Local: target leaves fragment null, so the tap does nothing beyond the
			// preference write.
			if (fragment != null) {
				// This screen leaves the registry and its level history is dropped before the
				// switch.
				MainActivity.removeFragmentByName(TAG);
				parentList.clear();
				MyUIHelper.changeFragment(getActivity(), fragment, 1);
			}
		} catch (Exception e) {
			// JSON errors from the rank entry or the Notice/Alert params end here and are only
			// logged.
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/** Shows the web panel titled title and loads url in it. */
	private void openWeb(String title, String url) {
		// The panel is made visible before loading; webView is inherited from MyWebFragmentBase.
		getView().findViewById(R.id.field_webView).setVisibility(View.VISIBLE);
		((TextView) getView().findViewById(R.id.webTitle)).setText(title);
		webView.loadUrl(url);
	}

	@Override
	public void refresh(int taskID, Object result) {
		// Task ids a subclass does not handle end here; none needs anything.
	}

	/** One item view (layout with itemIcon, itemName, newMsgCnt) per entry: its icon ("Local:<drawable id>" or an address), name and unread count. */
	private class EntryAdapter extends BaseAdapter {
		/**
		 * faxian_grid_item for the grid adapter, faxian_list_item for the list adapter.
		 */
		private final int layout;

		EntryAdapter(int layout) {
			this.layout = layout;
		}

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
				itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
			}
			FaXianInfo item = list.get(position);

			((TextView) itemView.findViewById(R.id.itemName)).setText(item.getName());

			ImageView iconView = (ImageView) itemView.findViewById(R.id.itemIcon);
			String iconUrl = item.getIconUrl();
			if (iconUrl.startsWith("Local:")) {
				try {
					// substring(6) drops the six characters of "Local:". A rest that is not a
					// number throws, which is only logged, and a recycled view then keeps its
					// previous image.
					iconView.setImageResource(Integer.parseInt(iconUrl.substring(6)));
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			} else {
				// Anything without the Local: prefix is treated as an image address.
				MyUIHelper.showHeadImage(iconView, iconUrl);
			}

			TextView countView = (TextView) itemView.findViewById(R.id.newMsgCnt);
			// Zero or negative counts hide the badge; visibility is set either way because views
			// are recycled.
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
