package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class PasswordChangeFragment extends MyFragmentBase {

	public PasswordChangeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".PasswordChangeFragment";
		FRAG_ID = 2;
		throw new UnsupportedOperationException("not yet");
	}
}
