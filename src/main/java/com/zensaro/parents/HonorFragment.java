/*
 * Shows the grid of honor modules and an embedded web view. Each resume re-requests the module
 * list, and refresh replaces the shared list with the reply. The grid adapter, the list and the
 * web view all come from FaXianBaseFragment. Back steps out of the web view first and leaves the
 * screen only when the web view is hidden.
 */
package com.zensaro.parents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zensaro.common.models.FaXianInfo;
import com.zensaro.common.ui.FaXianBaseFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HonorFragment extends FaXianBaseFragment implements IFragment,View.OnClickListener{

	/**
	 * The inherited list is set here, before any lifecycle call can read it.
	 */
	public HonorFragment(){
		list = new ArrayList<FaXianInfo>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		this.TAG = ".HonorFragment";
		this.FRAG_ID = 53;
        View rootView = inflater.inflate(R.layout.honor_fragment, container, false);
        return rootView;
    }

	/**
	 * Registers with MainActivity and requests the module list again on every resume.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID,this);
		initUI(getView());
		getListData();
	}
	
	private void initUI(View rootView) {
		getView().findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		getView().findViewById(R.id.btn_back).setOnClickListener(this);
		getView().findViewById(R.id.btn_close).setOnClickListener(this);
	}
	
	private void getListData() {
		try{
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.HONOR_GET_MODEL_LIST, null));	
			
			TaskService.AddToTaskQuene(false, taskList);
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titleLeft:
			onBackClick();
			break;
		case R.id.btn_back:
			onBackClick();
			break;
		// Hides the web view, then loads a blank page and clears its history so the next page
		// opened starts fresh.
		case R.id.btn_close:
			getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
			webView.loadUrl("about:blank");
			webView.clearHistory();
			break;
		default:
			break;
		}
	}

	/**
	 * On success the list is refilled in place, keeping the instance the grid adapter holds.
	 */
	@Override
	public void refresh(int taskId, Object args) {
		if(taskId==ServiceTask.HONOR_GET_MODEL_LIST){
			Map<String,Object> result = (Map<String,Object>)args;
			int res = (Integer)result.get("Result");
			if(res ==0){
				list.clear();
				list.addAll((List<FaXianInfo>)result.get("List"));
				if(adapterGrid!=null)
					adapterGrid.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackClick() {
		// an open web view is navigated back or closed before leaving the fragment
		if(getView().findViewById(R.id.field_webView).getVisibility()==View.VISIBLE){
			if(webView.canGoBack()){
				webView.goBack();
			}
			else{
				getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
				webView.loadUrl("about:blank");
				webView.clearHistory();
			}
		}
		else{
			// With the web view hidden, the screen is left for MainFragment_S2, reusing a
			// registered instance if MainActivity has one.
			MainActivity.removeFragmentByName(TAG);
			Fragment fragment = MainActivity.getFragmentByName(".MainFragment_S2");
			if(fragment==null){
				fragment = new MainFragment_S2();
			}			
			MyUIHelper.changeFragment(getActivity(),fragment,0);
		}
	}
}
