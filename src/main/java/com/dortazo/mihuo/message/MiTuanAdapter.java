/*
 * List adapter whose rows each carry a "type" that picks a label and an "ischecked" flag that
 * picks which of two layouts is shown. Tapping a row makes it the only checked row, or unchecks it
 * if it was already checked, then rebinds the whole list. On every bind, the row's refresh view,
 * tagged with its position, is passed with the row view to the registered IResponseTwoView.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.cutominterface.IResponseTwoView;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class MiTuanAdapter extends MyBaseAdapter<String> {
	/**
	 * initView calls this on every bind without a null check, so setViewResponse must run before
	 * any row is shown.
	 */
	private IResponseTwoView viewResponse;
	 
	public void setViewResponse(IResponseTwoView viewResponse) {
		this.viewResponse = viewResponse;
	}
	
	public MiTuanAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
	 
	}

	@Override
	protected void initView(View convertView, final int position) {
		LinearLayout Liner_listClick = ViewHolder.get(convertView,
				R.id.Liner_listClick);
		LinearLayout Liner_checked = ViewHolder.get(convertView,
				R.id.liner_checked);
		LinearLayout Liner_unchecked = ViewHolder.get(convertView,
				R.id.liner_unchecked);
		LinearLayout liner_refesh = ViewHolder.get(convertView,
				R.id.liner_refesh);
		TextView textView_title = ViewHolder.get(convertView,
				R.id.textView_title);
		TextView textView_title2 = ViewHolder.get(convertView,
				R.id.textView_title2);
		// Types 1, 2 and 3 have their own labels and every other number falls to the last label; a
		// non-numeric value throws.
		int type = Integer.parseInt(getItem(position).get("type"));

		// Each row map needs an "ischecked" entry, since equals is called on the looked-up value.
		if (getItem(position).get("ischecked").equals("true")) {
			Liner_checked.setVisibility(View.VISIBLE);
			Liner_unchecked.setVisibility(View.GONE);
			// The refresh area is only visible while the row is checked.
			liner_refesh.setVisibility(View.VISIBLE);
		} else {
			Liner_checked.setVisibility(View.GONE);
			Liner_unchecked.setVisibility(View.VISIBLE);
			liner_refesh.setVisibility(View.GONE);
		}
	 
		if (type == 1) {
			textView_title.setText("密友");
			textView_title2.setText("密友");
		} else if (type == 2) {
			textView_title.setText("关注");
			textView_title2.setText("关注");
		} else if (type == 3) {
			textView_title.setText("粉丝");
			textView_title2.setText("粉丝");
		}else {
			textView_title.setText("团");
			textView_title2.setText("团");
		}

		// Views are recycled, so the position tag is reset on each bind so that the callback reads
		// the current row.
		liner_refesh.setTag(position);

		viewResponse.reponseView(liner_refesh,convertView );
		Liner_listClick.setTag(position);
		Liner_listClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int positions = (Integer) v.getTag();
				// Example: flags true, false, false and a tap on row 1 give false, true, false; a
				// second tap on row 1 gives all false.
				for (int i = 0; i < list.size(); i++) {
					if (i != positions) {
						list.get(i).put("ischecked", "false");
					}
				}
				if (list.get(positions).get("ischecked").equals("true")) {
					list.get(positions).put("ischecked", "false");
				} else {
					list.get(positions).put("ischecked", "true");
				}

				// Rebinds every row so that layout visibility follows the new flags.
				notifyDataSetChanged();
			}

		});
	}

}
