/*
 * Draws one assistant-message row and maps a message's numeric msgId to the screen it opens. Each
 * row shows an unread badge, a title from MessageUtils.initType and the msgTime text. Its "more"
 * area and the activity's item click both route through initOPen, so the id-to-screen mapping
 * lives in one place. Some targets first set static fields in StaticVariable so the opened
 * MiYuActivity starts on a chosen tab.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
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
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: MihuoAssistantAdapter
 * @Description: 小蜜助手的Adapter
 */
public class MihuoAssistantAdapter extends MyBaseAdapter<String> {

	public MihuoAssistantAdapter(List<Map<String, String>> list,
			Context context, int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, final int position) {
		TextView notice_show = ViewHolder.get(convertView, R.id.notice_show);
		TextView textView_zhushou_title = ViewHolder.get(convertView,
				R.id.textView_zhushou_title);
		TextView textView_zhushou_time = ViewHolder.get(convertView,
				R.id.textView_zhushou_time);
		LinearLayout Liner_more = ViewHolder
				.get(convertView, R.id.Liner_more);

		// Only the exact string "0" shows the badge; any other value hides it, and a missing
		// isRead key throws NullPointerException.
		if (getItem(position).get("isRead").equals("0")) {
			notice_show.setVisibility(View.VISIBLE);
		} else {
			notice_show.setVisibility(View.GONE);
		}

		textView_zhushou_title.setText(MessageUtils.initType(list, position));
		textView_zhushou_time.setText(getItem(position).get("msgTime"));
		// The position goes in the view's tag and is read back at click time. A recycled row is
		// re-tagged each time it is bound, so the click resolves to its current item.
		Liner_more.setTag(position);
		Liner_more.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				int positon = (Integer) v.getTag();
				Intent it=new Intent();
				// Same rule as the activity: msgId 1 constructs UserIsLoading, and any other id
				// goes through initOPen.
				int type = Integer.parseInt(getItem(positon).get("msgId"));
				if(type==1){
					new UserIsLoading(context, 2);
				}else{
					initOPen(type, it);
					context.startActivity(it);
				}
			}
		});
	}

	/**
	 * Ids come in pairs with the same target, for example 7 and 8 both open
	 * BestFriendGroupActivity. Id 1 and anything outside 2–20 leave the intent untouched.
	 */
	public void initOPen(int type, Intent it) {
		switch (type) {
		case 2:
			it.setClass(context, WebActivity.class);
			it.putExtra("url", StaticVariable.helpUrl);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			it.setClass(context, MySelfDataActivity.class);
			break;
		case 7:
		case 8:
			// 最好朋友消息
			it.setClass(context, BestFriendGroupActivity.class);
			break;
		case 9:
		case 10:
			// 关注
			StaticVariable.canChooseSecondFragment = true;
			StaticVariable.fragmentType = 1;
			StaticVariable.chooseItem = 2;
			it.setClass(context, MiYuActivity.class);
			break;
		case 11:
		case 12:
			// 密友
			StaticVariable.canChooseSecondFragment = true;
			StaticVariable.fragmentType = 1;
			StaticVariable.chooseItem = 1;
			it.setClass(context, MiYuActivity.class);
			break;
		case 13:
		case 14:
			// 蜜笑屋
			it.setClass(context, SmileHouseActivity.class);
			break;
		case 15:
		case 16:
			// 蜜打架
			it.setClass(context, HiFightActivity.class);
			break;
		case 17:
		case 18:
			// 关注
			it.setClass(context, MyRelationActivity.class);
			break;
		case 19:
		case 20:
			// 创建话题
			it.setClass(context, CreateGroupsActivity.class);
			break;
		// Unknown ids fall through with no class set on the intent.
		default:
			break;
		}
	}

}
