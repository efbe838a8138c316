/*
 * Checks the my tab's header counts, sign-in, record list and menu with user 1002 logged in. Each
 * test starts the app through My.myTab after editing the backend store, and reads the store back
 * after each action. The sign-in tests reset lastSignInTime and activeValue so a sign-in is
 * possible, and the My.Users rule restores the seed users afterwards. The last test walks menu
 * rows 0 to 5 in order, then the settings popup behind row 6.
 */
package com.dortazo.mihuo.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.AboutHaiMiActivity;
import com.dortazo.mihuo.activity.mimy.ChageHaimiPassWordActivity;
import com.dortazo.mihuo.activity.mimy.FeedbackActivity;
import com.dortazo.mihuo.activity.mimy.MyCollectionActivity;
import com.dortazo.mihuo.activity.mimy.MyPublishActivity;
import com.dortazo.mihuo.activity.mimy.MyRelationActivity;
import com.dortazo.mihuo.activity.mimy.MyTaskActivity;
import com.dortazo.mihuo.message.MessageCenterActivity;
import com.dortazo.mihuo.model.MySelfInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@Rule
	public final My.Users users = new My.Users();

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void myTabShowsCountsSignsInOnceADayAndListsRecords() throws Exception {
		JSONObject me = My.user("1002");
		// A lastSignInTime of "0" is far before today, so the first sign-in succeeds.
		me.put("lastSignInTime", "0").put("activeValue", "0");
		MiYuActivity main = My.myTab("13900000000", "654321");
		My.until(main, "阿活");
		// Waits on the fans count first because the header fills in after loading; the other
		// counts are then read once. Each must equal the length of the matching list in the store.
		Wait.until(() -> My.text(main.getWindow().getDecorView(), R.id.tv_numberOfFans).equals(String.valueOf(Store.list(me, "fans").length())));
		assertEquals(String.valueOf(Store.list(me, "focus").length()), My.text(main.getWindow().getDecorView(), R.id.tv_numberOfFoucs));
		assertEquals(String.valueOf(Store.list(me, "posts").length()), My.text(main.getWindow().getDecorView(), R.id.tv_numberOfPosts));

		main.findViewById(R.id.btn_signIn).performClick();
		assertEquals("签到成功", My.toast());
		// A sign-in adds 5 to the stored activeValue; the refused second sign-in leaves it at 5.
		assertEquals("5", me.getString("activeValue"));
		main.findViewById(R.id.btn_signIn).performClick();
		assertEquals("今天已经签到过了", My.toast());
		assertEquals("5", me.getString("activeValue"));

		main.findViewById(R.id.ll_myRecord).performClick();
		My.until(main, "签到成功，活跃度+5");
	}

	@Test
	public void aBirthdayClearedElsewhereLeavesNoAgeOrConstellationOnReturn() throws Exception {
		JSONObject me = My.user("1002");
		me.put("birthDay", "19900101").put("codedLock", "");
		MiYuActivity main = My.myTab("13900000000", "654321");
		// The expected age is this year minus 1990.
		My.until(main, "年龄：" + (Calendar.getInstance().get(Calendar.YEAR) - 1990));
		// The birthday is cleared in the store only after the tab has shown it. Opening menu row 3
		// makes the app reload the profile, which the wait on MySelfInfo confirms before leaving
		// that screen.
		me.put("birthDay", "");
		Activity publish = My.menu(main, 3);
		Wait.until(() -> MySelfInfo.getInstance().getBirthDay().isEmpty());
		publish.finish();
		AppRunner.comeBack(main);
		// On return, both labels must keep only their prefixes, with no value left from before.
		assertEquals("年龄：", My.text(main.getWindow().getDecorView(), R.id.tv_userAge));
		assertEquals("星座：", My.text(main.getWindow().getDecorView(), R.id.tv_constellation));
	}

	@Test
	public void aSignInAnsweredAfterTheTabIsClosedLeavesTheNextStartWorking() throws Exception {
		JSONObject me = My.user("1002");
		me.put("lastSignInTime", "0").put("activeValue", "0");
		MiYuActivity main = My.myTab("13900000000", "654321");
		My.until(main, "阿活");
		// The click, the finish and a short run all happen while this thread holds the monitor of
		// AppRunner.store(), so any code synchronized on that object waits until the tab is
		// finished.
		synchronized (AppRunner.store()) {
			main.findViewById(R.id.btn_signIn).performClick();
			main.finish();
			AppRunner.run(100);
		}
		// The store still records the sign-in, and the fresh start must see it: a second sign-in
		// today is refused.
		Wait.until(() -> me.getString("activeValue").equals("5"));
		AppRunner.run(300);
		MiYuActivity again = My.myTab("13900000000", "654321");
		My.until(again, "阿活");
		again.findViewById(R.id.btn_signIn).performClick();
		assertEquals("今天已经签到过了", My.toast());
	}

	@Test
	public void menuRowsAndSettingsPopupOpenTheirScreens() throws Exception {
		My.user("1002").put("codedLock", "");
		MiYuActivity main = My.myTab("13900000000", "654321");
		// Menu rows 0 to 5 map in order to these screens; row 6 opens the settings popup instead.
		Class<?>[] screens = { MyTaskActivity.class, MyRelationActivity.class, MyCollectionActivity.class,
				MyPublishActivity.class, MessageCenterActivity.class, ChageHaimiPassWordActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Activity a = My.menu(main, i);
			assertEquals(screens[i], a.getClass());
			if (i == 5) {
				// The password row, index 5, opens its screen with the type extra "set".
				assertEquals("set", a.getIntent().getStringExtra("type"));
			}
			a.finish();
			AppRunner.run(100);
		}
		int[] items = { R.id.textView_about, R.id.textView_feedback };
		Class<?>[] opened = { AboutHaiMiActivity.class, FeedbackActivity.class };
		for (int i = 0; i < items.length; i++) {
			// Row 6 is clicked again in each round to show the popup before picking the next item.
			My.clickRow((ListView) main.findViewById(R.id.listView_myInfo), 6);
			My.popup().findViewById(items[i]).performClick();
			assertEquals(opened[i], My.next().getClass());
		}
		My.clickRow((ListView) main.findViewById(R.id.listView_myInfo), 6);
		// Clearing the cache is confirmed by a toast.
		My.popup().findViewById(R.id.textView_clear_cache).performClick();
		assertEquals("清除完成", My.toast());
	}
}
