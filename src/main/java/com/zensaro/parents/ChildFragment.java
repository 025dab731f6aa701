/*
 * Shows the parent's children either as a list or, when the stored ChildCount is 1, as a single
 * detail panel, and opens the watch screen or a chat with the child's watch. initUI, run on every
 * resume, reads the ChildCount and CurChildInfo preferences. In single-child mode it fills the
 * panel from CurChildInfo and queues CHILD_GET_INFO; otherwise it queues CHILD_GET_LIST while the
 * list is empty. refresh takes both results: a list result refills `list`, which the adapter
 * shares, and a detail result sets childInfo and the rest of the panel. startWatch and startChat
 * pass data to the next fragment through SharedPreferences before switching to it.
 */
package com.zensaro.parents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.ChatDetailFragment_Student;
import com.zensaro.parents.models.ChildInfo;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildFragment extends MyFragmentBase implements IFragment, View.OnClickListener{
	
	/**
	 * Set by a row tap, or by the task-47 result in single-child mode. It is null until then, so
	 * the multi-child chat path depends on one of those having happened; startWatch then reads
	 * CurChildInfo.
	 */
	private ChildInfo childInfo; //孩子信息
	
	private ChildListAdapter adapter = null;
	
	/**
	 * Cached from the preference at each resume; onBackClick and the chat button both branch on
	 * it.
	 */
	private int childCount=0; //孩子数
	
	/**
	 * Kept across resumes, so the list is fetched only while it is empty; a later resume reuses
	 * the entries already loaded.
	 */
	private List<ChildInfo> list = new ArrayList<ChildInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before onResume registers the fragment under FRAG_ID; startChat also sends 50 as
		// StartFrom.
		TAG = ".ChildFragment";
		FRAG_ID = 50;
		View rootView =  inflater.inflate(R.layout.child_fragment, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		initUI(getView());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initUI(View rootView){
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		rootView.findViewById(R.id.btnWatch).setOnClickListener(this);
		rootView.findViewById(R.id.btnChat).setOnClickListener(this);
		
		ListView listView = (ListView)rootView.findViewById(R.id.listView1);
		adapter = new ChildListAdapter(getActivity(), list, null);
		listView.setAdapter(adapter);
		
		try{
			SharedPreferences preference = MyUtils.getSharedPreference(getActivity());
			// A missing ChildCount reads as 0, which selects list mode.
			childCount = preference.getInt("ChildCount", 0);
			if(childCount==1){ //只有一个孩子，就显示详情界面
				// CurChildInfo must be JSON with HeadImgUrl, ChildName and ChildCode. Any missing
				// key throws into the catch below and leaves the panel partly filled.
				JSONObject curChildInfo = new JSONObject(preference.getString("CurChildInfo", ""));
				
				ImageView headView = (ImageView)getView().findViewById(R.id.detail_child_headView);
				String headImgUrl = curChildInfo.getString("HeadImgUrl");
				MyUIHelper.showHeadImage(headView, headImgUrl);
				
				((TextView)getView().findViewById(R.id.detail_child_name)).setText(curChildInfo.getString("ChildName"));
				((TextView)getView().findViewById(R.id.detail_child_xuexiao)).setText("");
				((TextView)getView().findViewById(R.id.detail_child_banji)).setText("");
				
				getView().findViewById(R.id.listView1).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.panel_detail).setVisibility(View.VISIBLE);
				
				List<ServiceTask> taskList = new ArrayList<ServiceTask>();
				Map<String, Object> param = new HashMap<String, Object>();
				// The server parameter is StudentCode, but its value is the stored ChildCode.
				param.put("StudentCode", curChildInfo.getString("ChildCode"));
				taskList.add(new ServiceTask(ServiceTask.CHILD_GET_INFO, param));
				TaskService.AddToTaskQuene(false, taskList);
				
			}else if(list.size()==0){ //第一次获取
				List<ServiceTask> taskList = new ArrayList<ServiceTask>();
				taskList.add(new ServiceTask(ServiceTask.CHILD_GET_LIST, null));
				TaskService.AddToTaskQuene(false, taskList);
			}
		}catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
	}
	
	/**
	 * Needs childInfo to be set; the row click listener assigns it just before calling this.
	 */
	public void showDetailView(){
		ImageView headView = (ImageView)getView().findViewById(R.id.detail_child_headView);
		String headImgUrl = childInfo.getHeadImgUrl();
		MyUIHelper.showHeadImage(headView, headImgUrl);
		
		((TextView)getView().findViewById(R.id.detail_child_name)).setText(childInfo.getName());
		((TextView)getView().findViewById(R.id.detail_child_birthday)).setText(childInfo.getBirthday());
		((TextView)getView().findViewById(R.id.detail_child_xuexiao)).setText(childInfo.getSchoolName());
		((TextView)getView().findViewById(R.id.detail_child_banji)).setText(childInfo.getClassName());
		
		getView().findViewById(R.id.listView1).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.panel_detail).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Writes the selected child to CurModelParams for WatchFragment_S2, then switches to that
	 * fragment.
	 */
	public void startWatch(){
		try {
			//先放到 CurModelParams 里面
			JSONObject modelParams = new JSONObject();
			// With one child, childInfo stays null until task 47 succeeds. CurChildInfo holds the
			// same keys then, as btnChat reads them.
			if(childInfo==null){
				// The whole CurChildInfo object is copied, including any keys beyond the five set
				// in the other branch.
				modelParams = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurChildInfo", ""));
			}else{
				modelParams.put("ChildCode", childInfo.getID());
				modelParams.put("ChildName", childInfo.getName());
				modelParams.put("WatchSN", childInfo.getWatchSN());
				modelParams.put("WatchPhone", childInfo.getWatchPhone());
				modelParams.put("HeadImgUrl", childInfo.getHeadImgUrl());
			}
			// commit writes synchronously, so the parameters are stored before the watch fragment
			// is created and reads them.
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurModelParams", modelParams.toString()).commit();
			
			MainActivity.removeFragmentByName(TAG);
			Fragment fragment = MainActivity.getFragmentByName(".WatchFragment_S2");
			if(fragment==null){
				fragment = new WatchFragment_S2();
			}
			MyUIHelper.changeFragment(getActivity(), fragment, 0);
		}catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}
	
	/**
	 * Builds the chat description that ChatDetailFragment_Student reads from preferences. For
	 * example, a child with code C1 and watch W9 stores CurChatUserCode C1, while its single
	 * target entry has TargetUserID W9 and TargetUserType 7.
	 */
	private void startChat(String chatUserCode, String chatUserName, 
			String watchSN, int chatType, String headImageUrl){
		try{
			JSONObject chatInfo = new JSONObject();
			//基本参数
			chatInfo.put("StartFrom", 50); //打开聊天窗口时的位置
			chatInfo.put("ChatUserCode", chatUserCode); 
			chatInfo.put("ChatUserName", chatUserName);
			// Both callers pass 7 here, the same type used for the target user.
			chatInfo.put("ChatUserType", chatType); // 小孩
			chatInfo.put("ChatUserHeadImageUrl", headImageUrl);
			chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
			
			chatInfo.put("ChatStudent", 1);
			chatInfo.put("ChatParent", 0);
			
			JSONArray targetUserArray = new JSONArray();
			JSONObject targetUser = new JSONObject();
			targetUser.put("TargetUserID", watchSN);
			targetUser.put("TargetUserName", chatUserName);
			targetUser.put("TargetUserType", 7);
			targetUserArray.put(targetUser);
			
			chatInfo.put("TargetUserArray", targetUserArray);
			
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatUserCode", chatUserCode).commit();
			// CurChatInfo goes to the preference file named "data", so its reader must look there
			// rather than in the MyUtils preference that holds CurChatUserCode.
			getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("CurChatInfo", chatInfo.toString()).commit();
			
			Fragment fragment = MainActivity.getFragmentByName(".ChatDetailFragment_Student");
			if(fragment==null){
				fragment = new ChatDetailFragment_Student();
			}
			MyUIHelper.changeFragment(getActivity(), fragment, 1);
			
		}catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
	}

	@Override
	public void refresh(int taskId, Object args) {
		// A successful list result replaces all entries; a non-zero Result is shown through
		// showErrMsg.
		if(taskId == ServiceTask.CHILD_GET_LIST){
			Map<String, Object> result = (Map<String, Object>)args;
			int res = (Integer)result.get("Result");
			if( res==0){ 
				list.clear();
				// The "List" value must hold ChildInfo objects, because the adapter casts each
				// one.
				list.addAll((List<ChildInfo>)result.get("List"));
				if(adapter!=null) adapter.notifyDataSetChanged();
			}else{
				MyUIHelper.showErrMsg(getActivity(), res);
			}
		}else if(taskId == ServiceTask.CHILD_GET_INFO){
			Map<String, Object> result = (Map<String, Object>)args;
			int res = (Integer)result.get("Result");
			// A failed detail request is ignored, leaving the school and class fields blank.
			if( res==0){
				// From here on startWatch builds its parameters from this object instead of
				// CurChildInfo.
				childInfo = (ChildInfo)result.get("Data");
				((TextView)getView().findViewById(R.id.detail_child_birthday)).setText(childInfo.getBirthday());
				((TextView)getView().findViewById(R.id.detail_child_xuexiao)).setText(childInfo.getSchoolName());
				((TextView)getView().findViewById(R.id.detail_child_banji)).setText(childInfo.getClassName());
			}
		}
	}

	@Override
	public void onBackClick() {
		// In list mode an open detail panel is closed back to the list. In single-child mode the
		// panel is the whole screen, so back leaves the fragment.
		if(View.INVISIBLE != getView().findViewById(R.id.panel_detail).getVisibility() && childCount!=1){ //显示的是详情界面，恢复
			getView().findViewById(R.id.panel_detail).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.listView1).setVisibility(View.VISIBLE);
			
			((ImageView)getView().findViewById(R.id.detail_child_headView)).setBackgroundResource(R.drawable.icon_touxiang_child);
			((TextView)getView().findViewById(R.id.detail_child_name)).setText("");
			((TextView)getView().findViewById(R.id.detail_child_birthday)).setText("");
			((TextView)getView().findViewById(R.id.detail_child_xuexiao)).setText("");
			((TextView)getView().findViewById(R.id.detail_child_banji)).setText("");
		}else{
			MainActivity.removeFragmentByName(TAG);
			// Style defaults to 2; only 1 leads to WoDeFragment, and every other value leads to
			// MainFragment_S2.
			int style = MyUtils.getSharedPreference(getActivity()).getInt("Style", 2);
			if(style==1){
				Fragment fragment = MainActivity.getFragmentByName(".WoDeFragment");
				if(fragment==null) fragment = new WoDeFragment();
				MyUIHelper.changeFragment(getActivity(), fragment, 2);
			}else{
				Fragment fragment = MainActivity.getFragmentByName(".MainFragment_S2");
				if(fragment==null) fragment = new MainFragment_S2();
				MyUIHelper.changeFragment(getActivity(), fragment, 2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any button is handled.
		MyUIHelper.hideKeyBoard(getActivity());
		switch(v.getId()){
			case R.id.btn_titleLeft:
				onBackClick();
				break;
			case R.id.btnWatch: //查看手表地图
				startWatch();
				break;
			case R.id.btnChat:{ //跟学生聊天
				// Single-child mode reads CurChildInfo, which initUI relies on too, because
				// childInfo may still be unset.
				if(childCount==1){
					try{
						JSONObject curChildInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurChildInfo", ""));
						// Without a bound watch serial a warning is shown and no chat opens.
						if(MyUtils.isBlank(curChildInfo.getString("WatchSN"))){
							MyUIHelper.showWarningDialog(getActivity(), getString(R.string.app_name), "您的孩子没有绑定手环");
						}else{
							startChat(curChildInfo.getString("ChildCode"), 
									curChildInfo.getString("ChildName"), 
									curChildInfo.getString("WatchSN"), 7,
									curChildInfo.getString("HeadImgUrl"));
						}
					}catch (Exception e) {
						MyExceptionHelper.printStackTrace(e);
					}
					
				}else{
					if(MyUtils.isBlank(childInfo.getWatchSN())){
						MyUIHelper.showWarningDialog(getActivity(), getString(R.string.app_name), "您的孩子没有绑定手环");
					}else{
						startChat(childInfo.getID(), childInfo.getName(), 
								childInfo.getWatchSN(), 7, childInfo.getHeadImgUrl());
					}
				}
				break;
			}
		}
	}

	class ChildListAdapter extends BaseAdapter{
		private Context context;
		private List<? extends ChildInfo> list;
		
		public ChildListAdapter(Context context, List<? extends ChildInfo> list, View.OnClickListener listen){
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return (list==null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Listeners are set again on every bind, so a recycled row captures its current position
		 * and not the one it was first built for.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.child_list_item , null);
				
				viewHolder = new ViewHolder();
				viewHolder.headView = (ImageView)convertView.findViewById(R.id.headView);
				
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
				viewHolder.btnWatch = (ImageView)convertView.findViewById(R.id.btn_watch);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			try {
				ChildInfo info = (ChildInfo)getItem(position);
				String headImgUrl = info.getHeadImgUrl();
				MyUIHelper.showHeadImage(viewHolder.headView, headImgUrl);
				
				String childName = info.getName();
				viewHolder.nameView.setText(childName);
				String watchSN = info.getWatchSN();
				// The watch icon reflects whether this child has a watch serial.
				if(MyUtils.isBlank(watchSN)){
					viewHolder.btnWatch.setImageResource(R.drawable.icon_history_p);
				}else{
					viewHolder.btnWatch.setImageResource(R.drawable.icon_history_n);
				}
				
				viewHolder.btnWatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { //查看手表地图
						// Setting childInfo first makes startWatch use this row's child instead of
						// CurChildInfo.
						childInfo = list.get(position);
						startWatch();
					}
				});
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { //显示详情
						childInfo = list.get(position);
						showDetailView();
					}
				});
			} catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}
			return convertView;
		}
		
		private class ViewHolder{
			ImageView btnWatch;
			ImageView headView;
			TextView nameView;
		}
		
	}

}
