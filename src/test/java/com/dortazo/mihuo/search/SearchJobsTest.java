/*
 * Robolectric tests for the search tab, friend groups, group pages and settings, and the shop. Ui
 * helpers log in as FOLLOWER, which the asserts identify as user 1401, or as OWNER, user 1402, and
 * then walk through the screens. The tests check both what the screens show and the backend
 * store's JSON rows that the actions change. The store's rows are shared by all tests, so a test
 * that edits a seeded row for its own case puts the old value back in a finally block. row() and
 * swipeLeft() work with the swipe rows of the my-groups list.
 */
package com.dortazo.mihuo.search;

import static com.dortazo.mihuo.search.Ui.click;
import static com.dortazo.mihuo.search.Ui.next;
import static com.dortazo.mihuo.search.Ui.spin;
import static com.dortazo.mihuo.search.Ui.started;
import static com.dortazo.mihuo.AppRunner.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.activity.misearch.GroupInfoActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.activity.misearch.SearchForResultActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.dao.EnterGroupLasttimeDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.DateUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Ui.users();
	}

	@Test
	public void searchShowsVideosPostsAndUsersAndOpensAGroupPostThatTakesComments() throws Exception {
		Activity main = Ui.searchTab(Ui.FOLLOWER);
		main.findViewById(R.id.ll_search_keyWord).performClick();
		Ui.send(main, R.id.edit_search, "烘焙");
		Activity result = next();
		assertEquals(SearchForResultActivity.class, result.getClass());
		// No video matches the keyword, so a toast says so, and the test switches to the post
		// results.
		assertTrue(ShadowToast.showedToast("没有搜到相应的视频"));
		result.findViewById(R.id.liner_searchCard).performClick();
		spin();
		assertTrue(AppRunner.texts(result).contains("烘焙入门：第一次做蛋糕"));
		click(result, R.id.list_PostInfo, 0);
		Activity post = next();
		// The first post result belongs to group 1400, which is also the matchId stored with the
		// comment below.
		assertEquals("1400", post.getIntent().getStringExtra("groupId"));
		((EditText) post.findViewById(R.id.editText_comment)).setText("看起来真香");
		post.findViewById(R.id.linear_commit).performClick();
		spin();
		JSONObject comment = Ui.last(store().table("comments"));
		assertEquals("1400", comment.getString("matchId"));
		assertEquals("1401", comment.getString("userId"));
		assertTrue(comment.getString("commentInfo").contains("看起来真香"));
		// The same control toggles: the first click adds 1402 to 1401's focus list and the second
		// one, after the report, removes it again.
		post.findViewById(R.id.liner_focusSomeone).performClick();
		spin();
		assertTrue(Store.list(store().users.get("1401"), "focus").toString().contains("1402"));
		post.findViewById(R.id.user_righticon).performClick();
		spin();
		assertEquals("1402", Ui.last(store().table("reports")).getString("reportedId"));
		post.findViewById(R.id.liner_focusSomeone).performClick();
		spin();
		assertFalse(Store.list(store().users.get("1401"), "focus").toString().contains("1402"));
		result.findViewById(R.id.liner_searchUser).performClick();
		spin();
		assertTrue(AppRunner.texts(result).containsAll(Arrays.asList("烘焙达人", "烘焙新手")));
		// Position 1 of the user grid is 1402, the user that the started intent names.
		click(result, R.id.gridView_searchUser, 1);
		Intent user = started();
		assertEquals(OtherMiInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1402", user.getStringExtra("userId"));
	}

	@Test
	public void theOwnerIconOfAGroupPostOpensTheOwnerWhoseBirthdayIsEmpty() throws Exception {
		JSONObject owner = store().users.get("1402");
		String birthDay = owner.getString("birthDay");
		// An empty birthday is put on the post owner for this case only; finally restores the
		// shared store row for later tests.
		owner.put("birthDay", "");
		try {
			Activity main = Ui.searchTab(Ui.FOLLOWER);
			Activity post = AppRunner.open(new Intent(main, PostOfGroupInfoActivity.class).putExtra("postId", "1400").putExtra("groupId", "1400"));
			spin();
			assertTrue(AppRunner.texts(post).contains("烘焙新手"));
			post.findViewById(R.id.tv_showOwnerIcon).performClick();
			Intent user = started();
			assertEquals(OtherMiInfoActivity.class.getName(), user.getComponent().getClassName());
			assertEquals("1402", user.getStringExtra("userId"));
			// Once the user counts as having no data, the same owner-icon click leads to login
			// instead of the profile.
			MySelfInfo.getInstance().setbHasData(false);
			post.findViewById(R.id.tv_showOwnerIcon).performClick();
			assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		} finally {
			owner.put("birthDay", birthDay);
		}
	}

	@Test
	public void friendGroupsListRecommendedHotAndFoundGroupsAndFollowFromARow() throws Exception {
		Activity groups = Ui.friendGroups(Ui.FOLLOWER);
		assertEquals(Arrays.asList("美食闺蜜团", "旅行达人团"), Ui.names(groups, R.id.tv_groupName));
		// The type chooser has to be opened before the hot option can be clicked.
		groups.findViewById(R.id.liner_chooseType).performClick();
		groups.findViewById(R.id.liner_hot).performClick();
		spin();
		assertEquals("萌宠爱好者", Ui.names(groups, R.id.tv_groupName).get(0));
		Ui.send(groups, R.id.edit_searchGroup, "追剧");
		assertEquals(Arrays.asList("追剧小分队"), Ui.names(groups, R.id.tv_groupName));
		// Read before following, so the label can be checked as one more, e.g. 3 followers before
		// gives "4人围观".
		int followers = store().row("groups", "groupId", "4").getJSONObject("followers").length();
		groups.findViewById(R.id.tv_isBelongToGroup).performClick();
		Ui.clickPopup(R.id.btn_Focus);
		assertTrue(ShadowToast.showedToast("关注成功"));
		assertTrue(store().row("groups", "groupId", "4").getJSONObject("followers").has("1401"));
		assertEquals((followers + 1) + "人围观", ((TextView) groups.findViewById(R.id.tv_groupNumOfPeople)).getText().toString());
	}

	@Test
	public void myGroupsShowNewPostsSinceTheLastVisitAndUnfollowBySwiping() throws Exception {
		JSONObject pets = store().row("groups", "groupId", "3");
		// Makes 1401 a follower of group 3 on both sides, the group's followers and the user's
		// focusGroups, so the group appears in the my-groups list.
		pets.getJSONObject("followers").put("1401", Ui.time(1));
		Store.mark(store().users.get("1401"), "focusGroups", "3", true);
		Activity groups = Ui.friendGroups(Ui.FOLLOWER);
		((EnterGroupLasttimeDao) DatabaseManager.getDAO("EnterGroupLasttimeDao")).saveGroupLasttime("1400",
				DateUtil.getDateTostring(System.currentTimeMillis() / 1000 - 10 * 3600));
		groups.findViewById(R.id.user_right).performClick();
		Activity my = next();
		ListView focus = (ListView) my.findViewById(R.id.lv_myFocusGroup);
		View baking = row(focus, "烘焙小组"), petsRow = row(focus, "萌宠爱好者");
		assertEquals("1", ((TextView) baking.findViewById(R.id.tv_showMesgNumber)).getText().toString());
		assertEquals("烘焙入门：第一次做蛋糕", ((TextView) baking.findViewById(R.id.tv_groupIndroduce)).getText().toString());
		assertEquals(View.GONE, petsRow.findViewById(R.id.liner_showMesgNumber).getVisibility());
		swipeLeft(focus, petsRow);
		((ViewGroup) ((ViewGroup) petsRow.getParent()).getChildAt(1)).getChildAt(0).performClick();
		spin();
		assertTrue(ShadowToast.showedToast("取消关注成功"));
		assertFalse(pets.getJSONObject("followers").has("1401"));
		// After unfollowing, no visible row shows the pets group any more.
		assertEquals(null, row(focus, "萌宠爱好者"));
		ViewPager pager = (ViewPager) my.findViewById(R.id.viewPager_recommendGroup);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals(GroupInfoActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void createAGroupWithItsIconAndPraiseGroupsAwaitingReview() throws Exception {
		Activity groups = Ui.friendGroups(Ui.FOLLOWER);
		groups.findViewById(R.id.user_right).performClick();
		next().findViewById(R.id.liner_create_group).performClick();
		Activity create = next();
		// The create page must show the level and weekly-limit rule.
		assertTrue(AppRunner.texts(create).contains("1级以上才可以申请，每周最多申请3个团"));
		create.findViewById(R.id.iv_loadGroupIcon).performClick();
		Ui.pickPhoto(create);
		((EditText) create.findViewById(R.id.edit_groupName)).setText("甜点研究所");
		((EditText) create.findViewById(R.id.edit_groupContent)).setText("一起做甜点");
		create.findViewById(R.id.btn_createGroup).performClick();
		spin();
		assertTrue(ShadowToast.showedToast("创建成功"));
		JSONObject made = Ui.last(store().table("groups"));
		assertEquals("甜点研究所", made.getString("groupName"));
		assertEquals("1401", made.getString("groupOwner"));
		// The picked photo is uploaded, so the stored icon is an upload path.
		assertTrue(made.getString("groupIcon").contains("/files/upload/"));
		assertTrue(com.dortazo.mihuo.model.MySelfInfo.getInstance().getSelfGroups().contains(made.getString("groupId")));
		// The new group is listed as awaiting review, and praising it there raises groupPraises
		// from none to "1" in the store and on screen.
		assertEquals("甜点研究所", Ui.names(create, R.id.tv_waitGroupName).get(0));
		create.findViewById(R.id.liner_groupDianzan).performClick();
		spin();
		assertEquals("1", store().row("groups", "groupId", made.getString("groupId")).getString("groupPraises"));
		assertEquals("1", ((TextView) create.findViewById(R.id.tv_numberOfgroupZan)).getText().toString());
	}

	@Test
	public void groupPageJoinsWritesSearchesAndOpensItsPosts() throws Exception {
		// Logged in as OWNER, which is user 1402, as the follower check below shows.
		Activity groups = Ui.friendGroups(Ui.OWNER);
		groups.findViewById(R.id.liner_chooseType).performClick();
		groups.findViewById(R.id.liner_hot).performClick();
		spin();
		// The grid position is looked up by name, so it doesn't depend on where the hot order puts
		// the group.
		click(groups, R.id.mivideo_headergv, Ui.names(groups, R.id.tv_groupName).indexOf("追剧小分队"));
		Activity page = next();
		assertEquals("4", page.getIntent().getStringExtra("groupId"));
		assertTrue(AppRunner.texts(page).containsAll(Arrays.asList("追剧小分队", "好剧一起追")));
		page.findViewById(R.id.liner_enterGroup).performClick();
		spin();
		assertTrue(store().row("groups", "groupId", "4").getJSONObject("followers").has("1402"));
		// After joining, the join control is hidden but keeps its space.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.liner_enterGroup).getVisibility());
		page.findViewById(R.id.v_editgroupPost).performClick();
		Activity write = next();
		((EditText) write.findViewById(R.id.edit_post_content)).setText("这部剧的结局太意外了");
		write.findViewById(R.id.edit_post_btn).performClick();
		spin();
		JSONObject post = Ui.last(store().table("posts"));
		assertEquals("4", post.getString("postGroupId"));
		// A post written from a group page is stored with postSourceType 5 and that group's id.
		assertEquals("5", post.getString("postSourceType"));
		page.findViewById(R.id.btn_perfectPost).performClick();
		spin();
		// The new post isn't in the selected list but is in the hot list.
		assertFalse(AppRunner.texts(page).contains("这部剧的结局太意外了"));
		page.findViewById(R.id.btn_hotPost).performClick();
		spin();
		assertTrue(AppRunner.texts(page).contains("这部剧的结局太意外了"));
		page.findViewById(R.id.iv_shareGroup).performClick();
		// The share is a chooser; its wrapped intent carries the text, which ends with this
		// group's page address.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("group.html?groupId=4"));
		page.findViewById(R.id.iv_searchGroupPost).performClick();
		Activity search = next();
		Ui.send(search, R.id.group_search_input, "结局");
		click(search, R.id.listView_pull, 0);
		Activity open = next();
		assertEquals(PostOfGroupInfoActivity.class, open.getClass());
		assertEquals(post.getString("postId"), open.getIntent().getStringExtra("postId"));
		assertEquals("4", open.getIntent().getStringExtra("groupId"));
		assertTrue(AppRunner.texts(open).contains("烘焙新手"));
	}

	@Test
	public void groupSettingsLetTheOwnerChangeIconAndNoteAndDismissTheGroup() throws Exception {
		// A group 1410 owned by 1401 is added to the store and to 1401's selfGroups, so that it
		// appears under my groups.
		JSONObject own = Ui.group("1410", "手账小组", "1401");
		store().table("groups").put(own);
		Store.mark(store().users.get("1401"), "selfGroups", "1410", true);
		Activity groups = Ui.friendGroups(Ui.FOLLOWER);
		groups.findViewById(R.id.user_right).performClick();
		Activity my = next();
		click(my, R.id.lv_myGroup, Ui.names(my, R.id.tv_myGroupName).indexOf("手账小组"));
		Activity page = next();
		page.findViewById(R.id.myIv_groupInfoIcon).performClick();
		Activity settings = next();
		assertTrue(AppRunner.texts(settings).containsAll(Arrays.asList("手账小组的简介", "烘焙达人", "解散“手账小组”团")));
		settings.findViewById(R.id.liner_changeGroupNote).performClick();
		Activity note = next();
		((EditText) note.findViewById(R.id.et_changeGroupNote)).setText("记录生活的小事");
		note.findViewById(R.id.btn_saveGroupNote).performClick();
		spin();
		assertTrue(note.isFinishing());
		// The note screen finishing doesn't resume settings by itself here, so onResume is called
		// directly to make settings reload the note.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
		spin();
		assertEquals("记录生活的小事", ((TextView) settings.findViewById(R.id.tv_showGroupNote)).getText().toString());
		settings.findViewById(R.id.liner_changeGroupIcon).performClick();
		Ui.pickPhoto(settings);
		assertTrue(own.getString("groupIcon").contains("/files/upload/"));
		settings.findViewById(R.id.btn_quit_group).performClick();
		// Dismissing needs the confirm popup; afterwards the group row is gone, the owner's
		// selfGroups no longer holds it, and both screens finish.
		Ui.clickPopup(R.id.btn_sureCancelFocusGroup);
		assertTrue(ShadowToast.showedToast("闺蜜团解散成功"));
		assertEquals(null, store().row("groups", "groupId", "1410"));
		assertFalse(Store.list(store().users.get("1401"), "selfGroups").toString().contains("1410"));
		assertTrue(settings.isFinishing() && page.isFinishing());
	}

	@Test
	public void shopShowsGalleryAndListsCountsVisitsAndOpensGoodsPages() throws Exception {
		Activity main = Ui.searchTab(Ui.FOLLOWER);
		// Position 1 of the search grid opens the shop.
		click(main, R.id.gridView_Search, 1);
		Activity shop = next();
		assertTrue(AppRunner.texts(shop).containsAll(Arrays.asList("夏日连衣裙", "香薰蜡烛", "59.00元", "保温杯")));
		String visits = store().row("goods", "goodsId", "3").getString("accessNum");
		shop.findViewById(R.id.list_one_left_img).performClick();
		spin();
		// Opening a goods item adds one to its accessNum, e.g. "12" becomes 13.
		assertEquals(Integer.parseInt(visits) + 1, Integer.parseInt(store().row("goods", "goodsId", "3").getString("accessNum")));
		Intent page = started();
		assertEquals(UserAgreementActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("files/goods/3.html"));
		click(shop, R.id.gallery_ads, 0);
		assertTrue(started().getStringExtra("url").endsWith(".html"));
		shop.findViewById(R.id.list_two_more).performClick();
		Activity more = next();
		assertEquals(Arrays.asList("帆布双肩包", "保温杯"), Ui.names(more, R.id.textView_title));
	}

	@Test
	public void theShopsSlotWithNoGoodsOpensNothing() throws Exception {
		JSONObject cup = store().row("goods", "goodsId", "6");
		// Type "0" empties the cup's slot for this case; finally restores the fixed value "3"
		// rather than the one read here.
		cup.put("type", "0");
		try {
			Activity main = Ui.searchTab(Ui.FOLLOWER);
			click(main, R.id.gridView_Search, 1);
			Activity shop = next();
			assertTrue(AppRunner.texts(shop).contains("帆布双肩包"));
			shop.findViewById(R.id.list_two_right_img).performClick();
			spin();
			// Tapping the empty slot must start nothing.
			assertEquals(null, started());
		} finally {
			cup.put("type", "3");
		}
	}

	/** The row of the list that shows name (the row content inside the swipe row), or null. */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each child is a swipe row whose first child holds the visible content; that content
			// view is what gets returned.
			View content = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
			if (((TextView) content.findViewById(R.id.tv_myGroupName)).getText().toString().equals(name)) {
				return content;
			}
		}
		return null;
	}

	private static void swipeLeft(ListView list, View content) throws Exception {
		View row = (View) content.getParent();
		// Touches start 20 px in from the list's right edge at the row's vertical middle, e.g.
		// width 480 gives x 460, then 360, then 260.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
			// All events share one timestamp; each is recycled after dispatch since obtain() takes
			// it from a pool.
			MotionEvent e = MotionEvent.obtain(t, t, step[0], x - step[1], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
