/*
 * Shows a title made of the selected child's name plus a function label, and lets a parent with
 * several children switch between them from a dropdown. initPopupMenu must run once the view
 * exists: it parses the "ChildArray" preference, sets the title and, for more than one child,
 * fills popMenuList and wires the checkbox. Checking the box calls showPopMenu, which lists every
 * child except the current one. Picking a row updates curSelectIndex and the title, unchecks the
 * box and calls updateUI, which is empty here and left to subclasses. Unchecking the box closes
 * the popup held in popMenu.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.MenuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupMenuFragment extends MyFragmentBase {
	/**
	 * Parsed child records; each object is read for its "ChildName".
	 */
	protected JSONArray childArray = null;
	/**
	 * Index of the selected child in childArray; it doubles as the menu row ID.
	 */
	protected int curSelectIndex = 0;
	protected List<MenuInfo> popMenuList = null;
	protected PopupWindow popMenu = null;
	protected CheckBox btnPopMenu = null;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	protected void initPopupMenu(String functionStr) {
		String childArrayStr = MyUtils.getSharedPreference(getActivity()).getString("ChildArray", "");
		try {
			childArray = new JSONArray(childArrayStr);
			int childCnt = childArray.length();
			// With zero children neither branch runs, and getJSONObject(0) below throws, so the
			// title is not set.
			if (childCnt == 1) {
				getView().findViewById(R.id.btnPopMenu).setVisibility(View.INVISIBLE);
				curSelectIndex = 0;
			} else if (childCnt > 1) {
				getView().findViewById(R.id.btnPopMenu).setVisibility(View.VISIBLE);
				curSelectIndex = 0;
				popMenuList = new ArrayList<MenuInfo>();
				for(int i=0; i<childArray.length(); i++) {
					JSONObject childObject = childArray.getJSONObject(i);
					MenuInfo menuItem = new MenuInfo();
					// The row ID is the position as text, so "2" is parsed back to index 2 when
					// that row is clicked.
					menuItem.setID(i + "");
					menuItem.setName(childObject.getString("ChildName") + "的" + functionStr);
					popMenuList.add(menuItem);
				}
			}
			JSONObject childObject = childArray.getJSONObject(curSelectIndex);
			((TextView)getView().findViewById(R.id.title)).setText(childObject.getString("ChildName") + "的" + functionStr);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		// The listener is attached only when the button was shown, which needs the multi-child
		// branch above to have succeeded.
		if (getView().findViewById(R.id.btnPopMenu).getVisibility()==View.VISIBLE) {
			btnPopMenu = (CheckBox)getView().findViewById(R.id.btnPopMenu);
			btnPopMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The current index is passed as text so that showPopMenu can skip the
						// child already shown.
						showPopMenu(getView().findViewById(R.id.title_bar), curSelectIndex + "", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String tempStr = "" + ((TextView)v.findViewById(R.id.itemName)).getText();
								((TextView)getView().findViewById(R.id.title)).setText(tempStr);
								// Reads the index back from the clicked row's hidden ID field.
								curSelectIndex = Integer.parseInt("" + ((TextView)v.findViewById(R.id.itemID)).getText()); 
								// Unchecking the box fires this listener again with false, which
								// closes the popup.
								btnPopMenu.setChecked(false);
								updateUI(getView());
							}
						});
					} else {
						MyUIHelper.closePopupWindow(popMenu);
					}
				}
			});
		}
	}
	
	@SuppressLint("InflateParams")
	protected void showPopMenu(View attachView, String curItemID, View.OnClickListener mOnPopMenuClickListener) {
		ViewGroup menu = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dropmenu_title, null).findViewById(R.id.drop_menu);
    	// Flags whether the current child is the last entry. That decides which row ends up last
    	// once the current one is skipped.
    	boolean bLastType = curItemID.equals(popMenuList.get(popMenuList.size()-1).getID());
    	// Clears any placeholder rows from the inflated layout before the children are added.
    	menu.removeAllViews();
        for (int i = 0; i < popMenuList.size(); i++) {
        	String itemID = popMenuList.get(i).getID();
        	String itemName = popMenuList.get(i).getName();
            if (itemID.equals(curItemID))
            	continue;
            
            // 选中项直接略过
            if ((bLastType && i==(popMenuList.size()-2)) || (!bLastType && i==(popMenuList.size()-1))) {
            	addMenuItem(menu, itemID, itemName, 1, mOnPopMenuClickListener);
            } else {
            	addMenuItem(menu, itemID, itemName, 0, mOnPopMenuClickListener);
            }
        }
        popMenu = MyUIHelper.showPopupWindow(menu, attachView, 0, 0, new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// A touch outside the popup unchecks the box, which closes it through the checkbox
				// listener; returning true consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
 					btnPopMenu.setChecked(false);
					return true;
				}
				return false;
			}
		}, new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
			}
		});
	}

	protected void addMenuItem(ViewGroup menu, String id, String name, int position, View.OnClickListener mOnMenuClickListener) {
		// Inflating against menu without attaching picks up the parent's layout params, and the
		// row is then added explicitly.
		View row = getActivity().getLayoutInflater().inflate(R.layout.dropmenu_title_item, menu, false);
		((TextView)row.findViewById(R.id.itemID)).setText(id);
	    ((TextView)row.findViewById(R.id.itemName)).setText(name);
		row.setOnClickListener(mOnMenuClickListener);
		menu.addView(row);
	}
	
	/**
	 * Called after the user picks another child; subclasses reload their content for
	 * curSelectIndex.
	 */
	protected void updateUI(View rootView) {
		
	}
}
