/*
 * Hosts five bottom tabs in one content container, plus a sliding side menu holding
 * LeftMenuBaseFragment. setTabSellection changes the icon set and, in one transaction, hides every
 * created tab fragment, then adds or shows the chosen one. Each is created on demand under tags
 * "tab0" to "tab4" so it can be found again after recreation. onResume can switch to a tab chosen
 * elsewhere through StaticVariable, and it starts and binds MyService, publishing the bound
 * service in StaticVariable. The back key leaves only on a second press within three seconds.
 */
package com.dortazo.mihuo.activity.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.BaseFragmentActivity;
import com.dortazo.mihuo.LoadingActivity;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.MiConstellationFragment;
import com.dortazo.mihuo.activity.mimy.MiMyFragment;
import com.dortazo.mihuo.activity.mipictext.MiPicTextFragment;
import com.dortazo.mihuo.activity.misearch.MiSearchFragment;
import com.dortazo.mihuo.activity.mivideo.MiVideoListFragment;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.HmDatabaseManager;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.update.MyService;
import com.dortazo.mihuo.utils.PushUtils;

public class MiYuActivity extends BaseFragmentActivity implements View.OnClickListener,ServiceConnection{
	/** 上一次按下返回键的时间 */
	private long lastPressBackTime = 0;
	/**
	 * Public so LeftMenuBaseFragment can toggle it after a menu choice.
	 */
	public SlidingMenu menu;
	public ImageView miVideo;
	public ImageView miPictext;
	public ImageView miMy;
	public ImageView miSearch;
	public ImageView miConstellation;
	private FragmentManager manager;
	// 五个碎片
	private MiVideoListFragment videoListFrag;
	private MiPicTextFragment pictextFrag;
	private MiSearchFragment searchFrag;
	private MiConstellationFragment constellationFrag;
	private MiMyFragment myFrag;
	// 四个view
	private View frag_my;
	private View frag_search;
	private View frag_constellation;
	private View frag_pictext;
	// 声明Service
	private MyService myService;
	private Intent serviceIntent;
	// 五个碎片的选择和未选择图标
	int[] red = { R.drawable.menu_mivideo_red, R.drawable.menu_mipictext_red,
			R.drawable.menu_search_red, R.drawable.menu_constellation_red,
			R.drawable.menu_mimy_red };
	/**
	 * Indexed like the tabs 0 to 4: red marks the selected tab, gray the rest.
	 */
	int[] gray = { R.drawable.menu_mivideo_gray, R.drawable.menu_mipictext_gray,
			R.drawable.menu_search_gray, R.drawable.menu_constellation_gray,
			R.drawable.menu_mimy_gray };
	
	
	public MiYuActivity() {
		super(R.layout.activity_miyu);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据库
		HmDatabaseManager.createInstance(this);

		manager = getSupportFragmentManager();
		// After recreation the manager has already restored the tab fragments; finding them by tag
		// lets setTabSellection show them instead of adding duplicates.
		if (savedInstanceState != null) {
			videoListFrag = (MiVideoListFragment) manager.findFragmentByTag("tab0");
			pictextFrag = (MiPicTextFragment) manager.findFragmentByTag("tab1");
			searchFrag = (MiSearchFragment) manager.findFragmentByTag("tab2");
			constellationFrag = (MiConstellationFragment) manager.findFragmentByTag("tab3");
			myFrag = (MiMyFragment) manager.findFragmentByTag("tab4");
		}

		/** 初始化侧滑栏 */
		initSlidingmenu();
		// Any exception while showing the first tab sends the user to LoadingActivity and ends the
		// process with System.exit(0).
		try {
			/** 初始化视频列表 */
			setTabSellection(0);
		} catch (Exception e) {
			Intent intent = new Intent(this, LoadingActivity.class);
			startActivity(intent);
			System.exit(0);
		}
		Log.i("--GGGGGGw-->", StaticVariable.aiqiyiList.toString());
		// 初始化ServerApi
		ServerApi.init(this);
		// Reused on every onResume for both starting and binding.
		serviceIntent = new Intent(this,MyService.class);

	}

	private void initSlidingmenu() {
		menu = new SlidingMenu(MiYuActivity.this);
		// Opening the menu by swiping on the content is off; it opens and closes through calls
		// such as toggle().
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		try {
			menu.attachToActivity(MiYuActivity.this,
					SlidingMenu.SLIDING_CONTENT);
		} catch (Exception e) {
		}
		menu.setMenu(R.layout.slidingmenu);
		// A new LeftMenuBaseFragment is put in the menu on each onCreate.
		manager.beginTransaction()
				.replace(R.id.slidingmenu, new LeftMenuBaseFragment()).commit();
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open side menu before any other back handling.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initView() {
		// 开启百度推送，以API Key方式登录
		 PushManager.startWork(getApplicationContext(),
				 0,PushUtils.getMetaValue(MiYuActivity.this,"api_key"));
		// The five tab buttons all route to onClick.
		miVideo = (ImageView) findViewById(R.id.menu_mivedeo);
		miPictext = (ImageView) findViewById(R.id.menu_mipictext);
		miSearch = (ImageView) findViewById(R.id.menu_search);
		miConstellation = (ImageView) findViewById(R.id.menu_miconstellation);
		miMy = (ImageView) findViewById(R.id.menu_mimy);
		miVideo.setOnClickListener(this);
		miPictext.setOnClickListener(this);
		miSearch.setOnClickListener(this);
		miConstellation.setOnClickListener(this);
		miMy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.menu_mivedeo:
			setTabSellection(0);
			break;
		case R.id.menu_mipictext:
			setTabSellection(1);
			break;
		case R.id.menu_search:
			setTabSellection(2);
			break;
		case R.id.menu_miconstellation:
			setTabSellection(3);
			break;
		case R.id.menu_mimy:
			// 点击之后判断一次是否已经登录
			if (MySelfInfo.getInstance().isbHasData()) {
				setTabSellection(4);
			} else {
				// Not logged in: the tab is not opened, and fragmentType records 4 so onResume can
				// open it later once canChooseFragment is set.
				new UserIsLoading(this);
				StaticVariable.fragmentType = 4;
			}
			break;

		}

	}

	private void setTabSellection(int index) {
		// 每次选中之前我们都要清除之前的选项图标
		clearSellection();
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding all created fragments first leaves only the chosen one visible.
		hideFragments(transaction);
		switch (index) {
		case 0:
			miVideo.setImageResource(red[0]);
			if (videoListFrag == null) {
				videoListFrag = new MiVideoListFragment();
				transaction.add(R.id.content, videoListFrag, "tab0");
			} else {
				transaction.show(videoListFrag);
			}
			break;
		case 1:
			miPictext.setImageResource(red[1]);
			if (pictextFrag == null) {
				pictextFrag = new MiPicTextFragment();
				transaction.add(R.id.content, pictextFrag, "tab1");
			} else {
				transaction.show(pictextFrag);
			}
			break;
		case 2:
			miSearch.setImageResource(red[2]);
			if (searchFrag == null) {
				searchFrag = new MiSearchFragment();
				transaction.add(R.id.content, searchFrag, "tab2");
			} else {
				transaction.show(searchFrag);
			}
			break;
		case 3:
			miConstellation.setImageResource(red[3]);
			if (constellationFrag == null) {
				constellationFrag = new MiConstellationFragment();
				transaction.add(R.id.content, constellationFrag, "tab3");
			} else {
				transaction.show(constellationFrag);
			}
			break;
		case 4:
			miMy.setImageResource(red[4]);
			if (myFrag == null) {
				myFrag = new MiMyFragment();
				transaction.add(R.id.content, myFrag, "tab4");
			} else {
				transaction.show(myFrag);
			}
			break;

		// An index outside 0 to 4 leaves every tab hidden and every icon grey.
		default:
			break;
		}
		transaction.commit();
	}

	private void clearSellection() {
		miVideo.setImageResource(gray[0]);
		miPictext.setImageResource(gray[1]);
		miSearch.setImageResource(gray[2]);
		miConstellation.setImageResource(gray[3]);
		miMy.setImageResource(gray[4]);
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (videoListFrag != null) {
			transaction.hide(videoListFrag);
		}
		if (pictextFrag != null) {
			transaction.hide(pictextFrag);
		}
		if (searchFrag != null) {
			transaction.hide(searchFrag);
		}
		if (constellationFrag != null) {
			transaction.hide(constellationFrag);
		}
		if (myFrag != null) {
			transaction.hide(myFrag);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A one-time request, cleared before use; canChooseSecondFragment is not cleared, so while
		// it stays true every resume reselects fragmentType.
		if (StaticVariable.canChooseFragment) {
			StaticVariable.canChooseFragment = false;
			setTabSellection(StaticVariable.fragmentType);
		}
		else if (StaticVariable.canChooseSecondFragment){
			setTabSellection(StaticVariable.fragmentType);
		}
		// Starting the service keeps it running apart from the binding; the binding result arrives
		// in onServiceConnected.
		startService(serviceIntent);
		bindService(serviceIntent, this, BIND_AUTO_CREATE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(this);
		MySelfInfo.getInstance();
		// Clears the shared user info object when the activity is destroyed.
		MySelfInfo.setInstance(null);

		StaticVariable.isTouchGallery = true;
	}

	@Override
	public void findView() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The first press always warns, since lastPressBackTime starts at 0; for example, a
			// second press 2500 ms later gives timeGap 2500 < 3000 and goes to default handling,
			// while 3500 ms later warns again and restarts the window.
			long currentTime = System.currentTimeMillis();
			long timeGap = currentTime - lastPressBackTime;
			lastPressBackTime = System.currentTimeMillis();
			if (timeGap < 3000) {
				// 连续按两次返回键退出
				flag = super.onKeyDown(keyCode, event);
			} else {
				// 按一次返回键提示再按一次退出
				Toast.makeText(this, "再按一次退出蜜活", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only if MyService returns its LocalBinder, which means the service runs
		// in this process.
		myService = ((MyService.LocalBinder)service).getService();
		StaticVariable.myService = myService;
	}


	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the local field is cleared; StaticVariable.myService keeps its reference.
		myService = null;
		
	}
}
