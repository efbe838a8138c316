/*
 * Builds the signed-in user's profile page from the shared MySelfInfo singleton and switches one
 * frame between two child fragments, a profile tab and a record tab. onCreateView looks up the
 * views, fills them through initView, then shows tab 0. onResume runs initView again, so each
 * return to the page re-reads MySelfInfo and asks the server again for the fan, post, praise and
 * follow counts. A tab click hides both child fragments before showing the chosen one. The sign-in
 * button sends a sign-in request and marks the button as signed when it succeeds. Nothing is
 * filled in or made clickable until MySelfInfo reports that it has data.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.ConstellationUtil;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import org.json.JSONException;

public class MiMyFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; findViews reads every child view from it, so it must be
     * set first.
     */
    View view;
    /**
     * Each child fragment is created on the first selection of its tab and then kept, so later tab
     * switches hide and show the same instances.
     */
    private MyInfoFragment myInfoFragment;
    private MyRecordFragment myRecordFragment;
    private FrameLayout frame_show;
    private FragmentManager manager;

    private ImageView btn_back;
    private ImageView btn_set;

    // 状态布局
    private LinearLayout ll_my;
    private LinearLayout ll_myRecord;

    // 状态布局下边内容
    private TextView tv_showMyBottom;
    private TextView tv_showRecordBottom;

    // 状态文字
    private TextView tv_my;
    private TextView tv_myRecord;
    // 粉丝、帖子、点赞、关注等值
    private TextView tv_numberOfFans;
    private TextView tv_numberOfPosts;
    private TextView tv_numberOfPrise;
    private TextView tv_numberOfFoucs;

    private TextView tv_userName;
    private TextView tv_myNote;
    private TextView tv_constellation;
    private TextView tv_userAge;
    private ImageView iv_mimy_level;
    private MyIconView imageView_icon;
    private ImageView btn_signIn;
    //日期
    private String year = "";
    private String month = "";
    private String day = "";
    /**
     * Calendar year read on each initView; the displayed age is this minus the birth year.
     */
    private int time;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_mimy, container, false);
        // findViews must run before initView, because initView writes into the view fields that
        // findViews assigns.
        findViews();
        initView();
        // Must be assigned before setTabSellection(0) below. The tab listeners set up in initView
        // reach it only when clicked, which happens after this line.
        manager = getChildFragmentManager();
        // Only adds the profile fragment. The red, bold look of a selected tab label is applied
        // only by the tab click listeners.
        setTabSellection(0);
        return view;
    }

    public void findViews() {
        frame_show = (FrameLayout) view.findViewById(R.id.frame_show);
        ll_my = (LinearLayout) view.findViewById(R.id.ll_my);
        ll_myRecord = (LinearLayout) view.findViewById(R.id.ll_myRecord);
        tv_showMyBottom = (TextView) view.findViewById(R.id.tv_showMyBottom);
        tv_showRecordBottom = (TextView) view.findViewById(R.id.tv_showRecordBottom);

        tv_my = (TextView) view.findViewById(R.id.tv_my);
        tv_myRecord = (TextView) view.findViewById(R.id.tv_myRecord);
        // 关注 粉丝
        tv_numberOfFans = (TextView) view.findViewById(R.id.tv_numberOfFans);
        tv_numberOfPosts = (TextView) view.findViewById(R.id.tv_numberOfPosts);
        tv_numberOfPrise = (TextView) view.findViewById(R.id.tv_numberOfPrise);
        tv_numberOfFoucs = (TextView) view.findViewById(R.id.tv_numberOfFoucs);

        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_myNote = (TextView) view.findViewById(R.id.tv_myNote);
        tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
        iv_mimy_level = (ImageView) view.findViewById(R.id.iv_mimy_level);
        tv_userAge = (TextView) view.findViewById(R.id.tv_userAge);
        imageView_icon = (MyIconView) view.findViewById(R.id.imageView_icon);
        btn_signIn = (ImageView) view.findViewById(R.id.btn_signIn);
        btn_set = (ImageView) view.findViewById(R.id.btn_set);
        btn_back = (ImageView) view.findViewById(R.id.btn_back);
        // Back and settings buttons are hidden on this page and get no listeners here.
        btn_back.setVisibility(View.GONE);
        btn_set.setVisibility(View.GONE);
    }

    public void initView() {
        // Without data the whole method does nothing: the views keep their layout defaults, and
        // neither tab, the icon nor the sign-in button gets a click listener.
        if (MySelfInfo.getInstance().isbHasData()) {
            String brithday = MySelfInfo.getInstance().getBirthDay();
            // Reset before parsing, so a birthday that has since been cleared does not leave old
            // parts behind.
            year = month = day = "";
            // The birthday is read as year, month and day packed in character positions 0–3, 4–5
            // and 6–7. A non-empty value shorter than eight characters throws
            // StringIndexOutOfBoundsException.
            if (!brithday.equals("")) {
                year = brithday.substring(0, 4);
                month = brithday.substring(4, 6);
                day = brithday.substring(6, 8);
            }
            time = Calendar.getInstance().get( Calendar.YEAR);
            // The counts arrive asynchronously. The text below is filled at once, and the count
            // views change only when the reply comes back.
            getNumberInfo();

            tv_userName.setText(MySelfInfo.getInstance().getNickName());
            tv_myNote.setText("个性签名：" + MySelfInfo.getInstance().getNote());
            if (!month.equals("") && !day.equals("")) {
                // Integer.valueOf drops leading zeros, so month "05" and day "09" are passed as 5
                // and 9. The result is also stored in MySelfInfo.XZconstellation, and an empty
                // birthday stores an empty string there.
                tv_constellation.setText("星座：" + ConstellationUtil.getConstellation(Integer.valueOf(month), Integer.valueOf(day)));
                MySelfInfo.getInstance().XZconstellation = ConstellationUtil.getConstellation(Integer.valueOf(month), Integer.valueOf(day));
            } else {
                tv_constellation.setText("星座：");
                MySelfInfo.getInstance().XZconstellation = "";
            }
            int resourceId = LevelUtil.getLevelBackgroundResource(MySelfInfo.getInstance().getLv());
            iv_mimy_level.setImageResource(resourceId);

            if (year.equals("")) {
                tv_userAge.setText("年龄：");
            } else {
                // Only calendar years are compared: a birth year Y seen in year Y+30 shows 30,
                // whether or not the birthday has passed yet that year.
                tv_userAge.setText("年龄：" + (time - Integer.valueOf(year)));
            }
            // A null or empty small-icon URL falls back to the bundled head drawable.
            if (TextUtils.isEmpty(MySelfInfo.getInstance().getSmallIcon())) {
                imageView_icon.setImageResource(R.drawable.my_head);
            } else {
                ImageLoader.getInstance().displayImage(MySelfInfo.getInstance().getSmallIcon(), imageView_icon);
            }
            Log.i("--------->", MySelfInfo.getInstance().getLastSignInTime() + "--");
            // lastSignInTime is treated as seconds since the epoch, matching
            // currentTimeMillis()/1000 below. Both go through the same DateUtil formatter, and the
            // button shows signed only when the two formatted strings are equal. An empty value
            // leaves the button image unchanged, and a non-numeric one throws
            // NumberFormatException.
            if (!MySelfInfo.getInstance().getLastSignInTime().equals("")) {
                long timeSign = Long.valueOf(MySelfInfo.getInstance().getLastSignInTime());
                String lastSigntime = DateUtil.getDateToStrings(timeSign);
                String today = DateUtil.getDateToStrings(System.currentTimeMillis() / 1000);
                Log.i("---->", lastSigntime + "------" + today);
                if (lastSigntime.equals(today)) {
                    btn_signIn.setImageDrawable(getResources().getDrawable(R.drawable.my_yiqiandao));
                } else {
                    btn_signIn.setImageDrawable(getResources().getDrawable(R.drawable.my_weiqiandao));
                }
            }


            // Because initView runs on every resume, these listeners are set again each time. Each
            // tab click reselects the child fragment and restyles both labels and their underline
            // strips.
            ll_my.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setTabSellection(0);
                    tv_my.setTextColor(getResources().getColor(R.color.red));
                    tv_my.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_myRecord.setTextColor(getResources().getColor(R.color.text_color_gray_5));
                    tv_myRecord.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    tv_showMyBottom.setBackgroundColor(getResources().getColor(R.color.red));
                    LinearLayout.LayoutParams tMy = (LinearLayout.LayoutParams) tv_showMyBottom.getLayoutParams();
                    // The selected tab gets a red strip 3 pixels tall and the other a grey strip 2
                    // pixels tall. LayoutParams height is in raw pixels, and setLayoutParams
                    // applies the change.
                    tMy.height = 3;
                    tv_showMyBottom.setLayoutParams(tMy);

                    tv_showRecordBottom.setBackgroundColor(getResources().getColor(R.color.grey_alphe_line));
                    LinearLayout.LayoutParams tRecord = (LinearLayout.LayoutParams) tv_showRecordBottom.getLayoutParams();
                    tRecord.height = 2;
                    tv_showRecordBottom.setLayoutParams(tRecord);
                }
            });
            ll_myRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setTabSellection(1);
                    tv_my.setTextColor(getResources().getColor(R.color.text_color_gray_5));
                    tv_my.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tv_myRecord.setTextColor(getResources().getColor(R.color.red));
                    tv_myRecord.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_showMyBottom.setBackgroundColor(getResources().getColor(R.color.grey_alphe_line));
                    LinearLayout.LayoutParams tMy = (LinearLayout.LayoutParams) tv_showMyBottom.getLayoutParams();
                    tMy.height = 2;
                    tv_showMyBottom.setLayoutParams(tMy);

                    tv_showRecordBottom.setBackgroundColor(getResources().getColor(R.color.red));
                    LinearLayout.LayoutParams tRecord = (LinearLayout.LayoutParams) tv_showRecordBottom.getLayoutParams();
                    tRecord.height = 3;
                    tv_showRecordBottom.setLayoutParams(tRecord);
                }
            });
            imageView_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //编辑个人资料
                    Intent intent = new Intent(getActivity(), MySelfDataActivity.class);
                    startActivity(intent);
                }
            });
            btn_signIn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    singIn();
                }
            });
        }

    }

    /**
     * Index 0 shows the profile fragment and 1 the record fragment. Any other index only hides
     * both and commits, which leaves the frame empty.
     */
    private void setTabSellection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = manager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 0:
                // The first selection adds the fragment to frame_show; later selections show the
                // hidden instance instead of adding a second copy.
                if (myInfoFragment == null) {
                    myInfoFragment = new MyInfoFragment();
                    transaction.add(R.id.frame_show, myInfoFragment);
                } else {
                    transaction.show(myInfoFragment);
                }
                break;
            case 1:
                if (myRecordFragment == null) {
                    myRecordFragment = new MyRecordFragment();
                    transaction.add(R.id.frame_show, myRecordFragment);
                } else {
                    transaction.show(myRecordFragment);
                }
                break;
            default:
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment，避免fragment混乱。
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks are needed because each child exists only after its tab has been chosen
        // once.
        if (myInfoFragment != null) {
            transaction.hide(myInfoFragment);
        }
        if (myRecordFragment != null) {
            transaction.hide(myRecordFragment);
        }
    }
    public void getNumberInfo() {
        ServerApi.request("c_client/getNumberInfo", null, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null && message.errCode == 0) {
                    try {
                        // All four values are read before any is shown, so a missing key throws
                        // JSONException and leaves every count as it was. A null reply or a
                        // non-zero errCode also leaves the counts unchanged.
                        String focusNum = message.data.getString("focusNum");
                        String fansNum = message.data.getString("fansNum");
                        String praiseNum = message.data.getString("praiseNum");
                        String postNum = message.data.getString("postNum");
                        tv_numberOfFans.setText(fansNum);
                        tv_numberOfPosts.setText(postNum);
                        tv_numberOfPrise.setText(praiseNum);
                        tv_numberOfFoucs.setText(focusNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }
    /**
     * On errCode 0 the toast and signed-in icon appear even if lastSignInTime cannot be read from
     * the reply. Otherwise the server's message is shown, and a null reply does nothing. A page
     * that has left its activity shows neither, and its icon follows lastSignInTime on resume.
     */
    public void singIn() {
        ServerApi.request("c_client/signIn", null, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            String  lastSignInTime = message.data.getString("lastSignInTime");
                            MySelfInfo.getInstance().setLastSignInTime(lastSignInTime);
                            Log.i("---->",lastSignInTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Fragment.getResources throws IllegalStateException on a detached
                        // fragment, so this check guards both the toast and the icon change.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "签到成功", Toast.LENGTH_SHORT).show();
                            btn_signIn.setImageDrawable(getResources().getDrawable(R.drawable.my_yiqiandao));
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), message.errMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        initView();
    }
}
