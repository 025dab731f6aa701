/*
 * Each resume reloads the open conversation's description from the preference CurChatInfo, then
 * queues CHAT_GET_DETAIL; the messages come back through refresh, which routes every task result
 * by its id. A whole-history load replaces list, single arriving or sent messages are appended, a
 * sending confirmation sets Flag 1, and results naming another ChatUserCode are dropped.
 * MessageAdapter rebuilds its rows from list on every notifyDataSetChanged, reading only list,
 * userCode, loginChatID and playingID. The static open writes CurChatInfo and CurChatUserCode
 * before it switches fragments, and onResume depends on that order.
 */
package com.zensaro.common.ui;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.chat.models.ChatDetailInfo;
import com.zalmerio.chat.models.ChatInfo;
import com.zalmerio.media.video.IVideoPlayer;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyTimeHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.ChildFragment;
import com.zensaro.parents.ContactsFragment;
import com.zensaro.parents.MainFragment_S2;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation: the class group (type 10) here, a teacher and the child's watch in the subclasses. It shows the
 * messages (with the time above those of a new minute) of the conversation CurChatInfo describes, as the screen that
 * opened it wrote it; StartFrom is the FRAG_ID of that screen (3 contacts, 5 the chat list, 50 the child's page),
 * where back returns. While it shows, its messages count as read and arriving ones appear at once; a voice message
 * plays when tapped.
 */
public class ChatDetailFragment extends MyFragmentBase implements IFragment, View.OnClickListener {

	/**
	 * Protected so a subclass constructor can swap the layout before onCreateView inflates it.
	 */
	protected int layout = R.layout.chatdetail_fragment;
	/**
	 * Replaced on each resume; if the stored text is missing or does not parse it keeps its
	 * previous value (empty at first), so each optString below then yields an empty string.
	 */
	protected JSONObject chatInfo = new JSONObject();
	/**
	 * Identifies the conversation; refresh compares the ChatUserCode of every result against it.
	 */
	private String chatUserCode = "";
	// the user's own ids, as its messages carry them (user code, chat login id)
	private String userCode = "";
	private String loginChatID = "";
	/**
	 * Messages in arrival order: the detail load replaces the whole list, while arriving and sent
	 * messages are appended.
	 */
	private final List<ChatDetailInfo> list = new ArrayList<ChatDetailInfo>();
	private final MessageAdapter adapter = new MessageAdapter();
	// the voice message's player and the ChatMsgID of the message it plays (-1 none)
	private MediaPlayer mediaPlayer = null;
	private int playingID = -1;

	public ChatDetailFragment() {
		// TAG and FRAG_ID identify this screen in MainActivityBase's registry; subclass
		// constructors overwrite both after this one runs.
		TAG = ".ChatDetailFragment";
		FRAG_ID = 6;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here is what makes MainActivityBase pass task results to refresh while this
		// screen shows.
		MainActivityBase.putToFragmentList(FRAG_ID, this);

		SharedPreferences sp = MyUtils.getSharedPreference(getActivity());
		try {
			chatInfo = new JSONObject(sp.getString("CurChatInfo", ""));
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		chatUserCode = chatInfo.optString("ChatUserCode");
		userCode = sp.getString("UserCode", "");
		loginChatID = sp.getString("LoginChatID", "");
		// the open conversation: its arriving messages are not counted as unread
		sp.edit().putString("CurChatUserCode", chatUserCode).commit();

		View rootView = getView();
		((TextView) rootView.findViewById(R.id.title)).setText(chatInfo.optString("ChatUserName"));
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_send).setOnClickListener(this);
		ListView listView = (ListView) rootView.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		// Only rows holding a ChatDetailInfo of MsgType 2 react to a tap; time rows are Strings
		// and other messages ignore taps.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = adapter.getItem(position);
				if (row instanceof ChatDetailInfo && ((ChatDetailInfo) row).getMsgType() == 2) {
					playVoice((ChatDetailInfo) row);
				}
			}
		});

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ChatUserCode", chatUserCode);
		// The answer comes back later in refresh as CHAT_GET_DETAIL and replaces list entirely.
		runTask(ServiceTask.CHAT_GET_DETAIL, param);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the key ends the exception made at resume, so no conversation counts as open
		// while this screen is away, and any voice playing is stopped.
		MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatUserCode", "").commit();
		stopVoice();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackClick();
		} else if (v.getId() == R.id.btn_send) {
			EditText inputEt = (EditText) getView().findViewById(R.id.inputEt);
			// Concatenating with "" turns the Editable into a String.
			String text = "" + inputEt.getText();
			// Blank input only shows a toast; nothing is queued.
			if (MyUtils.isBlank(text)) {
				MyUIHelper.showShortToast(getActivity(), "不能发送空消息");
				return;
			}
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("ChatUserCode", chatUserCode);
			param.put("ChatUserName", chatInfo.optString("ChatUserName"));
			param.put("ChatUserType", chatInfo.optInt("ChatUserType"));
			param.put("ChatUserHeadImageUrl", chatInfo.optString("ChatUserHeadImageUrl"));
			param.put("SendUserName", chatInfo.optString("SendUserName"));
			// This screen only sends text (MsgType 0); rows of type 2 are treated as voice
			// elsewhere.
			param.put("MsgType", 0);
			param.put("MsgContent", text);
			// The sent message comes back through refresh as CHATMSG_SEND and is appended; a later
			// CHATMSG_SENDING result carrying its ChatMsgID marks it sent, or shows a failure
			// toast.
			runTask(ServiceTask.CHATMSG_SEND, param);
			// The field is cleared as soon as the task is queued, without waiting for its answer.
			inputEt.setText("");
		}
	}

	/** Plays a voice message (task 5, audio from its address); it shows as playing once it starts. */
	private void playVoice(ChatDetailInfo item) {
		// Any earlier playback is released first, so at most one voice message plays.
		stopVoice();
		// Final so the listener below can mark this message as playing once playback starts.
		final int chatMsgID = item.getChatMsgID();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("FileType", 2);
		// For a voice message, MsgContent holds the audio address.
		param.put("URL", item.getMsgContent());
		param.put("IVideoPlayer", new IVideoPlayer() {
			@Override
			public void onVideoPlay() {
				playingID = chatMsgID;
				// The redraw changes this row's label to playing.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onVideoPause() {
			}

			@Override
			public void onVideoBufferingUpdate(int percent) {
			}
		});
		param.put("CompleteListener", new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reset on completion so the row returns to its tap-to-play label.
				playingID = -1;
				adapter.notifyDataSetChanged();
			}
		});
		// The player comes back through refresh as PLAY_MEDIA and is kept in mediaPlayer, which
		// stopVoice needs in order to stop it.
		runTask(ServiceTask.PLAY_MEDIA, param);
	}

	/** Releases the voice player (task 6). */
	private void stopVoice() {
		// Before a player has been returned there is nothing to stop; playingID is reset either
		// way.
		if (mediaPlayer != null) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("FileType", 2);
			param.put("MediaPlayer", mediaPlayer);
			runTask(ServiceTask.STOP_MEDIA, param);
			// Cleared so a second call does not queue STOP_MEDIA again for the same player.
			mediaPlayer = null;
		}
		playingID = -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskID, Object result) {
		Map<String, Object> map = (Map<String, Object>) result;
		// Result 0 means success in the branches below.
		int res = (Integer) map.get("Result");
		// PLAY_MEDIA results and CHATMSG_SENDING failures are handled before the ChatUserCode
		// check, so they take effect whatever conversation they name.
		if (taskID == ServiceTask.PLAY_MEDIA) {
			mediaPlayer = (MediaPlayer) map.get("MediaPlayer");
		} else if (taskID == ServiceTask.CHATMSG_SENDING && res != 0) {
			MyUIHelper.showShortToast(getActivity(), "发送失败");
		} else if (!chatUserCode.equals(map.get("ChatUserCode"))) {
			// another conversation's, or a failure (its answer names no conversation)
		} else if (taskID == ServiceTask.CHAT_GET_DETAIL) {
			// A failed load still clears the list, so the screen shows empty rather than messages
			// kept from before.
			list.clear();
			if (res == 0) {
				list.addAll((List<ChatDetailInfo>) map.get("List"));
			}
			adapter.notifyDataSetChanged();
		} else if (taskID == ServiceTask.CHATMSG_GET || taskID == ServiceTask.WATCHMSG_GET || taskID == ServiceTask.GROUPMSG_GET || taskID == ServiceTask.CHATMSG_SEND) {
			// One message per result is appended at the end; the adapter then recomputes the time
			// rows.
			list.add((ChatDetailInfo) map.get("ChatDetail"));
			adapter.notifyDataSetChanged();
		} else if (taskID == ServiceTask.CHATMSG_SENDING) {
			// Example: a CHATMSG_SENDING result with Result 0 and ChatMsgID 42 sets Flag 1 on the
			// message whose id is 42, which hides its sending spinner; when no message matches,
			// nothing changes.
			for (ChatDetailInfo item : list) {
				if (item.getChatMsgID() == (Integer) map.get("ChatMsgID")) {
					item.setFlag(1);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackClick() {
		// Removed from the registry first so results stop reaching this screen once it is left.
		MainActivityBase.removeFragmentByName(TAG);
		// optInt gives 0 when StartFrom is missing.
		int startFrom = chatInfo.optInt("StartFrom");
		Fragment fragment = MainActivityBase.getFragmentByFragID(startFrom);
		// Only when nothing is registered under StartFrom is a new screen made; an id other than
		// 3, 5 or 50 falls back to MainFragment_S2.
		if (fragment == null) {
			if (startFrom == 3) {
				fragment = new ContactsFragment();
			} else if (startFrom == 5) {
				fragment = new ChatListFragment();
			} else if (startFrom == 50) {
				fragment = new ChildFragment();
			} else {
				fragment = new MainFragment_S2();
			}
		}
		MyUIHelper.changeFragment(getActivity(), fragment, 2);
	}

	/** Opens the conversation with item as the other screens do (CurChatUserCode, CurChatInfo; a watch conversation
	 * goes to the child's watch, as the watch page's chat button sends it); back returns to startFrom's screen. */
	public static void open(FragmentActivity activity, ChatInfo item, int startFrom) throws JSONException {
		SharedPreferences preference = MyUtils.getSharedPreference(activity);
		int type = item.getChatUserType();
		JSONObject chatInfo = new JSONObject();
		chatInfo.put("StartFrom", startFrom);
		chatInfo.put("ChatUserCode", item.getChatUserCode());
		chatInfo.put("ChatUserName", item.getChatUserName());
		chatInfo.put("ChatUserType", type);
		chatInfo.put("ChatUserHeadImageUrl", item.getChatUserHeadImgUrl());
		chatInfo.put("SendUserName", preference.getString("UserName", ""));
		// ChatStudent is 1 only for a watch conversation; ChatParent is always 0 from here.
		chatInfo.put("ChatStudent", type == 7 ? 1 : 0);
		chatInfo.put("ChatParent", 0);
		JSONArray targets = new JSONArray();
		JSONArray children = new JSONArray(preference.getString("ChildArray", "[]"));
		// The loop only runs for type 7 and keeps each child whose ChildCode equals this
		// conversation's code, so that child's WatchSN becomes the target. Example: ChildArray
		// [{"ChildCode":"c1","WatchSN":"w9"}] with code c1 gives one target, w9.
		for (int i = 0; type == 7 && i < children.length(); i++) {
			if (children.getJSONObject(i).getString("ChildCode").equals(item.getChatUserCode()))
				targets.put(new JSONObject().put("TargetUserID", children.getJSONObject(i).getString("WatchSN"))
						.put("TargetUserName", item.getChatUserName()).put("TargetUserType", 7));
		}
		// For other conversations an empty string is stored instead of an array.
		chatInfo.put("TargetUserArray", type == 7 ? targets : "");
		// Both keys are committed before the switch, because the detail screen's onResume reads
		// CurChatInfo.
		preference.edit().putString("CurChatUserCode", item.getChatUserCode()).putString("CurChatInfo", chatInfo.toString()).commit();

		// Type 7 opens the watch screen, 1 the teacher screen, and anything else this class; a
		// registered instance with that TAG is reused.
		String tag = type == 7 ? ".ChatDetailFragment_Student" : type == 1 ? ".ChatDetailFragment_Teacher" : ".ChatDetailFragment";
		Fragment fragment = MainActivityBase.getFragmentByName(tag);
		if (fragment == null)
			fragment = type == 7 ? new ChatDetailFragment_Student() : type == 1 ? new ChatDetailFragment_Teacher() : new ChatDetailFragment();
		MyUIHelper.changeFragment(activity, fragment, 1);
	}

	/**
	 * Queues a single task; it is static so ChatListFragment queues its tasks through it too.
	 */
	static void runTask(int taskID, Map<String, Object> param) {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		taskList.add(new ServiceTask(taskID, param));
		// The result comes back later through MainActivityBase.refresh to every registered
		// fragment.
		TaskService.AddToTaskQuene(false, taskList);
	}

	/** The rows: the time (a String) above the messages of a new minute, then each message, the user's own on the right. */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Mixes String time rows with ChatDetailInfo rows, so a position here differs from the
		 * same message's position in list.
		 */
		private final List<Object> rows = new ArrayList<Object>();

		@Override
		public void notifyDataSetChanged() {
			rows.clear();
			String minute = "";
			for (ChatDetailInfo item : list) {
				String time = item.getMsgTime();
				// Messages are grouped by the first 16 characters of MsgTime, and a shorter time
				// is compared whole. Example: three messages where only the first two share that
				// prefix give the rows time, msg, msg, time, msg.
				if (!time.substring(0, Math.min(16, time.length())).equals(minute)) {
					minute = time.substring(0, Math.min(16, time.length()));
					// The time row shows MyTimeHelper's formatted text, while the comparison uses
					// the raw prefix.
					rows.add(MyTimeHelper.parseTimeStr(time));
				}
				rows.add(item);
			}
			// The base notify must come last so the ListView sees the rebuilt rows.
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three kinds of row (time, own, other), so a recycled view is only reused for a row
			// of the same kind.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object row = rows.get(position);
			if (row instanceof String) {
				return 0;
			}
			String sendUserID = ((ChatDetailInfo) row).getSendUserID();
			// A message is the user's own if its sender matches either of the user's ids; anything
			// else shows as someone else's.
			return sendUserID.equals(userCode) || sendUserID.equals(loginChatID) ? 1 : 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A recycled view already has the layout for this type, because getItemViewType keeps
			// the kinds apart.
			if (convertView == null) {
				int[] layouts = {R.layout.chatdetail_list_item_timemask, R.layout.chatdetail_list_item_text_mine,
						R.layout.chatdetail_list_item_text_other};
				convertView = LayoutInflater.from(parent.getContext()).inflate(layouts[type], parent, false);
			}
			if (type == 0) {
				((TextView) convertView).setText((String) rows.get(position));
				return convertView;
			}
			ChatDetailInfo item = (ChatDetailInfo) rows.get(position);
			String text = item.getMsgContent();
			if (item.getMsgType() == 2) {
				// Voice rows show a label instead of their content, which is the audio address.
				text = item.getChatMsgID() == playingID ? "[语音] 播放中" : "[语音] 点击播放";
			}
			((TextView) convertView.findViewById(R.id.content)).setText(text);
			if (type == 1) {
				// Own messages show a spinner while Flag is 0, that is, still being sent.
				convertView.findViewById(R.id.progress_sending).setVisibility(item.getFlag() == 0 ? View.VISIBLE : View.GONE);
			} else {
				((TextView) convertView.findViewById(R.id.sendUserName)).setText(item.getSendUserName());
			}
			return convertView;
		}
	}
}
