/*
 * Checks the old password and two copies of the new one, then queues CHANGE_PASSWORD and shows a
 * progress view. The progress view stays until TaskService calls refresh with that task's result
 * map. On Result 0 the screen leaves through SettingFragment.backToMain; on any other result it
 * stays, showing the ErrMsg.
 */
package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Changes the user's password (task 9): the old one and the new one twice.
 */
public class PasswordChangeFragment extends MyFragmentBase implements IFragment, View.OnClickListener {

	public PasswordChangeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".PasswordChangeFragment";
		FRAG_ID = 2;
		return inflater.inflate(R.layout.password_change_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		// Listeners are bound in onResume, once onCreateView has built the view.
		getView().findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		getView().findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private String text(int id) {
		// Concatenating with an empty string turns the field's Editable into a String.
		return "" + ((EditText) getView().findViewById(id)).getText();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on any tap, before both the back path and the checks.
		MyUIHelper.hideKeyBoard(getActivity());
		if (v.getId() == R.id.btn_titleLeft) {
			onBackClick();
			return;
		}
		String oldPwd = text(R.id.password_old);
		String newPwd = text(R.id.password_new);
		// Only the first failing rule shows a toast: a blank old password, then either new field
		// blank, then a mismatch. For example, old "a", new "b" and repeat "c" get the mismatch
		// toast.
		if (MyUtils.isBlank(oldPwd)) {
			MyUIHelper.showShortToast(getActivity(), "请输入原密码");
		} else if (MyUtils.isBlank(newPwd) || MyUtils.isBlank(text(R.id.password_new2))) {
			MyUIHelper.showShortToast(getActivity(), "新密码不能为空");
		} else if (!newPwd.equals(text(R.id.password_new2))) {
			MyUIHelper.showShortToast(getActivity(), "两次密码不一致");
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("OldPwd", oldPwd);
			param.put("NewPwd", newPwd);
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.CHANGE_PASSWORD, param));
			TaskService.AddToTaskQuene(true, taskList);
			// The progress view is hidden only in refresh, when the CHANGE_PASSWORD answer
			// arrives.
			MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_processing), getResources().getColor(android.R.color.black));
		}
	}

	@Override
	public void refresh(int taskID, Object result) {
		if (taskID == ServiceTask.CHANGE_PASSWORD) {
			MyUIHelper.hideProgressView(getActivity());
			Map<?, ?> map = (Map<?, ?>) result;
			// ErrMsg is shown on both success and failure. If the key is missing, the toast reads
			// "null".
			MyUIHelper.showShortToast(getActivity(), "" + map.get("ErrMsg"));
			if ((Integer) map.get("Result") == 0)
				onBackClick();
		}
	}

	@Override
	public void onBackClick() {
		SettingFragment.backToMain(this);
	}
}
