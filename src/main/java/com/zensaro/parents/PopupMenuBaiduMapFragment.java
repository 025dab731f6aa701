/*
 * Adds a per-child title and drop-down menu on top of a Baidu map fragment. initPopupMenu reads
 * the stored "ChildArray" JSON, titles the screen with the selected child's name joined with 的 to
 * functionStr, and, for two or more children, builds popMenuList and wires btnPopMenu to
 * showPopMenu. Picking an item sets curSelectIndex and calls updateUI, which is empty here.
 * initPopupMenu needs the view to exist, since it uses getView().
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.thirdparty.baidu.map.BaiduMapBaseFragment;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.utils.MyUtils;
import com.zensaro.common.models.MenuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupMenuBaiduMapFragment extends BaiduMapBaseFragment {
	protected JSONArray childArray=null;
	/**
	 * Index into childArray of the child shown; each initPopupMenu call resets it to 0.
	 */
	protected int curSelectIndex=0;
	/**
	 * Stays null until a call that finds two or more children; showPopMenu reads it.
	 */
	protected List<MenuInfo> popMenuList=null;
	/**
	 * Kept so that unchecking btnPopMenu can close the open window.
	 */
	protected PopupWindow popMenu=null;
	protected CheckBox btnPopMenu=null;
	
    @Override
  	public void onResume() {
  		super.onResume();
  	}
    
    

	/**
	 * If "ChildArray" is empty or unparseable, or holds zero entries, the JSON call throws, the
	 * exception is caught, and the title stays unchanged.
	 */
	protected void initPopupMenu(String functionStr){
		String childArrayStr=MyUtils.getSharedPreference(getActivity()).getString("ChildArray", "");
		try{
			childArray=new JSONArray(childArrayStr); 
			int childCnt=childArray.length();
			if(childCnt==1){
				getView().findViewById(R.id.btnPopMenu).setVisibility(View.INVISIBLE);
				curSelectIndex=0;
			}else if(childCnt>1){
				getView().findViewById(R.id.btnPopMenu).setVisibility(View.VISIBLE);
				curSelectIndex=0;
				popMenuList=new ArrayList<MenuInfo>();
				for(int i=0;i<childArray.length();i++){
					JSONObject childObject=childArray.getJSONObject(i);
					MenuInfo menuItem=new MenuInfo();
					// IDs are indices as strings ("0", "1", "2"), which the click handler parses
					// back into curSelectIndex.
					menuItem.setID(""+i);
					menuItem.setName(childObject.getString("ChildName")+"的"+functionStr);
					popMenuList.add(menuItem);
				}
			}
			// This runs for a single child too, titling the screen with entry 0.
			JSONObject childObject=childArray.getJSONObject(curSelectIndex);
			((TextView)getView().findViewById(R.id.title)).setText(childObject.getString("ChildName")+"的"+functionStr);
		}catch(Exception ex){
			MyExceptionHelper.printStackTrace(ex);
		}
		
		if(getView().findViewById(R.id.btnPopMenu).getVisibility()==View.VISIBLE){
			btnPopMenu=((CheckBox)getView().findViewById(R.id.btnPopMenu));
			btnPopMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						// The current selection goes in as its string ID, so showPopMenu can leave
						// that child out of the list.
						showPopMenu(getView().findViewById(R.id.btn_titleLeft), ""
								+curSelectIndex,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The tapped row's itemID and itemName texts carry the
										// choice, so popMenuList is not searched.
										String tempStr=""+((TextView)v.findViewById(R.id.itemName)).getText();
										((TextView)getView().findViewById(R.id.title)).setText(tempStr);
										curSelectIndex=Integer.parseInt(""+((TextView)v.findViewById(R.id.itemID)).getText());
										// Unchecking runs the listener's else branch, which closes
										// the popup before updateUI runs.
										btnPopMenu.setChecked(false);
										updateUI(getView());
									}
							});
					}else{
						MyUIHelper.closePopupWindow(popMenu);
					}
				}
			});
		}
	}
	
	
	@SuppressLint("InflateParams") 
	protected void showPopMenu(View attachView, final String curItemID, View.OnClickListener mOnPopMenuClickListener) {
		LayoutInflater inflater=getActivity().getLayoutInflater();
		
        ViewGroup menu = (ViewGroup)inflater.inflate(R.layout.dropmenu_title, null).findViewById(R.id.drop_menu);
        // When the current item is the final entry it is skipped, so the second-to-last entry
        // becomes the last row shown.
        boolean bLastType=curItemID.equals(popMenuList.get(popMenuList.size()-1).getID());
        
        menu.removeAllViews();
        String itemName, itemID;
		for (int i = 0; i < popMenuList.size(); i++) {
			itemID=popMenuList.get(i).getID(); 
			itemName=popMenuList.get(i).getName();
			if(itemID.equals(curItemID))
				continue;
			if((bLastType) && i==popMenuList.size()-2){
				addMenuItem(menu, itemID, itemName, 1, mOnPopMenuClickListener);
			}else if((!bLastType) && i==popMenuList.size()-1){
				addMenuItem(menu, itemID, itemName, 1, mOnPopMenuClickListener);
			}else{
				addMenuItem(menu, itemID, itemName, 0, mOnPopMenuClickListener);
			}
		}
		popMenu = MyUIHelper.showPopupWindow(menu, attachView,
				0, 0,
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// A touch outside the window unchecks btnPopMenu, whose listener then
						// closes the window.
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							btnPopMenu.setChecked(false);
							return true;
						}
						return false;
					}
				},
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
	}
	
	
	protected void addMenuItem(ViewGroup menu, String id, String name, int position, View.OnClickListener mOnMenuClickListener) {
		LayoutInflater inflater=getActivity().getLayoutInflater();
        // Passing menu with attach set to false supplies layout params without adding the row;
        // addView below adds it.
        View row = inflater.inflate(R.layout.dropmenu_title_item, menu, false);
        ((TextView)row.findViewById(R.id.itemID)).setText(id);
        ((TextView)row.findViewById(R.id.itemName)).setText(name);
        row.setOnClickListener(mOnMenuClickListener);        
        menu.addView(row);
	}
	
	
	
	
	protected void updateUI(View rootView) {
	}

}
