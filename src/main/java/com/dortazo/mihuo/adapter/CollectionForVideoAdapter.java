/*
 * Builds the rows of a list of collected videos, each with a thumbnail, title, length, publish
 * time, type label, and play, comment and like counts. Each row also has an action bar with like,
 * favourite and share buttons, and a checkbox panel for marking rows to delete. The static isShow
 * and videoIdList are shared by every instance and drive that panel and the set of marked videos.
 * The constructor loads the ids of videos already liked into listForZan; a like click updates the
 * row, stores the id through the DAO and calls zanVideo. A favourite click picks OPType from the
 * user's cached favourites and calls collectVideos, whose reply updates that cache.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.LoadingActivity;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.VideoInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.VideoAllInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionForVideoAdapter extends BaseAdapter {
	//是否显示勾选框
	public static boolean isShow = false;
	//收藏的视频的id
	public static List<String> videoIdList = new ArrayList<String>();
	//底部布局的集合
	private List<LinearLayout> listForBottom = new ArrayList<LinearLayout>();
	
	/**
	 * Set by the favourite click just before collectVideos reads it; one field is shared by all
	 * rows.
	 */
	private String OPType;
	private Context context;
	private List<VideoAllInfo> list;
	//数据库操作
	private VideoInfoDao dao;
	/**
	 * Ids of liked videos, loaded once in the constructor and extended after each like that the
	 * DAO reports as saved.
	 */
	private List<String> listForZan;
	public CollectionForVideoAdapter(Context context,List<VideoAllInfo> list) {
		this.context = context;
		this.list = list;
		dao = (VideoInfoDao) DatabaseManager.getDAO("VideoInfo");
		if(listForZan!=null)
			listForZan.clear();
		// The liked state comes from the database through the DAO, while the favourite state comes
		// from MySelfInfo.
		listForZan = dao.getAllZanVideoid();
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
		ViewHolder holder;
		// Child views are looked up once, when a row layout is inflated, and the holder is stored
		// as the view's tag; a reused view gets its holder back from getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collectionforvideo, null);
			holder = new ViewHolder();
			holder.tv_videoTime = (TextView) convertView.findViewById(R.id.tv_videoTime);
			holder.tv_comefrom = (TextView) convertView.findViewById(R.id.tv_comefrom);
			holder.iv_videoIcon = (ImageView) convertView.findViewById(R.id.iv_videoIcon);
			holder.tv_videoTitle = (TextView) convertView.findViewById(R.id.tv_videoTitle);
			holder.tv_videoTimeLenth = (TextView) convertView.findViewById(R.id.tv_videoTimeLenth);
			holder.tv_videoPlayTimes = (TextView) convertView.findViewById(R.id.tv_videoPlayTimes);
			holder.tv_videoPrise = (TextView) convertView.findViewById(R.id.tv_videoPrise);
			holder.ll_canShowVideo = (LinearLayout) convertView.findViewById(R.id.ll_canShowVideo);
			holder.tv_belowVideoPrise = (TextView) convertView.findViewById(R.id.tv_belowVideoPrise);
			holder.tv_videoZans = (TextView) convertView.findViewById(R.id.tv_videoZans);
			holder.ll_videoZan = (LinearLayout) convertView.findViewById(R.id.ll_videoZan);
			holder.ll_videoCollect = (LinearLayout) convertView.findViewById(R.id.ll_videoCollect);
			holder.ll_videoShare = (LinearLayout) convertView.findViewById(R.id.ll_videoShare);
			holder.ll_showVideoTable = (LinearLayout) convertView.findViewById(R.id.ll_showVideoTable);
			holder.iv_showVideoCollect = (ImageView) convertView.findViewById(R.id.iv_showVideoCollect);
			holder.iv_videoZan = (ImageView) convertView.findViewById(R.id.iv_videoZan);
			holder.iv_isChooseDelete = (ImageView) convertView.findViewById(R.id.iv_isChooseDelete);
			holder.iv_noChooseDelete = (ImageView) convertView.findViewById(R.id.iv_noChooseDelete);
			holder.rel_collectDelete = (RelativeLayout) convertView.findViewById(R.id.rel_collectDelete);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		// Each clickable view carries the row's position as its tag. The favourite handler and
		// collectVideos read that tag at click or reply time to find the video the view shows by
		// then.
		holder.ll_videoCollect.setTag(position);
		holder.ll_videoZan.setTag(position);
		holder.ll_videoShare.setTag(position);
		holder.rel_collectDelete.setTag(position);
		holder.iv_isChooseDelete.setTag(position);
		holder.iv_noChooseDelete.setTag(position);
		final ViewHolder viewHolder = holder;
		final int currentPosition = position;
		
		holder.ll_canShowVideo.setVisibility(View.GONE);
		// Every action bar handed out is added here on each bind, so that hindAllItemBottom can
		// hide them all before one is opened.
		listForBottom.add(holder.ll_showVideoTable);
		
		if (isShow) {
			holder.rel_collectDelete.setVisibility(View.VISIBLE);
		}else {
			holder.rel_collectDelete.setVisibility(View.GONE);
		}
		
		// A marked row shows iv_noChooseDelete and hides iv_isChooseDelete. The state is rebuilt
		// from videoIdList on each bind because the view may be a reused one.
		if (videoIdList.contains(list.get(position).getVideoId())) {
			holder.iv_isChooseDelete.setVisibility(View.GONE);
			holder.iv_noChooseDelete.setVisibility(View.VISIBLE);
		}else {
			holder.iv_isChooseDelete.setVisibility(View.VISIBLE);
			holder.iv_noChooseDelete.setVisibility(View.GONE);
		}
		
		// If no type id matches, the label is left empty. If several match, the
		// last one wins.
		holder.tv_comefrom.setText("");
		// The label comes from the type list held by LoadingActivity, matched on the type id.
		for (int i = 0; i < LoadingActivity.list.size(); i++) {
			if (list.get(position).getVideoType().equals(LoadingActivity.list.get(i).getId())) {
				holder.tv_comefrom.setText(LoadingActivity.list.get(i).getName());
			}
		}
		// When no user data is loaded the favourite icon is not set here, so a reused view keeps
		// the icon it showed before.
		if (MySelfInfo.getInstance().isbHasData()) {
			if(MySelfInfo.getInstance().getFavVideos().contains(list.get(position).getVideoId())){
				holder.iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
			}else{
				holder.iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
			}
		}
		ImageLoader.getInstance().displayImage(list.get(position).getVideoSmallIcon(), holder.iv_videoIcon);
		holder.tv_videoTitle.setText(list.get(position).getVideoName());
		holder.tv_videoTimeLenth.setText(list.get(position).getVideoLength());
		holder.tv_videoTime.setText(list.get(position).getVideoPublishTime());
		// Counts above 9999 are shown in units of ten thousand with the 万 suffix, so 12345 plays
		// gives 1.2345万. The value must parse as an integer, or Integer.valueOf throws.
		int videoPlays = Integer.valueOf(list.get(position).getVideoPlays());
		if (videoPlays > 9999) {
			holder.tv_videoPlayTimes.setText(videoPlays/10000.0+"万");
		}else {
			holder.tv_videoPlayTimes.setText(videoPlays+"");
		}

		
		// Comments use the same scaling and are written to both comment fields, so 15000 gives
		// 1.5万.
		int videoComments = Integer.valueOf(list.get(position).getVideoComments());
		if (videoComments > 9999) {
			holder.tv_videoPrise.setText(videoComments/10000.00+"万");
			holder.tv_belowVideoPrise.setText(videoComments/10000.00+"万");
		}else {
			holder.tv_videoPrise.setText(videoComments+"");
			holder.tv_belowVideoPrise.setText(videoComments+"");
		}
		
		// At 99 or more likes the label reads 99+; below that the stored string is shown
		// unchanged.
		if (Integer.valueOf(list.get(position).getVideoPraises()) >= 99) {
			holder.tv_videoZans.setText("99+");
		}else {
			holder.tv_videoZans.setText(list.get(position).getVideoPraises());
		}
		


		// Opening an action bar first hides every bar in listForBottom, so only one bar from that
		// list is open. A click on an open bar closes all of them.
		holder.ll_canShowVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (viewHolder.ll_showVideoTable.getVisibility() == View.GONE) {
					hindAllItemBottom();
					viewHolder.ll_showVideoTable.setVisibility(View.VISIBLE);
				}else {
					hindAllItemBottom();
					viewHolder.ll_showVideoTable.setVisibility(View.GONE);
				}
			}
		});
		
		if ((Integer)holder.ll_videoCollect.getTag() == position) {
			holder.ll_videoCollect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Without loaded user data the click only creates UserIsLoading. Otherwise the
					// video is found through the tag at click time: a video already in the
					// favourites sends OPType 2, and any other video sends 1.
					if (!(MySelfInfo.getInstance().isbHasData())) {
						new UserIsLoading(context);
					}else{
						if(MySelfInfo.getInstance().getFavVideos().contains(list.get((Integer)viewHolder.ll_videoCollect.getTag()).getVideoId())){
							OPType = "2";
							collectVideos(list.get((Integer)viewHolder.ll_videoCollect.getTag()).getVideoId(), viewHolder);
						}else{
							OPType = "1";
							collectVideos(list.get((Integer)viewHolder.ll_videoCollect.getTag()).getVideoId(), viewHolder);
						}
					}
				}
			});
		
		}
	    
		if ((Integer)holder.ll_videoZan.getTag() == position) {
			holder.ll_videoZan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//判断该视频是否已点赞，否则加入到集合中
					for(int i =0;i<listForZan.size();i++){
						Log.d("HAIMI",listForZan.get(i));
					}
					
					// Only a video not yet liked reacts. The row updates at once, before any
					// reply: the icon changes, the praise count stored in the model goes up by
					// one, and the area stops taking clicks.
					if(!listForZan.contains(list.get(currentPosition).getVideoId())){
						viewHolder.iv_videoZan.setImageResource(R.drawable.zan);
						int count = Integer.valueOf(list.get(currentPosition).getVideoPraises())+1;
						list.get(currentPosition).setVideoPraises(count + "");
						// Counts up to 99 show as numbers, and higher counts show as 99+.
						if(count<=99){
							viewHolder.tv_videoZans.setText(count+"");
						}else{
							viewHolder.tv_videoZans.setText("99+");
						}
						viewHolder.ll_videoZan.setClickable(false);
						// The id joins listForZan only when saveZan returns nonzero, but the
						// praise request below is sent either way.
						int flag = dao.saveZan(list.get(currentPosition).getVideoId());
						if(flag!=0)
							listForZan.add(list.get(currentPosition).getVideoId());
						zanVideo(list.get(currentPosition).getVideoId());
					}
				}
			});
			
			// This runs after setOnClickListener because that call makes the view clickable.
			// Setting clickable here decides whether an already liked row still takes clicks.
			if(listForZan.contains(list.get(position).getVideoId())){
				holder.iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
				holder.ll_videoZan.setClickable(false);
			}else{
				holder.iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
				holder.ll_videoZan.setClickable(true);
			}
		
		}

		if ((Integer)holder.ll_videoShare.getTag() == position) {
			holder.ll_videoShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String url = "http://www.baidu.com";
					// With a share base URL set, the link is that base followed by
					// video.html?videoId= and the id, with no separator added; otherwise the fixed
					// default link is shared.
					if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
						url = StaticVariable.webShareUrl
								+ "video.html?videoId="
								+ list.get(currentPosition).getVideoId();
					}
					String content = list.get(currentPosition).getVideoDesc();
					String smsInfo = "";
					String imageUrl = list.get(currentPosition).getVideoIcon();
					String title = list.get(currentPosition).getVideoName();
				    BaseSDKProxy.startShare(context, url, content,smsInfo, imageUrl, title);
					CommonShare.ShareTimes(); //分享次数加1
					
				}
			});
		
		}
 
		if (Integer.valueOf(holder.rel_collectDelete.getTag().toString()) == position) {
			holder.rel_collectDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A marked video shows iv_noChooseDelete and has its id in videoIdList. The
					// tag checks compare each view with the position set in this bind.
					if (Integer.valueOf(viewHolder.iv_isChooseDelete.getTag().toString()) == currentPosition) {
						if (viewHolder.iv_isChooseDelete.getVisibility() == View.VISIBLE) {
							viewHolder.iv_isChooseDelete.setVisibility(View.GONE);
							if (Integer.valueOf(viewHolder.iv_noChooseDelete.getTag().toString()) == currentPosition) {
								viewHolder.iv_noChooseDelete.setVisibility(View.VISIBLE);
							}
							videoIdList.add(list.get(currentPosition).getVideoId());
						}else{
							viewHolder.iv_isChooseDelete.setVisibility(View.VISIBLE);
							if (((Integer) viewHolder.iv_noChooseDelete.getTag()) == currentPosition) {
								viewHolder.iv_noChooseDelete.setVisibility(View.GONE);
							}
							// remove(Object) drops the first equal id, so each unmark removes one
							// entry.
							videoIdList.remove(list.get(currentPosition).getVideoId());
						}
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so getView can rebind them without searching the layout again.
	 */
	class ViewHolder{
		TextView tv_videoTime;
		TextView tv_comefrom;
		ImageView iv_videoIcon;
		TextView tv_videoTitle;
		TextView tv_videoTimeLenth;
		TextView tv_videoPlayTimes;
		TextView tv_videoPrise;
		LinearLayout ll_canShowVideo;
		TextView tv_belowVideoPrise;
		TextView tv_videoZans;
		LinearLayout ll_videoZan;
		LinearLayout ll_videoCollect;
		LinearLayout ll_videoShare;
		LinearLayout ll_showVideoTable;
		RelativeLayout rel_collectDelete;
		ImageView iv_showVideoCollect;
		ImageView iv_videoZan;
		ImageView iv_isChooseDelete;
		ImageView iv_noChooseDelete;
	}
	
	/**
	 * The callback uses the OPType value sent with this request. On success, the cached favourites
	 * follow that value, and the icon too while the row still shows this video. errCode 204
	 * is only logged.
	 */
	public void collectVideos(final String videoId,final ViewHolder viewHolder){
		Log.i("-->;;;;", videoId+"-->"+OPType);
		final String opType = OPType;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("videoId", videoId));
		params.add(new BasicNameValuePair("OPType", opType));
		ServerApi.request("c_client/collectionVideoOP", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message == null) {
					return ;
				}
				if (message.errCode == 0) {
					boolean sameRow = videoId.equals(list.get((Integer)viewHolder.ll_videoCollect.getTag()).getVideoId());
					if ("2".equals(opType)) {
						Log.i("--collectVideos-->", "2222");
						if (sameRow)
							viewHolder.iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
						MySelfInfo.getInstance().getFavVideos().remove(videoId);
					}else if ("1".equals(opType)) {
						Log.i("--collectVideos-->", "1111");
						if (sameRow)
							viewHolder.iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
						MySelfInfo.getInstance().getFavVideos().add(videoId);
					}
					
				} else if(message.errCode == 204){
					Log.d("TAGTAG", "该视频已收藏!");
				}
			}
		});	
	}
	
	/**
	 * Sends the like to video/praise and ignores the reply, so the count and stored like made by
	 * the click remain even if the request fails.
	 */
	private void zanVideo(String videoId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("videoId", videoId));
		ServerApi.request("video/praise", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			}
		});
	}
	
	
	/**
	 * Hides every action bar collected by getView, including bars in views that have since been
	 * reused for other rows.
	 */
	private void hindAllItemBottom(){
		for (int i = 0; i < listForBottom.size(); i++) {
			listForBottom.get(i).setVisibility(View.GONE);
		}
	}
}
