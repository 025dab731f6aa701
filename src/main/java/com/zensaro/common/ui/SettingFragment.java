/*
 * Offers clearing the cache and logging out. Each is queued as a single task with no parameters,
 * and a progress view is shown until refresh gets the matching task id. Logging out asks for
 * confirmation first. backToMain, also used by PasswordChangeFragment and PersonalFragment,
 * unregisters the calling screen by its TAG and switches to WoDeFragment or MainFragment_S2 by the
 * Style preference.
 */
package com.zensaro.common.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.MainFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.WoDeFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings: clear the cache (task 8) and log out (task 13; MainActivity ends the session and
 * restarts the app).
 */
public class SettingFragment extends MyFragmentBase implements IFragment, View.OnClickListener {

	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".SettingFragment";
		FRAG_ID = 1;
		return inflater.inflate(R.layout.setting_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		getView().findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		getView().findViewById(R.id.btn_clear).setOnClickListener(this);
		getView().findViewById(R.id.btn_quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titleLeft:
			onBackClick();
			break;
		case R.id.btn_clear:
			runTask(ServiceTask.CLEAR_CACHE);
			break;
		case R.id.btn_quit:
			// Only the confirm button queues QUIT_LOGIN; the cancel button just dismisses the
			// dialog.
			MyUIHelper.showConfirmDialog(getActivity(), getString(R.string.app_name), "确定要退出登录吗？",
					getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							runTask(ServiceTask.QUIT_LOGIN);
						}
					}, getString(R.string.btn_cancel), MyUIHelper.DismissClick);
			break;
		}
	}

	private void runTask(int taskID) {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		// Neither task takes parameters, so the map is null.
		taskList.add(new ServiceTask(taskID, null));
		TaskService.AddToTaskQuene(true, taskList);
		// The progress view is hidden only in refresh.
		MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_processing), getResources().getColor(android.R.color.black));
	}

	@Override
	public void refresh(int taskID, Object result) {
		// 13/14 come from MainActivity just before it finishes
		if (taskID == ServiceTask.CLEAR_CACHE || taskID == ServiceTask.QUIT_LOGIN || taskID == ServiceTask.LOGIN_KICKOUT) {
			MyUIHelper.hideProgressView(getActivity());
			if (taskID == ServiceTask.CLEAR_CACHE)
				MyUIHelper.showShortToast(getActivity(), "" + ((Map<?, ?>) result).get("ErrMsg"));
		}
	}

	@Override
	public void onBackClick() {
		backToMain(this);
	}

	/** Leaves a screen opened from the home screen's menu (style 2) or WoDeFragment (style 1). */
	static void backToMain(MyFragmentBase from) {
		// Style is 2 when unset. 1 goes to WoDeFragment and any other value to MainFragment_S2; a
		// registered instance is reused, otherwise a new one is made.
		MainActivity.removeFragmentByName(from.TAG);
		Fragment fragment;
		if (MyUtils.getSharedPreference(from.getActivity()).getInt("Style", 2) == 1) {
			fragment = MainActivity.getFragmentByName(".WoDeFragment");
			if (fragment == null)
				fragment = new WoDeFragment();
		} else {
			fragment = MainActivity.getFragmentByName(".MainFragment_S2");
			if (fragment == null)
				fragment = new MainFragment_S2();
		}
		MyUIHelper.changeFragment(from.getActivity(), fragment, 2);
	}
}
