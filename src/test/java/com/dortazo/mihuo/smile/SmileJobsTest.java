/*
 * Robolectric tests of smiley packs: the shop list reached from the search tab, a pack's detail
 * screen with preview, share and download, the level check before a download, the user's own packs
 * with deletion, and the panels that put smileys into a post or a comment. Each test logs in as
 * user 1001 through start(), which also empties the local download table so rows from earlier
 * tests do not show. downloaded() stands in for a finished download by unpacking a pack, adding
 * its row and reloading the smiley map. Checks read adapter rows built fresh from getView, private
 * fields through reflection, the local database and the backend store's live rows.
 */
package com.dortazo.mihuo.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.mipictext.EditPostAvtivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.SmileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SmileJobsTest {

	/**
	 * Where unpacked pack files go, one folder per pack name such as smile2; tests read, wipe and
	 * fill it.
	 */
	private static final File BIG = new File("/sdcard/蜜活/smile/big_smile");

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Set by start(), so every helper that uses it needs start() to have run first in the test.
	 */
	private DownInfoDao dao;

	/** Starts the app logged in as 1001 (LV3, 120 active points) with down_db emptied; gives the main screen. */
	private Activity start() throws Exception {
		AppRunner.storeLogin("13800000000", "123456");
		AppRunner app = new AppRunner();
		app.quietMs = 2000;
		Activity main = app.start();
		dao = DatabaseManager.getDAO("down_db");
		// A delete with no where clause removes every row of down_db, for all users.
		dao.open().delete("down_db", null, null);
		return main;
	}

	/** Opens the smiley shop through the search tab's tile; gives the intent the app started it with. */
	private static Intent shopIntent(Activity main) throws Exception {
		main.findViewById(R.id.menu_search).performClick();
		AppRunner.run(100);
		// Entry 2 of the search grid is the smiley shop. The intent is returned unopened, so the
		// caller chooses how to build the activity.
		click((AdapterView<?>) main.findViewById(R.id.gridView_Search), 2);
		AppRunner.run(50);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The smiley shop, once its list is in. */
	private static Activity shop(Activity shop) throws Exception {
		final AbsListView list = (AbsListView) shop.findViewById(R.id.listView_smile);
		// The list counts as loaded once it holds three packs, the count these tests expect from
		// the store.
		Wait.until(() -> list.getAdapter().getCount() == 3);
		return shop;
	}

	/** A pack as a finished download leaves it: files unpacked, row of user, smileys reloaded. */
	private void downloaded(String id, String pack, String big, String userId) throws Exception {
		// Unpacks the pack's zip from the store's data folder, then adds the download row for
		// userId and reloads SmileUtils so the panels see the pack.
		unzip(new File(Store.DATA, "files/" + pack + "/expression.zip"), BIG);
		dao.insertSmile(id, "", pack, "png", big, pack, userId);
		SmileUtils.initSmile(RuntimeEnvironment.getApplication());
	}

	private static void unzip(File zip, File dir) throws Exception {
		java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip);
		// Each entry is copied to the same relative path under dir, with its parent folders made
		// first, replacing any earlier file.
		for (java.util.zip.ZipEntry e : java.util.Collections.list(z.entries())) {
			File f = new File(dir, e.getName());
			f.getParentFile().mkdirs();
			java.nio.file.Files.copy(z.getInputStream(e), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		z.close();
	}

	private static void wipe(File f) {
		File[] in = f.listFiles();
		// Deletes children before the folder itself, because File.delete fails on a non-empty
		// folder; listFiles gives null for a plain or missing file, which ends the recursion.
		for (File c : in == null ? new File[0] : in) {
			wipe(c);
		}
		f.delete();
	}

	private static void click(AdapterView<?> list, int position) {
		// Calls the listener directly with a newly built row view for that position, rather than
		// going through performItemClick.
		list.getOnItemClickListener().onItemClick(list, row(list, position), position, position);
	}

	private static Activity next() throws Exception {
		AppRunner.run(50);
		// Lets queued work run for 50 ms, then pops the next started intent and opens it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return AppRunner.open(next);
	}

	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new row, so the row reflects the adapter's
		// current data rather than what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String shown(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// A hidden text counts as empty, so an assertion on it also tells hidden from visible.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField finds only fields declared on c itself; o is null for a static field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static View popup() throws Exception {
		// Reads OpenMyPopuWindow's static field on each call, so it gives the popup most recently
		// opened through that field.
		return ((android.widget.PopupWindow) field(null, OpenMyPopuWindow.class, "basPopuWindow")).getContentView();
	}

	/** Waits until a pack's row shows the pack's own icon, not the placeholder that also stands for a missing file. */
	private static void ownIcon(AdapterView<?> packs, int position, int id) throws Exception {
		final ImageView icon = (ImageView) row(packs, position).findViewById(id);
		// Polls the same ImageView until it has a drawable that was not made from the placeholder
		// resource.
		Wait.until(() -> icon.getDrawable() != null
				&& shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.tansuo_fabu_biaoqing);
	}

	/** Page 0 of a smiley pager. */
	private static AdapterView<?> page(ViewPager pager) throws Exception {
		// Reads the pager adapter's private views list through its runtime class and takes the
		// grid of the first page.
		List<?> views = (List<?>) field(pager.getAdapter(), pager.getAdapter().getClass(), "views");
		return (AdapterView<?>) ((View) views.get(0)).findViewById(R.id.fixGridView_smile);
	}

	@Test
	public void shopListsPromotedPacksFirstAndThisUsersDownloads() throws Exception {
		JSONObject rabbit = Backend.start().store.row("expressions", "expressionId", "1");
		// Unpromotes pack 1 for this test only; the finally block restores it so other tests see
		// the seed row.
		rabbit.put("isPromoteExpression", "0");
		try {
			Activity main = start();
			// Pack 1 is downloaded by both 1001 and 1002 and pack 3 only by 1002, so the shop's
			// download marks must tell users apart.
			dao.insertSmile("1", "", "smile1", "png", "png", "兔兔", "1002");
			dao.insertSmile("1", "", "smile1", "png", "png", "兔兔", "1001");
			dao.insertSmile("3", "", "smile3", "png", "png", "汪汪", "1002");
			Activity shop = shop(AppRunner.open(shopIntent(main)));
			AdapterView<?> list = (AdapterView<?>) shop.findViewById(R.id.listView_smile);
			// With pack 1 unpromoted, 喵喵 leads the list and the banner pager holds a single page.
			assertEquals("喵喵", shown(row(list, 0), R.id.textView_smile_title));
			assertEquals("领取等级：LV2", shown(row(list, 0), R.id.textView_level_limit));
			assertEquals("兔兔", shown(row(list, 1), R.id.textView_smile_title));
			assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.textView_smile_down).getVisibility());
			assertEquals("LV5", shown(row(list, 2), R.id.textView_user_level));
			assertEquals(1, ((ViewPager) shop.findViewById(R.id.viewpager_smilehouse)).getAdapter().getCount());
			// Opening pack 1 records package smile1 and down "1" in MySmileBaseConfig.smileMap,
			// marking it as downloaded for 1001.
			click(list, 1);
			next();
			assertEquals("smile1", MySmileBaseConfig.smileMap.get("expressionPackage"));
			assertEquals("1", MySmileBaseConfig.smileMap.get("down"));
			// After recreation, the pager still has one page and 喵喵 still leads, so reloading adds
			// no duplicate pages or rows.
			Activity again = shop(AppRunner.recreate(shop));
			AppRunner.run(300);
			assertEquals(1, ((ViewPager) again.findViewById(R.id.viewpager_smilehouse)).getAdapter().getCount());
			assertEquals("喵喵", shown(row((AdapterView<?>) again.findViewById(R.id.listView_smile), 0), R.id.textView_smile_title));
		} finally {
			rabbit.put("isPromoteExpression", "1");
		}
	}

	@Test
	public void detailPreviewsSharesAndDownloadsThePack() throws Exception {
		Activity main = start();
		// Removes any smile2 files left on disk, so this download has to unpack them again.
		wipe(new File(BIG, "smile2"));
		JSONObject cat = Backend.start().store.row("expressions", "expressionId", "2");
		// cat is the store's live row, polled below until the download raises downloadNum by one.
		final int count = cat.getInt("downloadNum");
		// Unlike AppRunner.open, a controller lets the test stop the shop while the detail screen
		// is open and restart it afterwards.
		ActivityController<SmileHouseActivity> house = Robolectric.buildActivity(SmileHouseActivity.class, shopIntent(main)).setup();
		final AdapterView<?> list = (AdapterView<?>) shop(house.get()).findViewById(R.id.listView_smile);
		click(list, 1);
		Activity detail = next();
		house.pause().stop();
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gridView_smile_detail);
		assertEquals(4, grid.getAdapter().getCount());
		// Deleting the cached 3_b.gif makes the long-press preview fetch it again; the wait ends
		// once the file is back in the cache.
		new File("/sdcard/蜜活/cache/smile2/3_b.gif").delete();
		grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 2), 2, 2);
		assertTrue(OpenMyPopuWindow.opGifPopWindow.isShowing());
		Wait.until(() -> new File("/sdcard/蜜活/cache/smile2/3_b.gif").exists());

		detail.findViewById(R.id.user_righticon).performClick();
		// The share goes through a chooser, so the text sits in the intent wrapped under
		// EXTRA_INTENT, ending with the pack's page for id 2.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("files/web/expression.html?expressionId=2"));

		// A finished download leaves one row for 1001 with big type gif, the files unpacked, the
		// zip gone from the cache, four smile2 entries in the map and the download button hidden.
		detail.findViewById(R.id.Liner_down).performClick();
		Wait.until(() -> cat.getInt("downloadNum") == count + 1);
		List<Map<String, Object>> rows = dao.searchByUserId("1001");
		assertEquals(1, rows.size());
		assertEquals("2", rows.get(0).get("expressionId"));
		assertEquals("gif", rows.get(0).get("expressionBig"));
		assertTrue(new File(BIG, "smile2/4_b.gif").exists());
		assertFalse(new File("/sdcard/蜜活/cache/smile2/expression.zip").exists());
		assertEquals(4, SmileUtils.smileMap.get("smile2").size());
		assertEquals(View.GONE, detail.findViewById(R.id.Liner_down).getVisibility());
		// back in the shop, the pack shows as downloaded
		detail.finish();
		// Restarting the shop refreshes its list until row 1, pack 2 here, shows the downloaded
		// mark.
		house.restart().resume();
		Wait.until(() -> row(list, 1).findViewById(R.id.textView_smile_down).getVisibility() == View.VISIBLE);
		house.pause().stop().destroy();
	}

	@Test
	public void downloadNeedsTheLevelOfThePack() throws Exception {
		Activity main = start();
		Activity shop = shop(AppRunner.open(shopIntent(main)));
		// Row 2 opens pack 3, the pack whose download row is awaited at the end.
		click((AdapterView<?>) shop.findViewById(R.id.listView_smile), 2);
		Activity detail = next();
		// logged out: the login gate instead
		MySelfInfo me = MySelfInfo.getInstance();
		// With no current user, the download tap opens a screen from the user activity package;
		// the saved instance is restored so the rest of the test runs logged in.
		MySelfInfo.setInstance(null);
		detail.findViewById(R.id.Liner_down).performClick();
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName()
				.startsWith("com.dortazo.mihuo.activity.user."));
		MySelfInfo.setInstance(me);
		// The popup shows the next level and the points still needed, the threshold minus the
		// active value: 450 − 120 = 330 at LV3.
		detail.findViewById(R.id.Liner_down).performClick();
		// LV3 reads row 3 of level.txt (450 points)
		assertEquals("LV4", ((TextView) popup().findViewById(R.id.textView_level_next)).getText().toString());
		assertEquals("还需要330点经验才能拿到哦~", ((TextView) popup().findViewById(R.id.textView_level_detail)).getText().toString());
		// LV0 reads the first row (50 points)
		MySelfInfo.getInstance().setLv("0");
		MySelfInfo.getInstance().setActiveValue("10");
		detail.findViewById(R.id.Liner_down).performClick();
		assertEquals("LV0", ((TextView) popup().findViewById(R.id.textView_level_now)).getText().toString());
		assertEquals("还需要40点经验才能拿到哦~", ((TextView) popup().findViewById(R.id.textView_level_detail)).getText().toString());
		// the level of the pack itself downloads
		MySelfInfo.getInstance().setLv("5");
		detail.findViewById(R.id.Liner_down).performClick();
		Wait.until(() -> dao.searchExpressionId("3").size() == 1);
		AppRunner.run(100);
		// The whole table holds exactly one row, and it belongs to 1001.
		assertEquals(1, dao.searchAll().size());
		assertEquals("1001", dao.searchAll().get(0).get("userId"));
	}

	@Test
	public void mySmileysListsAndDeletesThisUsersPacks() throws Exception {
		Activity main = start();
		// Two packs go to 1001 and one to 1002, so the grid lists only this user's two.
		downloaded("1", "smile1", "png", "1001");
		downloaded("2", "smile2", "gif", "1001");
		downloaded("3", "smile3", "png", "1002");
		Activity shop = shop(AppRunner.open(shopIntent(main)));
		shop.findViewById(R.id.user_right).performClick();
		Activity mine = next();
		AdapterView<?> grid = (AdapterView<?>) mine.findViewById(R.id.gridView_mySmile);
		assertEquals(2, grid.getAdapter().getCount());
		// Enters edit mode. The adapter's order is not relied on, so the position of smile1 is
		// looked up first.
		mine.findViewById(R.id.user_righticon).performClick();
		int first = "smile1".equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("expressionPackage")) ? 0 : 1;
		row(grid, first).findViewById(R.id.imageView_smile_check).performClick();
		// Deleting removes smile1's database row, unpacked files and map entry, while smile2
		// stays.
		mine.findViewById(R.id.textView_cancle).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(dao.searchExpressionId("1").isEmpty());
		assertFalse(new File(BIG, "smile1/1.png").exists());
		assertFalse(SmileUtils.smileMap.containsKey("smile1"));
		assertTrue(SmileUtils.smileMap.containsKey("smile2"));
	}

	@Test
	public void panelsPutSmallSmileysInTheTextAndBigOnesInThePost() throws Exception {
		Activity main = start();
		downloaded("1", "smile1", "png", "1001");
		downloaded("3", "smile3", "png", "1002");

		// the post editor's panel (SmileFragment)
		EditPostAvtivity editor = (EditPostAvtivity) AppRunner.open(new Intent(main, EditPostAvtivity.class));
		AppRunner.run(100);
		// the smiley button, tapped first: the title has the focus that the screen opened with
		editor.findViewById(R.id.edit_post_expression_container).performClick();
		AppRunner.run(100);
		ViewPager pager = (ViewPager) editor.findViewById(R.id.frag_smile_viewpager);
		click(page(pager), 0);
		// A small smiley goes in as a text code starting with "[", and here it lands in the
		// content box.
		assertTrue(((EditText) editor.findViewById(R.id.edit_post_content)).getText().toString().startsWith("["));
		AdapterView<?> packs = (AdapterView<?>) editor.findViewById(R.id.frag_smile_package_list);
		// The editor's panel lists three packs, one more than the comment panel below, which
		// leaves out the pack of user 1002.
		assertEquals(3, packs.getAdapter().getCount());
		ownIcon(packs, 1, R.id.imageView_bottom_icon);
		// Choosing pack 1 shows its big smileys; tapping one adds a picture to the post's first
		// row instead of text.
		click(packs, 1);
		ownIcon(page(pager), 0, R.id.imageView_smile_icon);
		click(page(pager), 0);
		assertEquals(1, ((ViewGroup) editor.findViewById(R.id.pic_container_firstrow)).getChildCount());

		// the comment bar's panel (CommentFragment): only this user's packs
		Activity post = AppRunner.open(new Intent(main, MiTextpicOfficialDetailActivity.class)
				.putExtra("postId", "4").putExtra("postType", "1"));
		AppRunner.run(300);
		post.findViewById(R.id.imageView_feeling).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.layout_smile).getVisibility());
		packs = (AdapterView<?>) post.findViewById(R.id.horizontalListView_smile);
		assertEquals(2, packs.getAdapter().getCount());
		pager = (ViewPager) post.findViewById(R.id.viewpager_smile);
		// Item 1 of the first page is a small smiley and goes into the comment text; a big one
		// from the next pack is sent at once as a new comment.
		click(page(pager), 1);
		assertTrue(((EditText) post.findViewById(R.id.editText_comment)).getText().toString().startsWith("["));
		// The store's live comment array, so its length grows when the backend saves the comment.
		final JSONArray comments = Backend.start().store.table("comments");
		final int before = comments.length();
		click(packs, 1);
		click(page(pager), 0);
		Wait.until(() -> comments.length() == before + 1);
		// the app has its reply too, so none is left to land in the next test
		Wait.until(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The saved comment's info carries type "3" and an icon_url naming the pack folder and the
		// smiley.
		JSONObject info = new JSONObject(comments.getJSONObject(before).getString("commentInfo"));
		assertEquals("3", info.getString("type"));
		assertEquals("smile1/1", new JSONObject(info.getString("content")).getString("icon_url"));
	}
}
