package com.zensaro.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalmerio.ui.fragment.MyWebFragmentBase;
import com.zensaro.common.models.FaXianInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the entry screens (MainFragment_S2, FaXianFragment, HonorFragment): the entries in list
 * are shown in a grid (adapterGrid) or a list (adapterList); tapping one opens its page in the web
 * panel, its screen, or (FaXianFragment) the level below, remembered in parentList. Subclasses
 * create list, fill it from their task results and notify the adapter.
 */
public abstract class FaXianBaseFragment extends MyWebFragmentBase implements AdapterView.OnItemClickListener {

	public List<FaXianInfo> list;

	// One entry per level opened below the root, newest last.
	public List<String> parentList = new ArrayList<String>();

	public BaseAdapter adapterGrid;

	public BaseAdapter adapterList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// grid/list adapters over list and the web panel
		throw new UnsupportedOperationException("not yet");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// entry taps
		throw new UnsupportedOperationException("not yet");
	}

	@Override
	public void refresh(int taskID, Object result) {
		// Task ids a subclass does not handle end here; none needs anything yet.
	}
}
