/*
 * Runs as a foreground service that executes data tasks on background pools and hands their
 * results to registered screens. Screens register in allActivity by class simple name.
 * AddToTaskQuene runs each ServiceTask against the shared DataMgr, removes it from the caller's
 * list, and posts any non-null result to resultHandler. resultHandler picks the target screen by
 * the task id and calls init or refresh on it. onCreate sets dataMgr and starts network detection,
 * whose reconnect events feed back into AddToTaskQuene. On start the service also starts
 * PushService if it is not running, and it starts PushService again when destroyed.
 */
package com.zensaro.parents.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalmerio.app.APP_DATA;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.media.video.MyVideoActivity;
import com.zalmerio.net.MyNetHelper;
import com.zalmerio.ui.activity.IActivity;
import com.zalmerio.utils.MyUtils;
import com.zalmerio.utils.Utils;
import com.zensaro.common.DataMgr;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.NFCActivity;
import com.zensaro.parents.R;
import com.zensaro.parents.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskService  extends Service{
	
	private static boolean DEBUG = false;
	private static String TAG = ".TaskService";

	/**
	 * Registry of live screens that resultHandler delivers results to. Entries are matched by
	 * getClass().getSimpleName(), so two classes with the same simple name in different packages
	 * count as one.
	 */
	public static Set<IActivity> allActivity = new HashSet<IActivity>();

	/**
	 * Linear scan comparing simple class names, so each lookup costs one pass over the registered
	 * screens.
	 */
	public static boolean isExistsActivity(String name) {
        for (IActivity activity :  allActivity) {
            if (activity.getClass().getSimpleName().equals(name)) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Removes every entry with the given simple name through the iterator, because removing from
	 * the set inside a for-each loop would throw ConcurrentModificationException.
	 */
	public static void removeActivityByName(String name){ 
        Iterator<IActivity> it = allActivity.iterator(); 
        while(it.hasNext()){ 
        	IActivity activity = it.next(); 
            if(activity.getClass().getSimpleName().equals(name)){ 
                it.remove(); 
            } 
        } 
    }
	
	/**
	 * Replaces any registered screen of the same class with this one, so only the newest instance
	 * receives results. Example: A1 is registered, then A2 of the same class arrives; A1 is
	 * removed and A2 added.
	 */
	public static void putToActivityList(IActivity activity) {
		if (isExistsActivity(activity.getClass().getSimpleName()))
			removeActivityByName(activity.getClass().getSimpleName());
		allActivity.add(activity);
	}

	/**
	 * Returns the first screen whose simple name matches, or null when none is registered; entries
	 * added through putToActivityList leave at most one match.
	 */
	public static IActivity getActivityByName(String name) {
		for (IActivity activity : allActivity)
			if (activity.getClass().getSimpleName().equals(name))
				return activity;
		return null;
	}

	/**
	 * Empties the registry; screens must register again to receive results.
	 */
	public static void clear() {
		allActivity.clear();
	}

	/**
	 * Shared DataMgr used by every task branch; it is assigned in onCreate and onStartCommand, so
	 * the task branches rely on one of those having run.
	 */
	private static DataMgr dataMgr = null;

	// Ordered tasks run one after another on a single thread, others run in parallel
	public static void AddToTaskQuene(boolean isOrder,List<ServiceTask> taskList){
		ExecutorService pool;
		if(isOrder){
			pool = Executors.newSingleThreadExecutor();
		}else{
			pool = Executors.newCachedThreadPool();
		}
		
		// Iterates over a copy because the workers remove finished tasks from taskList while this
		// loop may still be running.
		for(final ServiceTask task:new ArrayList<ServiceTask>(taskList)){
			// The Thread object is used only as a Runnable; the pool calls its run() on a pool
			// thread, so no extra thread is started.
			pool.execute(new Thread(new Runnable() {
				public void run() {
					try{
						// A 10 ms pause before each task; an interrupt here skips the task
						// entirely, including its removal from taskList.
						Thread.sleep(10);
						Message result = new Message();
						// The task id becomes the message's what code, which is how resultHandler
						// routes the result.
						result.what = task.getId();
						try {
							// Each branch calls the matching DataMgr operation, passing the
							// trailing 1 or 2 arguments as they stand. Branches that leave
							// result.obj null produce no message: QUERY_OFFLINE_INFO,
							// CHATMSG_QUERY_OFFLINE, unknown ids, and calls that return null.
							switch (task.getId()) {
							case ServiceTask.PLAY_MEDIA:   result.obj = dataMgr.PlayMedia(task.getParams());break;
							case ServiceTask.STOP_MEDIA:   result.obj = dataMgr.StopMedia(task.getParams());break;
							case ServiceTask.CHECK_UPGRADE:	  if (dataMgr != null) result.obj = dataMgr.CheckUpgrade(2);break;
							case ServiceTask.CLEAR_CACHE:	  result.obj = dataMgr.ClearData(task.getParams());break;
							case ServiceTask.CHANGE_PASSWORD:	  result.obj = dataMgr.ChangePassword(task.getParams());break;
							case ServiceTask.RESET_PASSWORD:  result.obj = dataMgr.ResetPassword(task.getParams(),2);break;
							case ServiceTask.LOGIN:  result.obj = dataMgr.login(task.getParams(),true);break;
							case ServiceTask.AUTOLOGIN:  result.obj = dataMgr.autoLogin(task.getParams());break;
							// QUIT_LOGIN and LOGIN_KICKOUT share one call, but the message keeps
							// the original id, so the receiver can still tell them apart.
							case ServiceTask.QUIT_LOGIN:	
							case ServiceTask.LOGIN_KICKOUT:  result.obj = dataMgr.QuitLogin(2);break;
							case ServiceTask.INIT_DATA:  result.obj = dataMgr.DataInit();break;	
							case ServiceTask.RECONNECT_CHAT_SERVER:  result.obj = dataMgr.reconnectChatServer(2);break;
							case ServiceTask.GET_VALIDATE_CODE:  result.obj = dataMgr.GetValidateCode(task.getParams(),2);break;	
							// Presence updates need no DataMgr call; the params map itself becomes
							// the result.
							case ServiceTask.FRIEND_ONLINE:  result.obj = task.getParams();break;
							case ServiceTask.FRIEND_OFFLINE:  result.obj = task.getParams();break;
							case ServiceTask.QUERY_OFFLINE_INFO:  dataMgr.QueryOfflineInfo(2);break;
							case ServiceTask.STUDENT_GET_GPS:  result.obj = dataMgr.StudentGetGPS(task.getParams());break;
							// These message branches expect the raw payload under the key Data as
							// a byte array; any other type fails the cast and is logged by the
							// catch below.
							case ServiceTask.CHATMSG_GET:  result.obj = dataMgr.ChatMsgGet((byte[])task.getParams().get("Data"));break;
							case ServiceTask.WATCHMSG_GET:  result.obj = dataMgr.WatchMsgGet((byte[])task.getParams().get("Data"));break;
							case ServiceTask.GROUPMSG_GET:  result.obj = dataMgr.GroupMsgGet((byte[])task.getParams().get("Data"));break;
							case ServiceTask.CHAT_GET_LIST:  result.obj = dataMgr.ChatGetList(task.getParams());break;
							case ServiceTask.CHAT_DELETE: result.obj = dataMgr.ChatDelete(task.getParams());break;
							case ServiceTask.CHAT_GET_DETAIL: result.obj = dataMgr.ChatGetDetail(task.getParams());break;
							case ServiceTask.CHAT_GET_TARGET_STATUS: result.obj = dataMgr.ChatGetTargetStatus(task.getParams());break;
							case ServiceTask.CHATMSG_QUERY_OFFLINE: dataMgr.QueryOfflineMsg(2);break;
							case ServiceTask.CHATMSG_SEND: result.obj = dataMgr.ChatSendMsg(task.getParams());break;
							case ServiceTask.CHATMSG_SENDING: result.obj = dataMgr.ChatMsgSending(task.getParams());break;
							case ServiceTask.PUSHMSG_GET: result.obj = dataMgr.PushMsgGet((byte[])task.getParams().get("Data"));break;
							case ServiceTask.NOTICE_GET_TYPE: result.obj = dataMgr.NoticeGetType(task.getParams(),2);break;
							case ServiceTask.NOTICE_TYPE_UPDATE_STATUS:	result.obj = dataMgr.NoticeTypeUpdateStatus(task.getParams());break;	
							case ServiceTask.NOTICE_GET_LIST:	result.obj = dataMgr.NoticeGetList(task.getParams(),2);break;
							case ServiceTask.NOTICE_UPDATE_STATUS:	result.obj = dataMgr.NoticeUpdateStatus(task.getParams());break;
							case ServiceTask.FAXIAN_GET_LIST:	result.obj = dataMgr.FaXianGetList(task.getParams());break;
							case ServiceTask.CONTACTS_REFRESH:	result.obj = dataMgr.ContactsRefresh();break;
							case ServiceTask.CONTACTS_GET_LIST:	result.obj = dataMgr.ContactsGetList(task.getParams());break;
							case ServiceTask.CHILD_GET_LIST:	result.obj = dataMgr.ChildGetList();break;
							case ServiceTask.CHILD_GET_INFO:	result.obj = dataMgr.ChildGetInfo(task.getParams());break;
							case ServiceTask.CHILD_SWITCH:	result.obj = dataMgr.ChildSwitch(task.getParams());break;
							case ServiceTask.BABYONLINE_GET_LIST:	result.obj = dataMgr.BabyOnlineGetList(task.getParams());break;
							case ServiceTask.NOTICE_REPLY:	result.obj = dataMgr.NoticeReply(task.getParams(),true);break;
							case ServiceTask.NOTICE_REPLYING:	result.obj = dataMgr.NoticeReplying(task.getParams(),true);break;
							case ServiceTask.HONOR_GET_MODEL_LIST:    result.obj = dataMgr.HonorGetModelList();break;
							case ServiceTask.HONOR_GET_STUDENT:    result.obj = dataMgr.HonorGetStudent(task.getParams());break;
							case ServiceTask.HONOR_GET_TRUNK_TYPE:    result.obj = dataMgr.HonorGetTrunkType(task.getParams(),1);break;
							case ServiceTask.HONOR_GET_BRANCH_TYPE:    result.obj = dataMgr.HonorGetBranchType(task.getParams(),1);break;
							case ServiceTask.HONOR_SEND_STAR:    result.obj = dataMgr.HonorSendStar(task.getParams());break;
							case ServiceTask.HONOR_SEND_FLOWER:    result.obj = dataMgr.HonorSendFlower(task.getParams());break;
							case ServiceTask.HONOR_SENDING:    result.obj = dataMgr.HonorSending(task.getParams());break;
							case ServiceTask.HONOR_GET_LIST:    result.obj = dataMgr.HonorGetList(task.getParams());break;
							case ServiceTask.HONOR_GET_STUDENT_INFO:    result.obj = dataMgr.HonorGetStudentInfo(task.getParams());break;
							case ServiceTask.INTEGRAL_SEND:    result.obj = dataMgr.IntegralSend();break;
							case ServiceTask.INTEGRAL_QUERY:    result.obj = dataMgr.IntegralQuery();break;
							case ServiceTask.INTEGRAL_GET_LIST:    result.obj = dataMgr.IntegralGetList(task.getParams());break;
							case ServiceTask.MAIN_GET_LIST:    result.obj = dataMgr.MainGetList();break;
							default:
								break;
						 }
						}catch(Exception e){
							MyExceptionHelper.printStackTrace(e);
						}
						// Removal locks on the caller's list, so callers that read or change the
						// same list should lock on it too.
						synchronized (taskList) {
							taskList.remove(task);
						}
						// A null result means the screens hear nothing about this task.
						if(result.obj != null)
							resultHandler.sendMessage(result);
					}catch(InterruptedException e){
						MyExceptionHelper.printStackTrace(e);
					}
				}
			}));
		}
		// shutdown lets the queued tasks finish and then lets the pool's threads end; the pool
		// accepts no new work.
		pool.shutdown();
	}

	
	/**
	 * Handles results on the thread of the Looper this Handler was bound to, not on the pool
	 * threads. It picks the target screen from the message's what code, calling init for startup
	 * and account events and refresh for everything else.
	 */
	static Handler resultHandler = new Handler() {
		// Holds the last looked-up screen; every case assigns it before use, so nothing carries
		// over between messages.
		IActivity activity = null;
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Readiness goes to the welcome screen if it is registered, otherwise to the
					// main screen.
					case ServiceTask.SERVICE_READY:
						activity = getActivityByName(WelcomeActivity.class.getSimpleName());
						if(activity == null) 
							activity = getActivityByName(MainActivity.class.getSimpleName());
						if(activity!=null)
							activity.init(msg.what, msg.obj);
						// NFCActivity started the service and waits for it too
						activity = getActivityByName(NFCActivity.class.getSimpleName());
						if(activity!=null)
							activity.init(msg.what, msg.obj);
						break;
					case ServiceTask.CHECK_UPGRADE:
						activity = getActivityByName(WelcomeActivity.class.getSimpleName());
						if(activity == null) 
							activity = getActivityByName(MainActivity.class.getSimpleName());
						if(activity!=null)
							activity.init(msg.what, msg.obj);
						break;
					// Account and connection events go only to MainActivity; if it is not
					// registered, the result is dropped.
					case ServiceTask.RESET_PASSWORD:
					case ServiceTask.LOGIN:
					case ServiceTask.QUIT_LOGIN:
					case ServiceTask.LOGIN_KICKOUT:
					case ServiceTask.INIT_DATA:
					case ServiceTask.RECONNECT_CHAT_SERVER:
					case ServiceTask.GET_VALIDATE_CODE:
						activity = getActivityByName(MainActivity.class.getSimpleName());
						MyLogger.d(DEBUG, TAG, "MainActivity="+activity);
						if(activity!=null)
							activity.init(msg.what, msg.obj);
						break;
					// Auto-login results go only to WelcomeActivity.
					case ServiceTask.AUTOLOGIN:	
						activity = getActivityByName(WelcomeActivity.class.getSimpleName());
						if(activity!=null)
							activity.init(msg.what, msg.obj);
						break;
					case ServiceTask.PLAY_MEDIA:
					case ServiceTask.STOP_MEDIA:
						// Media results must be a map with an Integer under FileType. 2 routes to
						// MainActivity, 1 to MyVideoActivity, and other values are ignored. A
						// missing key fails the unboxing and is logged by the outer catch.
						int fileType = (Integer) ((Map<String, Object>)msg.obj).get("FileType");
						if(fileType==2){
							activity = getActivityByName(MainActivity.class.getSimpleName());
							activity.refresh(msg.what, msg.obj);
						}else if(fileType==1){
							activity = getActivityByName(MyVideoActivity.class.getSimpleName());
							// a player that arrives after its screen has gone is released, as the screen would
							if(activity == null && msg.what == ServiceTask.PLAY_MEDIA)
								dataMgr.StopMedia((Map<String, Object>) msg.obj);
							else
								activity.refresh(msg.what, msg.obj);
						}
						break;
					// All other task ids refresh MainActivity.
					default:
						activity = getActivityByName(MainActivity.class.getSimpleName());
						if(activity!=null)
							activity.refresh(msg.what, msg.obj);
						break;
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
		};
	
	@Override
	public void onCreate() {

		super.onCreate();
		// Assigned first so that network-driven tasks started below find it set.
		dataMgr = DataMgr.getInstance(this);
		myNetHelper = MyNetHelper.getInstance(new Handler() {	
			@Override
			public void handleMessage(Message msg) {
				// what carries the network type reported by MyNetHelper.
				int networkType = msg.what;
                if (networkType == MyNetHelper.NETWORK_TYPE_MOBILE
                        || networkType == MyNetHelper.NETWORK_TYPE_WIFI) {
                	// The first connection event only arms the reconnect; later ones reconnect the chat server
                	if(bEnable){
                		List<ServiceTask> taskList = new ArrayList<ServiceTask>();
                		taskList.add(new ServiceTask(ServiceTask.RECONNECT_CHAT_SERVER, null));
    					TaskService.AddToTaskQuene(false, taskList);
    					}
    				else{
    					bEnable  = true;
    				}
                     
                } else if (networkType == MyNetHelper.NETWORK_TYPE_NONE) {
                	// Only lost connectivity is recorded here; nothing in this file sets the flag
                	// back to true.
                	APP_DATA.NETWORK_ENABLE = false;
                }				
			}
		
		});
		// Registers myNetHelper for connectivity broadcasts; onDestroy unregisters it, which
		// depends on this registration having happened.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myNetHelper.startDetect();		
		registerReceiver(myNetHelper, filter);
		// Posts a what-0 message with no object; resultHandler routes it by that code like any
		// task result.
		resultHandler.sendEmptyMessage(0);
	}
	
	/**
	 * false until the first mobile or wifi event; the network handler sets it to true once and
	 * never resets it.
	 */
	private boolean bEnable = false;
	private MyNetHelper myNetHelper = null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops listening for connectivity changes, then starts PushService on the way out.
		unregisterReceiver(myNetHelper);
		startService(new Intent(this,PushService.class));	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dataMgr = DataMgr.getInstance(this);
		// Reads the stored user info; whichever branch runs, the service goes to the foreground
		// under notification ID 1.
		String curUserInfo = getApplicationContext().getSharedPreferences("data", MODE_PRIVATE).getString("CurUserInfo", "");
		int NotificationID = 1;
		if (MyUtils.isBlank(curUserInfo)) {
			startFore(NotificationID);
		} else {
			if (APP_DATA.RUN_IN_BACKGROUND) {
				startFore(NotificationID);
			} else {
				startFore(NotificationID);
			}
		}

		// After 50 ms, starts PushService only if it is not already running. The check matches the
		// literal class name, so it must follow any rename of PushService.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(50);
					if (!Utils.isServiceRunning(TaskService.this, "com.zensaro.parents.service.PushService")) {
						Intent it = new Intent(TaskService.this, PushService.class);
						startService(it);
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
		}).start();
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@SuppressLint("NewApi")
	void startFore(int NotificationID) {
		// Notification.Builder arrived with Honeycomb, so older devices use the legacy constructor
		// and setLatestEventInfo.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Notification notification = new Notification(R.drawable.ic_launcher, this.getString(R.string.app_name),
					System.currentTimeMillis());
			Intent notificationIntent = new Intent(this, MainActivity.class);

			int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
			if (styleID == 1) {
				notificationIntent.putExtra("TargetFragID", 0);
			} else {
				notificationIntent.putExtra("TargetFragID", 59);
			}

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.app_name), "晨光学堂", intent);
			startForeground(NotificationID, notification);

		} else {
			
			Notification.Builder builder = new Notification.Builder(this);
			Intent notificationIntent = new Intent(this, MainActivity.class);

			int styleID = MyUtils.getSharedPreference(this).getInt("Style", 2);
			if (styleID == 1) {
				notificationIntent.putExtra("TargetFragID", 0);
			} else {
				notificationIntent.putExtra("TargetFragID", 59);
			}

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setTicker(this.getString(R.string.app_name))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(this.getString(R.string.app_name))
					.setContentText("晨光学堂");
			Notification notification = builder.getNotification();

			startForeground(NotificationID, notification);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
