/*
 * Shows the signed-in user's head image, name, sex and mobile from the JSON in the CurUserInfo
 * preference, read again on every resume. It queues no tasks, so refresh does nothing. Back goes
 * through SettingFragment.backToMain.
 */
package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.R;

import org.json.JSONObject;

/**
 * The signed-in user's own details, as the login stored them (CurUserInfo).
 */
public class PersonalFragment extends MyFragmentBase implements IFragment, View.OnClickListener {

	public PersonalFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".PersonalFragment";
		FRAG_ID = 4;
		return inflater.inflate(R.layout.personal_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		View rootView = getView();
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		try {
			// If the preference is empty or a key is missing, the exception stops the rest. Fields
			// filled before the failure stay set, and later ones keep their layout text.
			JSONObject user = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurUserInfo", ""));
			MyUIHelper.showHeadImage((ImageView) rootView.findViewById(R.id.detail_headView), user.getString("HeadImageUrl"));
			((TextView) rootView.findViewById(R.id.detail_name)).setText("姓名：" + user.getString("UserName"));
			((TextView) rootView.findViewById(R.id.detail_sex)).setText("性别：" + user.getString("Sex"));
			((TextView) rootView.findViewById(R.id.detail_mobile)).setText("手机：" + user.getString("Telephone"));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_titleLeft)
			onBackClick();
	}

	@Override
	public void onBackClick() {
		SettingFragment.backToMain(this);
	}

	/**
	 * Nothing here queues a task, so any refresh call is ignored.
	 */
	@Override
	public void refresh(int taskID, Object result) {
	}
}
