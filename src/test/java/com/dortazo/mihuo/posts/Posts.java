package com.dortazo.mihuo.posts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mipictext.MiFriendFragment;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Store;

/** Shared steps of the posts tests: the main screen on its posts tab, rows of lists, pulls, started screens. */
final class Posts {

	private Posts() {
	}

	/** Logs in as 1001, starts the app and opens the posts tab. */
	static MiYuActivity postsTab() throws Exception {
		AppRunner.storeLogin("13800000000", "123456");
		AppRunner app = new AppRunner();
		app.quietMs = 1000;
		MiYuActivity main = (MiYuActivity) app.start();
		main.findViewById(R.id.menu_mipictext).performClick();
		AppRunner.run(100);
		return main;
	}

	/** The detail page of the friends' post with this title, opened from the posts tab of main. */
	static Activity friendsPost(MiYuActivity main, String title) throws Exception {
		main.findViewById(R.id.friends_container).performClick();
		ListView list = loaded(frag(main, MiFriendFragment.class).getView(), 4);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (title.equals(text(row, R.id.mifriends_content))) {
				list.performItemClick(row, i, i);
				return open(MiTextpicOfficialDetailActivity.class);
			}
		}
		throw new AssertionError("no post " + title);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
		T found = frag(a.getSupportFragmentManager(), c);
		if (found == null) {
			throw new AssertionError("no " + c.getSimpleName());
		}
		return found;
	}

	/** The fragment of class c in m or, as for the posts tab's pages, in a fragment's own manager. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T frag(FragmentManager m, Class<T> c) {
		for (Fragment f : m.getFragments()) {
			T found = c.isInstance(f) ? (T) f : frag(f.getChildFragmentManager(), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static ListView list(View root) {
		return (ListView) root.findViewById(R.id.listView_pull);
	}

	/** Waits until the list below root shows at least n items (headers counted). */
	static ListView loaded(final View root, final int n) throws Exception {
		Wait.until(() -> list(root) != null && list(root).getCount() >= n);
		AppRunner.run(50);
		return list(root);
	}

	/** The view of the list's item at position, laid out. */
	static View row(ListView l, int position) throws Exception {
		l.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	/** Binds the list's rows again from its data, as a notifyDataSetChanged does. */
	static void rebind(ListView l) throws Exception {
		ListAdapter a = l.getAdapter();
		((BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a)).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Drags the pull-to-refresh container down (refresh) or up (load more) and lets it go. */
	static void pull(ListView l, boolean down) throws Exception {
		row(l, down ? 0 : l.getCount() - 1);
		View v = (View) l.getParent();
		long t = SystemClock.uptimeMillis();
		float y = 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + (down ? 60 : -60) * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, y + (down ? 600 : -600), 0));
	}

	/** The next activity the app asked for, or null. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the next activity the app asked for, which must be of class c. */
	static Activity open(Class<? extends Activity> c) throws Exception {
		Intent i = started();
		if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(c.getName())) {
			throw new AssertionError("expected " + c.getSimpleName() + ", got " + i);
		}
		return AppRunner.open(i);
	}

	/** Writes a small PNG picture at path, as a camera or album would. */
	static void picture(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.copy(new File(Store.DATA, "files/post/f1.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Takes the activity through pause and resume, as when the user comes back to it. */
	@SuppressWarnings("unchecked")
	static void resume(Activity a) throws Exception {
		Field f = AppRunner.class.getDeclaredField("alive");
		f.setAccessible(true);
		for (ActivityController<? extends Activity> c : (List<ActivityController<? extends Activity>>) f.get(null)) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view of the activity with this id, once it is there. */
	static View view(final Activity a, final int id) throws Exception {
		Wait.until(() -> a.findViewById(id) != null);
		return a.findViewById(id);
	}

	/** The drawable resource that the view's background was made from. */
	static int background(View v) {
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The text of the next share that the app started (a chooser around ACTION_SEND). */
	static String shared() {
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	static JSONArray table(String name) throws Exception {
		return Backend.start().store.table(name);
	}

	static JSONObject row(String table, String key, String id) throws Exception {
		return Backend.start().store.row(table, key, id);
	}

	static JSONObject user(String id) throws Exception {
		return Backend.start().store.users.get(id);
	}

	/** Whether a user's list (focus, fans, favPosts ...) in the store holds id. */
	static boolean has(String userId, String list, String id) throws Exception {
		return Store.list(user(userId), list).toString().contains("\"" + id + "\"");
	}
}
