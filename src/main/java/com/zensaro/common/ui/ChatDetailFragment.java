package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class ChatDetailFragment extends MyFragmentBase {

	public ChatDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".ChatDetailFragment";
		FRAG_ID = 6;
		throw new UnsupportedOperationException("not yet");
	}
}
