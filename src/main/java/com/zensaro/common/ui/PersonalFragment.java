package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class PersonalFragment extends MyFragmentBase {

	public PersonalFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".PersonalFragment";
		FRAG_ID = 4;
		throw new UnsupportedOperationException("not yet");
	}
}
