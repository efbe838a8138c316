/*
 * Robolectric tests for the message entry screen and the separate assistant,
 * constellation-and-star, relation and tab screens, reusing login, open, keep, restore and text
 * from MessageCenterTest. Before each test the relationMsgs table is pruned back to the seeded
 * rows with their seeded isRead flags, because other test classes in the same JVM read or add
 * relation messages. keep runs before that pruning and restore after the test, so the table as
 * other tests left it comes back. Each test opens a screen, waits for lists or preview labels to
 * fill, then checks texts, store read flags, and the class and extras of the next started
 * activity.
 */
package com.dortazo.mihuo.message;

import static com.dortazo.mihuo.message.MessageCenterTest.login;
import static com.dortazo.mihuo.message.MessageCenterTest.open;
import static com.dortazo.mihuo.AppRunner.store;
import static com.dortazo.mihuo.message.MessageCenterTest.text;
import static com.dortazo.mihuo.AppRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mimy.HelperFragment;
import com.dortazo.mihuo.activity.mimy.MessageActivity;
import com.dortazo.mihuo.activity.mimy.MySelfDataActivity;
import com.dortazo.mihuo.activity.mimy.RelationshipFragment;
import com.dortazo.mihuo.activity.mimy.WebActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.activity.user.ValidataAgainActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

	private List<String> kept;
	/**
	 * The seeded relationMsgs rows, taken once per class and only read afterwards.
	 */
	private static JSONArray seeded;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
		seeded = Store.seeded().table("relationMsgs");
	}

	@Before
	public void logIn() throws Exception {
		// The snapshot is taken before seedRelations, so restore brings back rows added by other
		// tests that the pruning drops.
		kept = MessageCenterTest.keep();
		seedRelations();
		login("13800000000", "123456");
	}

	/** The relation messages as seeded: other tests of the JVM read some (1002's, in its message centre) or add some. */
	private static void seedRelations() throws Exception {
		// The table is edited in place while holding the store's monitor, excluding other code
		// that synchronizes on the same object.
		synchronized (store()) {
			JSONArray t = store().table("relationMsgs");
			// Walking backwards lets remove(i) shift only rows already visited: removing row 2 of
			// 4 moves row 3 to index 2, which has been checked.
			for (int i = t.length() - 1; i >= 0; i--) {
				JSONObject m = t.getJSONObject(i);
				boolean seed = false;
				// The inner loop does not stop at a match, so with duplicate seeded ids the last
				// one's isRead wins.
				for (int j = 0; j < seeded.length(); j++) {
					if (seeded.getJSONObject(j).getString("messageId").equals(m.getString("messageId"))) {
						m.put("isRead", seeded.getJSONObject(j).getString("isRead"));
						seed = true;
					}
				}
				if (!seed) {
					// Rows whose messageId is not among the seeded rows are dropped.
					t.remove(i);
				}
			}
		}
	}

	@After
	public void restore() throws Exception {
		MessageCenterTest.restore(kept);
	}

	@Test
	public void messageMainPreviewsTheLatestUnreadAndOpensEachScreen() throws Exception {
		MessageMainActivity main = open(MessageMainActivity.class);
		// Polls until neither preview ends with the text checked here, since the previews update
		// after loading.
		until(() -> !label(main, R.id.textView_relation).endsWith("暂无新消息")
				&& !label(main, R.id.textView_constellation).endsWith("暂无新消息"));
		assertEquals("提醒您：您还没有签过到哦，每天签到积分积少成多。GO!", label(main, R.id.textView_assistant));
		assertEquals("提醒您：阿活 创建了 旅行达人团 团，求抱大腿~", label(main, R.id.textView_relation));
		assertEquals("提醒您：双鱼座本月桃花运旺盛，记得多参加聚会。", label(main, R.id.textView_constellation));
		int[] rows = { R.id.message_main_helper_container, R.id.message_main_coll_container,
				R.id.message_main_relationship_container, R.id.rel_more };
		Class<?>[] screens = { MihuoAssistantActivity.class, ConstellationAndStarActivity.class, MysteryRelationActivity.class,
				MessageCenterActivity.class };
		// rows and screens are parallel: clicking rows[i] must start screens[i], and next consumes
		// each intent so every check sees the newest.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void withAllReadTheAssistantPreviewsTheFirstAndRelationsTheLast() throws Exception {
		open(MihuoAssistantActivity.class);
		open(MysteryRelationActivity.class);
		// Opening the assistant and relation screens first is meant to mark their messages read;
		// message 3 is polled as the sign.
		until(() -> store().row("relationMsgs", "messageId", "3").getString("isRead").equals("1"));
		MessageMainActivity main = open(MessageMainActivity.class);
		until(() -> !label(main, R.id.textView_relation).endsWith("暂无新消息"));
		assertEquals("提醒您：快来领表情包啦，等得花儿都谢了~ GO", label(main, R.id.textView_assistant));
		assertEquals("提醒您：阿活 关注你啦，要不要和她交个朋友？！", label(main, R.id.textView_relation));
	}

	@Test
	public void messageMainLoggedOutWelcomesAndSendsRelationsToTheLoginGate() throws Exception {
		// The instance set by the login in logIn is cleared, so the screen opens logged out.
		MySelfInfo.setInstance(null);
		MessageMainActivity main = open(MessageMainActivity.class);
		assertEquals("提醒您：欢迎来到蜜活，寻找蜜一样的生活，助手小蜜欢迎您哦~~", label(main, R.id.textView_assistant));
		assertEquals(View.GONE, main.findViewById(R.id.textView_relation).getVisibility());
		main.findViewById(R.id.message_main_relationship_container).performClick();
		// peek does not consume the intent, so next still returns it for the check.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		String gate = next().getComponent().getClassName();
		// Either gate screen passes; the class name is the failure message.
		assertTrue(gate, List.of(LoginActivity.class.getName(), ValidataAgainActivity.class.getName()).contains(gate));
	}

	@Test
	public void assistantListsSystemMessagesMarksThemReadAndOpensTheScreenOfTheId() throws Exception {
		MihuoAssistantActivity assistant = open(MihuoAssistantActivity.class);
		ListView list = (ListView) assistant.findViewById(R.id.listView_pull);
		AppRunner.run(100);
		// The count is checked right after running the app, with no poll.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("您还没有签过到哦，每天签到积分积少成多。GO!", text(list.getChildAt(1), R.id.textView_zhushou_title));
		until(() -> store().users.get("1001").getJSONObject("systemMsg").getJSONObject("arr").getJSONObject("13")
				.getString("isRead").equals("1"));
		// performItemClick at position 1 goes through the list's item click listener, not a click
		// on the row view.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(MySelfDataActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void assistantLoggedOutShowsTwoInvitations() throws Exception {
		MySelfInfo.setInstance(null);
		StaticVariable.helpUrl = Backend.start().url + "files/web/help.html"; // as the start takes it from the constants
		MihuoAssistantActivity assistant = open(MihuoAssistantActivity.class);
		ListView list = (ListView) assistant.findViewById(R.id.listView_pull);
		AppRunner.run(100);
		// Logged out, the assistant lists two rows and row 1 opens WebActivity with helpUrl as its
		// url extra.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("欢迎来到蜜活，寻找蜜一样的生活，助手小蜜欢迎您哦~~", text(list.getChildAt(1), R.id.textView_zhushou_title));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent web = next();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(StaticVariable.helpUrl, web.getStringExtra("url"));
	}

	@Test
	public void constellationAndStarListsPostsAndOpensOne() throws Exception {
		ConstellationAndStarActivity posts = open(ConstellationAndStarActivity.class);
		ListView list = (ListView) posts.findViewById(R.id.listView_pull);
		until(() -> list.getAdapter().getCount() == 4);
		assertEquals("双鱼座本月桃花", text(list.getChildAt(0), R.id.textView_main_title));
		// Item 1 opens post 15, the same post the message centre's constellation tab opens.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent post = next();
		assertEquals(CollstellationInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("15", post.getStringExtra("postId"));
	}

	@Test
	public void mysteryRelationListsAllGroupsAndMarksThemRead() throws Exception {
		MysteryRelationActivity relations = open(MysteryRelationActivity.class);
		ListView list = (ListView) relations.findViewById(R.id.listView_pull);
		until(() -> list.getAdapter().getCount() == 4);
		assertEquals("密友", text(list.getChildAt(0), R.id.textView_relation_type));
		assertEquals("阿活 评论了您的 今天的晚饭 帖子哦，看看她怎么说滴", text(list.getChildAt(0), R.id.textView_zhushou_title).trim());
		assertEquals("团", text(list.getChildAt(1), R.id.textView_relation_type));
		// Opening the relation screen marks messages 2 and 3 read while message 5 keeps "0".
		until(() -> store().row("relationMsgs", "messageId", "3").getString("isRead").equals("1")
				&& store().row("relationMsgs", "messageId", "2").getString("isRead").equals("1"));
		assertEquals("0", store().row("relationMsgs", "messageId", "5").getString("isRead"));
	}
	@Test
	public void messageTabsShowThePageOfTheirHeader() throws Exception {
		MessageActivity tabs = open(MessageActivity.class);
		assertEquals(RelationshipFragment.class, page(tabs).getClass());
		tabs.findViewById(R.id.message_menu_helper_container).performClick();
		AppRunner.run(100);
		assertEquals(HelperFragment.class, page(tabs).getClass());
	}

	private static Fragment page(MessageActivity tabs) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager_message_content);
		// Builds the tag FragmentPagerAdapter gives its pages, "android:switcher:" plus pager id
		// plus item id, using the current position as the id.
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next started
	 * activity.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
