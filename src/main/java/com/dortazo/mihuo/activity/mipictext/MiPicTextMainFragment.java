/*
 * Shows a three-page ViewPager under a strip of three clickable tab containers, and keeps the
 * strip's highlight in step with the page on show. A tab click moves the pager without animation;
 * each page change reaches onPageSelected, which restyles the strip through setTabSelected, which
 * first clears every tab with resetStyle. The inner adapter builds the page fragments and records
 * the primary page in current, which showAgain reads. onResume can jump once to a page chosen
 * through StaticVariable, and the menu container opens or closes the host activity's menu.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.constant.StaticVariable;

public class MiPicTextMainFragment extends Fragment implements View.OnClickListener ,ViewPager.OnPageChangeListener {

    private View fragLayout;
    /**
     * Each container is one tab: its click handler maps it to pager index 0, 1 or 2, and
     * setTabSelected restyles it together with the text and icon of the same index.
     */
    private LinearLayout officila_container,daka_container,friends_container;
    private TextView official_text,daka_text,friends_text;
    private ImageView official_icon,daka_icon,friends_icon;

    /**
     * The length of this array sets the page count, so every index here needs a matching branch in
     * getItem and setTabSelected.
     */
    private String titles[] = new String[]{"蜜伙" , "大咖" , "我们"};
    private ViewPager pager_mipictext_main;

    private RelativeLayout mipictext_main_menu_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragLayout = inflater.inflate(R.layout.frag_mipictext_main,container,false);
        initView(fragLayout);
        return fragLayout;
    }


    private void initView(View fragLayout) {
        officila_container = (LinearLayout) fragLayout.findViewById(R.id.officila_container);
        officila_container.setOnClickListener(this);
        official_text = (TextView) fragLayout.findViewById(R.id.official_text);
        official_icon = (ImageView) fragLayout.findViewById(R.id.official_icon);


        daka_container = (LinearLayout) fragLayout.findViewById(R.id.daka_container);
        daka_container.setOnClickListener(this);
        daka_text = (TextView) fragLayout.findViewById(R.id.daka_text);
        daka_icon = (ImageView) fragLayout.findViewById(R.id.daka_icon);

        friends_container = (LinearLayout) fragLayout.findViewById(R.id.friends_container);
        friends_text = (TextView) fragLayout.findViewById(R.id.friends_text);
        friends_icon = (ImageView) fragLayout.findViewById(R.id.friends_icon);
        friends_container.setOnClickListener(this);

        // The child fragment manager keeps the page fragments owned by this fragment, so they are
        // restored with it.
        MiPicTextMainAdapter adapter = new MiPicTextMainAdapter(getChildFragmentManager());
        pager_mipictext_main = (ViewPager) fragLayout.findViewById(R.id.pager_mipictext_main);
        pager_mipictext_main.setAdapter(adapter);
        pager_mipictext_main.setCurrentItem(0,false);
        // The page-change listener is not registered yet and page 0 is already current, so
        // onPageSelected will not fire for it; the first tab is highlighted here by hand.
        setTabSelected(0);
        pager_mipictext_main.setOnPageChangeListener(this);


        mipictext_main_menu_container = (RelativeLayout) fragLayout.findViewById(R.id.mipictext_main_menu_container);
        mipictext_main_menu_container.setOnClickListener(this);


    }

    /**
     * Clears all three tabs first, then highlights only the one at position, so at most one tab is
     * highlighted; any position other than 0, 1 or 2 leaves all three plain.
     */
    private void setTabSelected(int position) {
        resetStyle();
        if (position == 0) {
            officila_container.setBackgroundResource(R.drawable.video_tab_listitem_bg);
            official_text.setTextColor(0xffef2748);
            official_icon.setBackgroundResource(R.drawable.btn_mitie_hot);
        } else if (position == 1) {
            daka_container.setBackgroundResource(R.drawable.video_tab_listitem_bg);
            daka_text.setTextColor(0xffef2748);
            daka_icon.setBackgroundResource(R.drawable.btn_mietie_daka);
        } else if (position == 2) {
            friends_container.setBackgroundResource(R.drawable.video_tab_listitem_bg);
            friends_text.setTextColor(0xffef2748);
            friends_icon.setBackgroundResource(R.drawable.btn_mitie_miyou);
        }
    }

    private void resetStyle() {
        // A colour int of 0 has zero alpha, which makes the backgrounds fully transparent.
        officila_container.setBackgroundColor(0x0000);
        daka_container.setBackgroundColor(0x0000);
        friends_container.setBackgroundColor(0x0000);

        official_text.setTextColor(0xff8b91a4);
        daka_text.setTextColor(0xff8b91a4);
        friends_text.setTextColor(0xff8b91a4);

        official_icon.setBackgroundResource(R.drawable.btn_mitie_unhot);
        daka_icon.setBackgroundResource(R.drawable.btn_mitie_undaka);
        friends_icon.setBackgroundResource(R.drawable.btn_mitie_unmiyou);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mipictext_main_menu_container:
                // The host must be a MiYuActivity, or the cast throws. A showing menu is closed
                // with showContent, while a hidden one is opened with toggle.
                if (((MiYuActivity) getActivity()).menu.isMenuShowing()) {
                    ((MiYuActivity) getActivity()).menu.showContent();
                } else {
                    ((MiYuActivity) getActivity()).menu.toggle();
                }
                break;
            case R.id.officila_container:
                // Only the pager is moved here; the tab styling follows through onPageSelected.
                pager_mipictext_main.setCurrentItem(0,false);
                break;
            case R.id.daka_container:
                pager_mipictext_main.setCurrentItem(1,false);
                break;
            case R.id.friends_container:
                pager_mipictext_main.setCurrentItem(2,false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called by the ViewPager whenever the selected page changes, both on a swipe and after
        // setCurrentItem.
        setTabSelected(position);
    }

    /** The posts tab is shown again: the page on show registers its left-menu hooks again. */
    void showAgain() {
        ((MiPicTextMainAdapter) pager_mipictext_main.getAdapter()).current.setUserVisibleHint(true);
    }

    /**
     * Supplies one page fragment per tab and tracks the page on show.
     */
    class MiPicTextMainAdapter extends FragmentPagerAdapter{

        /** The page on show. */
        Fragment current;

        public MiPicTextMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager passes the primary page here, so current is null until the first such
            // call; showAgain depends on it being set.
            current = (Fragment) object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when the child fragment manager has no fragment for
         * the position yet, so a new instance is made once per page and then reused.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new OfficialFragment();
            } else if (position == 1) {
                FamousPersonFragment fpfrag = new FamousPersonFragment();
                fragment = fpfrag;
            } else if (position == 2) {
                MiFriendFragment mffrag = new MiFriendFragment();
                fragment = mffrag;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the jump, so a chooseItem request takes effect on one resume
        // only. The pager already exists here because onCreateView runs before onResume.
        if (StaticVariable.canChooseSecondFragment) {
            StaticVariable.canChooseSecondFragment = false;
            pager_mipictext_main.setCurrentItem(StaticVariable.chooseItem,false);
        }
    }
}
