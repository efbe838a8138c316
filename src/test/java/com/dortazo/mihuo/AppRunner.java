package com.dortazo.mihuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.update.MyService;
import com.dortazo.mihuo.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/**
 * Drives the app as the host would: runs the main looper and its timers while the app's background requests go on,
 * and starts each activity that the app asks for, until no new one is asked for.
 */
public final class AppRunner {

	public final List<Activity> passed = new ArrayList<Activity>();
	private static final List<ActivityController<? extends Activity>> alive = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts the launcher activity, then follows the app. */
	public Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the host runs MyService when the app binds it
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				Robolectric.buildService(MyService.class).create().get().onBind(null));
		return follow(open(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)));
	}

	/** How long the app may start no activity before its screen is taken to wait for the user. */
	public long quietMs = 6000;

	/** Follows the activities that the app starts from here on; the last one started is returned. */
	public Activity follow(Activity current) throws Exception {
		passed.add(current);
		long quietSince = System.currentTimeMillis();
		// the launcher screen never waits for the user: it always moves on, however long its requests take
		while (System.currentTimeMillis() - quietSince < quietMs
				|| current instanceof LoadingActivity && !current.isFinishing() && System.currentTimeMillis() - quietSince < 30000) {
			run(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = open(next);
				passed.add(current);
				quietSince = System.currentTimeMillis();
			}
		}
		return current;
	}

	/** Logs in through ServerApi and keeps the login as LoginActivity does, so that a start relogs in. */
	public static void storeLogin(String phone, String password) throws Exception {
		final ApiMessage[] got = new ApiMessage[1];
		ServerApi.init(RuntimeEnvironment.getApplication());
		ServerApi.login(phone, password, (message, cbData) -> got[0] = message);
		Wait.until(() -> got[0] != null);
		SPUtil.getsharedPreferencesInfo(RuntimeEnvironment.getApplication(), "login", null,
				new String[] { "platform", "token", "platformId", "client" },
				new String[] { "1", got[0].data.getString("token"), phone, "1" });
		SPUtil.saveboolean("first_launch", false);
	}

	/** Runs the main looper for ms of its clock, lets background threads work as long, and destroys finished activities. */
	public static void run(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms / 5);
		for (int i = alive.size() - 1; i >= 0; i--) {
			if (alive.get(i).get().getApplication() != RuntimeEnvironment.getApplication()) {
				// left by an earlier test, whose main looper is gone
				alive.remove(i);
			} else if (alive.get(i).get().isFinishing()) {
				alive.remove(i).pause().stop().destroy();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// on a device the external storage is /sdcard, where the app's config and smiley folders (R.string.myconfig) lie
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// and /mnt/sdcard, where some of its lists load the smileys from, is the same folder
		if (!Files.exists(Paths.get("/mnt/sdcard"), LinkOption.NOFOLLOW_LINKS)) {
			Files.createSymbolicLink(Paths.get("/mnt/sdcard"), Paths.get("/sdcard"));
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		alive.add(c);
		// the host tracks the focus, as a device's window does
		final Activity a = c.get();
		View decor = a.getWindow().getDecorView();
		shadowOf(a).setCurrentFocus(decor.findFocus());
		decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(a).setCurrentFocus(now));
		return a;
	}

	/** Re-creates the activity as the system does after a rotation: its saved state goes to the new one, which is returned. */
	public static Activity recreate(Activity a) throws Exception {
		return controller(a).recreate().get();
	}

	/** The user leaves the activity and comes back to it: the host pauses and resumes it. */
	public static void comeBack(Activity a) throws Exception {
		controller(a).pause().resume();
	}

	private static ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : alive) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError("not started by the host");
	}

	/** Runs the app (its clock too) until cond holds. */
	public static void until(Callable<Boolean> cond) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !cond.call(); run(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	/** The backend stand-in's store. */
	public static Store store() throws Exception {
		return Backend.start().store;
	}

	/** A field of o, private ones too. */
	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The texts that the activity shows. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
