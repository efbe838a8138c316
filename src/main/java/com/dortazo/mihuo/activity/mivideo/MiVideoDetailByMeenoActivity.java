/*
 * Builds a video detail screen in stages. On create it posts the intent's "videoid" to the server
 * and waits for the video's full info. When the info arrives, it loads the cover image and mounts
 * the comment fragment below the player. A worker thread then authorizes a VCOP client with the
 * key and secret of the video's account and resolves a playable MP4 address into the shared field
 * path. The worker posts message 1 to the main-thread handler, which makes the cover clickable
 * only if path is filled; a tap counts a play and starts the video view.
 */
package com.dortazo.mihuo.activity.mivideo;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iqiyi.sdk.android.vcop.api.DataRate;
import com.iqiyi.sdk.android.vcop.api.ReturnCode;
import com.iqiyi.sdk.android.vcop.api.VCOPClient;
import com.iqiyi.sdk.android.vcop.authorize.Authorize2AccessToken;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.cutominterface.IJustSomethingOk;
import com.dortazo.mihuo.fragment.mivideo.MiVideoUnderPlayerFragment;
import com.dortazo.mihuo.model.VideoAllInfo;
import com.dortazo.mihuo.smile.CommentFragment;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.InitVideoDetailTitle;
import com.dortazo.mihuo.utils.ScreenUtils;
import com.dortazo.mihuo.widgets.CustomMediaController;
import com.dortazo.mihuo.widgets.MeenoVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MiVideoDetailByMeenoActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView detail_playicon_meenovideoview;
    private ImageView detail_video_icon_meenovideoview;
    private RelativeLayout meeno_videoview_container;
    private MeenoVideoView meeno_videoview;
    private RelativeLayout video_detail_videoplay_meenovideoview;
    private RelativeLayout detail_up_meenovideoview;
    private RelativeLayout meenovideoview_botton_comment;
    private FrameLayout detail_under_video_player_meenovideoview;

    private FragmentManager manager;
    private MiVideoUnderPlayerFragment underPlayerFrag;
    private CommentFragment commentFragment;

    private DisplayImageOptions options;
    /**
     * Static, so it is shared by every instance of this screen. onCreate clears it and each
     * successful comment callback sets it to true.
     */
    public static boolean isNeedRefresh = false;
    protected VideoAllInfo info;
    private String videoId;
    private VCOPClient vcopClient;
    /**
     * Filled by getVideoRealPath from the account list; both stay null when no account id matches,
     * and the client is then built with nulls.
     */
    private String mTestKey;
    private String mTestKeySecret;
    private static final String ACCESS_TOKEN_PATH = "/sdcard/Android/data/com.iqiyi.sdk.android.demo/";
    CustomMediaController controller;
    /**
     * Starts true; while true the next middle title click calls closeDanMu and flips it to false,
     * and while false the click calls startDanmu and flips it back.
     */
    private boolean isClosed = true;
    /**
     * Built during activity construction on the main thread, so handleMessage runs on the UI
     * thread and can touch views for the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty path means authorization or URL lookup did not succeed, so the
                    // cover stays unclickable and a toast is shown instead.
                    if (!TextUtils.isEmpty(path)) {
                        video_detail_videoplay_meenovideoview.setOnClickListener(MiVideoDetailByMeenoActivity.this);
                    } else {
                        Toast.makeText(MiVideoDetailByMeenoActivity.this, "获取视频地址失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Written by the worker thread and read on the UI thread; the empty string is the "not ready"
     * signal checked in the handler and in onClick.
     */
    String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videodetail_meenovideoview);
        videoId = getIntent().getStringExtra("videoid");
        manager = getSupportFragmentManager();
        ImageLoaderUtils.getInstance().setOptions(options, R.drawable.icon_nopictrue);
        // Clears the static flag so a true left over from an earlier screen does not carry into
        // this one.
        isNeedRefresh = false;
        initView();
    }

    private void initView() {
        InitVideoDetailTitle.getInstance().initTitle(this);
        detail_up_meenovideoview = (RelativeLayout) findViewById(R.id.detail_up_meenovideoview);
        meeno_videoview_container = (RelativeLayout) findViewById(R.id.meeno_videoview_container);
        meeno_videoview = (MeenoVideoView) findViewById(R.id.meeno_videoview);
        // Height is element 0 of the screen size times 9/16 in integer arithmetic, e.g. 1080 gives
        // 1080*9/16 = 9720/16 = 607. Player container and cover get the same height, so swapping
        // their visibility does not shift the layout.
        meeno_videoview_container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenSize(this)[0] * 9 / 16));
        video_detail_videoplay_meenovideoview = (RelativeLayout) findViewById(R.id.video_detail_videoplay_meenovideoview);
        video_detail_videoplay_meenovideoview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenSize(this)[0] * 9 / 16));
        detail_video_icon_meenovideoview = (ImageView) findViewById(R.id.detail_video_icon_meenovideoview);
        detail_playicon_meenovideoview = (ImageView) findViewById(R.id.detail_playicon_meenovideoview);
        detail_under_video_player_meenovideoview = (FrameLayout) findViewById(R.id.detail_under_video_player_meenovideoview);
        meenovideoview_botton_comment = (RelativeLayout) findViewById(R.id.meenovideoview_botton_comment);
        // The request is asynchronous; all work that needs info happens in its callback.
        getVideoInfo();
    }

    /**
     * Requires info to be non-null; only called from the info callback after that check.
     */
    protected void getVideoRealPath() {
        // 查找当前视频所属账号的key和secret（以最后一个匹配项为准）
        for (int i = 0; i < StaticVariable.aiqiyiList.size(); i++) {
            if (info.getiQiYiAccountId().equals(StaticVariable.aiqiyiList.get(i).getId())) {
                mTestKey = StaticVariable.aiqiyiList.get(i).getAppkey();
                mTestKeySecret = StaticVariable.aiqiyiList.get(i).getAppSecret();
            }
        }
        Log.d("------>TAG", mTestKey + "\n" + info.getiQiYiAccountId());

        // The cached token is only logged here; the worker below authorizes again every time.
        Authorize2AccessToken token = getLocalAccessToken();
        if (token != null) {
            Log.d("TAG", token.toString());
        }

        // Keeps the SDK network calls off the main thread; its only way back to the UI is the
        // handler message.
        Thread t = new Thread() {
            @Override
            public void run() {
                vcopClient = new VCOPClient(mTestKey, mTestKeySecret, null);

                ReturnCode code = vcopClient.authorize();
                Log.i("TAG", "enterprise: " + code.getCode() + " " + code.getCodeMsg());
                if (code.isSuccess()) {
                    // 保存accessToken以便下次使用
                    setLocalAccessToken(vcopClient.getToken());
                    Authorize2AccessToken token1 = vcopClient.getToken();
                    setLocalAccessToken(token1);

                    if (token != null) {
                        Log.d("TAG", token1.toString());
                    }
                    String id = info.getVideoPlatformId();
                    Log.d("TAG", "-------------------" + id);
                    // Asks for the virtual address of the platform video id at the
                    // MOBILE_MP4_SMOOTH rate; the result map carries a "return_code" entry and a
                    // "url" entry.
                    Map<String, Object> res = vcopClient.getVideoVirtualUrl(id,DataRate.MOBILE_MP4_SMOOTH);
                    ReturnCode codes = (ReturnCode) res.get("return_code");
                    Log.d("TAG", "codes" + (codes != null && codes.isSuccess()));
                    if (codes != null && codes.isSuccess()) {
                        // Reads res["url"]["mp4"]["1"]; if any level is missing the casts throw
                        // inside the thread and message 1 is not sent.
                        String vurl = (String) ((Map) ((Map) res.get("url")).get("mp4")).get("1");
                        // The virtual address still has to be converted before the video view can
                        // play it.
                        path = vcopClient.virtualUrlToRealUrl(vurl);
                        Log.d("TAG", path);
                    }
                }
                Message msg = new Message();
                msg.what = 1;
                // Sent whether or not authorization succeeded, so the handler alone decides from
                // path.
                handler.sendEmptyMessage(msg.what);

            }

        };
        t.start();

    }

    /**
     * Returns the token Java-deserialized from "accessToken.o" in the app files directory. A
     * missing file (e.g. first run), a corrupt stream or an unknown class is printed and yields
     * null.
     */
    private Authorize2AccessToken getLocalAccessToken() {
        Authorize2AccessToken accessToken = null;
        try {
            File f = new File(getFilesDir(), "accessToken.o");
            FileInputStream in = new FileInputStream(f);
            try {
                ObjectInputStream oin = new ObjectInputStream(in);
                accessToken = (Authorize2AccessToken) oin.readObject();
                oin.close();
            } finally {
                // Closes the file stream even when readObject throws.
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Replaces the token file by deleting it, creating it empty and serializing the token into it.
     * On an IOException the old file may already be gone; errors are only printed.
     */
    private void setLocalAccessToken(Authorize2AccessToken accessToken) {
        try {
            File dir = getFilesDir();
            if (!dir.exists()) dir.mkdirs();
            File f = new File(dir, "accessToken.o");
            if (f.exists()) f.delete();
            f.createNewFile();
            FileOutputStream ou = new FileOutputStream(f);
            try {
                ObjectOutputStream oou = new ObjectOutputStream(ou);
                oou.writeObject(accessToken);
                oou.flush();
                oou.close();
            } finally {
                ou.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取视频详细信息
     */
    private void getVideoInfo() {
        ServerApi.init(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the id wrapped in brackets, e.g. "123" becomes "[123]".
        params.add(new BasicNameValuePair("videoIds", "[" + videoId + "]"));

        ServerApi.request("video/videoAllInfo", params, null, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    try {
                        // The reply's "allInfos" object is keyed by video id; only this screen's
                        // entry is loaded.
                        JSONObject job = message.data.getJSONObject("allInfos");
                        // A missing key throws JSONException, which is caught, so info is not
                        // assigned.
                        JSONObject joba = (JSONObject) job.get(videoId);

                        info = new VideoAllInfo();
                        info.loadData(joba);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached whether or not parsing succeeded; a null info skips all follow-up work.
                if (info != null) {
                    getVideoRealPath();
                    ImageLoader.getInstance().displayImage(info.getVideoIcon(), detail_video_icon_meenovideoview, options,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Switched to FIT_XY only after a successful load, so the
                                    // placeholder keeps its own scale type.
                                    detail_video_icon_meenovideoview.setScaleType(ImageView.ScaleType.FIT_XY);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                    // Title listeners are attached only once info exists; onClick also checks info
                    // and commentFragment itself.
                    InitVideoDetailTitle.getInstance().detail_title_right_outside
                            .setOnClickListener(MiVideoDetailByMeenoActivity.this);
                    InitVideoDetailTitle.getInstance().detail_title_middle_outside
                            .setOnClickListener(MiVideoDetailByMeenoActivity.this);
                    showUnderPlayerFrag();
                }
            }
        });

    }

    // 展示播放器下方的评论区
    private void showUnderPlayerFrag() {
        if (info != null) {
            // The under-player fragment receives info through its constructor and is handed to the
            // comment fragment, which hosts it.
            underPlayerFrag = new MiVideoUnderPlayerFragment(info);
            commentFragment = new CommentFragment(underPlayerFrag);
            commentFragment.findView(this);
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            bundle.putString("matchId", info.getVideoId());
            bundle.putString("rankType", "1");
            commentFragment.setArguments(bundle);
            // commitAllowingStateLoss is used because this runs from a network callback that can
            // arrive after the activity saved its state, where commit() would throw
            // IllegalStateException.
            manager.beginTransaction().replace(R.id.detail_under_video_player_meenovideoview, commentFragment).commitAllowingStateLoss();
            // Must follow creation of commentFragment, since the listener is set on it.
            setCommentListener();
        }
    }

    /** 设置评论回调 */
    private void setCommentListener() {
        if (commentFragment != null) {
            commentFragment.setJustSomethingOk(new IJustSomethingOk() {

                @Override
                public void responseOk() {
                    // updateCommentCount is only called once the fragment's static view field has
                    // been set.
                    if (MiVideoUnderPlayerFragment.detail_playtimes != null) {
                        MiVideoUnderPlayerFragment.updateCommentCount();
                    }
                    isNeedRefresh = true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.detail_title_right_outside:
                if (info != null) {
                    // A fixed fallback address is used unless webShareUrl is set; e.g. base "B/"
                    // and id 42 give "B/video.html?videoId=42".
                    String sharedUrl = "http://www.baidu.com";
                    if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
                        sharedUrl = StaticVariable.webShareUrl + "video.html?videoId=" + info.getVideoId();
                    }

                    // 分享的内容
                    String text = info.getVideoDesc();
                    String commentText = "";
                    String imagPath = info.getVideoIcon();
                    String title = info.getVideoName();

                    BaseSDKProxy.startShare(this, sharedUrl, text, commentText, imagPath, title);
                    // Counts the share once the share flow has been started.
                    CommonShare.ShareTimes();
                }
                break;
            case R.id.detail_title_middle_outside:
                if (commentFragment != null) {
                    // Toggles on the cached flag rather than asking the fragment for its current
                    // state.
                    if (isClosed) {
                        isClosed = false;
                        commentFragment.closeDanMu();
                    } else {
                        isClosed = true;
                        commentFragment.startDanmu();
                    }
                }
                break;
            case R.id.video_detail_videoplay_meenovideoview:
                // The listener is only attached when path is non-empty, but the check is repeated
                // here before playback.
                if (!TextUtils.isEmpty(path)) {
                    // Reports the play before playback starts; the server reply is ignored.
                    videoPlayCountPlus();
                    // Hides the cover and shows the player container in its place, at the same
                    // height.
                    video_detail_videoplay_meenovideoview.setVisibility(View.GONE);
                    meeno_videoview_container.setVisibility(View.VISIBLE);
                    goPlay();
                }
                break;

            default:
                break;
        }
    }

    /** 视频播放次数加1 */
    public void videoPlayCountPlus() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("videoId", videoId));

        ServerApi.request("video/play", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {

            }
        });
    }

    protected void goPlay() {
    	// Creates a fresh controller for each play, titled with the video name when info is
    	// present.
    	controller=new CustomMediaController(this);
    	if(info!=null){
    		controller.setTitle(info.getVideoName());
    	}
        meeno_videoview.setMediaController(controller);
        // Plays the real address resolved by the worker thread, not the virtual one.
        meeno_videoview.setVideoPath(path);
        meeno_videoview.requestFocus();
        meeno_videoview.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the title area, cover, comment area and bottom bar; the player container
        // is left as it is, so it is the only part that stays.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向
            detail_up_meenovideoview.setVisibility(View.GONE);
            video_detail_videoplay_meenovideoview.setVisibility(View.GONE);
            detail_under_video_player_meenovideoview.setVisibility(View.GONE);
            detail_under_video_player_meenovideoview.setVisibility(View.GONE);
            meenovideoview_botton_comment.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖向
            detail_up_meenovideoview.setVisibility(View.VISIBLE);
            // Brings the cover back only if playback has not started; otherwise it would cover the
            // running video.
            if (meeno_videoview_container.getVisibility() != View.VISIBLE) {
                video_detail_videoplay_meenovideoview.setVisibility(View.VISIBLE);
            }
            detail_under_video_player_meenovideoview.setVisibility(View.VISIBLE);
            detail_under_video_player_meenovideoview.setVisibility(View.VISIBLE);
            meenovideoview_botton_comment.setVisibility(View.VISIBLE);
        }
    }

}
