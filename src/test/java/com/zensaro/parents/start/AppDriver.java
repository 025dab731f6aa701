/*
 * Stands in for the device around the app under Robolectric: it runs the app's looper work, starts
 * its services and activities, and prints what the app shows. step() drives everything else. It
 * moves the app's clock to the wall clock and drains the main looper. It then answers the service
 * and activity intents that Robolectric has queued, and repeats until a pass changes nothing. The
 * back stack is a list with the top at the end, and services are kept by class name. Each user
 * action (click, type, tap and the rest) acts on the top activity and then calls step(). run()
 * strings these actions into a script, and report() prints only what differs from the last print.
 */
package com.zensaro.parents.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/*
 * Plays the Android system's part for the app under Robolectric, and no more: launches the launcher
 * activity, creates and starts the services the app starts (action intents resolved through the manifest),
 * opens the activities it starts, delivers finishes and stops, keeps ActivityManager's running services
 * true to the services it runs, and idles the main looper while the app's background threads work.
 * It prints each screen's visible text, toasts and dialogs as they appear.
 */
public class AppDriver {

	/**
	 * Public so a test can prepare the app, for example write its preferences, before launch().
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	private final PrintStream out;
	/**
	 * Back stack, oldest first; the last entry is the top. Finishing entries stay here until
	 * handleActivities removes them.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Keyed by service class name. Insertion order is start order, which publishRunning and
	 * shutdown follow.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Raised before each onStartCommand, so the first start gets id 1.
	 */
	private int startId = 0;
	/**
	 * Last screen printed, so report() prints a screen only when its text changes.
	 */
	private String lastScreen = "";
	/**
	 * Number of toasts already printed; report() prints only those at this index or later.
	 */
	private int toastsSeen = 0;
	private String lastNotifications = "";
	private final StringBuilder history = new StringBuilder();
	private final List<Intent> unresolved = new ArrayList<Intent>();
	/**
	 * Wall-clock time of the previous step(). A value of 0 means no step yet, so the first step
	 * does not advance the clock.
	 */
	private long lastStep = 0;

	public AppDriver(PrintStream out) {
		this.out = out;
	}

	/* opens the launcher activity, as the home screen does */
	public void launch() {
		// The launch intent names the launcher's component, so openActivity needs no resolution
		// for it.
		openActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Gives the first screen's posted work time to run before the caller goes on.
		pump(300);
	}

	/**
	 * Scans from the top down and skips activities that have finished but are not yet removed, so
	 * a finishing activity is never the top; null when none is left.
	 */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--)
			if (!activities.get(i).get().isFinishing())
				return activities.get(i).get();
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : (T) controller.get();
	}

	/**
	 * True from the first started intent for the class until stop() removes it.
	 */
	public boolean isRunning(Class<? extends Service> cls) {
		return services.containsKey(cls.getName());
	}

	/* runs the system's side for about ms milliseconds */
	public void pump(long ms) {
		// Always runs at least one step, even for 0 ms, plus a last one after the deadline. For
		// example, pump(300) steps about 30 times with 10 ms sleeps, so real time passes for the
		// app's background threads.
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		step();
	}

	/* runs until the condition holds or the time is up; answers the condition */
	public boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			try {
				if (condition.call())
					return true;
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end)
				return false;
			sleep(10);
		}
	}

	public boolean waitForText(final String text, long timeoutMs) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screenText().contains(text);
			}
		}, timeoutMs);
	}

	/* the app's clock follows the wall clock, and each message the main looper runs may change the screen */
	public void step() {
		long now = System.currentTimeMillis();
		// Advancing by the elapsed wall time keeps SystemClock and delayed messages in step with
		// real time. Nothing is advanced on the first call or when the clock has not moved.
		if (lastStep > 0 && now > lastStep)
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(now - lastStep));
		lastStep = now;
		boolean changed = true;
		// Loops until a pass changes nothing. A looper task may start a service or an activity,
		// and starting one may post new tasks.
		while (changed) {
			changed = false;
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				// Reports after each task, so short-lived screens and toasts print in the order
				// they happened.
				report();
				changed = true;
			}
			// The single | makes both handlers run on every pass; || would skip activities
			// whenever a service was handled.
			changed |= handleServices() | handleActivities();
		}
		// This last report also catches changes made outside looper tasks, even when no task ran.
		report();
	}

	/**
	 * Drains Robolectric's queue of started-service intents. The first start of a class builds,
	 * registers and creates the service, and every start gets its own startCommand, since
	 * onStartCommand runs once for each startService. The service is then stopped on stopService,
	 * or on stopSelf, which shows as isStoppedBySelf.
	 */
	private boolean handleServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = serviceName(intent);
			// An intent that matches no service is printed and dropped.
			if (name == null) {
				out.println("[system] no service for " + intent);
				continue;
			}
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(serviceClass(name), intent);
				services.put(name, controller);
				// Published before create(), so the service already appears as running in
				// ActivityManager during its own onCreate.
				publishRunning();
				controller.create();
			}
			report();
			controller.withIntent(intent).startCommand(0, ++startId);
			report();
			changed = true;
		}
		// stop() answers false for a name that is null or not running, so changed becomes true
		// only when something really stopped.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			changed |= stop(serviceName(intent));
		}
		// Iterates over a copy of the keys because stop() removes entries from the map.
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf())
				changed |= stop(name);
		}
		return changed;
	}

	/* stops a running service as the system would (also what a test does to kill one) */
	public boolean stop(String name) {
		// The entry is removed first, so a second stop of the same name returns false. It also
		// means the service is gone from the running list while its onDestroy runs. The log shows
		// the simple name: "a.b.PushService" prints as "PushService".
		ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
		if (controller == null)
			return false;
		print("[system] stopped " + name.substring(name.lastIndexOf('.') + 1) + "\n");
		publishRunning();
		controller.destroy();
		return true;
	}

	private void publishRunning() {
		// Rebuilds the whole list from the services map on each change, in start order, with every
		// entry marked started.
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			info.started = true;
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	private String serviceName(Intent intent) {
		// An explicit component wins. Otherwise the action is matched against the manifest's
		// intent filters, and the answer is null when nothing matches.
		if (intent.getComponent() != null)
			return intent.getComponent().getClassName();
		// an intent with neither component nor action names no service on the device (Robolectric would match
		// it to any service's filter, e.g. UpdateService's stopService(new Intent()) to PushService)
		if (intent.getAction() == null)
			return null;
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * First opens every activity the app started, then sweeps the stack from top to bottom,
	 * removing finishing entries. Only the top is paused before it is stopped and destroyed, since
	 * the others are already paused. When the top goes, the new top is restarted and resumed. For
	 * example, with stack A,B and B finishing, B is paused, stopped and destroyed, then A is
	 * restarted, started and resumed.
	 */
	private boolean handleActivities() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			openActivity(intent);
			changed = true;
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (controller.get().isFinishing()) {
				// Computed before the removal, which changes the list's size.
				boolean wasTop = i == activities.size() - 1;
				activities.remove(i);
				if (wasTop)
					controller.pause();
				controller.stop().destroy();
				if (wasTop && !activities.isEmpty())
					activities.get(activities.size() - 1).restart().start().resume();
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void openActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				out.println("[system] no activity for " + intent);
				unresolved.add(intent);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			out.println("[system] not an activity of the app: " + component.getClassName());
			return;
		}
		// The top is captured before the stack changes, so the code below can pause, resume or
		// stop the activity that was showing.
		ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		for (int i = 0; i < activities.size(); i++) {
			ActivityController<? extends Activity> controller = activities.get(i);
			// The first matching instance from the bottom is reused. Everything above it is
			// destroyed, top first. It is restarted only if it was not already the top, and it
			// then gets onNewIntent.
			if (controller.get().getClass() == cls && reuses(controller.get(), intent)) {
				while (activities.size() > i + 1)
					activities.remove(activities.size() - 1).pause().stop().destroy();
				if (controller != top)
					controller.restart().start();
				controller.newIntent(intent);
				if (controller != top)
					controller.resume();
				return;
			}
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		if (top != null)
			top.pause();
		controller.create();
		// An activity that calls finish() in onCreate is destroyed without starting and never
		// joins the stack.
		if (controller.get().isFinishing()) {
			controller.destroy();
			// a top that finished itself when it started this one goes now; it is not resumed
			if (top != null && top.get().isFinishing()) {
				// Such a top has already been paused above, so it is only stopped and destroyed
				// here.
				activities.remove(top);
				top.stop().destroy();
			} else if (top != null) {
				top.resume();
			}
			return;
		}
		activities.add(controller);
		// visible() attaches the window, so createSurfaces runs after it.
		controller.start().postCreate(null).resume().visible();
		createSurfaces(controller.get().getWindow().getDecorView());
		// The old top is stopped only once the new one is visible. A top that finished itself is
		// left for handleActivities, which stops and destroys it as a non-top entry.
		if (top != null && !top.get().isFinishing())
			top.stop();
		report();
	}

	/* the system creates the surface of each SurfaceView a window shows (Robolectric does not) */
	private static void createSurfaces(View view) {
		// An invisible view skips its whole subtree, so a SurfaceView hidden when the activity
		// opens never gets surfaceCreated.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
			// Iterates over a copy because a callback may add or remove callbacks while it runs.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
				callback.surfaceCreated(holder);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				createSurfaces(group.getChildAt(i));
		}
	}

	/* opens an activity of the app as `am start` would: "<class name>?<extra>=<value>&..." (string extras) */
	public void open(String spec) {
		// Splits only at the first '?'. For example, "a.Main?x=1&y=p=q" gives extras x="1" and
		// y="p=q", because each value starts after its first '='. Every pair must contain an '='.
		String[] parts = spec.split("\\?", 2);
		Intent intent = new Intent().setClassName(app.getPackageName(), parts[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (parts.length > 1)
			for (String pair : parts[1].split("&"))
				intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		// Sent through the app, so the step() below opens it through handleActivities like any
		// activity the app starts.
		app.startActivity(intent);
		step();
	}

	/* the device can play the stream at url: Robolectric's media player knows it (60 s long, prepared at once) */
	public void media(String url) {
		// MediaInfo(60000, 0): a duration of 60000 ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private boolean reuses(Activity activity, Intent intent) {
		try {
			ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
			// Every launch mode other than standard reuses an instance wherever it sits in the
			// stack, and FLAG_ACTIVITY_CLEAR_TOP makes even a standard activity reuse one. If the
			// lookup fails, a new instance is made.
			return info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/* what a person sees: the top activity's visible text, then any dialog */
	public String screenText() {
		StringBuilder text = new StringBuilder();
		Activity activity = top();
		if (activity != null && activity.getWindow() != null)
			collect(activity.getWindow().getDecorView(), text);
		// Only the latest dialog is checked, so an earlier dialog that is still showing adds
		// nothing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			text.append(dialogText(dialog));
		View popup = popup();
		if (popup != null) {
			text.append("<popup>\n");
			collect(popup, text);
			text.append("</popup>\n");
		}
		return text.toString();
	}

	/* the content of the drop-down (PopupWindow) showing, if any */
	private View popup() {
		// Only the latest popup window is considered.
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		return window != null && window.isShowing() ? window.getContentView() : null;
	}

	public List<String> toasts() {
		List<String> list = new ArrayList<String>();
		for (Toast toast : shadowOf(app).getShownToasts())
			list.add(toastText(toast));
		return list;
	}

	private static String toastText(Toast toast) {
		View view = toast.getView();
		// A toast with its own TextView is read from that view. Any other toast is read by
		// reflection from Robolectric's shadow field named "text".
		if (view instanceof TextView)
			return "" + ((TextView) view).getText();
		return "" + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text");
	}

	private static void collect(View view, StringBuilder text) {
		// Depth first, children in order, and an invisible view hides its subtree. Button extends
		// TextView, so buttons reach this branch and print in brackets: "OK" becomes "[OK]".
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String value = "" + textView.getText();
			// An empty EditText shows its hint in parentheses, so hint "Name" prints "(Name)".
			// Text that is only whitespace is not printed.
			if (value.length() == 0 && view instanceof EditText && textView.getHint() != null)
				value = "(" + textView.getHint() + ")";
			if (value.trim().length() > 0)
				text.append(view instanceof Button ? "[" + value + "]" : value).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), text);
		}
	}

	private static String dialogText(Dialog dialog) {
		StringBuilder text = new StringBuilder("<dialog>\n");
		// An AlertDialog is read from its title, message and visible positive and negative
		// buttons, so a neutral button is not listed. Any other dialog is read by walking its
		// views.
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			CharSequence title = shadowOf(alert).getTitle();
			CharSequence message = shadowOf(alert).getMessage();
			if (title != null)
				text.append(title).append('\n');
			if (message != null)
				text.append(message).append('\n');
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE)
					text.append('[').append(button.getText()).append("]\n");
			}
		} else if (dialog.getWindow() != null) {
			collect(dialog.getWindow().getDecorView(), text);
		}
		return text.append("</dialog>\n").toString();
	}

	/* the notifications the app has posted and not cancelled: "title: text" each */
	public List<String> notifications() {
		List<String> list = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// String concatenation turns a missing title or text into "null", for example "null:
		// Done".
		for (Notification notification : shadowOf(manager).getAllNotifications())
			list.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		return list;
	}

	private void report() {
		String notes = "";
		for (String note : notifications())
			notes += "[notification] " + note + "\n";
		// The whole list is compared as one string, and any change reprints all of it. An emptied
		// list prints nothing but is still remembered.
		if (!notes.equals(lastNotifications)) {
			lastNotifications = notes;
			print(notes);
		}
		int count = ShadowToast.shownToastCount();
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (int i = toastsSeen; i < shown.size(); i++)
			print("[toast] " + toastText(shown.get(i)) + "\n");
		// If the shadow's count and the list agree, this equals the list size. For example, with 2
		// seen and 3 shown, the third is printed and 2 becomes 3.
		toastsSeen = Math.max(toastsSeen, Math.min(count, shown.size()));
		Activity activity = top();
		String screen = activity == null ? "" : "== " + activity.getClass().getSimpleName() + " ==\n" + screenText();
		if (!screen.equals(lastScreen)) {
			lastScreen = screen;
			// An empty screen prints "== (no activity) ==" once, until an activity appears.
			print(screen.length() == 0 ? "== (no activity) ==\n" : screen);
		}
	}

	private void print(String text) {
		// history holds only what goes through print; the "[system]" lines written with
		// out.println are not in it.
		history.append(text);
		out.print(text);
		out.flush();
	}

	/* the activity intents the app started that nothing on the device answers (dial, SMS, ...), oldest first */
	public List<Intent> unresolved() {
		// Returns the list itself, not a copy.
		return unresolved;
	}

	/* everything printed so far: screens, toasts, dialogs */
	public String history() {
		return history.toString();
	}

	/* ends the run: activities finish and services stop as when the app's process ends */
	public void shutdown() {
		// Ends the top first. An exception from an activity's lifecycle is swallowed, so the rest
		// still end.
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.remove(i);
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		for (String name : new ArrayList<String>(services.keySet()))
			stop(name);
		// These static calls are made only after every activity and service has ended.
		com.zensaro.parents.service.TaskService.clear();
		com.zensaro.common.ui.MainActivityBase.removeAllFragment();
	}

	/* a person's hand: click a view by its id name in the top activity (or the showing dialog's button) */
	public void click(String idName) {
		View view = find(idName);
		// The exception carries the visible screen, to show what was there instead.
		if (view == null)
			throw new IllegalStateException("no visible view " + idName + " on\n" + screenText());
		view.performClick();
		step();
	}

	public void type(String idName, String text) {
		View view = find(idName);
		if (!(view instanceof TextView))
			throw new IllegalStateException("no text field " + idName);
		((TextView) view).setText(text);
		step();
	}

	/* the back key, as the system delivers it to the top activity (down, then up) */
	public void back() {
		// Needs a top activity; with none, top() is null and the key dispatch throws.
		Activity activity = top();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/* a finger's swipe to the next page of a ViewPager, by its id name (the pager turns at once: Robolectric
	 * draws no frames, so a scroll animation would never end) */
	public void swipe(String idName) {
		View view = find(idName);
		if (!(view instanceof ViewPager))
			throw new IllegalStateException("no visible pager " + idName);
		ViewPager pager = (ViewPager) view;
		// Moves one page forward with no animation. On the last page, ViewPager clamps the item,
		// so nothing turns.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		step();
	}

	/* a finger's drag on a view by its id name: down at its middle, moved dy pixels (above 0: down) in 10 steps
	 * over 100 ms, up */
	public void drag(String idName, int dy) {
		View view = find(idName);
		if (view == null)
			throw new IllegalStateException("no visible view " + idName);
		long t = android.os.SystemClock.uptimeMillis();
		// Coordinates are relative to the view, since events are dispatched to it directly. For
		// example, with dy=100 the moves reach y+10 through y+100 at t+10 through t+100 ms.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		step();
	}

	/* a finger's tap on the visible text: a row of a list (or grid) is tapped as the list's item, anything else as
	 * the nearest clickable view holding the text */
	public void tap(String text) {
		// The popup is searched first, so a showing drop-down wins over the activity behind it.
		View view = findText(popup(), text);
		if (view == null)
			view = findText(top() == null ? null : top().getWindow().getDecorView(), text);
		if (view == null)
			throw new IllegalStateException("no visible text " + text + " on\n" + screenText());
		// Climbs from the text view toward the root. The first clickable view, the text view
		// included, is clicked; failing that, a child of an AdapterView gets an item click at its
		// position. The root's parent is not a View, so the loop ends there and throws.
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.isClickable()) {
				child.performClick();
				step();
				return;
			}
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				step();
				return;
			}
		}
		throw new IllegalStateException("nothing to tap at " + text);
	}

	private static View findText(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return null;
		// Matches the whole text exactly. Children are searched last to first, so a later child,
		// drawn above earlier ones, wins.
		if (view instanceof TextView && text.equals("" + ((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* presses a dialog button: "positive" or "negative" */
	public void dialog(String which) {
		// The latest dialog must be an AlertDialog. Any value other than "positive" presses the
		// negative button.
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton("positive".equals(which) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		step();
	}

	/* an NFC card held to the phone: the system hands its tag to NFCActivity */
	public void nfc(String hexID) {
		// Two hex digits per byte, so "04A1" gives {0x04, 0xA1}; an odd last digit is ignored.
		byte[] id = new byte[hexID.length() / 2];
		for (int i = 0; i < id.length; i++)
			id[i] = (byte) Integer.parseInt(hexID.substring(2 * i, 2 * i + 2), 16);
		// The mock tag has the given id and no technologies.
		Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
		app.startActivity(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setClassName(app, "com.zensaro.parents.NFCActivity")
				.putExtra(NfcAdapter.EXTRA_TAG, tag).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		step();
	}

	/* the gallery answers the app's request for a picture with this file */
	public void pick(String path) throws IOException {
		Activity activity = top();
		// The top activity must have started an activity for result; the request is taken from its
		// queue and answered with RESULT_OK.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The id comes from the path's hash, so the same file always gives the same content URI.
		Uri picture = Uri.parse("content://media/external/images/media/" + Math.abs(path.hashCode()));
		shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream(path));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
		step();
	}

	public View find(String idName) {
		// getIdentifier answers 0 for an unknown name, so the app's ids are tried first, then the
		// platform's. Only the top activity's window is searched.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0)
			id = app.getResources().getIdentifier(idName, "id", "android");
		Activity activity = top();
		if (activity == null || id == 0)
			return null;
		return findVisible(activity.getWindow().getDecorView(), id);
	}

	private static View findVisible(View view, int id) {
		// Children are searched last to first, and an invisible view hides its subtree.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view.getId() == id)
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findVisible(group.getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* steps of a start run: "click:id", "type:id=text", "back", "swipe:id", "tap:text", "dialog:positive", "wait:ms", "text:words" (waits
	 * for them), "open:<activity class>?<extra>=<value>&...", "media:<stream url>" (see open and media) */
	public void run(String steps) throws IOException {
		// Steps are split on ';', trimmed, and blanks are skipped. The argument is everything
		// after the first ':', so "text:a:b" waits for "a:b". An unknown step is only printed and
		// pumped.
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.length() == 0)
				continue;
			print("[step] " + step + "\n");
			String arg = step.indexOf(':') < 0 ? "" : step.substring(step.indexOf(':') + 1);
			if (step.startsWith("click:"))
				click(arg);
			else if (step.startsWith("type:"))
				type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			else if (step.equals("back"))
				back();
			else if (step.startsWith("swipe:"))
				swipe(arg);
			else if (step.startsWith("tap:"))
				tap(arg);
			else if (step.startsWith("open:"))
				open(arg);
			else if (step.startsWith("media:"))
				media(arg);
			else if (step.startsWith("drag:"))
				drag(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
			else if (step.startsWith("stop:")) {
				// "stop:PushService" matches a full name or the simple name after its last '.'. It
				// iterates over a copy of the keys because stop() removes entries.
				for (String name : new ArrayList<String>(services.keySet()))
					if (name.equals(arg) || name.endsWith("." + arg))
						stop(name);
			}
			else if (step.startsWith("broadcast:"))
				app.sendBroadcast(new Intent(arg));
			else if (step.startsWith("nfc:"))
				nfc(arg);
			else if (step.startsWith("pick:"))
				pick(arg);
			else if (step.startsWith("dialog:"))
				dialog(arg);
			else if (step.startsWith("wait:"))
				pump(Long.parseLong(arg));
			else if (step.startsWith("text:") && !waitForText(arg, 10000))
				print("[step] not seen: " + arg + "\n");
			// Every step is followed by 300 ms of pumping, so its effects print before the next
			// step.
			pump(300);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restoring the interrupt makes later sleeps return at once, so pump and waitFor loops
			// then run without pausing.
			Thread.currentThread().interrupt();
		}
	}
}
