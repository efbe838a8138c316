/*
 * Lists collected posts and, in edit mode, lets the user tick posts for deletion. The static
 * isShow flag turns every row's selection area on or off. The static postIdList holds the ticked
 * post ids, and each binding reads it, so recycled rows show the right state. Each row shows the
 * date, title, comment count, first picture and a source label. For group posts, getGroupInfo
 * fetches the group name asynchronously and applies it only if the view is still bound to that
 * group.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionForCardAdapter extends BaseAdapter {
	private Context context;
	private List<PostAllInfo> list;
	/**
	 * Static, so every instance shares it; rows pick up a change only when they are bound again.
	 */
	public static  boolean isShow = false ;
	/**
	 * Ids of posts ticked for deletion; static and shared by every instance, and nothing here
	 * clears it.
	 */
	public static List<String> postIdList  =  new ArrayList<String>() ;
	public CollectionForCardAdapter(Context context, List<PostAllInfo> list) {
		this.context = context;

		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_collectionforcard, null);
		}
		TextView tv_postTime = ViewHolder.get(convertView, R.id.tv_postTime);
		TextView tv_postComefrom = ViewHolder.get(convertView,
				R.id.tv_postComefrom);
		TextView tv_postTitle = ViewHolder.get(convertView, R.id.tv_postTitle);
		TextView tv_numOfPostComments = ViewHolder.get(convertView,
				R.id.tv_numOfPostComments);
		ImageView iv_postIcon = ViewHolder.get(convertView, R.id.iv_postIcon);
		RelativeLayout rel_collectPost = ViewHolder.get(convertView,
				R.id.rel_collectPost);
 
		
		final ImageView iv_isChooseDeletePost = ViewHolder.get(convertView,
				R.id.iv_isChooseDeletePost);

		final ImageView iv_noChooseDeletePost = ViewHolder.get(convertView,
				R.id.iv_noChooseDeletePost);
 
		rel_collectPost.setTag(position) ; 
		final  int currentPosition = position ;
		// The publish time must have at least ten characters; for a "yyyy-MM-dd HH:mm:ss" value
		// this keeps the "yyyy-MM-dd" part.
		tv_postTime.setText(list.get(position).getPostPublishTime().substring(
				0, 10));
		tv_postTitle.setText(list.get(position).getPostTitle());
		tv_numOfPostComments.setText(list.get(position).getPostComments());
		// A post in postIdList shows iv_noChooseDeletePost; an unticked post shows
		// iv_isChooseDeletePost.
		if(postIdList.contains(list.get(position).getPostId())){
			iv_isChooseDeletePost.setVisibility(View.GONE) ;
			iv_noChooseDeletePost.setVisibility(View.VISIBLE) ;
		 	
		}else{
			iv_isChooseDeletePost.setVisibility(View.VISIBLE) ;
			iv_noChooseDeletePost.setVisibility(View.GONE) ;
		}
		
	 if(isShow){
		 rel_collectPost.setVisibility(View.VISIBLE) ;
	 }else{
		 rel_collectPost.setVisibility(View.GONE) ;
	 }
		
		// The tag was set to position above, so this always holds and each binding installs a
		// listener for the current position.
		if(Integer.valueOf(rel_collectPost.getTag().toString())==position){
			rel_collectPost.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// The image now visible decides the toggle, and postIdList is updated to
					// match; remove drops one occurrence of the id.
					if(iv_isChooseDeletePost.getVisibility()==View.VISIBLE){
						iv_isChooseDeletePost.setVisibility(View.GONE) ;
						iv_noChooseDeletePost.setVisibility(View.VISIBLE) ;
						postIdList.add(list.get(currentPosition).getPostId())  ; 
						
					}else{
						iv_isChooseDeletePost.setVisibility(View.VISIBLE) ;
						iv_noChooseDeletePost.setVisibility(View.GONE) ;
						postIdList.remove( list.get(currentPosition).getPostId()) ;
					}
				}
			});
		}
		
		// Only the first picture is shown; a post with no pictures hides the image view.
		if (list.get(position).getPostPics().size() == 0) {
			iv_postIcon.setVisibility(View.GONE);
		} else {
			iv_postIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					list.get(position).getPostPics().get(0).getUrl(),
					iv_postIcon);
		}

		// Clearing the tag stops a pending group lookup from an earlier binding from writing its
		// name here. Types "1" to "4" get fixed labels, "5" starts a lookup, and any other value
		// leaves the recycled view's old text.
		tv_postComefrom.setTag(R.id.tv_postComefrom, null);
		if (list.get(position).getPostSourceType().equals("1")) {
			tv_postComefrom.setText("官方");
		} else if (list.get(position).getPostSourceType().equals("2")) {
			tv_postComefrom.setText("大咖");

		} else if (list.get(position).getPostSourceType().equals("3")) {

			tv_postComefrom.setText("蜜友");

		} else if (list.get(position).getPostSourceType().equals("4")) {
			tv_postComefrom.setText("星座");
		} else if (list.get(position).getPostSourceType().equals("5")) {

			getGroupInfo(list.get(position).getPostGroupId(), tv_postComefrom);

		}
		return convertView;
	}

	public void getGroupInfo(String groupId, final TextView textView) {

		// The request takes a list of ids, so one id is wrapped and sent in its toString form, for
		// example "[g1]".
		final List<String> groupIdsList = new ArrayList<String>();
		groupIdsList.add(groupId);
		// The tag records which group this view is waiting for, and the label stays blank until
		// the response arrives.
		textView.setTag(R.id.tv_postComefrom, groupId);
		textView.setText("");
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("groupIds", groupIdsList.toString()));

		ServerApi.request("group/groupAllInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								try {
									JSONObject allInfos = message.data
											.getJSONObject("allInfos");
									JSONObject jsonObject = allInfos
											.getJSONObject(groupIdsList.get(0));
									FriendGroupInfo friendGroupInfo = new FriendGroupInfo();
									friendGroupInfo.loadData(jsonObject);
									// The row may have been reused for another post while the
									// request was pending, so the name is applied only if the tag
									// still matches.
									if (groupIdsList.get(0).equals(textView.getTag(R.id.tv_postComefrom))) {
										textView.setText(friendGroupInfo.groupName);
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}
							}
						}
					}
				});

	}

}
