/*
 * Binds FriendGroupInfo entries to rows showing each group's icon, name, note and praise count,
 * with a praise button. Ids of groups praised on this device are loaded from GroupZanDao into
 * listForZan at construction. On each bind, that list decides whether the button is styled as
 * praised and disabled, or as open. A click updates the row at once and calls groupZan. Only a
 * successful reply saves the id locally and stores the server's count in the model; a failed or
 * missing reply calls notifyDataSetChanged, so the row is rebound from the unchanged model.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.dao.GroupZanDao;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 小组建议中
 * 
 */
public class GroupWaitSureAdapter extends BaseAdapter {
	
	private Context context;
	private List<FriendGroupInfo> list;
	
	//---本地持久化操作---
	private GroupZanDao dao;
	private List<String> listForZan;

	public GroupWaitSureAdapter(Context context, List<FriendGroupInfo> list) {
		this.context = context;
		this.list = list;
		
		dao = (GroupZanDao) DatabaseManager.getDAO("GroupZanDao");
		if (listForZan != null) {
			listForZan.clear();
		}
		// Loaded once here; after that, only groupZan appends ids, after successful server
		// replies.
		listForZan = dao.getAllZanGroupid();
	}

	@Override
	public int getCount() {
		return list.size();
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
		
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_groupwaitsure, null);
			holder = new ViewHolder();
			holder.myIcon_waitgroupIcon = (MyIconView) convertView.findViewById(R.id.myIcon_waitgroupIcon);
			holder.tv_waitGroupName = (TextView) convertView.findViewById(R.id.tv_waitGroupName);
			holder.tv_waitGroupContent = (TextView) convertView.findViewById(R.id.tv_waitGroupContent);
			holder.tv_numberOfgroupZan = (TextView) convertView.findViewById(R.id.tv_numberOfgroupZan);
			holder.liner_groupDianzan = (LinearLayout) convertView.findViewById(R.id.liner_groupDianzan);
			holder.iv_groupDianZan = (ImageView) convertView.findViewById(R.id.iv_groupDianZan);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.liner_groupDianzan.setTag(position);
		final int currentPosition = position;
		final ViewHolder viewHolder = holder;
		
		//设置item的内容
		if (!list.get(position).groupIcon.equals("")) {
			ImageLoader.getInstance().displayImage(list.get(position).groupIcon, holder.myIcon_waitgroupIcon);
		} else {
			holder.myIcon_waitgroupIcon.setImageResource(R.drawable.my_head);
		}
		
		holder.tv_waitGroupName.setText(list.get(position).groupName);
		holder.tv_waitGroupContent.setText(list.get(position).groupNote);
		// groupPraises is shown as the raw string, with no cap.
		holder.tv_numberOfgroupZan.setText(list.get(position).groupPraises);
		
		//点赞 灰色是不能点
		if (((Integer) holder.liner_groupDianzan.getTag()) == position) {
			holder.liner_groupDianzan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < listForZan.size(); i++) {
					}
					if (!listForZan.contains(list.get(currentPosition).groupId)) {
						viewHolder.iv_groupDianZan.setImageResource(R.drawable.group_alreadyzan);
						// The new count is for display only. For example, "7" shows 8 at once,
						// while the model stays "7" until the server reply.
						int zanNum = Integer.valueOf(list.get(currentPosition).groupPraises).intValue() + 1;
						viewHolder.tv_numberOfgroupZan.setText(zanNum+"");
						viewHolder.liner_groupDianzan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_girlgroup_bg_cancel));
						viewHolder.tv_numberOfgroupZan.setTextColor(context.getResources().getColor(R.color.text_color));
						// Blocks repeat taps until the row is rebound.
						viewHolder.liner_groupDianzan.setClickable(false);
						//服务器请求
						groupZan(list.get(currentPosition).groupId, currentPosition);
					}
				}
			});
		}
		
		//判断是否点赞过
		if (listForZan.contains(list.get(position).groupId)) {
			holder.iv_groupDianZan.setImageDrawable(context.getResources().getDrawable(R.drawable.group_alreadyzan));
			viewHolder.liner_groupDianzan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_girlgroup_bg_cancel));
			holder.tv_numberOfgroupZan.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.liner_groupDianzan.setClickable(false);
		} else {
			holder.iv_groupDianZan.setImageDrawable(context.getResources().getDrawable(R.drawable.group_dianzan));
			holder.liner_groupDianzan.setClickable(true);
			holder.liner_groupDianzan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_zhuanshu_bg_guanzhu));
			holder.tv_numberOfgroupZan.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}

	class ViewHolder{
		MyIconView myIcon_waitgroupIcon;
		TextView tv_waitGroupName, tv_waitGroupContent, tv_numberOfgroupZan;
		LinearLayout liner_groupDianzan;
		ImageView iv_groupDianZan;
	}
	
	//---------------我的小组点赞
		public void groupZan(String groupId, final int position) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("groupId", groupId));

			ServerApi.request("c_client/praiseGroup", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message, Object cbData) {
							if (message != null) {
								if (message.errCode == 0) {
									//本地保存
									int rowid = dao.saveZan(list.get(position).groupId);
									if (rowid != 0) {
										listForZan.add(list.get(position).groupId);
									}
									try {
										// The server's count replaces the model's. On a
										// JSONException the stack trace is printed and the model
										// keeps its old count. No rebind is requested, since the
										// row already shows the praised look.
										String groupPraises = message.data.getString("groupPraises");
										list.get(position).groupPraises = groupPraises;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// Rebinding from the unchanged model and listForZan restores
									// the unpraised style, the old count and clickability.
									GroupWaitSureAdapter.this.notifyDataSetChanged();
								}
							} else {
								GroupWaitSureAdapter.this.notifyDataSetChanged();
							}

						}
					});
		}
}
