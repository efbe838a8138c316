/*
 * Shows one sticker pack chosen elsewhere through the static MySmileBaseConfig.smileMap: a header,
 * a grid of its images and a download bar. The download bar leads to a user-level check, then a
 * zip download, then extraction, then a local database record and a server notice. After a
 * successful extraction MySmileBaseConfig.type is set to 1, which the list screen reads to refresh
 * itself. Long-pressing a grid item opens a popup preview. Sliding the finger onto another item
 * while still pressed moves that preview, and lifting the finger closes it.
 */
package com.dortazo.mihuo.smile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.ZipExtractorTask;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.SmileDetailAdapter;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.cutominterface.IReturnTrueOrFalse;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.OpenLocalConfig;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.widgets.RoundImageView;
import com.velbetix.demo.image.DownLoaderTask;
import com.velbetix.demo.image.IDownResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述：表情详情页
 */
public class SmileDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    private InitUserTitle inTitle;
    private GridView gridView_smile_detail;
    private List<Map<String, String>> list;
    private SmileDetailAdapter adapter;
    private RoundImageView imageView_detail_icon;
    private TextView tv_showSmileDesc;
    private LinearLayout Liner_down;
    /**
     * Made visible in initView only when the large-image suffix is "gif".
     */
    private ImageView iv_animation;
    private String expressionId, expressionSmall, expressionBig, expressionPackage, expressionIcon;
    /**
     * Compared against the user's level in startDown; a lower user level opens the level popup
     * instead of downloading.
     */
    private int limitLv = 0;//限制等级
    private int nowLeve;//当前等级
    private DownInfoDao infoDao;
    /**
     * Grid position under the finger at the last touch event. It is -1 when the finger is not over
     * an item, so onTouch can tell when the finger enters a different item.
     */
    private int downPosition = 0;
    /**
     * Set by a long press and cleared on finger up; while it is true, moves onto another item
     * re-open the preview there.
     */
    private boolean isLong = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smile_detail);
        // Every field read in initView comes from this static map, so the screen closes at once
        // when no pack has been selected.
        if (MySmileBaseConfig.smileMap == null) {
            finish();
            return;
        }
        initView();

    }

    private void initView() {
        // Cleared on entry; it becomes 1 only after a download here succeeds.
        MySmileBaseConfig.type = 0;
        infoDao = (DownInfoDao) DatabaseManager.getDAO("down_db");
        inTitle = InitUserTitle.getInstance();
        inTitle.initTitle(this, MySmileBaseConfig.smileMap.get("expressionName"));
        inTitle.title_left.setOnClickListener(this);
        inTitle.title_righticon.setImageResource(R.drawable.video_detail_title_right);
        inTitle.title_righticon.setOnClickListener(this);
        gridView_smile_detail = (GridView) findViewById(R.id.gridView_smile_detail);
        Liner_down = (LinearLayout) findViewById(R.id.Liner_down);
        imageView_detail_icon = (RoundImageView) findViewById(R.id.imageView_detail_icon);
        Liner_down.setOnClickListener(this);
        iv_animation = (ImageView) findViewById(R.id.iv_animation);
        tv_showSmileDesc = (TextView) findViewById(R.id.tv_showSmileDesc);
        list = new ArrayList<Map<String, String>>();
        // expressionNum and expressionLimit must be integer strings, or Integer.valueOf throws.
        int expressionNum = Integer.valueOf(MySmileBaseConfig.smileMap.get("expressionNum"));//图片数量
        expressionId = MySmileBaseConfig.smileMap.get("expressionId");
        expressionSmall = MySmileBaseConfig.smileMap.get("expressionSmall");//后缀
        expressionBig = MySmileBaseConfig.smileMap.get("expressionBig");//后缀
        expressionPackage = MySmileBaseConfig.smileMap.get("expressionPackage");
        expressionIcon = MySmileBaseConfig.smileMap.get("expressionIcon");
        limitLv = Integer.valueOf(MySmileBaseConfig.smileMap.get("expressionLimit"));
        // Image files are numbered from 1. With package "p" and small suffix "png", item i=3 gets
        // DOWN_LINK + "p/3.png", shown at grid position 2. onItemLongClick uses position+1 to
        // match this numbering.
        for (int i = 1; i <= expressionNum; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("icon", ServerApiConfig.DOWN_LINK + expressionPackage + "/" + i + "." + expressionSmall);
            map.put("gif", ServerApiConfig.DOWN_LINK + expressionPackage + "/" + i + "." + expressionBig);
            list.add(map);
        }
        if ("gif".equals(expressionBig)) {
            iv_animation.setVisibility(View.VISIBLE);
        }
        // Promoted packs use the first grid image as the header icon, which needs expressionNum to
        // be at least 1. Other packs use expressionIcon.
        if (MySmileBaseConfig.smileMap.get("isPromoteExpression").equals("1")) {
            ImageLoaderUtils.disPlay(list.get(0).get("icon"), imageView_detail_icon,
                    R.drawable.ic_launcher, false, false);
        } else {
            ImageLoaderUtils.disPlay(expressionIcon, imageView_detail_icon,
                    R.drawable.ic_launcher, false, false);
        }
        tv_showSmileDesc.setText(MySmileBaseConfig.smileMap.get("expressionDesc"));
        adapter = new SmileDetailAdapter(list, this, R.layout.smile_detail_item);
        gridView_smile_detail.setAdapter(adapter);
        gridView_smile_detail.setOnItemLongClickListener(this);
        gridView_smile_detail.setOnTouchListener(this);
        // The "down" flag is set by the list screen from the local download table; "1" hides the
        // download bar.
        if (MySmileBaseConfig.smileMap.get("down").equals("1")) {
            //已下载
            Liner_down.setVisibility(View.GONE);

        }
        // Makes sure a per-package folder exists under the big_smile resource path before any
        // download.
        File file = new File(getString(R.string.big_smile) + "/" + expressionPackage + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_left:
                finish();
                break;
            case R.id.Liner_down:
                startDown();
                break;
            case R.id.user_righticon:
                // A fixed default link is used unless a share base URL is configured. In that case
                // the link points to the pack's page, with expressionId as a query parameter.
                String shareUrl = "http://www.baidu.com";
                if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
                    shareUrl = StaticVariable.webShareUrl + "expression.html?expressionId=" + MySmileBaseConfig.smileMap.get("expressionId");
                }
                BaseSDKProxy.startShare(SmileDetailActivity.this, shareUrl,
                        MySmileBaseConfig.smileMap.get("expressionDesc"), "",
                        MySmileBaseConfig.smileMap.get("expressionIcon"),
                        MySmileBaseConfig.smileMap.get("expressionName"));
                //计算有效分享次数
                CommonShare.ShareTimes();

                break;
        }
    }

    private void startDown() {
        // Without loaded user data, the login prompt is shown and nothing is downloaded.
        if (!MySelfInfo.getInstance().isbHasData()) {
            new UserIsLoading(this);
        } else {
            String nowLvTemp = MySelfInfo.getInstance().getLv();
            nowLeve = Integer.valueOf(nowLvTemp);
            List<Map<String, String>> levelList = OpenLocalConfig.openLocalTxt(this, "level.txt", new String[]{"等级", "活跃度"});//等级与活跃度对照表

            String nowNoteTemp = MySelfInfo.getInstance().getActiveValue();
            int nowNote = Integer.valueOf(nowNoteTemp);
            int maxNote;

            // maxNote is the activity value from the level table row for the user's level. Level 0
            // and level 1 both use row 0, and level 3 uses row 2.
            if (nowLeve == 0) {
                maxNote = Integer.valueOf(levelList.get(0).get("活跃度"));
            } else {
                maxNote = Integer.valueOf(levelList.get(nowLeve - 1).get("活跃度"));
            }


            // Only the level is compared. nowNote and maxNote are only passed to the popup.
            if (nowLeve < limitLv) {
                //等级不到
                OpenMyPopuWindow.openLevel(this, R.id.Liner_down, nowLeve, nowNote, maxNote);

            } else {
                //等级到了，开启下载
                Log.d("--->下载在", ServerApiConfig.DOWN_LINK + expressionPackage + "/" + "expression.zip");
                // The zip is fetched into the gif_cache directory. The callback receives the saved
                // file's path.
                DownLoaderTask downLoaderTask = new DownLoaderTask(
                        ServerApiConfig.DOWN_LINK + expressionPackage + "/" + "expression.zip",
                        getString(R.string.gif_cache), this);
                downLoaderTask.setDownResponseData(new IDownResponseData() {
                    @Override
                    public void getStringResponse(final String info) {
                        // A null info skips extraction.
                        if (info != null) {
                            // Extracts into a fixed big_smile folder on external storage. The
                            // callback reports whether extraction succeeded, and nothing below
                            // runs on failure.
                            ZipExtractorTask task = new ZipExtractorTask(info, "/sdcard/蜜活/smile/big_smile/", SmileDetailActivity.this, true);
                            task.setReturnTrueOrFalse(new IReturnTrueOrFalse() {
                                @Override
                                public void returnBoolean(boolean isOk) {
                                    //统计下载
                                    if (isOk) {
                                        Liner_down.setVisibility(View.GONE);
                                        // Tells the list screen to reload in its onResume so this
                                        // pack shows as downloaded.
                                        MySmileBaseConfig.type = 1;
                                        File file = new File(info);
                                        file.delete();

                                        // The record is stored under "0" when no user data is
                                        // loaded, otherwise under the user's id. The list screen
                                        // matches rows by this value.
                                        String userId = "0";
                                        if (MySelfInfo.getInstance().isbHasData()) {
                                            userId = MySelfInfo.getInstance().getUserId();
                                        }
                                        infoDao.insertSmile(expressionId, expressionIcon, expressionPackage,
                                                expressionSmall, expressionBig, MySmileBaseConfig.smileMap.get("expressionName"), userId);
                                        SmileUtils.initSmile(SmileDetailActivity.this);
                                        // Runs after the local record and smile reload, and only
                                        // on successful extraction.
                                        postDownInfo();
                                    }
                                }
                            });
                            task.execute();
                        }
                    }
                });
                downLoaderTask.execute();
            }
        }
    }

    private void postDownInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("expressionId", expressionId));
        // The server response is ignored; the call only reports the download.
        ServerApi.request("expression/downloadExpression", params, null, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {

            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup's image path uses position+1 to match the 1-based file numbering from
        // initView. Returning true consumes the long press, so no click follows.
        OpenMyPopuWindow.openShowGif(SmileDetailActivity.this, getViewByPosition(position, gridView_smile_detail), expressionBig, expressionPackage + "/" + (position + 1));
        isLong = true;
        return true;
    }

    /**
     * Returns the on-screen child when pos is visible, otherwise a fresh view from the adapter.
     * With first visible 4 and 6 children, visible positions are 4..9. pos 7 maps to child 3, and
     * pos 12 asks the adapter for a new view with no recycled view.
     */
    public View getViewByPosition(int pos, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return gridView.getAdapter().getView(pos, null, gridView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int downX = (int) event.getX();
        int downY = (int) event.getY();
        // pointToPosition gives the item under the touch point, or -1 (INVALID_POSITION) when the
        // point is between or outside items.
        int move = gridView_smile_detail.pointToPosition(downX, downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The preview is re-opened only on entering a different item, during a long press,
                // and over a real item (move >= 0).
                if (move != downPosition) {
                    //滑动到另一个item上了
                    if (isLong && move >= 0) {
                        OpenMyPopuWindow.openShowGif(SmileDetailActivity.this, getViewByPosition(move, gridView_smile_detail), expressionBig, expressionPackage + "/" + (move + 1));
                    }
                }
                downPosition = move;
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the long-press mode and closes any preview.
                isLong = false;
                OpenMyPopuWindow.dismissShow();
                downPosition = move;
                break;
        }
        // Returning false leaves the event to the grid, so its scrolling and long-press detection
        // still work.
        return false;
    }
}
