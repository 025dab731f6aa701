package com.zensaro.parents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.ui.fragment.MyFragmentBase;

public class HonorSendFragment extends MyFragmentBase {

	public HonorSendFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".HonorSendFragment";
		FRAG_ID = 54;
		throw new UnsupportedOperationException("not yet");
	}
}
