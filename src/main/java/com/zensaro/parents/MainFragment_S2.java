/*
 * Shows the home screen: a title and head images built from the stored user and child JSON, a side
 * menu of account screens, a bottom bar that swaps fragments, and a grid backed by the inherited
 * list and adapterGrid. onResume registers the fragment with MainActivity under FRAG_ID, rebinds
 * the view and, while list is empty, queues the list and points requests on TaskService. Replies
 * come back through refresh, which fills list, sets the points text and adjusts unread counts at
 * fixed grid positions. onCreateView must run before registration, since it sets TAG and FRAG_ID.
 */
package com.zensaro.parents;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyCircleImageView;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.NoticeTypeInfo;
import com.zensaro.common.ui.FaXianBaseFragment;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.common.ui.PasswordChangeFragment;
import com.zensaro.common.ui.PersonalFragment;
import com.zensaro.common.ui.SettingFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainFragment_S2 extends FaXianBaseFragment implements IFragment, View.OnClickListener {
	private final boolean DEBUG = false;
	
	/**
	 * list starts empty here rather than in onCreateView, so an instance that is shown again keeps
	 * its loaded entries and sends no new request.
	 */
	public MainFragment_S2() {
		list = new ArrayList<>();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// FRAG_ID was set to 59 in onCreateView, which always runs before onResume.
		MainActivity.putToFragmentList(FRAG_ID, this);
		// Rebinding on every resume picks up stored user or child changes made on other screens
		// when the user returns here.
		this.initUI(getView());
		// Requests 100 and 97 (the side menu's points) are queued only while the grid is empty. 100's
		// reply comes back through refresh(100), which fills list, so later resumes send no request.
		if(list.size()==0){
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.MAIN_GET_LIST, null));
			taskList.add(new ServiceTask(ServiceTask.INTEGRAL_QUERY, null));
			TaskService.AddToTaskQuene(false, taskList);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLogger.d(DEBUG, TAG, "onCreateView");
		// TAG is the name this fragment passes to MainActivity.removeFragmentByName before each
		// switch, so it must be set before any click can arrive.
		TAG = ".MainFragment_S2";
		FRAG_ID = 59;
		// Falls back to an empty title when no "UserName" preference is stored.
		rootTitle = MyUtils.getSharedPreference(getActivity()).getString("UserName", "");
		View result = inflater.inflate(R.layout.main_fragment_s2, container, false);
		MyUIHelper.resizeLayout(result, getResources());  
		return result;
	}
	
	/**
	 * Everything that reads preferences sits in one try block. A missing preference or JSON key
	 * throws, which is logged and skips the remaining fills, while the bottom bar below is still
	 * set up.
	 */
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		rootView.findViewById(R.id.btnPersonal).setOnClickListener(this);
		rootView.findViewById(R.id.btnChild).setOnClickListener(this);
		rootView.findViewById(R.id.btnChangePassword).setOnClickListener(this);
		rootView.findViewById(R.id.btnSetting).setOnClickListener(this);
		
		
    	try {
    		SharedPreferences preference=MyUtils.getSharedPreference(getActivity());
    		String curUserInfoStr=preference.getString("CurUserInfo", "");
			// An empty stored string makes the JSONObject constructor throw, so nothing below in
			// the try block is filled.
			JSONObject curUserInfo=new JSONObject(curUserInfoStr);
    		((TextView)rootView.findViewById(R.id.myName)).setText(curUserInfo.getString("UserName"));
    		((TextView)rootView.findViewById(R.id.myPhone)).setText(curUserInfo.getString("Telephone"));
    		int childCount=preference.getInt("ChildCount", 0);
			// One child, or none (no "CurChildInfo" is stored then), hides the switch button.
			// Several children take the else branch, which needs "CurChildInfo" with a "ChildName".
			if(childCount<=1){
				((TextView)rootView.findViewById(R.id.title)).setText( curUserInfo.getString("UserName") );
				// INVISIBLE rather than GONE keeps the button's space, so the title bar layout
				// does not shift.
				rootView.findViewById(R.id.btnSwitchChild).setVisibility(View.INVISIBLE);
    		}else{
    			String curChildInfoStr=MyUtils.getSharedPreference(getActivity()).getString("CurChildInfo", "");
    			JSONObject curChildInfo=new JSONObject(curChildInfoStr);
    			((TextView)rootView.findViewById(R.id.title)).setText( curUserInfo.getString("UserName")+"-"+curChildInfo.getString("ChildName") );
    			rootView.findViewById(R.id.btnSwitchChild).setVisibility(View.VISIBLE);
    			// The listener is attached only in the multi-child case; onClick's btnSwitchChild
    			// branch is reachable only then.
    			rootView.findViewById(R.id.btnSwitchChild).setOnClickListener(this);
    		}
    		
    		// The same URL feeds both the title-bar image and the side-menu image; a missing key
    		// throws and skips both.
    		String HeadImageUrl=curUserInfo.getString("HeadImageUrl");
    		MyCircleImageView headPicView=(MyCircleImageView)rootView.findViewById(R.id.headPic);
    		MyUIHelper.showCircleHeadImage(headPicView, HeadImageUrl);
    		MyCircleImageView myHeadPic=(MyCircleImageView)rootView.findViewById(R.id.myHeadPic);
    		MyUIHelper.showCircleHeadImage(myHeadPic, HeadImageUrl);
    	} catch (Exception e) {
    		MyExceptionHelper.printStackTrace(e);
    	}
		
		RadioGroup bottomMenu=(RadioGroup)rootView.findViewById(R.id.bottom_bar);
		// The listener is attached after check(), so marking the home tab on the first bind does
		// not trigger a fragment switch.
		bottomMenu.check(R.id.btn_main);
		bottomMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        	Fragment fragment=null;
	        	switch(checkedId){
	        	case R.id.btn_main:
				case R.id.btn_tongxunlu:
					// A fragment already registered with MainActivity is reused, and a new one is
					// created only when none is found.
					fragment=MainActivity.getFragmentByName(".ContactsFragment");  
					if(null==fragment) fragment=new ContactsFragment();  
				    break;
				case R.id.btn_faxian:
					fragment=MainActivity.getFragmentByName(".FaXianFragment");  
					if(null==fragment) fragment=new FaXianFragment();  
				    break;
	        	}
				if(fragment!=null){
					// This fragment leaves MainActivity's registry before the switch, and its next
					// onResume registers it again.
					MainActivity.removeFragmentByName(TAG);  
					// Bottom-bar switches pass 0 as the last argument, while the side-menu screens
					// in onClick pass 1.
					MyUIHelper.changeFragment(getActivity(), fragment, 0);
				}
	        }  
	    });
	}

	
	@Override
	public void refresh(int infoType, Object object) {
		if(infoType==ServiceTask.MAIN_GET_LIST){
			@SuppressWarnings("unchecked")
			Map<String, Object> result=(Map<String, Object>)object;
			int res=(Integer)result.get("Result");
			if(res==0){
				// The list is emptied and refilled in place rather than replaced, so it stays the
				// same object that the constructor created.
				list.clear();
				list.addAll((List)result.get("List"));
				// A reply can arrive before the grid's adapter exists; list still keeps the data
				// in that case.
				if(adapterGrid!=null)
					adapterGrid.notifyDataSetChanged();
			}
		}else if(infoType==ServiceTask.INTEGRAL_SEND){
			@SuppressWarnings("unchecked")
			Map<String, Object> result=(Map<String, Object>)object;
			int res=(Integer)result.get("Result");
			if(res==0){
				((TextView)getView().findViewById(R.id.myScore)).setText(""+result.get("Integral"));
			}
			// The toast shows ErrMsg whether the send succeeded or not, and a missing ErrMsg
			// prints as "null".
			MyUIHelper.showShortToast(getActivity(), ""+result.get("ErrMsg"));
		}else if(infoType==ServiceTask.INTEGRAL_QUERY){
			@SuppressWarnings("unchecked")
			Map<String, Object> result=(Map<String, Object>)object;
			int res=(Integer)result.get("Result");
			if(res==0){
				((TextView)getView().findViewById(R.id.myScore)).setText(""+result.get("Integral"));
			}
		}else if(infoType==ServiceTask.CHATMSG_GET
				||infoType==ServiceTask.GROUPMSG_GET
				||infoType==ServiceTask.WATCHMSG_GET){
			@SuppressWarnings("unchecked")
			Map<String, Object> result=(Map<String, Object>)object;
			int res=(Integer)result.get("Result");
			// Entry 2 holds the total unread count. Before the grid has loaded (or after its load
			// failed) the list is empty and the count is skipped; the grid's next load reads it.
			if(res==0 && list.size()>2){
				// The count replaces entry 2's value instead of adding to it, because the reply
				// carries a total.
				list.get(2).setNewMsgCnt((Integer)result.get("TotalNewMsgCnt"));
				if(adapterGrid!=null)
					adapterGrid.notifyDataSetChanged();
			}
		}else if(infoType==ServiceTask.PUSHMSG_GET){
			@SuppressWarnings("unchecked")
			Map<String, Object> result=(Map<String, Object>)object;
			int res=(Integer)result.get("Result");
			// As above, a notice that comes before the grid is counted by the grid's next load.
			if (res == 0 && list.size() > 1) {
    			// Each pushed notice adds one: trunk type 1 to entry 0, and trunk type 0 to entry
    			// 1. For example, an entry-1 count of 3 becomes 4. Other trunk types change
    			// nothing.
    			NoticeTypeInfo noticeTypeInfo=(NoticeTypeInfo)result.get("NoticeTypeInfo");
				int noticeTrunkType=noticeTypeInfo.getTrunkType();
				if(noticeTrunkType==1){
					int oldNewMsgCnt=list.get(0).getNewMsgCnt();
					list.get(0).setNewMsgCnt(oldNewMsgCnt+1);
					if(adapterGrid!=null)
						adapterGrid.notifyDataSetChanged();
				}else if(noticeTrunkType==0){
					int oldNewMsgCnt=list.get(1).getNewMsgCnt();
					list.get(1).setNewMsgCnt(oldNewMsgCnt+1);
					if(adapterGrid!=null)
						adapterGrid.notifyDataSetChanged();
				}
			}
		}else{
			// Info types not handled above are passed to the base class.
			super.refresh(infoType, object);
		}
	}
	
	
	@Override
	public void onBackClick() {
		if(getView().findViewById(R.id.field_webView).getVisibility()==View.VISIBLE){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
				webView.loadUrl("about:blank");
				webView.clearHistory();
			}
		}else{
			MyUIHelper.quitToBackground(getActivity());
		}
	}
	
	
	@Override
	public void onClick(View v) {
		Fragment fragment;
		switch(v.getId()){
		case R.id.btn_titleLeft:
			MyUIHelper.showLeftSlideMenu(getView(), this);
			break;
		case R.id.btn_back:
			onBackClick();
			break;
		case R.id.btn_close:
			// Unlike btn_back, closing skips the history walk and blanks the panel at once.
			getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
			webView.loadUrl("about:blank");
			webView.clearHistory();
			break;
		case R.id.mask:
			MyUIHelper.hideLeftSlideMenu(getView());
			break;
		case R.id.btnSwitchChild:
			fragment=MainActivity.getFragmentByName(".ChildSwitchFragment");  
			if(null==fragment) fragment=new ChildSwitchFragment();
			if(fragment!=null){
				MainActivity.removeFragmentByName(TAG);
				MyUIHelper.changeFragment(getActivity(), fragment, 1);
			}
			break;
		case R.id.btnPersonal:
			fragment=MainActivity.getFragmentByName(".PersonalFragment");  
			if(null==fragment) fragment=new PersonalFragment();
			if(fragment!=null){
				MainActivity.removeFragmentByName(TAG);
				MyUIHelper.changeFragment(getActivity(), fragment, 1);
			}
			break;
		case R.id.btnChild:
			fragment=MainActivity.getFragmentByName(".ChildFragment");  
			if(null==fragment) fragment=new ChildFragment();
			if(fragment!=null){
				MainActivity.removeFragmentByName(TAG);
				MyUIHelper.changeFragment(getActivity(), fragment, 1);
			}
			break;
		case R.id.btnChangePassword:
			fragment=MainActivity.getFragmentByName(".PasswordChangeFragment");  
			if(null==fragment) fragment=new PasswordChangeFragment();
			if(fragment!=null){
				MainActivity.removeFragmentByName(TAG);
				MyUIHelper.changeFragment(getActivity(), fragment, 1);
			}
			break;
		case R.id.btnSetting:
			fragment=MainActivity.getFragmentByName(".SettingFragment");
			if(null==fragment) fragment=new SettingFragment();
			if(fragment!=null){
				MainActivity.removeFragmentByName(TAG);
				MyUIHelper.changeFragment(getActivity(), fragment, 1);
			}
			break;
		}
	}
}
