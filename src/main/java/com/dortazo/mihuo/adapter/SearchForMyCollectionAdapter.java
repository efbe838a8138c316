/*
 * Binds a mixed list of video and post rows, each a map of string fields, into two card layouts
 * chosen by whether the row has a videoId. getView fills each card and attaches click handlers for
 * praising, opening the bottom panel, sharing and adding or removing a favorite. Praised ids are
 * loaded once from two local DAOs and then kept in memory, so a recycled card shows the right
 * praise state. Favorite changes go through server requests, and the shared MySelfInfo favorite
 * lists and the icon change only when a response comes back with errCode 0. OPType carries the
 * chosen add or remove code from a click handler into the collect method it calls next.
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
import com.dortazo.mihuo.LoadingActivity;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.dao.VideoInfoDao;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchForMyCollectionAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Collects every bottom panel bound by getView, so hindAllItemBottom can collapse all of them
     * before one row's panel is toggled.
     */
    private List<LinearLayout> listForBottom = new ArrayList<LinearLayout>();
    /**
     * Set by a collect click just before collectVideos, collectPosts or collectTopic is called:
     * "1" adds a favorite and "2" removes one. Each of those methods copies it into a local at
     * once, so its callback uses the value from when the request was sent.
     */
    private String OPType;
    private VideoInfoDao videoInfodao;
    /**
     * Ids of videos already praised on this device, read from the VideoInfo DAO in the constructor
     * and added to when a new praise is saved.
     */
    private List<String> videolistForZan;

    private PostZanDao postInfodao;
    /**
     * Ids of posts already praised, read from the PostZanDao and added to in the same way as the
     * video list.
     */
    private List<String> postlistForZan;

    /**
     * Reads both praised-id lists once, so getView can check praise state without querying the
     * database for each row.
     */
    public SearchForMyCollectionAdapter(List<Map<String, String>> list,
                                        Context context) {
        this.list = list;
        this.context = context;

        videoInfodao = (VideoInfoDao) DatabaseManager.getDAO("VideoInfo");
        if (videolistForZan != null) {
            videolistForZan.clear();
        }
        videolistForZan = videoInfodao.getAllZanVideoid();

        postInfodao = (PostZanDao) DatabaseManager.getDAO("PostZanDao");
        if (postlistForZan != null) {
            postlistForZan.clear();
        }
        postlistForZan = postInfodao.getAllZanVideoid();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getView reads rows straight from list by position, so no item object is returned here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so no row can be told apart by its id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 返回item的类型，0代表视频，1代表帖子
     * <p/>
     * videoId 不为null类型为0，否则为1
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).get("videoId") != null ? 0 : 1;
    }

    /**
     * return 2,两种样式的卡片
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //判断当前样式，决定加载哪种布局以及初始化不同控件 0是视频，1是卡片
        if (getItemViewType(position) == 0) {
            // A recycled convertView already has the right layout, because the view type count
            // keeps video and post views in separate pools.
            if (convertView == null) {
                //加载视频布局
                convertView = LayoutInflater.from(context).inflate(R.layout.item_collectionforvideo, null);
            }
        } else {
            if (convertView == null) {
                //加载卡片布局
                convertView = LayoutInflater.from(context).inflate(R.layout.item_searchcollectionforcard, null);
            }

        }

        // Ids from both layouts are looked up whatever the row type. Each branch below only uses
        // the controls it fills.
        TextView tv_videoTime = ViewHolder.get(convertView, R.id.tv_videoTime);
        TextView tv_comefrom = ViewHolder.get(convertView, R.id.tv_comefrom);
        TextView tv_videoTitle = ViewHolder.get(convertView, R.id.tv_videoTitle);
        TextView tv_videoTimeLenth = ViewHolder.get(convertView, R.id.tv_videoTimeLenth);
        TextView tv_videoPlayTimes = ViewHolder.get(convertView, R.id.tv_videoPlayTimes);
        TextView tv_videoPrise = ViewHolder.get(convertView, R.id.tv_videoPrise);
        ImageView iv_videoIcon = ViewHolder.get(convertView, R.id.iv_videoIcon);
        final LinearLayout ll_canShowVideo = ViewHolder.get(convertView, R.id.ll_canShowVideo);
        final LinearLayout ll_showVideoTable = ViewHolder.get(convertView, R.id.ll_showVideoTable);
        TextView tv_belowVideoPrise = ViewHolder.get(convertView, R.id.tv_belowVideoPrise);
        final TextView tv_videoZans = ViewHolder.get(convertView, R.id.tv_videoZans);
        final LinearLayout ll_videoZan = ViewHolder.get(convertView, R.id.ll_videoZan);
        final LinearLayout ll_videoCollect = ViewHolder.get(convertView, R.id.ll_videoCollect);
        final ImageView iv_videoZan = ViewHolder.get(convertView, R.id.iv_videoZan);
        final ImageView iv_showVideoCollect = ViewHolder.get(convertView, R.id.iv_showVideoCollect);
        //找到共同控件后，设置用于标识位置的tag
        ll_canShowVideo.setTag(position);
        // The same control can be recycled into another position, so the current position is
        // stored on it. Collect clicks read it back when tapped.
        ll_videoZan.setTag(position);
        ll_videoCollect.setTag(position);
        // Captured as a final copy, so the anonymous click listeners use the position bound at
        // this time.
        final int currentPosition = position;
        /**
         * 帖子布局中的控件
         */
        TextView tv_postTime = ViewHolder.get(convertView, R.id.tv_postTime);
        TextView tv_postComefrom = ViewHolder.get(convertView, R.id.tv_postComefrom);
        ImageView iv_postIcon = ViewHolder.get(convertView, R.id.iv_postIcon);
        TextView tv_postTitle = ViewHolder.get(convertView, R.id.tv_postTitle);

        // Each bind records the panel, so a later toggle on any row can hide panels on all rows
        // recorded so far.
        listForBottom.add(ll_showVideoTable);
        //根据所有视频集合的"videoId"对应的值是否为空，判断是视频（不为空）或者 卡片 （为空）
        if (getItemViewType(position) == 0) {
            LinearLayout ll_videoShare = ViewHolder.get(convertView, R.id.ll_videoShare);
            ll_videoShare.setTag(position);
            //将视频数据添加到控件
            tv_videoTime.setText(list.get(position).get("videoPublishTime"));//发布时间
            tv_videoTitle.setText(list.get(position).get("videoName"));//标题
            tv_videoTimeLenth.setText(list.get(position).get("videoLength"));//播放长度

            ImageLoader.getInstance().displayImage(list.get(position).get("videoIcon"), iv_videoIcon);

            //将视频来源类型值 转化为类型名字，再添加
            for (int i = 0; i < LoadingActivity.list.size(); i++) {
                if (list.get(position).get("videoType").equals(LoadingActivity.list.get(i).getId())) {
                    tv_comefrom.setText(LoadingActivity.list.get(i).getName());
                }
            }

            //播放次数
            int videoPlays = Integer.valueOf(list.get(position).get("videoPlays"));
            // Counts above 9999 are shown in units of ten thousand as a double. For example, 12345
            // becomes 1.2345 followed by 万, while 9999 stays "9999".
            if (videoPlays > 9999) {
                tv_videoPlayTimes.setText(videoPlays / 10000.0 + "万");
            } else {
                tv_videoPlayTimes.setText(videoPlays + "");
            }

            // 评论数
            int videoComments = Integer.valueOf(list.get(position).get("videoComments"));
            if (videoComments > 9999) {
                tv_videoPrise.setText(videoComments / 10000.0 + "万");
                tv_belowVideoPrise.setText(videoComments / 10000.0 + "万");
            } else {
                tv_videoPrise.setText(videoComments + "");
                tv_belowVideoPrise.setText(videoComments + "");
            }

            int zanCount = Integer.valueOf(list.get(position).get("videoPraises"));
            // Caps the display, so 99 or more shows "99+" and 98 shows "98".
            if (zanCount >= 99) {
                tv_videoZans.setText("99+");
            } else {
                tv_videoZans.setText(zanCount + "");
            }

            // The favorite icon is only set when the user's data is loaded. Otherwise the icon
            // keeps whatever the view last showed.
            if (MySelfInfo.getInstance().isbHasData()) {
                if (MySelfInfo.getInstance().getFavVideos().contains(list.get(position).get("videoId"))) {
                    iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
                } else {
                    iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
                }
            }

            /**
             * 设置点赞监听器，并根据是否已赞设置图标和可点击状态
             */
            if (((Integer) (ll_videoZan.getTag())) == position) {
                ll_videoZan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        for (int i = 0; i < videolistForZan.size(); i++) {

                        }
                        // Only an id not yet praised is handled. The count shown is the stored
                        // count plus one, e.g. 98 becomes "99" and 99 becomes "99+". The stored
                        // value in the row map goes up with it.
                        if (!videolistForZan.contains(list.get(currentPosition).get("videoId"))) {
                            iv_videoZan.setImageResource(R.drawable.zan);
                            int count = Integer.valueOf(list.get(currentPosition).get("videoPraises")) + 1;
                            list.get(currentPosition).put("videoPraises", count + "");
                            if (count <= 99) {
                                tv_videoZans.setText(count + "");
                            } else {
                                tv_videoZans.setText("99+");
                            }
                            // Disabling the control keeps a second tap from counting the same
                            // praise twice before the next bind.
                            ll_videoZan.setClickable(false);
                            // A non-zero id from saveZan means the praise was stored. Only then is
                            // the id added to the in-memory list, so later binds of this row show
                            // it as praised.
                            int id = videoInfodao.saveZan(list.get(currentPosition).get("videoId"));
                            if (0 != id)
                                videolistForZan.add(list.get(currentPosition).get("videoId"));
                            // The server request is sent whether or not the local save returned a
                            // non-zero id.
                            zanVideo(list.get(currentPosition).get("videoId"));
                        }
                    }
                });
                // Restores the praise state for this bind: the icon, and whether the control can
                // be tapped, follow the in-memory praised list.
                if (videolistForZan.contains(list.get(position).get("videoId"))) {
                    iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
                    ll_videoZan.setClickable(false);
                } else {
                    iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
                    ll_videoZan.setClickable(true);
                }
            }

            if ((Integer.valueOf(ll_canShowVideo.getTag().toString()).intValue()) == position) {
                ll_canShowVideo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Hides every recorded panel first, so at most one panel is open. A tap on
                        // an open panel leaves all of them closed.
                        if (ll_showVideoTable.getVisibility() == View.GONE) {
                            hindAllItemBottom();
                            ll_showVideoTable.setVisibility(View.VISIBLE);
                        } else {
                            hindAllItemBottom();
                            ll_showVideoTable.setVisibility(View.GONE);
                        }
                    }
                });
            }

            if ((Integer.valueOf(ll_videoShare.getTag().toString()).intValue()) == position) {
                ll_videoShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.i("SHARE", "S 分享");
                        String TitleUrl = "http://www.baidu.com";
                        // When webShareUrl is set, the link is webShareUrl + "video.html?videoId="
                        // + id. For example, with id 42 it ends in "video.html?videoId=42".
                        // Otherwise the fixed default link above is used.
                        if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
                            TitleUrl = StaticVariable.webShareUrl + "video.html?videoId=" + list.get(currentPosition).get("videoId");
                        }
                        String text = list.get(currentPosition).get("videoName");
                        String commentText = "";
                        String imagPath = list.get(currentPosition).get("videoIcon");
                        String title = list.get(currentPosition).get("videoName");
                        BaseSDKProxy.startShare(context, TitleUrl, text, commentText, imagPath, title);
                        CommonShare.ShareTimes();
                    }
                });
            }
            if ((((Integer) (ll_videoCollect.getTag()))) == position) {
                ll_videoCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A user whose data is not loaded gets a UserIsLoading built with the
                        // context, and no favorite request is sent.
                        if (!MySelfInfo.getInstance().isbHasData()) {
                            new UserIsLoading(context);
                        } else {
                            // The position comes from the tag at tap time. A video already in
                            // favVideos is removed (OPType "2"), any other is added (OPType "1").
                            if (MySelfInfo.getInstance().getFavVideos().contains(list.get(((Integer) (ll_videoCollect.getTag()))).get("videoId"))) {
                                OPType = 2 + "";
                                collectVideos(list.get(((Integer) (ll_videoCollect.getTag()))).get("videoId"), iv_showVideoCollect);
                            } else {
                                OPType = 1 + "";
                                collectVideos(list.get(((Integer) (ll_videoCollect.getTag()))).get("videoId"), iv_showVideoCollect);
                            }
                        }
                    }
                });


            }
        } else {//帖子卡片布局数据

            // Post card branch. The share control is looked up again here, so its tag matches this
            // row.
            LinearLayout ll_videoShare = ViewHolder.get(convertView, R.id.ll_videoShare);
            ll_videoShare.setTag(position);
            //帖子发布时间 年月日
            tv_postTime.setText(list.get(position).get("postPublishTime").subSequence(0, 10));

            //将数据根据信息源分类，帖子信息源分是，明确为 官方，大咖，蜜友，星座或者群名
            tv_postComefrom.setTag(null);
            // Source types 1 to 4 get a fixed label. Type 5 asks the server for the group name,
            // and any other value leaves the text as it was.
            if (list.get(position).get("postSourceType").equals("1")) {
                tv_postComefrom.setText("官方");
            } else if (list.get(position).get("postSourceType").equals("2")) {
                tv_postComefrom.setText("大咖");
            } else if (list.get(position).get("postSourceType").equals("3")) {
                tv_postComefrom.setText("蜜友");
            } else if (list.get(position).get("postSourceType").equals("4")) {
                tv_postComefrom.setText("星座");
            } else if (list.get(position).get("postSourceType").equals("5")) {
                getGroupInfo(list.get(position).get("postGroupId"), tv_postComefrom);
            }

            // Group posts (type 5) show their content through SmileUtils. All other types show the
            // plain title.
            if (!list.get(position).get("postSourceType").equals("5")) {
                tv_postTitle.setText(list.get(position).get("postTitle"));
            } else {
                SmileUtils.textViewShowSmile(context, tv_postTitle, list.get(position).get("postContent"));
            }
            // An empty postPics hides the image, so a recycled card does not keep showing another
            // post's picture.
            if (!list.get(position).get("postPics").equals("")) {
                iv_postIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(list.get(position).get("postPics"), iv_postIcon);
            } else {
                iv_postIcon.setVisibility(View.GONE);
            }

            //评论数
            int videoComments = Integer.valueOf(list.get(position).get("postComments"));
            // Same ten-thousand scaling as for videos, applied to postComments.
            if (videoComments > 9999) {
                tv_belowVideoPrise.setText(videoComments / 10000.0 + "万");
            } else {
                tv_belowVideoPrise.setText(videoComments + "");
            }
            //赞的数据
            int zanCount = Integer.valueOf(list.get(position).get("postPraises"));
            // Same "99+" cap as for videos, applied to postPraises.
            if (zanCount >= 99) {
                tv_videoZans.setText("99+");
            } else {
                tv_videoZans.setText(zanCount + "");
            }

            // A post counts as a favorite if its id is in either favPosts or favTopics, so group
            // posts saved as topics also show as favorites.
            if (MySelfInfo.getInstance().isbHasData()) {
                if (MySelfInfo.getInstance().getFavPosts().contains(list.get(position).get("postId"))
                        || MySelfInfo.getInstance().getFavTopics().contains(list.get(position).get("postId"))) {
                    iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
                } else {
                    iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
                }
            }

            /**
             * 设置点赞监听器，并根据是否已赞设置图标和可点击状态
             */
            if (((Integer) (ll_videoZan.getTag())) == position) {
                // Same praise flow as for videos, but using postPraises, postInfodao,
                // postlistForZan and zanPostXZ.
                ll_videoZan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        for (int i = 0; i < postlistForZan.size(); i++) {

                        }
                        // Only an id not yet praised is handled. The count is raised by one in
                        // both the row map and the label, with the same "99+" cap.
                        if (!postlistForZan.contains(list.get(currentPosition).get("postId"))) {
                            iv_videoZan.setImageResource(R.drawable.zan);
                            int count = Integer.valueOf(list.get(currentPosition).get("postPraises")) + 1;
                            list.get(currentPosition).put("postPraises", count + "");
                            if (count <= 99) {
                                tv_videoZans.setText(count + "");
                            } else {
                                tv_videoZans.setText("99+");
                            }
                            ll_videoZan.setClickable(false);
                            int id = postInfodao.saveZan(list.get(currentPosition).get("postId"));
                            if (0 != id)
                                postlistForZan.add(list.get(currentPosition).get("postId"));
                            zanPostXZ(list.get(currentPosition).get("postId"));
                        }
                    }
                });
                // Restores the post's praise icon and whether it can be tapped from the in-memory
                // praised list.
                if (postlistForZan.contains(list.get(position).get("postId"))) {
                    iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.zan));
                    ll_videoZan.setClickable(false);
                } else {
                    iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
                    ll_videoZan.setClickable(true);
                }
            }
            if ((Integer.valueOf(ll_canShowVideo.getTag().toString()).intValue()) == position) {
                ll_canShowVideo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Same single-open toggle as for video cards, using the shared panel list.
                        if (ll_showVideoTable.getVisibility() == View.GONE) {
                            hindAllItemBottom();
                            ll_showVideoTable.setVisibility(View.VISIBLE);
                        } else {
                            hindAllItemBottom();
                            ll_showVideoTable.setVisibility(View.GONE);
                        }
                    }
                });
            }


            if ((((Integer) (ll_videoCollect.getTag()))) == position) {
                ll_videoCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!MySelfInfo.getInstance().isbHasData()) {
                            new UserIsLoading(context);
                        } else {
                            // Group posts (type 5) are favorited as topics through collectTopic.
                            // All other types go through collectPosts, each checked against its
                            // own favorite list to pick "1" or "2".
                            if (!list.get(currentPosition).get("postSourceType").equals("5")) {
                                if (MySelfInfo.getInstance().getFavPosts().contains(list.get(((Integer) (ll_videoCollect.getTag()))).get("postId"))) {
                                    OPType = 2 + "";
                                    collectPosts(list.get(((Integer) (ll_videoCollect.getTag()))).get("postId"), iv_showVideoCollect);
                                } else {
                                    OPType = 1 + "";
                                    collectPosts(list.get(((Integer) (ll_videoCollect.getTag()))).get("postId"), iv_showVideoCollect);
                                }
                            } else {
                                if (MySelfInfo.getInstance().getFavTopics().contains(list.get(((Integer) (ll_videoCollect.getTag()))).get("postId"))) {
                                    OPType = 2 + "";
                                    collectTopic(list.get(((Integer) (ll_videoCollect.getTag()))).get("postId"), iv_showVideoCollect);
                                } else {
                                    OPType = 1 + "";
                                    collectTopic(list.get(((Integer) (ll_videoCollect.getTag()))).get("postId"), iv_showVideoCollect);
                                }
                            }

                        }
                    }
                });
            }

            if (Integer.valueOf(ll_videoShare.getTag().toString()).intValue() == position) {
                ll_videoShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Log.i("SHARE", "POSRT");
                        String TitleUrl = "http://www.baidu.com";
                        // The page name follows the source type, and types 3 and 5 both use
                        // userPost.html. Any other type leaves it empty, so the link is
                        // webShareUrl followed directly by the post id.
                        if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
                            String type = "";
                            if ("1".equals(list.get(currentPosition).get("postSourceType")))
                                type = "systemPost.html?postId=";
                            else if ("2".equals(list.get(currentPosition).get("postSourceType")))
                                type = "starPost.html?postId=";
                            else if ("3".equals(list.get(currentPosition).get("postSourceType")))
                                type = "userPost.html?postId=";
                            else if ("4".equals(list.get(currentPosition).get("postSourceType")))
                                type = "constellationPost.html?postId=";
                            else if ("5".equals(list.get(currentPosition).get("postSourceType")))
                                type = "userPost.html?postId=";
                            TitleUrl = StaticVariable.webShareUrl + type + list.get(currentPosition).get("postId");
                        }
                        // Shares the post content as text. The image falls back to a fixed local
                        // path when postPics is empty.
                        String text = list.get(currentPosition).get("postContent");
                        String commentText = "";
                        String imagPath = "/sdcard/蜜活/me/defalut.png";
                        if (!"".equals(list.get(currentPosition).get("postPics"))) {
                            imagPath = list.get(currentPosition).get("postPics");
                        }
                        String title = list.get(currentPosition).get("postTitle");
                        BaseSDKProxy.startShare(context, TitleUrl, text, commentText, imagPath, title);
                        CommonShare.ShareTimes();
                    }
                });
            }

        }


        return convertView;
    }

    /**
     * The view's tag is set to this exact id string before the request. The callback writes the
     * name only while the tag is still that same object, so a view rebound to another group is
     * left alone.
     */
    public void getGroupInfo(String groupId, final TextView textView) {

        final List<String> groupIdsList = new ArrayList<>();
        groupIdsList.add(groupId);
        textView.setTag(groupId);
        // Cleared first, so the view shows no name until the response arrives, and stays blank on
        // failure.
        textView.setText("");

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Sent as List.toString of a one-item list. For example, id 17 is sent as "[17]".
        params.add(new BasicNameValuePair("groupIds", groupIdsList.toString()));
        ServerApi.request("group/groupAllInfo", params, null, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                // A null message, a non-zero errCode or a tag that changed means no update. The
                // group's data is then read from data.allInfos under its own id.
                if (message != null && message.errCode == 0 && textView.getTag() == groupIdsList.get(0)) {
                    try {
                        JSONObject allInfos = message.data.getJSONObject("allInfos");
                        JSONObject jsonObject = allInfos.getJSONObject(groupIdsList.get(0));
                        FriendGroupInfo friendGroupInfo = new FriendGroupInfo();
                        friendGroupInfo.loadData(jsonObject);
                        textView.setText(friendGroupInfo.groupName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Hides every panel ever passed to listForBottom by getView, not only the ones on screen.
     */
    private void hindAllItemBottom() {
        for (int i = 0; i < listForBottom.size(); i++) {
            listForBottom.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the video praise to the server. The response is ignored, because the click handler has
     * already updated the count and the local praise record.
     */
    private void zanVideo(String videoId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("videoId", videoId));
        ServerApi.request("video/praise", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
            }
        });
    }

    /**
     * Sends the post praise. As with zanVideo, the response is not read.
     */
    private void zanPostXZ(String postId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("postId", postId));
        ServerApi.request("post/praise", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
            }
        });
    }

    /**
     * Sends the add or remove request for one video. Only on errCode 0 are the icon and MySelfInfo
     * favVideos changed, and any other code leaves both as they were.
     */
    public void collectVideos(final String videoId, final ImageView iv_showVideoCollect) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Copied now, so a later click that changes OPType cannot alter what this callback does.
        final String opType = OPType;
        params.add(new BasicNameValuePair("videoId", videoId));
        params.add(new BasicNameValuePair("OPType", opType));
        ServerApi.request("c_client/collectionVideoOP", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        //记得写收藏和取消收藏的数量更改的代码
                        if ("2".equals(opType)) {
                            iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
                            MySelfInfo.getInstance().getFavVideos().remove(videoId);
                        } else if ("1".equals(opType)) {
                            iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
                            MySelfInfo.getInstance().getFavVideos().add(videoId);
                        }
                    } else {
                        int errCode = message.errCode;
                    }
                }
            }
        });
    }

    /**
     * Works like collectVideos, but sends the post's id as topicId and updates favTopics.
     */
    public void collectTopic(final String postId, final ImageView iv_showVideoCollect) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        final String opType = OPType;
        params.add(new BasicNameValuePair("topicId", postId));
        params.add(new BasicNameValuePair("OPType", opType));
        ServerApi.request("c_client/collectionTopicOP", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        //记得写收藏和取消收藏的数量更改的代码
                        if ("2".equals(opType)) {
                            Log.i("--collectVideos-->", "2222");
                            MySelfInfo.getInstance().getFavTopics().remove(postId);
                            iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
                        } else if ("1".equals(opType)) {
                            Log.i("--collectVideos-->", "1111");
                            MySelfInfo.getInstance().getFavTopics().add(postId);
                            iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
                        }
                    } else {
                        int errCode = message.errCode;
                    }
                }
            }
        });
    }

    /**
     * Works like collectVideos, but sends postId and updates favPosts. The icon changes only after
     * a response with errCode 0.
     */
    public void collectPosts(final String postId, final ImageView iv_showVideoCollect) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        final String opType = OPType;
        params.add(new BasicNameValuePair("postId", postId));
        params.add(new BasicNameValuePair("OPType", opType));
        ServerApi.request("c_client/collectionPostOP", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        //记得写收藏和取消收藏的数量更改的代码
                        if ("2".equals(opType)) {
                            Log.i("--collectVideos-->", "2222");
                            MySelfInfo.getInstance().getFavPosts().remove(postId);
                            iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_no));
                        } else if ("1".equals(opType)) {
                            Log.i("--collectVideos-->", "1111");
                            MySelfInfo.getInstance().getFavPosts().add(postId);
                            iv_showVideoCollect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_colle_yes));
                        }
                    } else {
                        int errCode = message.errCode;
                    }
                }
            }
        });
    }
}
