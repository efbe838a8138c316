/*
 * Binds a list of group posts to recycled row views and handles each row's like, favourite, share
 * and fold actions. getView fills type, text, picture, reply time and counts at once, then
 * requests the owner's base info. The header (name, icon, level, age) is filled only if the row
 * still shows the same position when the reply comes back. Rows share mutable state: the hindTable
 * flags inside postInfoList, the locally liked post ids in listForZan, the favourite topic set in
 * MySelfInfo, and the OPType field, which must be set before collectPosts is called. Likes update
 * the row first and then notify the server; favourites change only after the server replies with
 * errCode 0.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOfGroupAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Read by position on every bind; the fold click rewrites the hindTable flag of every item in
	 * it, so changes are visible to whoever passed the list in.
	 */
	private List<PostAllInfo> postInfoList;
	/**
	 * Gets the bottom panel of each newly inflated row, once per inflation, so its size follows
	 * the number of row views created, not the number of posts.
	 */
	private List<LinearLayout> listForBottom = new ArrayList<LinearLayout>();
	/**
	 * Post ids liked on this device. It decides the like icon and whether the like panel is
	 * clickable, and it grows only when a local save succeeds.
	 */
	private List<String> listForZan;
	private PostZanDao dao;
	private String OPType;
	public PostOfGroupAdapter(Context context, List<PostAllInfo> postInfoList){
		this.context = context;
		this.postInfoList = postInfoList;
		dao = (PostZanDao)DatabaseManager.getDAO("PostZanDao");
		if(listForZan!=null){
			listForZan.clear();
		}
		// Loaded once here, so likes recorded by another adapter instance after construction are
		// not seen.
		listForZan = dao.getAllZanVideoid();
	}
	
	@Override
	public int getCount() {
		return postInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read postInfoList directly, so nothing here depends on getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Listeners created below capture this value; they are rebound on every bind, so a
		// recycled view's listeners always point at its latest position.
		final int currentPosition = position;
		
		ViewHolder viewHolder;
		// A new view is inflated only when nothing is recycled; the holder stored as the view's
		// tag saves the findViewById calls on later binds.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_postofgroup, null);
			viewHolder = new ViewHolder();
			viewHolder.myIv_postOfUserIcon = (MyIconView)convertView.findViewById(R.id.myIv_postOfUserIcon);
			viewHolder.tv_postOfUserName = (TextView)convertView.findViewById(R.id.tv_postOfUserName);
			viewHolder.tv_postOfAnswerTime = (TextView)convertView.findViewById(R.id.tv_postOfAnswerTime);
			viewHolder.iv_postOfUserLevel = (ImageView)convertView.findViewById(R.id.iv_postOfUserLevel);
			viewHolder.tv_postOfUserAge = (TextView)convertView.findViewById(R.id.tv_postOfUserAge);
			viewHolder.tv_postOfTitle = (TextView)convertView.findViewById(R.id.tv_postOfTitle);
			viewHolder.tv_postOfAppraise = (TextView)convertView.findViewById(R.id.tv_postOfAppraise);
			viewHolder.tv_postOfZanNumber = (TextView)convertView.findViewById(R.id.tv_postOfZanNumber);
			viewHolder.iv_postOfType = (ImageView)convertView.findViewById(R.id.iv_postOfType);
			viewHolder.iv_postOfIcon = (ImageView)convertView.findViewById(R.id.iv_postOfIcon);
			viewHolder.iv_isShowTable = (ImageView)convertView.findViewById(R.id.iv_isShowTable);
			viewHolder.iv_postOfZan = (ImageView)convertView.findViewById(R.id.iv_postOfZan);
			viewHolder.iv_postOfCollect = (ImageView)convertView.findViewById(R.id.iv_postOfCollect);
			viewHolder.liner_postOfZan = (LinearLayout)convertView.findViewById(R.id.liner_postOfZan);
			viewHolder.liner_postOfCollect = (LinearLayout)convertView.findViewById(R.id.liner_postOfCollect);
			viewHolder.liner_postOfShare = (LinearLayout)convertView.findViewById(R.id.liner_postOfShare);
			viewHolder.liner_clickTable = (LinearLayout)convertView.findViewById(R.id.liner_clickTable);
			viewHolder.linear_mituan = (LinearLayout)convertView.findViewById(R.id.linear_mituan);
			convertView.setTag(viewHolder);
			listForBottom.add(viewHolder.liner_clickTable);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.linear_mituan.setBackgroundResource(R.drawable.selflevelbg);
		//给所有的控件设置tag
		viewHolder.liner_postOfZan.setTag(position);
		viewHolder.liner_postOfCollect.setTag(position);
		viewHolder.liner_postOfShare.setTag(position);
		viewHolder.iv_isShowTable.setTag(position);
		final ViewHolder holder = viewHolder;
		 //获取userid列表
		 final List<String> otherIdList = new ArrayList<String>();
		 otherIdList.add( postInfoList.get(position).getPostOwner());
		 // post参数
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 // The id list is sent as its toString form, so an owner id u1 goes out as [u1].
		 params.add(new BasicNameValuePair("userIds", otherIdList.toString()));
		 //用户信息
		 ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler(){
				@Override
				public void handleMessage(ApiMessage message, Object cbData) {
					// Only a non-null message with errCode 0 touches the row; anything else leaves
					// the header as it is.
					if(message!=null&&message.errCode==0){
						try {
							JSONObject baseInfos = message.data.getJSONObject("baseInfos");
							// baseInfos is keyed by user id; if the owner's key is absent
							// getJSONObject throws, and the catch below swallows it.
							JSONObject userInfo = baseInfos.getJSONObject(otherIdList.get(0));
							final OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
							otherBaseInfo.loadData(userInfo);
							// The list may have been emptied while the request was in flight, or the
							// view reused for another row. Either case skips the update.
							if(postInfoList.size()!=0&&(Integer)holder.iv_isShowTable.getTag()==currentPosition){
								//给创建人信息赋值
								if(postInfoList.get(currentPosition).getIsHideName().equals("0")){//不隐藏名字
									// An empty smallIcon falls back to the bundled default head
									// image instead of asking ImageLoader for an empty URL.
									if(!otherBaseInfo.smallIcon.equals("")){
										ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon, holder.myIv_postOfUserIcon);//用户头像
									}else{
										holder.myIv_postOfUserIcon.setImageResource(R.drawable.my_head);
									}
									holder.tv_postOfUserName.setText(otherBaseInfo.nickName);//用户昵称
									//等级
									 int resourceId = LevelUtil.getLevelBackgroundResource(otherBaseInfo.lv);
									 holder.iv_postOfUserLevel.setImageResource(resourceId);
									String brithday = otherBaseInfo.birthDay;//用户年龄
									if(!brithday.equals("")){
										// Age uses only the first four characters of birthDay as
										// the year: age = current year minus that year, so a
										// birthday later this year is already counted.
										String year = brithday.substring(0, 4);
										int currentYear = Calendar.getInstance().get(Calendar.YEAR); 
										// showBirthDay "0" shows the number of years; any other
										// value shows the privacy text instead.
										if(otherBaseInfo.showBirthDay.equals("0")){
											holder.tv_postOfUserAge.setText((currentYear-Integer.valueOf(year))+"岁");
										}else{
											holder.tv_postOfUserAge.setText("保密");
										}
									}else{
										holder.tv_postOfUserAge.setText("");
									}
										//点击头像查看用户信息
										holder.myIv_postOfUserIcon.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Tapping your own avatar does nothing. Without
												// loaded own data, UserIsLoading is created instead
												// of opening the profile.
												if(MySelfInfo.getInstance().isbHasData()){
													if(!MySelfInfo.getInstance().getUserId().equals(otherBaseInfo.userId)){
														Intent intent = new Intent(context, OtherMiInfoActivity.class);
														intent.putExtra("userId", otherBaseInfo.userId);
														context.startActivity(intent);
													}
												}else{
													new UserIsLoading(context);
												}
											}
										});
								}else{//隐藏名字
									// The anonymous branch hides icon and name but still shows the
									// owner's real level and age.
									holder.myIv_postOfUserIcon.setImageResource(R.drawable.icon_hindename);
									holder.tv_postOfUserName.setText("匿名");
									//等级
									 int resourceId = LevelUtil.getLevelBackgroundResource(otherBaseInfo.lv);
									 holder.iv_postOfUserLevel.setImageResource(resourceId);
									String brithday = otherBaseInfo.birthDay;//用户年龄
									holder.myIv_postOfUserIcon.setClickable(false);
									if(!brithday.equals("")){
										String year = brithday.substring(0, 4);
										int currentYear = Calendar.getInstance().get(Calendar.YEAR); 
										if(otherBaseInfo.showBirthDay.equals("0")){
											holder.tv_postOfUserAge.setText((currentYear-Integer.valueOf(year))+"岁");
										}else{
											holder.tv_postOfUserAge.setText("保密");
										}
									}else{
										holder.tv_postOfUserAge.setText("");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		 });
		
		//帖子类型
		if(postInfoList.get(position).getPostType().equals("3")){
			holder.iv_postOfType.setImageResource(R.drawable.icon_hot);
			holder.iv_postOfType.setVisibility(View.VISIBLE);
		}else if(postInfoList.get(position).getPostType().equals("2")){
			holder.iv_postOfType.setImageResource(R.drawable.icon_jing);
			holder.iv_postOfType.setVisibility(View.VISIBLE);
		}else if(postInfoList.get(position).getPostType().equals("4")){
			holder.iv_postOfType.setImageResource(R.drawable.icon_up);
			holder.iv_postOfType.setVisibility(View.VISIBLE);
		}else{
			holder.iv_postOfType.setVisibility(View.INVISIBLE);
		}
		//帖子标题
		String content = postInfoList.get(position).getPostContent();
		// SmileUtils renders the content with its smiley handling; the post content, not the
		// title, is shown in the title view.
		SmileUtils.textViewShowSmile(context, holder.tv_postOfTitle, content);

		//帖子图片
		if(postInfoList.get(position).getPostPics().size()!=0){
			// Only a first picture with pic type "2" is shown. Other types and posts without
			// pictures collapse the image with GONE.
			if("2".equals(postInfoList.get(position).getPostPics().get(0).getPicType())){
				holder.iv_postOfIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(postInfoList.get(position).getPostPics().get(0).getUrl(), holder.iv_postOfIcon);
			}else{//其他类型
				holder.iv_postOfIcon.setVisibility(View.GONE);
			}
		}else{
			holder.iv_postOfIcon.setVisibility(View.GONE);
		}
		//最新回复
		if(postInfoList.get(position).getPostRecentReplyTime().equals("0")){
			holder.tv_postOfAnswerTime.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_postOfAnswerTime.setVisibility(View.VISIBLE);
			holder.tv_postOfAnswerTime.setText(DateUtil.getData(postInfoList.get(position).getPostRecentReplyTime()));
		}
		//评论数
		int commentNum = Integer.valueOf(postInfoList.get(position).getPostComments());
		if(commentNum>9999){
			holder.tv_postOfAppraise.setText(Double.valueOf(commentNum / 10000.0)+"万");
		}else{
			holder.tv_postOfAppraise.setText(commentNum+"");
		}
	
		//点赞数
		if(Integer.valueOf(postInfoList.get(position).getPostPraises())>99){
			holder.tv_postOfZanNumber.setText("99+");
		}else{
			holder.tv_postOfZanNumber.setText(postInfoList.get(position).getPostPraises());
		}
		//收藏
		if(MySelfInfo.getInstance().isbHasData()){
			if(MySelfInfo.getInstance().getFavTopics().contains(postInfoList.get(position).getPostId())){
				holder.iv_postOfCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
			}else{
				holder.iv_postOfCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
			}
		}
		//点击折叠
		holder.iv_isShowTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The position is read from the holder's tag at click time, so a recycled view
				// folds the post it shows now.
				int position = (Integer)holder.iv_isShowTable.getTag();
				Log.i("vvv--vvvv",postInfoList.get(position).isHindTable()+"");
				boolean ishind = postInfoList.get(position).isHindTable();//点击的当前状态
				
				//恢复所有的状态为true
				for(int i=0;i<postInfoList.size();i++){
					postInfoList.get(i).setHindTable(true);
				}
				
				//改变点击的当前位置的状态
				if(ishind){
					postInfoList.get(position).setHindTable(false);//原true现false
				}else{
					postInfoList.get(position).setHindTable(true);
				}
				// The redraw runs getView again for visible rows, which shows or hides
				// liner_clickTable from the updated flags.
				notifyDataSetChanged();
			}
		});
		
		//底部赞 和 评论
		if(postInfoList.get(position).isHindTable()){
			holder.liner_clickTable.setVisibility(View.GONE);
		}else{
			holder.liner_clickTable.setVisibility(View.VISIBLE);
		}
		
		//点赞功能
		if((Integer)holder.liner_postOfZan.getTag() == position){
			holder.liner_postOfZan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i=0;i<listForZan.size();i++){
					}
					// A post already in listForZan is ignored, so a like is counted at most once
					// per device.
					if(!listForZan.contains(postInfoList.get(currentPosition).getPostId())){
						holder.iv_postOfZan.setImageResource(R.drawable.zan);
						// The count is raised before the server confirms: "99" becomes 100, which
						// is stored back as "100" and shown as "99+".
						int zanNum = Integer.valueOf(postInfoList.get(currentPosition).getPostPraises())+1;
						postInfoList.get(currentPosition).setPostPraises(zanNum + "");
						if(zanNum<=99){
							holder.tv_postOfZanNumber.setText(zanNum+"");
						}else{
							holder.tv_postOfZanNumber.setText("99+");
						}
						holder.liner_postOfZan.setClickable(false);
						// saveZan returns a non-zero id on success; only then is the post added to
						// listForZan. The server request below is sent either way.
						int id = dao.saveZan(postInfoList.get(currentPosition).getPostId());
						if(id!=0){
							listForZan.add(postInfoList.get(currentPosition).getPostId());
						}
						// The praise reply is ignored, so a server failure does not undo the
						// raised count or the stored like.
						zanPostXZ(postInfoList.get(currentPosition).getPostId());
					}
				}
			});
			// Recycled views must reset both icon and clickability here, or a liked row's disabled
			// state would carry over to an unliked post.
			if(listForZan.contains(postInfoList.get(position).getPostId())){
				holder.iv_postOfZan.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
				holder.liner_postOfZan.setClickable(false);
			}else{
				holder.iv_postOfZan.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
				holder.liner_postOfZan.setClickable(true);
			}
		}
		//收藏功能
		if((Integer)holder.liner_postOfCollect.getTag() == position){
			holder.liner_postOfCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!MySelfInfo.getInstance().isbHasData()){
						new UserIsLoading(context);
					}else{
						// The post comes from the holder's tag at click time, and membership in
						// the favourite set decides remove versus add.
						if(MySelfInfo.getInstance().getFavTopics().contains(postInfoList.get((Integer)holder.liner_postOfCollect.getTag()).getPostId())){
							// OPType is an adapter field, not a parameter. "2" removes the
							// favourite and "1" adds it. collectPosts sends it and keeps a copy
							// for when the response arrives.
							OPType = "2";
							collectPosts(postInfoList.get((Integer)holder.liner_postOfCollect.getTag()).getPostId(), holder);
						}else{
							OPType = "1";
							collectPosts(postInfoList.get((Integer)holder.liner_postOfCollect.getTag()).getPostId(), holder);
						}
					}
				}
			});
		}
		//分享
		if((Integer)holder.liner_postOfShare.getTag() == position){
			holder.liner_postOfShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The web share link is used only when StaticVariable.webShareUrl is
					// non-empty; the post id is then appended as a query parameter.
					String webUrl = "http://www.baidu.com";
					if(!TextUtils.isEmpty(StaticVariable.webShareUrl)){
						webUrl = StaticVariable.webShareUrl+"userPost.html?postId="+postInfoList.get(currentPosition).getPostId();
					}
					String title = postInfoList.get(currentPosition).getPostContent();
					String content = "";
					String imagePath = "/sdcard/蜜活/me/defalut.png";
					// The first picture's URL, whatever its type, replaces the default image path
					// when the post has pictures.
					if(postInfoList.get(currentPosition).getPostPics().size()!=0){
						imagePath	= postInfoList.get(currentPosition).getPostPics().get(0).getUrl();
					}
					String titleUrl = postInfoList.get(currentPosition).getPostTitle();
					BaseSDKProxy.startShare(context, webUrl, title, content, imagePath, titleUrl);
					// The share counter is bumped right after startShare returns, not after the
					// share completes.
					CommonShare.ShareTimes();
				}
			});
		}
		
		
		return convertView;
	}

	/**
	 * Views of one row layout, found once per inflation and reused through the view's tag.
	 */
	class ViewHolder{
		ImageView iv_postOfUserLevel;//等级
		TextView tv_postOfUserAge;//年龄
	    MyIconView myIv_postOfUserIcon;
	 	TextView tv_postOfUserName;
		TextView tv_postOfAnswerTime;
		TextView tv_postOfTitle;
		TextView tv_postOfAppraise;//评论
		TextView tv_postOfZanNumber;//赞
		LinearLayout liner_postOfZan;//底部对应的赞
		LinearLayout liner_postOfCollect;//底部对应的收藏
		LinearLayout liner_postOfShare;//底部对应的分享
		ImageView iv_postOfType;//帖子类型
		ImageView iv_postOfIcon;//图片
		ImageView iv_isShowTable;//展开与隐藏
		LinearLayout liner_clickTable;//是否展开与隐藏的控件
		ImageView iv_postOfZan;//底部对应的赞
		ImageView iv_postOfCollect;//底部对应的收藏
		LinearLayout linear_mituan;
	}
	
	
	//收藏帖子
	public void collectPosts(final String postId,final ViewHolder viewHolder){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		final String opType = OPType;
		 params.add(new BasicNameValuePair("topicId", postId));
		 params.add(new BasicNameValuePair("OPType", OPType));
		 
		 ServerApi.request("c_client/collectionTopicOP", params, null, new ServerApi.IApiMessageHandler(){
				@Override
				public void handleMessage(ApiMessage message, Object cbData) {
					if(message!=null){
						// With errCode 0 the local favourite set and the icon follow the operation
						// sent; a non-zero code leaves both unchanged.
						if(message.errCode==0){
							//取消收藏的讨论贴
							if("2".equals(opType)){
								Log.i("--collectVideos-->", "2222");
								// Keeping MySelfInfo's favourite set in sync lets the next bind
								// and the next click choose the right icon and operation.
								MySelfInfo.getInstance().getFavTopics().remove(postId);
								viewHolder.iv_postOfCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
							//收藏的讨论贴
							}else if("1".equals(opType)){
								Log.i("--collectVideos-->", "1111");
								MySelfInfo.getInstance().getFavTopics().add(postId);
								viewHolder.iv_postOfCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
							}
						}else{
							int errorCode = message.errCode;
						}
					}
				}
		 });
	}
	/**
	 * 帖子点赞接口
	 * @param videoId
	 */
	private void zanPostXZ(String videoId){
		// The post id is sent under the key postId.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", videoId));
		ServerApi.request("post/praise", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			}
		});
	}
	/**
	 *  隐藏掉所有子项的底部
	 */
	private void hindAllItemBottom(){
		// Hides every recorded panel, including views now recycled to other positions. The
		// hindTable flags are left as they are, so the next getView shows panels again according
		// to those flags.
		for(int i=0;i<listForBottom.size();i++){
			listForBottom.get(i).setVisibility(View.GONE);
		}
	}
}
