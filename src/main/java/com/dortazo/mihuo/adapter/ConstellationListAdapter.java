/*
 * Binds a list of PostInfo objects to list rows through a reused ViewHolder, showing each post's
 * type badge, first picture, title, favourite icon, and comment and praise counts. Each row has a
 * toggle that opens a bar with share, favourite and praise actions. Praised post ids are read from
 * PostZanDao into listForZan at construction and grow as praises are saved locally. Favourites
 * live in MySelfInfo's cached list, which collectPosts changes only after a successful server
 * reply. The favourite click sets OPType just before it calls collectPosts, which reads it at
 * once.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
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
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 星座帖子列表
 * 
 */
public class ConstellationListAdapter extends BaseAdapter {
	
	private Context context;
	private List<PostInfo> infosList;
	/**
	 * Favourite operation code: "1" adds the post, "2" removes it. It is set just before
	 * collectPosts, and collectPosts captures it when the request is sent.
	 */
	private String OPType;
	
	private PostZanDao dao;
	/**
	 * Ids of posts already praised on this device. Binding and the praise click both test
	 * membership here.
	 */
	private List<String> listForZan;
	
	public ConstellationListAdapter(List<PostInfo> infosList ,
				Context context) {
		this.infosList = infosList;
		this.context = context;
		dao = (PostZanDao) DatabaseManager.getDAO("PostZanDao");
		if (listForZan != null) {
			listForZan.clear();
		}
		// Loaded once here; after that, the praise click only appends to it and never reloads it.
		listForZan = dao.getAllZanVideoid();
	}

	@Override
	public int getCount() {
		return infosList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// kept in the view's tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_constellationlist, null);
			holder = new ViewHolder();
			
			holder.iv_consetlationIcon = (ImageView) convertView.findViewById(R.id.iv_consetlationIcon);
			holder.iv_clickshow = (ImageView) convertView.findViewById(R.id.iv_clickshow);
			holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
			holder.iv_zanOfXZ = (ImageView) convertView.findViewById(R.id.iv_zanOfXZ);
			holder.iv_collectionOfXZ = (ImageView) convertView.findViewById(R.id.iv_collectionOfXZ);
			holder.iv_jing = (ImageView) convertView.findViewById(R.id.iv_jing);
			holder.tv_consetlationTitle = (TextView) convertView.findViewById(R.id.tv_consetlationTitle);
			holder.ll_showTableXZ = (LinearLayout) convertView.findViewById(R.id.ll_showTableXZ);
			holder.liner_appraiseOfXZ = (LinearLayout) convertView.findViewById(R.id.liner_appraiseOfXZ);
			holder.liner_zanOfXZ = (LinearLayout) convertView.findViewById(R.id.liner_zanOfXZ);
			holder.liner_collectionOfXZ = (LinearLayout) convertView.findViewById(R.id.liner_collectionOfXZ);
			holder.Liner_shareOfXZ = (LinearLayout) convertView.findViewById(R.id.Liner_shareOfXZ);
			holder.appraiseOfNUm = (TextView) convertView.findViewById(R.id.appraiseOfNUm);
			holder.tv_zanOfNUm = (TextView) convertView.findViewById(R.id.tv_zanOfNUm);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Positions are stored on the action views so click handlers can read the row they act on.
		// The favourite icon's tag holds the post id, which collectPosts compares to decide
		// whether its reply still applies to this row.
		holder.iv_clickshow.setTag(position);
		holder.Liner_shareOfXZ.setTag(position);
		holder.liner_collectionOfXZ.setTag(position);
		holder.liner_zanOfXZ.setTag(position);
		holder.iv_collectionOfXZ.setTag(infosList.get(position).getPostId());
		// A recycled row may have had its bar open, so every bind closes it and resets the toggle
		// icon.
		holder.ll_showTableXZ.setVisibility(View.GONE);
		holder.iv_clickshow.setImageResource(R.drawable.huifu_uncheck);
		//设置item的内容
		if (infosList.get(position).getPostType().equals("3")) {
			holder.iv_hot.setVisibility(View.VISIBLE);
			holder.iv_jing.setVisibility(View.INVISIBLE);
		} else if (infosList.get(position).getPostType().equals("2")) {
			holder.iv_jing.setVisibility(View.VISIBLE);
			holder.iv_hot.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_jing.setVisibility(View.INVISIBLE);
			holder.iv_hot.setVisibility(View.INVISIBLE);
		}
		//帖子的图片
		if (infosList.get(position).getPostPics().size() > 0) {
			ImageLoader.getInstance().displayImage((String) infosList.get(position).getPostPics().get(0),
					holder.iv_consetlationIcon);
			holder.iv_consetlationIcon.setVisibility(View.VISIBLE);
		} else {
			holder.iv_consetlationIcon.setVisibility(View.GONE);
		}
		//帖子的标题
		holder.tv_consetlationTitle.setText(infosList.get(position).getPostTitle());
		
		//帖子是否收藏
		if (MySelfInfo.getInstance().isbHasData()) {
			if (MySelfInfo.getInstance().getFavPosts().contains(infosList.get(position).getPostId())) {
				holder.iv_collectionOfXZ.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
			} else {
				holder.iv_collectionOfXZ.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
			}
			
		}
		
		// The count string must parse as an integer. Above 9999 it is shown in units of ten
		// thousand with one truncated decimal: 12345 / 1000 = 12, then 12 / 10.0 = 1.2, giving
		// "1.2万"; 19999 gives "1.9万".
		int comments_int = Integer.valueOf(infosList.get(position).getPostComments()).intValue();
		if(comments_int > 9999){
			// 以“万”为单位，保留一位小数
			holder.appraiseOfNUm.setText((comments_int / 1000) / 10.0 + "万");
		}else{
			holder.appraiseOfNUm.setText(comments_int + "");
		}
		
		int postPraises_int = Integer.valueOf(infosList.get(position).getPostPraises()).intValue();
		// Counts of 99 or more show as "99+"; lower counts show the stored string unchanged.
		if(postPraises_int >= 99){
			holder.tv_zanOfNUm.setText("99+");
		}else{
			holder.tv_zanOfNUm.setText(infosList.get(position).getPostPraises());
		}
				
		//弹开“分享、收藏、点赞”栏
		if (((Integer) holder.iv_clickshow.getTag()) == position) {
			final ViewHolder viewHolder = holder;
			holder.iv_clickshow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the share, favourite and praise bar. Binding resets it to
					// hidden.
					if (viewHolder.ll_showTableXZ.getVisibility() == View.GONE) {
						viewHolder.ll_showTableXZ.setVisibility(View.VISIBLE);
						viewHolder.iv_clickshow.setImageResource(R.drawable.huifu_check);
					} else {
						viewHolder.ll_showTableXZ.setVisibility(View.GONE);
						viewHolder.iv_clickshow.setImageResource(R.drawable.huifu_uncheck);
					}
				}
			});
		}
		
		//分享
		if (((Integer) holder.Liner_shareOfXZ.getTag()) == position) {
			holder.Liner_shareOfXZ.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Links to the post's page under StaticVariable.webShareUrl when that is set;
					// otherwise a fixed default URL is shared.
					String sharedUrl = "http://www.baidu.com";
					if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
						sharedUrl = StaticVariable.webShareUrl + "constellationPost.html?postId=" + infosList.get(position).getPostId();
					}
					String videoDesc = "";
					String shareContent = infosList.get(position).getPostContent();
					// A fixed local image is shared unless the post has pictures, in which case
					// the first one is used.
					String shareImg = "/sdcard/蜜活/me/defalut.png";
					if (infosList.get(position).getPostPics().size() != 0) {
						shareImg = (String) infosList.get(position).getPostPics().get(0);
					}
					String videoTitle = infosList.get(position).getPostTitle();
					
					Log.i("--sharedUrl-->", sharedUrl);
					BaseSDKProxy.startShare(context, sharedUrl, shareContent, videoDesc, shareImg, videoTitle);
					CommonShare.ShareTimes();
				}
			});
		}
		//收藏
		if (((Integer) holder.liner_collectionOfXZ.getTag()) == position) {
			final ViewHolder viewHolder = holder;
			holder.liner_collectionOfXZ.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without loaded user data no favourite request is sent; a UserIsLoading is
					// created with the context instead.
					if (!MySelfInfo.getInstance().isbHasData()) {
						new UserIsLoading(context);
					} else {
						// The position is read from the tag at click time, so a recycled view acts
						// on the post it currently shows. The chosen code is the opposite of the
						// post's current favourite state.
						if (MySelfInfo.getInstance().getFavPosts().contains(infosList
								.get((Integer) viewHolder.liner_collectionOfXZ.getTag()).getPostId())) {
							OPType = "2";
							collectPosts(infosList.get((Integer) viewHolder.liner_collectionOfXZ.getTag()).getPostId()
									, viewHolder);
						} else {
							OPType = "1";
							collectPosts(infosList.get((Integer) viewHolder.liner_collectionOfXZ.getTag()).getPostId()
									, viewHolder);
						}
						
					}
				}
			});
		}
		
		//点赞 灰色是不能点
		if (((Integer) holder.liner_zanOfXZ.getTag()) == position) {
			final int currentPosition = position;
			final ViewHolder viewHolder = holder;
			holder.liner_zanOfXZ.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < listForZan.size(); i++) {
					}
					// Already-praised posts are ignored. The icon, the count (stored count + 1)
					// and the clickable state change before any server reply, and the PostInfo
					// count goes up with them, so a rebind keeps it.
					if (!listForZan.contains(infosList.get(currentPosition).getPostId())) {
						viewHolder.iv_zanOfXZ.setImageResource(R.drawable.zan);
						// Example: a stored "41" becomes 42 both on screen and in the model. At
						// this step a result of 99 shows "99", and 100 shows "99+".
						int zanNum = Integer.valueOf(infosList.get(currentPosition).getPostPraises()).intValue() + 1;
						infosList.get(currentPosition).setPostPraises(zanNum + "");
						if (zanNum <= 99) {
							viewHolder.tv_zanOfNUm.setText(zanNum+"");
						}else {
							viewHolder.tv_zanOfNUm.setText("99+");
						}
						
						// Blocks a second tap until the next bind, which keeps the row disabled if
						// the id reached listForZan.
						viewHolder.liner_zanOfXZ.setClickable(false);
						//本地保存
						int rowid = dao.saveZan(infosList.get(currentPosition).getPostId());
						if (rowid != 0) {
							listForZan.add(infosList.get(currentPosition).getPostId());
						}
						//服务器请求
						zanPostXZ(infosList.get(currentPosition).getPostId());
					}
				}
			});
			//判断是否点赞过
			if (listForZan.contains(infosList.get(position).getPostId())) {
				holder.iv_zanOfXZ.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
				holder.liner_zanOfXZ.setClickable(false);
			} else {
				holder.iv_zanOfXZ.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
				holder.liner_zanOfXZ.setClickable(true);
			}
			
		}
 		
		return convertView;
	}
	
	/**
	 * Child views of one row, found once at inflation and kept in the row view's tag.
	 */
	class ViewHolder{
		LinearLayout ll_showTableXZ, liner_appraiseOfXZ, liner_zanOfXZ, liner_collectionOfXZ, Liner_shareOfXZ;
		TextView  tv_consetlationTitle, appraiseOfNUm, tv_zanOfNUm;
		ImageView iv_consetlationIcon, iv_clickshow, iv_hot, iv_jing, iv_zanOfXZ, iv_collectionOfXZ;
	}
	
	//收藏操作
	public void collectPosts(final String postId, final ViewHolder viewHolder) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", postId));
		// The field is copied into a final local so the handler applies this request's code, even
		// if a later click changes the field before the reply arrives.
		final String opType = OPType;
		params.add(new BasicNameValuePair("OPType", opType));
		
		ServerApi.request("c_client/collectionPostOP", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message or a non-zero errCode changes nothing, so the favourite
						// state and the icon stay as they were.
						if (message != null) {
							if (message.errCode == 0) {
								// The operation code is the one captured when the request was
								// sent. The cached favourites list is updated so later binds
								// show the right icon; the row icon changes only if the row
								// still shows this post.
								boolean sameRow = postId.equals(viewHolder.iv_collectionOfXZ.getTag());
								if ("2".equals(opType)) {
									Log.i("--collectVideos-->", "2222");
									MySelfInfo.getInstance().getFavPosts().remove(postId);
									if (sameRow)
									viewHolder.iv_collectionOfXZ.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
								} else if ("1".equals(opType)) {
									Log.i("--collectVideos-->", "1111");
									MySelfInfo.getInstance().getFavPosts().add(postId);
									if (sameRow)
									viewHolder.iv_collectionOfXZ.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
								}
							}
						}

					}
				});
	}
	//星座赞
	private void zanPostXZ(final String postId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", postId));

		ServerApi.request("post/praise", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
					}
				});
	}
}
