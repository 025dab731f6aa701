package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class ChatListFragment extends MyFragmentBase {

	public ChatListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".ChatListFragment";
		FRAG_ID = 5;
		throw new UnsupportedOperationException("not yet");
	}
}
