/*
 * Builds a fixed settings-style list from parallel arrays, where each row shows an icon and a
 * title. Only row 0 shows a level image, and only row 5 shows an on/off toggle in place of the
 * arrow. The toggle's image reflects whether MySelfInfo holds a coded lock. setInfoParam stands
 * apart from the rows: it sends one key/value pair to c_client/modInfo and, on success, copies
 * every field of the reply into MySelfInfo.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The arrays are indexed by position, and each must be at least as long as title, whose length
	 * sets the row count.
	 */
	private int[] iconarray;
	private String[] title;
	private int[] level;
	private int[] iconArrow;
	private int[] iconChoose;
    
    public MyInfoAdapter(Context context,int[] iconarray,String[] title,int[] level,int[] iconArrow, int[] iconChoose)
    {
    	
        this.context=context;
        this.iconarray=iconarray;
        this.title=title;
        this.level=level;
        this.iconArrow = iconArrow;
        this.iconChoose = iconChoose;
    }
	
	@Override
	public int getCount() {
		return title.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // Views are looked up once per inflated row and cached in a ViewHolder stored as the tag.
        if(convertView==null){
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_myinfo_list, null);
        	holder = new ViewHolder();
        	
        	holder.iv_showIcon = (ImageView) convertView.findViewById(R.id.iv_showIcon);
        	holder.tv_showTitle = (TextView) convertView.findViewById(R.id.tv_showTitle);
        	holder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
        	holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        	holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
        	convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // Visibility is set in both branches because rows are recycled and would otherwise keep
        // another position's state.
        if(position == 0){
        	holder.iv_level.setVisibility(View.VISIBLE);
        }else{
        	holder.iv_level.setVisibility(View.INVISIBLE);
        }
        // Row 5 swaps the arrow for the toggle; every other row hides the toggle and shows the
        // arrow.
        if(position == 5){
        	holder.iv_arrow.setVisibility(View.GONE);
        	holder.iv_choose.setVisibility(View.VISIBLE);
        }else{
        	holder.iv_choose.setVisibility(View.GONE);
        	holder.iv_arrow.setVisibility(View.VISIBLE);
        }
        holder.iv_showIcon.setImageResource(iconarray[position]);
        holder.tv_showTitle.setText(title[position]);
        holder.iv_level.setImageResource(level[position]);
        holder.iv_arrow.setImageResource(iconArrow[position]);
        // The toggle image is set on every row but shown only on row 5; an empty coded lock gives
        // my_btn01_close, and any other value gives my_btn01_open.
        if(MySelfInfo.getInstance().getCodedLock().equals("")){
        	holder.iv_choose.setImageResource(R.drawable.my_btn01_close);
        }else{
        	holder.iv_choose.setImageResource(R.drawable.my_btn01_open);
        }
      return convertView;
	}
	
	class ViewHolder{
		ImageView iv_showIcon;
		TextView tv_showTitle;
		ImageView iv_level;
		ImageView iv_arrow;
		ImageView iv_choose;
	}
	
	public void setInfoParam(String key, String val){
		// Wraps the single pair as JSON, e.g. key "a" and val "b" are sent as info={"a":"b"}.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
			ServerApi.request("c_client/modInfo", params, null, new ServerApi.IApiMessageHandler() {

				@Override
				public void handleMessage(ApiMessage message, Object cbData) {
					// Each key in the reply's data is stored into MySelfInfo as a string; the list
					// is not redrawn here, so a changed lock shows only on the next getView.
					if(message != null && message.errCode == 0){	
						Iterator it = message.data.keys();  
						while (it.hasNext()) {  
						    String key = (String) it.next();  
						    try {
								MySelfInfo.getInstance().setValue(key, message.data.getString(key));  
							} catch (JSONException e) {
								e.printStackTrace();
							}  
						}  
					}
					
				}
			});
	}
}
