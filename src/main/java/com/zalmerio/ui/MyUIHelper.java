/*
 * Gathers static helpers the screens call directly: a tagged progress overlay added to and removed
 * from the activity's content view, toasts and dialogs, head-image loading through Universal Image
 * Loader, fragment swaps, the keyboard, the slide-menu panels and popups. None keep state of their
 * own; the overlay is found again by its tag, and the slide menus by their ids in the given root
 * view, so show and hide must be passed the same activity or root.
 */
package com.zalmerio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.R;

/**
 * Screen helpers shared by the activities and fragments.
 */
public class MyUIHelper {
	// Tag of the progress overlay inside the activity's content view.
	private static final String PROGRESS_VIEW_TAG = "MyUIHelper.ProgressView";

	/**
	 * Closes the dialog whose button was pressed.
	 */
	public static final DialogInterface.OnClickListener DismissClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Covers the activity with a full-screen overlay (it takes the touches) holding a spinner and
	 * the text in the given colour. A shown overlay is reused with the new text.
	 */
	public static void showProgressView(Activity activity, String text, int color) {
		if (activity == null) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		LinearLayout overlay = (LinearLayout) content.findViewWithTag(PROGRESS_VIEW_TAG);
		if (overlay == null) {
			overlay = new LinearLayout(activity);
			overlay.setTag(PROGRESS_VIEW_TAG);
			overlay.setOrientation(LinearLayout.VERTICAL);
			overlay.setGravity(Gravity.CENTER);
			overlay.setClickable(true);
			overlay.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			overlay.addView(new TextView(activity), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Added to the content frame at full size, so it draws over the screen's layout.
			content.addView(overlay, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Index 1 is the TextView because the spinner was added first; the order above must stay.
		TextView textView = (TextView) overlay.getChildAt(1);
		textView.setText(text);
		textView.setTextColor(color);
		// Moves it above views added to the content after it was first shown.
		overlay.bringToFront();
	}

	public static void hideProgressView(Activity activity) {
		if (activity == null) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View overlay = content.findViewWithTag(PROGRESS_VIEW_TAG);
		if (overlay != null) {
			// With no overlay shown nothing happens, so calling hide twice is harmless.
			content.removeView(overlay);
		}
	}

	public static void showShortToast(Context context, String text) {
		// A null context, as from a detached fragment's getActivity(), just skips the toast.
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A toast for a task's Result code: 5 no data, 6 the operation failed, anything else a
	 * network error.
	 */
	public static void showErrMsg(Context context, int code) {
		String msg;
		// Any code other than 5 or 6, 0 included, falls through to the network-error text.
		if (code == 5) {
			msg = "暂无数据";
		} else if (code == 6) {
			msg = "操作失败";
		} else {
			msg = "网络错误，请稍后再试";
		}
		showShortToast(context, msg);
	}

	public static void showConfirmDialog(Context context, String title, String msg,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		// AlertDialog buttons close the dialog after their listener, so a null listener still
		// gives a working close button.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}

	public static void showWarningDialog(Context context, String title, String msg) {
		// The single button uses DismissClick, so pressing it only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", DismissClick)
				.show();
	}

	/**
	 * Shows the picture at url (http(s), or a local file path) in the view; "Local:<name>" (man,
	 * boy, system, ...) is the drawable icon_touxiang_<name> where the app has it. A blank url, or
	 * a Local: name without its drawable, leaves the view's current picture.
	 */
	public static void showHeadImage(ImageView view, String url) {
		if (MyUtils.isBlank(url)) {
			return;
		}
		if (url.startsWith("Local:")) {
			// substring(6) drops the six characters of "Local:": "Local:boy" looks up
			// icon_touxiang_boy, and getIdentifier gives 0 when no such drawable exists.
			int id = view.getResources().getIdentifier("icon_touxiang_" + url.substring(6), "drawable", view.getContext().getPackageName());
			if (id != 0) {
				view.setImageResource(id);
			}
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is set up once per process with default settings on first use; later calls
		// reuse it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		imageLoader.displayImage(url.startsWith("/") ? "file://" + url : url, view);
	}

	public static void showCircleHeadImage(MyCircleImageView view, String url) {
		// The circle comes from MyCircleImageView's own drawing; loading is the same as
		// showHeadImage.
		showHeadImage(view, url);
	}

	/**
	 * Shows the fragment in the activity's fragment container (the view "container" of
	 * MainActivity's layouts, else the content view), in place of the one shown there. style
	 * (0 tab switch, 1 open a detail screen, 2 go back) is not animated.
	 */
	public static void changeFragment(FragmentActivity activity, Fragment fragment, int style) {
		int containerId = activity.findViewById(R.id.container) != null ? R.id.container : android.R.id.content;
		// replace removes every fragment in that container first; nothing goes on the back stack,
		// so the back key does not undo the swap, and commitAllowingStateLoss lets the swap run
		// even after the activity saved its state, at the cost of it being lost if that state is
		// restored.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(containerId, fragment)
				.commitAllowingStateLoss();
	}

	public static void hideKeyBoard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// With nothing focused the decor view's window token is used, which still hides the
		// keyboard for this window.
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the left menu panel ("leftLayout") inside rootView and the mask ("mask") over the
	 * rest of the screen; a tap on the mask goes to listener.
	 */
	public static void showLeftSlideMenu(View rootView, View.OnClickListener listener) {
		showSlideMenu(rootView, R.id.leftLayout, listener);
	}

	public static void hideLeftSlideMenu(View rootView) {
		hideSlideMenu(rootView, R.id.leftLayout);
	}

	/**
	 * As showLeftSlideMenu, for the right menu panel ("rightLayout").
	 */
	public static void showRightSlideMenu(View rootView, View.OnClickListener listener) {
		showSlideMenu(rootView, R.id.rightLayout, listener);
	}

	public static void hideRightSlideMenu(View rootView) {
		hideSlideMenu(rootView, R.id.rightLayout);
	}

	private static void showSlideMenu(View rootView, int menuId, View.OnClickListener listener) {
		// Mask first, then the panel; either one missing from rootView is skipped.
		View mask = rootView.findViewById(R.id.mask);
		if (mask != null) {
			mask.setOnClickListener(listener);
			mask.setVisibility(View.VISIBLE);
		}
		View menu = rootView.findViewById(menuId);
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
	}

	private static void hideSlideMenu(View rootView, int menuId) {
		// Hidden with GONE, so the panels and mask take no layout space while closed.
		View menu = rootView.findViewById(menuId);
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		View mask = rootView.findViewById(R.id.mask);
		if (mask != null) {
			mask.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the slide menu panels ("leftLayout", "rightLayout") found in rootView to three
	 * quarters of the screen width.
	 */
	public static void resizeLayout(View rootView, Resources res) {
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 810.
		int width = res.getDisplayMetrics().widthPixels * 3 / 4;
		int[] menuIds = {R.id.leftLayout, R.id.rightLayout};
		for (int menuId : menuIds) {
			View menu = rootView.findViewById(menuId);
			// A panel without layout params is left as it is.
			if (menu != null && menu.getLayoutParams() != null) {
				ViewGroup.LayoutParams params = menu.getLayoutParams();
				params.width = width;
				menu.setLayoutParams(params);
			}
		}
	}

	/**
	 * The app goes to the background; its activities stay as they are.
	 */
	public static void quitToBackground(Activity activity) {
		// true lets this work from any activity in the task, not only its root.
		activity.moveTaskToBack(true);
	}

	/**
	 * Shows contentView in a popup below anchor, moved by (x, y). touchListener sees every touch
	 * first, touches outside the popup included; dismissListener hears when it closes.
	 */
	public static PopupWindow showPopupWindow(View contentView, View anchor, int x, int y,
			View.OnTouchListener touchListener, PopupWindow.OnDismissListener dismissListener) {
		// Full width, height of its content.
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets the popup receive the touches outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// An interceptor returning true consumes the touch before the popup handles it.
		popupWindow.setTouchInterceptor(touchListener);
		popupWindow.setOnDismissListener(dismissListener);
		// x and y shift the popup from the anchor's bottom-left corner.
		popupWindow.showAsDropDown(anchor, x, y);
		// Returned so the caller can later pass it to closePopupWindow.
		return popupWindow;
	}

	public static void closePopupWindow(PopupWindow popupWindow) {
		// A null or already closed popup is ignored.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
