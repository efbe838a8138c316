/*
 * Binds a list of post records to list rows that show a type badge, a title, a text preview with
 * the first bracketed image, comment and like counts, and collect and share buttons. getView
 * reuses rows through a ViewHolder kept in the row's tag, and stores the row position in each
 * button's tag so click handlers can find their post. Liked post IDs are loaded from a local DAO
 * at construction and grow as rows are liked; a like updates the row and the model before zanPost
 * sends the request. Collect state comes from the MySelfInfo favorites list, which collectPost
 * changes only after the server answers with code 0.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MiPictextOfficialAdapter extends BaseAdapter {
	private Context context;
	private List<PostInfo> list;
	private DisplayImageOptions options;
	/**
	 * Matches each bracketed segment non-greedily, so "a[x.jpg]b[y.jpg]" yields "[x.jpg]" and then
	 * "[y.jpg]"; the text inside the brackets is used as an image location.
	 */
	private Pattern PN = Pattern.compile("((\\[)(.+?)(\\]))");
	/**
	 * Shared by getView and the share click handler, each of which points it at its own content
	 * before use.
	 */
	private Matcher matcher;
	/**
	 * IDs of posts liked on this device; it picks the like icon and makes repeat like clicks do
	 * nothing.
	 */
	private List<String> listForZan;
	private PostZanDao dao;
	
	
	public MiPictextOfficialAdapter(Context context,List<PostInfo> list){
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.icon_nopictrue) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_nopictrue) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_nopictrue) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();
		// The DAO is looked up by its registered name and cast; the liked IDs are read once here,
		// and later likes are appended in memory by the like handler.
		dao = (PostZanDao) DatabaseManager.getDAO("PostZanDao");	
		if(listForZan != null) {
			listForZan.clear();
		}
		listForZan = dao.getAllZanVideoid();
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the ID, so an ID follows the slot, not the post, when the list
		// changes.
		return arg0;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup arg2) {
		ViewHolder holder;
		// A row is inflated and its child lookups cached only when no recycled view is offered;
		// otherwise the holder is read back from the view's tag.
		if(currentView == null){
			holder = new ViewHolder();
			currentView = LayoutInflater.from(context).inflate(R.layout.item_mipictext_listview, null);
			holder.mipictext_item_type_pic					= (ImageView)currentView.findViewById(R.id.mipictext_item_type_pic);
			holder.mipictext_item_icon						= (ImageView)currentView.findViewById(R.id.mipictext_item_icon);
			holder.mipictext_item_title						= (TextView)currentView.findViewById(R.id.mipictext_item_title);
			holder.mipictext_item_content					= (TextView)currentView.findViewById(R.id.mipictext_item_content);
			holder.mipictext_item_comment_forclick			= (RelativeLayout)currentView.findViewById(R.id.mipictext_item_comment_forclick);
			holder.mipictext_item_comment_icon				= (ImageView)currentView.findViewById(R.id.mipictext_item_comment_icon);
			holder.mipictext_item_comment_count				= (TextView)currentView.findViewById(R.id.mipictext_item_comment_count);
			holder.mipictext_item_zan_forclick				= (RelativeLayout)currentView.findViewById(R.id.mipictext_item_zan_forclick);
			holder.mipictext_item_zan_icon					= (ImageView)currentView.findViewById(R.id.mipictext_item_zan_icon);
			holder.mipictext_item_zan_count					= (TextView)currentView.findViewById(R.id.mipictext_item_zan_count);
			holder.mipictext_item_collect_forclick			= (RelativeLayout)currentView.findViewById(R.id.mipictext_item_collect_forclick);
			holder.mipictext_item_collect_icon				= (ImageView)currentView.findViewById(R.id.mipictext_item_collect_icon);
			holder.mipictext_item_share_forclick			= (RelativeLayout)currentView.findViewById(R.id.mipictext_item_share_forclick);
			holder.mipictext_item_share_icon				= (ImageView)currentView.findViewById(R.id.mipictext_item_share_icon);
			currentView.setTag(holder);
		}else{
			holder = (ViewHolder)currentView.getTag();
		}
		// Tags are refreshed on every bind because a recycled row may have shown another position;
		// the like handler reads its post index from this tag rather than from a captured
		// variable.
		holder.mipictext_item_comment_forclick.setTag(position);
		holder.mipictext_item_zan_forclick.setTag(position);
		holder.mipictext_item_collect_forclick.setTag(position);
		holder.mipictext_item_share_forclick.setTag(position);
		final ViewHolder finalHolder = holder;
		final int currentPosition = position;
		if(list != null){
			// 判断普通帖子 精品 热门
			if(!TextUtils.isEmpty(list.get(position).getPostType())){
				// "1" clears the badge and "2" and "3" show the two badge drawables; any other
				// value leaves the background as it is.
				if(list.get(position).getPostType().equals("1")){
					holder.mipictext_item_type_pic.setBackgroundColor(Color.TRANSPARENT);
				}else if(list.get(position).getPostType().equals("2")){
					holder.mipictext_item_type_pic.setBackgroundResource(R.drawable.icon_jing);
				}else if(list.get(position).getPostType().equals("3")){
					holder.mipictext_item_type_pic.setBackgroundResource(R.drawable.icon_hot);
				}
			}
			// 标题
			if(!TextUtils.isEmpty(list.get(position).getPostTitle())){
				holder.mipictext_item_title.setText(list.get(position).getPostTitle());
			}else{
				holder.mipictext_item_title.setText("");
			}
			if(!TextUtils.isEmpty(list.get(position).getPostContent())){
				String content = list.get(position).getPostContent();
				matcher = PN.matcher(content);
				// Only the first bracketed segment becomes the thumbnail; content without brackets
				// hides it.
				if(matcher.find()){
					String replay = matcher.group().replaceAll("\\[", "").replaceAll("\\]", "");
					holder.mipictext_item_icon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(replay, holder.mipictext_item_icon);
				}else{
					holder.mipictext_item_icon.setVisibility(View.GONE);
				}
				// Brackets are stripped, then each matched inner text is removed and newlines
				// dropped: "Hi[p1.jpg]\nYo" becomes "Hip1.jpg\nYo", then "Hi\nYo", then "HiYo".
				String showContent = content;
				showContent = showContent.replaceAll("\\[", "").replaceAll("\\]", "");
				matcher.reset(content);
				while(matcher.find()){
					String replay = matcher.group().replaceAll("\\[", "").replaceAll("\\]", "");
					showContent = showContent.replace(replay, "");
				}
				showContent = showContent.replaceAll("\\n", "");
				holder.mipictext_item_content.setText(showContent);
			}else{
				holder.mipictext_item_icon.setVisibility(View.GONE);
				holder.mipictext_item_content.setText("");
			}
			// 评论数
			if(!TextUtils.isEmpty(list.get(position).getPostComments())){
				// Counts of 10000 or more are shown in units of ten thousand with one decimal:
				// 12345 gives 1.2345, formatted "1.2", shown as "1.2万". A non-numeric string makes
				// Integer.valueOf throw NumberFormatException.
				int watchCount = Integer.valueOf(list.get(position).getPostComments());
				if(watchCount >= 10000){
					float watchcount = watchCount/10000f;
					DecimalFormat df = new DecimalFormat("0.0");//格式化小数
					String watch = df.format(watchcount);
					holder.mipictext_item_comment_count.setText(watch+"万");
				}else{
					holder.mipictext_item_comment_count.setText(list.get(position).getPostComments());
				}
			}
			// A new listener replaces the old one on each bind; it uses the tag position so a
			// recycled row acts on the post it currently shows.
			finalHolder.mipictext_item_zan_forclick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final int cPosition = (Integer) view.getTag();
					Log.d("TAG","click!!!!");
					for (int i = 0; i < listForZan.size(); i++) {
						Log.d("TAG", listForZan.get(i));
					}

					// Already liked posts fall through with no change, so a second click on the
					// same post does nothing.
					if (!(listForZan.contains(list.get(cPosition).getPostId()))) {
						finalHolder.mipictext_item_zan_icon.setBackgroundResource(R.drawable.zan);
						int zanCount = TextUtils.isEmpty(list.get(cPosition).getPostPraises()) ? 0 : Integer.valueOf(list.get(cPosition).getPostPraises());
						// The shown value is the count plus one, so a stored 99 shows "99+" while
						// the model is set to 100.
						if(zanCount >= 99){
							finalHolder.mipictext_item_zan_count.setText("99+");
						}else{
							finalHolder.mipictext_item_zan_count.setText(String.valueOf(zanCount+1));
						}
						list.get(cPosition).setPostPraises(String.valueOf(zanCount + 1));
						// 点赞以后，存储点赞帖子ID到数据库，并将该帖子ID放到数组
						int id = dao.saveZan(list.get(cPosition).getPostId());
						// The ID is added to the in-memory list only when the DAO returns a
						// nonzero result, so a failed save lets the post be liked again.
						if(id != 0) {
							listForZan.add(list.get(cPosition).getPostId());
						}
						finalHolder.mipictext_item_zan_forclick.setClickable(false);
						// The request is sent after the local update; its reply is not examined.
						zanPost(list.get(cPosition).getPostId());
					}
				}
			});
			// 点赞数
			if(!TextUtils.isEmpty(list.get(position).getPostPraises())){
				int zanCount = Integer.valueOf(list.get(position).getPostPraises());
				// Counts above 99 show "99+", matching the click path, which shows "99+" once the
				// new count reaches 100.
				if(zanCount > 99){
					finalHolder.mipictext_item_zan_count.setText("99+");
				}else{
					finalHolder.mipictext_item_zan_count.setText(String.valueOf(zanCount));
				}
			}
			// 根据是否已点赞加载对应背景
			if(listForZan.contains(list.get(currentPosition).getPostId())) {
				finalHolder.mipictext_item_zan_icon.setBackgroundResource(R.drawable.zan);
				finalHolder.mipictext_item_zan_icon.setClickable(false);
			} else {
				finalHolder.mipictext_item_zan_icon.setBackgroundResource(R.drawable.btn_zan2);
				finalHolder.mipictext_item_zan_icon.setClickable(true);
			}
			// 是否登录
			if(MySelfInfo.getInstance().isbHasData()){
				if(MySelfInfo.getInstance().getFavPosts().contains(list.get(currentPosition).getPostId())){
					holder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle);
				}else{
					holder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle_weixuanzhong);
				}
			}else{
				holder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle_weixuanzhong);
			}
			// 收藏
			if(Integer.valueOf(holder.mipictext_item_collect_forclick.getTag().toString()) == position){
				holder.mipictext_item_collect_forclick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(MySelfInfo.getInstance().isbHasData()){
							// A post already in the favorites is sent with opType "2" to remove
							// it, otherwise with "1" to add it; without a logged-in user a
							// UserIsLoading is created instead.
							if(MySelfInfo.getInstance().getFavPosts().contains(list.get(currentPosition).getPostId())){
								Log.d("TAG", "CANCLE_OPTYPE");
								collectPost(list.get(currentPosition).getPostId(),"2",finalHolder);
							}else{
								Log.d("TAG", "OPTYPE");
								collectPost(list.get(currentPosition).getPostId(),"1",finalHolder);
							}
						}else{
							new UserIsLoading(context);
						}
					}
				});
			}
			// 分享
			if(Integer.valueOf(finalHolder.mipictext_item_share_forclick.getTag().toString()) == position){
				holder.mipictext_item_share_forclick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fixed link is used unless StaticVariable.webShareUrl is set, in which
						// case "systemPost.html?postId=" plus the post ID is appended to it.
						String systemPostUrl = "http://www.baidu.com";
						if(!TextUtils.isEmpty(StaticVariable.webShareUrl)){
							systemPostUrl = StaticVariable.webShareUrl+"systemPost.html?postId="+list.get(currentPosition).getPostId();
						}
						String showContent = "";
						// The share text is built the same way as the row preview. Null content
						// is treated as empty, since PN.matcher needs a string.
						String content = list.get(currentPosition).getPostContent();
						if(content == null){
							content = "";
						}
						matcher = PN.matcher(content);
						showContent = content;
						showContent = showContent.replaceAll("\\[", "").replaceAll("\\]", "");
						matcher.reset(content);
						while(matcher.find()){
							String replay = matcher.group().replaceAll("\\[", "").replaceAll("\\]", "");
							showContent = showContent.replace(replay, "");
						}
						showContent = showContent.replaceAll("\\n", "");
						String content1 = showContent;
						String content2 = "";
						String postContent = content;
						matcher = PN.matcher(postContent);
						String COVERURL = "";
						// 获取第一张图片作为分享的封面
						if(matcher.find()){
							String replay = matcher.group().replaceAll("\\[", "").replaceAll("\\]", "");
							COVERURL = replay;
						}else{
							COVERURL = "/sdcard/蜜活/me/defalut.png";
						}
						// 获取标题作为分享的标题
						String postTitle = list.get(currentPosition).getPostTitle();
						// The preview text goes in as the first content string and an empty string
						// as the second, with the post title as the share title; the share counter
						// is bumped right after.
						BaseSDKProxy.startShare(context, systemPostUrl, content1, content2, COVERURL, postTitle);
						CommonShare.ShareTimes();
					}
				});
			}
		}
		return currentView;
	}
	/**
	 * Sends the like to "post/praise" with the post ID; the handler ignores the reply, since the
	 * row and model were already updated.
	 */
	private void zanPost(String postId){
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("postId", postId));
		ServerApi.request("post/praise", param, null, new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(final ApiMessage message, Object cbData){

			}
		});
	}
	/**
	 * Sends a collect or uncollect request; the icon and the favorites list change only when the
	 * reply's errCode is 0, and code 204 is only logged. A null message or any other code leaves
	 * everything unchanged.
	 */
	private void collectPost(final String postId,final String opType,final ViewHolder finalHolder){
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("postId", postId));
		param.add(new BasicNameValuePair("OPType", opType));
		ServerApi.request("c_client/collectionPostOP", param, null, new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(final ApiMessage message, Object cbData){
				if(message!=null){
					// 收藏成功
					if(message.errCode==0){
						// 取消收藏成功
						if("2".equals(opType)){
							Log.d("", "ServerApiConfig.CANCLE_OPTYPE");
							finalHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle_weixuanzhong);
							MySelfInfo.getInstance().getFavPosts().remove(postId);
						}else if("1".equals(opType)){
							Log.d("", "ServerApiConfig.OPTYPE");
							finalHolder.mipictext_item_collect_icon.setBackgroundResource(R.drawable.icon_colle);
							MySelfInfo.getInstance().getFavPosts().add(postId);
						}
					}else if(message.errCode == 204){
						//该视频已收藏
						Log.d("HAIMI","该视频已收藏!");
					}
				}
			}
		});
	}
	/**
	 * Holds a row's child views so getView looks them up once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder{
		ImageView mipictext_item_type_pic;
		ImageView mipictext_item_icon;
		TextView mipictext_item_title;
		TextView mipictext_item_content;
		RelativeLayout mipictext_item_comment_forclick;
		ImageView mipictext_item_comment_icon;
		TextView mipictext_item_comment_count;
		RelativeLayout mipictext_item_zan_forclick;
		ImageView mipictext_item_zan_icon;
		TextView mipictext_item_zan_count;
		RelativeLayout mipictext_item_collect_forclick;
		ImageView mipictext_item_collect_icon;
		RelativeLayout mipictext_item_share_forclick;
		ImageView mipictext_item_share_icon;
	}

}
