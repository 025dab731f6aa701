/*
 * Shows one student's honor records under a header with the student's flower and star counts. Each
 * resume takes the model parameters from preferences, or builds them from the stored user info
 * when none are saved. It then rebuilds the list with a fresh adapter and queues a first-page
 * request and a student-info request together. refresh applies the student counts, asks the list
 * view to refresh, and merges each page of records into the shared list. Pull refresh, load-more
 * and back navigation feed the same request path.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyPullRefreshListView;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.adapter.HonorPersonalAdapter;
import com.zensaro.common.models.HonorRecord;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HonorPersonalFragment extends MyFragmentBase implements IFragment,View.OnClickListener{
	private static boolean DEBUG = false;
	
	/**
	 * Recreated by initUI on each resume around curModelParam and the shared list.
	 */
	private HonorPersonalAdapter adapter;	
	/**
	 * Holds the codes, title and counts used for requests and for the header; student-info replies
	 * update its counts.
	 */
	private JSONObject curModelParam;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		this.TAG = ".HonorPersonalFragment";
		this.FRAG_ID = 57;
        View rootView = inflater.inflate(R.layout.honor_personal_fragment, container, false);
        return rootView;
    }
	
	/**
	 * Parsing and the fallback build are in their own try, so a failure is printed and setup
	 * continues into initUI and the request block.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MyLogger.d(DEBUG,TAG,"onResume");
		MainActivity.putToFragmentList(FRAG_ID,this);
		
		try{			
			SharedPreferences preference = MyUtils.getSharedPreference(getActivity());
			String tempStr = preference.getString("CurModelParams","");
			// without model params, build them from the current user's own info
			if(MyUtils.isBlank(tempStr)){
				tempStr = preference.getString("CurUserInfo","");
				JSONObject curUserInfo  = new JSONObject(tempStr);
				curModelParam  = new JSONObject();
				curModelParam.put("DisplayTitle", "个人荣誉");
				curModelParam.put("StudentCode", curUserInfo.getString("UserCode"));
				curModelParam.put("StudentName", curUserInfo.getString("UserName"));
				curModelParam.put("HeadImageUrl", curUserInfo.getString("HeadImageUrl"));		
				curModelParam.put("ClassCode", curUserInfo.getString("ClassCode"));
				curModelParam.put("ClassName", curUserInfo.getString("ClassName"));
				curModelParam.put("SchoolCode", curUserInfo.getString("SchoolCode"));
				// The counts from user info are only initial values; the student-info reply
				// overwrites them.
				curModelParam.put("FlowerCount", curUserInfo.getInt("FlowerCount"));
				curModelParam.put("StarCount", curUserInfo.getInt("StarCount"));	
			}
			else{
				curModelParam = new JSONObject(tempStr);				
			}
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}
		initUI(getView());
		
		// Page 1 of the student's records and the student's counts are requested in a single queue
		// call.
		try{
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("StartIndex", 1);
			params.put("StudentCode", curModelParam.getString("StudentCode"));
			params.put("ClassCode", curModelParam.getString("ClassCode"));
			params.put("SchoolCode", curModelParam.getString("SchoolCode"));
			params.put("SearchBy","Student");
			// initUI has just reset the list to one header record, so here the first and last
			// entries sent are that same record.
			if(list.size()>0){
				params.put("FirstHonorRecord", list.get(0));
				params.put("LastHonorRecord", list.get(list.size()-1));
			}
			taskList.add(new ServiceTask(ServiceTask.HONOR_GET_LIST,params));
			
			Map<String,Object> params2 = new HashMap<String,Object>();
			params2.put("StudentCode", curModelParam.getString("StudentCode"));		
			taskList.add(new ServiceTask(ServiceTask.HONOR_GET_STUDENT_INFO,params2));
			
			
			TaskService.AddToTaskQuene(true, taskList);
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}
	}
	
	@Override
	public void onPause(){	
		super.onPause();
	}
	
	/**
	 * Sets the title and resets the list to a single blank header record before attaching a new
	 * adapter; the list listeners are attached at once, with no wait for the first page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		try{
	    	((TextView)rootView.findViewById(R.id.title)).setText(""+curModelParam.getString("DisplayTitle"));
			list.clear();
			HonorRecord header = new HonorRecord();
			list.add(header);
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			MyPullRefreshListView listView = (MyPullRefreshListView)getView().findViewById(R.id.list);
			adapter = new HonorPersonalAdapter(getActivity(),curModelParam,list);
			listView.setAdapter(adapter);	
			listView.setOnRefreshListener(new MyPullRefreshListView.OnRefreshListener(){
				@Override
				public void onRefresh() {
					getListData(0);	
				}		
			});
			listView.setOnLoadMoreListener(mOnLoadMoreListener);
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}
	}
	
	/**
	 * Same request as the first page in onResume, but for any start index: 0 for pull refresh and
	 * the list size for load-more.
	 */
	private void getListData(int startIndex) {
		try{
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("StartIndex", startIndex);
			params.put("StudentCode", curModelParam.getString("StudentCode"));
			params.put("ClassCode", curModelParam.getString("ClassCode"));
			params.put("SchoolCode", curModelParam.getString("SchoolCode"));
			params.put("SearchBy","Student");
			if(list.size()>0){
				params.put("FirstHonorRecord", list.get(0));
				params.put("LastHonorRecord", list.get(list.size()-1));
			}
			taskList.add(new ServiceTask(ServiceTask.HONOR_GET_LIST,params));
			TaskService.AddToTaskQuene(false, taskList);
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}
	}
	
	/**
	 * Rows for the adapter; after each reset, index 0 is a blank header record.
	 */
	private List<HonorRecord> list = new ArrayList<HonorRecord>();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btn_titleLeft:
			onBackClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replies carry an integer "Result", where 0 is success.
	 */
	@Override
	public void refresh(int taskId, Object args) {
		if(taskId==ServiceTask.HONOR_GET_STUDENT_INFO){
			Map<String,Object> result = (Map<String,Object>)args;
			int res = (Integer)result.get("Result");
			if (res==0){
				try{
					// New counts are written into curModelParam and pushed to the adapter, then
					// the list view is asked to refresh.
					curModelParam.put("FlowerCount", (Integer)result.get("FlowerCount"));
					curModelParam.put("StarCount", (Integer)result.get("StarCount"));
					if(adapter!=null){
						adapter.updateUserInfo(curModelParam);
					}
					MyPullRefreshListView listView = (MyPullRefreshListView)getView().findViewById(R.id.list);
					listView.doRefresh();
				}
				catch(Exception e){
					MyExceptionHelper.printStackTrace(e);
				}
			}
		}
		else if(taskId==ServiceTask.HONOR_GET_LIST){
			Map<String,Object> result = (Map<String,Object>)args;
			int res = (Integer)result.get("Result");
			MyPullRefreshListView listView = (MyPullRefreshListView)getView().findViewById(R.id.list);
			int startIndex = (Integer)result.get("StartIndex");
			// StartIndex 0 ends a pull refresh and above 1 ends a load-more; page 1 needs no
			// completion call because the listeners were set in initUI.
			if(startIndex == 0){
				MyUIHelper.showShortToast(getActivity(), "已更新");
				listView.onRefreshComplete();
			}
			else if(startIndex > 1){
				listView.onLoadMoreComplete();
			}
			if(res==0){					
				List<HonorRecord> tempList = (List<HonorRecord>)result.get("List");
				// Fewer than 10 records turns load-more off; a full page of 10 keeps it on.
				if(tempList.size()<10)
					listView.setOnLoadMoreListener(null);
				else
					listView.setOnLoadMoreListener(mOnLoadMoreListener);
				if(startIndex==0){
					list.clear();
					HonorRecord header = new HonorRecord();
					list.add(header);
				}
				list.addAll(tempList);
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
			else if(res==5){
				// Result 5 is handled as empty; on later pages load-more is also turned off.
				if(startIndex==1){
					MyUIHelper.showShortToast(getActivity(),getString(R.string.errmsg_no_data));
				}
				else if(startIndex > 1){
					listView.setOnLoadMoreListener(null);
					MyUIHelper.showShortToast(getActivity(),getString(R.string.errmsg_no_more_data));
				}
			}
			else
				MyUIHelper.showErrMsg(getActivity(),res);
		}
	}
	
	private MyPullRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new MyPullRefreshListView.OnLoadMoreListener(){
		@Override
		public void onLoadMore() {
			// Starts at the list size, header included: a header and 10 records give a start index
			// of 11.
			getListData(list.size());
		}		
	};
	
	/**
	 * Returns to HonorFragment, reusing MainActivity's instance when one is registered.
	 */
	@Override
	public void onBackClick() {
		MainActivity.removeFragmentByName(TAG);
		Fragment fragment = MainActivity.getFragmentByName(".HonorFragment");
		if(fragment==null){
			fragment = new HonorFragment();
		}			
		MyUIHelper.changeFragment(getActivity(),fragment,0);
	}
}
