/*
 * Shows a paged list of honor records for one class, plus a slide-out menu for picking the class.
 * Each resume reads the model parameters stored in shared preferences. If they hold a class code,
 * the list loads at once. Otherwise the class list is requested and its first entry is selected.
 * Requests are queued as ServiceTasks, and their replies come back through refresh, keyed by task
 * id, to update the record list, the class list and the header fields this class shares.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyPullRefreshListView;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.adapter.HonorClassAdapter;
import com.zensaro.common.adapter.RightListAdapter;
import com.zensaro.common.models.ClassInfo;
import com.zensaro.common.models.HonorRecord;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HonorClassFragment extends MyFragmentBase implements IFragment, View.OnClickListener{
private static boolean DEBUG = false;
	
	private HonorClassAdapter adapter;	
	private RightListAdapter adapterRight;
	/**
	 * Parsed from the "CurModelParams" preference on each resume; supplies the student, school and
	 * title values sent with every list request.
	 */
	private JSONObject curModelParam;
	/**
	 * Position in rightList of the checked class; -1 until a class is chosen, so the first switch
	 * has nothing to uncheck.
	 */
	private int selectIndex = -1;
	/**
	 * Class whose records are requested, taken from the model params or from the chosen rightList
	 * entry; blank means no class is chosen yet.
	 */
	private String classCode;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		this.TAG = ".HonorClassFragment";
		this.FRAG_ID = 56;
        View rootView = inflater.inflate(R.layout.honor_class_fragment, container, false);
        MyUIHelper.resizeLayout(rootView,this.getResources());
        return rootView;
    }
	
	/**
	 * Registers this instance with MainActivity under FRAG_ID and rebuilds the UI, so each return
	 * to the fragment rereads preferences and, with a preset class, restarts the list from page 1.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MyLogger.d(DEBUG,TAG,"onResume");
		MainActivity.putToFragmentList(FRAG_ID,this);
		initUI(getView());
	}
	
	@Override
	public void onPause(){	
		super.onPause();
	}
	
	/**
	 * Wires the buttons and attaches a new adapter, then takes either the preset-class path or the
	 * class-picker path; any exception, such as a missing key in the stored params, is printed and
	 * stops setup there.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		rootView.findViewById(R.id.btnSwitch).setOnClickListener(this);
		MyPullRefreshListView listView = (MyPullRefreshListView)getView().findViewById(R.id.list);
		adapter = new HonorClassAdapter(getActivity(),headerInfo,list);
		listView.setAdapter(adapter);
		
		try{
			SharedPreferences preference = MyUtils.getSharedPreference(getActivity());
			curModelParam  = new JSONObject(preference.getString("CurModelParams",""));
			
			headerInfo = new JSONObject();
			headerInfo.put("SchoolName", ""+curModelParam.getString("SchoolName"));
			
			classCode = ""+curModelParam.getString("ClassCode");
			
			// no class preset: let the user pick one from the class list
			if(MyUtils.isBlank(classCode)){				
				ListView rightListView = (ListView)rootView.findViewById(R.id.rigthList);
				adapterRight = new RightListAdapter(getActivity(), rightList, getResources().getColor(android.R.color.white));
				rightListView.setAdapter(adapterRight);
				rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if(position!=selectIndex){
							switchTo(position);
							MyUIHelper.hideRightSlideMenu(getView());
						}					
					}
				});
				// The class list is fetched only while rightList is empty, so later resumes reuse
				// it; the reply is handled in refresh, which selects the first class.
				if(rightList.size()==0){
					List<ServiceTask> taskList = new ArrayList<ServiceTask>();
					taskList.add(new ServiceTask(ServiceTask.HONOR_GET_CLASS_LIST,null));
					TaskService.AddToTaskQuene(false, taskList);
				}
			}
			else{
		    	((TextView)rootView.findViewById(R.id.title)).setText(""+curModelParam.getString("DisplayTitle"));
		    	rootView.findViewById(R.id.btnSwitch).setVisibility(View.INVISIBLE);
		    	String className = ""+curModelParam.getString("ClassName");
		    	headerInfo.put("ClassName", className);
		    	// The list is reset to one blank HonorRecord at position 0, ahead of any records,
		    	// before page 1 is requested.
		    	if(adapter!=null){
		    		adapter.changeHeaderInfo(headerInfo);
					list.clear();
					HonorRecord header = new HonorRecord();
					list.add(header);
					adapter.notifyDataSetChanged();
		    	}
		    	getListData(1);
			}
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}		
	}
	
	/**
	 * Queues one HONOR_GET_LIST request; refresh reads the echoed start index as 0 for pull
	 * refresh, 1 for the first page and above 1 for a further page.
	 */
	private void getListData(int startIndex) {
		try{
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("StartIndex", startIndex);
			params.put("StudentCode", curModelParam.getString("StudentCode"));
			params.put("ClassCode", classCode);
			params.put("SchoolCode", curModelParam.getString("SchoolCode"));
			params.put("SearchBy","Class");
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
	 * Moves the check mark to the chosen class, stores its code and name, cuts the list back to
	 * the blank header record and requests page 1.
	 */
	protected void switchTo(int position) {
		try{
			if(selectIndex!=-1){
				rightList.get(selectIndex).setCheck(false);
			}
			rightList.get(position).setCheck(true);
			if(adapterRight!=null){
				adapterRight.notifyDataSetChanged();
			}
			selectIndex = position;
			ClassInfo classInfo = rightList.get(selectIndex);
			classCode = classInfo.getID();
			headerInfo.put("ClassName", classInfo.getName());
	    	if(adapter!=null){
	    		adapter.changeHeaderInfo(headerInfo);
	    		list.clear();
	    		HonorRecord header = new HonorRecord();
	    		list.add(header);
	    		adapter.notifyDataSetChanged();
	    	}
			getListData(1);
		}
		catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/**
	 * The "Style" preference picks where to go back to: 1 gives FaXianFragment, anything else,
	 * including the default 2, gives HonorFragment; an instance MainActivity already holds is
	 * reused.
	 */
	@Override
	public void onBackClick() {
		MyUIHelper.hideProgressView(getActivity());
		MainActivity.removeFragmentByName(TAG);
		Fragment fragment = null;
		if(MyUtils.getSharedPreference(getActivity()).getInt("Style", 2)==1){
			fragment = MainActivity.getFragmentByName(".FaXianFragment");
			if(fragment==null){
				fragment = new FaXianFragment();
			}
		}
		else{
			fragment = MainActivity.getFragmentByName(".HonorFragment");
			if(fragment==null){
				fragment = new HonorFragment();
			}
		}
		MyUIHelper.changeFragment(getActivity(),fragment,0);
	}
	/**
	 * Rows shown by the adapter; after any reset, index 0 is a blank header record.
	 */
	private List<HonorRecord> list = new ArrayList<HonorRecord>();
	private JSONObject headerInfo = new JSONObject();
	private List<ClassInfo> rightList = new ArrayList<ClassInfo>();

	@Override
	public void refresh(int taskId, Object args) {
		if(taskId==ServiceTask.HONOR_GET_CLASS_LIST){
			Map<String,Object> result = (Map<String,Object>)args;
			int res = (Integer)result.get("Result");
			if(res==0){
				rightList.clear();
				rightList.addAll((List<ClassInfo>)result.get("List"));
				int classCnt = rightList.size();
				// The switch button is shown only for two or more classes; a single class is
				// selected automatically without it.
				if(classCnt>0){
					if(classCnt>1){
						getView().findViewById(R.id.btnSwitch).setVisibility(View.VISIBLE);
					}
					switchTo(0);
				}
				else{
					getView().findViewById(R.id.btnSwitch).setVisibility(View.INVISIBLE);
					MyUIHelper.showShortToast(getActivity(), "没有找到您管理或任教的班级信息");
				}
			}
		}
		else if(taskId==ServiceTask.HONOR_GET_LIST){
			Map<String,Object> result = (Map<String,Object>)args;
			int res = (Integer)result.get("Result");
			MyPullRefreshListView listView = (MyPullRefreshListView)getView().findViewById(R.id.list);
			// The echoed StartIndex tells which request this answers: 0 ends a pull refresh, above
			// 1 ends a load-more, and 1 is when both list listeners are first attached.
			int startIndex = (Integer)result.get("StartIndex");
			if(startIndex == 0){
				MyUIHelper.showShortToast(getActivity(), "已更新");
				listView.onRefreshComplete();
			}
			else if(startIndex > 1){
				listView.onLoadMoreComplete();
			}else if(startIndex==1){
				listView.setOnRefreshListener(mOnRefreshListener);
				listView.setOnLoadMoreListener(mOnLoadMoreListener);
			}
			if(res==0){					
				List<HonorRecord> tempList = (List<HonorRecord>)result.get("List");
				// Fewer than 10 records means no further page, so load-more is turned off; a full
				// page of 10 keeps it on.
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
				// Result 5 is handled as empty: on the first page a no-data message, on later
				// pages a no-more-data message with load-more turned off.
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

	private MyPullRefreshListView.OnRefreshListener mOnRefreshListener = new MyPullRefreshListView.OnRefreshListener(){
		@Override
		public void onRefresh() {
			// Pull refresh does nothing until a class code is known.
			if (!MyUtils.isBlank(classCode))
				getListData(0);
		}		
	};
	
	private MyPullRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new MyPullRefreshListView.OnLoadMoreListener(){
		@Override
		public void onLoadMore() {
			// The next start index is the list size, header included: after a first page of 10
			// records the list holds 11 entries, so the request starts at 11.
			getListData(list.size());
		}		
	};
	
	/**
	 * Back and close both leave the screen; the switch button opens the class menu and the mask
	 * hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackClick();
			break;
		case R.id.btn_close:
			onBackClick();
			break;
		case R.id.mask:
			MyUIHelper.hideRightSlideMenu(getView());
			break;
		case R.id.btnSwitch:
			MyUIHelper.showRightSlideMenu(getView(),this);
			break;
		default:
			break;
		}
	}
}
