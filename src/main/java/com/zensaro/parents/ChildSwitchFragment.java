/*
 * Lets the user pick one child from a list and switch to it. onResume registers the fragment with
 * MainActivity under FRAG_ID, binds the list to a UserSelectAdapter and, while the list is empty,
 * queues a CHILD_GET_LIST task. Task results come back through refresh: a child list refills the
 * adapter, and a CHILD_SWITCH result either returns to the main screen or shows an error. The OK
 * button queues the switch for the first checked child and shows a progress view, which refresh
 * hides.
 */
package com.zensaro.parents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.adapter.UserSelectAdapter;
import com.zensaro.parents.models.ChildInfo;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildSwitchFragment extends MyFragmentBase implements View.OnClickListener,IFragment {
	
	/**
	 * Owned by the fragment and handed to each new adapter by reference, so refresh can refill it
	 * in place. It outlives the view, so once it holds data, later resumes skip the fetch.
	 */
	private List<ChildInfo> list=new ArrayList<ChildInfo>();
	private UserSelectAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// TAG and FRAG_ID are set here because onResume and onBackClick read them, and
		// onCreateView runs before both.
		TAG=".ChildSwitchFragment";
		FRAG_ID=63;
		View rootView = inflater.inflate(R.layout.child_fragment_select,
				container, false);
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		initUI(getView());
	}
	
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btnOK).setOnClickListener(this);
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		// A new adapter is built on every resume over the same list. Until the first resume,
		// adapter is null, which is why refresh checks it before notifying.
		adapter = new UserSelectAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		if(list.size()==0){
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.CHILD_GET_LIST, null));
			TaskService.AddToTaskQuene(false, taskList);
		}
	}

	@Override
	public void refresh(int taskId, Object args) {
		if(taskId==ServiceTask.CHILD_GET_LIST){
			Map<String, Object> result=(Map<String, Object>)args;
			// Result 0 means success; any other value is passed to showErrMsg as the error code.
			int res = (Integer) result.get("Result");
			if (res == 0) {
				list.clear();
				list.addAll((List<ChildInfo>)result.get("List"));
				if(adapter!=null) adapter.notifyDataSetChanged();
			}else{
				MyUIHelper.showErrMsg(getActivity(), res);
			}
		}else if(taskId==ServiceTask.CHILD_SWITCH){
			int res = (Integer) ((Map<String, Object>) args).get("Result");
			// A zero result hides the progress view and leaves the screen; any other hides it and
			// shows the error, staying on the list.
			if (res == 0) {
				MyUIHelper.hideProgressView(getActivity());
				this.onBackClick();
			}else{
				MyUIHelper.hideProgressView(getActivity());
				MyUIHelper.showErrMsg(getActivity(), res);
			}
		}
	}

	@Override
	public void onBackClick() {
		// Style defaults to 2 when unset. Only 1 selects MainFragment; every other value selects
		// MainFragment_S2. In both branches this fragment is removed from MainActivity's registry
		// by TAG before the switch.
		if(MyUtils.getSharedPreference(getActivity()).getInt("Style",2)==1){
			Fragment fragment = MainActivity.getFragmentByName(".MainFragment");
			if (fragment == null) {
				fragment = new MainFragment();
			}
			MainActivity.removeFragmentByName(TAG);
			MyUIHelper.changeFragment(getActivity(), fragment,0);
		}else{
			Fragment fragment = MainActivity.getFragmentByName(".MainFragment_S2");
			if (fragment == null) {
				fragment = new MainFragment_S2();
			}
			MainActivity.removeFragmentByName(TAG);
			MyUIHelper.changeFragment(getActivity(), fragment,0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOK:{
				try {
					for (int i = 0; i < list.size(); i++) {
						// Only the first checked child is switched, because the inner break leaves
						// the loop after one CHILD_SWITCH task is queued. With no child checked,
						// nothing is queued and no progress view appears.
						if (list.get(i).getCheck()) {
							List<ServiceTask> taskList = new ArrayList<ServiceTask>();
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("ChildInfo", list.get(i));
							taskList.add(new ServiceTask(ServiceTask.CHILD_SWITCH, param));
							TaskService.AddToTaskQuene(true, taskList);
							MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_processing), getResources().getColor(android.R.color.black));
							break;
						}
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
				break;
			}
		}
	}
}
