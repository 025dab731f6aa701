/*
 * Builds and sends an award for one pupil. onActivityCreated finds the pupil from CurModelParams
 * or from a scanned CardID, then queues the trunk types. A trunk tap queues that trunk's branch
 * types, a branch tap selects one, and send builds the request from the selected branch plus an
 * optional picture, which onActivityResult copies into the cache. Every server answer comes
 * through refresh. It fills trunkList and branchList, which the two TypeAdapters read, and turns
 * the send button back on as the answers allow.
 */
package com.zensaro.parents;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.PictureInfo;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An award for a pupil: a trunk honor type, then one of its branch types (tasks 88, 89, the school's types of the
 * HonorGroupID), a text and a picture; send queues a flower (91) or a star (90) by the branch's AwardType, and the
 * award is uploaded and sent in the background (92), whose answer is shown here. The pupil and group come from
 * CurModelParams (家庭表现); after a card scan (the CardID preference, used up here) the pupil is the card's (87),
 * awarded at school (group 1).
 */
public class HonorSendFragment extends MyFragmentBase implements IFragment, View.OnClickListener {
	/**
	 * The request code for the picture picker; onActivityResult ignores any other code.
	 */
	private static final int PICK_PICTURE = 1;

	/**
	 * Empty until onActivityCreated or the HONOR_GET_STUDENT answer fills them. send uses whatever
	 * these fields hold at the time.
	 */
	private String schoolCode = "";
	private String studentCode = "";
	/**
	 * Non-empty only on the scanned-card path; the not-found message quotes it.
	 */
	private String cardID = "";
	/**
	 * An empty path means no picture is attached to the send.
	 */
	private String picturePath = "";
	private List<Map<String, Object>> trunkList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> branchList = new ArrayList<Map<String, Object>>();
	/**
	 * Each adapter holds the same list object as its field, so refresh must clear and addAll
	 * rather than assign a new list.
	 */
	private TypeAdapter trunkAdapter = new TypeAdapter(trunkList);
	private TypeAdapter branchAdapter = new TypeAdapter(branchList);

	public HonorSendFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".HonorSendFragment";
		FRAG_ID = 54;
		return inflater.inflate(R.layout.honor_fragment_send, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View rootView = getView();
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_add).setOnClickListener(this);
		rootView.findViewById(R.id.btnSend).setOnClickListener(this);
		GridView trunkGrid = (GridView) rootView.findViewById(R.id.gridView_trunk_type);
		trunkGrid.setAdapter(trunkAdapter);
		trunkGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a trunk clears the branch selection and empties the branch grid at once.
				// This way send cannot pair an old branch with the new trunk while its branches
				// load.
				trunkAdapter.select(position);
				branchAdapter.select(-1);
				branchList.clear();
				branchAdapter.notifyDataSetChanged();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("SchoolCode", schoolCode);
				// The trunk's TypeID is sent as ParentID to fetch its branch types.
				params.put("ParentID", trunkList.get(position).get("TypeID"));
				queue(ServiceTask.HONOR_GET_BRANCH_TYPE, params);
			}
		});
		GridView branchGrid = (GridView) rootView.findViewById(R.id.gridView_branch_type);
		branchGrid.setAdapter(branchAdapter);
		branchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				branchAdapter.select(position);
			}
		});

		try {
			SharedPreferences preference = MyUtils.getSharedPreference(getActivity());
			int groupID;
			cardID = preference.getString("CardID", "");
			// A missing or empty CardID means the pupil and group come from CurModelParams.
			if (MyUtils.isBlank(cardID)) {
				// A missing key throws and jumps to the catch. The trunk types request below is
				// then never queued.
				JSONObject params = new JSONObject(preference.getString("CurModelParams", ""));
				groupID = params.getInt("HonorGroupID");
				schoolCode = params.getString("SchoolCode");
				studentCode = params.getString("StudentCode");
				showStudent(params.getString("StudentName"));
			} else {
				// a scanned card: its pupil, awarded at school; the card id is used once
				preference.edit().remove("CardID").commit();
				groupID = 1;
				schoolCode = new JSONObject(preference.getString("CurChildInfo", "")).getString("SchoolCode");
				((TextView) rootView.findViewById(R.id.title)).setText("课堂表现");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("CardID", cardID);
				// The pupil's code and name arrive later in refresh. Until then studentCode is
				// empty.
				queue(ServiceTask.HONOR_GET_STUDENT, params);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("SchoolCode", schoolCode);
			params.put("HonorGroupID", groupID);
			// Both paths end here. The trunk types depend on the school and on the group: 1 for a
			// scanned card, HonorGroupID otherwise.
			queue(ServiceTask.HONOR_GET_TRUNK_TYPE, params);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
	}

	private void queue(int taskID, Map<String, Object> params) {
		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
		taskList.add(new ServiceTask(taskID, params));
		TaskService.AddToTaskQuene(false, taskList);
	}

	private void showStudent(String studentName) {
		((TextView) getView().findViewById(R.id.targetName)).setText("奖励给：" + studentName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackClick();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PICTURE);
			break;
		case R.id.btnSend:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		// -1 means no branch is chosen. Picking a trunk and a completed send both reset it to -1.
		if (branchAdapter.selected < 0) {
			MyUIHelper.showShortToast(getActivity(), "请选择奖励类型");
			return;
		}
		Map<String, Object> type = branchList.get(branchAdapter.selected);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TypeID", type.get("TypeID"));
		params.put("ChildCode", studentCode);
		params.put("SchoolCode", schoolCode);
		params.put("Content", ((TextView) getView().findViewById(R.id.content)).getText().toString());
		List<PictureInfo> imageList = new ArrayList<PictureInfo>();
		// The picture is optional. Its upload name carries the current time in milliseconds, which
		// keeps it apart from earlier sends.
		if (!MyUtils.isBlank(picturePath)) {
			PictureInfo picture = new PictureInfo();
			picture.setLocation(picturePath);
			picture.setName("honor_" + System.currentTimeMillis() + ".jpg");
			imageList.add(picture);
		}
		params.put("ImageList", imageList);
		// The button is disabled before queueing, and only refresh turns it on again.
		getView().findViewById(R.id.btnSend).setEnabled(false);
		// The branch map must hold AwardType as an Integer. 1 queues a flower and any other value
		// a star.
		queue((Integer) type.get("AwardType") == 1 ? ServiceTask.HONOR_SEND_FLOWER : ServiceTask.HONOR_SEND_STAR, params);
	}

	/** The picked picture is copied into the app's cache (the picker answers a content address). */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, a foreign request code or a result with no data leaves the current
		// picture unchanged.
		if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			// Every pick writes the same cache file, so a new picture overwrites the last one.
			File file = new File(getActivity().getCacheDir(), "honor_picture.jpg");
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// InputStream.read returns -1 at the end, which stops the copy.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			// The path is set only after a full copy. If the copy fails, the earlier path, if any,
			// stays.
			picturePath = file.getAbsolutePath();
			MyUIHelper.showHeadImage((ImageView) getView().findViewById(R.id.imageView1), picturePath);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskID, Object args) {
		// Relies on the honor task ids lying between HONOR_GET_STUDENT and HONOR_SENDING.
		if (taskID < ServiceTask.HONOR_GET_STUDENT || taskID > ServiceTask.HONOR_SENDING) {
			return;
		}
		Map<String, Object> result = (Map<String, Object>) args;
		int res = (Integer) result.get("Result");
		if (taskID == ServiceTask.HONOR_GET_STUDENT) {
			if (res == 0) {
				studentCode = "" + result.get("StudentCode");
				showStudent("" + result.get("StudentName"));
			} else {
				// On a failed card lookup, the mask names the card, and studentCode stays empty.
				TextView mask = (TextView) getView().findViewById(R.id.maskInvalidStudent);
				mask.setText("没有找到卡号 " + cardID + " 对应的学生");
				mask.setVisibility(View.VISIBLE);
			}
		} else if (taskID == ServiceTask.HONOR_GET_TRUNK_TYPE || taskID == ServiceTask.HONOR_GET_BRANCH_TYPE) {
			// The task id picks the target list and, two lines below, the adapter to redraw. A
			// trunk reload does not reset the trunk grid's highlight.
			List<Map<String, Object>> list = taskID == ServiceTask.HONOR_GET_TRUNK_TYPE ? trunkList : branchList;
			list.clear();
			list.addAll((List<Map<String, Object>>) result.get("List"));
			(taskID == ServiceTask.HONOR_GET_TRUNK_TYPE ? trunkAdapter : branchAdapter).notifyDataSetChanged();
		} else {
			// 90/91: accepted for the background; 92: sent, or not
			MyUIHelper.showShortToast(getActivity(), "" + result.get("ErrMsg"));
			// Only a successful HONOR_SENDING clears the text, the picture and the branch choice.
			// An accepted flower or star keeps the form until then.
			if (taskID == ServiceTask.HONOR_SENDING && res == 0) {
				((TextView) getView().findViewById(R.id.content)).setText("");
				((ImageView) getView().findViewById(R.id.imageView1)).setImageDrawable(null);
				picturePath = "";
				branchAdapter.select(-1);
			}
			// After an accepted flower or star (Result 0) the button stays off. A rejected one
			// turns it back on, and HONOR_SENDING turns it on whatever its result. For example,
			// HONOR_SEND_STAR with 0 gives false, and a later HONOR_SENDING with 1 gives true.
			getView().findViewById(R.id.btnSend).setEnabled(res != 0 || taskID == ServiceTask.HONOR_SENDING);
		}
	}

	@Override
	public void onBackClick() {
		// Returns to HonorFragment, reusing a registered instance or making a new one.
		MainActivity.removeFragmentByName(TAG);
		Fragment fragment = MainActivity.getFragmentByName(".HonorFragment");
		if (fragment == null) {
			fragment = new HonorFragment();
		}
		MyUIHelper.changeFragment(getActivity(), fragment, 0);
	}

	/** The type names of a grid (honor_grid_item_type), the selected one marked. */
	private class TypeAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		/**
		 * -1 means nothing is highlighted.
		 */
		int selected = -1;

		TypeAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		/**
		 * Redraws the grid so only the new position is highlighted.
		 */
		void select(int position) {
			selected = position;
			notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeHolder holder;
			// A new cell gets a holder in its tag. A recycled cell reuses the one already there.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.honor_grid_item_type, parent, false);
				holder = new TypeHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (TypeHolder) convertView.getTag();
			}
			holder.nameView.setText("" + list.get(position).get("TypeName"));
			// A colour of 0 is transparent, so a recycled cell drops any highlight from its
			// earlier position.
			holder.nameView.setBackgroundColor(position == selected ? getResources().getColor(R.color.yellow) : 0);
			return convertView;
		}

		class TypeHolder {
			TextView nameView;
		}
	}
}
