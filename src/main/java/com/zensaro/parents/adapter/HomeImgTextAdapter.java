/*
 * Backs a list view of image-and-text messages: getCount and getItem read straight from the
 * caller's list, and getView fills one row per ImgTextMsg. Rows are inflated once and then
 * recycled, with their child views cached in a HomeImgTextHolder kept as the row's tag. As a
 * result, each later call only resets the text fields and the background image.
 */
package com.zensaro.parents.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensaro.parents.R;
import com.zensaro.parents.models.ImgTextMsg;

import java.util.List;

public class HomeImgTextAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied; after changing this list the owner must call
	 * notifyDataSetChanged for the list view to refresh.
	 */
	private List<ImgTextMsg> itemList;
    /**
     * An Activity rather than a plain Context, because getView takes its LayoutInflater from it.
     */
    private Activity context;

    public HomeImgTextAdapter(List<ImgTextMsg>  itemList,Activity  context){
          this.itemList = itemList;
          this.context = context;
    }
    
    public int getCount() {
        return itemList.size();
    }

    @Override
    public ImgTextMsg getItem(int position) {
        return itemList.get(position);
    }
    
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id shifts when items are inserted or
        // removed before it.
        return position;
    }

    @Override    
    public View getView(int position, View view, ViewGroup parent){
    	HomeImgTextHolder holder ;
    	try{
    		
    	if (view == null){
    		
    	    holder = new HomeImgTextHolder();
    	    // Inflating with a null parent means layout parameters declared on the item layout's
    	    // root view are not applied.
    	    view = context.getLayoutInflater().inflate(R.layout.img_text_msg_item, null);
    	    
    	    holder.imgTxtMsgDay = (TextView)view.findViewById(R.id.imgTxtMsgDay);
    	    holder.imgTxtMsgTitle = (TextView)view.findViewById(R.id.imgTxtMsgTitle);
    	    holder.imgTxtMsgIntroduction = (TextView)view.findViewById(R.id.imgTxtMsgIntroduction);
    	    holder.imgTxtOptText = (TextView)view.findViewById(R.id.imgTxtOptText);
    	    holder.imgTxtMsgImg = (ImageView)view.findViewById(R.id.imgTxtMsgImg);
    	    // Storing the holder as the tag lets recycled rows skip the findViewById lookups
    	    // below.
    	    view.setTag(holder);
    	}
    		else {
				holder = (HomeImgTextHolder) view.getTag();
		}

			ImgTextMsg item = getItem(position);
			holder.imgTxtMsgDay.setText(item.getMsgTime());
			// The image depends only on position, not on the item: rows 0 and 2 get
			// feature_guide_4t, row 1 gets feature_guide_1.
			if (position % 2 == 0) {
			    holder.imgTxtMsgImg.setBackgroundResource(R.drawable.feature_guide_4t);
			}else {
				holder.imgTxtMsgImg.setBackgroundResource(R.drawable.feature_guide_1);
			}
			holder.imgTxtMsgIntroduction.setText(item.getMsgIntroduction());
			holder.imgTxtMsgTitle.setText(item.getMsgTitle());
			holder.imgTxtOptText.setText(item.getOptText());
			
			
    	} catch (Exception e) {
			Log.d("GreenHouse", "error:"+e.toString());
		}
    	return view;
    }
		    
    class HomeImgTextHolder {
    	TextView imgTxtMsgDay ;
		TextView imgTxtMsgTitle ;
		TextView imgTxtMsgIntroduction ;
    	TextView imgTxtOptText ;
    	ImageView imgTxtMsgImg ;
    	
    }
}
