/*
 * Builds the rows of a list of collected posts, each showing the first ten characters of the
 * publish time, the post text with smileys, the comment count, the first picture if there is one,
 * and a source label. Two static fields are shared by every instance: isShow switches the
 * selection panel on all rows, and postIdList holds the ids of the posts the user has marked. A
 * change to either shows on screen only when getView runs again. A row of source type 5 gets its
 * label from getGroupInfo, which tags the label view so that a reply arriving after the view was
 * reused is dropped.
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
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionForTopicAdapter extends BaseAdapter {
	//是否显示勾选框
	public static boolean isShow = false;		 
	//收藏的文章的id
	public static List<String> postIdList = new ArrayList<String>();
	
	private Context context;
	private List<PostAllInfo> list;
	
	public CollectionForTopicAdapter(Context context,List<PostAllInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collectionforcard, null);
		}
		final TextView tv_postTime = ViewHolder.get(convertView, R.id.tv_postTime);
		final TextView tv_postComefrom = ViewHolder.get(convertView, R.id.tv_postComefrom);
		final TextView tv_postTitle = ViewHolder.get(convertView, R.id.tv_postTitle);
		final TextView tv_numOfPostComments = ViewHolder.get(convertView, R.id.tv_numOfPostComments);
		final ImageView iv_postIcon = ViewHolder.get(convertView, R.id.iv_postIcon);
		final RelativeLayout rel_collectPost = ViewHolder.get(convertView,
				R.id.rel_collectPost);
		final ImageView iv_isChooseDeletePost = ViewHolder.get(convertView, R.id.iv_isChooseDeletePost);
		final ImageView iv_noChooseDeletePost = ViewHolder.get(convertView, R.id.iv_noChooseDeletePost);
		rel_collectPost.setTag(position);
		final int currentPosition = position;
				
		// Needs a publish time of at least ten characters; a shorter string makes substring throw.
		tv_postTime.setText(list.get(position).getPostPublishTime().substring(0, 10));
		SmileUtils.textViewShowSmile(context,tv_postTitle, list.get(position).getPostContent());
		tv_numOfPostComments.setText(list.get(position).getPostComments());
		// A marked row shows iv_noChooseDeletePost and hides iv_isChooseDeletePost. The state is
		// rebuilt from postIdList on each bind because the view may be a reused one.
		if (postIdList.contains(list.get(position).getPostId())) {
			iv_isChooseDeletePost.setVisibility(View.GONE);
			iv_noChooseDeletePost.setVisibility(View.VISIBLE);
		}else {
			iv_isChooseDeletePost.setVisibility(View.VISIBLE);
			iv_noChooseDeletePost.setVisibility(View.GONE);
		}
		if (isShow) {
			rel_collectPost.setVisibility(View.VISIBLE);
		} else {
			rel_collectPost.setVisibility(View.GONE);
		}
		
		if (Integer.valueOf(rel_collectPost.getTag().toString()) == position) {
			// A new listener is attached on each bind and captures this bind's position, so a
			// reused view toggles the post it now shows. The id is added only from the unmarked
			// state and removed otherwise, so the list gains no repeats as long as the icons match
			// postIdList.
			rel_collectPost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (iv_isChooseDeletePost.getVisibility() == View.VISIBLE) {
						iv_isChooseDeletePost.setVisibility(View.GONE);
						iv_noChooseDeletePost.setVisibility(View.VISIBLE);
						postIdList.add(list.get(currentPosition).getPostId());
					}else{
						iv_isChooseDeletePost.setVisibility(View.VISIBLE);
						iv_noChooseDeletePost.setVisibility(View.GONE);
						postIdList.remove(list.get(currentPosition).getPostId());
					}
				}
			});
		}
		
		// Only the first picture is loaded. An empty picture list hides the icon so that a reused
		// view does not show another post's image.
		if (list.get(position).getPostPics().size() == 0) {
			iv_postIcon.setVisibility(View.GONE);
		}else {
			iv_postIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(list.get(position).getPostPics().get(0).getUrl(), iv_postIcon);
		}
		// Codes "1" to "4" map to fixed labels and "5" fetches the group name. The label is
		// cleared first, so any other value shows no text.
		tv_postComefrom.setText("");
		// Clearing the tag makes any group request still pending for the row this view showed
		// before fail its check in getGroupInfo, so that name cannot land on this row.
		tv_postComefrom.setTag(R.id.tv_postComefrom, null);
		if (list.get(position).getPostSourceType().equals("1")) {
			tv_postComefrom.setText("官方");
		}else if (list.get(position).getPostSourceType().equals("2")) {
			tv_postComefrom.setText("大咖");
		}else if (list.get(position).getPostSourceType().equals("3")) {
			tv_postComefrom.setText("蜜友");
		}else if (list.get(position).getPostSourceType().equals("4")) {
			tv_postComefrom.setText("星座");
		}else if (list.get(position).getPostSourceType().equals("5")) {
			getGroupInfo(list.get(position).getPostGroupId(),tv_postComefrom);
		}
		return convertView;
	}

	
	/**
	 * Requests the name of one group and writes it into textView when the reply arrives, if the
	 * view still shows that request. A null
	 * message or nonzero errCode leaves the text unchanged, and JSON errors are only printed.
	 */
	public void getGroupInfo(String groupId,final TextView textView){
		final List<String> groupIdsList = new ArrayList<String>();
		groupIdsList.add(groupId);
		textView.setTag(R.id.tv_postComefrom, groupId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// List.toString wraps the single id in brackets, so a group id of 42 is sent as [42].
		params.add(new BasicNameValuePair("groupIds",groupIdsList.toString()));
		ServerApi.request("group/groupAllInfo",
				params, null, new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message == null) {
							return;
						}
						// The check is by reference. The reply is used only while the tag still
						// holds the very String passed to this call, and getView clears or
						// replaces that tag when it binds the view again.
						if (textView.getTag(R.id.tv_postComefrom) != groupIdsList.get(0)) {
							return;
						}
						if (message.errCode == 0) {
							try {
								// The group is looked up under allInfos by its own id, so a reply
								// without that key throws JSONException and the label stays as
								// getView cleared it.
								JSONObject object = message.data.getJSONObject("allInfos");
								JSONObject objectInfo = object.getJSONObject(groupIdsList.get(0));
								FriendGroupInfo friendGroupInfo = new FriendGroupInfo();
								friendGroupInfo.loadData(objectInfo);
								textView.setText(friendGroupInfo.groupName);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
