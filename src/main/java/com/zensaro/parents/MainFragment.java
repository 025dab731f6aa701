package com.zensaro.parents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class MainFragment extends MyFragmentBase {

	public MainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".MainFragment";
		FRAG_ID = 0;
		throw new UnsupportedOperationException("not yet");
	}
}
