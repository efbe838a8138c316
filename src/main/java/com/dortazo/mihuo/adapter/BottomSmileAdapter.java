/*
 * Binds emoticon-set tabs to a bottom bar. "big" entries load their icon from a local file through
 * ImageLoaderUtils, and other entries use a drawable looked up by name. The "selected" flag picks
 * a grey or white background.
 */
package com.dortazo.mihuo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class BottomSmileAdapter  extends MyBaseAdapter<String>{

	private int wight ;
	
	public BottomSmileAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
    
		// A quarter of the screen width in pixels, such as 270 on a 1080-pixel screen; initView
		// does not read it.
		wight = context.getResources().getDisplayMetrics().widthPixels/4 ;
	} 

	@SuppressLint("NewApi")
	@Override
	protected void initView(View convertView, int position){
		
		ImageView imageView_smile_icon=ViewHolder.get(convertView, R.id.imageView_bottom_icon);
		LinearLayout linear_bottom_item=ViewHolder.get(convertView, R.id.linear_bottom_item);
		if(list.get(position).get("type").equals("big")){
			//大表情使用本地文件
			ImageLoaderUtils.disPlay("file:///mnt"+ list.get(position).get("default_icon"),
					imageView_smile_icon, R.drawable.tansuo_fabu_biaoqing,true,true);
		}else{
			// getIdentifier returns 0 when no drawable has that name.
			int resId = context.getResources().getIdentifier(list.get(position).get("default_icon"),
					"drawable",context.getPackageName()) ;
			imageView_smile_icon.setImageResource(resId);
		}
		
		// Every map must hold both "type" and "selected", since equals is called on their values
		// directly.
		if(list.get(position).get("selected").equals("true")){
			
			linear_bottom_item.setBackgroundColor(context.getResources().getColor(R.color.grey_alphe_line));
		}else{
			linear_bottom_item.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
	}
}
