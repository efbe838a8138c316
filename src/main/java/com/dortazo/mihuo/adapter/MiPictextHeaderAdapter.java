/*
 * A ViewPager adapter that shows PostInfo items as pages, each with a header image, a title, and
 * comment, like, favourite and share controls. For two or more posts, getCount reports a very
 * large count so the paging seems endless, and each page position maps to a post by position
 * modulo the list size. instantiateItem builds a page through initItem and caches it in map by
 * position; destroyItem removes it from both the container and map. Likes are checked against
 * listForZan, which is loaded from the DAO once in the constructor, and are reported through
 * zanPost. Favourites go through collectPost, which changes the icon and MySelfInfo's favourite
 * list only after the server replies with code 0.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MiPictextHeaderAdapter extends PagerAdapter {

	/**
	 * A raw list whose elements are cast to PostInfo and read by page position modulo its size.
	 */
	private List  list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Matches the shortest bracketed run, brackets included: in "hi [a.jpg] x [b.jpg]" the first
	 * match is "[a.jpg]".
	 */
	private Pattern PN = Pattern.compile("((\\[)(.+?)(\\]))");
	/**
	 * Shared by initItem and the share click handler, and reassigned before each use.
	 */
	private Matcher matcher;
	private DisplayImageOptions options;
	private PostZanDao dao;
	/**
	 * Ids of posts liked on this device: loaded from the DAO at construction and extended after
	 * each successful local save.
	 */
	private List                                     <String>listForZan;
	/**
	 * Pages keyed by adapter position, not by list index.
	 */
	protected Map<Integer, View> map = new HashMap<Integer, View>();

	public MiPictextHeaderAdapter(List list,Context context) {
		this.list  = list;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).
		showImageOnLoading(R.drawable.icon_nopictrue)
		.showImageForEmptyUri(R.drawable.icon_nopictrue).
		showImageOnFail(R.drawable.icon_nopictrue)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		dao = (PostZanDao)DatabaseManager.getDAO("PostZanDao");
		if(listForZan != null)
		{
			listForZan.clear();
		}
		listForZan = dao.getAllZanVideoid();
	}
	@Override
	public int getCount() {
		// Worked cases: an empty or null list gives 0 and one post gives 1, with no wrapping.
		// Three posts give 300000 positions, and position 7 shows post 7 % 3 = 1.
		return list == null||list.size() == 0? 0 : list.size() == 1 ? 1 : list.size()*100000;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// With POSITION_NONE, notifyDataSetChanged makes the pager destroy and rebuild every page,
		// so the like and favourite state is read again.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view cached for the position; instantiateItem returned that same view as the
		// page object.
		container.removeView(map.get(position));
		map.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view ;
		// A cached view is reused when one is stored under the page position. Otherwise a new page
		// is inflated, added to the container and stored under its page position, with its PostInfo
		// as the view tag.
		if (map.containsKey(position) && map.get(position) != null) {
			view = map.get(position);
		} else {
			view = initItem(position);
			container.addView(view);
			map.put(position, view);
			// The tag is set after initItem, so code inside initItem reads the post from list
			// rather than from the tag.
			view.setTag((PostInfo)list.get(position%list.size()));
		}
		return view;
	}
	private View initItem(final int position)
	{
		final int currentPosition = position;
		View view =inflater.inflate(R.layout.official_header_item, null);
		
		final ImageView official_header_item_icon = (ImageView)view.findViewById(R.id.official_header_item_icon);//帖子标题图片
		// Each control's tag holds the page position. The later tag checks compare it with that
		// same value, so the listeners are attached on every page built here.
		official_header_item_icon.setTag(position);
		
		RelativeLayout official_header_comment_container = (RelativeLayout)view.findViewById(R.id.official_header_comment_container);
		ImageView official_header_comment_icon = (ImageView)view.findViewById(R.id.official_header_comment_icon);
		TextView  official_header_comment_count = (TextView)view.findViewById(R.id.official_header_comment_count);
		official_header_comment_container.setTag(currentPosition);
		
		final RelativeLayout official_header_zan_container = (RelativeLayout)view.findViewById(R.id.official_header_zan_container);
		final ImageView official_header_zan_icon = (ImageView)view.findViewById(R.id.official_header_zan_icon);
		final TextView  official_header_zan_count = (TextView)view.findViewById(R.id.official_header_zan_count);
		official_header_zan_container.setTag(currentPosition);
		
		RelativeLayout official_header_collect_container = (RelativeLayout)view.findViewById(R.id.official_header_collect_container);
		final ImageView official_header_collect_icon = (ImageView)view.findViewById(R.id.official_header_collect_icon);
		official_header_collect_container.setTag(currentPosition);
		
		RelativeLayout official_header_share_container = (RelativeLayout)view.findViewById(R.id.official_header_share_container);
		ImageView official_header_share_icon = (ImageView)view.findViewById(R.id.official_header_share_icon);
		official_header_share_container.setTag(currentPosition);
		
		TextView official_header_item_title = (TextView)view.findViewById(R.id.official_header_item_title);
	
	
		if(list != null)
		{
			// An empty title leaves the layout's default text in place.
			if(!TextUtils.isEmpty(((PostInfo)list.get(position%list.size())).getPostTitle()))
			{
				official_header_item_title.setText(((PostInfo)list.get(position%list.size())).getPostTitle());
			}
			if(!TextUtils.isEmpty(((PostInfo)list.get(position%list.size())).getPostContent()))
			{
				
				String content =((PostInfo)list.get(position%list.size())).getPostContent();
				matcher = PN.matcher(content);
				// the first [url] in the content is the header image
				if(matcher.find())
				{
					// The match keeps its brackets, which are stripped here: "[a.jpg]" becomes
					// "a.jpg", the URL given to the image loader.
					String replay = matcher.group();
				        replay = replay.replaceAll("\\[", "");  
				        replay = replay.replaceAll("\\]", "");  
				Log.i("--url--", replay+"--");
				ImageLoader.getInstance().displayImage(replay, official_header_item_icon,
						options,new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {

							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								// FIT_XY is applied only after a successful load, so the
								// placeholder keeps the layout's scale type.
								official_header_item_icon.setScaleType(ImageView.ScaleType.FIT_XY);

							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {

							}
						});
			}
				matcher.reset(content);

			}
			if(Integer.valueOf(official_header_item_icon.getTag().toString()).intValue() == position)
			{
				official_header_item_icon.setOnClickListener(new 
				ItemClickListener(currentPosition));
			}
			if(!TextUtils.isEmpty(((PostInfo)list.get(position%list.size())).getPostComments()))
			{
				// A non-numeric comment string makes Integer.valueOf throw. Counts of 10000 or
				// more are shown in units of 万 with one decimal: 12345 gives 1.2345, shown as
				// "1.2万".
				int commentCount = Integer.valueOf(((PostInfo)list.get(position%list.size())).getPostComments()).intValue();
				if(commentCount >= 10000)
				{
					float commentcounts = commentCount/10000f;
					DecimalFormat df   = new DecimalFormat("0.0");
					String       watch = df.format(commentcounts);
					official_header_comment_count.setText(watch+"万");
				}
				else{
					official_header_comment_count.setText(((PostInfo)list.get(position%list.size())).getPostComments());
				}
			}			
			if(Integer.valueOf(official_header_zan_container.getTag().toString()).intValue() == currentPosition)
			{
				
				official_header_zan_container.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {					
							// Runs only for posts not yet in listForZan; a second tap on a liked
							// post does nothing.
							if(!listForZan.contains((String)((PostInfo)list.get(currentPosition%list.size())).getPostId()))
							{
								official_header_zan_icon.setBackgroundResource(R.drawable.zan);
								String praises = ((PostInfo)list.get(currentPosition%list.size())).getPostPraises();
								// A missing praise count counts as 0.
								int zanCounts = TextUtils.isEmpty(praises) ? 0 : Integer.valueOf(praises).intValue();
								// The old count is tested but the new count is shown: 99 shows
								// "100", 100 shows "99+".
								if(zanCounts >99)
								{
									official_header_zan_count.setText("99+");
								}
								else{
									official_header_zan_count.setText((zanCounts+1)+"");
								}
								((PostInfo)list.get(currentPosition%list.size())).setPostPraises(String.valueOf(zanCounts + 1));
								int id = dao.saveZan(((PostInfo)list.get(currentPosition%list.size())).getPostId());
								// A non-zero return from saveZan adds the id to listForZan;
								// otherwise the in-memory list is left unchanged.
								if(id !=0)
								{
									listForZan.add(((PostInfo)list.get(currentPosition%list.size())).getPostId());
								}
								// Stops further taps on this page's like container until the page
								// is rebuilt.
								official_header_zan_container.setClickable(false);
								zanPost(((PostInfo)list.get(currentPosition%list.size())).getPostId());
							}						
					}
							
				});
				
			}
			// Sets the initial like icon from listForZan. setClickable acts on the icon, not on
			// the container that owns the listener.
			if(listForZan.contains((String)((PostInfo)list.get(currentPosition%list.size())).getPostId()))
			{
				official_header_zan_icon.setBackgroundResource(R.drawable.zan);
				official_header_zan_icon.setClickable(false);
			}
			else
			{
				official_header_zan_icon.setBackgroundResource(R.drawable.zan_no);
				official_header_zan_icon.setClickable(true);
			}
			if(!TextUtils.isEmpty(((PostInfo)list.get(position%list.size())).getPostPraises()))
			{
				// Like the comment count, a non-numeric praise string makes Integer.valueOf throw.
				int zanCounts = Integer.valueOf(((PostInfo)list.get(position%list.size())).getPostPraises()).intValue();
				if(zanCounts >99)
				{
					official_header_zan_count.setText("99+");	
				}
				else{
					official_header_zan_count.setText(zanCounts+"");
				}
			}
			
			if(Integer.valueOf(official_header_collect_container.getTag().toString()).intValue() == currentPosition)
			{
				
				official_header_collect_container.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// When MySelfInfo has no data, a UserIsLoading is created with the context
						// and nothing is sent.
						if(MySelfInfo.getInstance().isbHasData())
						{
							// "2" removes the post from the favourites, "1" adds it
							if(MySelfInfo.getInstance().getFavPosts().contains(
									((PostInfo)list.get(currentPosition%list.size())).getPostId()))
							{
								
								// A post already in the favourites is sent with "2", any other
								// with "1"; the icon changes only in collectPost's reply handler.
								collectPost(((PostInfo)list.get(currentPosition%list.size())).getPostId(), "2",
							official_header_collect_icon);
							}
							else
							{
								collectPost(((PostInfo)list.get(currentPosition%list.size())).getPostId(), "1",
										official_header_collect_icon);
							}
						}
						else
						{
							new UserIsLoading(context);
						}
					}
					
				});
				
			}
			
			// The initial favourite icon is the filled one only when user data exists and lists
			// this post.
			if(MySelfInfo.getInstance().isbHasData())
			{
				if(MySelfInfo.getInstance().getFavPosts().contains(
						((PostInfo)list.get(currentPosition%list.size())).getPostId()))
				{
					
					official_header_collect_icon.setBackgroundResource(R.drawable.video_colle);
				}
				
				else
				{
					official_header_collect_icon.setBackgroundResource(R.drawable.collect_no);
				}
			}
			else
			{
				official_header_collect_icon.setBackgroundResource(R.drawable.collect_no);
			}
			if(Integer.valueOf(official_header_share_container.getTag().toString()).intValue() == currentPosition)
			{
				
				official_header_share_container.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Fallback link, used only while StaticVariable.webShareUrl is empty.
						String sharedUrl = "http://www.baidu.com";

						if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
							// The share link is the web share prefix, then systemPost.html?postId=
							// and the post id.
							sharedUrl = StaticVariable.webShareUrl + "systemPost.html?postId="+((PostInfo)list.get(currentPosition%list.size())).getPostId();
						}
						String content = ((PostInfo)list.get(currentPosition%list.size())).getPostContent();
						matcher = PN.matcher(content);
						// share text: content without brackets, embedded image urls and line breaks
						String showContent =content;
				        showContent = showContent.replaceAll("\\[", "");  
				        showContent = showContent.replaceAll("\\]", "");  
				        matcher.reset(content);
						// Removes the text of each bracketed run from the unbracketed content: "hi
						// [a.jpg] there" becomes "hi a.jpg there", then "hi  there".
						while(matcher.find())
						{
							String replay = matcher.group();
							replay = replay.replaceAll("\\[", "");  
							replay = replay.replaceAll("\\]", "");  
							showContent = showContent.replace(replay, "");
						}
						showContent=showContent.replaceAll("\\n", "");
						String text = showContent;
					    // Passed to startShare as an empty string.
					    String contenttext = "";
						String imagPath ;
						String postTitle ="";
						String content1 =((PostInfo)list.get(currentPosition%list.size())).getPostContent();
						matcher = PN.matcher(content1);
					   
						// The image path is the first bracketed run, or a fixed local file when
						// the content has none.
						if(matcher.find())
						{
							String replay = matcher.group();
							replay = replay.replaceAll("\\[", "");
							replay = replay.replaceAll("\\]", "");  

							imagPath = replay;
						}
						else{
							imagPath = "/sdcard/蜜活/me/defalut.png";
						}
						
						// The post's first picture, when there is one, takes priority over the
						// path chosen above.
						if(((PostInfo)list.get(currentPosition%list.size())).getPostPics().size() >0)
						{
							imagPath = (String)((PostInfo)list.get(currentPosition%list.size())).getPostPics().get(0);
						}
						postTitle = ((PostInfo)list.get(currentPosition%list.size())).getPostTitle();
						BaseSDKProxy.startShare(context, sharedUrl, text, contenttext,
								imagPath,postTitle);
						// Runs after each share launch, whatever the share's outcome.
						CommonShare.ShareTimes();
						
					}
					
					
				});
			
			}
		}
		
		return view;
	}
	
	/**
	 * Opens the detail activity for the page's post, passing its id and a postType of "1".
	 */
	class ItemClickListener implements View.OnClickListener{
		int position;
				ItemClickListener(int position)
				{
					this.position = position;
				}

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,MiTextpicOfficialDetailActivity.class);
					intent.putExtra("postId", ((PostInfo)list.get(position%list.size())).getPostId());
					intent.putExtra("postType", "1");
					context.startActivity(intent);
				}
	}

	/**
	 * Sends the post id to post/praise. The reply handler is empty, so the local like state stays
	 * even if the request fails.
	 */
	private void zanPost(String postId) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", postId));

		ServerApi.request("post/praise", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage heartBeatResponse,
							Object cbData) {

					}
				});

	}
	/**
	 * Sends the post id and operation to the favourites endpoint. The icon and MySelfInfo's list
	 * change only on a reply with errCode 0.
	 */
	private void collectPost(final String postId,final String opType,
			final ImageView official_header_collect_icon) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", postId));
		params.add(new BasicNameValuePair("OPType", opType));
	    ServerApi.request("c_client/collectionPostOP", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage heartBeatResponse, Object cbData) {

				// A null reply or any other error code leaves the icon and favourites unchanged;
				// code 204 is only logged.
				if (heartBeatResponse != null) {
					if (heartBeatResponse.errCode == 0) {

						if("2".equals(opType))
						{
							official_header_collect_icon.setBackgroundResource(R.drawable.collect_no);
							// Keeps MySelfInfo's list in step, so the next tap on this page sends
							// the opposite operation.
							MySelfInfo.getInstance().getFavPosts().remove(postId);

						}
						else if("1".equals(opType))
						{
							official_header_collect_icon.setBackgroundResource(R.drawable.video_colle);
							MySelfInfo.getInstance().getFavPosts().add(postId);
						}
						
					} else if (heartBeatResponse.errCode == 204) {
						Log.d("HAIMI", "该视频已收藏!");
					}
				}
			}
		});

	}
}
