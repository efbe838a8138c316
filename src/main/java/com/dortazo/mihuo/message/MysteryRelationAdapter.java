/*
 * Binds one relation-message row. messageBigType picks the label, the pointer image and the
 * background. messageTime is parsed and reformatted through DateUtil into a dotted date.
 * MessageUtils.initTitle builds the HTML title, which both title views get. isRead decides whether
 * the read section shows.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 蜜团关系Adapter
 */
public class MysteryRelationAdapter extends MyBaseAdapter<String> {

	/**
	 * Index use below: messageBigType 3 uses [3], 2 uses [0], 1 uses [1], and any other value uses
	 * [2].
	 */
	private int[] pointer = new int[] { R.drawable.relation_01,
			R.drawable.relation_02, R.drawable.relation_03,
			R.drawable.relation_04 };

	public MysteryRelationAdapter(List<Map<String, String>> list,
			Context context, int resourseId) {
		super(list, context, resourseId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView(View convertView, int positon) {
		TextView textView_relation_type = ViewHolder.get(convertView,
				R.id.textView_relation_type);
		TextView textView_zhushou_title = ViewHolder.get(convertView,
				R.id.textView_zhushou_title);
		TextView textView_zhushou_title2 = ViewHolder.get(convertView,
				R.id.textView_zhushou_title2);
		TextView textView_zhushou_time = ViewHolder.get(convertView,
				R.id.textView_zhushou_time);
		LinearLayout Liner_read = ViewHolder.get(convertView, R.id.Liner_read);

		FrameLayout Liner_background = ViewHolder.get(convertView,
				R.id.Liner_background);
		ImageView imageView_pointer = ViewHolder.get(convertView,
				R.id.imageView_pointer);
		// messageBigType == 1 密友 2 关注 3 粉丝
		if (getItem(positon).get("messageBigType").equals("3")) {
			Liner_background.setBackgroundResource(R.drawable.relation_fans);
			imageView_pointer.setImageResource(pointer[3]);
			textView_relation_type.setText("粉丝");
		} else if (getItem(positon).get("messageBigType").equals("2")) {
			textView_relation_type.setText("关注");
			imageView_pointer.setImageResource(pointer[0]);
			Liner_background.setBackgroundResource(R.drawable.relation_fucos);
		} else if (getItem(positon).get("messageBigType").equals("1")) {
			textView_relation_type.setText("密友");
			imageView_pointer.setImageResource(pointer[1]);
			Liner_background.setBackgroundResource(R.drawable.relation_miyou);
		} else {
			// Any messageBigType other than "1", "2" or "3" gets the 团 label. A missing
			// messageBigType key throws NullPointerException at the first equals.
			textView_relation_type.setText("团");
			imageView_pointer.setImageResource(pointer[2]);
			Liner_background.setBackgroundResource(R.drawable.relation_tuan);
		}
		// The time string is turned into a number by DateUtil and formatted back, and every hyphen
		// is then replaced by a dot.
		String postPublishTime = getItem(positon).get("messageTime");
		Long lastTime = DateUtil.getStringtoDate(postPublishTime);
		postPublishTime = DateUtil.getDateToStrings(lastTime).replace("-", ".");
		textView_zhushou_time.setText(postPublishTime);

		// If initTitle throws JSONException, it is only logged, and a recycled row keeps the title
		// text it showed before.
		try {
			textView_zhushou_title.setText(Html.fromHtml(MessageUtils.initTitle(list, positon)));
			textView_zhushou_title2.setText(Html.fromHtml(MessageUtils.initTitle(list, positon)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Here isRead "0" hides Liner_read, and any other value shows it.
		if(getItem(positon).get("isRead").equals("0")){
			Liner_read.setVisibility(View.GONE);
		}else{
			Liner_read.setVisibility(View.VISIBLE);
		}

	}

}
