/*
 * Robolectric tests of the posts area against a local backend: the official, famous and friends
 * tabs, the left menu's sorting and search, both post detail screens and the post editor. The
 * tests act through real views, poll with Wait.until for asynchronous work, and check rows both on
 * screen and in the backend tables. Several tests change seeded backend objects directly, for
 * example by demoting a post or adding old posts. Those tests put the values back in finally
 * blocks, or at the end of the test for the post it publishes, so that the seeded data matches
 * what later tests expect.
 */
package com.dortazo.mihuo.posts;

import static com.dortazo.mihuo.posts.Posts.has;
import static com.dortazo.mihuo.posts.Posts.row;
import static com.dortazo.mihuo.posts.Posts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.LeftMenuBaseFragment;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.miconstellation.MiConstellationFragment;
import com.dortazo.mihuo.activity.miconstellation.SearchConstellationActivity;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.activity.mipictext.EditPostAvtivity;
import com.dortazo.mihuo.activity.mipictext.FamousPersonFragment;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiFriendFragment;
import com.dortazo.mihuo.activity.mipictext.MiPictextSearchFriendsActivtiy;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.mipictext.MipictextSearchOfficialActivity;
import com.dortazo.mihuo.activity.mipictext.OfficialFragment;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.utils.TakePhotoHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

import backend.Backend;
import backend.Store;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

	/**
	 * Started once before any test. The tests share its tables, which is why the ones that change
	 * them restore them.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void officialTabShowsPromotedAndHotPostsAndActsOnRows() throws Exception {
		MiYuActivity main = Posts.postsTab();
		// Six rows: the carousel header at row 0, then five posts.
		final ListView list = Posts.loaded(Posts.frag(main, OfficialFragment.class).getView(), 6);
		View header = row(list, 0);
		// One indicator dot for each of the three promoted posts.
		assertEquals(3, ((ViewGroup) header.findViewById(R.id.oddicial_header_indicator)).getChildCount());
		ViewPager carousel = (ViewPager) header.findViewById(R.id.official_header_viewpager);
		View page = null;
		// The pager's child order does not follow page order, so the page of post 4 is found by
		// its PostInfo tag.
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if (((PostInfo) carousel.getChildAt(i).getTag()).getPostId().equals("4")) {
				page = carousel.getChildAt(i);
			}
		}
		final JSONObject promoted = row("posts", "postId", "4");
		final int promotedPraises = promoted.getInt("postPraises");
		page.findViewById(R.id.official_header_zan_container).performClick();
		page.findViewById(R.id.official_header_collect_container).performClick();
		// Praise and favourite both reach the backend asynchronously, so the wait polls the live
		// post row and the user's favPosts list.
		Wait.until(() -> promoted.getInt("postPraises") == promotedPraises + 1 && has("1001", "favPosts", "4"));
		page.findViewById(R.id.official_header_share_container).performClick();
		assertTrue(Posts.shared().endsWith("systemPost.html?postId=4"));
		page.findViewById(R.id.official_header_item_icon).performClick();
		assertEquals("4", Posts.started().getStringExtra("postId"));
		String[] titles = { "春日出游指南", "社区公告", "读书会第一期", "周末美食推荐", "护肤四步小贴士" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(row(list, i + 1), R.id.mipictext_item_title));
		}
		final JSONObject post = row("posts", "postId", "5");
		final int praises = post.getInt("postPraises");
		View row = row(list, 3);
		row.findViewById(R.id.mipictext_item_zan_forclick).performClick();
		// The count updates on the row at once. The rebind checks that it survives the adapter
		// binding the row again.
		assertEquals(String.valueOf(praises + 1), text(row, R.id.mipictext_item_zan_count));
		Posts.rebind(list);
		assertEquals(String.valueOf(praises + 1), text(row(list, 3), R.id.mipictext_item_zan_count));
		row.findViewById(R.id.mipictext_item_collect_forclick).performClick();
		Wait.until(() -> post.getInt("postPraises") == praises + 1 && has("1001", "favPosts", "5"));
		row.findViewById(R.id.mipictext_item_share_forclick).performClick();
		assertTrue(Posts.shared().endsWith("systemPost.html?postId=5"));
		// The click opens the official detail screen with postId "5" and postType "1".
		list.performItemClick(row, 3, 3);
		Intent detail = Posts.started();
		assertEquals(MiTextpicOfficialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("postId"));
		assertEquals("1", detail.getStringExtra("postType"));
		// another reader praises post 3: a pull down shows the new count
		JSONObject notice = row("posts", "postId", "3");
		String noticePraises = notice.getString("postPraises");
		// Changing the backend row plays the part of another reader's praise. A pull down must
		// then show "42" on row 2.
		notice.put("postPraises", "42");
		Posts.pull(list, true);
		Wait.until(() -> "42".equals(text(row(list, 2), R.id.mipictext_item_zan_count)));
		// a post is praised once from this device; a second tap on collect takes the post out again
		row(list, 3).findViewById(R.id.mipictext_item_zan_forclick).performClick();
		row(list, 3).findViewById(R.id.mipictext_item_collect_forclick).performClick();
		Wait.until(() -> !has("1001", "favPosts", "5"));
		assertEquals(praises + 1, post.getInt("postPraises"));
		// twenty older posts more: the first page ends at 20 rows, a pull up at the end brings the rest
		JSONArray posts = Posts.table("posts");
		// Twenty copies of post 5 are added with old timestamps, 00:00:10 to 00:00:29, so they
		// sort after the five seeded posts. After the refresh the list holds 22 rows: the header,
		// twenty posts and one more row. After the pull up it holds 26 rows: the header and all 25
		// posts, with 旧帖0, the oldest, at row 25.
		for (int i = 0; i < 20; i++) {
			posts.put(new JSONObject(post.toString()).put("postId", "old" + i).put("postTitle", "旧帖" + i)
					.put("postPublishTime", "2001-01-01 00:00:" + (10 + i)));
		}
		try {
			Posts.pull(list, true);
			Wait.until(() -> list.getCount() == 22);
			Posts.pull(list, false);
			Wait.until(() -> list.getCount() == 26);
			assertEquals("旧帖0", text(row(list, 25), R.id.mipictext_item_title));
		} finally {
			notice.put("postPraises", noticePraises);
			for (int i = posts.length() - 1; i >= 0; i--) {
				if (posts.getJSONObject(i).getString("postId").startsWith("old")) {
					posts.remove(i);
				}
			}
		}
	}

	@Test
	public void praisedCountsOutliveARebindAndACarouselOfTwoKeepsItsPagesApart() throws Exception {
		final JSONObject other = row("posts", "postId", "4"), first = row("posts", "postId", "1"), mine = row("posts", "postId", "14");
		final JSONObject me = Posts.user("1001");
		final String firstPraises = first.getString("postPraises"), minePraises = mine.getString("postPraises"), praiseNum = me.getString("praiseNum");
		// Post 4 is demoted, leaving one promoted post fewer. Post 1's praise count is set to
		// empty, so a single praise must show "1".
		other.put("isPromotePost", "0");
		first.put("postPraises", "");
		try {
			MiYuActivity main = Posts.postsTab();
			OfficialFragment official = Posts.frag(main, OfficialFragment.class);
			ListView list = Posts.loaded(official.getView(), 6);
			((TimerTask) AppRunner.field(official, "task")).cancel();
			ViewPager carousel = (ViewPager) row(list, 0).findViewById(R.id.official_header_viewpager);
			// Stepping through pages 0 to 2 makes the pager build each page. After that, three
			// distinct child views must exist.
			for (int page = 0; page <= 2; page++) {
				carousel.setCurrentItem(page, false);
				AppRunner.run(50);
			}
			Set<View> pages = new HashSet<View>();
			View shown = null;
			for (int i = 0; i < carousel.getChildCount(); i++) {
				pages.add(carousel.getChildAt(i));
				// The child whose left edge equals the pager's scroll offset is the page on
				// screen.
				if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
					shown = carousel.getChildAt(i);
				}
			}
			assertEquals(3, pages.size());
			assertEquals("春日出游指南", text(shown, R.id.official_header_item_title));
			shown.findViewById(R.id.official_header_zan_container).performClick();
			assertEquals("1", text(shown, R.id.official_header_zan_count));
			main.findViewById(R.id.friends_container).performClick();
			ListView friends = Posts.loaded(Posts.frag(main, MiFriendFragment.class).getView(), 4);
			final int praised = Integer.parseInt(minePraises) + 1;
			row(friends, 0).findViewById(R.id.mipictext_item_zan_forclick).performClick();
			Wait.until(() -> mine.getInt("postPraises") == praised);
			// The rebind must keep the praised count that the praise produced.
			Posts.rebind(friends);
			assertEquals(String.valueOf(praised), text(row(friends, 0), R.id.mipictext_item_zan_count));
		} finally {
			// Puts back every value changed above, including the user's praiseNum.
			other.put("isPromotePost", "1");
			first.put("postPraises", firstPraises);
			mine.put("postPraises", minePraises);
			me.put("praiseNum", praiseNum);
		}
	}

	@Test
	public void famousTabListsEachStarsPostsAndTheStarsPageActsOnThem() throws Exception {
		MiYuActivity main = Posts.postsTab();
		main.findViewById(R.id.daka_container).performClick();
		FamousPersonFragment f = Posts.frag(main, FamousPersonFragment.class);
		ViewGroup stars = (ViewGroup) f.getView().findViewById(R.id.famous_ps_icon_container);
		// The first star's posts fill two rows, under six star icons.
		final ListView list = Posts.loaded(f.getView(), 2);
		assertEquals(6, stars.getChildCount());
		assertEquals("明星甲", text(stars.getChildAt(0), R.id.item_famous_person_name));
		assertEquals("新歌发布啦", text(row(list, 0), R.id.mipictext_item_title));
		// Tapping the third star's icon replaces the list with that star's posts.
		stars.getChildAt(2).findViewById(R.id.item_famous_person_icon).performClick();
		Wait.until(() -> "旅行照片".equals(text(row(list, 0), R.id.mipictext_item_title)));
		assertEquals("健身打卡", text(row(list, 1), R.id.mipictext_item_title));
		assertEquals("明星乙", text(stars.getChildAt(2), R.id.item_famous_person_name));
		list.performItemClick(row(list, 0), 0, 0);
		final Activity detail = Posts.open(MiTextpicOfficialDetailActivity.class);
		Wait.until(() -> "明星乙".equals(text(detail.getWindow().getDecorView(), R.id.person_introduce_name)));
		assertTrue(((ViewGroup) Posts.view(detail, R.id.commoncontent_pics_container)).getChildAt(0) instanceof ImageView);
		// follow the star from the post, then unfollow, blacklist, ignore and report them from their page
		final View follow = detail.findViewById(R.id.person_introduce_attention_icon);
		// The icon starts as foucs (not followed) and turns to unfocus once the follow is stored.
		Wait.until(() -> Posts.background(follow) == R.drawable.foucs);
		follow.performClick();
		Wait.until(() -> Posts.background(follow) == R.drawable.unfocus);
		assertTrue(has("1001", "focus", "102"));
		detail.findViewById(R.id.person_introduce_icon).performClick();
		final View star = Posts.open(FamousPersonInfoActivity.class).getWindow().getDecorView();
		final JSONObject u = Posts.user("102");
		Wait.until(() -> u.getString("praiseNum").equals(text(star, R.id.famous_person_info_zancount)));
		assertEquals("O", text(star, R.id.famous_person_info_blood));
		assertEquals(String.valueOf(Store.list(u, "fans").length()), text(star, R.id.famous_person_info_funscount));
		final int reports = Posts.table("reports").length();
		// Each pass opens the settings popup again and taps one item, then waits for its toast and
		// resets the toasts for the next pass.
		for (final int id : new int[] { R.id.textView_attention, R.id.blacklist_text, R.id.textView_shielding_notice, R.id.textView_report }) {
			star.findViewById(R.id.famous_person_info_set).performClick();
			final View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			// Waits until the attention item reads 取消关注, so the tap unfollows the star the test
			// just followed.
			Wait.until(() -> id != R.id.textView_attention || "取消关注".equals(text(menu, R.id.textView_attention)));
			menu.findViewById(id).performClick();
			Wait.until(() -> ShadowToast.shownToastCount() > 0);
			ShadowToast.reset();
		}
		// Of the four actions, only the report adds a row to the reports table.
		Wait.until(() -> Posts.table("reports").length() == reports + 1);
		assertEquals("102", Posts.table("reports").getJSONObject(reports).getString("reportedId"));
		assertTrue(!has("1001", "focus", "102") && !has("102", "fans", "1001"));
		assertTrue(Store.mark(Posts.user("1001"), "blacklist", "102", false));
		assertTrue(Store.mark(Posts.user("1001"), "ignoreList", "102", false));
		assertTrue(MySelfInfo.getInstance().getBlacklist().contains("102"));
	}

	@Test
	public void friendsTabListsFriendsPostsOpensAuthorsAndPublishesAPost() throws Exception {
		MiYuActivity main = Posts.postsTab();
		main.findViewById(R.id.friends_container).performClick();
		MiFriendFragment f = Posts.frag(main, MiFriendFragment.class);
		final ListView list = Posts.loaded(f.getView(), 4);
		assertEquals("求推荐好看的电影", text(row(list, 0), R.id.mifriends_content));
		View row = row(list, 1);
		assertEquals("分享一个表情", text(row, R.id.mifriends_content));
		assertEquals(row("posts", "postId", "13").getString("postComments"), text(row, R.id.mipictext_item_comment_count));
		// Author names arrive after the post text. Row 3 is an anonymous post shown as 匿名.
		Wait.until(() -> "阿活".equals(text(row(list, 1), R.id.mifriends_name)) && "匿名".equals(text(row(list, 3), R.id.mifriends_name)));
		row(list, 1).findViewById(R.id.mifriends_icon).performClick();
		assertEquals("1002", Posts.open(OtherMiInfoActivity.class).getIntent().getStringExtra("userId"));
		// a new anonymous post with a picture from the album
		f.getView().findViewById(R.id.frag_mifriend_edit_post_container).performClick();
		final EditPostAvtivity edit = (EditPostAvtivity) Posts.open(EditPostAvtivity.class);
		((EditText) edit.findViewById(R.id.edit_post_title)).setText("周末去爬山");
		// The content field is read straight from the activity's public field instead of through
		// findViewById.
		edit.edit_post_content.setText("山顶的风景真好");
		// Hides the author's name, which the backend stores as isHideName "1".
		edit.findViewById(R.id.edit_post_hidename_container).performClick();
		edit.findViewById(R.id.edit_post_pic_container).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Posts.picture(TakePhotoHelp.PHOTO_IMAGE);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent());
		Wait.until(() -> ((ViewGroup) edit.findViewById(R.id.pic_container_firstrow)).getChildCount() == 1);
		edit.findViewById(R.id.edit_post_btn).performClick();
		Wait.until(edit::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		JSONArray posts = Posts.table("posts");
		JSONObject post = posts.getJSONObject(posts.length() - 1);
		// The four fields are joined into one string: title, postSourceType "3", isHideName "1"
		// and owner 1001.
		assertEquals("周末去爬山 3 1 1001", post.getString("postTitle") + " " + post.getString("postSourceType") + " "
				+ post.getString("isHideName") + " " + post.getString("postOwner"));
		assertTrue(new JSONArray(post.getString("postPics")).getString(0).startsWith(Backend.start().url + "files/upload/"));
		// Resuming the main screen reloads the friends list, and the new post appears at row 1 as
		// 匿名.
		Posts.resume(main);
		Wait.until(() -> "周末去爬山".equals(text(row(list, 1), R.id.mifriends_content)) && "匿名".equals(text(row(list, 1), R.id.mifriends_name)));
		// Removes the published post so the seeded posts table is as other tests expect.
		posts.remove(posts.length() - 1);
	}

	@Test
	public void leftMenuSortsRefreshesAndSearchesTheVisibleTab() throws Exception {
		MiYuActivity main = Posts.postsTab();
		final ListView list = Posts.loaded(Posts.frag(main, OfficialFragment.class).getView(), 6);
		Posts.loaded(Posts.frag(main, FamousPersonFragment.class).getView(), 2);
		// the constellation tab, opened once, takes the menu; shown again, the posts tab takes it back
		main.findViewById(R.id.menu_miconstellation).performClick();
		AppRunner.run(100);
		final Gallery signs = (Gallery) Posts.frag(main, MiConstellationFragment.class).getView().findViewById(R.id.gallery);
		// Waits until the constellation gallery has settled on its selected position before
		// leaving the tab.
		Wait.until(() -> signs.getSelectedItemPosition() == 1300);
		main.findViewById(R.id.menu_mipictext).performClick();
		AppRunner.run(100);
		View menu = Posts.frag(main, LeftMenuBaseFragment.class).getView();
		// The menu is opened by hand. Picking a sort closes it, as the assertion below checks.
		main.menu.toggle();
		menu.findViewById(R.id.left_menu_order_perfect_container).performClick();
		Wait.until(() -> list.getCount() == 2);
		assertEquals("护肤四步小贴士", text(row(list, 1), R.id.mipictext_item_title));
		assertTrue(!main.menu.isMenuShowing());
		// hot posts of 8 hours, a day, a week, a month
		int[] hot = { R.id.left_menu_order_eight_container, R.id.left_menu_order_day_container,
				R.id.left_menu_order_week_container, R.id.left_menu_order_month_container };
		// The expected counts exclude the header row, so each wait adds one.
		int[] counts = { 2, 2, 4, 5 };
		for (int i = 0; i < hot.length; i++) {
			final int n = counts[i] + 1;
			menu.findViewById(hot[i]).performClick();
			Wait.until(() -> list.getCount() == n);
		}
		assertEquals("春日出游指南", text(row(list, 1), R.id.mipictext_item_title));
		menu.findViewById(R.id.left_menu_refresh_container).performClick();
		// Refresh goes back to the full six-row list.
		Wait.until(() -> list.getCount() == 6 && "社区公告".equals(text(row(list, 2), R.id.mipictext_item_title)));
		EditText input = (EditText) menu.findViewById(R.id.left_menu_input);
		input.setText("美食");
		// Send on the menu's search field opens the search screen of whichever tab is showing:
		// official here, friends next, then constellation.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView found = Posts.loaded(Posts.open(MipictextSearchOfficialActivity.class).getWindow().getDecorView(), 1);
		assertEquals(1, found.getCount());
		assertEquals("周末美食推荐", text(row(found, 0), R.id.mipictext_item_title));
		main.findViewById(R.id.friends_container).performClick();
		AppRunner.run(100);
		input.setText("晚饭");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		found = Posts.loaded(Posts.open(MiPictextSearchFriendsActivtiy.class).getWindow().getDecorView(), 1);
		assertEquals(1, found.getCount());
		assertEquals("今天的晚饭", text(row(found, 0), R.id.mifriends_content));
		main.findViewById(R.id.menu_miconstellation).performClick();
		AppRunner.run(100);
		input.setText("运势");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Posts.open(SearchConstellationActivity.class);
	}

	@Test
	public void friendsPostDetailShowsPostAndAuthorAndActsOnThemUnlessAnonymous() throws Exception {
		// Both copies of 1_b.gif are deleted, so the post's GIF must be downloaded and then appear
		// in the cache.
		File cached = new File("/sdcard/蜜活/cache/smile2/1_b.gif");
		cached.delete();
		new File("/sdcard/蜜活/smile/big_smile/smile2/1_b.gif").delete();
		MiYuActivity main = Posts.postsTab();
		Activity detail = Posts.friendsPost(main, "分享一个表情");
		final View author = Posts.view(detail, R.id.mipictext_common_fp_container);
		Wait.until(() -> "阿活".equals(text(author, R.id.mipictext_common_fp_name)));
		assertEquals("分享一个表情", text(detail.getWindow().getDecorView(), R.id.commoncontent_title));
		assertEquals("这个表情好可爱", text(detail.getWindow().getDecorView(), R.id.commoncontent_content));
		final ImageView gif = (ImageView) ((ViewGroup) detail.findViewById(R.id.commoncontent_pics_container)).getChildAt(0);
		assertTrue(gif instanceof GifImageView);
		Wait.until(() -> gif.getDrawable() != null);
		assertTrue(cached.exists());
		// follow, then unfollow, the author
		final boolean followed = has("1001", "focus", "1002");
		final View icon = author.findViewById(R.id.person_introduce_attention_icon);
		// Pass 0 checks the starting state, pass 1 toggles it and pass 2 toggles it back. With
		// followed false, the expected states are false, true, false.
		for (int i = 0; i <= 2; i++) {
			final boolean now = i == 1 ? !followed : followed;
			if (i > 0) {
				author.findViewById(R.id.person_introduce_attention_container).performClick();
			}
			Wait.until(() -> Posts.background(icon) == (now ? R.drawable.unfocus : R.drawable.foucs));
			assertEquals(now, has("1001", "focus", "1002"));
		}
		int reports = Posts.table("reports").length();
		detail.findViewById(R.id.detail_title_middle_left_outside).performClick();
		Wait.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// Incremented after the read, so the later check expects no new report from the anonymous
		// post.
		assertEquals("1002", Posts.table("reports").getJSONObject(reports++).getString("reportedId"));
		detail.findViewById(R.id.detail_title_right_outside).performClick();
		assertTrue(Posts.shared().endsWith("userPost.html?postId=13"));
		// the anonymous post of the same author
		detail.finish();
		detail = Posts.friendsPost(main, "有点小烦恼");
		final View hidden = Posts.view(detail, R.id.mipictext_common_fp_container);
		Wait.until(() -> "匿名".equals(text(hidden, R.id.mipictext_common_fp_name)));
		assertTrue(!hidden.findViewById(R.id.mipictext_common_fp_icon).isClickable());
		hidden.findViewById(R.id.person_introduce_attention_container).performClick();
		assertEquals("匿名帖子不可被关注!", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.detail_title_middle_left_outside).performClick();
		assertEquals("匿名帖子不能被举报！", ShadowToast.getTextOfLatestToast());
		// Runs the looper for 200 ms so that any request a refused tap might have sent lands
		// before the counts are checked.
		AppRunner.run(200);
		assertEquals(reports, Posts.table("reports").length());
		assertEquals(followed, has("1001", "focus", "1002"));
	}

	@Test
	public void officialPostDetailShowsTextBetweenPicturesAndItsCommentsAsDanmu() throws Exception {
		MiYuActivity main = Posts.postsTab();
		ListView list = Posts.loaded(Posts.frag(main, OfficialFragment.class).getView(), 6);
		list.performItemClick(row(list, 1), 1, 1);
		Activity detail = Posts.open(MiTextpicOfficialDetailActivity.class);
		final ViewGroup content = (ViewGroup) Posts.view(detail, R.id.linearListView_content);
		// The official post's body is split into three views, text and pictures in turn, and the
		// plain content view stays GONE.
		Wait.until(() -> content.getChildCount() == 3);
		assertEquals(View.GONE, detail.findViewById(R.id.commoncontent_content).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.mipictext_detail_person_introduce_container).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.detail_title_middle_left_outside).getVisibility());
		final ViewGroup danmu = (ViewGroup) detail.findViewById(R.id.tanmu_container);
		// Each of the post's two comments is shown as one danmu line.
		Wait.until(() -> danmu.getChildCount() == 2);
		assertEquals("上周刚去过，风景很美[smiley_03]", text(danmu.getChildAt(0), R.id.textView_danmu));
		assertEquals("收藏了，周末就去！", text(danmu.getChildAt(1), R.id.textView_danmu));
		// The middle title button toggles the danmu layer between INVISIBLE and VISIBLE.
		detail.findViewById(R.id.detail_title_middle_outside).performClick();
		assertEquals(View.INVISIBLE, danmu.getVisibility());
		detail.findViewById(R.id.detail_title_middle_outside).performClick();
		assertEquals(View.VISIBLE, danmu.getVisibility());
	}

	@Test
	public void editorRefusesAnEmptyTitleAndATenthPicture() throws Exception {
		MiYuActivity main = Posts.postsTab();
		main.findViewById(R.id.friends_container).performClick();
		AppRunner.run(100);
		Posts.frag(main, MiFriendFragment.class).getView().findViewById(R.id.frag_mifriend_edit_post_container).performClick();
		final EditPostAvtivity edit = (EditPostAvtivity) Posts.open(EditPostAvtivity.class);
		final ViewGroup[] rows = { (ViewGroup) edit.findViewById(R.id.pic_container_firstrow),
				(ViewGroup) edit.findViewById(R.id.pic_container_secondrow), (ViewGroup) edit.findViewById(R.id.pic_container_thirdrow) };
		// Adds nine pictures one at a time, waiting for each to appear. They fill the rows 4, 4
		// and 1.
		for (int i = 1; i <= 9; i++) {
			edit.findViewById(R.id.edit_post_pic_container).performClick();
			Posts.picture(TakePhotoHelp.PHOTO_IMAGE);
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
			final int n = i;
			Wait.until(() -> rows[0].getChildCount() + rows[1].getChildCount() + rows[2].getChildCount() == n);
		}
		assertEquals("4 4 1", rows[0].getChildCount() + " " + rows[1].getChildCount() + " " + rows[2].getChildCount());
		// Drains the recorded started activities, so the checks below see only what a tenth tap
		// would start.
		while (shadowOf(edit).getNextStartedActivityForResult() != null) {
		}
		// Both the album and the camera entry must refuse a tenth picture without starting
		// anything.
		for (int id : new int[] { R.id.edit_post_pic_container, R.id.edit_post_camera_container }) {
			ShadowToast.reset();
			edit.findViewById(id).performClick();
			assertEquals("最多只能添加9张图片", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
		}
		int posts = Posts.table("posts").length();
		edit.edit_post_content.setText("没有标题");
		edit.findViewById(R.id.edit_post_btn).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		// Gives any stray upload 200 ms to land, so the unchanged post count shows nothing was
		// sent.
		AppRunner.run(200);
		assertEquals(posts, Posts.table("posts").length());
		assertTrue(!edit.isFinishing());
	}
}
