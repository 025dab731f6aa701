/*
 * Lists the cameras for the current child's class and opens a viewer for a tapped camera. Each
 * resume registers the fragment with MainActivity under FRAG_ID and reads the JSON stored under
 * the "CurModelParams" preference. That JSON supplies the title and the SchoolCode and ClassCode
 * for a queued BABYONLINE_GET_LIST task. The task result arrives through refresh, which refills
 * the list that the adapter reads. Back and close both return to FaXianFragment, and back also
 * clears CurModelParams.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;
import com.zensaro.parents.thirdparty.haikang.HaiKangActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyOnlineFragment extends MyFragmentBase implements View.OnClickListener, IFragment{
	
	/**
	 * Gates the MyLogger.d output in onResume.
	 */
	private static boolean DEBUG = BuildConfig.DEBUG;
	
	private BabyOnlineAdapter adapter = null;
	
	/**
	 * The adapter holds this same list reference, so refresh must change it in place; assigning a
	 * new list here would leave the adapter showing the old rows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// TAG and FRAG_ID are set here, before onResume passes FRAG_ID to putToFragmentList and
		// the close paths pass TAG to removeFragmentByName.
		TAG = ".BabyOnlineFragment";
		FRAG_ID = 19;
		View rootView =  inflater.inflate(R.layout.babyonline_fragment, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLogger.d(DEBUG, TAG, "onResume");
		MainActivity.putToFragmentList(FRAG_ID, this);
		try {
			// If the preference is absent the string is empty and the JSONObject constructor
			// throws; the catch below then leaves the title as the layout has it.
			String paramsStr = ""+MyUtils.getSharedPreference(getActivity()).getString("CurModelParams", "");
			JSONObject modelParams = new JSONObject(paramsStr);
			
			((TextView)getView().findViewById(R.id.title))
				.setText(modelParams.getString("ChildName")+"的教师视讯");
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		// initUI runs on every resume, so each resume builds a fresh adapter over the same list.
		initUI(getView());
		getListData();
	}
	
	private void initUI(View rootView){
		getView().findViewById(R.id.btn_back).setOnClickListener(this);
		getView().findViewById(R.id.btn_close).setOnClickListener(this);
		ListView mListView= (ListView) getView().findViewById(R.id.list);
		adapter = new BabyOnlineAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes the shared list directly, because the list view has no header
				// rows.
				final Map<String, Object> item = list.get(position);
				
				// "Type" must be present as an Integer; a missing value fails the unboxing cast
				// with a NullPointerException.
				int cameraType = (Integer)item.get("Type");
				//0－华迈摄像头，1－海康摄像头，2－大华摄像头
				if(cameraType==0) {
					MyUIHelper.showShortToast(getActivity(), "这是华迈的相机");
				}else if(cameraType==1){
					new Thread() {
						public void run() {
							// The camera id, name and device id come from the row's SN, Title and
							// DeviceId; the shared flag is fixed at 0 and the status at 1.
							CameraInfo cameraInfo = new CameraInfo();
							cameraInfo.setCameraId(""+item.get("SN"));
							cameraInfo.setCameraName(""+item.get("Title"));
							cameraInfo.setDeviceId(""+item.get("DeviceId"));
							cameraInfo.setIsShared(0);
							cameraInfo.setStatus(1);

							Intent intent = new Intent(getActivity(), HaiKangActivity.class);
							// The viewer gets the access token held in APP_DATA and the camera
							// info as intent extras.
							intent.putExtra("AccessToken", APP_DATA.HAIKANG_TOKEN);
							intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
							startActivity(intent);
						}
					}.start();
				}else if(cameraType==2){
					MyUIHelper.showShortToast(getActivity(), "这是大华的相机");
				}
				
			}
		});
	}
	
	/**
	 * Refreshing only re-requests the data, because the adapter and listeners already exist.
	 */
	protected void updateUI(View rootView){
		getListData();
	}
	
	private void getListData(){
		try {
			// The progress view shown here is hidden in refresh once the BABYONLINE_GET_LIST
			// result arrives.
			MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_loading), getResources().getColor(android.R.color.black));
			String paramsStr = ""+MyUtils.getSharedPreference(getActivity()).getString("CurModelParams", "");
			JSONObject modelParams = new JSONObject(paramsStr);
			
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String, Object> param = new HashMap<String, Object>();
			// A missing SchoolCode or ClassCode throws JSONException, and then no task is queued.
			param.put("SchoolCode", modelParams.getString("SchoolCode"));
			param.put("ClassCode", modelParams.getString("ClassCode"));
			taskList.add(new ServiceTask(ServiceTask.BABYONLINE_GET_LIST, param));
			
			TaskService.AddToTaskQuene(false, taskList);
		} catch (JSONException e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}
	
	@Override
	public void onBackClick() {
		// Clearing CurModelParams means whatever opens this screen next must store fresh
		// parameters first.
		MyUtils.getSharedPreference(getActivity()).edit().putString("CurModelParams", "").commit();
		
		MainActivity.removeFragmentByName(TAG);

		Fragment fragment = MainActivity.getFragmentByName(".FaXianFragment");
		// Reuses the FaXianFragment that MainActivity has cached, or creates one if none is found.
		if(fragment==null) fragment = new FaXianFragment();
		MyUIHelper.changeFragment(getActivity(), fragment, 0);
	}

	@Override
	public void refresh(int taskId, Object args) {
		// Results for other task ids are ignored.
		if(taskId == ServiceTask.BABYONLINE_GET_LIST){
			Map<String, Object> result = (Map<String, Object>)args;
			int res = (Integer)result.get("Result");
			if( res==0){
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> tempList = (List<Map<String, Object>>)result.get("List");
				// An empty or failed result keeps the rows already shown. For a non-empty result
				// the list is cleared and notified, then filled and notified again.
				if(tempList.size()>0){
					list.clear();
					if(adapter!=null) adapter.notifyDataSetChanged();
					list.addAll(tempList);
					if(adapter!=null) adapter.notifyDataSetChanged();
				}
			}
			// Hidden whatever the Result value, so a failed request still removes the progress
			// view.
			MyUIHelper.hideProgressView(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				onBackClick();
				break;
			// Close navigates the same way as back but leaves CurModelParams stored.
			case R.id.btn_close:{
				MainActivity.removeFragmentByName(TAG);
				
				Fragment fragment = MainActivity.getFragmentByName(".FaXianFragment");
				if(fragment==null) fragment = new FaXianFragment();
				MyUIHelper.changeFragment(getActivity(), fragment, 0);
			}
				break;
		}
	}
	
	/**
	 * 探视列表适配器
	 */
	private class BabyOnlineAdapter extends BaseAdapter{
		
		private Activity activity;
		private List<Map<String, Object>> list;
		
		/**
		 * Keeps the caller's list reference, so changes the fragment makes show up after
		 * notifyDataSetChanged.
		 */
		public BabyOnlineAdapter(Activity activity, List<Map<String, Object>> list){
			this.activity = activity;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListHolder holder = null;
			// A new row is inflated only when no recycled view is offered; recycled views carry
			// their holder in the tag.
			if(convertView==null){
				convertView = activity.getLayoutInflater().inflate(R.layout.babyonline_list_item, null);
				
				holder = new ListHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else{
				holder = (ListHolder)convertView.getTag();
			}
			
			try{
				Map<String, Object> item = list.get(position);
				// Concatenating "" turns a missing Title into the text "null" instead of throwing.
				String resName = item.get("Title")+"";
				holder.nameView.setText(resName);
				
			}catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}
			return convertView;
		}

		class ListHolder {
			TextView nameView;
		}
	}
	
	/**
	 * Any message shows the camera-offline toast, whatever its contents.
	 */
	private Handler msgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			MyUIHelper.showShortToast(getActivity(), "该摄像头不在线");
		}
	};
}
