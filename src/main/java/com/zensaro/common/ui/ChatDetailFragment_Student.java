package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class ChatDetailFragment_Student extends MyFragmentBase {

	public ChatDetailFragment_Student() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".ChatDetailFragment_Student";
		FRAG_ID = 7;
		throw new UnsupportedOperationException("not yet");
	}
}
