/*
 * Shows the contact list for the current child and a detail panel with chat, call, SMS and copy
 * actions. onResume registers the fragment and wires the views. It then reads the CurChildInfo
 * JSON from shared preferences to set the title and, while the list is empty, queues a
 * CONTACTS_GET_LIST task for that child code; refresh later fills the shared list. Tapping a row
 * either opens a class chat or fills the detail panel and records the selected index and phone for
 * the button handlers. startChat stores chat details in preferences and switches to a chat
 * fragment, and onBackClick either closes the detail panel or leaves for the main screen.
 */
package com.zensaro.parents;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.ChatDetailFragment;
import com.zensaro.common.ui.ChatDetailFragment_Student;
import com.zensaro.common.ui.ChatDetailFragment_Teacher;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.parents.models.ContactInfo;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactsFragment extends MyFragmentBase implements IFragment,View.OnClickListener{

	/**
	 * Created in the constructor rather than in the view callbacks, so it survives view
	 * recreation, and later resumes skip the fetch once it holds data. The adapter reads this same
	 * instance.
	 */
	private List<ContactInfo> list=null;
	private TeacherListAdapter adapter=null;
	/**
	 * Set when a teacher row is tapped and read by the btnChat handler. curPhone likewise feeds
	 * the call, SMS and copy buttons.
	 */
	int curSelectIndex=0;
	private String curChildName="";
	private String curPhone="";
	
	public ContactsFragment() {
		list=new ArrayList<ContactInfo>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TAG=".ContactsFragment";
		FRAG_ID=3;
		View rootView = inflater.inflate(R.layout.contacts_fragment,
				container, false);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		initUI(getView());
		try {
			// A missing or malformed CurChildInfo, or a missing ChildName or ChildCode key, throws
			// here and is logged. The title and the fetch are then skipped.
			JSONObject curChildInfo = new JSONObject(MyUtils.getSharedPreference(
					getActivity()).getString(
					"CurChildInfo", ""));
			curChildName=curChildInfo.getString("ChildName");
			((TextView)getView().findViewById(R.id.title)).setText(curChildName+"的通讯录");
			if (list.size() == 0) {
				getListData(curChildInfo.getString("ChildCode"));
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btnChat).setOnClickListener(this);
		rootView.findViewById(R.id.btnPhone).setOnClickListener(this);
		rootView.findViewById(R.id.panel_popup_mask).setOnClickListener(this);
		rootView.findViewById(R.id.btn_pop_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_call).setOnClickListener(this);
		rootView.findViewById(R.id.btn_message).setOnClickListener(this);
		rootView.findViewById(R.id.btn_copy).setOnClickListener(this);
		ListView listView=(ListView)rootView.findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row kind is chosen by the name's suffix. A grade name is one kind, and a
				// class name opens a group chat with chat type 10. Anything else is treated as a
				// teacher, whose details fill the panel.
				ContactInfo contactInfo=list.get(position);
				final String itemName=contactInfo.getName();
				if(itemName.endsWith("年级")){
					// grade entries do nothing
				}else if(itemName.endsWith("班")){
					// The sender name passed to the chat is the child name followed by a fixed
					// suffix.
					startChat(contactInfo.getID(),contactInfo.getName(),10,contactInfo.getHeadImgUrl(),curChildName+"的家长");
				}else{
					curSelectIndex=position;
					ImageView imageView=(ImageView)getView().findViewById(R.id.detail_teacher_headView);
					String url=contactInfo.getHeadImgUrl();
					MyUIHelper.showHeadImage(imageView, url);
					((TextView)getView().findViewById(R.id.detail_teacher_name)).setText(contactInfo.getName());
					((TextView)getView().findViewById(R.id.detail_teacher_xuexiao)).setText(contactInfo.getSchoolName());
					((TextView)getView().findViewById(R.id.detail_teacher_banji)).setText(contactInfo.getClassName());
					// A head-teacher role is shown as the child name plus the role. Any other role
					// also gets a teacher suffix, so a subject role reads as that child's subject
					// teacher.
					String zhiwei=contactInfo.getManageOrTeach();
					if(zhiwei.equals("班主任")) ((TextView)getView().findViewById(R.id.detail_teacher_zhiwei)).setText(curChildName+"的"+zhiwei);
					else ((TextView)getView().findViewById(R.id.detail_teacher_zhiwei)).setText(curChildName+"的"+zhiwei+"老师");
					((TextView)getView().findViewById(R.id.detail_teacher_phone)).setText(contactInfo.getUserMobile());
					curPhone=contactInfo.getUserMobile();
					// Hiding the list and showing panel_detail is the state onBackClick checks to
					// decide whether back closes the panel or leaves the screen.
					getView().findViewById(R.id.field_list).setVisibility(View.INVISIBLE);
					getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
					getView().findViewById(R.id.panel_detail).setVisibility(View.VISIBLE);
				}
			}
		});
		// The adapter shares the fragment's list, so refresh only needs notifyDataSetChanged after
		// replacing its contents.
		adapter = new TeacherListAdapter(getActivity(), list,null);
		listView.setAdapter(adapter);
		RadioGroup bottomBar=(RadioGroup)rootView.findViewById(R.id.bottom_bar);
		// The contacts tab is checked before the listener is attached, so this call does not
		// trigger a fragment change.
		bottomBar.check(R.id.btn_tongxunlu);
		bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// btn_main switches to MainFragment_S2 regardless of Style, and btn_tongxunlu and
				// btn_faxian both open FaXianFragment. An existing instance from MainActivity's
				// registry is reused, and this fragment is removed by TAG before the switch.
				Fragment fragment = null;
				switch (checkedId) {
				case R.id.btn_main:
					fragment = MainActivity.getFragmentByName(".MainFragment_S2");
					if (fragment == null) {
						fragment = new MainFragment_S2();
					}
					break;
				case R.id.btn_tongxunlu:
				case R.id.btn_faxian:
					fragment = MainActivity.getFragmentByName(".FaXianFragment");
					if (fragment == null) {
						fragment = new FaXianFragment();
					}
					break;
				default:
					break;
				}
				if (fragment != null) {
					MainActivity.removeFragmentByName(TAG);
					MyUIHelper.changeFragment(getActivity(), fragment,0);
				}
			}
		});
	}
	
	/**
	 * Queues a single CONTACTS_GET_LIST task carrying the child code; its result arrives in
	 * refresh.
	 */
	private void getListData(String childCode) {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ChildCode", childCode);
		taskList.add(new ServiceTask(ServiceTask.CONTACTS_GET_LIST, param));
		TaskService.AddToTaskQuene(false, taskList);
	}

	/**
	 * Adapts a list of ContactInfo to rows showing a head image and a name. It reads the list it
	 * was given, so changes made by the fragment appear after notifyDataSetChanged.
	 */
	class TeacherListAdapter extends BaseAdapter {
		private Context context;
		private List<? extends ContactInfo> list;

		public TeacherListAdapter(Context c,List<? extends ContactInfo> list, View.OnClickListener listener) {
			context = c;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered, and its child views are
			// cached in a ViewHolder stored as the tag. Recycled rows reuse that holder.
			if (convertView == null) {

				LayoutInflater vi = LayoutInflater.from(context);
				convertView = vi.inflate(R.layout.contacts_list_item, null);

				holder = new ViewHolder();

				holder.headView = (ImageView) convertView.findViewById(R.id.headView);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			try {
				ContactInfo contactInfo = (ContactInfo) getItem(position);
				String headImgUrl = contactInfo.getHeadImgUrl();
				MyUIHelper.showHeadImage(holder.headView, headImgUrl);
				String name=contactInfo.getName();
				// A non-blank role is appended in full-width parentheses; for example, a name with
				// role X shows as name（X）.
				String zhiwei=contactInfo.getManageOrTeach();
				if(!MyUtils.isBlank(zhiwei)){
					name+="（"+contactInfo.getManageOrTeach()+"）";
				}
				if (!MyUtils.isBlank(name))
					holder.nameView.setText(name);
			} catch (Exception e) {
				MyExceptionHelper.printStackTrace(e);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView headView;
			TextView nameView;
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click before the click is dispatched.
		MyUIHelper.hideKeyBoard(getActivity());
		switch(v.getId()){
			// panel_popup_mask is the phone action sheet. btnPhone shows it, the mask and cancel
			// hide it, and call, message and copy each hide it before acting on curPhone.
			case R.id.panel_popup_mask:
			case R.id.btn_pop_cancel:
				getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
				break;
			case R.id.btn_back:{ this.onBackClick();break; }
			case R.id.btnChat:{
				// Uses the last tapped teacher row; chat type 1 opens the teacher chat screen.
				ContactInfo contactInfo = list.get(curSelectIndex);
				startChat(contactInfo.getID(), contactInfo.getName(),1, contactInfo.getHeadImgUrl(),curChildName+"的家长");
				break;
			}
			case R.id.btnPhone:{ getView().findViewById(R.id.panel_popup_mask).setVisibility(View.VISIBLE); break;}
			case R.id.btn_call:{
				getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
				MyUtils.makePhoneCall(getActivity(), curPhone);
				break;
			}
			case R.id.btn_message:{
				getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
				MyUtils.callSMSUI(getActivity(), curPhone);
				break;
			}
			case R.id.btn_copy:{
				getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
				MyUtils.copyTextToClipboard(getActivity(), curPhone);
				break;
			}
		}
	}

	@Override
	public void refresh(int taskId, Object args) {
		// Result 0 replaces the list with the List entry, and any other value is shown as an error
		// code. Other task ids are ignored.
		if(taskId==ServiceTask.CONTACTS_GET_LIST){
			Map<String, Object> result = (Map<String, Object>) args;
			int res = (Integer) result.get("Result");
			if (res == 0) {
				list.clear();
				list.addAll((List<ContactInfo>) result.get("List"));
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				MyUIHelper.showErrMsg(getActivity(), res);
			}
		}
	}

	/**
	 * Builds the chat description as JSON and picks the screen by chatType. A value of 7 opens the
	 * student chat with ChatStudent set to 1, a value of 1 opens the teacher chat, and any other
	 * value opens the general chat. All branches fill the same keys; only ChatStudent differs.
	 */
	private void startChat(String chatUserCode,String chatUserName,int chatType,String headImageUrl,String sendUserName) {
		try {
			JSONObject chatInfo=new JSONObject();
			chatInfo.put("StartFrom",3);
			Fragment fragment=null;
			if(chatType==7){
				chatInfo.put("ChatUserCode",chatUserCode);
				chatInfo.put("ChatUserName", chatUserName);
				chatInfo.put("ChatUserType", chatType);
				chatInfo.put("ChatUserHeadImageUrl",headImageUrl);
				chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
				chatInfo.put("ChatStudent", 1);
				chatInfo.put("ChatParent", 0);
				chatInfo.put("TargetUserArray", "");
				fragment = MainActivity.getFragmentByName(".ChatDetailFragment_Student");
				if (fragment == null) {
					fragment = new ChatDetailFragment_Student();
				}
			}else if(chatType==1){
				chatInfo.put("ChatUserCode",chatUserCode);
				chatInfo.put("ChatUserName", chatUserName);
				chatInfo.put("ChatUserType", chatType);
				chatInfo.put("ChatUserHeadImageUrl",headImageUrl);
				chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
				chatInfo.put("ChatStudent", 0);
				chatInfo.put("ChatParent", 0);
				chatInfo.put("TargetUserArray", "");
				fragment = MainActivity.getFragmentByName(".ChatDetailFragment_Teacher");
				if (fragment == null) {
					fragment = new ChatDetailFragment_Teacher();
				}
			}else{
				chatInfo.put("ChatUserCode",chatUserCode);
				chatInfo.put("ChatUserName", chatUserName);
				chatInfo.put("ChatUserType", chatType);
				chatInfo.put("ChatUserHeadImageUrl",headImageUrl);
				chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
				chatInfo.put("ChatStudent", 0);
				chatInfo.put("ChatParent", 0);
				chatInfo.put("TargetUserArray", "");
				fragment = MainActivity.getFragmentByName(".ChatDetailFragment");
				if (fragment == null) {
					fragment = new ChatDetailFragment();
				}
			}
			if (fragment != null) {
				// The chat user code goes to the default preferences and the full JSON to the data
				// preferences. Both are written with commit before changeFragment, so they are
				// stored by the time the switch is requested. A JSON or preference failure is
				// logged, and no switch happens.
				MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatUserCode", chatUserCode).commit();
				getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).edit().putString("CurChatInfo",chatInfo.toString()).commit();
				MyUIHelper.changeFragment(getActivity(), fragment,1);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onBackClick() {
		// A hidden detail panel means the list is showing, so back leaves this screen.
		// Otherwise back closes the detail panel and clears its fields.
		if (View.INVISIBLE==getView().findViewById(R.id.panel_detail).getVisibility()) {
			// This fragment is dropped from MainActivity's registry before the main screen is
			// chosen by Style. A value of 1 selects MainFragment; any other value selects
			// MainFragment_S2, and an unset Style defaults to 2.
			MainActivity.removeFragmentByName(TAG);
			Fragment fragment = null;
			if(MyUtils.getSharedPreference(getActivity()).getInt("Style",2)==1){
				fragment = MainActivity.getFragmentByName(".MainFragment");
				if (fragment == null) {
					fragment = new MainFragment();
				}
			}else{
				fragment = MainActivity.getFragmentByName(".MainFragment_S2");
				if (fragment == null) {
					fragment = new MainFragment_S2();
				}
			}
			MyUIHelper.changeFragment(getActivity(), fragment,2);
		}else{
			getView().findViewById(R.id.panel_detail).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.field_list).setVisibility(View.VISIBLE);
			((ImageView)getView().findViewById(R.id.detail_teacher_headView)).setBackgroundResource(R.drawable.icon_touxiang_man);
			((TextView)getView().findViewById(R.id.detail_teacher_name)).setText("");
			((TextView)getView().findViewById(R.id.detail_teacher_xuexiao)).setText("");
			((TextView)getView().findViewById(R.id.detail_teacher_banji)).setText("");
			((TextView)getView().findViewById(R.id.detail_teacher_zhiwei)).setText("");
			((TextView)getView().findViewById(R.id.detail_teacher_phone)).setText("");
		}
		
	}
	
}
