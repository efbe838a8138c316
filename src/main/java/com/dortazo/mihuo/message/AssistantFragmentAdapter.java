/*
 * Binds each system-message row, held as a string map, to its list item and sends taps to a screen
 * chosen by the row's numeric msgId. The "ishow" key slides the row sideways to expose a delete
 * panel, "check" picks the selection icon and "msgTime" fills the time. initOPen maps a msgId to a
 * target activity and is also called by AssitantFragment for whole-item clicks. The adapter is
 * itself the click listener for the check icon, which flips "check" in the shared row map.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.MyRelationActivity;
import com.dortazo.mihuo.activity.mimy.MySelfDataActivity;
import com.dortazo.mihuo.activity.mimy.WebActivity;
import com.dortazo.mihuo.activity.misearch.BestFriendGroupActivity;
import com.dortazo.mihuo.activity.misearch.CreateGroupsActivity;
import com.dortazo.mihuo.activity.misearch.HiFightActivity;
import com.dortazo.mihuo.activity.user.RegisterActivity;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class AssistantFragmentAdapter extends MyBaseAdapter<String> implements OnClickListener{
	/**
	 * Rebuilt on every bind, so it only carries the offset for the row being drawn.
	 */
	private TranslateAnimation inAnimation;
	public AssistantFragmentAdapter(List<Map<String, String>> list, Context context,int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, final int position) {
		TextView textView_zhushou_title = ViewHolder.get(convertView, R.id.textView_zhushou_title);
		TextView textView_zhushou_time = ViewHolder.get(convertView, R.id.textView_zhushou_time);
		LinearLayout Liner_more = ViewHolder.get(convertView, R.id.Liner_more);
		LinearLayout Liner_zhushou = ViewHolder.get(convertView, R.id.Liner_zhushou);
		LinearLayout Liner_delete_show = ViewHolder.get(convertView, R.id.Liner_delete_show);
		ImageView imageView_smile_check = ViewHolder.get(convertView,R.id.imageView_smile_check);
		// Every row map must hold "ishow" and "check" keys, or these equals calls throw;
		// AssitantFragment fills both before binding.
		if(getItem(position).get("ishow").equals("true")){
			// A zero-length animation with fill-after holds the row 150 pixels to the right,
			// revealing the delete panel; the else branch resets it to 0 so a recycled view loses
			// an old offset.
			inAnimation = new TranslateAnimation(150, 150, 0, 0);
			Liner_delete_show.setVisibility(android.view.View.VISIBLE);
		}else{
			inAnimation = new TranslateAnimation(0, 0, 0, 0);
			Liner_delete_show.setVisibility(android.view.View.GONE);
		}
		inAnimation.setFillAfter(true);
		inAnimation.setDuration(0);
		Liner_zhushou.startAnimation(inAnimation);
		
		textView_zhushou_title.setText(MessageUtils.initType(list,position));
		textView_zhushou_time.setText(getItem(position).get("msgTime"));
		/**
		 * 点击进入
		 */
		Liner_more.setTag(position);
		Liner_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int positon = (Integer)v.getTag();
				Intent intent = new Intent();
				// msgId must parse as an int; the position comes from the tag set when this row
				// was bound.
				int type = Integer.parseInt(getItem(positon).get("msgId"));
				initOPen(type, intent);
				// Only cases that called setClass give the intent a component, so an unlisted type
				// such as 21 makes this tap do nothing.
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		
		/**
		 * 多选表情改变
		 */
		if(getItem(position).get("check").equals("true")){
			imageView_smile_check.setImageResource(R.drawable.smile_checked);
		}else{
			imageView_smile_check.setImageResource(R.drawable.smile_unchecked);
		}
		// The tag carries the position to the shared onClick below.
		imageView_smile_check.setTag(position);
		imageView_smile_check.setOnClickListener(this);
	
	}
	
	/**
	 * 根据type进行跳转
	 * 
	 * @param type
	 * @param intent
	 */
	public void initOPen(int type, Intent intent){
		// Fills the caller's intent in place, with several ids sharing one target; for example 3
		// through 6 all open MySelfDataActivity.
		switch (type) {
		case 1:
			intent.setClass(context, RegisterActivity.class);
			break;
		case 2:
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", "http://www.baidu.com/");
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			intent.setClass(context, MySelfDataActivity.class);
			break;
		case 7:
		case 8:
			intent.setClass(context, BestFriendGroupActivity.class);
			break;
		case 9:
		case 10:
			// These cases also set shared StaticVariable flags before launching; 9–10 and 11–12
			// differ only in chooseItem, 2 versus 1.
			StaticVariable.canChooseSecondFragment = true;
			StaticVariable.fragmentType = 1;
			StaticVariable.chooseItem = 2;
			intent.setClass(context, MiYuActivity.class);
			break;
		case 11:
		case 12:
			StaticVariable.canChooseSecondFragment = true;
			StaticVariable.fragmentType = 1;
			StaticVariable.chooseItem = 1;
			intent.setClass(context, MiYuActivity.class);
			break;
		case 13:
		case 14:
			intent.setClass(context, SmileHouseActivity.class);
			break;
		case 15:
		case 16:
			intent.setClass(context, HiFightActivity.class);
			break;
		case 17:
		case 18:
			intent.setClass(context, MyRelationActivity.class);
			break;
		case 19:
		case 20:
			intent.setClass(context, CreateGroupsActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_smile_check:
			int position = (Integer)v.getTag();
			// Flips the flag in the row map itself and swaps the image directly, so no
			// notifyDataSetChanged is needed and a later rebind reads the same state.
			if(getItem(position).get("check").equals("true")){
				getItem(position).put("check","false");
				((ImageView)v).setImageResource(R.drawable.smile_unchecked);
			}else{
				getItem(position).put("check","true");
				((ImageView)v).setImageResource(R.drawable.smile_checked);
			}
			break;
		}
	}

}
