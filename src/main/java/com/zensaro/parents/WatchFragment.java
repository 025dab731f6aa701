/*
 * Shows the watch tab for the child selected in the inherited childArray at curSelectIndex. If
 * that child has a non-blank WatchSN, it shows a map view with chat, SOS and GPS buttons;
 * otherwise a warning overlay appears, whose OK button swaps the watch panel for an embedded web
 * page. onResume registers the fragment with MainActivity and sets up the popup menu, then runs
 * initUI before updateUI, because updateUI loads a page into the webView field that initUI
 * assigns. A bottom RadioGroup switches to sibling tab fragments, reusing an instance held by
 * MainActivity when one exists. Service results come back through refresh as a task id plus a
 * result map.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.baidu.mapapi.map.MapView;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.chat.models.ChatDetailInfo;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.MyWebChromeClient;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.ChatDetailFragment_Student;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.common.ui.FaXianFragment;
import com.zensaro.common.ui.FuWuFragment;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchFragment extends PopupMenuBaiduMapFragment implements IFragment, View.OnClickListener {
	/**
	 * Passed as the flag argument to MyLogger.d in onBackClick.
	 */
	private static final boolean DEBUG = false;

	/**
	 * Assigned in initUI; it stays null if that lookup throws first, which is why updateUI and
	 * onClick check it before use.
	 */
	private WebView webView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化配置
		TAG = ".WatchFragment";
		// TAG and FRAG_ID are inherited fields set here, before onResume reads them. FRAG_ID is
		// the id used to register with MainActivity, and TAG is the name removed from MainActivity
		// before switching away.
		FRAG_ID = 49;

		// 加载布局
		View rootView = inflater.inflate(R.layout.watch_fragment, container, false);
		// 返回布局
		return rootView;
	}

	/**
	 * Hook方法
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Passes this instance to MainActivity under FRAG_ID on every resume, not only the first.
		MainActivity.putToFragmentList(FRAG_ID, this);
		
		initPopupMenu("手环");

		// initUI must run before updateUI because it assigns webView. One handler covers both
		// calls, so an exception in initUI also skips updateUI.
		try {
			initUI(getView());
			updateUI(getView());
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/**
	 * 初始化布局
	 * 
	 * @param rootView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(View rootView) {
		// 主动性响应布局交互
		rootView.findViewById(R.id.dialog_btnOK).setOnClickListener(this);
		// btn_back and btn_close control the web panel; dialog_btnOK sits on the no-watch warning.
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);

		// 初始化百度地图定位服务
		initMap((MapView) rootView.findViewById(R.id.bmapView), 31.391549, 121.231326,
				null, null);

		// 配置WebView
		try {
			// Looked up through getView(), which is the same view onResume passes in as rootView.
			this.webView = (WebView) getView().findViewById(R.id.webView);

			// 常规配置
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) { // 页面开始加载
					super.onPageStarted(view, url, favicon);
					// The progress overlay appears only while the web panel is visible, so the
					// background load that updateUI starts stays silent behind the warning.
					View v = getView().findViewById(R.id.field_webView);
					if (v != null && v.getVisibility() == View.VISIBLE) {
						MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_loading), getResources()
								.getColor(android.R.color.black));
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) { // 页面加载完毕
					super.onPageFinished(view, url);
					// Clears image blocking after every finished load.
					view.getSettings().setBlockNetworkImage(false);
					MyUIHelper.hideProgressView(getActivity());
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // 加载页面错误
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Hides the overlay on error too, so a failed load does not leave the progress
					// view on screen.
					MyUIHelper.hideProgressView(getActivity());
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) { // 该方法提供了在网页中点击超链接继续访问而不跳转到外部浏览器的功能
					// A non-null link is loaded in this same WebView and false is returned; a null
					// url returns true, telling WebView the host handled it.
					boolean ret = true;
					if (url != null) {
						view.loadUrl(url);
						ret = false;
					}
					return ret;
				}
			});

			// 配置WebChromeClient
			webView.setWebChromeClient(new MyWebChromeClient());
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		// Tab导航响应回调 
		RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.bottom_bar); 
		// The watch tab is checked before the listener is attached, so this call does not trigger
		// a tab switch.
		radioGroup.check(R.id.btn_shouhuan);
		RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() { 
			@Override 
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				Fragment fragment = null;
				// Each tab case reuses the instance MainActivity holds under that tag name, and
				// creates a new fragment only when none is found.
				switch (checkedId) { 
				case R.id.btn_goutong: // 沟通
					fragment = MainActivity.getFragmentByName(".MainFragment");
					if(fragment == null) {
						fragment = new MainFragment();
					}
					
					break; 
				// Selecting the current tab leaves fragment null, so the switch below is skipped.
				case R.id.btn_shouhuan: // 手环
					/// do nothing
					break; 
				case R.id.btn_faxian: // 发现
					fragment = MainActivity.getFragmentByName(".FaXianFragment");
					if(fragment == null) {
						fragment = new FaXianFragment();
					}
					break; 
				case R.id.btn_fuwu: // 服务
					fragment = MainActivity.getFragmentByName(".FuWuFragment");
					if(fragment == null) {
						fragment = new FuWuFragment();
					}
					break; 
				case R.id.btn_wode: // 我的
					fragment = MainActivity.getFragmentByName(".WoDeFragment");
					if(fragment == null) {
						fragment = new WoDeFragment();
					}
					break;
				} 
				
				// Unregisters this fragment by TAG before replacing it. The trailing 0 matches
				// onBackClick, while startChat passes 1.
				if(fragment != null) {
					MainActivity.removeFragmentByName(TAG);
					MyUIHelper.changeFragment(getActivity(), fragment, 0);
				}
			}
		};
		radioGroup.setOnCheckedChangeListener(rgListener); 
	}

	/**
	 * 更新UI
	 * 
	 * @param rootView
	 */
	@Override
	protected void updateUI(View rootView) {
		try {
			// Throws into the catch below if childArray is null, curSelectIndex is out of range,
			// or the entry lacks WatchSN; then no listeners or visibilities change. A WatchSN of
			// "" gives bHasWatch false.
			boolean bHasWatch = !MyUtils.isBlank(childArray.getJSONObject(curSelectIndex).getString("WatchSN"));
			if (bHasWatch) {// 如果学生持有手环
				rootView.findViewById(R.id.btnChat).setOnClickListener(this);
				rootView.findViewById(R.id.btnSOS).setOnClickListener(this);
				rootView.findViewById(R.id.btnGPS).setOnClickListener(this);
				rootView.findViewById(R.id.noWatchBG).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.dialog_warning).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
			} else {
				// Clearing the listeners makes the watch buttons inert, including after switching
				// from a child who had a watch.
				rootView.findViewById(R.id.btnChat).setOnClickListener(null);
				rootView.findViewById(R.id.btnSOS).setOnClickListener(null);
				rootView.findViewById(R.id.btnGPS).setOnClickListener(null);
				if(this.webView != null) {
					// Starts loading the portal page now, while the web panel is still hidden;
					// dialog_btnOK reveals it later.
					this.webView.loadUrl("http://www.watch-portal.example/mobile/watch/");
				}
				
				rootView.findViewById(R.id.noWatchBG).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.dialog_warning).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.bmapView).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/**
	 * 发起聊天
	 */
	private void startChat() {
		try {
			// A missing ChildCode, ChildName, HeadImgUrl or WatchSN throws before anything is
			// stored in preferences or any fragment is opened.
			JSONObject childObject = childArray.getJSONObject(curSelectIndex);

			// 准备会话参数
			JSONObject chatInfo = new JSONObject();
			chatInfo.put("StartFrom", 50); // Start from位置标志
			chatInfo.put("ChatUserCode", childObject.getString("ChildCode"));
			chatInfo.put("ChatUserName", childObject.getString("ChildName"));
			chatInfo.put("ChatUserType", 7);
			chatInfo.put("ChatUserHeadImageUrl", childObject.getString("HeadImgUrl"));
			chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
			chatInfo.put("ChatStudent", 1);
			chatInfo.put("ChatParent", 0);
			
			JSONArray targetUserArray = new JSONArray();
			{
				JSONObject targetUser = new JSONObject();
				// The chat target is addressed by the watch serial, not by the child code.
				targetUser.put("TargetUserID", childObject.getString("WatchSN"));
				targetUser.put("TargetUserName", childObject.getString("ChildName"));
				targetUser.put("TargetUserType", 7);
				targetUserArray.put(targetUser);
			}
			chatInfo.put("TargetUserArray", targetUserArray);
			
			// The chat details reach the chat screen through shared preferences. Both commits
			// write synchronously and run before changeFragment.
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatUserCode", childObject.getString("ChildCode")).commit();
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatInfo", chatInfo.toString()).commit();

			// 打开聊天界面
			Fragment fragment = MainActivity.getFragmentByName(".ChatDetailFragment_Student");
			if(fragment == null) {
				fragment = new ChatDetailFragment_Student();
			}
			// Passes 1 as the last argument, unlike the tab switches, and leaves this fragment
			// registered under TAG.
			MyUIHelper.changeFragment(this.getActivity(), fragment, 1);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/**
	 * 标注位置
	 */
	private void startGPS() {
		// Delegates to the inherited markLocation, passing the host activity.
		markLocation(this.getActivity());
	}

	/**
	 * 在IFragment接口中定义
	 */
	@Override
	public void onBackClick() {
		MyLogger.d(DEBUG, TAG, "onBackClick");

		// Back always goes to the MainFragment tab, reusing the registered instance when one
		// exists.
		Fragment fragment = MainActivity.getFragmentByName(".MainFragment");
		if(fragment == null) {
			fragment = new MainFragment();
		}
		
		if (fragment != null) {
			MainActivity.removeFragmentByName(TAG);
			MyUIHelper.changeFragment(getActivity(), fragment, 0);
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_titleLeft: // 左上角返回键
			onBackClick();
			break;
		case R.id.btn_back: // 网页页面：左上角返回键
			// Steps back through the web history first; only when there is none does it hide the
			// web panel and show the watch panel.
			if (this.webView != null && this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				if(this.webView != null) {
					this.webView.clearHistory();
				}
				// Same panel swap as btn_close, which closes the panel whatever the history.
				getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.field_watch).setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.btn_close: // 网页页面：右上角关闭键
			if(this.webView != null) {
				this.webView.clearHistory();
			}
			
			getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.field_watch).setVisibility(View.VISIBLE);
			break;
		case R.id.btnChat: // 发起聊天
			startChat();
			break;
		case R.id.btnSOS: // 呼叫
			// Shows a fixed warning dialog instead of placing a call.
			MyUIHelper.showWarningDialog(getActivity(), "携培(家长版)", "正在开发中");
			break;
		case R.id.btnGPS: // 定位位置
			startGPS();
			break;
		case R.id.dialog_btnOK:
			// Reveals the portal page loaded in updateUI. field_webView's visibility also decides
			// whether onPageStarted shows the progress overlay.
			getView().findViewById(R.id.field_watch).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.field_webView).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 服务接口回调，在IFragment接口中定义
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskId, Object args) {
		if (taskId == ServiceTask.STUDENT_GET_GPS) { // 触发来电
			Map<String, Object> resultMap = (Map<String, Object>) args;
			// Unboxing throws if Result is absent or not an Integer.
			int res = (Integer) resultMap.get("Result");
			// A Result of 0 shows the sent toast; any other value shows the failure toast.
			if (res == 0) {
				MyUIHelper.showShortToast(this.getActivity(), "请求已发送");
			} else {
				MyUIHelper.showShortToast(this.getActivity(), "请求发送失败");
			}
		} else if (taskId == ServiceTask.WATCHMSG_GET) { // 发送文本消息
			Map<String, Object> resultMap = (Map<String, Object>) args;
			int res = (Integer) resultMap.get("Result");
			if (res == 0) {
				ChatDetailInfo msgInfo = (ChatDetailInfo) resultMap.get("ChatDetail");
				msgInfo.getMsgType();
			}
		}
	}

}
