/*
 * Drives the my tab's task, level and relation screens under Robolectric against the backend from
 * Backend.start(), editing seed user 1002's record in the backend store before each start and
 * reading back what the screens show. Each test seeds fields such as level, activity value,
 * sign-in time and relation lists. It then calls My.myTab to log in and open the tab, reaches
 * screens through menu rows or clicks, and waits on texts with My.until. The My.Users rule writes
 * the saved fields of users 1001 and 1002 back after each test. ranking derives the expected rank
 * from the store, and visibleGrid with views finds whichever grid a tabbed screen currently shows.
 */
package com.dortazo.mihuo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.MyAttentionFragment;
import com.dortazo.mihuo.activity.mimy.MyMaloneFragment;
import com.dortazo.mihuo.activity.mimy.MySelfLevelActivity;
import com.dortazo.mihuo.activity.mimy.MyblackLisyActivity;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class LevelRelationTest {

	@Rule
	public final My.Users users = new My.Users();

	/**
	 * Starts the backend before any test, so the store holds the seed users that My.user edits.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Computes the rank the screens should show for an activity value: one plus the number of
	 * stored users whose activeValue is strictly greater, with users lacking the field counted as
	 * 0. For example, if two users have more than 5, the result is 3; users with an equal value do
	 * not push the rank down.
	 */
	private static int ranking(int active) throws Exception {
		int r = 1;
		for (JSONObject u : Backend.start().store.users.values()) {
			r += Integer.parseInt(u.optString("activeValue", "0")) > active ? 1 : 0;
		}
		return r;
	}

	@Test
	public void levelAndTasksShowRankingProgressAndTodaysSignIn() throws Exception {
		// Seeds 1002 at level 1 with 5 activity, signed in at Store.now(), with progress 1 on the
		// task keyed "2". The "1/1" check below depends on that sign-in being today, as the third
		// test shows by moving it to yesterday.
		JSONObject me = My.user("1002");
		me.put("lv", "1").put("activeValue", "5").put("lastSignInTime", Store.now()).put("codedLock", "")
				.getJSONObject("taskProgress").put("arr", new JSONObject().put("2", new JSONObject().put("nowProgress", "1")));
		MiYuActivity main = My.myTab("13900000000", "654321");

		Activity task = My.menu(main, 0);
		// The rank is computed from the whole store at assertion time, so every seed user's
		// activity counts, not only 1002's.
		My.until(task, "排名：" + ranking(5));
		GridView grid = (GridView) task.findViewById(R.id.task_user_content);
		// The task grid must hold three task cells.
		assertEquals(3, grid.getCount());
		My.until(task, "每日签到");
		assertTrue(AppRunner.texts(task).contains("1/1"));
		assertTrue(AppRunner.texts(task).contains("0/5"));

		// Opens the profile through the avatar, then the level row inside it; My.next opens the
		// activity each click asked for.
		main.findViewById(R.id.imageView_icon).performClick();
		My.next().findViewById(R.id.rl_showSelfLevel).performClick();
		Activity level = My.next();
		assertEquals(MySelfLevelActivity.class, level.getClass());
		My.until(level, "排名：" + ranking(5));
		// Each text must appear among the level screen's texts exactly as written, case included,
		// so the LV and Lv labels are matched separately.
		for (String shown : new String[] { "LV1", "LV2", "还需要195个活跃度", "Lv4", "800" }) {
			assertTrue(shown, AppRunner.texts(level).contains(shown));
		}
	}

	@Test
	public void theTopLevelOpensWithNoNextLevelToReach() throws Exception {
		// Level 18 with a large activity value stands for the top level: the screen must show Lv18
		// and no text starting with the remaining-activity prefix the first test expects.
		My.user("1002").put("lv", "18").put("activeValue", "17000").put("codedLock", "");
		MiYuActivity main = My.myTab("13900000000", "654321");
		main.findViewById(R.id.imageView_icon).performClick();
		My.next().findViewById(R.id.rl_showSelfLevel).performClick();
		Activity level = My.next();
		assertEquals(MySelfLevelActivity.class, level.getClass());
		My.until(level, "Lv18");
		for (String shown : AppRunner.texts(level)) {
			assertTrue(shown, !shown.startsWith("还需要"));
		}
	}

	@Test
	public void noActivityHasNoRankingAndYesterdaysSignInCountsNothing() throws Exception {
		JSONObject me = My.user("1002");
		// lastSignInTime is in seconds since the epoch, minus 86400, so one day before now. With
		// the same task progress as the first test, the sign-in task must therefore not show as
		// done.
		me.put("lv", "1").put("activeValue", "0").put("codedLock", "")
				.put("lastSignInTime", String.valueOf(System.currentTimeMillis() / 1000 - 86400))
				.getJSONObject("taskProgress").put("arr", new JSONObject().put("2", new JSONObject().put("nowProgress", "1")));
		MiYuActivity main = My.myTab("13900000000", "654321");
		Activity task = My.menu(main, 0);
		// With zero activity the ranking label shows 无 instead of a number.
		My.until(task, "排名：无");
		My.until(task, "每日签到");
		assertTrue(!AppRunner.texts(task).contains("1/1"));
	}

	@Test
	public void relationsListFriendsFollowsFansAndTheBlacklist() throws Exception {
		JSONObject me = My.user("1002");
		// 1002 follows 1001 and 101, has 1001 as a fan and blacklists 102. 1001 is in both lists
		// and so is the only friend: the first tab shows 小蜜 but not 明星甲, which appears only on the
		// follows tab.
		me.put("codedLock", "").getJSONObject("focus").put("arr", new JSONArray("['1001','101']"));
		me.getJSONObject("fans").put("arr", new JSONArray("['1001']"));
		me.getJSONObject("blacklist").put("arr", new JSONArray("['102']"));
		MiYuActivity main = My.myTab("13900000000", "654321");
		Activity rel = My.menu(main, 1);
		My.until(rel, "小蜜");
		assertTrue(!AppRunner.texts(rel).contains("明星甲"));
		rel.findViewById(R.id.liner_myAttention).performClick();
		My.until(rel, "明星甲");
		GridView follows = visibleGrid(rel);
		// Row 1 of the follows grid opens the famous-person page and row 0 opens 1001's page,
		// matching the order of the focus array.
		My.clickRow(follows, 1);
		assertEquals(FamousPersonInfoActivity.class, My.next().getClass());
		My.clickRow(follows, 0);
		Activity other = My.next();
		assertEquals(OtherMiInfoActivity.class, other.getClass());
		assertEquals("1001", other.getIntent().getStringExtra("userId"));
		My.until(other, "小蜜");
		// Closes the other user's page and lets the app run briefly before the next click on the
		// relation screen.
		other.finish();
		AppRunner.run(100);
		rel.findViewById(R.id.liner_myFans).performClick();
		// Only 1001 is a fan, so the fans grid holds one cell once loaded.
		Wait.until(() -> visibleGrid(rel).getCount() == 1);

		// The right header icon opens the blacklist, which must list 102 as 明星乙.
		rel.findViewById(R.id.user_righticon).performClick();
		Activity black = My.next();
		assertEquals(MyblackLisyActivity.class, black.getClass());
		My.until(black, "明星乙");
	}

	@Test
	public void refreshingAfterUnfollowingEveryoneEmptiesFriendsAndFollows() throws Exception {
		JSONObject me = My.user("1002");
		me.put("codedLock", "").getJSONObject("focus").put("arr", new JSONArray("['1001']"));
		me.getJSONObject("fans").put("arr", new JSONArray("['1001']"));
		MiYuActivity main = My.myTab("13900000000", "654321");
		Activity rel = My.menu(main, 1);
		My.until(rel, "小蜜");
		FragmentManager pages = ((FragmentActivity) rel).getSupportFragmentManager();
		rel.findViewById(R.id.liner_myAttention).performClick();
		// Waits for both the fragment, found by its class-name tag, and its grid, since the
		// fragment is looked up and cast below.
		Wait.until(() -> pages.findFragmentByTag(MyAttentionFragment.class.getName()) != null && visibleGrid(rel).getCount() == 1);
		// Empties the stored follows, then calls refreshEvent directly rather than through a
		// gesture; the visible grid must drop to zero cells.
		me.getJSONObject("focus").put("arr", new JSONArray());
		((MyAttentionFragment) pages.findFragmentByTag(MyAttentionFragment.class.getName())).refreshEvent();
		Wait.until(() -> visibleGrid(rel).getCount() == 0);
		((MyMaloneFragment) pages.findFragmentByTag(MyMaloneFragment.class.getName())).refreshEvent();
		rel.findViewById(R.id.liner_myMalone).performClick();
		Wait.until(() -> visibleGrid(rel).getCount() == 0);
	}

	/**
	 * Returns the first grid, in a depth-first walk of the window, whose isShown is true, meaning
	 * it and all its ancestors are visible. Tabbed screens keep hidden grids in the tree, so the
	 * first grid found is not enough. Throws when none is shown.
	 */
	private static GridView visibleGrid(Activity a) {
		for (GridView g : views(a.getWindow().getDecorView(), new ArrayList<GridView>(), GridView.class)) {
			if (g.isShown()) {
				return g;
			}
		}
		throw new AssertionError("no grid shown");
	}

	/**
	 * Collects, depth-first into out, every view of the given type under v, and returns out. A
	 * matching view's own children are not searched, because only a non-matching ViewGroup is
	 * descended.
	 */
	static <T extends View> List<T> views(View v, List<T> out, Class<T> type) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), out, type);
			}
		}
		return out;
	}
}
