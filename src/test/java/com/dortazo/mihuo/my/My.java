package com.dortazo.mihuo.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import backend.Backend;

/** The my tab's tests: start the app logged in, open the my tab, click its rows, open what the app starts. */
final class My {

	private My() {
	}

	static JSONObject user(String id) throws Exception {
		return Backend.start().store.users.get(id);
	}

	/** Gives the seed users 1001 and 1002 back as they were before each test, for the other tests of the JVM. */
	static class Users extends ExternalResource {
		private final Map<String, String> kept = new HashMap<String, String>();

		@Override
		protected void before() throws Exception {
			for (String id : new String[] { "1001", "1002" }) {
				kept.put(id, user(id).toString());
			}
		}

		@Override
		protected void after() {
			try {
				for (String id : kept.keySet()) {
					JSONObject was = new JSONObject(kept.get(id));
					for (Iterator<String> k = was.keys(); k.hasNext(); ) {
						String key = k.next();
						user(id).put(key, was.get(key));
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the app with a stored login of phone and opens the my tab. */
	static MiYuActivity myTab(String phone, String password) throws Exception {
		AppRunner.storeLogin(phone, password);
		// on a device the external storage is /sdcard, where the app's config and smiley folders (R.string.myconfig) lie
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		AppRunner app = new AppRunner();
		app.quietMs = 1500;
		MiYuActivity main = (MiYuActivity) app.start();
		// the host's task list, whose top BaseActivity checks to be this app
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, MiYuActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		main.findViewById(R.id.menu_mimy).performClick();
		AppRunner.run(300);
		return main;
	}

	/** Clicks row position of a list. */
	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks row position of the my tab's menu and opens the screen it starts. */
	static Activity menu(MiYuActivity main, int position) throws Exception {
		clickRow((ListView) main.findViewById(R.id.listView_myInfo), position);
		return next();
	}

	/** Opens the activity the app asked for last. */
	static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		return AppRunner.open(intent);
	}

	/** Runs the app until it shows a toast, and gives its text. */
	static String toast() throws Exception {
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** The content of the popup that the app opened last. */
	static View popup() throws Exception {
		Field f = OpenMyPopuWindow.class.getDeclaredField("basPopuWindow");
		f.setAccessible(true);
		PopupWindow p = (PopupWindow) f.get(null);
		if (p == null || !p.isShowing()) {
			throw new AssertionError("no popup showing");
		}
		return p.getContentView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void until(final Activity a, final String text) throws Exception {
		try {
			Wait.until(() -> AppRunner.texts(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " in " + AppRunner.texts(a));
		}
	}
}
