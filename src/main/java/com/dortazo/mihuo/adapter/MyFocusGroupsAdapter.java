/*
 * Binds the groups the user follows to item_mygroup rows, then fetches how many posts are new
 * since the user last entered each group and the text of that group's latest post. getView fills
 * the fixed fields first. getDaoList then looks up the stored last-entry time, and only when one
 * exists does getGroupPostInfo ask the server. Its reply may lead on to getPostInfo. Both replies
 * can arrive after the row has been recycled, so the row's ViewHolder carries the group id it
 * shows now, and each reply writes only while that id still matches.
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
 * 我关注的小组
 *
 */
public class MyFocusGroupsAdapter extends BaseAdapter{
	
	private EnterGroupLasttimeDao dao;
	private List<GroupLastTime> listForLastTime;
	
	private Context context;
	private List<FriendGroupInfo> list;
	
	public MyFocusGroupsAdapter(Context mContext,List<FriendGroupInfo> mList){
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
			// The ViewHolder constructor tags the view with itself, so the getTag below returns
			// the holder for new and recycled rows alike.
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		// Set before any request starts, so replies from an earlier binding of this recycled row
		// see a different id and leave the views alone.
		holder.groupId = list.get(position).groupId;
		// A recycled row still shows the previous group's badge and preview, so both are cleared
		// until the new replies arrive.
		holder.liner_showMesgNumber.setVisibility(View.GONE);
		holder.tv_groupIndroduce.setText("");
		
		ImageLoader.getInstance().displayImage(list.get(position).groupIcon, holder.iv_groupIcon);
		holder.tv_myGroupName.setText(list.get(position).groupName);
		
		holder.tv_myGroupFocus.setText(list.get(position).groupFocus+ "人围观");
		
		// An empty string means no stored entry time for this group, so no new-post count is
		// requested and the badge stays hidden.
		if(!getDaoList(list.get(position).groupId).equals("")){
			getGroupPostInfo(list.get(position).groupId,getDaoList(list.get(position).groupId),holder);
		}else{
			holder.liner_showMesgNumber.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		String groupId;
		MyIconView iv_groupIcon;
		TextView tv_myGroupName;
		TextView tv_myGroupFocus;
		TextView tv_groupIndroduce;
		TextView tv_showMesgNumber;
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
	 * Returns the stored last-entry time for groupid by scanning every record from
	 * EnterGroupLasttimeDao, or "" when none matches; if ids repeat, the first match wins.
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
		// The reply's newPostNum drives the badge, and a lastPostId other than "0" leads to
		// getPostInfo for the preview text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupid));
		params.add(new BasicNameValuePair("lastTime", lastTime));
		ServerApi.request("group/getPostInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// Drops failed replies and replies that arrive after the holder has been
						// rebound to another group.
						if (message != null && message.errCode == 0 && groupid.equals(holder.groupId)) {
							try {			
								String newPostNum = message.data
										.getString("newPostNum");
								final String lastPostId = message.data
										.getString("lastPostId");
								// Zero is tested as text; above 99 the badge shows 爆 instead, e.g.
								// "150" shows 爆 and "7" shows 7.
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
								// A lastPostId of "0" is taken to mean there is no latest post, so
								// no second request is made.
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
		List<String> postIdList = new ArrayList<String>();
		postIdList.add(lastPostId);
		// Captures the id the holder shows now, so the reply is applied only if the row still
		// shows that group.
		final String groupId = holder.groupId;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// List.toString wraps the single id in brackets, e.g. id 42 is sent as "[42]".
		params.add(new BasicNameValuePair("postIds",postIdList.toString()));
		ServerApi.request("post/postBaseInfo", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null && message.errCode == 0 && groupId != null && groupId.equals(holder.groupId)) {
					try {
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
