/*
 * Robolectric tests that drive the app's search tab through its screens against the backend store,
 * using the shared Ui steps to log in, tap, type and wait. Every step that reaches the backend is
 * followed by spin(). Checks read either the views or the store's own rows, so a test that changes
 * a seed row, such as a video's praise count, puts it back. The users and groups these tests rely
 * on are added once, before any test runs.
 */
package com.dortazo.mihuo.search;

import static com.dortazo.mihuo.search.Ui.click;
import static com.dortazo.mihuo.search.Ui.next;
import static com.dortazo.mihuo.search.Ui.spin;
import static com.dortazo.mihuo.search.Ui.started;
import static com.dortazo.mihuo.AppRunner.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mimy.FeedbackActivity;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.model.SearchKeyForResult;
import com.dortazo.mihuo.utils.SPUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Adds users 1401 and 1402 with their groups and posts, and returns at once when 1401 is
		// already in the store, so a second run adds no duplicate rows.
		Ui.users();
	}

	@Test
	public void searchHistoryKeepsTheLastFiveNewestFirstAndIsCleared() throws Exception {
		Activity main = Ui.searchTab(Ui.FOLLOWER);
		// Eight searches with one repeat and one empty key. Keeping distinct keys newest first
		// gives 手账, 萌宠, 烘焙, 闺蜜, 旅行, 美食, and a cap of five drops 美食, which gives the list asserted
		// below.
		for (String key : new String[] { "美食", "萌宠", "旅行", "闺蜜", "烘焙", "萌宠", "手账", "" }) {
			main.findViewById(R.id.ll_search_keyWord).performClick();
			Ui.send(main, R.id.edit_search, key);
			// Takes the intent of the screen this search started without opening it, so the main
			// screen stays in front for the next search.
			started();
		}
		// started() took one intent per key in the loop, so null here means no search left a
		// further start queued.
		assertNull(started());
		main.findViewById(R.id.ll_search_keyWord).performClick();
		spin();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_showList).getVisibility());
		assertEquals(Arrays.asList("手账", "萌宠", "烘焙", "闺蜜", "旅行"), Ui.names(main, R.id.tv_historyKey));
		// Position 1 is 萌宠 in the history just asserted; searching it again fills the shared
		// result holder with the video ids the store answers for that key.
		click(main, R.id.listView_serach, 1);
		assertEquals(Arrays.asList("5", "8"), SearchKeyForResult.getInstance().videoList);
		main.findViewById(R.id.ll_search_keyWord).performClick();
		main.findViewById(R.id.btn_serachClear).performClick();
		// Clearing removes the stored history entry itself, so the read gives null rather than an
		// empty list.
		assertNull(SPUtil.getObjectFromShare("searchHistoryKey"));
		main.findViewById(R.id.ll_search_keyWord).performClick();
		// With no history, the list panel stays hidden when the search box is opened again.
		assertEquals(View.GONE, main.findViewById(R.id.ll_showList).getVisibility());
	}

	@Test
	public void hotKeywordsAnsweredAfterTheTabIsRecreatedShowOnTheNewTab() throws Exception {
		AppRunner.storeLogin(Ui.FOLLOWER, Ui.PW);
		AppRunner app = new AppRunner();
		app.quietMs = 1500;
		Activity main = app.start();
		Activity again;
		// Holding the store's lock here keeps a backend that locks the store from answering the
		// hot-keyword request until the tab has been recreated, so the answer must show on the new
		// activity.
		synchronized (store()) {
			main.findViewById(R.id.menu_search).performClick();
			again = AppRunner.recreate(main);
		}
		spin();
		again.findViewById(R.id.menu_search).performClick();
		spin();
		assertTrue(AppRunner.texts(again).containsAll(Arrays.asList("美食、", "闺蜜")));
	}

	@Test
	public void searchResultsOpenEachKindOfPostAndUserAndSayWhatIsMissing() throws Exception {
		Activity main = Ui.searchTab(Ui.FOLLOWER);
		((ViewGroup) main.findViewById(R.id.ll_hint_keyWord)).getChildAt(2).performClick();
		spin();
		// Opens the result screen for child 2 of the hint row, one of the hot keywords.
		Activity result = next();
		result.findViewById(R.id.liner_isShowTable).performClick();
		assertEquals(View.VISIBLE, result.findViewById(R.id.liner_table).getVisibility());
		// The row is the store's live object: the praise is read back from this same object below,
		// and the count is reset afterwards so later tests see the seed value.
		JSONObject video = store().row("videos", "videoId", "2");
		int praises = Integer.parseInt(video.getString("videoPraises"));
		result.findViewById(R.id.liner_showZan).performClick();
		// Collect toggles: this tap adds video 2 to user 1401's favourites, and the second tap
		// below removes it.
		result.findViewById(R.id.liner_showCollect).performClick();
		spin();
		assertEquals(praises + 1, Integer.parseInt(video.getString("videoPraises")));
		assertTrue(Store.list(store().users.get("1401"), "favVideos").toString().contains("\"2\""));
		result.findViewById(R.id.liner_showCollect).performClick();
		spin();
		assertFalse(Store.list(store().users.get("1401"), "favVideos").toString().contains("\"2\""));
		video.put("videoPraises", String.valueOf(praises));
		// On the post list, row 0 is a star post opened with postType "2", and row 1 is a group
		// post whose page gets groupId "2".
		result.findViewById(R.id.liner_searchCard).performClick();
		spin();
		click(result, R.id.list_PostInfo, 0);
		Intent star = started();
		assertEquals(MiTextpicOfficialDetailActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("2", star.getStringExtra("postType"));
		click(result, R.id.list_PostInfo, 1);
		Intent group = started();
		assertEquals(PostOfGroupInfoActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("2", group.getStringExtra("groupId"));
		result.findViewById(R.id.ll_search_result).performClick();
		// For 本周, the first post row opens the constellation page, and the user tab then finds
		// nobody.
		Ui.send(result, R.id.edit_resultsearch, "本周");
		click(result, R.id.list_PostInfo, 0);
		assertEquals(CollstellationInfoActivity.class.getName(), started().getComponent().getClassName());
		result.findViewById(R.id.liner_searchUser).performClick();
		spin();
		assertTrue(ShadowToast.showedToast("没有搜到相应的用户"));
		result.findViewById(R.id.ll_search_result).performClick();
		// For 明星 there are no posts but there is user 101, whose grid entry opens the
		// famous-person page.
		Ui.send(result, R.id.edit_resultsearch, "明星");
		assertTrue(ShadowToast.showedToast("没有搜到相应的帖子"));
		click(result, R.id.gridView_searchUser, 0);
		Intent user = started();
		assertEquals(FamousPersonInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("101", user.getStringExtra("userId"));
	}

	@Test
	public void onlyMembersWriteAndCommentInAGroupAndAMemberMayQuitIt() throws Exception {
		// group "140" of user "14": 1402 neither owns nor follows it, though their id holds both ids
		store().newUser("14", "手工达人");
		store().table("groups").put(Ui.group("140", "手工小组", "14"));
		// Copies post 1430 through its JSON text, so the new post 140 gets every field and the
		// edits leave the seed row untouched.
		store().table("posts").put(new JSONObject(store().row("posts", "postId", "1430").toString())
				.put("postId", "140").put("postOwner", "14").put("postGroupId", "140").put("postContent", "手工的第一课"));
		Activity groups = Ui.friendGroups(Ui.OWNER);
		// the owner comments in their own group
		Ui.send(groups, R.id.edit_searchGroup, "插花");
		// Group 1430 belongs to the owner, so this comment is saved; matchId is the post id, which
		// the seeded post shares with its group.
		click(groups, R.id.mivideo_headergv, 0);
		click(next(), R.id.listView_pull, 0);
		Activity own = next();
		((EditText) own.findViewById(R.id.editText_comment)).setText("欢迎大家");
		own.findViewById(R.id.linear_commit).performClick();
		spin();
		assertEquals("1430 1402", Ui.last(store().table("comments")).getString("matchId") + " "
				+ Ui.last(store().table("comments")).getString("userId"));
		// Group 140 is found, and because 1402 is not a member, the join control is clickable and
		// the group page shows the enter button.
		Ui.send(groups, R.id.edit_searchGroup, "手工");
		assertTrue(groups.findViewById(R.id.tv_isBelongToGroup).isClickable());
		click(groups, R.id.mivideo_headergv, 0);
		Activity page = next();
		assertEquals(View.VISIBLE, page.findViewById(R.id.liner_enterGroup).getVisibility());
		// For a non-member, writing a post in the group gives only a toast and starts no editor.
		page.findViewById(R.id.v_editgroupPost).performClick();
		assertTrue(ShadowToast.showedToast("您还没加入该闺蜜团"));
		assertNull(started());
		click(page, R.id.listView_pull, 0);
		Activity post = next();
		int comments = store().table("comments").length();
		((EditText) post.findViewById(R.id.editText_comment)).setText("我也想去");
		// A non-member's comment is refused with a toast, and the comment table keeps its length.
		post.findViewById(R.id.linear_commit).performClick();
		spin();
		assertTrue(ShadowToast.showedToast("亲！你还没加入该闺蜜团"));
		assertEquals(comments, store().table("comments").length());
		// After joining, the settings screen offers quitting for this follower, shows no icon
		// arrow, and its note row opens nothing.
		page.findViewById(R.id.liner_enterGroup).performClick();
		spin();
		page.findViewById(R.id.myIv_groupInfoIcon).performClick();
		Activity settings = next();
		assertTrue(AppRunner.texts(settings).contains("退出“手工小组”团"));
		assertEquals(View.GONE, settings.findViewById(R.id.iv_groupIconArrow).getVisibility());
		settings.findViewById(R.id.liner_changeGroupNote).performClick();
		assertNull(started());
		// The top-right icon of the settings screen opens the feedback screen.
		settings.findViewById(R.id.user_righticon).performClick();
		assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());
		// The followers object is the store's live one, so after the quit popup is confirmed, key
		// 1402 is gone from this same object.
		JSONObject followers = store().row("groups", "groupId", "140").getJSONObject("followers");
		assertTrue(followers.has("1402"));
		settings.findViewById(R.id.btn_quit_group).performClick();
		Ui.clickPopup(R.id.btn_sureCancelFocusGroup);
		assertTrue(ShadowToast.showedToast("取消关注成功"));
		assertFalse(followers.has("1402"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aGroupNeedsIconNameAndNoteAndAtMostThreeAWeek() throws Exception {
		Activity groups = Ui.friendGroups(Ui.OWNER);
		groups.findViewById(R.id.user_right).performClick();
		next().findViewById(R.id.liner_create_group).performClick();
		Activity create = next();
		View ok = create.findViewById(R.id.btn_createGroup);
		// Fields are checked in order: icon, then name, then note, and each failing click names
		// the first missing one.
		ok.performClick();
		assertTrue(ShadowToast.showedToast("团头像不能为空"));
		create.findViewById(R.id.iv_loadGroupIcon).performClick();
		// Feeds back the album pick and crop results, so the form holds an icon.
		Ui.pickPhoto(create);
		ok.performClick();
		assertTrue(ShadowToast.showedToast("团名字不能为空"));
		((EditText) create.findViewById(R.id.edit_groupName)).setText("周末读书");
		ok.performClick();
		assertTrue(ShadowToast.showedToast("团简介不能为空"));
		((EditText) create.findViewById(R.id.edit_groupContent)).setText("每周读一本");
		for (int i = 0; i < 3; i++) {
			// Adds three groups of 1402, ids 1420 to 1422, created 0, 1 and 2 hours ago. Their
			// status is "0", not the "1" of formed groups, and the test expects them to count
			// toward the limit of three a week.
			store().table("groups").put(Ui.group("142" + i, "小组" + i, "1402").put("groupStatus", "0").put("createTime", Ui.time(i)));
		}
		int count = store().table("groups").length();
		ok.performClick();
		spin();
		assertTrue(ShadowToast.showedToast("每周最多申请3个团"));
		// The refused request adds no group row.
		assertEquals(count, store().table("groups").length());
	}
}
