/*
 * Builds the sticker store screen from one server request. Each returned pack is marked downloaded
 * or not by looking up the local download table for the current user id. Packs are split into
 * promoted and regular ones. Promoted packs feed an auto-scrolling pager of SmileRecommend
 * fragments and are also placed at the top of the list. Tapping a list row or a pager page stores
 * that pack's map in MySmileBaseConfig.smileMap and opens SmileDetailActivity. The data is fetched
 * again on resume while MySmileBaseConfig.type is 1.
 */
package com.dortazo.mihuo.smile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyViewPagerAdapter;
import com.dortazo.mihuo.adapter.SmileHouseAdapter;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.ImageCountView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 描述：表情屋主页面
 */
public class SmileHouseActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    private InitUserTitle inTitle;
    private SmileHouseAdapter houseAdapter;
    private ViewPager viewpager_smilehouse;
    private MyViewPagerAdapter viewPagerAdapter;
    private ImageCountView imageCountView_pager;
    private List<Fragment> list_ads;
    private List<Map<String, String>> list;
    private List<Map<String, String>> recommendList;
    private ListView listView_smile;
    private RelativeLayout rel_smileHouse;
    private DownInfoDao infoDao;
    /**
     * Left at "-1" unless user data is loaded in initView. initData compares it with the userId
     * column of stored download rows.
     */
    private String userId = "-1";

    /**
     * 定时滚动
     */
    private Timer autoScrollTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smile_house);
        initView();
        // Cleared before the first load so only a later download sets it to 1 again.
        MySmileBaseConfig.type = 0;
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SmileDetailActivity sets type to 1 after a successful download. This reload refreshes
        // each pack's "down" flag.
        if (MySmileBaseConfig.type == 1) {

            initData();
        }
    }

    private void initData() {
        ServerApi.request("expression/getExpressions", null, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    int errCode = message.errCode;
                    try {
                        if (errCode == 0) {
                            // Both lists are cleared only after the array parses, so a
                            // JSONException leaves the previous contents in place.
                            List<Map<String, String>> tempList = JsonUtils.jsonArraytoListMap(message.data.getJSONArray("expressions"));
                            recommendList.clear();
                            list.clear();
                            for (int i = 0; i < tempList.size(); i++) {
                                String expressionId = tempList.get(i).get("expressionId");
                                List<Map<String, Object>> downList = infoDao.searchExpressionId(expressionId);
                                // Downloaded when any stored row for this id belongs to the
                                // current userId.
                                boolean mine = false;
                                // Downloaded when any stored row for this id has the current
                                // userId.
                                for (int j = 0; j < downList.size(); j++) {
                                    mine = mine || downList.get(j).get("userId").equals(userId);
                                }
                                if (mine) {
                                    //已经下载，就不用下载了
                                    tempList.get(i).put("down", "1");
                                } else {
                                    tempList.get(i).put("down", "0");
                                }
                                // Each pack goes to exactly one of the two lists, based on
                                // isPromoteExpression.
                                if (tempList.get(i).get("isPromoteExpression").equals("1")) {
                                    recommendList.add(tempList.get(i));
                                    Log.i("--->>>>TAG", "recommendList-->" + recommendList.toString());
                                } else {
                                    list.add(tempList.get(i));
                                    Log.i("--->>>>TAG", "list--->" + list.toString());
                                }
                            }
                            // Promoted packs are put in front, keeping server order in each group.
                            // A(promoted), B, C(promoted) gives the list A, C, B.
                            list.addAll(0, recommendList);
                            houseAdapter.notifyDataSetChanged();
                            // Rebuilt on every successful load, so the pager always mirrors
                            // recommendList.
                            resetCommend();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void resetCommend() {
        list_ads.clear();
        for (int i = 0; i < recommendList.size(); i++) {
            SmileRecommend recommend = new SmileRecommend(recommendList.get(i));
            list_ads.add(recommend);
        }
        viewPagerAdapter.notifyDataSetChanged();
        // Auto-scrolling starts only when there are at least two pages to switch between.
        if (list_ads.size() > 1) {
            //启动定时器
            startRun();
        }
        // The dot indicator always restarts on dot 0 after a rebuild.
        imageCountView_pager.setCountNum(recommendList.size());//设置index圆点个数
        imageCountView_pager.setSelectOrder(0);
    }

    /**
     * Index of the page the next timer tick shows. It wraps to 0 after the last page, so with 3
     * pages the ticks show 0, 1, 2, 0, ...
     */
    private int currentIndex = 0;

    private TimerTask autoScrollTask;

    public void startRun() {
        // The timer is set to null in onDestroy, so scheduling stops once the activity is
        // destroyed.
        if (autoScrollTimer == null) {
            return;
        }
        // Any earlier task is cancelled so repeated reloads do not stack up several scrolling
        // tasks on the one timer.
        if (autoScrollTask != null) {
            autoScrollTask.cancel();
        }
        // The first tick comes after 5000 ms, then every 5000 ms.
        autoScrollTimer.schedule(autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's thread, so the page change is posted to a view to
                // run on the UI thread.
                imageCountView_pager.post(new Runnable() {

                    @Override
                    public void run() {
                        if (list_ads.size() > 0) {
                            // 设置当前页面
                            viewpager_smilehouse.setCurrentItem(currentIndex);
                            currentIndex++;
                            if (currentIndex > list_ads.size() - 1) {
                                currentIndex = 0;
                            }
                        }
                    }
                });
            }
        }, 5000, 5000);
    }

    private void initView() {
        infoDao = (DownInfoDao) DatabaseManager.getDAO("down_db");
        list_ads = new ArrayList<Fragment>();
        recommendList = new ArrayList<Map<String, String>>();
        list = new ArrayList<Map<String, String>>();
        inTitle = InitUserTitle.getInstance();
        inTitle.initTitle(this, "表情屋");
        inTitle.title_left.setOnClickListener(this);
        inTitle.title_right.setText("我的");
        inTitle.title_right.setOnClickListener(this);

        listView_smile = (ListView) findViewById(R.id.listView_smile);
        viewpager_smilehouse = (ViewPager) findViewById(R.id.viewpager_smilehouse);
        imageCountView_pager = (ImageCountView) findViewById(R.id.imageCountView_pager);
        rel_smileHouse = (RelativeLayout) findViewById(R.id.rel_smileHouse);
        viewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), list_ads);
        viewpager_smilehouse.setAdapter(viewPagerAdapter);
        viewpager_smilehouse.setOnPageChangeListener(this);//设置滑动页
        imageCountView_pager.setImageResourse(R.drawable.biaoqing_btn_fenye, R.drawable.biaoqing_btn_unfenye);//设置图片


        houseAdapter = new SmileHouseAdapter(list, this, R.layout.item_smilehouse);
        listView_smile.setAdapter(houseAdapter);
        listView_smile.setOnItemClickListener(this);
        // Read once here; it decides which stored download rows count as this user's.
        if (MySelfInfo.getInstance().isbHasData()) {
            userId = MySelfInfo.getInstance().getUserId();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_left:
                finish();

                break;
            case R.id.user_right:
                // "My" stickers needs loaded user data; without it the login prompt is shown.
                if (MySelfInfo.getInstance().isbHasData()) {
                    Intent intent = new Intent(this, MySmileActivity.class);
                    startActivity(intent);
                } else {
                    new UserIsLoading(this);
                }

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the dot indicator in step with the page, whether the page was swiped or
        // auto-scrolled.
        imageCountView_pager.setSelectOrder(arg0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen reads this static map in onCreate, so it must be set before
        // startActivity.
        MySmileBaseConfig.smileMap = list.get(position);
        Intent intent = new Intent(this, SmileDetailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops future ticks, and null makes any later startRun return early.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }
}
