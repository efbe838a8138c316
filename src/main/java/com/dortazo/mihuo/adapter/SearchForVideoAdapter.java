/*
 * Binds a list of VideoBaseInfo records to search-result rows showing thumbnail, title,
 * description, length, play count, comment count and praise count, plus a hidden bar of collect,
 * praise and share actions that a tap on the row toggles. Row widgets are cached in a ViewHolder
 * stored as the row's tag, and each bound bar and divider is remembered in two lists so that
 * opening one row's bar first hides the others. Praised ids come from the local VideoInfo DAO at
 * construction and grow after each praise, while collected ids live in MySelfInfo's favourites,
 * changed only when the server confirms a collect request. Collect and praise both post through
 * ServerApi and handle replies in callbacks.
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
import com.dortazo.mihuo.dao.VideoInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.VideoBaseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchForVideoAdapter extends BaseAdapter  {
	private List<VideoBaseInfo> list;
	private Context context;
	private VideoInfoDao dao;
	/**
	 * Video ids already praised on this device; a row whose id is here shows the praised icon and
	 * its praise button is made unclickable.
	 */
	private List<String> listForZan;
	/**
	 * getView appends each bound bar here, and its divider to listFortext below, so
	 * hindAllItemBottom and hindAllLine can close whichever is open.
	 */
	private List<LinearLayout> listForBottom = new ArrayList<LinearLayout>();
	private List<TextView> listFortext = new  ArrayList<TextView>();
	/**
	 * Collect operation chosen by the click handler and read by collectVideos: "1" adds the video
	 * to favourites, "2" removes it.
	 */
	private String OPType;
	private String videoId;
	public SearchForVideoAdapter(Context context,List<VideoBaseInfo> list) {
		this.context = context;
		this.list = list;
		dao = (VideoInfoDao) DatabaseManager.getDAO("VideoInfo");
		if(listForZan != null){
			listForZan.clear();
		}
		// Praised ids are loaded once here; afterwards only the praise click handler adds to this
		// list.
		listForZan = dao.getAllZanVideoid();
	}
	
	@Override
	public int getCount() {
		// list must be non-null; its size is the row count.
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		// The listeners below capture this position, so each acts on the item bound when the
		// listener was set.
		final int currentPosition = position;// 将点击条目的位置保存
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_searchforvideo, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_userIcon = (ImageView) convertView.findViewById(R.id.iv_userIcon);
			viewHolder.tv_showVideoTitle = (TextView) convertView.findViewById(R.id.tv_showVideoTitle);
			viewHolder.tv_showVideoDesc = (TextView) convertView.findViewById(R.id.tv_showVideoDesc);
			
			viewHolder.liner_isShowTable = (LinearLayout) convertView.findViewById(R.id.liner_isShowTable);
			
			viewHolder.liner_showPrise = (LinearLayout) convertView.findViewById(R.id.liner_showPrise);
			viewHolder.liner_showZan = (LinearLayout) convertView.findViewById(R.id.liner_showZan);
			viewHolder.liner_showCollect =(LinearLayout) convertView.findViewById(R.id.liner_showCollect);
			viewHolder.liner_showShare = (LinearLayout) convertView.findViewById(R.id.liner_showShare);
			viewHolder.liner_table = (LinearLayout) convertView.findViewById(R.id.liner_table);
			
			viewHolder.iv_showPrise = (ImageView) convertView.findViewById(R.id.iv_showPrise);
			viewHolder.tv_showPrise = (TextView) convertView.findViewById(R.id.tv_showPrise);
			viewHolder.tv_showLine = (TextView) convertView.findViewById(R.id.tv_showLine);
			viewHolder.iv_showZan = (ImageView) convertView.findViewById(R.id.iv_showZan);
			viewHolder.tv_showZan = (TextView) convertView.findViewById(R.id.tv_showZan);
			viewHolder.tv_videoTimeLenth = (TextView) convertView.findViewById(R.id.tv_videoTimeLenth);
			viewHolder.tv_videoPlayTimes = (TextView) convertView.findViewById(R.id.tv_videoPlayTimes);
			viewHolder.tv_videoPrise = (TextView) convertView.findViewById(R.id.tv_videoPrise);
			viewHolder.iv_showCollect = (ImageView) convertView.findViewById(R.id.iv_showCollect);
			viewHolder.iv_showShare = (ImageView) convertView.findViewById(R.id.iv_showShare); 
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each action view carries the bound position as its tag; the collect handler reads it at
		// click time and collectVideos compares it on reply to tell whether the row was rebound
		// meanwhile.
		viewHolder.liner_showCollect.setTag(position);
		viewHolder.liner_showZan.setTag(position);
		viewHolder.liner_showShare.setTag(position);
		
		
		// Every bind records this row's bar and divider and starts them hidden.
		listForBottom.add(viewHolder.liner_table);
		listFortext.add(viewHolder.tv_showLine);
		viewHolder.liner_table.setVisibility(View.GONE);
		viewHolder.tv_showLine.setVisibility(View.GONE);
		// Without loaded user data the collect icon is left as the row already had it.
		if(MySelfInfo.getInstance().isbHasData()){
			if(MySelfInfo.getInstance().getFavVideos().contains(list.get(position).videoId)){
				viewHolder.iv_showCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
			}else {
				viewHolder.iv_showCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
			}
			
		}
		
		ImageLoader.getInstance().displayImage(list.get(position).videoSmallIcon, viewHolder.iv_userIcon);
		viewHolder.tv_showVideoTitle.setText(list.get(position).videoName);
		viewHolder.tv_showVideoDesc.setText(list.get(position).videoDesc);
		
		viewHolder.tv_videoTimeLenth.setText(list.get(position).videoLength);
		// Integer.valueOf throws NumberFormatException for a non-integer string. Counts above 9999
		// are shown in units of ten thousand with the 万 suffix: 12345 becomes "1.2345万", while
		// 9999 stays "9999".
		int ii = Integer.valueOf(list.get(position).videoComments);
		if (ii > 9999) {
			viewHolder.tv_videoPrise.setText(Double.valueOf(ii) / 10000 + "万");
			viewHolder.tv_showPrise.setText(Double.valueOf(ii) / 10000 + "万");
		}else {
			viewHolder.tv_videoPrise.setText(ii+ "");
			viewHolder.tv_showPrise.setText(ii+ "");
		}
		
		// Same scaling for play counts: 150000 becomes "15.0万".
		int iii = Integer.valueOf(list.get(position).videoPlays);
		if (iii > 9999) {
			viewHolder.tv_videoPlayTimes.setText(Double.valueOf(iii) / 10000 + "万");
		}else {
			viewHolder.tv_videoPlayTimes.setText(iii+ "");
		}
		// Praise counts of 99 or more show "99+"; smaller counts show the raw string.
		if (Integer.valueOf(list.get(position).videoPraises)
				.intValue() >= 99) {
			viewHolder.tv_showZan.setText("99+");
		} else {
			viewHolder.tv_showZan.setText(list.get(position).videoPraises);
		}
		//点击显示隐藏其余按钮
		viewHolder.liner_isShowTable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches first close every remembered bar and divider, and the tapped row's
				// bar reopens only if it was closed, so at most one remembered bar is open at a
				// time.
				if (viewHolder.liner_table.getVisibility() == View.GONE) {
					hindAllLine();
					hindAllItemBottom();
					viewHolder.tv_showLine.setVisibility(View.VISIBLE);
					viewHolder.liner_table.setVisibility(View.VISIBLE);
				}else {
					hindAllLine();
					hindAllItemBottom();
					viewHolder.tv_showLine.setVisibility(View.GONE);
					viewHolder.liner_table.setVisibility(View.GONE);
				}
				
			}
		});
		//收藏按钮
		if (((Integer)viewHolder.liner_showCollect.getTag()).intValue() == position) {
			viewHolder.liner_showCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without loaded user data UserIsLoading is constructed and no request is
					// sent.
					if(!MySelfInfo.getInstance().isbHasData()){
						new UserIsLoading(context);
					}else{
						// An id already in favourites sends "2" to remove it, any other sends "1"
						// to add it; the id is looked up through the button's current tag.
						if(MySelfInfo.getInstance().getFavVideos().contains(list.get((Integer)viewHolder.liner_showCollect.getTag()).videoId)){
							OPType = "2";
							collectVideos(list.get((Integer)viewHolder.liner_showCollect.getTag()).videoId,viewHolder);
						}else{
							OPType = "1";
							collectVideos(list.get((Integer)viewHolder.liner_showCollect.getTag()).videoId,viewHolder);
						}
					}
					
				}
			});
		}
		//赞
		if (((Integer)viewHolder.liner_showZan.getTag()).intValue() == position) {
			viewHolder.liner_showZan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int j = 0;j<listForZan.size();j++){
						Log.d("HAIMI",listForZan.get(j));
					}
					// Praise acts once per video: icon, count and clickability change locally
					// before the request, and the item's own string is incremented so a rebind
					// shows the new count. Example: "98" becomes 99 and shows "99"; "99" becomes
					// 100 and shows "99+".
					if(!listForZan.contains(list.get(currentPosition).videoId)){
					viewHolder.iv_showZan.setImageResource(R.drawable.zan);
					int count = Integer.valueOf(list.get(currentPosition).videoPraises).intValue() + 1;
					list.get(currentPosition).videoPraises = count + "";
					if (count <= 99) {
						viewHolder.tv_showZan.setText(count + "");
					} else {
						viewHolder.tv_showZan.setText("99+");
					}
					viewHolder.liner_showZan.setClickable(false);//赞过一次就不能再赞了
					// Only a non-zero saveZan result adds the id to listForZan; with zero, a later
					// rebind finds the id missing and makes the button clickable again.
					int pdCi = dao.saveZan(list.get(currentPosition).videoId);//赞过该视频
					if(pdCi!=0){
						listForZan.add(list.get(currentPosition).videoId);
					}
					// The praise request is sent whatever saveZan returned.
					zanVideo(list.get(currentPosition).videoId);
					}
				}
			});
			//赞按钮颜色变化条件，已经赞过的视频赞按钮不能再赞
			if (listForZan.contains(list.get(position).videoId)) {
				viewHolder.iv_showZan.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
				viewHolder.liner_showZan.setClickable(false);
			}else {
				viewHolder.iv_showZan.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
				viewHolder.liner_showZan.setClickable(true);
			}
		}
		//分享按钮
		if (((Integer)viewHolder.liner_showShare.getTag()).intValue() == position) {
			viewHolder.liner_showShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share link stays at this default unless StaticVariable.webShareUrl is
					// set, in which case it is that base followed by video.html?videoId= and the
					// item's id.
					String TitleUrl = "http://www.baidu.com";
					if(!TextUtils.isEmpty(StaticVariable.webShareUrl)){
						TitleUrl = StaticVariable.webShareUrl+"video.html?videoId="
								+list.get(currentPosition).videoId;
						  Log.i("----->", TitleUrl);
					}
					String text =  list.get(currentPosition).videoDesc;
					String commentText = "";
					String imagPath = list.get(currentPosition).videoIcon;
					String title = list.get(currentPosition).videoName;
					// Shares the description as text, videoIcon as image and videoName as title,
					// then calls CommonShare.ShareTimes.
					BaseSDKProxy.startShare(context, TitleUrl, text, commentText, imagPath, title);
					CommonShare.ShareTimes();
				}
			});
		}
		return convertView;
	}
	/**
	 * OPType and the row's tag are copied at call time because the field and the row can change
	 * before the reply arrives. On errCode 0 favourites are updated, and the icon changes only if
	 * the row still carries the same tag; 204 is only logged; a null message or any other code
	 * changes nothing.
	 */
	public void collectVideos(final String vid,ViewHolder holder){
		final ViewHolder viewHolder = holder;
		final String opType = OPType;
		final Object tag = holder.liner_showCollect.getTag();
		Log.i("-->;;;;", vid+"-->"+OPType);
		List<NameValuePair> reqBodies = new ArrayList<NameValuePair>();
		reqBodies.add(new BasicNameValuePair("videoId", vid));
		reqBodies.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/collectionVideoOP", reqBodies, null, new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(ApiMessage apiMessage, Object user) {
				if(apiMessage != null){
					if(apiMessage.errCode == 0){
						if("2".equals(opType)){
							Log.i("--collectVideos-->", "2222");
							if(tag.equals(viewHolder.liner_showCollect.getTag())){
								viewHolder.iv_showCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
							}
							MySelfInfo.getInstance().getFavVideos().remove(vid);
						}else if("1".equals(opType)){
							Log.i("--collectVideos-->", "1111");
							if(tag.equals(viewHolder.liner_showCollect.getTag())){
								viewHolder.iv_showCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
							}
							MySelfInfo.getInstance().getFavVideos().add(vid);
						}
					}else if(apiMessage.errCode == 204){
						Log.d("TAGTAG", "该视频已收藏!");
					}
				}
			}
			
		});
		
	}
	/**
	 * 赞
	 * @param videoId 视频ID
	 */
	private void zanVideo(String videoId){
		// The reply handler ignores the result, so the local praise state set by the click handler
		// stays whatever the server answers.
		List<NameValuePair> reqBodies = new ArrayList<NameValuePair>();
		reqBodies.add(new BasicNameValuePair("videoId", videoId));
		ServerApi.request("video/praise", reqBodies, null, new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(ApiMessage apiMsg, Object user) {
			
			}
		});
		
	}
	/**
	 * Holds a row's child views, found once when the row is inflated and stored as its tag.
	 */
	class ViewHolder {
		ImageView iv_userIcon;
		TextView tv_showVideoTitle;// 视频名称
		TextView tv_showVideoDesc;//视频描述信息
		LinearLayout liner_isShowTable;
		TextView tv_videoTimeLenth;// 视频时长
		TextView tv_videoPlayTimes;// 播放次数
		LinearLayout liner_showPrise;
		TextView tv_videoPrise;//显示评论数
		ImageView iv_showPrise;
		TextView tv_showPrise;
		LinearLayout liner_table;
		ImageView iv_showCollect;
		LinearLayout liner_showCollect;
		ImageView iv_showShare;
		LinearLayout liner_showShare;
		TextView tv_showLine;
		LinearLayout liner_showZan;
		ImageView iv_showZan;
		TextView tv_showZan;//有多少人已经赞
	}
	/**
	 * Hides every recorded bar, including those of rows that have since been rebound to other
	 * items.
	 */
	private void hindAllItemBottom(){
		if(listForBottom !=null){
			for(int i=0;i<listForBottom.size();i++){
				listForBottom.get(i).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Same as hindAllItemBottom, for the divider lines.
	 */
	private void hindAllLine(){
		if(listFortext!=null){
			for(int i=0;i<listFortext.size();i++){
				listFortext.get(i).setVisibility(View.GONE);
			}
		}
	}
}
