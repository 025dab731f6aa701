/*
 * Shows the parent's home list and keeps it current. Every resume queues a MAIN_GET_LIST task, and
 * refresh replaces the shared list with that task's List and redraws through ChatAdapter, which
 * reads the same list by position. Pushed chat, watch, group and notice tasks that reach refresh
 * only queue the list request again, so each pushed message costs one more list load. Taps go
 * through openItem for rows, onClick for the title button, or the bottom bar listener; these
 * differ in whether this fragment leaves MainActivity's registry before the switch.
 */
package com.zensaro.parents;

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
import com.zalmerio.chat.models.ChatInfo;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyTimeHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.ChatDetailFragment;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.common.ui.FuWuFragment;
import com.zensaro.common.ui.NoticeFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 沟通 (style 1 home): 校园通知, 温馨提示, then the conversations (task 100, MainGetList's style-1 answer). A row opens its
 * screen and btn_titleRight the teachers (the home staying registered), the bottom bar the other tabs; back sends the
 * app to the background.
 */
public class MainFragment extends MyFragmentBase implements IFragment, View.OnClickListener {
	/**
	 * Read by position both by ChatAdapter and by the row click; refresh replaces its contents and
	 * then notifies the adapter, which keeps the two in step.
	 */
	private List<ChatInfo> list = new ArrayList<ChatInfo>();
	private ChatAdapter adapter = new ChatAdapter();

	public MainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// TAG is the name removeFragmentByName uses for this fragment. FRAG_ID 0 is the slot it
		// registers under and the value passed to ChatDetailFragment.open.
		TAG = ".MainFragment";
		FRAG_ID = 0;
		return inflater.inflate(R.layout.main_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens on every resume, before the list request is queued, because leaving
		// by a bottom tab removes this fragment from the registry.
		MainActivity.putToFragmentList(FRAG_ID, this);
		// initUI runs on each resume against the same view; it sets the adapter and listeners
		// again, replacing the earlier ones rather than adding to them.
		initUI(getView());
		// read counts change while away, so every resume asks again
		getListData();
	}

	private void getListData() {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		// The task carries no parameters; refresh handles its answer under MAIN_GET_LIST.
		taskList.add(new ServiceTask(ServiceTask.MAIN_GET_LIST, null));
		TaskService.AddToTaskQuene(false, taskList);
	}

	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_titleRight).setOnClickListener(this);
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, since no header rows are added to this ListView.
				openItem(list.get(position), position);
			}
		});

		RadioGroup bottomBar = (RadioGroup) rootView.findViewById(R.id.bottom_bar);
		// checked before the listener is set, so this check switches nothing
		bottomBar.check(R.id.btn_goutong);
		bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment fragment = null;
				// btn_goutong has no case, so checking this tab leaves fragment null and nothing
				// changes.
				switch (checkedId) {
				case R.id.btn_shouhuan:
					fragment = MainActivity.getFragmentByName(".WatchFragment");
					if (fragment == null)
						fragment = new WatchFragment();
					break;
				case R.id.btn_faxian:
					fragment = MainActivity.getFragmentByName(".FaXianFragment");
					if (fragment == null)
						fragment = new FaXianFragment();
					break;
				case R.id.btn_fuwu:
					fragment = MainActivity.getFragmentByName(".FuWuFragment");
					if (fragment == null)
						fragment = new FuWuFragment();
					break;
				case R.id.btn_wode:
					fragment = MainActivity.getFragmentByName(".WoDeFragment");
					if (fragment == null)
						fragment = new WoDeFragment();
					break;
				}
				// Before this mode 0 switch the home is removed from the registry, unlike the mode
				// 1 switches in openItem and onClick, so after a tab change this fragment is no
				// longer found by its TAG.
				if (fragment != null) {
					MainActivity.removeFragmentByName(TAG);
					MyUIHelper.changeFragment(getActivity(), fragment, 0);
				}
			}
		});
	}

	/* rows 0 and 1 are the notices and the alerts (NoticeFragment by TrunkType 1/0), the others conversations */
	private void openItem(ChatInfo item, int position) {
		Fragment fragment;
		try {
			// commit() writes synchronously, so the TrunkType preference is already in place when
			// NoticeFragment is created and shown.
			if (position < 2) {
				MyUtils.getSharedPreference(getActivity()).edit()
						.putString("CurModelParams", new JSONObject().put("TrunkType", position == 0 ? 1 : 0).toString()).commit();
				fragment = new NoticeFragment();
			} else {
				// Conversations switch screens inside ChatDetailFragment.open and return early, so
				// only the two notice rows reach the changeFragment below.
				ChatDetailFragment.open(getActivity(), item, FRAG_ID);
				return;
			}
		} catch (Exception e) {
			// If building the JSON or writing the preference fails, the error is logged and the
			// tap does nothing.
			MyExceptionHelper.printStackTrace(e);
			return;
		}
		// the home stays registered while its rows' screens show, so their back (by TAG or StartFrom) reuses it
		MyUIHelper.changeFragment(getActivity(), fragment, 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_titleRight) {
			// An already registered TeacherFragment is reused; a new one is built only when none
			// is found.
			Fragment fragment = MainActivity.getFragmentByName(".TeacherFragment");
			if (fragment == null)
				fragment = new TeacherFragment();
			MyUIHelper.changeFragment(getActivity(), fragment, 1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskID, Object result) {
		// The answer to any other task is ignored, so this fragment can receive every refresh.
		if (taskID != ServiceTask.MAIN_GET_LIST && taskID != ServiceTask.CHATMSG_GET && taskID != ServiceTask.WATCHMSG_GET
				&& taskID != ServiceTask.GROUPMSG_GET && taskID != ServiceTask.PUSHMSG_GET)
			return;
		Map<String, Object> params = (Map<String, Object>) result;
		// Only Result 0 is acted on; any other value leaves the list as it was.
		if ((Integer) params.get("Result") != 0)
			return;
		if (taskID == ServiceTask.MAIN_GET_LIST) {
			// The list is replaced wholesale, not merged, so a row missing from the new answer
			// disappears.
			list.clear();
			list.addAll((List<ChatInfo>) params.get("List"));
			adapter.notifyDataSetChanged();
		} else {
			// a message or notice arrived: the counts and last lines come from the tables again
			getListData();
		}
	}

	@Override
	public void onBackClick() {
		// Back never pops this screen; the activity is sent to the background instead.
		MyUIHelper.quitToBackground(getActivity());
	}

	/* a row (chatlist_list_item_single): head image, name over the last line, time over the unread count */
	private class ChatAdapter extends BaseAdapter {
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
			// The position itself serves as the id, so ids follow the order of list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder holder;
			// Rows are recycled: a new view is inflated and its five child views are looked up
			// once and stored as the tag; reused views take them back from the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.chatlist_list_item_single, parent, false);
				holder = new ChatHolder();
				holder.headView = (ImageView) convertView.findViewById(R.id.headView);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.lastChatView = (TextView) convertView.findViewById(R.id.lastChatInfo);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.countView = (TextView) convertView.findViewById(R.id.newMsgCnt);
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}
			ChatInfo item = list.get(position);
			MyUIHelper.showHeadImage(holder.headView, item.getChatUserHeadImgUrl());
			holder.nameView.setText(item.getChatUserName());
			holder.lastChatView.setText(item.getLastChatInfo());
			holder.timeView.setText(MyTimeHelper.parseTimeStr(item.getLastChatTime()));
			// Example: 3 unread shows "3". For 0 the text is still set to "0" but hidden with
			// INVISIBLE, which, unlike GONE, keeps the space in the row's layout.
			holder.countView.setText("" + item.getNewMsgCnt());
			holder.countView.setVisibility(item.getNewMsgCnt() > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		class ChatHolder {
			ImageView headView;
			TextView nameView;
			TextView lastChatView;
			TextView timeView;
			TextView countView;
		}
	}
}
