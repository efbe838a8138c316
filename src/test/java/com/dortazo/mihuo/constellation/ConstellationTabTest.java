/*
 * Logs in, opens the main screen's constellation tab and waits for its list and sign gallery
 * before each test. It checks signs, banners, the marquee and post order, per-sign paging, a row's
 * praise, collect and share actions, and the left menu's search and sorts. Tests add rows to the
 * Backend's posts table; keep and restore copy the posts and shares tables around each test.
 * settle waits for all requests queued so far to be answered.
 */
package com.dortazo.mihuo.constellation;

import static com.dortazo.mihuo.AppRunner.until;
import static com.dortazo.mihuo.AppRunner.store;
import static com.dortazo.mihuo.AppRunner.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.miconstellation.MiConstellationFragment;
import com.dortazo.mihuo.activity.miconstellation.SearchConstellationActivity;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.model.ConstellationInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ConstellationTabTest {

	private MiYuActivity main;
	private MiConstellationFragment tab;
	/**
	 * JSON copies of the tables, taken in openTab and put back in restore.
	 */
	private JSONObject kept;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void openTab() throws Exception {
		kept = keep();
		AppRunner.storeLogin("13800000000", "123456");
		AppRunner app = new AppRunner();
		app.quietMs = 2500;
		main = (MiYuActivity) app.start();
		main.findViewById(R.id.menu_miconstellation).performClick();
		tab = (MiConstellationFragment) field(main, "constellationFrag");
		// 1300 is 13 * 100 + 0, the formula select uses, so the tab has settled on index 0 of its
		// 13 entries.
		until(() -> tab.getView() != null && list().getAdapter() != null && gallery().getSelectedItemPosition() == 1300);
		settle();
		assertEquals(4, postIds().size());
	}

	@After
	public void restore() throws Exception {
		restore(kept);
	}

	/** Keeps the tables these tests change. */
	static JSONObject keep() throws Exception {
		// Each table is kept as a string, so later changes to the live arrays cannot reach the
		// copy.
		return new JSONObject().put("posts", store().table("posts").toString()).put("shares", store().table("shares").toString());
	}

	static void restore(JSONObject kept) throws Exception {
		for (String table : new String[] { "posts", "shares" }) {
			// The live tables are replaced with fresh arrays parsed from the copies.
			store().db.put(table, new JSONArray(kept.getString(table)));
		}
	}


	@Test
	public void tabShowsSignsBannersMarqueeAndHotPostsFirst() throws Exception {
		assertEquals(13, infos().size());
		assertEquals("全部", ((ConstellationInfo) infos().get(0)).name);
		assertEquals("双鱼座", ((ConstellationInfo) infos().get(12)).name);
		// The marquee is the first text shown on the main screen.
		String marquee = AppRunner.texts(main).get(0);
		assertTrue(marquee, marquee.contains("白羊座今日幸运色：红色") && marquee.contains("星座达人评选火热进行中"));
		// the hot post first, then the others newest first
		assertEquals(List.of("17", "15", "16", "18"), postIds());

		assertEquals(2, ((List<?>) field(tab, "advertisementsList")).size());
		ViewPager banners = (ViewPager) tab.getView().findViewById(R.id.viewPagerShowPlay);
		// A banner tap opens UserAgreementActivity on that activity page under the Backend URL.
		banners.findViewById(R.id.iv_collstellation).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Backend.start().url + "files/activity/1.html", web.getStringExtra("url"));

		// Position 1 is the second post in the order checked above, which is 15.
		list().performItemClick(null, 1, 0);
		Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CollstellationInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("15", post.getStringExtra("postId"));
	}

	@Test
	public void choosingASignListsItsPostsPageByPage() throws Exception {
		// Adds 22 posts owned by sign 3, with ids 9100 to 9121 and publish seconds 10 to 31, so
		// 9121 is the newest and 9100 the oldest.
		for (int i = 0; i < 22; i++) {
			store().table("posts").put(new JSONObject(store().row("posts", "postId", "16").toString())
					.put("postId", "9" + (100 + i)).put("postOwner", "3").put("postPublishTime", "2020-01-01 00:00:" + (10 + i)));
		}
		select(12);
		assertEquals(List.of("17"), postIds());
		select(3);
		// A page holds 20 posts, newest first.
		assertEquals(20, postIds().size());
		assertEquals("9121", postIds().get(0));
		// Loading more appends the remaining 2, ending with the oldest; refreshing drops back to
		// the first 20.
		tab.loadMoreEvent();
		until(() -> postIds().size() == 22);
		assertEquals("9100", postIds().get(21));
		tab.refreshEvent();
		until(() -> postIds().size() == 20);
	}

	@Test
	public void rowPraisesCollectsAndShares() throws Exception {
		MySelfInfo.getInstance().getFavPosts().remove("15");
		// Removes post 15 from the favourites both locally and in the store, so the collect tap
		// below adds it.
		Store.mark(store().users.get("1001"), "favPosts", "15", false);
		String praises = store().row("posts", "postId", "15").getString("postPraises");
		// List child 1 is post 15's row. Tapping the icon opens its action bar.
		View row = list().getChildAt(1);
		row.findViewById(R.id.iv_clickshow).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_showTableXZ).getVisibility());

		row.findViewById(R.id.liner_zanOfXZ).performClick();
		assertEquals(String.valueOf(Integer.parseInt(praises) + 1), text(row, R.id.tv_zanOfNUm));
		// A praise adds 1 to the shown count and disables the praise button.
		assertTrue(!row.findViewById(R.id.liner_zanOfXZ).isClickable());
		row.findViewById(R.id.liner_collectionOfXZ).performClick();
		until(() -> MySelfInfo.getInstance().getFavPosts().contains("15"));
		// The store's praise count has also gone up by 1.
		assertEquals(String.valueOf(Integer.parseInt(praises) + 1), store().row("posts", "postId", "15").getString("postPraises"));
		assertTrue(Store.list(store().users.get("1001"), "favPosts").toString().contains("\"15\""));
		// a second tap takes it out of the favourites again
		row.findViewById(R.id.liner_collectionOfXZ).performClick();
		until(() -> !MySelfInfo.getInstance().getFavPosts().contains("15"));
		assertTrue(!Store.list(store().users.get("1001"), "favPosts").toString().contains("\"15\""));

		int shares = store().table("shares").length();
		// The share text ends with the post link, and the store records one more share.
		row.findViewById(R.id.Liner_shareOfXZ).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Backend.start().url + "files/web/constellationPost.html?postId=15"));
		until(() -> store().table("shares").length() == shares + 1);
	}

	@Test
	public void leftMenuSearchesTheChosenSignAndSorts() throws Exception {
		select(1);
		// Sign 1 has only post 15.
		assertEquals(List.of("15"), postIds());
		tab.getView().findViewById(R.id.iv_showRight).performClick();
		assertTrue(main.menu.isMenuShowing());
		EditText input = (EditText) main.findViewById(R.id.left_menu_input);
		input.setText("运势");
		// The send action starts the search with type 4, the chosen sign as owner, and the typed
		// key.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchConstellationActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("4", search.getStringExtra("type"));
		assertEquals("1", search.getStringExtra("owner"));
		assertEquals("运势", search.getStringExtra("searchKey"));
		// The search screen is opened by hand from the intent, as the host would.
		SearchConstellationActivity results = (SearchConstellationActivity) AppRunner.open(search);
		ListView found = (ListView) results.findViewById(R.id.listView_pull);
		until(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		assertEquals("15", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("postId"));
		EditText box = (EditText) results.findViewById(R.id.constellation_search_input);
		// a new key searches the same sign again
		shadowOf(results).setCurrentFocus(box);
		box.setText("选择");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The new key matches no post, so the result list empties.
		until(() -> found.getAdapter().getCount() == 0);
		results.onBackPressed();

		// the sorts act on the chosen sign: its perfect posts, its hot posts of a day
		store().table("posts").put(new JSONObject(store().row("posts", "postId", "18").toString())
				.put("postId", "9200").put("postOwner", "1"));
		// The perfect sort shows only 9200, a copy of post 18 given to sign 1.
		main.findViewById(R.id.left_menu_order_perfect_container).performClick();
		until(() -> postIds().equals(List.of("9200")));
		main.findViewById(R.id.left_menu_order_day_container).performClick();
		until(() -> postIds().equals(List.of("15")));
		// the sort shown stays marked
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_menu_order_day_select).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.left_menu_order_default_select).getVisibility());
		// Refreshing goes back to the default list: 15, then 9200.
		main.findViewById(R.id.left_menu_refresh_container).performClick();
		until(() -> postIds().equals(List.of("15", "9200")));
	}


	/** Lets the requests sent so far be answered: the app's requests run one after another. */
	static void settle() throws Exception {
		// This first run lets main-looper work submit its requests. SERIAL_EXECUTOR runs tasks one
		// at a time in order, so the marker finishes only after every task queued before it. The
		// last run lets their results post back.
		AppRunner.run(50);
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		until(done::get);
		AppRunner.run(50);
	}

	private void select(int sign) throws Exception {
		// The selection index is 13 * 100 + sign; sign 3 gives 1303.
		gallery().setSelection(13 * 100 + sign);
		settle();
	}

	private Gallery gallery() {
		return (Gallery) tab.getView().findViewById(R.id.gallery);
	}

	private ListView list() {
		return (ListView) tab.getView().findViewById(R.id.listView_pull);
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private List<?> infos() throws Exception {
		return (List<?>) field(tab, "infosList");
	}

	/**
	 * The ids of the tab's posts, in list order.
	 */
	private List<String> postIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object p : (List<?>) field(tab, "allModelInfosList")) {
			ids.add(((PostInfo) p).getPostId());
		}
		return ids;
	}

}
