/*
 * Robolectric tests that drive the message centre screen and check both what it renders and what
 * the backend's store holds afterwards, such as isRead flags, deleted relation messages and user
 * 1001's switches. Each test opens the screen, clicks views found by id, and polls with until,
 * because lists and store writes arrive after the click rather than at once. The tests change
 * shared store data, so before each test keep snapshots the relationMsgs table and user 1001 and
 * sets the refuse switches, and after it restore writes the snapshot back. The static helpers
 * login, open, keep, restore and text are reused by MessageScreensTest.
 */
package com.dortazo.mihuo.message;

import static com.dortazo.mihuo.AppRunner.until;
import static com.dortazo.mihuo.AppRunner.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.smile.SmileHouseActivity;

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
import java.util.Iterator;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	/**
	 * The two snapshots taken by keep: index 0 is the relationMsgs table and index 1 is user 1001,
	 * both read back by restore.
	 */
	private List<String> kept;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void logIn() throws Exception {
		// keep runs before login, so the three switches are already "1" in the store when the
		// login request is made.
		kept = keep();
		login("13800000000", "123456");
	}

	@After
	public void restore() throws Exception {
		restore(kept);
	}

	/** Keeps what these tests change (the relation messages, user 1001) and sets 1001's switches to refuse ("1"). */
	static List<String> keep() throws Exception {
		// Snapshots are taken as strings, so later in-place edits of the live JSON objects cannot
		// reach them; restore parses them again.
		List<String> kept = List.of(store().table("relationMsgs").toString(), user().toString());
		// put returns the same object, so the chain sets all three switches on the live store
		// user; the settings test expects them to start at "1".
		user().put("isAcceptHelpMsg", "1").put("isAcceptStarMsg", "1").put("isAcceptGroupMsg", "1");
		return kept;
	}

	static void restore(List<String> kept) throws Exception {
		// The table is replaced by a fresh parse, so rows a test added or removed are undone
		// together.
		store().db.put("relationMsgs", new JSONArray(kept.get(0)));
		JSONObject k = new JSONObject(kept.get(1));
		// Fields are written back into the same user object rather than replacing it; keys a test
		// added and that were not in the snapshot stay in place.
		for (Iterator<String> it = k.keys(); it.hasNext(); ) {
			String key = it.next();
			user().put(key, k.get(key));
		}
	}

	@Test
	public void relationsListAGroupMarkItReadAndDeleteTheChosen() throws Exception {
		MessageCenterActivity centre = open(MessageCenterActivity.class);
		// Group 0's list fills asynchronously, so its count is polled before its titles are read.
		until(() -> relations(centre, 0).getAdapter().getCount() == 2);
		assertEquals(List.of("阿活评论了您的今天的晚饭帖子哦，看看她怎么说滴", "阿活关注你啦，要不要和她交个朋友？！"), titles(relations(centre, 0)));
		// Showing group 0 is expected to mark message 2 read in the store; the write may come
		// after the rows appear, hence the poll.
		until(() -> relation("2").getString("isRead").equals("1"));

		// Clicking the click area of the fourth group row (index 3) fills that group's own list.
		groupRow(centre, 3).findViewById(R.id.Liner_listClick).performClick();
		until(() -> relations(centre, 3).getAdapter().getCount() == 2);
		assertEquals(List.of("阿活的美食闺蜜团已经有3人啦，赏光去瞧瞧呗~", "阿活创建了旅行达人团团，求抱大腿~"), titles(relations(centre, 3)));
		until(() -> relation("3").getString("isRead").equals("1"));

		editMode(centre);
		View first = relations(centre, 3).getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.Liner_delete_show).getVisibility());
		// The first row is ticked, then textView_cancle is clicked; the list keeps only the second
		// title, message 4 leaves the store and message 3 stays.
		first.findViewById(R.id.imageView_smile_check).performClick();
		centre.findViewById(R.id.textView_cancle).performClick();
		AppRunner.run(100);
		assertEquals(List.of("阿活创建了旅行达人团团，求抱大腿~"), titles(relations(centre, 3)));
		until(() -> relation("4") == null);
		assertTrue(relation("3") != null);
	}

	@Test
	public void constellationTabListsPostsAndOpensOne() throws Exception {
		MessageCenterActivity centre = open(MessageCenterActivity.class);
		tab(centre, 1);
		ListView posts = (ListView) centre.findViewById(R.id.Liner_replace).findViewById(R.id.listView_pull);
		until(() -> posts.getAdapter().getCount() == 4);
		assertEquals("双鱼座本月桃花", text(posts.getChildAt(0), R.id.textView_main_title));
		posts.getChildAt(1).findViewById(R.id.Liner_more).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CollstellationInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("15", open.getStringExtra("postId"));
	}

	@Test
	public void assistantMarksAllReadOpensTheScreenOfItsIdAndDeletesAll() throws Exception {
		MessageCenterActivity centre = open(MessageCenterActivity.class);
		tab(centre, 2);
		ListView msgs = (ListView) centre.findViewById(R.id.Liner_replace).findViewById(R.id.listView_pull);
		// The null check is needed because the tab's list may have no adapter yet, and getCount
		// would throw inside the poll.
		until(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 3);
		assertEquals("快来领表情包啦，等得花儿都谢了~ GO", text(msgs.getChildAt(0), R.id.textView_zhushou_title));
		// System messages sit under systemMsg.arr keyed by message id, so message 5 is read by its
		// key.
		until(() -> systemMsgs().getJSONObject("5").getString("isRead").equals("1"));
		msgs.getChildAt(0).findViewById(R.id.Liner_more).performClick();
		assertEquals(SmileHouseActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		editMode(centre);
		// Select-all then textView_cancle must empty the rendered list and MySelfInfo's system
		// messages at once; only the store is polled.
		centre.findViewById(R.id.textView_selectAll).performClick();
		centre.findViewById(R.id.textView_cancle).performClick();
		assertEquals(0, msgs.getAdapter().getCount());
		assertEquals(0, MySelfInfo.getInstance().getSystemMsg().size());
		until(() -> systemMsgs().length() == 0);
	}

	@Test
	public void settingsSwitchesAreSentAndDecideWhatArrives() throws Exception {
		MessageCenterActivity centre = open(MessageCenterActivity.class);
		centre.findViewById(R.id.user_righticon).performClick();
		// textView_set in the first popup opens a second one, and popup returns the latest, so
		// settings is the settings popup.
		popup().findViewById(R.id.textView_set).performClick();
		View settings = popup();
		ImageView star = (ImageView) settings.findViewById(R.id.mangod_key);
		// "0" accepts: the switch shows open
		assertEquals(R.drawable.my_btn01_close, shadowOf(star.getDrawable()).getCreatedFromResId());
		// One click flips the drawable to open and sets MySelfInfo's value to "0" at once; the
		// store is polled since its update lags.
		star.performClick();
		assertEquals(R.drawable.my_btn01_open, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("0", MySelfInfo.getInstance().getIsAcceptStarMsg());
		until(() -> user().getString("isAcceptStarMsg").equals("0"));
		settings.findViewById(R.id.helper_key).performClick();
		settings.findViewById(R.id.relationship_key).performClick();
		until(() -> user().getString("isAcceptHelpMsg").equals("0") && user().getString("isAcceptGroupMsg").equals("0"));
		settings.findViewById(R.id.popwindow_message_bottom_cancle).performClick();

		// the posts of the star 1001 follows (101: posts 6 and 7) now come with the constellation posts
		tab(centre, 1);
		ListView posts = (ListView) centre.findViewById(R.id.Liner_replace).findViewById(R.id.listView_pull);
		// Six rows: the four constellation posts seen with the switches refused, plus posts 6 and
		// 7.
		until(() -> posts.getAdapter().getCount() == 6);
		assertEquals("拍戏日常", text(posts.getChildAt(1), R.id.textView_main_title));
	}

	/** Logs in through ServerApi and loads the user as LoginActivity does. */
	static void login(String phone, String password) throws Exception {
		// A one-element array lets the callback lambda hand back the reply; the callback may run
		// later, so until polls for it.
		final ApiMessage[] got = new ApiMessage[1];
		ServerApi.init(RuntimeEnvironment.getApplication());
		ServerApi.login(phone, password, (message, cbData) -> got[0] = message);
		until(() -> got[0] != null);
		// The instance is cleared before loadData so a user loaded by an earlier test is not
		// reused.
		MySelfInfo.setInstance(null);
		MySelfInfo.getInstance().loadData(got[0].data.getJSONObject("userData"));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> cls) throws Exception {
		return (T) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}



	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static JSONObject user() throws Exception {
		return store().users.get("1001");
	}

	private static JSONObject systemMsgs() throws Exception {
		// arr is a JSON object, not an array, so length counts message ids.
		return user().getJSONObject("systemMsg").getJSONObject("arr");
	}

	private static JSONObject relation(String id) throws Exception {
		// Returns null once the row is gone, which the deletion check relies on.
		return store().row("relationMsgs", "messageId", id);
	}

	private static View popup() {
		// The most recent popup is returned, so after one popup opens another, the next call sees
		// the new one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void tab(MessageCenterActivity centre, int position) throws Exception {
		((ViewGroup) centre.findViewById(R.id.listView_relation)).getChildAt(position).findViewById(R.id.relate_click).performClick();
		AppRunner.run(100);
	}

	private static void editMode(MessageCenterActivity centre) throws Exception {
		centre.findViewById(R.id.user_righticon).performClick();
		popup().findViewById(R.id.textView_delete).performClick();
		// The delete bar is checked right after the click, before the app is run again.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.Liner_delete).getVisibility());
		AppRunner.run(100);
	}

	private static View groupRow(MessageCenterActivity centre, int position) {
		return ((ViewGroup) centre.findViewById(R.id.listView_mituan)).getChildAt(position);
	}

	private static ListView relations(MessageCenterActivity centre, int group) {
		return (ListView) groupRow(centre, group).findViewById(R.id.listView_pull);
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// Only laid-out child views are read, not every adapter item, so titles reflects what is
		// on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), R.id.textView_zhushou_title));
		}
		return out;
	}
}
