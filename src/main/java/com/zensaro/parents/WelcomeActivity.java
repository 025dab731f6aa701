/*
 * Splash screen that, on each resume, either starts the background task service or queues an
 * upgrade check, and then sends the user on to MainActivity. Task results come back through init:
 * SERVICE_READY queues CHECK_UPGRADE. CHECK_UPGRADE then shows an upgrade dialog or goes straight
 * to startAutoLogin, and AUTOLOGIN either clears the stored credentials or queues an offline-info
 * query before this activity finishes. The steps share state through the shared-preference keys
 * NeedRelogon, Password, UserCode, CurUserInfo, LoginID, AutoLogin and APKSave.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.activity.IActivity;
import com.zalmerio.utils.MyFileHelper;
import com.zalmerio.utils.MyUtils;
import com.zalmerio.utils.Utils;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;
import com.zensaro.parents.service.UpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 欢迎页
 */
public class WelcomeActivity extends Activity implements IActivity {
	private final static boolean DEBUG = false;                 ///调试标志
	private final static String TAG = ".WelcomeActivity";

	/**
	 * A value of 1 selects welcome_activity; any other value selects welcome_activity_s2.
	 */
	private int styleID = 2;                                    ///用户界面主题
	/**
	 * Filled from preferences by startAutoLogin just before the AUTOLOGIN task is queued.
	 */
	private String LoginID = "";                                ///登录账号	

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in TaskService's activity list; the entry is removed by name after a
		// successful auto-login, just before finishing, and on destroy whatever the path.
		TaskService.putToActivityList(this);

		MyLogger.d(DEBUG, TAG, "onCreate");

		getLayoutInflater().inflate(R.layout.welcome_activity, null);
		// A missing "Style" key yields 2, so the s2 layout is the default.
		styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
		///根据用户选择的主题，绘制相应的用户界面
		View view;
		if(styleID == 1)
			view = getLayoutInflater().inflate(R.layout.welcome_activity, null);
		else
			view = getLayoutInflater().inflate(R.layout.welcome_activity_s2, null);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MyLogger.d(DEBUG, TAG, "onResume");

		///如果服务没有启动,马上启动服务; 否则检测APK更新
		if(!Utils.isServiceRunning(this, "com.zensaro.parents.service.TaskService"))
		{
			// When the service is not running, the upgrade check is not queued here; init queues
			// it once it receives SERVICE_READY.
			Intent intent = new Intent();
			intent.setClass(this, TaskService.class);
			startService(intent);
		}
		else{
			///检测APP更新
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			// The service is already running, so the upgrade check is queued at once, the same way
			// the SERVICE_READY branch of init does it.
			taskList.add(new ServiceTask(ServiceTask.CHECK_UPGRADE, null));
			TaskService.AddToTaskQuene(true, taskList);
			// The progress view stays visible until startAutoLogin or the AUTOLOGIN branch of init
			// hides it.
			MyUIHelper.showProgressView(this, "检查新版本...", getResources().getColor(android.R.color.white));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLogger.d(DEBUG, TAG, "onDestroy");
		TaskService.removeActivityByName("WelcomeActivity");
	}

	/*
	 * 显示询问升级对话框;
	 * 输入: upgradeContent    －升级提示内容
	 *       bForceUpdate      -是否为强制更新
	 */
	protected void showUpgradeDialog(final String upgradeContent, final boolean bForceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		// For a forced update, the label_update2 text is appended after a blank line.
		builder.setMessage(upgradeContent + (bForceUpdate ? "\n\n" + getString(R.string.label_update2) : ""));
		builder.setPositiveButton(getString(R.string.btn_upgrade), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the download from APP_DATA.APK_URL, which init set from the "URL" value
				// before opening this dialog.
				dialog.dismiss();
				///更新APP
				startUpdateService(APP_DATA.APK_URL, APP_DATA.APK_SAVE);
				// A forced update stops both services and finishes without logging in; an optional
				// update continues to auto-login, just as cancelling does.
				if(bForceUpdate){        ///强制更新: 停止服务并退出
					stopService(new Intent("com.zensaro.parents.service.TaskService"));
					stopService(new Intent("com.zensaro.parents.service.PushService"));
					finish();
				}
				else
					startAutoLogin();
			}
		});
		// The negative button reads quit when the update is forced and cancel otherwise; it ends
		// like the positive button but without starting a download.
		builder.setNegativeButton( (bForceUpdate ? getString(R.string.btn_quit) : getString(R.string.btn_cancel)), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if(bForceUpdate){        ///强制更新: 停止服务并退出
							stopService(new Intent("com.zensaro.parents.service.TaskService"));
							stopService(new Intent("com.zensaro.parents.service.PushService"));
							finish();
						}
						else
							startAutoLogin();
					}
				});

		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	/*
	 * 启动升级APP服务
	 * 输入： apkURL        -APK文件URL
	 *        apkSave       -APK文件存储路径    	    	 
	 */
	private void startUpdateService(String apkURL, String apkSave){
		Intent intent = new Intent();
		intent.setClass(this, UpdateService.class);
		// UpdateService receives the URL and save path under the extra keys "apkURL" and
		// "apkSave".
		intent.putExtra("apkURL", apkURL);	
		intent.putExtra("apkSave", apkSave);	

		startService(intent);
	}

	/**
	 * Callback for task results, dispatched on taskID; the CHECK_UPGRADE and AUTOLOGIN results are
	 * cast to Map, and any other ID is ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init(int taskID, Object result) {     ///初始化数据
		MyLogger.d(DEBUG, TAG, "receive init, task=" + taskID);

		if(taskID == ServiceTask.SERVICE_READY) {   ///服务已启动, 检测APP更新
			List<ServiceTask> taskList = new ArrayList<ServiceTask>();
			taskList.add(new ServiceTask(ServiceTask.CHECK_UPGRADE, null));
			TaskService.AddToTaskQuene(true, taskList);
			MyUIHelper.showProgressView(this, "检查新版本...", getResources().getColor(android.R.color.white));
		} else if(taskID == ServiceTask.CHECK_UPGRADE){
			///检测APP升级接口, 返回： Map<String, Object>结构，KEY值如下：
			///  >>>> Result(0－有新版本), VersionCode(版本号), Content(update1|update2|update3)，URL(APP下载URL), ForceUpgrade
			Map<String, Object> params = (Map<String, Object>)result;
			// A Result of 0 means a newer version exists; any other value takes the no-update
			// path.
			int res = (Integer)params.get("Result");
			String versionCode = "" + params.get("VersionCode");

			if(res == 0) {        ///需要更新
				MyUIHelper.showProgressView(this, "发现新版本", getResources().getColor(android.R.color.white));
				try{
					String msgContent = "版本" + versionCode + "：";
					// Content is split on '|' and blank pieces are dropped; for example, version
					// 12 with "Fix A||Fix B" gives "版本12：", then "Fix A" and "Fix B" on separate
					// lines.
					String[] content = ((""+params.get("Content"))).split("\\|");
					for(String tempStr : content){
						if(!MyUtils.isBlank(tempStr)){
							msgContent += ("\n" + tempStr);
						}
					}
					APP_DATA.APK_URL = ("" + params.get("URL"));
					///是否为强制更新
					if((Integer)params.get("ForceUpgrade") == 1) {
						showUpgradeDialog(msgContent, true);
					}
					else{
						showUpgradeDialog(msgContent, false);
					}
				}catch(Exception e){
					///版本升级失败，直接登录
					startAutoLogin();
					// Any failure while building the dialog, such as a missing or non-Integer
					// ForceUpgrade, falls back to auto-login.
					MyExceptionHelper.printStackTrace(e);
				}
			} else {                    ///无需更新
				///直接登录
				try {      ///检查用户信息是否要重新加载
					SharedPreferences preference = MyUtils.getSharedPreference(this);
					int lastVersionNo = preference.getInt("CurVersionCode", 0);
					int curVersionCode = getPackageManager().getPackageInfo("com.zensaro.parents", 0).versionCode;
					// A stored version of 0 (key never saved) or one that differs from the
					// installed versionCode sets NeedRelogon; for example, stored 5 with installed
					// 6 sets it, so startAutoLogin clears the credentials.
					if(lastVersionNo == 0 || lastVersionNo != curVersionCode)
						preference.edit().putBoolean("NeedRelogon", true).commit();
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
				///自动登录或者转向登录页面
				startAutoLogin();
			}
		} else if(taskID == ServiceTask.AUTOLOGIN) {       ///自动登录接口, 返回： Map<String, Object> 结构，Result(0-成功)

			MyUIHelper.hideProgressView(this);
			Map<String, Object> params = (Map<String, Object>)result;
			Integer res = (Integer)params.get("Result");

			// On a failed login, Password, UserCode and CurUserInfo are cleared while LoginID is
			// kept, and MainActivity opens for a manual login.
			if(res != 0) {          ///登录错误
				SharedPreferences preference = MyUtils.getSharedPreference(this);

				///清除本地存储的登录信息
				preference.edit().putString("Password", "").commit();
				preference.edit().putString("UserCode", "").commit();
				preference.edit().putString("CurUserInfo", "").commit();

				MyUIHelper.showShortToast(getApplicationContext(), "自动登录失败,请重新登录");
				///转向登录页面
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {                ///登录成功,转向主界面
				List<ServiceTask> taskList = new ArrayList<ServiceTask>();
				// On a successful login, the offline-info query is queued with false as the first
				// argument before moving to MainActivity.
				taskList.add(new ServiceTask(ServiceTask.QUERY_OFFLINE_INFO, null));
				TaskService.AddToTaskQuene(false, taskList);

				startActivity(new Intent(this, MainActivity.class));
				TaskService.removeActivityByName("WelcomeActivity");
				finish();
			}
		}
	}

	/**
	 * No work here; this activity handles its results in init.
	 */
	@Override
	public void refresh(int taskID, Object result) {		

	}

	/*
	 * 尝试启动自动登录
	 */
	private void startAutoLogin(){
		SharedPreferences preference = MyUtils.getSharedPreference(this);

		// When NeedRelogon is set, the flag and credentials are cleared, the APK whose path is
		// stored in APKSave is deleted, and MainActivity opens without any login attempt.
		if(preference.getBoolean("NeedRelogon", false)){
			MyUIHelper.hideProgressView(this);

			///清除本地存储的帐号密码
			preference.edit().putBoolean("NeedRelogon", false).commit();
			preference.edit().putString("Password", "").commit();
			preference.edit().putString("UserCode", "").commit();
			preference.edit().putString("CurUserInfo", "").commit();

			///删除APK文件
			String apkSave = preference.getString("APKSave", "");
			if(!MyUtils.isBlank(apkSave))
				MyFileHelper.deleteFile(apkSave);
			preference.edit().putString("APKSave", "").commit();

			///转向主界面
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		else{
			///登录数据接口
			LoginID = preference.getString("LoginID", "");
			String Password = preference.getString("Password", "");
			boolean autoLogin = preference.getBoolean("AutoLogin", false);

			// An empty LoginID, an empty Password or AutoLogin turned off skips the login request
			// and opens MainActivity directly.
			if(MyUtils.isBlank(LoginID) || MyUtils.isBlank(Password) || (!autoLogin)) {
				MyUIHelper.hideProgressView(this);
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			else{
				MyUIHelper.showProgressView(this, "自动登录中...", getResources().getColor(android.R.color.white));
				String UserCode = preference.getString("UserCode", "");

				List<ServiceTask> taskList = new ArrayList<ServiceTask>();
				Map<String, Object> params = new HashMap<String, Object>();

				// The AUTOLOGIN result for these three values returns through init.
				params.put("LoginID", LoginID);
				params.put("Password", Password);
				params.put("UserCode", UserCode);

				taskList.add(new ServiceTask(ServiceTask.AUTOLOGIN, params));
				TaskService.AddToTaskQuene(true, taskList);
			}
		}
	}
}
