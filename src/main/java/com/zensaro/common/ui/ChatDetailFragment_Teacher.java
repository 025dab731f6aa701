package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class ChatDetailFragment_Teacher extends MyFragmentBase {

	public ChatDetailFragment_Teacher() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".ChatDetailFragment_Teacher";
		FRAG_ID = 8;
		throw new UnsupportedOperationException("not yet");
	}
}
