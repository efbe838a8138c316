/*
 * Shows the current user's level page: nickname, badge, avatar, current and next level labels, a
 * ranking from the server, a table of levels with the activity each needs, and a progress bar
 * toward the next level. onCreate binds the views first, then initView loads level.txt through
 * OpenLocalConfig into levelList (rows keyed by "等级" and "活跃度") and into a level-to-activity map.
 * initLevel and needValue both read that data, so initView must fill it before calling them. The
 * ranking arrives asynchronously through ServerApi, and its callback writes it into tv_ranking.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.OpenLocalConfig;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MySelfLevelActivity extends Activity implements View.OnClickListener {
    private LinearLayout         Liner_levelTable;//等级表
    private List<Map<String, String>>   levelList;//等级列表
    /**
     * Maps a level string to the activity needed for that level. If two rows share a level, the
     * later row overwrites the earlier one.
     */
    private Map<String, String> map;//表示都解析txt文档之后的结果
    private TextView selfLeve_name ;//我的昵称
    private ImageView self_leve;//徽章
    private TextView  tv_levelToNext;
    private TextView  tv_showNeedValue;
    private TextView  tv_willUpdataLevel;
    private TextView  tv_ranking;
    private ProgressBar level_progressBar;
    private MyIconView  myicon_selfLeve;//头像
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myselflevel);
        findViews();
        initView();
    }
    public void findViews(){
        selfLeve_name=(TextView)findViewById(R.id.selfLeve_name);
        self_leve=(ImageView)findViewById(R.id.self_leve);
        tv_levelToNext=(TextView)findViewById(R.id.tv_levelToNext);
        tv_showNeedValue=(TextView)findViewById(R.id.tv_showNeedValue);
        tv_willUpdataLevel=(TextView)findViewById(R.id.tv_willUpdataLevel);
        myicon_selfLeve=(MyIconView)findViewById(R.id.myicon_selfLeve);
        level_progressBar=(ProgressBar)findViewById(R.id.level_progressBar);
        Liner_levelTable=(LinearLayout)findViewById(R.id.Liner_levelTable);
        tv_ranking=(TextView)findViewById(R.id.tv_ranking);
    }
    public void initView(){
        map=new HashMap<String,String>();
        // Column names read from each level.txt row. The map loop and initLevel look up values by
        // these same keys.
        String[] temp = { "等级", "活跃度" };
        levelList=OpenLocalConfig.openLocalTxt(this,"level.txt",temp);
        for (int i = 0; i <levelList.size(); i++) {
            map.put(levelList.get(i).get("等级"),levelList.get(i).get("活跃度"));
        }
        InitUserTitle.getInstance().initTitle(MySelfLevelActivity.this,"我的等级");
        InitUserTitle.getInstance().ll_back.setOnClickListener(this);
        selfLeve_name.setText(MySelfInfo.getInstance().getNickName());
        // The badge image is chosen by LevelUtil from the level string.
        int resourceId = LevelUtil.getLevelBackgroundResource(MySelfInfo.getInstance().getLv());
        self_leve.setImageResource(resourceId);
        tv_levelToNext.setText("LV"+MySelfInfo.getInstance().getLv());
        // The next level is the current one plus one, so "3" gives "LV4". A level that is not an
        // integer string throws NumberFormatException here.
        tv_willUpdataLevel.setText("LV"+(Integer.valueOf(MySelfInfo.getInstance().getLv())+1));
        // An empty icon URL falls back to the bundled my_head drawable instead of asking
        // ImageLoader to load it.
        if (TextUtils.isEmpty(MySelfInfo.getInstance().getSmallIcon())) {
            myicon_selfLeve.setImageResource(R.drawable.my_head);
        }else{
            ImageLoader.getInstance().displayImage(MySelfInfo.getInstance().getSmallIcon(), myicon_selfLeve);
        }
        // getRanking returns at once, and tv_ranking is filled later by the callback. initLevel
        // and needValue run after the map is built.
        getRanking();
        initLevel();
        needValue();

    }
    public void getRanking() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", MySelfInfo.getInstance().getUserId()));
        ServerApi.request("common/getRanking", params, null, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            String ranking = message.data.getString("ranking");
                            // A ranking of "0" is shown as "排名：无" (no rank) rather than as a
                            // number.
                            if(ranking.equals("0")){
                                tv_ranking.setText("排名：无");
                            }else{
                                tv_ranking.setText("排名："+ranking);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero errCode shows the server's message as a toast. A null message
                        // is ignored.
                        Toast.makeText(MySelfLevelActivity.this,
                                message.errMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    //进度条的方法
    public void needValue(){
        String levelNow=MySelfInfo.getInstance().getLv();
        String valueNow=MySelfInfo.getInstance().getActiveValue();
        // Looks up the threshold for the next level. For level "3", activity "120" and map
        // "4"→"200", the bar gets max 200 and progress 120, and the text reads 还需要80个活跃度. When the
        // map has no next level, the method returns and leaves the bar and text as they were.
        String valueNext= map.get(String.valueOf(Integer.valueOf(levelNow)+1));
        if (valueNext == null) {
            return;
        }
        level_progressBar.setMax(Integer.valueOf(valueNext));
        level_progressBar.setProgress(Integer.valueOf(valueNow));
        int needValues=(Integer.valueOf(valueNext))-(Integer.valueOf(valueNow));
        tv_showNeedValue.setText("还需要"+needValues+"个活跃度");
    }
    public void initLevel(){
        for (int i = 0; i <levelList.size(); i++) {
            // Inflating with a null parent means the row's root layout parameters are not applied
            // when it is added to Liner_levelTable.
            View v = LayoutInflater.from(this).inflate(R.layout.item_addmylevel, null);
            TextView tv_level =(TextView)v.findViewById(R.id.tv_level);
            ImageView iv_levelIcon =(ImageView)v.findViewById(R.id.iv_levelIcon);
            TextView tv_levelAction=(TextView)v.findViewById(R.id.tv_levelAction);
            tv_level.setText("Lv"+levelList.get(i).get("等级"));
            // The icon is picked by row position, not by the row's level value, so
            // LevelUtil.levels needs at least levelList.size()+1 entries.
            iv_levelIcon.setImageResource(LevelUtil.levels[i+1]);
            tv_levelAction.setText(levelList.get(i).get("活跃度"));
            Liner_levelTable.addView(v);

        }
    }
    public void onClick(View view) {
        switch (view.getId()) {
            // ll_back is the back area set up by InitUserTitle in initView.
            case R.id.ll_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
