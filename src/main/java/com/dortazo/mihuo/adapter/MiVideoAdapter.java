/*
 * Binds a list of VideoInfo records to list rows that show a thumbnail, title, length, play,
 * comment and praise counts, and praise, collect and share controls. The constructor loads the ids
 * of already-praised videos from the local DAO into listForZan. getView reads that list to choose
 * the praise icon and to decide whether the control is clickable. A praise click updates the row,
 * the shared VideoInfo, the database and listForZan, then sends the server request. Collect clicks
 * go through collectionVideo, whose callback edits the favourites held by MySelfInfo and repaints
 * the row only if it still shows the same video. Tapping the thumbnail stores the video in Memory
 * and opens a detail activity chosen by the video's source.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.VideoInfoDao;
import com.dortazo.mihuo.memory.Memory;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 视频列表适配器
 *
 */
public class MiVideoAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: praise clicks write the new count back into these same
	 * VideoInfo objects.
	 */
	private List<VideoInfo> list;
	private Context context;
	private DisplayImageOptions options;
	private VideoInfoDao dao;
	/**
	 * Ids of videos praised on this device. It is filled from the DAO in the constructor and
	 * appended to after each successful saveZan, so it blocks a second praise without a database
	 * lookup.
	 */
	private List<String> listForZan;

	public MiVideoAdapter(List<VideoInfo> list, Context context) {
		this.context = context;
		this.list = list;

		// Placeholder shown while loading, for an empty URI and on failure; results cached in
		// memory and on disk, drawn with corner radius 9, and decoded as RGB_565, which uses 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.icon_nopictrue)
				.showImageForEmptyUri(R.drawable.icon_nopictrue)
				.showImageOnFail(R.drawable.icon_nopictrue).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(9))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 初始化
		ServerApi.init(context);
		// 初始化视频点赞数据库
		dao = (VideoInfoDao) DatabaseManager.getDAO("VideoInfo");
		// 做个下清空动作吧
		if (listForZan != null) {
			listForZan.clear();
		}
		// 获取到所有点赞过的视频的id
		listForZan = dao.getAllZanVideoid();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the video id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int currentPosition = position;
		// Rows are inflated only when there is no recycled view to reuse; the holder is kept in
		// the view's tag so recycled rows skip every findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mivideo_list, null);
			holder.mivideo_item_img = (ImageView) convertView
					.findViewById(R.id.mivideo_item_img);
			holder.mivideo_item_title = (TextView) convertView
					.findViewById(R.id.mivideo_item_title);
			holder.mivideo_item_time = (TextView) convertView
					.findViewById(R.id.mivideo_item_time);
			holder.mivideo_item_watch = (TextView) convertView
					.findViewById(R.id.mivideo_item_watch);
			holder.mivideo_item_comment = (TextView) convertView
					.findViewById(R.id.mivideo_item_comment);
			holder.mivideo_item_zan = (RelativeLayout) convertView
					.findViewById(R.id.mivideo_item_zan);
			holder.mivideo_item_zan_img = (ImageView) convertView
					.findViewById(R.id.mivideo_item_zan_img);
			holder.mivideo_item_zancount = (TextView) convertView
					.findViewById(R.id.mivideo_item_zancount);
			holder.mivideo_item_collect_rl = (RelativeLayout) convertView
					.findViewById(R.id.mivideo_item_collect_rl);
			holder.mivideo_item_collect = (ImageView) convertView
					.findViewById(R.id.mivideo_item_collect);
			holder.mivideo_item_download_rl = (RelativeLayout) convertView
					.findViewById(R.id.mivideo_item_download_rl);
			holder.mivideo_item_download = (ImageView) convertView
					.findViewById(R.id.mivideo_item_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each control is tagged with the position it currently shows; collectionVideo's callback
		// reads the collect tag later to learn which video the possibly recycled row now displays.
		holder.mivideo_item_zan.setTag(position);
		holder.mivideo_item_collect_rl.setTag(position);
		holder.mivideo_item_download_rl.setTag(position);
		
		final ViewHolder itemholder = holder;

		ImageLoader.getInstance().displayImage(
				list.get(position).getVideoSmallIcon(),
				holder.mivideo_item_img, options, new ImageLoadingListener() {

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
						// Only a successful load switches to FIT_CENTER, and nothing sets the
						// scale type back, so recycled rows keep FIT_CENTER.
						itemholder.mivideo_item_img
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});

		itemholder.mivideo_item_title.setText(list.get(position).getVideoName());
		itemholder.mivideo_item_time.setText(list.get(position)
				.getVideoLength());

		// The count is kept as a string and parsed here; a non-numeric value throws
		// NumberFormatException. At 10000 or more it is shown in units of 10000 with one decimal,
		// e.g. 123456 becomes 12.3456 and is shown as "12.3万"; smaller counts show the raw string.
		int watchCount = Integer
				.valueOf(list.get(position).getVideoPlays()).intValue();

		if (watchCount >= 10000) {
			DecimalFormat df = new DecimalFormat("0.0");
			String watch = df.format(watchCount / 10000.0);
			itemholder.mivideo_item_watch.setText(watch + "万");
		} else {
			itemholder.mivideo_item_watch.setText(list.get(position)
					.getVideoPlays());
		}

		int commentCount = Integer.valueOf(
				list.get(position).getVideoComments()).intValue();
		// Same scaling as plays, e.g. 25000 comments show as "2.5万".
		if (commentCount >= 10000) {
			DecimalFormat df = new DecimalFormat("0.0");
			String comment = df.format(commentCount / 10000.0);
			itemholder.mivideo_item_comment.setText(comment + "万");
		} else {
			itemholder.mivideo_item_comment.setText(list.get(position)
					.getVideoComments());
		}

		// Praise counts of 99 or more show as "99+".
		if (Integer.valueOf(list.get(position).getVideoPraises()).intValue() >= 99) {
			itemholder.mivideo_item_zancount.setText("99+");
		} else {
			itemholder.mivideo_item_zancount.setText(list.get(position)
					.getVideoPraises());
		}

		// The collect icon reflects the MySelfInfo favourites only when MySelfInfo reports data;
		// otherwise it always shows the not-collected icon.
		if (MySelfInfo.getInstance().isbHasData()) {
			if (MySelfInfo.getInstance().getFavVideos()
					.contains(list.get(currentPosition).getVideoId())) {
				itemholder.mivideo_item_collect
						.setBackgroundResource(R.drawable.video_colle);
			} else {
				itemholder.mivideo_item_collect
						.setBackgroundResource(R.drawable.collect_no);
			}
		} else {
			itemholder.mivideo_item_collect
					.setBackgroundResource(R.drawable.collect_no);
		}

		itemholder.mivideo_item_download
				.setBackgroundResource(R.drawable.shared_no);

		// A new listener is made on each bind so a recycled thumbnail opens the video now at this
		// position.
		itemholder.mivideo_item_img.setOnClickListener(new ItemClickListener(
				position));

		if ((Integer) holder.mivideo_item_zan.getTag() == position) {
			// 点赞绑定
			holder.mivideo_item_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("HAIMI", "click!!!!");
					for (int i = 0; i < listForZan.size(); i++) {
						Log.d("HAIMI",listForZan.get(i));
					}

					// 如果已经赞过了（listForZan里面有的话）那么就不进行点赞操作
					if (!listForZan.contains(list.get(currentPosition)
							.getVideoId())) {
						itemholder.mivideo_item_zan_img
								.setImageResource(R.drawable.zan);
						// The stored count grows by one and is written back as text, e.g. "41"
						// becomes "42", so later binds of this row show the new value.
						int count = Integer.valueOf(
								list.get(currentPosition).getVideoPraises())
								.intValue() + 1;
						list.get(currentPosition).setVideoPraises(count + "");
						if (count <= 99) {
							itemholder.mivideo_item_zancount.setText(count + "");
						} else {
							itemholder.mivideo_item_zancount
									.setText("99+");
						}
						// 点赞按钮只能click一次，防止一直重复点赞
						itemholder.mivideo_item_zan.setClickable(false);
						// 点赞成功的话就先把本地的数据库插入成功，还有就是请求服务端的该接口
						int id = dao.saveZan((list.get(currentPosition)
								.getVideoId()));
						// 点赞数据插入成功
						if (id != 0) {
							listForZan.add(list.get(currentPosition).getVideoId());
						}
						zanVideo(list.get(currentPosition).getVideoId());
					}
				}
			});
			
			//如果改视频已经赞过，那么对应的改成默认的点赞图片
			if(listForZan.contains(list.get(currentPosition).getVideoId())){
				itemholder.mivideo_item_zan_img
				.setImageResource(R.drawable.zan);
				itemholder.mivideo_item_zan.setClickable(false);
			}else{
				// Both branches set clickable explicitly, because a recycled row may still carry
				// the disabled state left by another video.
				itemholder.mivideo_item_zan_img
				.setImageResource(R.drawable.zan_no);
				itemholder.mivideo_item_zan.setClickable(true);
			}
			
		}

		if ((Integer) itemholder.mivideo_item_collect_rl.getTag() == position) {
			itemholder.mivideo_item_collect_rl
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MySelfInfo.getInstance().isbHasData()) {
								// 将后台数据中该视频取消收藏或收藏
								// 取消成功后，Imagview重新设
								if (MySelfInfo
										.getInstance()
										.getFavVideos()
										.contains(
												list.get(currentPosition)
														.getVideoId())) {
									// The icon is not changed here; it changes only in
									// collectionVideo's callback after the server reports success.
									// "2" removes the video from favourites and "1" adds it.
									collectionVideo(
											list.get(currentPosition)
													.getVideoId(), "2",
											itemholder);
								} else {
									collectionVideo(
											list.get(currentPosition)
													.getVideoId(), "1",
											itemholder);
								}

							} else {
								// When MySelfInfo has no data, no request is made and a
								// UserIsLoading is constructed with the context instead.
								new UserIsLoading(context);
							}

						}
					});
		}

		if ((Integer) itemholder.mivideo_item_download_rl.getTag() == position) {
			itemholder.mivideo_item_download_rl
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String text = list.get(currentPosition)
									.getVideoDesc();
							String commentText = "";
							String imagPath = list.get(currentPosition)
									.getVideoIcon();
							String title = list.get(currentPosition)
									.getVideoName();

							// Used only when StaticVariable.webShareUrl is empty. Otherwise the
							// link is the base URL followed by "video.html?videoId=" and the video
							// id.
							String sharedUrl = "http://www.baidu.com";
							if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
								sharedUrl = StaticVariable.webShareUrl
										+ "video.html?videoId="
										+ list.get(currentPosition).getVideoId();
							}
							// 视频分享
							BaseSDKProxy.startShare(context, sharedUrl, text,
									commentText, imagPath, title);
							// Called after startShare returns, whatever the outcome of the share.
							CommonShare.ShareTimes();
						}
					});
		}

		return convertView;
	}

	/**
	 * 点赞
	 */
	private void zanVideo(String videoId) {
		// The request is sent with an empty handler, so a server failure does not roll back the
		// local count, the database row or listForZan.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("videoId", videoId));
		ServerApi.request("video/praise", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
					}
				});

	}

	// 收藏视频
	private void collectionVideo(final String videoId, final String OPType,
			final ViewHolder holder) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 视频id
		params.add(new BasicNameValuePair("videoId", videoId));
		// 用户操作类型，1为收藏，2为取消
		params.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/collectionVideoOP", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message is ignored. errCode 0 applies the change, and 204 is only
						// logged.
						if (message != null) {
							Log.d("HAIMI", "errCode-------->" + message.errCode);
							if (message.errCode == 0) {
								if ("2".equals(OPType)) {
									// The holder may have been rebound to another row while the
									// request was pending. Its tag gives the position it shows
									// now, so the icon changes only if that row still holds
									// videoId. The favourites set is updated either way.
									if (videoId.equals(list.get(
											(Integer) holder.mivideo_item_collect_rl.getTag())
											.getVideoId())) {
										holder.mivideo_item_collect
												.setBackgroundResource(R.drawable.collect_no);
									}
									MySelfInfo
											.getInstance()
											.getFavVideos()
											.remove(videoId);
								} else if ("1".equals(OPType)) {
									if (videoId.equals(list.get(
											(Integer) holder.mivideo_item_collect_rl.getTag())
											.getVideoId())) {
										holder.mivideo_item_collect
												.setBackgroundResource(R.drawable.video_colle);
									}
									MySelfInfo
											.getInstance()
											.getFavVideos()
											.add(videoId);
								}
							} else if (message.errCode == 204) {
								Log.d("HAIMI", "该视频已收藏!");
							}
						}
					}
				});
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row reuses them.
	 */
	class ViewHolder {
		ImageView mivideo_item_img;
		TextView mivideo_item_title;
		TextView mivideo_item_time;
		TextView mivideo_item_watch;
		TextView mivideo_item_comment;

		RelativeLayout mivideo_item_zan;
		ImageView mivideo_item_zan_img;
		TextView mivideo_item_zancount;

		RelativeLayout mivideo_item_collect_rl;
		ImageView mivideo_item_collect;

		RelativeLayout mivideo_item_download_rl;
		ImageView mivideo_item_download;
	}

	/**
	 * 列表点击事件
	 */
	class ItemClickListener implements View.OnClickListener {
		/**
		 * Captured at bind time and read again from list on click, so the click acts on whatever
		 * item sits at that index.
		 */
		int position;

		ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// The tapped VideoInfo is stored in Memory before the activity starts.
			Memory.setPromoteVideo(list.get(position));
			Intent intent = new Intent();
			// Source "1" and source "2" select different detail activities; the video id is passed
			// as the "videoid" extra.
			if ("1".equals(list.get(position).getVideoSource())) {
				intent.setClass(context, MiVideoDetailByYoukuSDKActivity.class);
			} else if ("2".equals(list.get(position).getVideoSource())) {
				intent.setClass(context, MiVideoDetailByMeenoActivity.class);
			}
			intent.putExtra("videoid", list.get(position).getVideoId());
			context.startActivity(intent);
		}
	}
}
