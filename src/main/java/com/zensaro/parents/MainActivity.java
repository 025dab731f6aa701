/*
 * Runs the parents app's main screen. It shows a login panel while no CurUserInfo is stored, and
 * otherwise a home fragment chosen by the Style and ChildCount preferences. Login, validation code
 * and password reset requests are queued as ServiceTask lists on TaskService. Their results come
 * back through init(requestID, data), which updates the panels; after a successful LOGIN it queues
 * INIT_DATA, whose result rebuilds the screen through initUI. onNewIntent sets targetFragID,
 * onResume reads preferences and then calls initUI, which may switch to that fragment, and onPause
 * resets targetFragID to the style's default.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.activity.IActivity;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.ui.ChatListFragment;
import com.zensaro.common.ui.MainActivityBase;
import com.zensaro.common.ui.NoticeFragment;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the IActivity that receives task results and as the single click listener for every
 * button on the login and forgot-password panels, dispatching on the view ID in onClick.
 */
public class MainActivity extends MainActivityBase implements IActivity, OnClickListener {

	// region [Const Defines]
	private boolean DEBUG = false;

	private String TAG = ".MainActivity";

	// endregion

	// region [Other Members]
	private int targetFragID = 59;

	/**
	 * Filled from preferences in onResume to prefill the login fields, then overwritten with the
	 * typed values in onLoginClick.
	 */
	private String LoginID = "", Password = "";

	/**
	 * Assigned in onResume before initUI runs; initUI reads CurUserInfo through it, so it must be
	 * set before initUI is called.
	 */
	private SharedPreferences preference = null;
	// endregion

	// <editor-fold desc="Activity Method Section">

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyLogger.d(DEBUG, TAG, "onCreate");

		// Registers this activity with TaskService; onDestroy removes it again by the name
		// "MainActivity".
		TaskService.putToActivityList(this);

		// Style defaults to 2 when unset. Only value 1 selects the activity_main layout with
		// curFragID 0; every other value uses the s2 layout with curFragID 59.
		int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
		if (styleID == 1) {
			setContentView(R.layout.activity_main);
			curFragID = 0;
		} else {
			setContentView(R.layout.activity_main_s2);
			curFragID = 59;
		}
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is already stored when onCreate returns.
		settings.edit().putBoolean("isFirstLoad", false).commit();

		// 清空碎片信息
		removeAllFragment();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MyLogger.d(DEBUG, TAG, "onDestroy");

		TaskService.removeActivityByName("MainActivity");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A non-blank stored CardID forces target 54 and ignores the intent. Otherwise the
		// TargetFragID extra is used, defaulting to the style's home ID: 0 for style 1, 59
		// otherwise.
		String cardID = MyUtils.getSharedPreference(this).getString("CardID", "");
		if (MyUtils.isBlank(cardID)) {
			int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
			if (styleID == 1)
				targetFragID = intent.getIntExtra("TargetFragID", 0);
			else
				targetFragID = intent.getIntExtra("TargetFragID", 59);
		} else {
			targetFragID = 54;
		}

		MyLogger.e(DEBUG, TAG, "onNewIntent, targetFragID=" + targetFragID);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MyLogger.e(DEBUG, TAG, "onResume");

		// 标识APP已经切换到前台
		APP_DATA.RUN_IN_BACKGROUND = false;

		// 启动服务
		startService(new Intent(this, TaskService.class));

		// Auto reconnect runs only when LoginID, Password and AutoLogin are all set and a UserCode
		// is stored. It restores CHAT_LOGIN_ID and queues RECONNECT_CHAT_SERVER; any exception is
		// only logged, so initUI still runs.
		try {
			// 检查上次登录信息
			preference = MyUtils.getSharedPreference(this);
			LoginID = preference.getString("LoginID", "");
			Password = preference.getString("Password", "");
			boolean autoLogin = preference.getBoolean("AutoLogin", false);

			// 检查服务器更新
			if (!MyUtils.isBlank(LoginID) && !MyUtils.isBlank(Password) && autoLogin) {
				APP_DATA.CHAT_LOGIN_ID = preference.getString("LoginChatID", "");
				String userCode = preference.getString("UserCode", "");
				if (!MyUtils.isBlank(userCode)) {
					List<ServiceTask> taskList = new ArrayList<ServiceTask>();
					taskList.add(new ServiceTask(ServiceTask.RECONNECT_CHAT_SERVER, null));
					TaskService.AddToTaskQuene(false, taskList);
				}
			}
		} catch (Exception ex) {
			MyExceptionHelper.printStackTrace(ex);
		}

		// Runs after preference has been assigned above, which initUI depends on.
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();

		int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
		// Resets the target to the style's home ID so that resuming without a new intent does not
		// repeat a fragment switch.
		if (styleID == 1)
			targetFragID = 0;
		else
			targetFragID = 59;

		// 标识APP已经切换到后台
		APP_DATA.RUN_IN_BACKGROUND = true;

		// 启动服务
		startService(new Intent(this, TaskService.class));
	}

	/**
	 * Chooses one of three paths. With no stored CurUserInfo it prepares the login panel. With a
	 * user but field_main still invisible it reveals the main screen. Otherwise it switches to
	 * targetFragID. Example: style 2, no CardID, an intent with TargetFragID 40 → onNewIntent sets
	 * 40, so initUI removes the current fragment and shows a new NoticeFragment.
	 */
	private void initUI() {
		View field_main = findViewById(R.id.field_main);
		String curUserInfoStr = preference.getString("CurUserInfo", "");

		if (MyUtils.isBlank(curUserInfoStr)) {
			field_main.setVisibility(View.INVISIBLE);

			// 强制取消进度条
			MyUIHelper.hideProgressView(this);

			View panel_login = findViewById(R.id.panel_login);
			panel_login.findViewById(R.id.entry_username).setEnabled(true);
			panel_login.findViewById(R.id.entry_password).setEnabled(true);
			panel_login.findViewById(R.id.btn_clean_username).setEnabled(true);
			panel_login.findViewById(R.id.btn_clean_password).setEnabled(true);
			panel_login.findViewById(R.id.btn_login).setEnabled(true);
			// View.findViewById matches the view itself when IDs are equal, so this makes
			// panel_login visible.
			panel_login.findViewById(R.id.panel_login).setVisibility(View.VISIBLE);
			panel_login.findViewById(R.id.btn_clean_username).setOnClickListener(this);
			panel_login.findViewById(R.id.btn_clean_password).setOnClickListener(this);
			panel_login.findViewById(R.id.btn_login).setOnClickListener(this);
			panel_login.findViewById(R.id.btn_forget_password).setOnClickListener(this);

			// The close button is enabled and wired only for style 1, matching the checks in
			// onLoginClick and updateLoginStatus.
			int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
			if (styleID == 1) {
				panel_login.findViewById(R.id.closeBtn).setEnabled(true);
				panel_login.findViewById(R.id.closeBtn).setOnClickListener(this);
			}

			if (!MyUtils.isBlank(LoginID))
				((EditText) panel_login.findViewById(R.id.entry_username)).setText(LoginID);
			if (!MyUtils.isBlank(Password))
				((EditText) panel_login.findViewById(R.id.entry_password)).setText(Password);
			panel_login.findViewById(R.id.entry_password).setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumed = false;

					// Reacting only to ACTION_UP means one Enter press triggers a single login
					// rather than one on key down and one on key up; returning true consumes that
					// event.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
						onLoginClick();

						consumed = true;
					}

					return consumed;
				}
			});

			View panel_forget_password = findViewById(R.id.panel_forget_password);
			// The forgot-password panel starts hidden each time the login panel is prepared;
			// onClick toggles between the two.
			panel_forget_password.setVisibility(View.INVISIBLE);

			panel_forget_password.findViewById(R.id.forget_btnBack).setOnClickListener(this);
			panel_forget_password.findViewById(R.id.forget_btnGet).setOnClickListener(this);
			panel_forget_password.findViewById(R.id.forget_btnOK).setOnClickListener(this);
		} else if (field_main.getVisibility() == View.INVISIBLE) {
			updateLoginStatus();
		} else if (targetFragID != 0 && targetFragID != 59 && targetFragID != curFragID) {
			// The current fragment is removed before the target is looked up; an existing target
			// fragment is reused instead of creating a new one.
			Fragment fragment = getFragmentByFragID(curFragID);
			if (fragment != null)
				removeFragmentByID(curFragID);

			fragment = getFragmentByFragID(targetFragID);
			if (fragment == null) {
				// Only IDs 5, 40 and 54 create a fragment when none exists. ID 5 maps to
				// MainFragment for style 1 and ChatListFragment otherwise, in each case reusing
				// one already found by name.
				if (targetFragID == 5) {
					int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
					if (styleID == 1) {
						fragment = getFragmentByName(".MainFragment");
						if (fragment == null)
							fragment = new MainFragment();
					} else {
						fragment = getFragmentByName(".ChatListFragment");
						if (fragment == null)
							fragment = new ChatListFragment();
					}
				} else if (targetFragID == 40) {
					fragment = new NoticeFragment();
				} else if (targetFragID == 54) {
					// Stores CurModelParams (SchoolCode from CurUserInfo, HonorGroupID 1) before
					// creating HonorSendFragment. A missing or malformed value is only logged, and
					// the fragment is still shown.
					try {
						JSONObject curUserInfo = new JSONObject(MyUtils.getSharedPreference(this).getString("CurUserInfo", ""));
						JSONObject curModelParams = new JSONObject();
						curModelParams.put("SchoolCode", curUserInfo.getString("SchoolCode"));
						curModelParams.put("HonorGroupID", 1);
						MyUtils.getSharedPreference(this).edit().putString("CurModelParams", curModelParams.toString()).commit();
					} catch (Exception ex) {
						MyExceptionHelper.printStackTrace(ex);
					}

					fragment = new HonorSendFragment();
				}
			}

			if (fragment != null)
				MyUIHelper.changeFragment(this, fragment, 0);
		}
	}

	/**
	 * ChildCount 1 shows the style's main fragment, and any other count (including the default 0)
	 * shows ChildSwitchFragment. A fragment is added only if none is found by name, using
	 * commitAllowingStateLoss so the commit does not throw after state has been saved. The login
	 * inputs are then re-enabled for the next logout, and both panels end up GONE.
	 */
	private void updateLoginStatus() {
		MyUIHelper.hideProgressView(this);

		// 设置调用那个Fragment和显示隐藏信息的Panel
		int style = MyUtils.getSharedPreference(this).getInt("Style", 2);
		int childCnt = MyUtils.getSharedPreference(this).getInt("ChildCount", 0);
		if (childCnt == 1) {
			if (style == 1) {
				Fragment fragment = getFragmentByName(".MainFragment");
				if (fragment == null)
					getSupportFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commitAllowingStateLoss();
				else
					MyUIHelper.changeFragment(this, fragment, 0);
			} else {
				Fragment fragment = getFragmentByName(".MainFragment_S2");
				if (fragment == null)
					getSupportFragmentManager().beginTransaction().add(R.id.container, new MainFragment_S2()).commitAllowingStateLoss();
				else
					MyUIHelper.changeFragment(this, fragment, 0);
			}
		} else {
			Fragment fragment = getFragmentByName(".ChildSwitchFragment");
			if (fragment == null)
				getSupportFragmentManager().beginTransaction().add(R.id.container, new ChildSwitchFragment()).commitAllowingStateLoss();
			else
				MyUIHelper.changeFragment(this, fragment, 0);
		}

		findViewById(R.id.field_main).setVisibility(View.VISIBLE);

		findViewById(R.id.panel_login).setVisibility(View.INVISIBLE);
		if (style == 1)
			findViewById(R.id.closeBtn).setEnabled(true);
		findViewById(R.id.entry_username).setEnabled(true);
		findViewById(R.id.entry_password).setEnabled(true);
		findViewById(R.id.btn_clean_username).setEnabled(true);
		findViewById(R.id.btn_clean_password).setEnabled(true);
		findViewById(R.id.btn_login).setEnabled(true);
		findViewById(R.id.panel_login).setVisibility(View.GONE);

		findViewById(R.id.panel_forget_password).setVisibility(View.GONE);
	}

	// </editor-fold>

	// <editor-fold desc="Event Handler Section">

	private void onLoginClick() {
		// Logging is gated by DEBUG, which is false here.
		MyLogger.d(DEBUG, TAG, "onLoginClick");

		TaskService.putToActivityList(this);

		// Hide keyboard
		MyUIHelper.hideKeyBoard(this);

		// Get parameters
		LoginID = "" + ((EditText) findViewById(R.id.entry_username)).getText();
		Password = "" + ((EditText) findViewById(R.id.entry_password)).getText();

		// 参数合法性检查
		if (MyUtils.isBlank(LoginID)) {
			MyUIHelper.showShortToast(this, getString(R.string.errmsg_no_username));
		} else if (MyUtils.isBlank(Password)) {
			MyUIHelper.showShortToast(this, getString(R.string.errmsg_no_password));
		} else {
			// 禁用登录按钮
			int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
			if (styleID == 1)
				findViewById(R.id.closeBtn).setEnabled(false);
			findViewById(R.id.entry_username).setEnabled(false);
			findViewById(R.id.entry_password).setEnabled(false);
			findViewById(R.id.btn_clean_username).setEnabled(false);
			findViewById(R.id.btn_clean_password).setEnabled(false);
			findViewById(R.id.btn_login).setEnabled(false);

			// 准备登录到服务器
			MyUIHelper.showProgressView(this, getString(R.string.msg_logining), getResources().getColor(android.R.color.black));

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("LoginID", LoginID);
			params.put("Password", Password);

			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.LOGIN, params));

			TaskService.AddToTaskQuene(true, taskList);
		}
	}

	@SuppressLint("CutPasteId")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			stopService(new Intent("com.zensaro.parents.service.TaskService"));
			stopService(new Intent("com.zensaro.parents.service.PushService"));
			MyUIHelper.quitToBackground(this);
			break;
		case R.id.btn_clean_username:
			((EditText) findViewById(R.id.entry_username)).setText("");
			break;
		case R.id.btn_clean_password:
			((EditText) findViewById(R.id.entry_password)).setText("");
			break;
		case R.id.btn_forget_password:
			findViewById(R.id.panel_login).setVisibility(View.INVISIBLE);

			findViewById(R.id.panel_forget_password).setVisibility(View.VISIBLE);

			break;
		case R.id.btn_login:
			onLoginClick();
			break;
		case R.id.forget_btnBack:// 返回
			findViewById(R.id.panel_forget_password).setVisibility(View.INVISIBLE);
			findViewById(R.id.panel_login).setVisibility(View.VISIBLE);

			break;
		case R.id.forget_btnGet:// 获取验证码
			// A blank phone number stops here. The countdown only starts later, when init receives
			// a GET_VALIDATE_CODE result of 0.
			EditText telephone = (EditText) findViewById(R.id.forget_telephone);
			String phone = "" + telephone.getText();
			if (MyUtils.isBlank(phone)) {
				MyUIHelper.showShortToast(this, "请先输入手机号");
				return;
			}

			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("Telephone", phone);
			taskList.add(new ServiceTask(ServiceTask.GET_VALIDATE_CODE, param));

			TaskService.AddToTaskQuene(true, taskList);
			break;
		case R.id.forget_btnOK:// 确认

			EditText telephoneEdit = (EditText) findViewById(R.id.forget_telephone);
			EditText validateCodeEdit = (EditText) findViewById(R.id.forget_validate_code);
			EditText newPass1Edit = (EditText) findViewById(R.id.forget_newPass1);
			EditText newPass2Edit = (EditText) findViewById(R.id.forget_newPass2);

			String telephone1 = telephoneEdit.getText() + "";
			String validateCode1 = validateCodeEdit.getText() + "";
			String newPass1 = newPass1Edit.getText() + "";
			String newPass2 = newPass2Edit.getText() + "";

			// Checks run in order: phone, code, both passwords non-blank, then passwords equal.
			// Example: "abc" and "abd" fail the last check, so a toast is shown and no task is
			// queued.
			if (MyUtils.isBlank(telephone1)) {
				MyUIHelper.showShortToast(this, "请先输入手机号");
				return;
			}
			if (MyUtils.isBlank(validateCode1)) {
				MyUIHelper.showShortToast(this, "请先输入验证码");
				return;
			}
			if (MyUtils.isBlank(newPass1) || MyUtils.isBlank(newPass2)) {
				MyUIHelper.showShortToast(this, "新密码不能为空");
				return;
			} else if (!newPass1.equals(newPass2)) {
				MyUIHelper.showShortToast(this, "两次密码不一致");
				return;
			}
			List<ServiceTask> taskList2 = new ArrayList<ServiceTask>();
			Map<String, Object> param2 = new HashMap<String, Object>();
			param2.put("Telephone", telephone1);
			param2.put("ValidateCode", validateCode1);
			param2.put("NewPwd", newPass1);
			taskList2.add(new ServiceTask(ServiceTask.RESET_PASSWORD, param2));
			TaskService.AddToTaskQuene(true, taskList2);
			MyUIHelper.showProgressView(this, getString(R.string.msg_processing), getResources().getColor(android.R.color.black));
			break;
		}
	}

	// 验证码倒计时，msg.what为剩余秒数
	protected Handler tickCntHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the remaining seconds. Value 60 disables the button and greys it, 0
			// restores the label and re-enables it, and values in between only update the text.
			int waitSecond = msg.what;

			Button btnGet = (Button) findViewById(R.id.forget_btnGet);
			btnGet.setText(waitSecond + "秒后重新获取");

			if (waitSecond == 60) {
				btnGet.setEnabled(false);
				btnGet.setTextColor(getResources().getColor(R.color.gray_deepest));
			} else if (waitSecond == 0) {
				btnGet.setText("获取验证码");
				btnGet.setEnabled(true);
				btnGet.setTextColor(getResources().getColor(android.R.color.white));
			}
		}
	};

	// </editor-fold>

	// region [IActivity Interface Member]
	// 任务完成之后调用的方法
	@Override
	public void init(int requestID, Object data) {
		// SERVICE_READY is ignored. In each other handled branch, data is a map whose Result value
		// 0 selects the success path and whose ErrMsg is shown or logged.
		MyLogger.d(DEBUG, TAG, "receive init, task=" + requestID);

		if (requestID != ServiceTask.SERVICE_READY) {
			if (requestID == ServiceTask.GET_VALIDATE_CODE) {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) data;

				Integer res = (Integer) result.get("Result");
				if (res == 0) {
					// The background thread sleeps one second before each message, sending 60 down
					// to 0. The button is therefore disabled after the first second and re-enabled
					// about 61 seconds after the result. The Handler was created with the
					// activity, so handleMessage runs on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int waitSecond = 60;
							for (int i = waitSecond; i >= 0; i--) {
								try {
									Thread.sleep(1000);
									tickCntHandle.sendEmptyMessage(i);
								} catch (InterruptedException ex) {
									MyExceptionHelper.printStackTrace(ex);
								}
							}
						}
					}).start();

				}
				// The server message is toasted whether or not the request succeeded.
				MyUIHelper.showShortToast(this, result.get("ErrMsg") + "");
			} else if (requestID == ServiceTask.RESET_PASSWORD) {
				MyUIHelper.hideProgressView(this);

				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) data;

				Integer res = (Integer) result.get("Result");
				// On success the panels swap back to login and all four reset fields are cleared.
				if (res == 0) {
					findViewById(R.id.panel_forget_password).setVisibility(View.INVISIBLE);
					findViewById(R.id.panel_login).setVisibility(View.VISIBLE);

					((EditText) findViewById(R.id.forget_telephone)).setText("");
					((EditText) findViewById(R.id.forget_validate_code)).setText("");
					((EditText) findViewById(R.id.forget_newPass1)).setText("");
					((EditText) findViewById(R.id.forget_newPass2)).setText("");
				}
				MyUIHelper.showShortToast(this, result.get("ErrMsg") + "");
			} else if (requestID == ServiceTask.LOGIN) {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) data;
				Integer res = (Integer) result.get("Result");

				// Stores the installed versionCode, starts TaskService and queues INIT_DATA. When
				// that result arrives, initUI takes whichever branch the stored CurUserInfo
				// selects.
				if (res == 0) {
					// 取得当前版本号
					try {
						int curVersionCode = getPackageManager().getPackageInfo("com.zensaro.parents", 0).versionCode;
						MyUtils.getSharedPreference(this).edit().putInt("CurVersionCode", curVersionCode).commit();
					} catch (Exception ex) {
						MyExceptionHelper.printStackTrace(ex);
					}

					// 启动服务
					startService(new Intent(MainActivity.this, TaskService.class));

					// 执行数据加载任务
					List<ServiceTask> taskList = new ArrayList<ServiceTask>();
					taskList.add(new ServiceTask(ServiceTask.INIT_DATA, null));

					TaskService.AddToTaskQuene(true, taskList);

					MyUIHelper.showProgressView(this, getString(R.string.msg_data_loading), getResources().getColor(android.R.color.black));
				} else {
					// On failure the progress view is hidden and the inputs disabled in
					// onLoginClick are re-enabled, so the user can retry.
					MyUIHelper.showShortToast(this, result.get("ErrMsg") + "");

					// 隐藏进度条
					MyUIHelper.hideProgressView(this);

					// 启用登录按钮
					int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
					if (styleID == 1)
						findViewById(R.id.closeBtn).setEnabled(true);
					findViewById(R.id.entry_username).setEnabled(true);
					findViewById(R.id.entry_password).setEnabled(true);
					findViewById(R.id.btn_clean_username).setEnabled(true);
					findViewById(R.id.btn_clean_password).setEnabled(true);
					findViewById(R.id.btn_login).setEnabled(true);
				}
			} else if (requestID == ServiceTask.RECONNECT_CHAT_SERVER) {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) data;
				Integer res = (Integer) result.get("Result");

				if (res == 0) {
					// Logged with a forced true flag, so this appears even while DEBUG is false.
					MyLogger.e(true, TAG, result.get("ErrMsg") + "");
				}
			} else if (requestID == ServiceTask.INIT_DATA) {
				initUI();
			} else if (requestID == ServiceTask.QUIT_LOGIN || requestID == ServiceTask.LOGIN_KICKOUT) {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) data;
				Integer res = (Integer) result.get("Result");

				// Only a Result of 0 tears down. A kickout also shows a long toast, and
				// SettingFragment is refreshed first when curFragID is 1.
				if (res == 0) {
					if (requestID == ServiceTask.LOGIN_KICKOUT)
						MyUIHelper.showLongToast(this.getApplicationContext(), "账号在其他地方登录，你被踢下线啦");

					// 处理刷新底层数据的回调
					if (curFragID == 1) {
						IFragment fragment = (IFragment) getFragmentByName(".SettingFragment");
						if (fragment != null)
							fragment.refresh(requestID, data);
					}

					// 清空所有内存数据，关闭Activity
					TaskService.clear();
					stopService(new Intent("com.zensaro.parents.service.TaskService"));
					stopService(new Intent("com.zensaro.parents.service.PushService"));

					this.finish();

					// 重新启动App
					Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else {
				// Any other request ID is passed to MainActivityBase.init.
				super.init(requestID, data);
			}
		}
	}

	// endregion
}
