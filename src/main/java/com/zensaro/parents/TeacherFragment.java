/*
 * Shows the contact list for the selected child and lets a parent open a teacher's details, then
 * call, text or copy the number, or start a chat. onResume wires the views and, while the list is
 * empty, updateUI queues a CONTACTS_GET_LIST task. The task service delivers the reply through
 * refresh, which refills that same list so the adapter built in initUI redraws. Row taps switch
 * one layout between the list and a detail panel, and onBackClick reads the title text to tell
 * which one is showing. startChat stores the chat target in shared preferences before swapping to
 * a chat fragment.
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
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.ChatDetailFragment;
import com.zensaro.common.ui.ChatDetailFragment_Student;
import com.zensaro.common.ui.ChatDetailFragment_Teacher;
import com.zensaro.parents.models.ContactInfo;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * TAG, FRAG_ID, childArray and curSelectIndex are not declared here and come from
 * PopupMenuFragment; updateUI reads curSelectIndex as an index into childArray, while the row
 * click and btnChat handlers use it as an index into list.
 */
public class TeacherFragment extends PopupMenuFragment implements IFragment,
		View.OnClickListener {
	/**
	 * Created empty in the constructor and shared by reference with the adapter; refresh clears
	 * and refills it in place, so the adapter sees the new rows without being rebuilt.
	 */
	private List<ContactInfo> list = null;
	private TeacherListAdapter adapter = null;
	// 当前孩子的姓名和所选联系人的电话
	private String curChildName = "";
	/**
	 * Set when a teacher row is opened; the call, SMS and copy buttons all act on this number, and
	 * before any row is opened they get an empty string.
	 */
	private String curPhone = "";

	public TeacherFragment() {
		list = new ArrayList<ContactInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onBackClick passes TAG to removeFragmentByName, and onResume registers this fragment
		// under FRAG_ID 3.
		TAG = ".TeacherFragment";
		FRAG_ID = 3;
		return inflater.inflate(R.layout.teacher_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		initPopupMenu("通讯录");
		// initUI runs on every resume, so listeners and a new adapter over the same list are set
		// up each time; the contact request is only sent while the list is still empty.
		initUI(getView());
		// 刷新页面
		if (list.size() == 0)
			updateUI(getView());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initUI(View view) {
		view.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		// 底部按钮
		view.findViewById(R.id.btnChat).setOnClickListener(this);
		view.findViewById(R.id.btnPhone).setOnClickListener(this);
		// popup控件
		view.findViewById(R.id.panel_popup_mask).setOnClickListener(this);
		view.findViewById(R.id.btn_pop_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_call).setOnClickListener(this);
		view.findViewById(R.id.btn_message).setOnClickListener(this);
		view.findViewById(R.id.btn_copy).setOnClickListener(this);
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ContactInfo item = list.get(position);
				// Rows are told apart by the end of their name: one ending in 年级 is a grade header
				// and does nothing, one ending in 班 opens a class chat with user type 10, and any
				// other row is a teacher and opens the detail panel.
				String displayName = item.getName();
				// 年级条目不响应点击
				if (displayName.endsWith("年级"))
					return;
				else if (displayName.endsWith("班")) {
					// Only types 7 and 1 get special handling in startChat, so type 10 opens the
					// generic ChatDetailFragment.
					startChat(item.getID(), item.getName(), 10,
							item.getHeadImgUrl(), curChildName + "的家长");
				} else {
					// Remembered so that btnChat later chats with this teacher.
					curSelectIndex = position;
					MyUIHelper.showHeadImage((ImageView) getView().findViewById(R.id.detail_teacher_headView), item.getHeadImgUrl());
					((TextView) getView().findViewById(R.id.detail_teacher_name)).setText(item.getName());
					((TextView) getView().findViewById(R.id.detail_teacher_xuexiao)).setText(item.getSchoolName());
					((TextView) getView().findViewById(R.id.detail_teacher_banji)).setText(item.getClassName());
					String zhiwei = item.getManageOrTeach();
					// A role of exactly 班主任 is shown as child name + 的 + role; any other role also
					// gets 老师 appended, so role R becomes child name + 的 + R + 老师.
					if (zhiwei.equals("班主任"))
						((TextView) getView().findViewById(R.id.detail_teacher_zhiwei)).setText(curChildName + "的" + zhiwei);
					else
						((TextView) getView().findViewById(R.id.detail_teacher_zhiwei)).setText(curChildName + "的" + zhiwei + "老师");
					((TextView) getView().findViewById(R.id.detail_teacher_phone)).setText(item.getUserMobile());
					curPhone = item.getUserMobile();
					((TextView) getView().findViewById(R.id.title)).setText("个人信息");
					// The title was just set to 个人信息, which onBackClick checks to know the detail
					// panel is open; the list is only hidden, so going back needs no reload.
					getView().findViewById(R.id.listView1).setVisibility(View.INVISIBLE);
					getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
					getView().findViewById(R.id.panel_detail).setVisibility(View.VISIBLE);
				}
			}
		});
		adapter = new TeacherListAdapter(getActivity(), list, null);
		listView.setAdapter(adapter);
	}

	@Override
	protected void updateUI(View view) {
		try {
			// Takes the child at curSelectIndex from childArray, keeps its name for titles and
			// labels, and queues a CONTACTS_GET_LIST task keyed by its ChildCode; the reply
			// arrives later through refresh. Any JSON or index error is only logged, and the list
			// stays as it was.
			curChildName = childArray.getJSONObject(curSelectIndex).getString("ChildName");
			List<ServiceTask> listTask = new ArrayList<ServiceTask>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ChildCode", childArray.getJSONObject(curSelectIndex).getString("ChildCode"));
			listTask.add(new ServiceTask(ServiceTask.CONTACTS_GET_LIST, map));
			TaskService.AddToTaskQuene(false, listTask);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first hides the soft keyboard.
		MyUIHelper.hideKeyBoard(getActivity());
		switch (v.getId()) {
		case R.id.btn_titleLeft:
			this.onBackClick();
			break;
		// Popup按钮
		case R.id.panel_popup_mask:
		// Tapping the mask or the cancel button only hides the popup.
		case R.id.btn_pop_cancel:
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
			break;
		case R.id.btnChat:
			// Uses the row last opened in the detail panel and chats with user type 1, which opens
			// the teacher chat.
			ContactInfo item = list.get(this.curSelectIndex);
			startChat(item.getID(), item.getName(), 1, item.getHeadImgUrl(), curChildName + "的家长");
			break;
		case R.id.btnPhone:
			// Only shows the popup; btn_call, btn_message and btn_copy do the actual work, and
			// each hides the popup first.
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_call:
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
			MyUtils.makePhoneCall(getActivity(), curPhone);
			break;
		case R.id.btn_message:
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
			MyUtils.callSMSUI(getActivity(), curPhone);
			break;
		case R.id.btn_copy:
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
			MyUtils.copyTextToClipboard(getActivity(), curPhone);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskId, Object taskData) {
		// Receives the results of queued tasks and handles only CONTACTS_GET_LIST. Result 0 means
		// success, and the List entry replaces the rows; any other code goes to showErrMsg and the
		// old rows stay.
		switch (taskId) {
		case ServiceTask.CONTACTS_GET_LIST:
			// 返回数据来进行渲染
			Map<String, Object> result = (Map<String, Object>) taskData;
			int ret = (Integer) result.get("Result");
			if (ret == 0) {
				// 成功
				list.clear();
				// If the reply arrives before initUI has made the adapter, the rows are still
				// stored and appear once the adapter is created over this list.
				list.addAll((List<ContactInfo>) result.get("List"));
				// 渲染数据
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				MyUIHelper.showErrMsg(getActivity(), ret);
			break;
		default:
			break;
		}
	}

	// 打开聊天界面
	private void startChat(String userCode, String name, int userType, String url, String familyName) {
		try {
			// StartFrom is always 3, and the target code, name, type, head image and the sender's
			// stored UserName are always set; the type only chooses the flags and the fragment.
			// Type 7 sets ChatStudent to 1 and opens the student chat, type 1 opens the teacher
			// chat, and any other type opens the generic one.
			JSONObject chatInfo = new JSONObject();
			chatInfo.put("StartFrom", 3);
			Fragment desFragment = null;
			if (userType == 7) {
				chatInfo.put("ChatUserCode", userCode);
				chatInfo.put("ChatUserName", name);
				chatInfo.put("ChatUserType", userType);
				chatInfo.put("ChatUserHeadImageUrl", url);
				chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
				chatInfo.put("ChatStudent", 1);
				chatInfo.put("ChatParent", 0);
				chatInfo.put("TargetUserArray", "");
				// An instance already registered with MainActivity is reused; a new one is made
				// only when none is found.
				desFragment = MainActivity.getFragmentByName(".ChatDetailFragment_Student");
				if (desFragment == null)
					desFragment = new ChatDetailFragment_Student();
			} else if (userType == 1) {
				chatInfo.put("ChatUserCode", userCode);
				chatInfo.put("ChatUserName", name);
				chatInfo.put("ChatUserType", userType);
				chatInfo.put("ChatUserHeadImageUrl", url);
				chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
				chatInfo.put("ChatStudent", 0);
				chatInfo.put("ChatParent", 0);
				chatInfo.put("TargetUserArray", "");
				desFragment = MainActivity.getFragmentByName(".ChatDetailFragment_Teacher");
				if (desFragment == null)
					desFragment = new ChatDetailFragment_Teacher();
			} else {
				chatInfo.put("ChatUserCode", userCode);
				chatInfo.put("ChatUserName", name);
				chatInfo.put("ChatUserType", userType);
				chatInfo.put("ChatUserHeadImageUrl", url);
				chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
				chatInfo.put("ChatStudent", 0);
				chatInfo.put("ChatParent", 0);
				chatInfo.put("TargetUserArray", "");
				desFragment = MainActivity.getFragmentByName(".ChatDetailFragment");
				if (desFragment == null)
					desFragment = new ChatDetailFragment();
			}
			if (desFragment != null) {
				// Both preferences are committed before changeFragment, so the chat fragment can
				// read CurChatUserCode and the JSON in CurChatInfo when it starts. If an exception
				// occurs, it is logged and no navigation happens.
				MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatUserCode", userCode).commit();
				getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("CurChatInfo", chatInfo.toString()).commit();
				MyUIHelper.changeFragment(getActivity(), desFragment, 1);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onBackClick() {
		// A title ending in 通讯录 means the list is showing, so back leaves this fragment; any other
		// title means the detail panel is open, and back returns to the list with the title reset
		// to end in 通讯录.
		String title = "" + ((TextView) getView().findViewById(R.id.title)).getText();
		if (title.endsWith("通讯录")) {
			// This fragment's entry is removed by TAG before switching away.
			MainActivity.removeFragmentByName(TAG);
			Fragment desFragment = null;
			// A Style of 1 leads to MainFragment; any other value, including the default 2 when
			// the key is unset, leads to MainFragment_S2.
			if (MyUtils.getSharedPreference(getActivity()).getInt("Style", 2) == 1) {
				desFragment = MainActivity.getFragmentByName(".MainFragment");
				if (desFragment == null)
					desFragment = new MainFragment();
			} else {
				desFragment = MainActivity.getFragmentByName(".MainFragment_S2");
				if (desFragment == null)
					desFragment = new MainFragment_S2();
			}
			MyUIHelper.changeFragment(getActivity(), desFragment, 2);
		} else {
			((TextView) getView().findViewById(R.id.title)).setText(curChildName + "的通讯录");
			// Hides the detail panel and popup, shows the list again, and empties the detail
			// fields, with the head view reset to the default icon.
			getView().findViewById(R.id.panel_detail).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.panel_popup_mask).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.listView1).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.detail_teacher_headView).setBackgroundResource(R.drawable.icon_touxiang_man);
			((TextView) getView().findViewById(R.id.detail_teacher_name)).setText("");
			((TextView) getView().findViewById(R.id.detail_teacher_xuexiao)).setText("");
			((TextView) getView().findViewById(R.id.detail_teacher_banji)).setText("");
			((TextView) getView().findViewById(R.id.detail_teacher_zhiwei)).setText("");
			((TextView) getView().findViewById(R.id.detail_teacher_phone)).setText("");
		}
	}

	/**
	 * Reads the fragment's list by reference, so calling notifyDataSetChanged after refresh is
	 * enough to show new rows.
	 */
	class TeacherListAdapter extends BaseAdapter {
		private Context context;// 运行上下文
		private List<? extends ContactInfo> list;// 数据集合

		public TeacherListAdapter(Context context, List<? extends ContactInfo> list, View.OnClickListener listen) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 重用convertView
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.contacts_list_item, null);
				holder = new ViewHolder();
				holder.headView = (ImageView) convertView.findViewById(R.id.headView);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			try {
				ContactInfo item = (ContactInfo) getItem(position);
				// 头像
				MyUIHelper.showHeadImage(holder.headView, item.getHeadImgUrl());
				// 显示名称
				String displayName = item.getName();
				// A non-blank role is appended in full-width brackets, so name N with role R shows
				// as N（R）; with a blank role only N is shown.
				String shenfen = item.getManageOrTeach();
				if (!MyUtils.isBlank(shenfen))
					displayName = displayName + "（" + item.getManageOrTeach() + "）";
				if (!MyUtils.isBlank(displayName))
					holder.nameView.setText(displayName);
			} catch (Exception e) {
				// Errors are only logged, and the row is returned as far as it was filled.
				MyExceptionHelper.printStackTrace(e);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView headView;
			TextView nameView;
		}
	}
}
