/*
 * Hosts two fragments, BbsFragment and BbsPublishFragment, in a ViewPager with a two-part tab
 * header. The pager starts with an empty fragment list. The fragments are added only after the
 * selfInfo request has loaded user data into MySelfInfo. Both header taps and page swipes call
 * nowTabBbsShow, which keeps the red highlight on the current tab.
 */
package com.dortazo.mihuo.activity.mimy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.ViewPagerAdapter;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    private LinearLayout Liner_bbs;
    private LinearLayout Liner_bbs_publish;
    private TextView textView_bbs;
    private TextView textView_bbsLine;
    private TextView textView_bbsPublish;
    private TextView textView_PublishLine;
    private ViewPager viewpager_publish;
    /**
     * This list is shared with the ViewPagerAdapter. It stays empty, so the pager shows nothing,
     * until the selfInfo request succeeds.
     */
    private List<Fragment> list;
    private ViewPagerAdapter adapter;
    private InitUserTitle inTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initView();
    }

    private void initView() {
        list = new ArrayList<Fragment>();
        inTitle = InitUserTitle.getInstance();
        inTitle.initTitle(this, "我的发布");
        // The back tap is handled in onClick under R.id.user_left.
        inTitle.title_left.setOnClickListener(this);

        Liner_bbs = (LinearLayout) findViewById(R.id.Liner_bbs);
        Liner_bbs_publish = (LinearLayout) findViewById(R.id.Liner_bbs_publish);
        textView_bbs = (TextView) findViewById(R.id.textView_bbs);
        textView_bbsLine = (TextView) findViewById(R.id.textView_bbsLine);
        textView_bbsPublish = (TextView) findViewById(R.id.textView_bbsPublish);
        textView_PublishLine = (TextView) findViewById(R.id.textView_PublishLine);
        viewpager_publish = (ViewPager) findViewById(R.id.viewpager_publish);


        Liner_bbs.setOnClickListener(this);
        Liner_bbs_publish.setOnClickListener(this);
        // The adapter is bound to the still-empty list. initData fills that same list later and
        // notifies the adapter.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
        viewpager_publish.setAdapter(adapter);
        viewpager_publish.setOnPageChangeListener(this);
        initData();

    }


    private void initData() {
        ServerApi.request("c_client/selfInfo", null, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                // With a null message, or a non-zero errCode below, the tabs are never filled in.
                if (message == null)
                    return;
                if (message.errCode == 0) {
                    try {
                        JSONObject userData = message.data.getJSONObject("userData");
                        // User data goes into MySelfInfo before the fragments are created, so they
                        // can read it when they first load.
                        MySelfInfo.getInstance().loadData(userData);
                        // Clearing first means a repeated successful response still leaves exactly
                        // two pages.
                        list.clear();
                        list.add(new BbsFragment());
                        list.add(new BbsPublishFragment());
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_left:
                finish();
                break;
            case R.id.Liner_bbs:
                // Changing the page also fires onPageSelected, which sets the highlight again. The
                // direct call covers a tap on the tab that is already showing, where no
                // page-change event fires.
                viewpager_publish.setCurrentItem(0);
                nowTabBbsShow(true);
                break;
            case R.id.Liner_bbs_publish:
                viewpager_publish.setCurrentItem(1);
                nowTabBbsShow(false);
                break;
        }
    }

    /**
     * true highlights the first tab: its text and underline become red, and the second tab gets
     * grey text and a hayline underline. false does the reverse.
     */
    private void nowTabBbsShow(boolean b) {
        if (b) {
            textView_bbs.setTextColor(getResources().getColor(R.color.red));
            textView_bbsLine.setBackgroundColor(getResources().getColor(R.color.red));
            textView_bbsPublish.setTextColor(getResources().getColor(R.color.grey_line));
            textView_PublishLine.setBackgroundColor(getResources().getColor(R.color.hayline));
        } else {
            textView_bbsPublish.setTextColor(getResources().getColor(R.color.red));
            textView_bbs.setTextColor(getResources().getColor(R.color.grey_line));
            textView_PublishLine.setBackgroundColor(getResources().getColor(R.color.red));
            textView_bbsLine.setBackgroundColor(getResources().getColor(R.color.hayline));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the second tab.
        if (position == 0) {
            nowTabBbsShow(true);
        } else {
            nowTabBbsShow(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
