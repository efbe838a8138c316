/*
 * Covers another user's page, the about screen and the feedback form under a 360 by 640 dp screen
 * configuration. Tests open OtherMiInfoActivity for user 1001 either through the relation screen
 * or directly with a userId extra after AppRunner.storeLogin. They then check texts, popup actions
 * and what those actions write to the backend store: follows, blacklist, ignore list, reports and
 * feedback rows. Loads takes the place of the app's MyService so the update test can read which
 * apk address would be downloaded. The My.Users rule restores users 1001 and 1002 after each test.
 */
package com.dortazo.mihuo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.activity.mimy.WebActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.update.MyService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OtherAboutTest {

	@Rule
	public final My.Users users = new My.Users();

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void anotherUsersPageShowsProfileRecordsGroupsAndItsMenuActs() throws Exception {
		JSONObject me = My.user("1002");
		// 1002 and 1001 follow each other and both block lists start empty, so the popup offers to
		// unfollow and to blacklist.
		me.put("codedLock", "").getJSONObject("focus").put("arr", new JSONArray("['1001']"));
		me.getJSONObject("fans").put("arr", new JSONArray("['1001']"));
		me.getJSONObject("blacklist").put("arr", new JSONArray());
		me.getJSONObject("ignoreList").put("arr", new JSONArray());
		JSONObject other = My.user("1001");
		MiYuActivity main = My.myTab("13900000000", "654321");
		Activity rel = My.menu(main, 1);
		// The relation screen's header grid holds the single mutual friend; it may not exist until
		// the screen has loaded, hence the null check.
		Wait.until(() -> rel.findViewById(R.id.mivideo_headergv) != null
				&& ((GridView) rel.findViewById(R.id.mivideo_headergv)).getCount() == 1);
		My.clickRow((GridView) rel.findViewById(R.id.mivideo_headergv), 0);
		Activity page = My.next();
		assertEquals(OtherMiInfoActivity.class, page.getClass());
		My.until(page, "小蜜");
		My.until(page, "创建了闺蜜团“美食闺蜜团”");
		// Counts on this page come from 1001's stored lists, not from 1002's.
		assertEquals(String.valueOf(Store.list(other, "fans").length()), My.text(page.getWindow().getDecorView(), R.id.tv_numberOfFans));
		assertEquals(String.valueOf(Store.list(other, "posts").length()), My.text(page.getWindow().getDecorView(), R.id.tv_numberOfPosts));
		// The record tab lists 1001's group history with the creation and joining dates seeded for
		// it.
		page.findViewById(R.id.ll_myRecord).performClick();
		My.until(page, "2016年01月10日创建");
		assertTrue(AppRunner.texts(page).contains("2016年01月22日加入"));

		page.findViewById(R.id.btn_set).performClick();
		// The popup's follow item reads as an unfollow while 1002 still follows 1001; waiting for
		// that text ensures the relation has loaded before the click.
		Wait.until(() -> "取消关注".equals(My.text(My.popup(), R.id.textView_attention)));
		My.popup().findViewById(R.id.textView_attention).performClick();
		assertEquals("设置成功", My.toast());
		// Unfollowing updates both sides: 1002's focus list becomes empty and 1001's fans no
		// longer contain "1002".
		assertEquals(0, Store.list(me, "focus").length());
		assertTrue(!Store.list(other, "fans").toString().contains("\"1002\""));
		// Two rounds toggle the blacklist. Round 0 shows 黑名单 and adds 1001, leaving one entry;
		// round 1 shows 取消黑名单 and removes it, leaving none. The cached MySelfInfo blacklist must
		// follow the store each time.
		for (int round = 0; round < 2; round++) {
			page.findViewById(R.id.btn_set).performClick();
			assertEquals(round == 0 ? "黑名单" : "取消黑名单", My.text(My.popup(), R.id.blacklist_text));
			My.popup().findViewById(R.id.blacklist_text).performClick();
			assertEquals("设置成功", My.toast());
			assertEquals(round == 0 ? 1 : 0, Store.list(me, "blacklist").length());
			assertEquals(round == 0, MySelfInfo.getInstance().getBlacklist().contains("1001"));
		}
		page.findViewById(R.id.btn_set).performClick();
		My.popup().findViewById(R.id.textView_shielding_notice).performClick();
		assertEquals("设置成功", My.toast());
		// Shielding notices stores exactly one id, 1001, in the ignore list.
		assertEquals("[\"1001\"]", Store.list(me, "ignoreList").toString());
		page.findViewById(R.id.btn_set).performClick();
		My.popup().findViewById(R.id.textView_report).performClick();
		assertEquals("举报成功", My.toast());
		JSONArray reports = Backend.start().store.table("reports");
		// The newest report, the last row of the reports table, must name 1001.
		assertEquals("1001", reports.getJSONObject(reports.length() - 1).getString("reportedId"));
		page.finish();
		AppRunner.run(100);
	}

	@Test
	public void anotherUsersBirthdayAndCityShowOnlyWhenNotKeptSecret() throws Exception {
		JSONObject other = My.user("1001");
		// Sets 1001's birthday and city; the loop then sets showBirthDay and showCityInfo to "0"
		// and then to "1".
		other.put("birthDay", "19920815").put("cityInfo", "广东广州天河区");
		AppRunner.storeLogin("13900000000", "654321");
		String age = "年龄：" + (Calendar.getInstance().get(Calendar.YEAR) - 1992);
		// Row 0 holds the texts expected when the fields are shown, row 1 the secret labels
		// expected when they are hidden. The row index is the value written to the show flags, so
		// "1" hides.
		String[][] shown = { { age, "1992年08月15日", "广东广州天河区" }, { "年龄：保密", "保密" } };
		for (int secret = 0; secret < 2; secret++) {
			other.put("showBirthDay", String.valueOf(secret)).put("showCityInfo", String.valueOf(secret));
			Activity page = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), OtherMiInfoActivity.class)
					.putExtra("userId", "1001"));
			My.until(page, "小蜜");
			page.findViewById(R.id.ll_myRecord).performClick();
			for (String s : shown[secret]) {
				My.until(page, s);
			}
			page.finish();
			AppRunner.run(100);
		}
	}

	@Test
	public void anotherUsersTabsShowAgainWhenThePageIsRecreated() throws Exception {
		AppRunner.storeLogin("13900000000", "654321");
		Activity page = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), OtherMiInfoActivity.class)
				.putExtra("userId", "1001"));
		My.until(page, "创建了闺蜜团“美食闺蜜团”");
		// AppRunner.recreate gives a new page instance, in which the group tab must show again.
		// After switching to the record tab and recreating once more, the record tab's content
		// must come back too.
		Activity again = AppRunner.recreate(page);
		AppRunner.run(300);
		My.until(again, "创建了闺蜜团“美食闺蜜团”");
		again.findViewById(R.id.ll_myRecord).performClick();
		My.until(again, "2016年01月10日创建");
		Activity last = AppRunner.recreate(again);
		AppRunner.run(300);
		My.until(last, "2016年01月10日创建");
		last.finish();
		AppRunner.run(100);
	}

	/**
	 * Records the address passed to loadApk without calling the inherited loadApk.
	 */
	static class Loads extends MyService {
		String url;

		@Override
		public void loadApk(String url) {
			this.url = url;
		}
	}

	@Test
	public void aboutOpensItsPagesAndTheNewerVersionOffersTheUpdate() throws Exception {
		MiYuActivity main = My.myTab("13900000000", "654321");
		My.clickRow((ListView) main.findViewById(R.id.listView_myInfo), 6);
		My.popup().findViewById(R.id.textView_about).performClick();
		Activity about = My.next();
		// The about screen announces a newest version of 1.1.
		My.until(about, "最新V1.1");
		ListView rows = (ListView) about.findViewById(R.id.listView_about);
		// version.txt lies in /sdcard, shared by every app run on this machine: its addresses may name another run's backend
		String base = Backend.BASE + "files/";
		// About rows 0 and 2 to 5 each start WebActivity; urls[i] is the path expected for
		// pages[i], checked only as a suffix of the url extra.
		int[] pages = { 0, 2, 3, 4, 5 };
		String[] urls = { "web/help.html", "app/publish.html", "app/new.html", "web/disclaimer.html", "web/agreement.html" };
		for (int i = 0; i < pages.length; i++) {
			My.clickRow(rows, pages[i]);
			Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith(base + urls[i]));
		}
		// The app must already hold a service before Loads replaces it, so that the update button
		// reaches the recorder.
		assertNotNull(StaticVariable.myService);
		Loads loads = new Loads();
		StaticVariable.myService = loads;
		// Row 1 checks for an update. While the package's versionName is not 1.1, the popup offers
		// the update, and confirming passes the apk address to loadApk.
		My.clickRow(rows, 1);
		assertEquals("发现新版本！是否更新？", My.text(My.popup(), R.id.textView_msg));
		My.popup().findViewById(R.id.textView_ok).performClick();
		assertTrue(loads.url.endsWith(base + "app/mihuo.apk"));

		// Setting the package's versionName to 1.1 makes the installed version match the announced
		// one, so the same row answers that no update exists.
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "1.1";
		My.clickRow(rows, 1);
		assertEquals("暂无更新", My.toast());
	}

	@Test
	public void feedbackIsSentWithAValidPhoneOnly() throws Exception {
		MiYuActivity main = My.myTab("13900000000", "654321");
		My.clickRow((ListView) main.findViewById(R.id.listView_myInfo), 6);
		My.popup().findViewById(R.id.textView_feedback).performClick();
		Activity a = My.next();
		JSONArray rows = Backend.start().store.table("feedbacks");
		int before = rows.length();
		// Each input row is content, QQ and phone, and refused[i] is the toast expected for
		// inputs[i]. The first three rows each leave one field empty. The last three have a
		// 7-digit phone, an 11-digit one starting with 2 and a 15-digit one, each refused as badly
		// formed.
		String[][] inputs = { { "", "123", "13800000000" }, { "好用", "", "13800000000" }, { "好用", "123", "" },
				{ "好用", "123", "1380000" }, { "好用", "123", "23800000000" }, { "好用", "123", "861380000000012" } };
		String[] refused = { "内容不可为空", "qq不可为空", "号码不可为空", "号码格式不正确", "号码格式不正确", "号码格式不正确" };
		for (int i = 0; i < inputs.length; i++) {
			send(a, inputs[i]);
			assertEquals(refused[i], My.toast());
		}
		// No refused input adds a feedback row.
		assertEquals(before, rows.length());
		// A 13-digit phone beginning with 86 is accepted: the form finishes and appends exactly
		// one row holding the content and phone as typed.
		send(a, new String[] { "希望加夜间模式", "10001", "8613800000000" });
		assertEquals("请等待回复", My.toast());
		assertTrue(a.isFinishing());
		assertEquals(before + 1, rows.length());
		assertEquals("希望加夜间模式", rows.getJSONObject(before).getString("content"));
		assertEquals("8613800000000", rows.getJSONObject(before).getString("phone"));
	}

	/**
	 * Fills content, QQ and phone, in that order, then presses commit.
	 */
	private static void send(Activity a, String[] input) {
		((EditText) a.findViewById(R.id.editText_feedback_content)).setText(input[0]);
		((EditText) a.findViewById(R.id.edittext_qq)).setText(input[1]);
		((EditText) a.findViewById(R.id.edittext_phone)).setText(input[2]);
		a.findViewById(R.id.commit).performClick();
	}

}
