/*
 * Shows the conversations from the CHAT_GET_LIST result and queues that task again whenever a
 * message arrives (CHATMSG_GET, WATCHMSG_GET, GROUPMSG_GET) or a delete finishes, so the list is
 * always rebuilt from the service's answer rather than patched in place. Tasks go out through
 * ChatDetailFragment.runTask, and results come back through refresh once onResume has registered
 * this screen. A tapped row's ChatInfo goes to ChatDetailFragment.open with this FRAG_ID, so the
 * conversation's back button returns here.
 */
package com.zensaro.common.ui;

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

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.chat.models.ChatInfo;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyTimeHelper;
import com.zensaro.parents.MainFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The conversations (沟通), newest first, each with its last message, time and unread count. A row opens its
 * conversation; 删除 deletes it with its messages after a confirmation. Arriving messages refresh the list.
 */
public class ChatListFragment extends MyFragmentBase implements IFragment {

	private final List<ChatInfo> list = new ArrayList<ChatInfo>();
	private final ChatListAdapter adapter = new ChatListAdapter();

	public ChatListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set here rather than in the constructor, which still runs before onResume registers the
		// fragment under FRAG_ID.
		TAG = ".ChatListFragment";
		FRAG_ID = 5;
		return inflater.inflate(R.layout.chatlist_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is what makes MainActivityBase forward task results to refresh.
		MainActivityBase.putToFragmentList(FRAG_ID, this);
		getView().findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
		ListView listView = (ListView) getView().findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows list one row per entry, so position indexes list directly.
				openChat(list.get(position));
			}
		});
		// what was kept while the user was offline (task 30) comes as arriving messages, which refresh the list
		ChatDetailFragment.runTask(ServiceTask.CHATMSG_QUERY_OFFLINE, null);
		// The list itself arrives in refresh as CHAT_GET_LIST.
		ChatDetailFragment.runTask(ServiceTask.CHAT_GET_LIST, null);
	}

	/** Opens the conversation, back returning here. */
	private void openChat(ChatInfo item) {
		try {
			ChatDetailFragment.open(getActivity(), item, FRAG_ID);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskID, Object result) {
		if (taskID == ServiceTask.CHAT_GET_LIST) {
			// A failed answer still empties the list.
			list.clear();
			if ((Integer) ((Map<String, Object>) result).get("Result") == 0) {
				list.addAll((List<ChatInfo>) ((Map<String, Object>) result).get("List"));
			}
			adapter.notifyDataSetChanged();
		} else if (taskID == ServiceTask.CHATMSG_GET || taskID == ServiceTask.WATCHMSG_GET || taskID == ServiceTask.GROUPMSG_GET || taskID == ServiceTask.CHAT_DELETE) {
			// Instead of adjusting counts, the whole list is asked for again, and its answer lands
			// in the branch above.
			ChatDetailFragment.runTask(ServiceTask.CHAT_GET_LIST, null);
		}
	}

	@Override
	public void onBackClick() {
		// Leaving removes this screen from the registry, so arrivals no longer trigger reloads
		// here.
		MainActivityBase.removeFragmentByName(TAG);
		// A registered main screen is reused; otherwise a new one is made.
		Fragment fragment = MainActivityBase.getFragmentByName(".MainFragment_S2");
		if (fragment == null) {
			fragment = new MainFragment_S2();
		}
		MyUIHelper.changeFragment(getActivity(), fragment, 2);
	}

	private class ChatListAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatlist_list_item, parent, false);
			}
			final ChatInfo item = list.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(item.getChatUserName());
			((TextView) convertView.findViewById(R.id.lastChatInfo)).setText(item.getLastChatInfo());
			((TextView) convertView.findViewById(R.id.time)).setText(MyTimeHelper.parseTimeStr(item.getLastChatTime()));
			TextView countView = (TextView) convertView.findViewById(R.id.newMsgCnt);
			countView.setText("" + item.getNewMsgCnt());
			// The badge is hidden at 0, and it is set either way because views are recycled.
			countView.setVisibility(item.getNewMsgCnt() > 0 ? View.VISIBLE : View.GONE);
			// Rebound on every getView, since a recycled view may have shown another conversation;
			// item is final so the dialog acts on this row's conversation.
			convertView.findViewById(R.id.chatlist_btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyUIHelper.showConfirmDialog(getActivity(), getString(R.string.app_name),
							"删除与" + item.getChatUserName() + "的会话和全部消息？", "删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Map<String, Object> param = new HashMap<String, Object>();
									param.put("ChatUserCode", item.getChatUserCode());
									// The answer comes back as CHAT_DELETE, and refresh reloads
									// the list.
									ChatDetailFragment.runTask(ServiceTask.CHAT_DELETE, param);
								}
							}, "取消", MyUIHelper.DismissClick);
				}
			});
			return convertView;
		}
	}
}
