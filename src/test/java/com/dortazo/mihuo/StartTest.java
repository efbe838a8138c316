/*
 * Starts the app from its launcher through AppRunner against the Backend and checks where it ends
 * up. A first launch should reach the guide and then the voice check. A stored login should relog
 * in and open the main screen, whose tabs and left menu are then exercised. AppRunner's quietMs
 * decides how long a screen may sit still before it counts as waiting for the user.
 */
package com.dortazo.mihuo;

import static com.dortazo.mihuo.AppRunner.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoListFragment;
import com.dortazo.mihuo.activity.navigation.NavigationActivity;
import com.dortazo.mihuo.activity.user.DetectionSexActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheVoiceCheck() throws Exception {
		AppRunner app = new AppRunner();
		// Short enough that follow returns while the guide is still on its first page.
		app.quietMs = 3000;
		Activity guide = app.start();
		assertEquals(NavigationActivity.class, guide.getClass());
		// each of the three pages shows for 5 s: the first is still up 3 s after the guide opened
		assertEquals(0, ((ViewPager) field(guide, "vp")).getCurrentItem());
		// The remaining 2 s of the first page plus 5 s for each of the other two is 12 s. That
		// fits under this limit, so follow continues past the guide.
		app.quietMs = 14000;
		Activity last = app.follow(guide);
		assertEquals(DetectionSexActivity.class, last.getClass());
	}

	@Test
	public void laterLaunchRelogsInAndOpensTheMainScreen() throws Exception {
		AppRunner.storeLogin("13800000000", "123456");
		// Clears the cached user, so the user id checked below must come from the relogin.
		MySelfInfo.setInstance(null);
		Activity last = new AppRunner().start();
		assertEquals(MiYuActivity.class, last.getClass());
		assertEquals("1001", MySelfInfo.getInstance().getUserId());
		// The share URL has to be built from the running Backend's address.
		assertTrue(StaticVariable.webShareUrl.startsWith(Backend.start().url));
	}

	@Test
	public void mainScreenSwitchesTabsAndOpensTheLeftMenu() throws Exception {
		AppRunner.storeLogin("13800000000", "123456");
		MiYuActivity main = (MiYuActivity) new AppRunner().start();
		assertTrue(visible(main, "videoListFrag") instanceof MiVideoListFragment);
		// The 200 ms run after each click lets that tab's fragment change take effect before the
		// next click.
		for (int id : new int[] { R.id.menu_mipictext, R.id.menu_search, R.id.menu_miconstellation, R.id.menu_mimy }) {
			main.findViewById(id).performClick();
			AppRunner.run(200);
		}
		// menu_mimy was clicked last, so its fragment is showing and the video list is not.
		assertTrue(visible(main, "myFrag").isVisible());
		assertTrue(!visible(main, "videoListFrag").isVisible());
		SlidingMenu menu = (SlidingMenu) field(main, "menu");
		menu.toggle();
		assertTrue(menu.isMenuShowing());
		// With the menu open, back closes it instead of finishing the activity.
		main.onBackPressed();
		assertTrue(!menu.isMenuShowing());
		assertTrue(!main.isFinishing());
	}

	/**
	 * Only reads the named field by reflection; callers check visibility themselves.
	 */
	private static Fragment visible(FragmentActivity a, String name) throws Exception {
		return (Fragment) field(a, name);
	}

}
