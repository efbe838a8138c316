/*
 * Robolectric tests for the collections and publications screens, reached from the main activity
 * after logging in with a second phone and password. The collections test writes favourite videos,
 * posts and topics, checks their rows, deletes some and all and checks both MySelfInfo and the
 * store lists, then searches and opens a result. The publishing test checks the posts list and the
 * replies and comments list, and the detail screen and extras each chosen row opens. shown, row
 * and position find a ListView by adapter class and row count, pick a row map by key, and turn
 * that map back into a position for clicking.
 */
package com.dortazo.mihuo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.adapter.MyBbsAdapter;
import com.dortazo.mihuo.adapter.MyBbsPublishAdapter;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.activity.mimy.SearchForMyCollectionActivity;
import com.dortazo.mihuo.model.MySelfInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CollectPublishTest {

	@Rule
	public final My.Users users = new My.Users();

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void collectionsShowDeleteAndSearch() throws Exception {
		JSONObject me = My.user("1002");
		// Favourites are written before login: videos 1 and 2, posts 1 and 11, topic 19.
		me.put("codedLock", "").getJSONObject("favVideos").put("arr", new JSONArray("['1','2']"));
		me.getJSONObject("favPosts").put("arr", new JSONArray("['1','11']"));
		me.getJSONObject("favTopics").put("arr", new JSONArray("['19']"));
		MiYuActivity main = My.myTab("13900000000", "654321");
		Activity col = My.menu(main, 2);
		My.until(col, "周末旅行攻略");
		assertTrue(AppRunner.texts(col).contains("街头美食探店"));
		col.findViewById(R.id.ll_collectCard).performClick();
		My.until(col, "今天的晚饭");
		col.findViewById(R.id.ll_collectGroupWord).performClick();
		// The topic list may not exist until its tab is shown, so it is null-checked before its
		// single row for topic 19 is counted.
		Wait.until(() -> col.findViewById(R.id.list_myCollectToptic) != null
				&& ((ListView) col.findViewById(R.id.list_myCollectToptic)).getCount() == 1);

		col.findViewById(R.id.ll_collectVideo).performClick();
		col.findViewById(R.id.user_righticon).performClick();
		My.popup().findViewById(R.id.liner_collectDelete).performClick();
		// Ticking row 0 and deleting leaves favVideos as ["2"], so row 0 was video 1 and its title
		// leaves the screen.
		My.clickRow((ListView) col.findViewById(R.id.list_myCollectVideo), 0);
		col.findViewById(R.id.btn_deleteSome).performClick();
		Wait.until(() -> MySelfInfo.getInstance().getFavVideos().size() == 1);
		assertEquals("[\"2\"]", Store.list(me, "favVideos").toString());
		Wait.until(() -> !AppRunner.texts(col).contains("街头美食探店"));

		col.findViewById(R.id.ll_collectCard).performClick();
		// Delete-all then delete-some empties favPosts in the store.
		col.findViewById(R.id.btn_deleteAll).performClick();
		col.findViewById(R.id.btn_deleteSome).performClick();
		Wait.until(() -> Store.list(me, "favPosts").length() == 0);

		col.findViewById(R.id.user_righticon).performClick();
		My.popup().findViewById(R.id.liner_collectSearch).performClick();
		Activity search = My.next();
		assertEquals(SearchForMyCollectionActivity.class, search.getClass());
		EditText key = (EditText) search.findViewById(R.id.MyEdit_search);
		key.setText("旅行");
		// The editor action with IME_ACTION_SEND starts the search as the keyboard's send key
		// would.
		key.onEditorAction(EditorInfo.IME_ACTION_SEND);
		My.until(search, "周末旅行攻略");
		My.clickRow((ListView) search.findViewById(R.id.lv_SearchResult), 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiVideoDetailByYoukuSDKActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("videoid"));
	}

	@Test
	public void publishingListsMyPostsAndMyCommentsAndRepliesOpeningTheirTargets() throws Exception {
		// a friend post, group posts and a star post in no group
		Store.mark(My.user("1002").put("codedLock", ""), "posts", "6", true);
		MiYuActivity main = My.myTab("13900000000", "654321");
		Activity pub = My.menu(main, 3);
		// The expected row count comes from the store's posts list, so the wait follows the data.
		ListView posts = shown(pub, MyBbsAdapter.class, Store.list(My.user("1002"), "posts").length());
		View[] rows = new View[posts.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// getView with a null convertView binds every row, including rows off screen; the
			// group row for post 20 is then polled for its title.
			rows[i] = posts.getAdapter().getView(i, null, posts);
		}
		View group = rows[position(posts, row(posts, "postId", "20"))];
		Wait.until(() -> "旅行达人团".equals(((TextView) group.findViewById(R.id.textView_bbs_title)).getText().toString()));
		AppRunner.run(500);
		// Post 12 opens its detail with postType "3".
		My.clickRow(posts, position(posts, row(posts, "postId", "12")));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiTextpicOfficialDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("12", open.getStringExtra("postId"));
		assertEquals("3", open.getStringExtra("postType")); // the post's source: a friend post

		pub.findViewById(R.id.Liner_bbs_publish).performClick();
		// The replies and comments list is found by its adapter and one row per replyComments
		// entry.
		ListView list = shown(pub, MyBbsPublishAdapter.class, Store.list(My.user("1002"), "replyComments").length());
		for (int i = 0; i < list.getCount(); i++) {
			list.getAdapter().getView(i, null, list);
		}
		// Reply 3's postId is filled after binding, so it is polled before the row is clicked.
		Wait.until(() -> row(list, "replyId", "3").get("postId") != null);
		My.clickRow(list, position(list, row(list, "replyId", "3")));
		open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiTextpicOfficialDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("postId"));
		assertEquals("1", open.getStringExtra("postType"));
		My.clickRow(list, position(list, row(list, "commentId", "5")));
		open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiVideoDetailByYoukuSDKActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("videoid"));
	}

	/** The list of the adapter's class, once it has count rows. */
	private static ListView shown(final Activity a, final Class<?> adapter, final int count) throws Exception {
		final ListView[] found = new ListView[1];
		Wait.until(() -> {
			// The loop does not stop at a match, so the last list with this adapter and count
			// wins.
			for (ListView l : LevelRelationTest.views(a.getWindow().getDecorView(), new java.util.ArrayList<ListView>(), ListView.class)) {
				if (adapter.isInstance(l.getAdapter()) && l.getCount() == count) {
					found[0] = l;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, String key, String id) {
		for (int i = 0; i < list.getCount(); i++) {
			Map<String, String> m = (Map<String, String>) list.getAdapter().getItem(i);
			// For any key but replyId, rows carrying a replyId are skipped: looking up commentId 5
			// passes over a reply row that also has commentId 5.
			if (id.equals(m.get(key)) && (key.equals("replyId") || m.get("replyId") == null)) {
				return m;
			}
		}
		throw new AssertionError("no row " + key + " " + id);
	}

	private static int position(ListView list, Object item) {
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared with ==, so only the same map row returned is matched; -1 if none
			// is found.
			if (list.getAdapter().getItem(i) == item) {
				return i;
			}
		}
		return -1;
	}
}
