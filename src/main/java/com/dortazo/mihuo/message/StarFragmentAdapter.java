/*
 * Binds one post row map to a list item: title, content, formatted publish time, a type badge, a
 * selection icon, and a horizontal offset that reveals a 150-pixel delete strip in edit mode.
 * Tapping the "more" area opens a detail screen with that row's postId. Each row needs postTitle,
 * postContent, postPublishTime, postId, postType, ishow and check.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class StarFragmentAdapter extends MyBaseAdapter<String>{
	/**
	 * Recreated on every bind; it only holds the offset applied to the row body.
	 */
	private TranslateAnimation inAnimation;

	public StarFragmentAdapter(List<Map<String, String>> list, Context context, int resourseId) {
		super(list, context, resourseId);

	}

	@Override
	protected void initView(final View convertView, int position) {

		LinearLayout Liner_delete_show=(LinearLayout) ViewHolder.get(convertView, R.id.Liner_delete_show);
		LinearLayout liner_xinzuo=(LinearLayout) ViewHolder.get(convertView, R.id.liner_xinzuo);
		
		TextView textView_zhushou_title=(TextView) ViewHolder.get(convertView, R.id.textView_zhushou_title);
		TextView textView_zhushou_time=(TextView) ViewHolder.get(convertView, R.id.textView_zhushou_time);
		LinearLayout Liner_more=(LinearLayout) ViewHolder.get(convertView, R.id.Liner_more);
		TextView textView_main_title=(TextView) ViewHolder.get(convertView, R.id.textView_main_title);
		ImageView imageView_type=(ImageView) ViewHolder.get(convertView, R.id.imageView_type);
		// The strip width of 150 pixels matches the 150-pixel shift applied when edit mode is on.
		Liner_delete_show.setLayoutParams(new RelativeLayout.LayoutParams(150, RelativeLayout.LayoutParams.MATCH_PARENT));
		ImageView imageView_smile_check=(ImageView) ViewHolder.get(convertView, R.id.imageView_smile_check);
		textView_main_title.setText(getItem(position).get("postTitle"));
		textView_zhushou_title.setText(getItem(position).get("postContent"));
		String postPublishTime=getItem(position).get("postPublishTime");
		// The time is parsed to a Long, reformatted, and then each "-" is replaced with ".".
		Long lastTime = DateUtil.getStringtoDate(postPublishTime);
		postPublishTime = DateUtil.getDateToStrings(lastTime);
		postPublishTime=postPublishTime.replace("-", ".");
		textView_zhushou_time.setText(postPublishTime);
		// The tag stores the position so the listener reads the position of the row last bound to
		// this reused view.
		Liner_more.setTag(position);
		Liner_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int positon=(Integer)v.getTag();
				Intent intent=new Intent(context,CollstellationInfoActivity.class);
				intent.putExtra("postId", getItem(positon).get("postId"));
				context.startActivity(intent);
			}
		});
		if (getItem(position).get("ishow").equals("true")) {
			// A zero-duration translation with fillAfter jumps the body 150 pixels right and holds
			// it there. Outside edit mode it is held at 0.
			inAnimation = new TranslateAnimation(150, 150, 0, 0);
			Liner_delete_show.setVisibility(View.VISIBLE);
		} else {
			inAnimation = new TranslateAnimation(0, 0, 0, 0);
			Liner_delete_show.setVisibility(View.GONE);
		}
		inAnimation.setFillAfter(true);
		inAnimation.setDuration(0);
		liner_xinzuo.startAnimation(inAnimation);

		// postType must be an integer string, or parseInt throws. Type 1 hides the badge, 2 and 3
		// pick specific icons, and any other value uses the up icon.
		int postType=Integer.parseInt(getItem(position).get("postType"));
		// Resets visibility, because a recycled view may have been hidden by an earlier type-1
		// row.
		imageView_type.setVisibility(View.VISIBLE);
		if(postType==1){
			imageView_type.setVisibility(View.GONE);
		}else if(postType==2){
			imageView_type.setImageResource(R.drawable.icon_jing);
		}else if(postType==3){
			imageView_type.setImageResource(R.drawable.icon_hot);
		}else{
			imageView_type.setImageResource(R.drawable.icon_up);
		
		}
		if (getItem(position).get("check").equals("true")) {
			imageView_smile_check.setImageResource(R.drawable.smile_checked);
		} else {
			imageView_smile_check.setImageResource(R.drawable.smile_unchecked);
		}
	}

}
