/*
 * Shows the watch screen for a single child whose details come from the CurModelParams JSON in
 * shared preferences, and titles the screen with that child's name. onResume registers the
 * fragment with MainActivity, parses CurModelParams into curModelParams, then calls initUI and
 * updateUI. updateUI and startChat both read curModelParams, so it must be parsed first. With a
 * non-blank WatchSN the map and the chat, SOS and GPS buttons are active; otherwise a warning
 * overlay leads to an embedded web page. Back returns to ChildFragment.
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
import android.widget.TextView;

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

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchFragment_S2 extends PopupMenuBaiduMapFragment implements IFragment, View.OnClickListener {
	private static final boolean DEBUG = false;

	/**
	 * Re-parsed on each resume. The title, updateUI and startChat need its ChildName, WatchSN,
	 * ChildCode and HeadImgUrl keys.
	 */
	private JSONObject curModelParams = null;
	
	/**
	 * Assigned in initUI; checked for null before each use because a failed lookup leaves it
	 * unset.
	 */
	private WebView webView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化配置
		TAG = ".WatchFragment";
		// Uses the same TAG and FRAG_ID values as WatchFragment, so both register with and are
		// removed from MainActivity under the same id and name.
		FRAG_ID = 49;

		// 加载布局
		View rootView = inflater.inflate(R.layout.watch_fragment_s2, container, false);
		// 返回布局
		return rootView;
	}

	/**
	 * Hook方法
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Runs outside the try, so registration happens even when the parsing below fails.
		MainActivity.putToFragmentList(FRAG_ID, this);
		
		try {
			// If parsing or the ChildName lookup throws, the catch skips initUI and updateUI,
			// leaving no click listeners set.
			curModelParams = new JSONObject(MyUtils.getSharedPreference(this.getActivity()).getString("CurModelParams", ""));
			((TextView)getView().findViewById(R.id.title)).setText(curModelParams.getString("ChildName") + "的手环");

			// initUI assigns webView, which updateUI loads a page into when there is no watch.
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
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		// btn_titleLeft leads to onBackClick; the other three drive the warning and web panels.
		rootView.findViewById(R.id.dialog_btnOK).setOnClickListener(this);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);

		// 初始化百度地图定位服务
		initMap((MapView) rootView.findViewById(R.id.bmapView), 31.391549, 121.231326,
				null, null);

		// 配置WebView
		try {
			this.webView = (WebView) getView().findViewById(R.id.webView);

			// 常规配置
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// LOAD_NO_CACHE fetches every page from the network instead of the WebView cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) { // 页面开始加载
					super.onPageStarted(view, url, favicon);
					// The overlay shows only while the web panel is visible, so the page updateUI
					// loads behind the warning gives no spinner.
					View v = getView().findViewById(R.id.field_webView);
					if (v != null && v.getVisibility() == View.VISIBLE) {
						MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_loading), getResources()
								.getColor(android.R.color.black));
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) { // 页面加载完毕
					super.onPageFinished(view, url);
					view.getSettings().setBlockNetworkImage(false);
					MyUIHelper.hideProgressView(getActivity());
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // 加载页面错误
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Hides the overlay on errors too, so a failed load never leaves it up.
					MyUIHelper.hideProgressView(getActivity());
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) { // 该方法提供了在网页中点击超链接继续访问而不跳转到外部浏览器的功能
					// A non-null url is loaded in place and false returned; null returns true,
					// telling WebView the host handled it.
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
	}

	/**
	 * 更新UI
	 * 
	 * @param rootView
	 */
	@Override
	protected void updateUI(View rootView) {
		try {
			// A missing WatchSN key throws into the catch, changing neither listeners nor
			// visibilities; a value of "" counts as no watch.
			boolean bHasWatch = !MyUtils.isBlank(curModelParams.getString("WatchSN"));
			if (bHasWatch) {// 如果学生持有手环
				rootView.findViewById(R.id.btnChat).setOnClickListener(this);
				rootView.findViewById(R.id.btnSOS).setOnClickListener(this);
				rootView.findViewById(R.id.btnGPS).setOnClickListener(this);
				rootView.findViewById(R.id.noWatchBG).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.dialog_warning).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
			} else {
				// Removing the listeners keeps the chat, SOS and GPS buttons inert for a child
				// without a watch.
				rootView.findViewById(R.id.btnChat).setOnClickListener(null);
				rootView.findViewById(R.id.btnSOS).setOnClickListener(null);
				rootView.findViewById(R.id.btnGPS).setOnClickListener(null);
				if(this.webView != null) {
					// Loads the portal while its panel is hidden; dialog_btnOK shows it.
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
			// 准备会话参数
			JSONObject chatInfo = new JSONObject();
			chatInfo.put("StartFrom", 50); // Start from位置标志
			chatInfo.put("ChatUserCode", curModelParams.getString("ChildCode"));
			chatInfo.put("ChatUserName", curModelParams.getString("ChildName"));
			chatInfo.put("ChatUserType", 7);
			chatInfo.put("ChatUserHeadImageUrl", curModelParams.getString("HeadImgUrl"));
			chatInfo.put("SendUserName", MyUtils.getSharedPreference(getActivity()).getString("UserName", ""));
			chatInfo.put("ChatStudent", 1);
			chatInfo.put("ChatParent", 0);
			
			JSONArray targetUserArray = new JSONArray();
			{
				JSONObject targetUser = new JSONObject();
				// The chat target is addressed by the watch serial rather than by ChildCode.
				targetUser.put("TargetUserID", curModelParams.getString("WatchSN"));
				targetUser.put("TargetUserName", curModelParams.getString("ChildName"));
				targetUser.put("TargetUserType", 7);
				targetUserArray.put(targetUser);
			}
			chatInfo.put("TargetUserArray", targetUserArray);
			
			// The chat screen receives its details through these two preferences; commit writes
			// synchronously, before changeFragment runs.
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatUserCode", curModelParams.getString("ChildCode")).commit();
			MyUtils.getSharedPreference(getActivity()).edit().putString("CurChatInfo", chatInfo.toString()).commit();

			// 打开聊天界面
			Fragment fragment = MainActivity.getFragmentByName(".ChatDetailFragment_Student");
			if(fragment == null) {
				fragment = new ChatDetailFragment_Student();
			}
			// Passes 1 as the last argument, where onBackClick passes 0, and leaves this fragment
			// registered.
			MyUIHelper.changeFragment(this.getActivity(), fragment, 1);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	/**
	 * 标注位置
	 */
	private void startGPS() {
		// Delegates to the inherited markLocation with the host activity.
		markLocation(this.getActivity());
	}

	/**
	 * 在IFragment接口中定义
	 */
	@Override
	public void onBackClick() {
		MyLogger.d(DEBUG, TAG, "onBackClick");

		// Back leads to ChildFragment, reusing MainActivity's registered instance when there is
		// one.
		Fragment fragment = MainActivity.getFragmentByName(".ChildFragment");
		if(fragment == null) {
			fragment = new ChildFragment();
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
			// Goes back through web history first; with none left, the web panel closes and the
			// watch panel returns.
			if (this.webView != null && this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				if(this.webView != null) {
					this.webView.clearHistory();
				}
				getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.field_watch).setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.btn_close: // 网页页面：右上角关闭键
			if(this.webView != null) {
				this.webView.clearHistory();
			}
			
			// Closes the web panel whatever its history, after clearing it.
			getView().findViewById(R.id.field_webView).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.field_watch).setVisibility(View.VISIBLE);
			break;
		case R.id.btnChat: // 发起聊天
			startChat();
			break;
		case R.id.btnSOS: // 呼叫
			// Shows a fixed warning dialog; no call is placed.
			MyUIHelper.showWarningDialog(getActivity(), "携培(家长版)", "正在开发中");
			break;
		case R.id.btnGPS: // 定位位置
			startGPS();
			break;
		case R.id.dialog_btnOK:
			// Reveals the page that updateUI loaded, and enables the progress overlay for later
			// loads.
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
			// Unboxing throws if Result is missing or not an Integer.
			int res = (Integer) resultMap.get("Result");
			// 0 shows the sent toast; any other Result shows the failure toast.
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
