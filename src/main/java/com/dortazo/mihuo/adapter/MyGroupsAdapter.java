/*
 * Fills item_mygroup rows for the user's own groups with icon, name and follower count. Where a
 * last-entry time is stored locally, each row also gets a server-supplied count of new posts and
 * the text of the latest post. getView binds the fixed fields and records the group id on the
 * row's ViewHolder, then getDaoList supplies the time that getGroupPostInfo sends. That reply sets
 * the badge and may start getPostInfo, whose reply sets the preview text on the same holder.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.dao.EnterGroupLasttimeDao;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.GroupLastTime;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的小组
 *
 */
public class MyGroupsAdapter extends BaseAdapter{
	
	/**
	 * Fetched again from DatabaseManager on each getDaoList call.
	 */
	private EnterGroupLasttimeDao dao;
	/**
	 * Replaced by a full query result each time getDaoList runs.
	 */
	private List<GroupLastTime> listForLastTime;
	private Context context;
	private List<FriendGroupInfo> list;
	
	public MyGroupsAdapter(Context mContext,List<FriendGroupInfo> mList){
		this.context = mContext;
		this.list = mList;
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_mygroup, null);
			// Building the holder also tags the view with it, and the getTag below relies on that.
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		
		ImageLoader.getInstance().displayImage(list.get(position).groupIcon, holder.iv_groupIcon);
		holder.tv_myGroupName.setText(list.get(position).groupName);
		
		holder.tv_myGroupFocus.setText(list.get(position).groupFocus+ "人围观");
		// Cleared so a recycled row does not keep the previous group's post text while the request
		// is pending.
		holder.tv_groupIndroduce.setText("");
		// Recorded on the holder so the getGroupPostInfo reply can tell whether the row still
		// shows this group.
		holder.groupId = list.get(position).groupId;
		
		// getDaoList runs twice here, and each run reads every stored record; "" means this group
		// has no stored time.
		if(!getDaoList(list.get(position).groupId).equals("")){
			getGroupPostInfo(list.get(position).groupId,getDaoList(list.get(position).groupId),holder);
		}else{
			holder.liner_showMesgNumber.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		MyIconView iv_groupIcon;
		TextView tv_myGroupName;
		TextView tv_myGroupFocus;
		TextView tv_groupIndroduce;
		TextView tv_showMesgNumber;
		/**
		 * Group id bound to this row; rewritten on every getView.
		 */
		String groupId;
		LinearLayout liner_showMesgNumber;
		
		public ViewHolder(View view){
			iv_groupIcon = (MyIconView) view.findViewById(R.id.iv_groupIcon);
			tv_myGroupName = (TextView) view.findViewById(R.id.tv_myGroupName);
			tv_myGroupFocus = (TextView) view.findViewById(R.id.tv_myGroupFocus);
			tv_groupIndroduce = (TextView) view.findViewById(R.id.tv_groupIndroduce);
			tv_showMesgNumber = (TextView) view.findViewById(R.id.tv_showMesgNumber);
			liner_showMesgNumber = (LinearLayout) view.findViewById(R.id.liner_showMesgNumber);
			view.setTag(this);
		}
		
	}
	
	/**
	 * Linear scan over all last-entry records; returns the first matching time, or "" when groupid
	 * has none.
	 */
	public String getDaoList(String groupid) {
		dao = (EnterGroupLasttimeDao) DatabaseManager
				.getDAO(EnterGroupLasttimeDao.class.getSimpleName());
		if(listForLastTime != null) {
			listForLastTime.clear();
		}
		listForLastTime = dao.getAllGroupTime();
			
		for(int i=0;i<listForLastTime.size();i++){
			if(listForLastTime.get(i).getGroupId().equals(groupid)){
				return listForLastTime.get(i).getEnterLastTime();
			}
		}
		return "";		
	}
	/**
	 * 读取小组消息
	 */
	public void getGroupPostInfo(final String groupid, String lastTime,
			final ViewHolder holder) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupid));
		params.add(new BasicNameValuePair("lastTime", lastTime));
		// The handler updates the holder passed in at request time, if it still shows the same group.
		ServerApi.request("group/getPostInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0 && groupid.equals(holder.groupId)) {
							try {			
								String newPostNum = message.data
										.getString("newPostNum");
								final String lastPostId = message.data
										.getString("lastPostId");
								// For example, "0" makes the badge INVISIBLE, which keeps its
								// space, "35" shows 35, and any count over 99 shows 爆.
								if(!newPostNum.equals("0")){
									holder.liner_showMesgNumber.setVisibility(View.VISIBLE);
									if(Integer.valueOf(newPostNum)>99){
										holder.tv_showMesgNumber.setText("爆");
									}
									else{
										holder.tv_showMesgNumber.setText(newPostNum);
									}
								}else{
									holder.liner_showMesgNumber.setVisibility(View.INVISIBLE);
								}
								// "0" stands for no latest post here, so the preview text stays
								// empty.
								if(!lastPostId.equals("0")){
									getPostInfo(lastPostId,holder);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * 读取最后一条帖子信息
	 */
	public void getPostInfo(final String lastPostId,final ViewHolder holder) {
		// The single id goes into a list so that its toString yields the bracketed form, e.g.
		// "[42]".
		List<String> postIdList = new ArrayList<String>();
		postIdList.add(lastPostId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds",postIdList.toString()));
		ServerApi.request("post/postBaseInfo", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null && message.errCode == 0) {
					try {
						// Post info sits under baseInfos, keyed by the requested id; a missing key
						// ends in the logged JSONException and leaves the text empty.
						JSONObject baseInfos  = message.data.getJSONObject("baseInfos");
						JSONObject post = baseInfos.getJSONObject(lastPostId);
						String postContent = post.getString("postContent");
						holder.tv_groupIndroduce.setText(postContent);
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
			}
		});
	}

}
