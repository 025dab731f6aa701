package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;

public class SettingFragment extends MyFragmentBase implements IFragment {

	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".SettingFragment";
		FRAG_ID = 1;
		throw new UnsupportedOperationException("not yet");
	}

	@Override
	public void refresh(int taskID, Object result) {
		throw new UnsupportedOperationException("not yet");
	}

	@Override
	public void onBackClick() {
		throw new UnsupportedOperationException("not yet");
	}
}
