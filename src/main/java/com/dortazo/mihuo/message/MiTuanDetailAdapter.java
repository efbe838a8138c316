/*
 * Binds message rows with a plain-text title from MessageUtils.initTitleNoLink, a reformatted
 * time, and a check icon. A row's "ishow" flag shows a 150 px delete panel and shifts the row
 * content by the same 150 px, and its "check" flag picks the icon image. The adapter is the icon's
 * click listener and flips "check" in place. It also keeps a position-to-icon map, so resetImage
 * can redraw every icon from the current flags without rebinding rows.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MiTuanDetailAdapter extends MyBaseAdapter<String> implements
		View.OnClickListener {
 
	/**
	 * Filled in initView; recycled views can leave one ImageView under several positions, so an
	 * entry is used only when the view's tag still matches its key.
	 */
	private Map<Integer,ImageView> imagMap=new HashMap<Integer,ImageView>();
 
	/**
	 * Replaced on every bind, so it only ever holds the animation of the last bound row.
	 */
	private TranslateAnimation inAnimation;
	public MiTuanDetailAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
		 
	}

	@Override
	protected void initView(View convertView, final int position) {
		TextView textView_zhushou_title = ViewHolder.get(convertView,
				R.id.textView_zhushou_title);
		TextView textView_zhushou_time = ViewHolder.get(convertView,
				R.id.textView_zhushou_time);
		LinearLayout Liner_mituan = ViewHolder.get(convertView,
				R.id.Liner_mituan);
		LinearLayout Liner_delete_show = ViewHolder.get(convertView,
				R.id.Liner_delete_show);
		// The fixed 150 px width matches the animation offset used when the panel is shown.
		Liner_delete_show.setLayoutParams(new RelativeLayout.LayoutParams(150,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// 选中按钮
		ImageView imageView_smile_check = ViewHolder.get(convertView,
				R.id.imageView_smile_check);
		
		// 日期格式化
		String postPublishTime = getItem(position).get("messageTime");
		// The time string is parsed to a long, formatted again by DateUtil, and any "-" separators
		// become ".".
		Long lastTime = DateUtil.getStringtoDate(postPublishTime);
		postPublishTime = DateUtil.getDateToStrings(lastTime).replace("-", ".");
		textView_zhushou_time.setText(postPublishTime);
		
		if (getItem(position).get("ishow").equals("true")) {
			
			 // With equal from and to X of 150, zero duration and fill-after, the content jumps
			 // 150 px sideways and stays there. The else branch applies a zero offset, which also
			 // clears a shift left on a recycled view.
			 inAnimation = new TranslateAnimation(150, 150,  0, 0);
			 Liner_delete_show.setVisibility(View.VISIBLE);
		}else {
			
			 inAnimation = new TranslateAnimation(0, 0,  0, 0);
			 Liner_delete_show.setVisibility(View.GONE);
		}

		imagMap.put(position, imageView_smile_check);
		inAnimation.setFillAfter(true);
		inAnimation.setDuration(0);
		Liner_mituan.startAnimation(inAnimation);
		
		// A parse failure is only printed, and the title text is not set for that bind.
		try {
			textView_zhushou_title
					.setText(MessageUtils.initTitleNoLink(list, position));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Each row map needs a "check" entry.
		if (getItem(position).get("check").equals("true")) {
			imageView_smile_check.setImageResource(R.drawable.smile_checked);
		} else {
			imageView_smile_check.setImageResource(R.drawable.smile_unchecked);
		}
	 
		// onClick uses the tag to find the row, and resetImage uses it to tell whether the view
		// still shows this position.
		imageView_smile_check.setTag(position);
		imageView_smile_check.setOnClickListener(this);

	}

	 
	public void resetImage() {
		for (int i = 0; i <list.size(); i++) {
		ImageView imageView_smile_check=	imagMap.get(i);
		// The tag check skips cached views that have since been rebound to another row.
		if (imageView_smile_check!=null && Integer.valueOf(i).equals(imageView_smile_check.getTag())) {
			if (getItem(i).get("check").equals("true")) {
				imageView_smile_check.setImageResource(R.drawable.smile_checked);
			} else {
				imageView_smile_check.setImageResource(R.drawable.smile_unchecked);
			}
		}
		
		} 
	}

	@Override
	public void onClick(View v) {
		// Only the check icon registers this listener; clicks on other ids are ignored.
		switch (v.getId()) {
		case R.id.imageView_smile_check:
			int position = (Integer) v.getTag();
			if (getItem(position).get("check").equals("true")) {
				// The flag and the tapped icon are updated directly, with no notifyDataSetChanged,
				// so other rows are not rebound.
				getItem(position).put("check", "false");
				((ImageView) v)
						.setImageResource(R.drawable.smile_unchecked);
			} else {
				getItem(position).put("check", "true");
				((ImageView) v).setImageResource(R.drawable.smile_checked);
			}
			break;
		}
	}

}
