/*
 * Renders rows of a message-category menu from maps with the keys type, checkColor, unCheckColor
 * and ishow. Each row shows one of three categories, relation, constellation or assistant, with a
 * checked or unchecked icon and a title colored by the matching color string. The row's click area
 * is tagged with its position and handed to an IViewResponse callback, which attaches the
 * behavior. setReIViewResponse must be called before any row is drawn, because initView calls the
 * callback on every bind.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.cutominterface.IViewResponse;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: MsgTypeAdapter
 */
public class MsgTypeAdapter extends MyBaseAdapter<String> {

	private IViewResponse reIViewResponse;

	public void setReIViewResponse(IViewResponse reIViewResponse) {
		this.reIViewResponse = reIViewResponse;
	}

	public MsgTypeAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, int position) {
		TextView textView_msg_title = ViewHolder.get(convertView,
				R.id.textView_msg_title);
		ImageView imageView_relation_icon = ViewHolder.get(convertView,
				R.id.imageView_relation_icon);
		ImageView imageView_left_link = ViewHolder.get(convertView,
				R.id.imageView_left_link);
		RelativeLayout relate_click = ViewHolder.get(convertView,
				R.id.relate_click);// 菜单的点击区域

		// type must parse as an integer, or NumberFormatException is thrown.
		int type = Integer.parseInt(getItem(position).get("type"));
		String checkColor = getItem(position).get("checkColor");
		String unCheckColor = getItem(position).get("unCheckColor");
		// Only the exact string "true" marks a row as selected, and only a selected row shows the
		// left link image.
		if (getItem(position).get("ishow").equals("true")) {

			// type 1 is the relation category and 2 the constellation category; any other value
			// falls to the assistant category.
			if (type == 1) {
				imageView_relation_icon.setImageResource(R.drawable.relation_checked);
				// The color is pasted unquoted into the font tag, so checkColor "#ff0000" yields
				// <font color=#ff0000>.
				textView_msg_title.setText(Html.fromHtml("<font color="
						+ checkColor + "> 蜜团关系 </font>"));
			} else if (type == 2) {
				imageView_relation_icon.setImageResource(R.drawable.constellation_checked);
				textView_msg_title.setText(Html.fromHtml("<font color="
						+ checkColor + "> 星座男神 </font>"));
			} else {
				imageView_relation_icon.setImageResource(R.drawable.assitant_checked);
				textView_msg_title.setText(Html.fromHtml("<font color="
						+ checkColor + "> 小蜜助手 </font>"));
			}
			imageView_left_link.setVisibility(View.VISIBLE);

		} else {
			imageView_left_link.setVisibility(View.GONE);
			if (type == 1) {
				imageView_relation_icon.setImageResource(R.drawable.relation_unchecked);
				textView_msg_title.setText(Html.fromHtml("<font color="
						+ unCheckColor + "> 蜜团关系 </font>"));
			} else if (type == 2) {
				imageView_relation_icon.setImageResource(R.drawable.constellation_unchecked);
				textView_msg_title.setText(Html.fromHtml("<font color="
						+ unCheckColor + "> 星座男神 </font>"));
			} else {
				imageView_relation_icon.setImageResource(R.drawable.assitant_unchecked);
				textView_msg_title.setText(Html.fromHtml("<font color="
						+ unCheckColor + "> 小蜜助手 </font>"));
			}
		}
		// The tag lets the callback's listener find which row's click area was pressed.
		relate_click.setTag(position);
		reIViewResponse.reponseView(relate_click);
	}
}
