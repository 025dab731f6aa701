/*
 * Shows the school's notices or its alerts, chosen by TrunkType in the CurModelParams preference,
 * and switches in place between a list and a detail panel for one notice. onResume and every
 * filter change call getListData, which queues NOTICE_GET_LIST. TaskService later calls refresh
 * with the task id and a result map, and refresh refills list, the same object NoticeAdapter
 * reads. curNotice is the state shared by the tap handler, the reply button, refresh and back:
 * while it is set the detail panel is up, and back clears it before it leaves the screen. Replies
 * and the type dialog go the same way: queue a task, then act in refresh.
 */
package com.zensaro.common.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.NoticeInfo;
import com.zensaro.common.models.NoticeTypeInfo;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.MainFragment;
import com.zensaro.parents.MainFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school's notices, or its alerts when CurModelParams says {"TrunkType":0}, newest first with the unread
 * ones marked (task 39). A tap shows one whole and marks it read (40); a notice takes replies (83, sent in the
 * background by 84). A tap on the title lists the types (37): one type's notices or all, or all marked read (38).
 */
public class NoticeFragment extends MyFragmentBase implements IFragment, View.OnClickListener {

	/**
	 * 1 means notices and any other value means alerts. It stays 1 when the preference is missing
	 * or malformed. It picks the title, whether the reply field is shown, and the TrunkType sent
	 * with every list, type and mark-read request.
	 */
	private int trunkType = 1;
	/**
	 * An empty string means no type filter, which is the dialog's first entry. The dialog sets it,
	 * and both the list request and the mark-all-read request send it.
	 */
	private String noticeTypeID = "";
	/**
	 * Kept so the unfiltered title can be put back when the dialog's first entry is chosen after a
	 * type was picked.
	 */
	private String rootTitle;
	/**
	 * The one list object shared with NoticeAdapter. refresh changes it in place with clear,
	 * addAll and set, so the adapter keeps seeing the current data.
	 */
	private List<NoticeInfo> list = new ArrayList<NoticeInfo>();
	private BaseAdapter adapter;
	/**
	 * Non-null exactly while the detail panel is shown. onItemClick sets it, onBackClick clears
	 * it, and refresh only swaps it for an updated copy of the same NoticeID.
	 */
	private NoticeInfo curNotice = null;

	public NoticeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".NoticeFragment";
		FRAG_ID = 40;
		// An empty or malformed preference makes the JSONObject constructor throw, so trunkType
		// keeps its default of 1.
		try {
			trunkType = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurModelParams", ""))
					.optInt("TrunkType", 1);
		} catch (Exception e) {
			// opened from a notification: the notices
		}
		rootTitle = trunkType == 1 ? "校园通知" : "温馨提示";
		View rootView = inflater.inflate(R.layout.notice_fragment, container, false);
		((TextView) rootView.findViewById(R.id.title)).setText(rootTitle);
		rootView.findViewById(R.id.title).setOnClickListener(this);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btnOK_reply).setOnClickListener(this);

		adapter = new NoticeAdapter();
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly. This holds because every change to list in
				// refresh is followed by notifyDataSetChanged or by a back that redraws.
				curNotice = list.get(position);
				showDetail();
				// The read flag is set locally at once, so the list already drops the unread
				// marker when back redraws it. The queued request carries only the NoticeID, and
				// an already read notice queues nothing.
				if (!curNotice.isHasRead()) {
					curNotice.setHasRead(true);
					queue(ServiceTask.NOTICE_UPDATE_STATUS, params());
				}
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		// The list is reloaded on every resume. noticeTypeID is a field, so a chosen filter
		// survives the reload.
		getListData();
	}

	private void getListData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("TrunkType", trunkType);
		param.put("NoticeTypeID", noticeTypeID);
		queue(ServiceTask.NOTICE_GET_LIST, param);
	}

	/** The params naming the notice shown. */
	private Map<String, Object> params() {
		// Reads curNotice without a check, so callers must have set it first: the item tap sets it
		// just before, and the reply button relies on it too. Each call returns a new map, so
		// adding Content for a reply does not touch any other request.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("NoticeID", curNotice.getNoticeID());
		return param;
	}

	/**
	 * Wraps one task in a list for TaskService. Nothing is returned, because the answer comes back
	 * later through refresh under the same task id.
	 */
	private static void queue(int taskID, Map<String, Object> param) {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		taskList.add(new ServiceTask(taskID, param));
		TaskService.AddToTaskQuene(false, taskList);
	}

	private void showDetail() {
		// Hiding the list and showing field_detail is the only switch between the two views.
		// onBackClick reverses both visibilities.
		getView().findViewById(R.id.list).setVisibility(View.GONE);
		// the list rows hold views of the same ids
		View rootView = getView().findViewById(R.id.field_detail);
		rootView.setVisibility(View.VISIBLE);
		// Only notices (trunkType 1) show the reply field; alerts show none.
		rootView.findViewById(R.id.field_reply).setVisibility(trunkType == 1 ? View.VISIBLE : View.GONE);
		((TextView) rootView.findViewById(R.id.noticeTitle)).setText(curNotice.getTitle());
		((TextView) rootView.findViewById(R.id.noticeDescription)).setText(curNotice.getSendUserName() + "  " + curNotice.getTime());
		((TextView) rootView.findViewById(R.id.noticeContent)).setText(curNotice.getContent());

		// Builds one line per reply, with a status label from Flag: 0 gives the sending label, 1
		// the sent label, and any other value the failed label. For example, two replies with Flag
		// 1 and 2 give two lines joined by one newline, the first marked sent and the second
		// failed.
		StringBuilder text = new StringBuilder();
		JSONArray replies = curNotice.getReplies();
		for (int i = 0; i < replies.length(); i++) {
			JSONObject reply = replies.optJSONObject(i);
			int flag = reply.optInt("Flag");
			text.append(i > 0 ? "\n" : "").append("我的回复：").append(reply.optString("Content"))
					.append(flag == 0 ? "（发送中）" : flag == 1 ? "（已发送）" : "（发送失败）");
		}
		TextView replyView = (TextView) rootView.findViewById(R.id.noticeReply);
		replyView.setText(text);
		// With no replies the reply text view is hidden, not left as an empty line.
		replyView.setVisibility(replies.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackClick();
			break;
		// A tap on the title only asks for the types. The dialog opens later, when refresh gets
		// NOTICE_GET_TYPE with Result 0.
		case R.id.title: {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("TrunkType", trunkType);
			queue(ServiceTask.NOTICE_GET_TYPE, param);
			break;
		}
		case R.id.btnOK_reply: {
			TextView replyContent = (TextView) getView().findViewById(R.id.replyContent);
			// Input is trimmed, so whitespace alone counts as empty and gets the toast, and
			// nothing is queued.
			String content = replyContent.getText().toString().trim();
			if (content.length() == 0) {
				MyUIHelper.showShortToast(getActivity(), "请输入回复内容");
				break;
			}
			Map<String, Object> param = params();
			param.put("Content", content);
			queue(ServiceTask.NOTICE_REPLY, param);
			// The input box is cleared at once. The reply's status appears later, when refresh for
			// NOTICE_REPLYING or NOTICE_REPLY swaps in the updated notice.
			replyContent.setText("");
			break;
		}
		}
	}

	/** The types of the trunk: a tap shows that type's notices ("全部" all), the button marks the shown ones read. */
	private void showTypeDialog(final List<NoticeTypeInfo> types) {
		// The item array is one longer than types, because index 0 is the unfiltered entry. Dialog
		// index which therefore maps to types.get(which - 1): with 3 types, which 2 picks
		// types.get(1). A type with 5 new messages reads as its name followed by (5); with 0 the
		// name stands alone.
		String[] items = new String[types.size() + 1];
		items[0] = "全部";
		for (int i = 0; i < types.size(); i++) {
			NoticeTypeInfo type = types.get(i);
			items[i + 1] = type.getTypeName() + (type.getNewMsgCnt() > 0 ? "(" + type.getNewMsgCnt() + ")" : "");
		}
		new AlertDialog.Builder(getActivity()).setTitle(rootTitle)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an entry sets the filter and the title together, then reloads,
						// so the title always names the filter in use.
						noticeTypeID = which == 0 ? "" : types.get(which - 1).getTypeID();
						((TextView) getView().findViewById(R.id.title)).setText(which == 0 ? rootTitle : types.get(which - 1).getTypeName());
						getListData();
					}
				})
				.setPositiveButton("全部已读", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks read every notice of the current trunk and filter; an empty
						// noticeTypeID means all types. The list reloads when refresh sees
						// NOTICE_TYPE_UPDATE_STATUS, whatever its Result.
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("TrunkType", trunkType);
						param.put("NoticeTypeID", noticeTypeID);
						queue(ServiceTask.NOTICE_TYPE_UPDATE_STATUS, param);
					}
				})
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void onBackClick() {
		// A first back only closes the detail panel. notifyDataSetChanged redraws rows whose read
		// flag was set by the tap or that refresh replaced with reply updates.
		if (curNotice != null) {
			curNotice = null;
			getView().findViewById(R.id.field_detail).setVisibility(View.GONE);
			getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
			MyUIHelper.hideKeyBoard(getActivity());
			adapter.notifyDataSetChanged();
			return;
		}
		// the params were this screen's: a later opening (a notification) shows the notices
		MyUtils.getSharedPreference(getActivity()).edit().putString("CurModelParams", "").commit();
		MainActivity.removeFragmentByName(TAG);
		Fragment fragment;
		// Style 1 returns to MainFragment, and any other value (2 when unset) to MainFragment_S2.
		// A registered instance is reused; otherwise a new one is made.
		if (MyUtils.getSharedPreference(getActivity()).getInt("Style", 2) == 1) {
			fragment = MainActivity.getFragmentByName(".MainFragment");
			if (fragment == null)
				fragment = new MainFragment();
		} else {
			fragment = MainActivity.getFragmentByName(".MainFragment_S2");
			if (fragment == null)
				fragment = new MainFragment_S2();
		}
		MyUIHelper.changeFragment(getActivity(), fragment, 2);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh(int taskID, Object object) {
		// Lets through only task ids from PUSHMSG_GET to NOTICE_GET_LIST, plus the two reply ids;
		// every other id is ignored. This depends on the order of the ServiceTask constants.
		if (taskID < ServiceTask.PUSHMSG_GET || (taskID > ServiceTask.NOTICE_GET_LIST && taskID != ServiceTask.NOTICE_REPLY && taskID != ServiceTask.NOTICE_REPLYING))
			return;
		Map<String, Object> result = (Map<String, Object>) object;
		// Every accepted task must put Result in the map as an Integer.
		int res = (Integer) result.get("Result");
		if (taskID == ServiceTask.NOTICE_GET_LIST) {
			// The list is cleared even on error, so no stale notices from an earlier filter stay
			// on screen; the empty list is then redrawn.
			list.clear();
			if (res == 0)
				list.addAll((List<NoticeInfo>) result.get("List"));
			else
				MyUIHelper.showErrMsg(getActivity(), res);
			adapter.notifyDataSetChanged();
		} else if (taskID == ServiceTask.NOTICE_GET_TYPE) {
			if (res == 0)
				showTypeDialog((List<NoticeTypeInfo>) result.get("List"));
			else
				MyUIHelper.showErrMsg(getActivity(), res);
		} else if (taskID == ServiceTask.NOTICE_TYPE_UPDATE_STATUS || (taskID == ServiceTask.PUSHMSG_GET && res == 0)) {
			// Mark-all-read reloads whatever its Result. A pushed message reloads only when Result
			// is 0.
			getListData();
		} else if (taskID == ServiceTask.NOTICE_REPLY || taskID == ServiceTask.NOTICE_REPLYING) {
			// When the map has no NoticeInfo, only the error toast (if Result is not 0) has any
			// effect.
			NoticeInfo info = (NoticeInfo) result.get("NoticeInfo");
			if (res != 0)
				MyUIHelper.showShortToast(getActivity(), "" + result.get("ErrMsg"));
			// Replaces every entry whose NoticeID equals the update's, so the list holds the new
			// reply state when back returns to it.
			for (int i = 0; info != null && i < list.size(); i++) {
				if (list.get(i).getNoticeID().equals(info.getNoticeID()))
					list.set(i, info);
			}
			// The detail panel is redrawn only when the updated notice is the one open. Updates
			// for other notices change only the list.
			if (info != null && curNotice != null && info.getNoticeID().equals(curNotice.getNoticeID())) {
				curNotice = info;
				showDetail();
			}
		}
	}

	/** One notice_list_item per notice: title, time, "未读" while unread. */
	private class NoticeAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only a null convertView inflates a new one.
			View itemView = convertView;
			if (itemView == null)
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_item, parent, false);
			NoticeInfo item = list.get(position);
			((TextView) itemView.findViewById(R.id.noticeTitle)).setText(item.getTitle());
			((TextView) itemView.findViewById(R.id.noticeTime)).setText(item.getTime());
			// The unread marker is set either way on every bind, so a recycled row never keeps
			// another notice's marker.
			itemView.findViewById(R.id.noticeNew).setVisibility(item.isHasRead() ? View.GONE : View.VISIBLE);
			return itemView;
		}
	}
}
