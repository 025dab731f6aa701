/*
 * Shows the user's points balance, a paged points history, and a rules page in a web overlay. The
 * balance is read from the stored CurUserInfo JSON. Each page is queued as an INTEGRAL_GET_LIST
 * task whose StartIndex is the number of rows already held, and the reply comes back through
 * refresh with action 98. A reply with fewer than 10 items ends paging. Back closes the overlay
 * first, then leaves for WoDeFragment or MainFragment_S2 depending on Style.
 */
package com.zensaro.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyPullRefreshListView;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.MyWebFragmentBase;
import com.zalmerio.utils.MyTimeHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.IntegralInfo;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.MainFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.WoDeFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JiFenFragment extends MyWebFragmentBase implements View.OnClickListener {
	private JiFenAdapter adapter;
	/**
	 * The adapter is given this same list object, so adding to it and calling notifyDataSetChanged
	 * updates the rows. The list outlives view recreation.
	 */
	private List<IntegralInfo> list = new ArrayList<IntegralInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		TAG = ".JiFenFragment";
		FRAG_ID = 43;
		return inflater.inflate(R.layout.jifen_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		
		initUI(getView());
		
		// Only an empty list triggers the first request, so later resumes keep the rows already
		// loaded and only attach a new adapter to them.
		if (list.size() == 0) {
			getListData(0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		rootView.findViewById(R.id.btnRule).setOnClickListener(this);
		
		try {
			JSONObject curUserInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurUserInfo", ""));
			TextView txtScoreView = (TextView) rootView.findViewById(R.id.myScore);
			// String concatenation shows any JSON value type. A missing Integral key throws, and
			// the score keeps its layout text.
			txtScoreView.setText("" + curUserInfo.get("Integral"));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		MyPullRefreshListView listView = (MyPullRefreshListView) getView().findViewById(R.id.list);
		adapter = new JiFenAdapter(getActivity(), list);
		listView.setAdapter(adapter);		
		// Pull-to-refresh is switched off, so the list grows only through load-more.
		listView.setOnRefreshListener(null);
		listView.setOnLoadMoreListener(new MyPullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page starts at the current row count; with 10 rows loaded, the request
				// carries StartIndex 10.
				getListData(list.size());
			}
		});
	}
	
	private void getListData(int startIndex) {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		Map<String, Object> param = new HashMap<String, Object>();
		// StartIndex 0 marks a first page, which makes refresh clear the list before adding the
		// reply.
		param.put("StartIndex", startIndex);
		taskList.add(new ServiceTask(ServiceTask.INTEGRAL_GET_LIST, param));
		TaskService.AddToTaskQuene(false, taskList);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_titleLeft: {
				onBackClick();
				break;
			}
			case R.id.btnRule: {
				webView.clearHistory();			
				webView.loadUrl("http://midsch.schoolapp.example/Home/ParentIntegralRule");
				
				// The overlay is made visible only after the load of the rules page has begun.
				getView().findViewById(R.id.field_webView).setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int action, Object data) {
		if (action == 98) {
			Map<String, Object> response = (Map<String, Object>) data;
			int result = (Integer) response.get("Result");
			int startIndex = (Integer) response.get("StartIndex");
			
			MyPullRefreshListView listView = (MyPullRefreshListView) getView().findViewById(R.id.list);
			// onLoadMoreComplete is called only for StartIndex above 1, so replies for 0 or 1
			// never end a load-more state.
			if (startIndex > 1) {
				listView.onLoadMoreComplete();
			}
			
			if (result == 0) {
				if (startIndex == 0) {
					list.clear();
				}
				List<IntegralInfo> tempList = (List<IntegralInfo>) response.get("List");
				// A short page means the last page. For example, 7 items removes load-more, while
				// exactly 10 keeps it, so the next request may return nothing.
				if (tempList.size() < 10) {
					listView.setOnLoadMoreListener(null);
				}
				list.addAll(tempList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				// A failed reply also removes load-more, so further scrolling sends no more
				// requests.
				listView.setOnLoadMoreListener(null);
			}
			
			// The toast is shown for every action-98 reply, success included. A missing ErrMsg is
			// shown as the text "null".
			MyUIHelper.showShortToast(getActivity(), "" + response.get("ErrMsg"));
		}
	}
	
	@Override
	public void onBackClick() {
		// An open overlay is closed first, and the list and its title are restored.
		if (getView().findViewById(R.id.field_webView).getVisibility() == View.VISIBLE) {
			getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.field_list).setVisibility(View.VISIBLE);
			TextView titleTextView = (TextView) getView().findViewById(R.id.title);
			titleTextView.setText("我的积分");
		}
		else {
			MainActivity.removeFragmentByName(TAG);
			Fragment targetFragment;
			
			int style = MyUtils.getSharedPreference(getActivity()).getInt("Style", 2);
			if (style == 1) {
				targetFragment = MainActivity.getFragmentByName(".WoDeFragment");
				if (targetFragment == null) {
					targetFragment = new WoDeFragment();
				}
			}
			else {
				targetFragment = MainActivity.getFragmentByName(".MainFragment_S2");
				if (targetFragment == null) {
					targetFragment = new MainFragment_S2();
				}
			}
			
			// This path passes transit style 2, where the other leave paths here pass 0.
			MyUIHelper.changeFragment(getActivity(), targetFragment, 2);
		}
	}
	
	/**
	 * The adapter holds the fragment's list object, not a copy, and uses the row position as the
	 * item ID.
	 */
	private class JiFenAdapter extends BaseAdapter {
		private List<IntegralInfo> list;
		private Activity activity;

		public JiFenAdapter(Activity activity, List<IntegralInfo> list) {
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JiFenListHolder holder;
			
			// Recycled rows keep their holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.jifen_list_item, null);
				holder = new JiFenListHolder();
				holder.descriptionView =  (TextView) convertView.findViewById(R.id.description);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (JiFenListHolder) convertView.getTag();
			}

			IntegralInfo item = list.get(position);
			holder.descriptionView.setText(item.getDescription());
			// The raw time from IntegralInfo goes through MyTimeHelper.parseTimeStr before it is
			// shown.
			holder.timeView.setText(MyTimeHelper.parseTimeStr(item.getTime()));

			return convertView;
		}
	
		class JiFenListHolder {
			TextView descriptionView;
			TextView timeView;
		}
	}
}
