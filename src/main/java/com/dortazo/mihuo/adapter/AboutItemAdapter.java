/*
 * Fills each row with the map's "title" value. Only the row at position 1 shows the version text
 * view, which is passed to the registered IViewResponse to fill in.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.cutominterface.IViewResponse;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class AboutItemAdapter extends MyBaseAdapter<String> {

	private IViewResponse viewResponse;
	public void setViewResponse(IViewResponse viewResponse) {
		this.viewResponse = viewResponse;
	}
	
	public AboutItemAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, int position) {
		TextView textView_title=ViewHolder.get(convertView, R.id.textView_title);
		TextView  textView_version=ViewHolder.get(convertView, R.id.textView_version);
		textView_title.setText(list.get(position).get("title"));
		
		// setViewResponse must be called before row 1 is bound, because viewResponse is used here
		// directly.
		if(position==1){
			textView_version.setVisibility(View.VISIBLE);
			viewResponse.reponseView(textView_version);
		}else
			textView_version.setVisibility(View.GONE);
	}

}
