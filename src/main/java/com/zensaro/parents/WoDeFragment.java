/*
 * "My" tab that shows the avatar, user name and points from shared preferences, with buttons that
 * lead to the child, settings, personal-info and points fragments and a bottom bar that switches
 * tabs. On each resume it registers itself with MainActivity under FRAG_ID 34. Before switching,
 * it removes itself by TAG and reuses a fragment found by name, creating a new one only when none
 * is registered. Point results from the task service arrive through refresh.
 */
package com.zensaro.parents;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.common.ui.FuWuFragment;
import com.zensaro.common.ui.JiFenFragment;
import com.zensaro.common.ui.PersonalFragment;
import com.zensaro.common.ui.SettingFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 我的碎片
 */
public class WoDeFragment extends MyFragmentBase implements IFragment, View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// TAG and FRAG_ID are set here, before onResume uses them to register this fragment and
		// later remove it.
		TAG = ".WoDeFragment"; FRAG_ID = 34;

		return inflater.inflate(R.layout.wode_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration and initUI run on every resume, so listeners are rebound and the displayed
		// values are reloaded each time the fragment returns.
		MainActivity.putToFragmentList(FRAG_ID, this);
		initUI(getView());         ///初始化用户界面	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * 初始化UI
	 * 输入：  rootView－根View
	 */
	private void initUI(View rootView){
		rootView.findViewById(R.id.btn_titleRight).setOnClickListener(this);
		rootView.findViewById(R.id.btnName).setOnClickListener(this);
		rootView.findViewById(R.id.btnChild).setOnClickListener(this);
		rootView.findViewById(R.id.btnSetting).setOnClickListener(this);
		rootView.findViewById(R.id.btnScore).setOnClickListener(this);

		SharedPreferences preference = MyUtils.getSharedPreference(getActivity());
		// When no head image is stored, "Local:system" is passed.
		MyUIHelper.showHeadImage((ImageView)rootView.findViewById(R.id.headView), preference.getString("HeadImageUrl", "Local:system"));
		((TextView)rootView.findViewById(R.id.name)).setText(preference.getString("UserName", ""));	
		try{
			// CurUserInfo is parsed as JSON; an empty string or a missing Integral throws, and the
			// exception is only logged, so the score text keeps its previous value.
			JSONObject curUserInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurUserInfo", ""));
			((TextView)rootView.findViewById(R.id.myScore)).setText("" + curUserInfo.get("Integral"));
		}catch(Exception e){
			MyExceptionHelper.printStackTrace(e);
		}

		///底部导航栏
		RadioGroup  bottomBar = (RadioGroup)rootView.findViewById(R.id.bottom_bar);
		// The own tab is checked before the listener is attached, so this call does not trigger a
		// switch.
		bottomBar.check(R.id.btn_wode);
		bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment fragment = null;
				// btn_wode and any unknown ID leave fragment null, so nothing changes; bottom-bar
				// switches pass 0 to changeFragment, while the buttons below pass 1.
				switch (checkedId){
				case R.id.btn_faxian:
					fragment = MainActivity.getFragmentByName(".FaXianFragment");
					if(fragment == null)
						fragment = new FaXianFragment();
					break;
				case R.id.btn_goutong:
					fragment = MainActivity.getFragmentByName(".MainFragment");
					if(fragment == null)
						fragment = new MainFragment();

					break;
				case R.id.btn_shouhuan:
					fragment = MainActivity.getFragmentByName(".WatchFragment");
					if(fragment == null)
						fragment = new WatchFragment();

					break;
				case R.id.btn_fuwu:
					fragment = MainActivity.getFragmentByName(".FuWuFragment");
					if(fragment == null)
						fragment = new FuWuFragment();
					break;
				default:
					break;
				}
				if(fragment != null){
					MainActivity.removeFragmentByName(TAG);
					MyUIHelper.changeFragment(getActivity(), fragment, 0);
				}
			}
		});    	
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = null;

		switch(v.getId()){
		// Queues INTEGRAL_SEND; its result comes back through refresh.
		case R.id.btn_titleRight:   ///更新用户积分
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.INTEGRAL_SEND, null));
			TaskService.AddToTaskQuene(false, taskList);
			break;
		case R.id.btnChild:        ///我的孩子
			fragment = MainActivity.getFragmentByName(".ChildFragment");
			if(fragment == null)
				fragment = new ChildFragment();
			break;
		case R.id.btnSetting:      ///系统设置
			fragment = MainActivity.getFragmentByName(".SettingFragment");
			if(fragment == null)
				fragment = new SettingFragment();
			break;
		case R.id.btnName:         ///个人信息
			fragment = MainActivity.getFragmentByName(".PersonalFragment");
			if(fragment == null)
				fragment = new PersonalFragment();
			break;
		case R.id.btnScore:        ///我的积分
			fragment = MainActivity.getFragmentByName(".JiFenFragment");
			if(fragment == null)
				fragment = new JiFenFragment();
			break;
		default:
			break;
		}
		if(fragment != null){
			MainActivity.removeFragmentByName(TAG);
			MyUIHelper.changeFragment(getActivity(), fragment, 1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskID, Object result) {
		// For INTEGRAL_SEND, the score updates only when Result is 0, but ErrMsg is shown as a
		// toast in every case.
		if(taskID == ServiceTask.INTEGRAL_SEND) {   ///获取我的积分
			///Result, ErrMsg, Integral(用户积分)
			Map<String, Object> params = (Map<String, Object>)result;
			int res = (Integer)params.get("Result");
			if(res == 0) {     ///积分获取成功
				((TextView)getView().findViewById(R.id.myScore)).setText("" + params.get("Integral"));
			}
			MyUIHelper.showShortToast(getActivity(), "" + params.get("ErrMsg"));
		} else if(taskID == ServiceTask.INTEGRAL_QUERY){    ///同步更新我的积分
			///Result, Integral(用户积分)
			Map<String, Object> params = (Map<String, Object>)result;
			// The INTEGRAL_QUERY result updates the score silently and shows no toast.
			int res = (Integer)params.get("Result");
			if(res == 0) {     ///积分获取成功
				((TextView)getView().findViewById(R.id.myScore)).setText("" + params.get("Integral"));
			}
		}
	}

	@Override
	public void onBackClick() {
		// Back always leads to MainFragment, reusing the registered instance when one exists.
		MainActivity.removeFragmentByName(TAG);

		Fragment fragment = MainActivity.getFragmentByName(".MainFragment");
		if(fragment == null)
			fragment = new MainFragment();

		MyUIHelper.changeFragment(getActivity(), fragment, 0);
	}
}
