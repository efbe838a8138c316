/*
 * Binds a list of posts to rows that show the poster's profile, a cover picture, the title with
 * smileys, the last reply time and a bottom bar with comment, praise, collect and share actions.
 * Each getView call also starts a request for the poster's base info and fills the profile part
 * when the reply arrives, but only if the row still shows the same position. Praised post ids are
 * loaded from the local PostZanDao once in the constructor and checked on every bind. The
 * favourite set in MySelfInfo decides the collect icon and is updated after a successful collect
 * request. Each PostInfo's hide flag controls whether its bottom bar is open, and at most one row
 * is open after any click.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密友列表的适配器
 */
public class MipictextMiFriendsAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, showing the login prompt, starting the profile activity and
	 * sharing.
	 */
	private Context context;
	/**
	 * Posts supplied by the caller; the adapter reads them and also writes their hide flag and
	 * praise count back into them.
	 */
	private List<PostInfo> list;
	private List<LinearLayout> listForBottom=new ArrayList<LinearLayout>();
	private List<LinearLayout> listForMiddle=new ArrayList<LinearLayout>();
	private List<RelativeLayout> listForMiddleContainer=new ArrayList<RelativeLayout>();
	private List<ImageView> listForIsshowBottom=new ArrayList<ImageView>();
	/**
	 * Avatar options: the my_head drawable stands in while loading, for an empty URI and on
	 * failure, with memory and disk caching and RGB_565 bitmaps, which take two bytes per pixel.
	 */
	private DisplayImageOptions options; 
	/**
	 * Same settings as the avatar options, but with the no-picture drawable as the placeholder for
	 * post cover images.
	 */
	private DisplayImageOptions optionsForImage;
	private PostZanDao dao;
	/**
	 * Ids of posts already praised on this device, loaded once from the database and added to
	 * after each new praise.
	 */
	private List<String> listForZan;
	public MipictextMiFriendsAdapter(Context context,List<PostInfo> list) {
		super();
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.my_head).showImageForEmptyUri(R.drawable.my_head)
				.showImageOnFail(R.drawable.my_head).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsForImage = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.icon_nopictrue).showImageForEmptyUri(R.drawable.icon_nopictrue)
				.showImageOnFail(R.drawable.icon_nopictrue).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The DAO is looked up by name from DatabaseManager, so the string must match how it was
		// registered.
		dao = (PostZanDao)DatabaseManager.getDAO("PostZanDao");
		if(listForZan !=null){
			listForZan.clear();
		}
		listForZan  = dao.getAllZanVideoid();
	}
	
	/**
	 * A null list gives zero rows rather than an exception.
	 */
	public int getCount() {
		return list==null?0:list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or recycles a row, then rebinds every view from the post at this position, because a
	 * recycled row still carries the previous post's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mipictext_mifriends_list, null);

			holder.mifriends_icon = (MyIconView) convertView
					.findViewById(R.id.mifriends_icon);
			holder.mifriends_name = (TextView) convertView
					.findViewById(R.id.mifriends_name);
			holder.mifriends_level = (ImageView)convertView
					.findViewById(R.id.mifriends_level);
			holder.mipictext_middle = (LinearLayout) convertView
					.findViewById(R.id.mipictext_middle);
			holder.mipictext_middle_container = (RelativeLayout) convertView
					.findViewById(R.id.mipictext_middle_container);
			holder.mifriends_age = (TextView) convertView
					.findViewById(R.id.mifriends_age);
			holder.mifriends_replay_time = (TextView) convertView
					.findViewById(R.id.mifriends_replay_time);
			
			holder.mifriends_post_icon = (ImageView) convertView
					.findViewById(R.id.mifriends_post_icon);
			holder.mifriends_post_icon_bottom = (ImageView) convertView
					.findViewById(R.id.mifriends_post_icon_bottom);
			
			holder.mifriends_isShowBottom = (ImageView) convertView
					.findViewById(R.id.mifriends_isShowBottom);
			holder.mifriends_isShowBottom_container = (RelativeLayout) convertView
					.findViewById(R.id.mifriends_isShowBottom_container);
			
			holder.mifriends_content = (TextView) convertView
					.findViewById(R.id.mifriends_content);
			
			holder.bottom_container = (LinearLayout) convertView
					.findViewById(R.id.bottom_container);
			
			holder.mipictext_item_comment_forclick = (RelativeLayout) convertView
					.findViewById(R.id.mipictext_item_comment_forclick);
			holder.mipictext_item_comment_icon = (ImageView) convertView
					.findViewById(R.id.mipictext_item_comment_icon);
			holder.mipictext_item_comment_count = (TextView) convertView
					.findViewById(R.id.mipictext_item_comment_count);
			
			holder.mipictext_item_zan_forclick = (RelativeLayout) convertView
					.findViewById(R.id.mipictext_item_zan_forclick);
			holder.mipictext_item_zan_icon = (ImageView) convertView
					.findViewById(R.id.mipictext_item_zan_icon);
			holder.mipictext_item_zan_count = (TextView) convertView
					.findViewById(R.id.mipictext_item_zan_count);
			
			holder.mipictext_item_collect_forclick = (RelativeLayout) convertView
					.findViewById(R.id.mipictext_item_collect_forclick);
			holder.mipictext_item_collect_icon = (ImageView) convertView
					.findViewById(R.id.mipictext_item_collect_icon);
			
			holder.mipictext_item_share_forclick = (RelativeLayout) convertView
					.findViewById(R.id.mipictext_item_share_forclick);
			holder.mipictext_item_share_icon = (ImageView) convertView
					.findViewById(R.id.mipictext_item_share_icon);
			holder.image_type = (ImageView) convertView
					.findViewById(R.id.image_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copies let the anonymous listeners and the image callback below refer to this
		// position and holder.
		final int convertPosition = position;
		final ViewHolder convertHolder = holder;
		if (list != null) {
			// Backgrounds are reset on every bind so a recycled row does not keep a background set
			// elsewhere.
			holder.mipictext_middle.setBackgroundResource(R.drawable.round_all_white_ten);
			holder.mipictext_middle_container.setBackgroundResource(R.drawable.round_all_white_ten);
			// The name view's tag records which position the row now shows; the async profile
			// reply checks it before writing into the row.
			holder.mifriends_name.setTag(position);
			getMifriendsInfo(convertPosition,convertHolder);
			// Only the first picture is shown as the cover; with no pictures both the image and
			// its backing view are hidden.
			if(list.get(position).getPostPics().size()>0){
				holder.mifriends_post_icon.setVisibility(View.VISIBLE);
				holder.mifriends_post_icon_bottom.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(convertPosition).getPostPics().get(0), holder.mifriends_post_icon,optionsForImage,
						new ImageLoadingListener() {

							public void onLoadingStarted(String imageUri, View view) {
							}

							// A failed load hides the cover and its backing view, so the row looks
							// the same as one with no picture.
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								convertHolder.mifriends_post_icon.setVisibility(View.GONE);
								convertHolder.mifriends_post_icon_bottom.setVisibility(View.GONE);
							}

							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								convertHolder.mifriends_post_icon.setScaleType(ImageView.ScaleType.FIT_XY);
							}

							public void onLoadingCancelled(String imageUri, View view) {

							}
						}
				);
			}else{
				holder.mifriends_post_icon.setVisibility(View.GONE);
				holder.mifriends_post_icon_bottom.setVisibility(View.GONE);
			}
			
			
			SmileUtils.textViewShowSmile(context, holder.mifriends_content, list.get(position).getPostTitle());
			
			String time = DateUtil.getData(list.get(position).getPostRecentReplyTime());
			holder.mifriends_replay_time.setText(time);
			
			// Each clickable view carries the current position in its tag, and the listeners read
			// it back from the clicked view rather than from the captured variable.
			holder.mifriends_isShowBottom.setTag(position);
			holder.mifriends_isShowBottom_container.setTag(position);
			if(Integer.valueOf(holder.mifriends_isShowBottom_container.getTag().toString())==position){
				holder.mifriends_isShowBottom_container.setOnClickListener(new View.OnClickListener() {

					// Every post's hide flag is set first, so this row's flag is then true. If
					// this row's bar was closed it is opened. If it was open it stays closed.
					// After the redraw at most one row has its bar open.
					public void onClick(View v) {
						int currentPosition = Integer.valueOf(v.getTag().toString());
						hindAllItemBottom();
						if(convertHolder.bottom_container.getVisibility()==View.GONE){
							if( list.get(currentPosition).isHindTable()){
								convertHolder.bottom_container.setVisibility(View.VISIBLE);
								list.get(currentPosition).setHindTable(false);
								convertHolder.mifriends_isShowBottom.setBackgroundResource(R.drawable.huifu_check);
							}
						}
						// Redrawing makes every visible row apply its post's flag in the block
						// below.
						notifyDataSetChanged();
					}
				});
			}
			
			// The post's hide flag, not the view's previous state, decides the toggle icon and
			// whether the bar shows.
			if(list.get(position).isHindTable()){
				convertHolder.mifriends_isShowBottom.setBackgroundResource(R.drawable.huifu_uncheck);
				convertHolder.bottom_container.setVisibility(View.GONE);
			}else{
				convertHolder.mifriends_isShowBottom.setBackgroundResource(R.drawable.huifu_check);
				convertHolder.bottom_container.setVisibility(View.VISIBLE);
			}
			
			holder.mipictext_item_comment_count.setText(list.get(position).getPostComments());
			
			holder.mipictext_item_zan_forclick.setTag(position);
			if(Integer.valueOf(holder.mipictext_item_zan_forclick.getTag().toString())==position){
				holder.mipictext_item_zan_forclick.setOnClickListener(new View.OnClickListener() {
					// Only a post whose id is not yet in the praised list reacts. The icon, label
					// and the post's stored count are updated at once, before the server is told.
					public void onClick(View v) {
						int currentPosition = Integer.valueOf(v.getTag().toString());
						if(!(listForZan.contains(list.get(currentPosition).getPostId()))){
							convertHolder.mipictext_item_zan_icon.setBackgroundResource(R.drawable.zan);
							// An empty getPostPraises counts as 0. With 99 the label shows "100";
							// with 100 or more it shows "99+".
							int zanCount = TextUtils.isEmpty(list.get(currentPosition).getPostPraises()) ? 0 : Integer.valueOf(list.get(currentPosition).getPostPraises());
							if(zanCount>99){
								convertHolder.mipictext_item_zan_count.setText("99+");
							}else{
								convertHolder.mipictext_item_zan_count.setText(String.valueOf(zanCount+1)+"");
							}
							// The stored count becomes zanCount + 1 even when the label shows
							// "99+", so later binds read the new value.
							list.get(currentPosition).setPostPraises(String.valueOf(zanCount + 1));
							
							// The id is added to the in-memory list only when saveZan returns a
							// non-zero id, so the list and the database stay in step.
							int id = dao.saveZan(list.get(currentPosition).getPostId());
							if(id!=0){
								listForZan.add(list.get(currentPosition).getPostId());
							}
							// The click area is disabled to block a second praise from this row
							// while it is shown.
							convertHolder.mipictext_item_zan_forclick.setClickable(false);
							zanPost(list.get(currentPosition).getPostId());
						}
					}
				});
			}
			
			// An empty praise string leaves the label as it was. Otherwise a count of 120, for
			// example, shows as "99+" and 42 shows as "42".
			if(!TextUtils.isEmpty(list.get(position).getPostPraises())){
				int zanCount = Integer.valueOf(list.get(position).getPostPraises());
				if(zanCount>99){
					holder.mipictext_item_zan_count.setText("99+");
				}else{
					holder.mipictext_item_zan_count.setText(zanCount+"");
				}
			}
			// The praised state comes from the list loaded from the database plus praises made in
			// this session.
			if(listForZan.contains(list.get(convertPosition).getPostId())){
				holder.mipictext_item_zan_icon.setBackgroundResource(R.drawable.zan);
				holder.mipictext_item_zan_icon.setClickable(false);
			}else{
				holder.mipictext_item_zan_icon.setBackgroundResource(R.drawable.btn_zan2);
				holder.mipictext_item_zan_icon.setClickable(true);
			}
			//-------------------------------------------------收藏--------------------------------------------------------
			holder.mipictext_item_collect_forclick.setTag(position);
			// Without logged-in user data the collect icon always shows the unselected state.
			if(!MySelfInfo.getInstance().isbHasData()){
				convertHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle_weixuanzhong);
			}else{
				if(MySelfInfo.getInstance().getFavPosts().contains(list.get(convertPosition).getPostId())){
					convertHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle);
				}else{
					convertHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle_weixuanzhong);
				}
			}
			if(Integer.valueOf(convertHolder.mipictext_item_collect_forclick.getTag().toString())==position){
				// A click sends op type "2" when the post is already a favourite and "1" when it
				// is not. Without user data it shows the login prompt instead.
				convertHolder.mipictext_item_collect_forclick.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						int currentPosition = Integer.valueOf(view.getTag().toString());
						if(MySelfInfo.getInstance().isbHasData()){
							
							if(MySelfInfo.getInstance().getFavPosts().contains(list.get(currentPosition).getPostId())){
								collectPost(list.get(currentPosition).getPostId(), "2",convertHolder);
							}else{
								collectPost(list.get(currentPosition).getPostId(), "1",convertHolder);
							}
						}else{
							new UserIsLoading(context);
						}
					}
				});
			}
			convertHolder.mipictext_item_share_forclick.setTag(position);
			if(Integer.valueOf(convertHolder.mipictext_item_share_forclick.getTag().toString())==position){
				holder.mipictext_item_share_forclick.setOnClickListener(new View.OnClickListener() {
					// The share link uses the configured web share base plus the post id when one
					// is set, and a fixed default otherwise. The image is the first post picture
					// or a fixed local default.
					public void onClick(View view) {
						int currentPosition = Integer.valueOf(view.getTag().toString());
						String url = "http://www.baidu.com";
						if(!TextUtils.isEmpty(StaticVariable.webShareUrl)){
							url=StaticVariable.webShareUrl+"userPost.html?postId="+list.get(currentPosition).getPostId();
						}
						String text = list.get(currentPosition).getPostContent();
						String summary = "";
						String sharedImgPath="/sdcard/蜜活/me/defalut.png";
						if(list.get(currentPosition).getPostPics().size()>0){
							sharedImgPath=list.get(currentPosition).getPostPics().get(0);
						}
						
						String title = list.get(currentPosition).getPostTitle();
						BaseSDKProxy.startShare(context, url, text, summary, sharedImgPath, title);
					//文章分享接口
						CommonShare.ShareTimes();
					} 
				});
			}
		}
		
		// Type "1" hides the badge, while "2", "3" and "4" each pick a different badge image. Any
		// other value leaves the badge visible with whatever image it already had.
		String image_type = list.get(position).getPostType();
		holder.image_type.setVisibility(View.VISIBLE);
		if(image_type.equals("1")){
			holder.image_type.setVisibility(View.GONE);
		}else if(image_type.equals("2")){
			holder.image_type.setImageResource(R.drawable.icon_jing);
		}else if(image_type.equals("3")){
			holder.image_type.setImageResource(R.drawable.icon_hot);
		}else if(image_type.equals("4")){
			holder.image_type.setImageResource(R.drawable.icon_up);
		}
		return convertView;
	}
	/**
	 * Asks the server for the base info of the post owner. The id is sent wrapped in brackets, and
	 * the reply's baseInfos object is keyed by that same owner id.
	 */
	private void getMifriendsInfo(final int position,final ViewHolder holder){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.d("TAG", position+"-------1------list.get(position).getPostOwner()"+list.get(position).getPostOwner());
		params.add(new BasicNameValuePair("userIds", "["+list.get(position).getPostOwner()+"]"));
		ServerApi.request("common/getOtherBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null){
							OtherBaseInfo otherBaseInfo = null;
							JSONObject result;
							try {
								result = message.data.getJSONObject("baseInfos");
								Log.d("TAG", list.get(position).getPostOwner()+"-------2--------"+result.toString());
								otherBaseInfo = new OtherBaseInfo();
								Log.d("TAG", position+"-------3--------list.get(position).getPostOwner()"+list.get(position).getPostOwner());
								JSONObject baseInfo =result.getJSONObject(list.get(position).getPostOwner());
								otherBaseInfo.loadData(baseInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The position check drops replies that arrive after the row has been
							// recycled for another post, so a slow reply cannot overwrite a newer
							// one.
							if (otherBaseInfo != null && Integer.valueOf(position).equals(holder.mifriends_name.getTag())) {
								showMifriendsInfo(holder,otherBaseInfo,position);
							}
						}

					}
				});
	}
	/**
	 * Fills the avatar, name, age and level views from a parsed profile. Anonymity is taken from
	 * the post, not from the profile.
	 */
	private void showMifriendsInfo(ViewHolder holder, final OtherBaseInfo otherBaseInfo, int position){
		final int currentPosition = position;
		holder.mifriends_icon.setTag(position);
		// For "0" the real nickname and avatar are shown, and tapping the avatar opens that user's
		// info screen if the viewer is logged in. Otherwise it shows the login prompt.
		if ("0".equals(list.get(position).getIsHideName())) {
			holder.mifriends_name.setText(otherBaseInfo.nickName);
			ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon,
					holder.mifriends_icon, options);
			if(Integer.valueOf(holder.mifriends_icon.getTag().toString())
					.equals(position)){
				holder.mifriends_icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(currentPosition == Integer.valueOf(v.getTag().toString())){
							if(MySelfInfo.getInstance().isbHasData()){
								Intent intent = new Intent(context,OtherMiInfoActivity.class);
								intent.putExtra("userId", otherBaseInfo.userId);
								context.startActivity(intent);
							}else{
								new UserIsLoading(context);
							}
						}
					}
				});
			}
		}else if("1".equals(list.get(Integer.valueOf(holder.mifriends_icon.getTag().toString())).getIsHideName())){
			holder.mifriends_name.setText("匿名");
			holder.mifriends_icon.setImageResource(R.drawable.icon_hindename);
		}
		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (!TextUtils.isEmpty(year + "")&& !TextUtils.isEmpty(otherBaseInfo.birthDay)){
			// The age is the current year minus the first four characters of birthDay, read as a
			// year. A birthDay shorter than four characters or not starting with digits throws.
			int age = year - Integer.valueOf(otherBaseInfo.birthDay.trim().substring(0, 4));
			holder.mifriends_age.setText(age + "岁");
		}else{
			holder.mifriends_age.setText("");
		}
		// The level picture comes from LevelUtil; an empty level clears the image so a recycled
		// row shows none.
		if (!TextUtils.isEmpty(otherBaseInfo.lv)) {
			int drawableId = LevelUtil.getLevelBackgroundResource(otherBaseInfo.lv);
			holder.mifriends_level.setImageResource(drawableId);
		}else{
			holder.mifriends_level.setImageDrawable(null);
		}
	
	}
	
	/**
	 * Marks every post's bottom bar as hidden. The rows change only when the list is redrawn.
	 */
	private void hindAllItemBottom(){
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setHindTable(true);
		}
	}
/**
 * Resets the background of each middle layout collected in listForMiddle.
 */
private void resetMiddleBg(){
	for(int i=0;i<listForMiddle.size();i++){
		listForMiddle.get(i).setBackgroundResource(R.drawable.round_all_white_ten);
	}
}	
/**
 * Resets the background of each container collected in listForMiddleContainer.
 */
private void resetMiddleContainerBg(){
	for(int i=0;i<listForMiddleContainer.size();i++){
		listForMiddleContainer.get(i).setBackgroundResource(R.drawable.round_all_white_ten);
	}
}
	private void resetColor(){
		
		
	}
	/**
	 * Sends the praise to the server. The reply is not examined, because the caller has already
	 * updated the icon, count and database.
	 */
	private void zanPost(String videoId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", videoId));
		ServerApi.request("post/praise", params, null, new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			}});
	}
	
	/**
	 * Sends a collect ("1") or uncollect ("2") request. Only a reply with errCode 0 changes the
	 * icon and the shared favourite set, so a failed request leaves both unchanged.
	 */
	private void collectPost(final String videoId,final String opType,final ViewHolder finalHolder){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", videoId));
		params.add(new BasicNameValuePair("OPType", opType));		
		ServerApi.request("c_client/collectionPostOP",params,null,new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message != null){
					if(message.errCode == 0){
						// Removing from and adding to the favourite set here keeps the binding in
						// getView consistent with the server after the next redraw.
						if("2".equals(opType)){
							finalHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle_weixuanzhong);
							MySelfInfo.getInstance().getFavPosts().remove(videoId);
						}else if("1".equals(opType)){
							finalHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle);
							MySelfInfo.getInstance().getFavPosts().add(videoId);
						}						
					}
				}
			}		
		});
	}
	/**
	 * Holds the views found once per inflated row so recycled rows can be rebound without looking
	 * them up again.
	 */
	class ViewHolder {
		MyIconView mifriends_icon;//用户头像
		TextView mifriends_name;//用户名称
		ImageView mifriends_level;//用户等级
		/**
		 * Gets its background reset on every bind.
		 */
		LinearLayout mipictext_middle;
		RelativeLayout mipictext_middle_container;
		/**
		 * Shown or hidden according to the post's hide flag.
		 */
		LinearLayout bottom_container;
		TextView mifriends_age;//用户年龄
		TextView mifriends_replay_time;//最后评论时间
		
		ImageView mifriends_post_icon;//宣传图
		ImageView mifriends_post_icon_bottom;//宣传图背景
		
		RelativeLayout mifriends_isShowBottom_container;//是否显示小条
		ImageView mifriends_isShowBottom;//是否显示小条
		TextView mifriends_content;//宣传语
		/**
		 * Found but given no listener in this adapter.
		 */
		RelativeLayout mipictext_item_comment_forclick;
		ImageView mipictext_item_comment_icon;//查看密文
		TextView mipictext_item_comment_count;//密文数
		/**
		 * Takes praise clicks; it is disabled after a praise is sent.
		 */
		RelativeLayout mipictext_item_zan_forclick;
		ImageView mipictext_item_zan_icon;//赞
		TextView mipictext_item_zan_count;//赞数
		/**
		 * Takes collect and uncollect clicks.
		 */
		RelativeLayout mipictext_item_collect_forclick;
		ImageView mipictext_item_collect_icon;//收藏
		/**
		 * Takes share clicks.
		 */
		RelativeLayout mipictext_item_share_forclick;
		ImageView mipictext_item_share_icon;//分享
		ImageView image_type;//图片类型
		
	}
}
