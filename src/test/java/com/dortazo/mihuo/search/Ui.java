package com.dortazo.mihuo.search;

import static com.dortazo.mihuo.AppRunner.store;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.utils.TakePhotoHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Store;

/**
 * Steps shared by the search-tab tests. Two users of their own (1402 owns the groups "1400", which 1401 follows, and
 * "1430", each holding a post of 1402 with the group's id), so that the seed users' lists stay as other tests expect.
 */
final class Ui {

	static final String FOLLOWER = "13700001401", OWNER = "13700001402", PW = "140000";

	private Ui() {
	}


	static String time(long hoursAgo) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000));
	}

	static void users() throws Exception {
		Store s = store();
		synchronized (s) {
			if (s.users.containsKey("1401")) {
				return;
			}
			JSONObject follower = user(s, "1401", "烘焙达人", FOLLOWER), owner = user(s, "1402", "烘焙新手", OWNER);
			s.table("groups").put(group("1400", "烘焙小组", "1402").put("followers", new JSONObject().put("1401", time(48))));
			Store.mark(owner, "selfGroups", "1400", true);
			Store.mark(follower, "focusGroups", "1400", true);
			s.table("groups").put(group("1430", "插花小组", "1402"));
			Store.mark(owner, "selfGroups", "1430", true);
			post(s, owner, "1400", "烘焙入门：第一次做蛋糕");
			post(s, owner, "1430", "插花的第一课");
		}
	}

	/** A post of owner in group id (the post has the group's id). */
	private static void post(Store s, JSONObject owner, String id, String content) throws Exception {
		s.table("posts").put(new JSONObject().put("postId", id).put("postSourceType", "5").put("postOwner", "1402")
				.put("isHideName", "0").put("postType", "1").put("isPromotePost", "0").put("postTitle", "")
				.put("postContent", content).put("postPics", "[]").put("postPraises", "0").put("postComments", "0")
				.put("postPublishTime", time(5)).put("postRecentReplyTime", "0").put("postGroupId", id));
		Store.mark(owner, "posts", id, true);
	}

	private static JSONObject user(Store s, String id, String name, String phone) throws Exception {
		s.accounts.put("1:" + phone, new JSONObject().put("userId", id).put("password", PW));
		return s.newUser(id, name).put("lv", "3");
	}

	/** A formed group row, as the backend keeps it. */
	static JSONObject group(String id, String name, String owner) throws Exception {
		return new JSONObject().put("groupId", id).put("groupIcon", "").put("groupName", name).put("groupNote", name + "的简介")
				.put("isPromoteGroup", "0").put("groupOwner", owner).put("groupPraises", "2").put("groupStatus", "1")
				.put("createTime", time(720)).put("followers", new JSONObject()).put("praisers", new JSONArray());
	}

	/** Starts the app logged in as phone and opens the search tab. */
	static Activity searchTab(String phone) throws Exception {
		AppRunner.storeLogin(phone, PW);
		StaticVariable.isRefreshGroup = false;
		AppRunner app = new AppRunner();
		app.quietMs = 1500;
		Activity main = app.start();
		main.findViewById(R.id.menu_search).performClick();
		spin();
		return main;
	}

	/** The friend groups screen, from the search tab's first grid entry. */
	static Activity friendGroups(String phone) throws Exception {
		click(searchTab(phone), R.id.gridView_Search, 0);
		return next();
	}

	/** Runs the app until its requests (AsyncTasks) have answered and the main looper is idle. */
	static void spin() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			AppRunner.run(100);
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the activity that the app started last. */
	static Activity next() throws Exception {
		Activity a = AppRunner.open(started());
		spin();
		return a;
	}

	static void click(Activity a, int list, int position) throws Exception {
		((AdapterView<?>) a.findViewById(list)).performItemClick(null, position, position);
		spin();
	}

	static void clickPopup(int id) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		spin();
	}

	/** Types text into a box and presses the keyboard's send key. */
	static void send(Activity a, int box, String text) throws Exception {
		EditText e = (EditText) a.findViewById(box);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		spin();
	}

	/** Picks a picture from the album in the photo popup and crops it, as the gallery and crop apps answer. */
	static void pickPhoto(Activity a) throws Exception {
		clickPopup(R.id.tv_photoAlbum);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Files.write(new File(TakePhotoHelp.PHOTO_IMAGE).toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		spin();
	}

	static JSONObject last(JSONArray table) throws Exception {
		return table.getJSONObject(table.length() - 1);
	}

	/** The texts of the views with id in the activity's list rows, top to bottom. */
	static List<String> names(Activity a, int id) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
