/*
 * A three-page message screen. A ViewPager fed by MessageAdapter sits under three header tabs, and
 * the highlighted tab follows the current page. The first page comes from the "type" intent extra,
 * default 0. Tapping a tab switches the page without animation. A swipe reaches onPageSelected,
 * which updates the highlight the same way. The settings header shows a bottom PopupWindow with
 * three key images and a cancel item. Clicks from the header and the popup all pass through the
 * single onClick switch on the view id.
 */
package com.dortazo.mihuo.activity.mimy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;

/**
 * 消息页面
 * 
 */
public class MessageActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	// 数据用
	private ViewPager pager_message_content;
	/**
	 * Supplies the three pages and their titles from titles.
	 */
	private MessageAdapter messageAdapter;
	// 标题内容
	private String[] titles = { "蜜团关系", "星座男神", "蜜活助手" };

	// 获取传递参数，0:关系 1：男神 2：助手
	private int type = 0;
	// 头部
	private RelativeLayout message_back_container;
	private RelativeLayout message_set_container;
	// 头部下标
	private RelativeLayout message_menu_relationship_container;
	private RelativeLayout message_menu_mangod_container;
	private RelativeLayout message_menu_helper_container;
	private TextView message_menu_relationship;
	private TextView message_menu_mangod;
	private TextView message_menu_helper;

	// 菜单
	private PopupWindow bottom_set;
	// popupwindow控件
	private ImageView helper_key;
	private ImageView relationship_key;
	private ImageView mangod_key;
	private TextView popwindow_message_bottom_cancle;
	private LinearLayout message_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		// A type outside 0 to 2 matches no branch of setTabSelection, so no tab is highlighted.
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		message_container = (LinearLayout) findViewById(R.id.message_container);
		message_menu_relationship_container = (RelativeLayout) findViewById(R.id.message_menu_relationship_container);
		message_menu_relationship = (TextView) findViewById(R.id.message_menu_relationship);
		message_menu_relationship_container.setOnClickListener(this);
		message_menu_mangod_container = (RelativeLayout) findViewById(R.id.message_menu_mangod_container);
		message_menu_mangod = (TextView) findViewById(R.id.message_menu_mangod);
		message_menu_mangod_container.setOnClickListener(this);
		message_menu_helper_container = (RelativeLayout) findViewById(R.id.message_menu_helper_container);
		message_menu_helper = (TextView) findViewById(R.id.message_menu_helper);
		message_menu_helper_container.setOnClickListener(this);
		message_back_container = (RelativeLayout) findViewById(R.id.message_back_container);
		message_back_container.setOnClickListener(this);
		message_set_container = (RelativeLayout) findViewById(R.id.message_set_container);
		message_set_container.setOnClickListener(this);
		pager_message_content = (ViewPager) findViewById(R.id.pager_message_content);

		messageAdapter = new MessageAdapter(getSupportFragmentManager());
		pager_message_content.setAdapter(messageAdapter);
		// The page is set before the listener is attached at the next steps, so onPageSelected
		// does not fire here and setTabSelection is called directly.
		pager_message_content.setCurrentItem(type, false);
		setTabSelection(type);
		pager_message_content.setOnPageChangeListener(this);
		initPopupWindow();
	}

	private void initPopupWindow() {
		// Built once and reused; message_set_container shows it and the cancel item dismisses it.
		bottom_set = new PopupWindow(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.popwindow_message_bottom, null);
		helper_key = (ImageView) v.findViewById(R.id.helper_key);
		mangod_key = (ImageView) v.findViewById(R.id.mangod_key);
		relationship_key = (ImageView) v.findViewById(R.id.relationship_key);
		popwindow_message_bottom_cancle = (TextView) v
				.findViewById(R.id.popwindow_message_bottom_cancle);
		helper_key.setOnClickListener(this);
		mangod_key.setOnClickListener(this);
		relationship_key.setOnClickListener(this);
		popwindow_message_bottom_cancle.setOnClickListener(this);

		bottom_set.setContentView(v);
		bottom_set.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		bottom_set.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		bottom_set.setFocusable(true);
		bottom_set.setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * Resets all three tabs, then highlights the one matching the argument. The parameter shadows
	 * the type field, which keeps its starting value.
	 */
	private void setTabSelection(int type) {
		resetTypeMenu();
		if (type == 0) {
			message_menu_relationship_container
					.setBackgroundResource(R.drawable.video_tab_listitem_bg);
			message_menu_relationship.setTextColor(getResources().getColor(
					R.color.red_login));
		} else if (type == 1) {
			message_menu_mangod_container
					.setBackgroundResource(R.drawable.video_tab_listitem_bg);
			message_menu_mangod.setTextColor(getResources().getColor(
					R.color.red_login));
		} else if (type == 2) {
			message_menu_helper_container
					.setBackgroundResource(R.drawable.video_tab_listitem_bg);
			message_menu_helper.setTextColor(getResources().getColor(
					R.color.red_login));
		}
	}

	class MessageAdapter extends FragmentPagerAdapter {
		/**
		 * 构造函数
		 * 
		 * @param fm
		 */
		public MessageAdapter(FragmentManager fm) {
			super(fm);
		}

		// 通过position实例化对应的fragment对象
		@Override
		public Fragment getItem(int position) {
			// Positions map to RelationshipFragment (0), ManGodFragment (1) and HelperFragment
			// (2), as the headers and titles do. Any other position returns null.
			Fragment fragment = null;

			if (position == 0) {
				fragment = new RelationshipFragment();
			} else if (position == 1) {
				fragment = new ManGodFragment();
			} else if (position == 2) {
				fragment = new HelperFragment();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The count follows titles, so adding a title without a matching branch in getItem
			// would make getItem return null for that page.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Indexes titles directly, so it depends on position staying below getCount.
			return titles[position];
		}
	}

	// 背景重置
	private void resetTypeMenu() {
		// 设置背景颜色为透明，未选中
		message_menu_relationship_container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		message_menu_mangod_container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		message_menu_helper_container.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		// All three labels go back to the same unselected colour, so only the one set afterwards
		// stands out.
		message_menu_relationship.setTextColor(0xFF8BA1A4);
		message_menu_mangod.setTextColor(0xFF8BA1A4);
		message_menu_helper.setTextColor(0xFF8BA1A4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_back_container:
			this.finish();
			break;

		case R.id.message_menu_relationship_container:
			// 调用viewpager切换效果
			pager_message_content.setCurrentItem(0, false);
			setTabSelection(0);
			break;
		case R.id.message_menu_mangod_container:
			pager_message_content.setCurrentItem(1, false);
			setTabSelection(1);
			break;
		case R.id.message_menu_helper_container: // 助手
			pager_message_content.setCurrentItem(2, false);
			setTabSelection(2);
			break;
		case R.id.message_set_container:
			// Shown only when not already visible, pinned to the bottom centre of
			// message_container.
			if (bottom_set != null && !bottom_set.isShowing()) {
				bottom_set.showAtLocation(message_container,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.helper_key:
			// Each key tap sets the open drawable; nothing in this class switches it back.
			helper_key.setBackgroundResource(R.drawable.my_btn01_open);

			break;
		case R.id.mangod_key:
			mangod_key.setBackgroundResource(R.drawable.my_btn01_open);

			break;
		case R.id.relationship_key:
			relationship_key.setBackgroundResource(R.drawable.my_btn01_open);

			break;
		case R.id.popwindow_message_bottom_cancle:
			// Dismissed only when it is showing, so a second cancel tap does nothing.
			if (bottom_set != null && bottom_set.isShowing()) {
				bottom_set.dismiss();
			}
			break;

		}
	}

	/**
	 * Required by ViewPager.OnPageChangeListener; scroll state and offsets are not used.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the header highlight in step with swipes.
		setTabSelection(position);
	}
}
