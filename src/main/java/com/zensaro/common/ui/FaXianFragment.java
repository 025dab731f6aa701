/*
 * Shows a discovery list for the current child, one level at a time, with a web overlay on top of
 * it. onResume registers the fragment with MainActivity, wires the buttons and bottom bar, empties
 * the level stack and queues a request for the root level. The list arrives later through refresh
 * with action 43. The inherited parentList holds level IDs: its size decides whether the back
 * arrow is shown and what back does. Back first closes the web overlay, then walks down the
 * levels, and at the root leaves for the main fragment chosen by the Style preference.
 */
package com.zensaro.common.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.FaXianInfo;
import com.zensaro.parents.ContactsFragment;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.MainFragment;
import com.zensaro.parents.MainFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.WatchFragment;
import com.zensaro.parents.WoDeFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaXianFragment extends FaXianBaseFragment implements IFragment, View.OnClickListener {
	/**
	 * The list exists before any view, so refresh and onBackClick can clear it even if no adapter
	 * is set yet.
	 */
	public FaXianFragment() {
		list = new ArrayList<FaXianInfo>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// TAG is the name passed to removeFragmentByName when leaving, and FRAG_ID is the key
		// passed to putToFragmentList on resume.
		TAG = ".FaXianFragment";
		FRAG_ID = 33;
		View rootView = null;
		// Style 1 inflates faxian_fragment; every other value, including the default 2 when the
		// key is unset, inflates the _s2 layout.
		int style = MyUtils.getSharedPreference(getActivity()).getInt("Style", 2);
		if (style == 1) {
			rootView = inflater.inflate(R.layout.faxian_fragment, container, false);
		}
		else {
			rootView = inflater.inflate(R.layout.faxian_fragment_s2, container, false);
		}		
		return rootView;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		
		initUI(getView());
		
		// Every resume reloads the root level, whatever level was showing before the pause, so the
		// level stack is emptied and the back arrow hidden to match it.
		parentList.clear();
		getView().findViewById(R.id.btn_titleLeft).setVisibility(View.INVISIBLE);
		getListData("0");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isReady = false;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(View rootView) {
		// initUI runs on every resume, but setOnClickListener replaces the old listener, so
		// handlers do not pile up.
		getView().findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		getView().findViewById(R.id.btn_back).setOnClickListener(this);
		getView().findViewById(R.id.btn_close).setOnClickListener(this);
		
		try {
			// With no stored CurChildInfo the empty default makes JSONObject throw, the catch logs
			// it, and the title keeps its layout text.
			JSONObject curChildInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurChildInfo", ""));
			TextView titleView = (TextView) rootView.findViewById(R.id.title);
			titleView.setText(curChildInfo.getString("ChildName") + "的发现");
		}
		catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		RadioGroup bottomBar = (RadioGroup) rootView.findViewById(R.id.bottom_bar);
		// When the tab is already checked, check returns without firing the listener, so marking
		// this tab never triggers navigation.
		bottomBar.check(R.id.btn_faxian);
		
		bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment targetFragment = null;
				int transitStyle = 0;
				
				// Any other id, this fragment's own tab included, leaves targetFragment null, so
				// nothing happens.
				switch (checkedId) {
					// Each case reuses the instance MainActivity has registered under that name,
					// and only builds a new one when none is found.
					case R.id.btn_main:
						targetFragment = MainActivity.getFragmentByName(".MainFragment_S2");
						if (targetFragment == null) {
							targetFragment = new MainFragment_S2();
						}
						transitStyle = 0;
						break;
					case R.id.btn_tongxunlu:
						targetFragment = MainActivity.getFragmentByName(".ContactsFragment");
						if (targetFragment == null) {
							targetFragment = new ContactsFragment();
						}
						transitStyle = 0;
						break;
					case R.id.btn_goutong:
						targetFragment = MainActivity.getFragmentByName(".MainFragment");
						if (targetFragment == null) {
							targetFragment = new MainFragment();
						}
						transitStyle = 0;
						break;
					case R.id.btn_shouhuan:
						targetFragment = MainActivity.getFragmentByName(".WatchFragment");
						if (targetFragment == null) {
							targetFragment = new WatchFragment();
						}
						transitStyle = 0;
						break;
					case R.id.btn_fuwu:
						targetFragment = MainActivity.getFragmentByName(".FuWuFragment");
						if (targetFragment == null) {
							targetFragment = new FuWuFragment();
						}
						transitStyle = 0;
						break;
					case R.id.btn_wode:
						targetFragment = MainActivity.getFragmentByName(".WoDeFragment");
						if (targetFragment == null) {
							targetFragment = new WoDeFragment();
						}
						transitStyle = 0;

						break;
				}
				
				if (targetFragment != null) {
					// Leaving unregisters this fragment and drops the level stack, so coming back
					// starts at the root.
					MainActivity.removeFragmentByName(TAG);
					parentList.clear();
					MyUIHelper.changeFragment(getActivity(),targetFragment, transitStyle);
				}
			}
		});
	}
	
	/**
	 * The ID "0" means the root and is replaced by SchoolCode + ":0:" + ChildCode; for school S1
	 * and child C9 that is "S1:0:C9". If the stored child JSON cannot be read, the literal "0" is
	 * sent instead.
	 */
	private void getListData(String parentID) {
		try {
			if (parentID.equals("0")) {
				try {
					JSONObject curChildInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurChildInfo", ""));
					parentID = curChildInfo.getString("SchoolCode") + ":0:" + curChildInfo.getString("ChildCode");
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
			
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("ParentID", parentID);
			taskList.add(new ServiceTask(ServiceTask.FAXIAN_GET_LIST, param));
			TaskService.AddToTaskQuene(false, taskList);	
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_titleLeft: {
				onBackClick();
				break;
			}
			case R.id.btn_back: {
				onBackClick();
				break;
			}
			case R.id.btn_close: {
				// Closing blanks the page and clears its history, so the next page shown in the
				// overlay starts with nothing to go back to.
				getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
				TextView webTitle = (TextView) getView().findViewById(R.id.webTitle);
				webTitle.setText("发现");
				webView.loadUrl("about:blank");
				webView.clearHistory();
				break;
			}
		}
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public void refresh(int action, Object data) {
		// Only action 43 is handled here. Result must be present, because it is unboxed to an int.
		if (action == 43) {
			Map<String, Object> response = (Map<String, Object>) data;
			int result = (Integer) response.get("Result");
			if (result == 0) {
				// On success the shown list is replaced, not appended. The arrow appears once the
				// stack holds exactly one entry, which is the first level below the root.
				list.clear();
				list.addAll((List<FaXianInfo>) response.get("List"));
				if (adapterList != null) {
					adapterList.notifyDataSetChanged();	
				}
				
				if (parentList.size() == 1) {
					getView().findViewById(R.id.btn_titleLeft).setVisibility(View.VISIBLE);
				}
			}
			else {
				// On failure the last stack entry is dropped, so the stack again matches the list
				// still on screen.
				if (parentList.size() > 0) {
					parentList.remove(parentList.size() - 1);
				}
			}
		}
	}

	@Override
	public void onBackClick() {
		// An open web overlay takes precedence: it steps back through its own history, and once
		// that is used up it closes the overlay.
		if (getView().findViewById(R.id.field_webView).getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
			else {
				getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
				webView.loadUrl("about:blank");
				webView.clearHistory();
			}
		}
		else {
			// An empty stack means the root is showing, so back leaves for MainFragment when Style
			// is 1, or MainFragment_S2 otherwise.
			if (parentList.size() == 0) {
				MainActivity.removeFragmentByName(TAG);
				
				int style = MyUtils.getSharedPreference(getActivity()).getInt("Style", 2);
				Fragment targetFragment;
				if (style == 1) {
					targetFragment = MainActivity.getFragmentByName(".MainFragment");
					if (targetFragment == null) {
						targetFragment = new MainFragment();
					}
				}
				else {
					targetFragment = MainActivity.getFragmentByName(".MainFragment_S2");
					if (targetFragment == null) {
						targetFragment = new MainFragment_S2();
					}
				}
				
				MyUIHelper.changeFragment(getActivity(), targetFragment, 0);	
			}
			else {
				// With one entry the root is requested again and the arrow hidden. With more, the
				// request uses the last entry before it is popped; for example, [A,B] requests B's
				// list and leaves [A].
				if (parentList.size() == 1) {
					list.clear();
					if (adapterList != null) {
						adapterList.notifyDataSetChanged();
					}
					getListData("0");
					
					getView().findViewById(R.id.btn_titleLeft).setVisibility(View.INVISIBLE);
				}
				else {
					list.clear();
					if (adapterList != null) {
						adapterList.notifyDataSetChanged();
					}
					getListData(parentList.get(parentList.size() - 1));
				}
				// The rows are cleared before the request, so the old level never stays visible
				// under the new one.
				parentList.remove(parentList.size() - 1);
			}
		}
	}
}
