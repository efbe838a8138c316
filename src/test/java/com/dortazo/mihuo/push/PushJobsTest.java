/*
 * Drives the app's push receiver in Robolectric by broadcasting push-service intents at the app's
 * own package. The tests then check what the receiver did: which activity it started with which
 * extras, flags and categories, the push preference flag, and the tail of
 * PushUtils.logStringCache. A last test checks the update path, from downloaded APK to installer
 * intent. Each test must call start() first, because start() sets the app and dao fields that
 * every helper uses. onTop() fakes the system task list so the receiver can tell whether the app
 * is in front.
 */
package com.dortazo.mihuo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.LoadingActivity;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.smile.MySmileBaseConfig;
import com.dortazo.mihuo.smile.SmileDetailActivity;
import com.dortazo.mihuo.utils.PushUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Action of a notification-click broadcast from the push service; push() sends it to this
	 * app's package so the app's own receiver gets it.
	 */
	private static final String CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@BeforeClass
	public static void backend() throws Exception {
		// Starts the local backend once, before any test logs in or loads content.
		Backend.start();
	}

	/**
	 * Both fields stay null until start() runs, so a helper called before start() fails on them.
	 */
	private Application app;
	private DownInfoDao dao;

	/** Starts the app logged in as 1001, with down_db emptied. */
	private Activity start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppRunner.storeLogin("13800000000", "123456");
		AppRunner runner = new AppRunner();
		runner.quietMs = 2000;
		Activity main = runner.start();
		dao = DatabaseManager.getDAO("down_db");
		// Deletes every down_db row, since no where clause is given, so smile packs inserted by an
		// earlier test can't affect this one's downloaded state.
		dao.open().delete("down_db", null, null);
		return main;
	}

	/** The host's task list: which app's activity is on top. */
	private void onTop(String pkg) {
		// Replaces the shadow ActivityManager's tasks with a single task; only the package of its
		// top activity changes between calls, and the ".Top" class is filler.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private void push(Intent broadcast) throws Exception {
		// Setting the package makes the broadcast reach only this app's receivers; the 100 ms run
		// lets the receiver handle it before the caller checks results.
		app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
		AppRunner.run(100);
	}

	/**
	 * Sends a click carrying custom_content, then polls every 50 ms for up to 3 s for a started
	 * activity; null means nothing was started in that time, which some tests assert.
	 */
	private Intent click(String custom) throws Exception {
		push(new Intent(CLICK).putExtra("title", "蜜活").putExtra("description", "新内容").putExtra("custom_content", custom));
		final Intent[] started = new Intent[1];
		long end = System.currentTimeMillis() + 3000;
		while (started[0] == null && System.currentTimeMillis() < end) {
			AppRunner.run(50);
			started[0] = shadowOf(app).getNextStartedActivity();
		}
		return started[0];
	}

	private Intent click(String type, String param) throws Exception {
		// Builds the custom content without escaping, e.g. click("3", "2") sends
		// {"type":"3","param":"2"}.
		return click("{\"type\":\"" + type + "\",\"param\":\"" + param + "\"}");
	}

	/**
	 * extras alternates keys and expected string values, so its length must be even; an odd count
	 * throws on the last key.
	 */
	private static void assertOpens(Class<?> screen, Intent intent, String... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	@Test
	public void notificationClicksOpenTheirTargets() throws Exception {
		start();
		onTop(app.getPackageName());
		// Adds a smile pack with id 1 owned by user 1001, the logged-in user, so the type 7 click
		// further on has a pack to show.
		dao.insertSmile("1", "", "smile1", "png", "png", "兔兔", "1001");
		// The same type 1 opens a different video screen for video 1 than for video 2, as these
		// two asserts show.
		assertOpens(MiVideoDetailByMeenoActivity.class, click("1", "1"), "videoid", "1");
		assertOpens(MiVideoDetailByYoukuSDKActivity.class, click("1", "2"), "videoid", "2");
		Intent guide = click("2", "1");
		assertOpens(MiTextpicOfficialDetailActivity.class, guide, "postId", "1", "postType", "3");
		// The guide-post jump has to start in a new task.
		assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertOpens(MiTextpicOfficialDetailActivity.class, click("3", "2"), "postId", "2", "postType", "2");
		assertOpens(MiTextpicOfficialDetailActivity.class, click("4", "4"), "postId", "4", "postType", "1");
		assertOpens(CollstellationInfoActivity.class, click("5", "15"), "postId", "15");
		// Only the post id is pushed; the expected groupId 2 must therefore come from the app's
		// lookup of post 20.
		assertOpens(PostOfGroupInfoActivity.class, click("6", "20"), "postId", "20", "groupId", "2");
		Intent smile = click("7", "1");
		assertOpens(SmileDetailActivity.class, smile);
		Activity detail = AppRunner.open(smile);
		assertEquals("兔兔", AppRunner.texts(detail).get(0));
		assertEquals(View.GONE, detail.findViewById(R.id.Liner_down).getVisibility());
	}

	@Test
	public void clickRelogsInAndFollowsWhetherTheAppIsInFront() throws Exception {
		start();
		onTop(app.getPackageName());
		// Type 0 with the app already in front starts nothing.
		assertNull(click("0", "0"));
		// the stored login logs in again before the jump
		MySelfInfo.setInstance(null);
		String token = app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", "");
		dao.insertSmile("2", "", "smile2", "png", "gif", "喵喵", "1002");
		assertOpens(SmileDetailActivity.class, click("7", "2"));
		Wait.until(() -> MySelfInfo.getInstance().isbHasData());
		assertEquals("1001", MySelfInfo.getInstance().getUserId());
		assertFalse(token.equals(app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", "")));
		// a pack downloaded by another user is not this user's
		assertEquals("0", MySmileBaseConfig.smileMap.get("down"));

		// With another app on top, even a plain type 0 click starts LoadingActivity as a launcher
		// entry.
		onTop("com.android.launcher");
		Intent launch = click("0", "0");
		assertOpens(LoadingActivity.class, launch);
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		Intent post = click("3", "2");
		assertOpens(MiTextpicOfficialDetailActivity.class, post, "postId", "2", "postType", "2");
		assertTrue(post.hasCategory(Intent.CATEGORY_LAUNCHER));

		// Content that isn't JSON starts nothing and is logged raw.
		assertNull(click("not json"));
		assertTrue(PushUtils.logStringCache.endsWith("customContent=not json"));
	}

	@Test
	public void unbindClearsTheBindOnlyWhenItWorked() throws Exception {
		start();
		PushUtils.setBind(app, true);
		Intent unbind = new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_unbind");
		// A nonzero error code, such as 30607 here, must leave bind_flag true; only code 0 below
		// clears it.
		push(new Intent(unbind).putExtra("error_code", 30607).putExtra("request_id", "r1"));
		assertTrue(app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("bind_flag", false));
		assertTrue(PushUtils.logStringCache.endsWith("onUnbind errorCode=30607 requestId = r1"));
		push(new Intent(unbind).putExtra("error_code", 0).putExtra("request_id", "r2"));
		assertFalse(app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("bind_flag", true));
		push(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_set_tags")
				.putStringArrayListExtra("success_tags", new java.util.ArrayList<String>(Arrays.asList("a"))));
		assertTrue(PushUtils.logStringCache.endsWith("onSetTags errorCode=0 sucessTags=[a] failTags=null requestId=null"));
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		start();
		// Deleting the file first ensures the byte comparison at the end checks this run's
		// download.
		File apk = new File("/sdcard/蜜活/mihuo.apk");
		apk.delete();
		// the address that the backend's version.txt names for the new version
		String version = new String(Files.readAllBytes(Backend.start().store.file("config/version.txt").toPath()), "UTF-8");
		// Takes the third whitespace-separated field of the second line of version.txt as the
		// download address.
		String url = version.split("\n")[1].split("\\s+")[2];
		// the service that MiYuActivity bound and published
		StaticVariable.myService.loadApk(url);
		final Intent[] install = new Intent[1];
		// Assigns inside the condition so that the started intent is kept once the wait ends.
		Wait.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		// The saved APK must match the backend's file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Store.DATA, "files/app/mihuo.apk").toPath()),
				Files.readAllBytes(apk.toPath())));
	}
}
