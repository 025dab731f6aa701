package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class NoticeFragment extends MyFragmentBase {

	public NoticeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".NoticeFragment";
		FRAG_ID = 40;
		throw new UnsupportedOperationException("not yet");
	}
}
