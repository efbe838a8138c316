/*
 * Tests the video tab's per-tab grids, the search results and the two detail screens against the
 * backend's seeded videos, comments and hosts. It runs on a 360 by 1400 dp screen, which gives
 * room for the grid rows that titles() and row() read as child views. main() logs in or not,
 * clears MiVideoListFragment.listForFrag and starts the app, waiting until tabs "1" and "2" show
 * videos; grid() then finds each tab's fragment through that static list. Tests that add videos,
 * comments, tabs or voices to the store undo them in finally blocks, because the store outlives
 * each test. Praise, collect, share and play checks compare screen text with store counters and
 * wait for the asynchronous server calls.
 */
package com.dortazo.mihuo.video;

import static com.dortazo.mihuo.AppRunner.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoListFragment;
import com.dortazo.mihuo.activity.mivideo.MiVideoListItemFragment;
import com.dortazo.mihuo.activity.mivideo.WeiBoActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.dao.VideoInfoDao;
import com.dortazo.mihuo.fragment.mivideo.MiVideoUnderPlayerFragment;
import com.dortazo.mihuo.model.AiqiyiAccountInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.VideoAllInfo;
import com.dortazo.mihuo.model.VideoInfo;
import com.dortazo.mihuo.smile.CommentFragment;
import com.dortazo.mihuo.utils.SPUtil;
import com.dortazo.mihuo.utils.SmileUtils;
import com.youku.player.base.YoukuPlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class VideoJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	// --- the jobs ---

	@Test
	public void videoTabShowsAPagePerTabAnAdvancingPromotedPagerAndAPagedGrid() throws Exception {
		// Starts the app logged in with both seeded tabs loaded.
		Activity main = main();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mivideo_tab_container);
		assertEquals("热门", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("搞笑", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Titles of the laid-out rows of tab "1", in grid order.
		assertEquals("[街头美食探店, 周末旅行攻略, 闺蜜下午茶, 城市夜景航拍]", titles(grid("1")).toString());
		ViewPager promoted = (ViewPager) grid("1").findViewById(R.id.mivideo_recommend_container);
		int start = promoted.getCurrentItem();
		// The promoted pager turns by itself; a change in the parity of the index shows it moved
		// by an odd number of pages since the start.
		Wait.until(() -> promoted.getCurrentItem() % 2 != start % 2);
		// A click on the second tab header moves the main pager to page 1.
		tabs.getChildAt(1).performClick();
		AppRunner.run(100);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.mivideo_list_viewpager)).getCurrentItem());
		assertEquals("[萌宠搞笑合集, 办公室爆笑短剧, 美食翻车现场, 萌宠学才艺]", titles(grid("2")).toString());
		// Adds 20 videos to tab "2", so 24 exist; the counts below show a page holds 20.
		List<String> added = addVideos("2", 20);
		try {
			// A 300 px pull down reloads the first page: 20 videos, the added ones after the 4
			// seeded.
			drag(grid("2"), 300);
			Wait.until(() -> items(grid("2")) == 20);
			assertEquals("新视频1", titles(grid("2")).get(4));
			// Scrolls to the last row, where an upward drag loads the next page, bringing the grid
			// to all 24.
			grid("2").setSelection(grid("2").getCount() - 1);
			AppRunner.run(100);
			drag(grid("2"), -300);
			Wait.until(() -> items(grid("2")) == 24);
			// the refresh button reloads the first page of the tab shown
			main.findViewById(R.id.mivideo_top_refresh_container).performClick();
			// A progress dialog shows while the page loads; it closes with the tab back at 20, and
			// tab "1" keeps its 4.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			Wait.until(() -> items(grid("2")) == 20 && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(4, items(grid("1")));
		} finally {
			removeVideos(added);
		}
	}

	@Test
	public void rowActionsPraiseCollectAndShareAVideo() throws Exception {
		main();
		JSONObject video = store().row("videos", "videoId", "3");
		int praises = video.getInt("videoPraises");
		View row = row(grid("1"), "闺蜜下午茶");
		// The praise count on the row rises at once, and the backend count follows once the call
		// answers.
		row.findViewById(R.id.mivideo_item_zan).performClick();
		assertEquals(String.valueOf(praises + 1), text(row, R.id.mivideo_item_zancount));
		Wait.until(() -> video.getInt("videoPraises") == praises + 1);
		// The praised id is kept in the local VideoInfo table, which a later start reads.
		assertTrue(((VideoInfoDao) DatabaseManager.getDAO("VideoInfo")).getAllZanVideoid().contains("3"));

		JSONObject user = store().users.get("1001");
		// Collect toggles: the first click adds the video to the user's favourites on the backend
		// and in MySelfInfo, the second removes it, and the icon changes each time.
		row.findViewById(R.id.mivideo_item_collect_rl).performClick();
		Wait.until(() -> MySelfInfo.getInstance().getFavVideos().contains("3"));
		assertTrue(Store.list(user, "favVideos").toString().contains("\"3\""));
		assertEquals(R.drawable.video_colle, shadowOf(row.findViewById(R.id.mivideo_item_collect).getBackground()).getCreatedFromResId());
		row.findViewById(R.id.mivideo_item_collect_rl).performClick();
		Wait.until(() -> !MySelfInfo.getInstance().getFavVideos().contains("3"));
		assertFalse(Store.list(user, "favVideos").toString().contains("\"3\""));
		assertEquals(R.drawable.collect_no, shadowOf(row.findViewById(R.id.mivideo_item_collect).getBackground()).getCreatedFromResId());

		// Share count taken before the click, so assertShared can find the new share row.
		int shares = store().table("shares").length();
		row.findViewById(R.id.mivideo_item_download_rl).performClick();
		assertShared(StaticVariable.webShareUrl + "video.html?videoId=3", shares);

		// a new start shows the praise that the VIDEO_ZAN table remembers
		main();
		View again = row(grid("1"), "闺蜜下午茶");
		// The remembered praise shows as a filled icon and the praise button no longer takes
		// clicks.
		assertEquals(R.drawable.zan, shadowOf(((ImageView) again.findViewById(R.id.mivideo_item_zan_img)).getDrawable()).getCreatedFromResId());
		assertFalse(again.findViewById(R.id.mivideo_item_zan).isClickable());
		assertEquals(String.valueOf(praises + 1), text(again, R.id.mivideo_item_zancount));
	}

	@Test
	public void searchResultRowsPraiseCollectAndShareAsTheGridDoes() throws Exception {
		Activity main = main();
		main.findViewById(R.id.menu_search).performClick();
		AppRunner.run(100);
		main.findViewById(R.id.ll_search_keyWord).performClick();
		EditText box = (EditText) main.findViewById(R.id.edit_search);
		box.setText("萌宠学");
		// Sending the search through the editor action starts the result screen; peek waits
		// without taking the intent, which next() then takes.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity result = AppRunner.open(next());
		ListView list = (ListView) result.findViewById(R.id.list_videoInfo);
		Wait.until(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("萌宠学才艺", text(row, R.id.tv_showVideoTitle));
		// The row's action table stays hidden until the row is tapped.
		row.findViewById(R.id.liner_isShowTable).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.liner_table).getVisibility());

		JSONObject video = store().row("videos", "videoId", "8");
		int praises = video.getInt("videoPraises");
		row.findViewById(R.id.liner_showZan).performClick();
		assertEquals(String.valueOf(praises + 1), text(row, R.id.tv_showZan));
		Wait.until(() -> video.getInt("videoPraises") == praises + 1);
		row.findViewById(R.id.liner_showCollect).performClick();
		Wait.until(() -> MySelfInfo.getInstance().getFavVideos().contains("8"));
		assertTrue(Store.list(store().users.get("1001"), "favVideos").toString().contains("\"8\""));
		row.findViewById(R.id.liner_showCollect).performClick();
		Wait.until(() -> !MySelfInfo.getInstance().getFavVideos().contains("8"));
		int shares = store().table("shares").length();
		row.findViewById(R.id.liner_showShare).performClick();
		assertShared(StaticVariable.webShareUrl + "video.html?videoId=8", shares);
	}

	@Test
	public void meenoDetailPlaysShowsHostsSharesTogglesDanmuAndHostsComments() throws Exception {
		main();
		// a second comment on the video, so that the danmu has more than one to run
		JSONArray comments = store().table("comments");
		int seeded = comments.length();
		synchronized (store()) {
			// Copies comment 5 through its JSON text, so the copy gets a new id without changing
			// the seeded comment.
			comments.put(new JSONObject(store().row("comments", "commentId", "5").toString()).put("commentId", store().nextId()));
		}
		try {
			meenoDetail();
		} finally {
			synchronized (store()) {
				// Removes every comment past the seeded count, whatever the detail checks added.
				while (comments.length() > seeded) {
					comments.remove(seeded);
				}
			}
		}
	}

	private void meenoDetail() throws Exception {
		row(grid("1"), "街头美食探店").findViewById(R.id.mivideo_item_img).performClick();
		Intent intent = next();
		assertEquals(MiVideoDetailByMeenoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("videoid"));
		FragmentActivity detail = (FragmentActivity) AppRunner.open(intent);
		// A guest's name appearing shows that the video's details have come back.
		Wait.until(() -> AppRunner.texts(detail).contains("嘉宾婷婷"));
		List<String> texts = AppRunner.texts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("街头美食探店", "2016-03-20 10:00:00发表",
				"跟着主持人走遍老街小巷，尝遍地道美食", "主持人小美", "嘉宾阿杰")));
		// The fragment below the player lists comments for the video, with type "1" and matchId
		// "1".
		Fragment comments = detail.getSupportFragmentManager().findFragmentById(R.id.detail_under_video_player_meenovideoview);
		assertTrue(comments instanceof CommentFragment);
		assertEquals("1", comments.getArguments().getString("type"));
		assertEquals("1", comments.getArguments().getString("matchId"));

		JSONObject video = store().row("videos", "videoId", "1");
		int plays = video.getInt("videoPlays");
		// The play button gets its listener only once the play address is ready.
		Wait.until(() -> detail.findViewById(R.id.video_detail_videoplay_meenovideoview).hasOnClickListeners());
		detail.findViewById(R.id.video_detail_videoplay_meenovideoview).performClick();
		// Playing counts one play on the backend and plays the file the backend serves.
		Wait.until(() -> video.getInt("videoPlays") == plays + 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.meeno_videoview_container).getVisibility());
		String path = shadowOf((VideoView) detail.findViewById(R.id.meeno_videoview)).getVideoPath();
		assertEquals(Backend.start().url + "files/video/1.mp4", path);
		assertTrue(store().file("video/1.mp4") != null);

		JSONObject host = store().row("guestHosts", "guestHostId", "1");
		int access = host.getInt("accessNum");
		// Tapping the first host opens a web page at the host's page address and counts one access
		// on the backend.
		detail.findViewById(R.id.host_guest_container_one).performClick();
		Intent weibo = next();
		assertEquals(WeiBoActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(Backend.start().url + "files/host/1.html", weibo.getStringExtra("weibourl"));
		WebView web = (WebView) AppRunner.open(weibo).findViewById(R.id.webView_web);
		assertEquals(weibo.getStringExtra("weibourl"), shadowOf(web).getLastLoadedUrl());
		Wait.until(() -> host.getInt("accessNum") == access + 1);

		int shares = store().table("shares").length();
		detail.findViewById(R.id.detail_title_right_outside).performClick();
		assertShared(StaticVariable.webShareUrl + "video.html?videoId=1", shares);

		// the comments run as danmu; the title's danmu button turns them off and on again
		ViewGroup danmu = (ViewGroup) detail.findViewById(R.id.tanmu_container);
		// The seeded comment and its copy make two danmu entries.
		Wait.until(() -> danmu.getChildCount() == 2);
		detail.findViewById(R.id.detail_title_middle_outside).performClick();
		assertEquals(View.INVISIBLE, danmu.getVisibility());
		detail.findViewById(R.id.detail_title_middle_outside).performClick();
		assertEquals(View.VISIBLE, danmu.getVisibility());

		// the sort tabs of the page above the comments
		TextView hot = (TextView) detail.findViewById(R.id.detail_video_comment_hotest);
		hot.performClick();
		// The hot tab takes the 0xffef2748 colour while the newest tab keeps 0xff666666.
		assertEquals(0xffef2748, hot.getCurrentTextColor());
		assertEquals(0xff666666, ((TextView) detail.findViewById(R.id.detail_video_comment_newest)).getCurrentTextColor());

		// a comment sent below the video counts on the page
		TextView count = (TextView) detail.findViewById(R.id.detail_video_comment_count);
		int before = Integer.parseInt(count.getText().toString());
		((TextView) detail.findViewById(R.id.editText_comment)).setText("好看");
		detail.findViewById(R.id.linear_commit).performClick();
		Wait.until(() -> count.getText().toString().equals(String.valueOf(before + 1)));
		// A sent comment raises the count on the page and sets the static isNeedRefresh flag.
		assertTrue(MiVideoDetailByMeenoActivity.isNeedRefresh);
		((TextView) detail.findViewById(R.id.editText_comment)).setText("再看");
		detail.findViewById(R.id.linear_commit).performClick();
		Wait.until(() -> count.getText().toString().equals(String.valueOf(before + 2)));
	}

	@Test
	public void youkuDetailPlaysFromThePromotedPager() throws Exception {
		main();
		ViewPager promoted = (ViewPager) grid("1").findViewById(R.id.mivideo_recommend_container);
		View page = null;
		// Finds the pager's laid-out page whose tag is the VideoInfo of video 2; the last match
		// wins.
		for (int i = 0; i < promoted.getChildCount(); i++) {
			Object tag = promoted.getChildAt(i).getTag();
			if (tag != null && "2".equals(((VideoInfo) tag).getVideoId())) {
				page = promoted.getChildAt(i);
			}
		}
		page.findViewById(R.id.imgView).performClick();
		Intent intent = next();
		assertEquals(MiVideoDetailByYoukuSDKActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = AppRunner.open(intent);
		Wait.until(() -> AppRunner.texts(detail).contains("两天一夜的海边旅行，省钱又好玩"));
		// This detail has no host and guest pager.
		assertEquals(View.GONE, detail.findViewById(R.id.underplayer_guest_host).getVisibility());
		JSONObject video = store().row("videos", "videoId", "2");
		int plays = video.getInt("videoPlays");
		detail.findViewById(R.id.video_detail_videoplay_meenovideoview).performClick();
		Wait.until(() -> video.getInt("videoPlays") == plays + 1);
		ViewGroup player = (ViewGroup) detail.findViewById(R.id.meeno_videoview_container);
		// The player is the container's last child, and the VideoView inside it gets the backend's
		// file address.
		assertTrue(player.getChildAt(player.getChildCount() - 1) instanceof YoukuPlayerView);
		VideoView view = (VideoView) ((ViewGroup) player.getChildAt(player.getChildCount() - 1)).getChildAt(0);
		assertEquals(Backend.start().url + "files/video/2.mp4", shadowOf(view).getVideoURIString());
	}

	// --- the rules they rest on ---

	@Test
	public void loggedOutRowsShowLargeCountsShortAndCollectAsksForTheLogin() throws Exception {
		List<String> added = addVideos("2", 1);
		JSONObject video = store().row("videos", "videoId", added.get(0));
		// Counts as text: 15000 shows as "1.5万", 12000 as "1.2万", and 99 as "99+".
		video.put("videoPlays", "15000").put("videoComments", "12000").put("videoPraises", "99");
		try {
			SPUtil.saveboolean("first_launch", false);
			// Starts without keeping a login, so the app runs logged out.
			main(false);
			View row = row(grid("2"), "新视频1");
			assertEquals("1.5万", text(row, R.id.mivideo_item_watch));
			assertEquals("1.2万", text(row, R.id.mivideo_item_comment));
			assertEquals("99+", text(row, R.id.mivideo_item_zancount));
			row.findViewById(R.id.mivideo_item_zan).performClick();
			// A praise while logged out still reaches the backend (99 becomes 100) but the row
			// keeps "99+".
			assertEquals("99+", text(row, R.id.mivideo_item_zancount));
			Wait.until(() -> video.getInt("videoPraises") == 100);

			// this device's voice has passed, so the gate sends it to the login
			String device = StaticVariable.DEVICE_ID == null ? "" : StaticVariable.DEVICE_ID;
			// Keeps the device's earlier voice status, or null when no row exists, so the finally
			// block can restore it.
			JSONObject voice = store().row("voices", "deviceId", device);
			String status = voice == null ? null : voice.getString("status");
			synchronized (store()) {
				if (voice == null) {
					voice = new JSONObject().put("deviceId", device);
					store().table("voices").put(voice);
				}
				voice.put("status", "1");
			}
			try {
				row.findViewById(R.id.mivideo_item_collect_rl).performClick();
				// next() gives null while nothing has started, and the lambda then waits on; other
				// started screens are skipped.
				Wait.until(() -> {
					Intent i = next();
					return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
				});
				assertTrue(MySelfInfo.getInstance().getFavVideos().isEmpty());
			} finally {
				synchronized (store()) {
					if (status == null) {
						// A row the test created was appended last, so removing the last row
						// removes it.
						store().table("voices").remove(store().table("voices").length() - 1);
					} else {
						voice.put("status", status);
					}
				}
			}
		} finally {
			removeVideos(added);
		}
	}

	@Test
	public void theVideoTabShowsItsVideosAgainWhenRecreated() throws Exception {
		// Recreates the main activity and waits until the tab shows its labels and videos again.
		Activity main = AppRunner.recreate(main());
		AppRunner.run(300);
		Wait.until(() -> AppRunner.texts(main).containsAll(Arrays.asList("热门", "街头美食探店", "闺蜜下午茶")));
	}

	@Test
	public void theTabHeaderShowsOnePromotedVideoWithoutDotsAndNoneWithoutAPager() throws Exception {
		List<String> one = addVideos("3", 2);
		List<String> none = addVideos("4", 1);
		// Tab "3" gets two videos with one promoted, tab "4" one video with none promoted; both
		// tabs are added to the tab table.
		store().row("videos", "videoId", one.get(0)).put("isPromoteVideo", "1");
		synchronized (store()) {
			store().table("videoTabs").put(new JSONObject().put("tabId", "3").put("name", "一个推荐").put("tabPos", "3"))
					.put(new JSONObject().put("tabId", "4").put("name", "没有推荐").put("tabPos", "4"));
		}
		try {
			Activity main = main();
			ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mivideo_tab_container);
			tabs.getChildAt(2).performClick();
			tabs.getChildAt(3).performClick();
			// Clicking the new tab headers builds their pages; the wait needs both grids and tab
			// "4"'s adapter filled.
			Wait.until(() -> grid("3") != null && grid("4") != null && grid("4").getAdapter().getCount() == 1);
			AppRunner.run(100);
			ViewPager pager = (ViewPager) grid("3").findViewById(R.id.mivideo_recommend_container);
			// One promoted video gives a one-page pager with the single round mark and no page
			// count.
			assertEquals(1, pager.getAdapter().getCount());
			assertEquals(View.VISIBLE, grid("3").findViewById(R.id.single_pic_bottom_round).getVisibility());
			assertEquals(View.GONE, grid("3").findViewById(R.id.mivideo_recommend_count_container).getVisibility());
			assertEquals(2, items(grid("3")));
			// With no promoted video the header has no pager at all.
			assertEquals(null, grid("4").findViewById(R.id.mivideo_recommend_container));
		} finally {
			removeVideos(one);
			removeVideos(none);
			synchronized (store()) {
				JSONArray t = store().table("videoTabs");
				// Removes the two tabs appended above.
				t.remove(t.length() - 1);
				t.remove(t.length() - 1);
			}
		}
	}

	@Test
	public void thePlayAddressNeedsTheIqiyiAccountThatTheVideoNames() throws Exception {
		// With only account "2", video 3's play address fails with a toast and the play button
		// gets no listener; adding account "1" lets it load.
		StaticVariable.aiqiyiList = accounts("2");
		Activity detail = detail("3");
		Wait.until(() -> "获取视频地址失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.findViewById(R.id.video_detail_videoplay_meenovideoview).hasOnClickListeners());

		StaticVariable.aiqiyiList = accounts("2", "1");
		Activity other = detail("3");
		Wait.until(() -> other.findViewById(R.id.video_detail_videoplay_meenovideoview).hasOnClickListeners());
	}

	@Test
	public void hostsAndGuestsShowThreeToAPage() throws Exception {
		StaticVariable.aiqiyiList = accounts("1");
		List<String> added = addVideos("1", 1);
		// Hosts 1 and 2 plus guests 3 and 1 make four entries, which at three to a page fill two
		// pages.
		store().row("videos", "videoId", added.get(0)).put("videoHosts", new JSONObject().put("vars", new JSONArray("['1','2']")))
				.put("videoGuests", new JSONObject().put("vars", new JSONArray("['3','1']")));
		try {
			Activity detail = detail(added.get(0));
			// the pager is in the page below the player, which the detail adds when the video's details come
			Wait.until(() -> detail.findViewById(R.id.underplayer_guest_host) != null);
			ViewPager pager = (ViewPager) detail.findViewById(R.id.underplayer_guest_host);
			Wait.until(() -> pager.getAdapter().getCount() == 2);
			AppRunner.run(100);
			assertEquals(View.VISIBLE, detail.findViewById(R.id.underplayer_guest_host_count).getVisibility());
			List<String> first = AppRunner.texts(detail);
			// Person 1 is both host and guest, so that name shows twice.
			assertEquals(2, count(first, "主持人小美"));
			assertTrue(first.contains("嘉宾阿杰"));
			assertTrue(first.contains("嘉宾婷婷"));
		} finally {
			removeVideos(added);
		}
	}

	@Test
	public void thePageBelowThePlayerShowsAgainWhenRecreated() throws Exception {
		StaticVariable.aiqiyiList = accounts("1");
		Activity detail = detail("1");
		Wait.until(() -> AppRunner.texts(detail).contains("嘉宾婷婷"));
		// Hosts the fragment below the player in a plain FragmentActivity, built from the detail's
		// info field, then recreates that activity.
		FragmentActivity host = (FragmentActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new MiVideoUnderPlayerFragment((VideoAllInfo) AppRunner.field(detail, "info"))).commitNow();
		Activity again = AppRunner.recreate(host);
		AppRunner.run(300);
		Wait.until(() -> AppRunner.texts(again).containsAll(Arrays.asList("街头美食探店", "主持人小美", "嘉宾婷婷")));
	}

	// --- helpers ---

	/** The detail opened without the start, so the smileys of its comment bar are loaded here as the start does. */
	private static Activity detail(String videoId) throws Exception {
		SmileUtils.initSmile(RuntimeEnvironment.getApplication());
		// Opens the detail directly with the video id as the "videoid" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiVideoDetailByMeenoActivity.class).putExtra("videoid", videoId);
		return AppRunner.open(intent);
	}

	private static List<AiqiyiAccountInfo> accounts(String... ids) throws Exception {
		List<AiqiyiAccountInfo> list = new ArrayList<AiqiyiAccountInfo>();
		for (String id : ids) {
			AiqiyiAccountInfo a = new AiqiyiAccountInfo();
			// Each account is parsed from JSON with the given id, appKey "key" plus id and
			// appSecret "secret" plus id.
			a.ParseData(new JSONObject().put("id", id).put("appKey", "key" + id).put("appSecret", "secret" + id));
			list.add(a);
		}
		return list;
	}

	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}


	private static Activity main() throws Exception {
		return main(true);
	}

	private static Activity main(boolean login) throws Exception {
		if (login) {
			// Keeps a login for user 1001 only when asked; MySelfInfo is reset either way.
			AppRunner.storeLogin("13800000000", "123456");
		}
		MySelfInfo.setInstance(null);
		AppRunner app = new AppRunner();
		app.quietMs = 1500;
		// Clears the static fragment list, so page() finds only this start's tab fragments.
		MiVideoListFragment.listForFrag.clear();
		Activity main = app.start();
		// Waits until tabs "1" and "2" both show at least one video.
		Wait.until(() -> items(grid("1")) > 0 && items(grid("2")) > 0);
		return main;
	}

	private static MiVideoListItemFragment page(String type) {
		// Gives the first tab fragment registered under the type, or null.
		for (Map<String, MiVideoListItemFragment> m : MiVideoListFragment.listForFrag) {
			if (m.containsKey(type)) {
				return m.get(type);
			}
		}
		return null;
	}

	private static GridView grid(String type) {
		MiVideoListItemFragment f = page(type);
		// Null until the fragment and its list view exist, which lets a caller poll with
		// Wait.until.
		return f == null || f.refreshListView == null ? null : f.refreshListView.getListview();
	}

	/** Videos in the grid (its adapter also counts the header's two cells). */
	private static int items(GridView grid) {
		// Two cells of the adapter belong to the header, so an adapter count of 6 means 4 videos;
		// a missing grid or adapter counts 0.
		return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getCount() - 2;
	}

	private static List<String> titles(GridView grid) throws Exception {
		// Lets pending layout run first; only rows laid out as child views are read.
		AppRunner.run(50);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.mivideo_item_title);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** The grid row showing the video named name. */
	private static View row(GridView grid, String name) throws Exception {
		AppRunner.run(50);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.mivideo_item_title);
			if (t != null && t.getText().toString().equals(name)) {
				return grid.getChildAt(i);
			}
		}
		// Fails the test when no laid-out row shows that title.
		throw new AssertionError("no row " + name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent next() {
		// Takes the next started intent without waiting; gives null when nothing has started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The share screen got the video page's address, and the share was counted for the user. */
	private static void assertShared(String url, int sharesBefore) throws Exception {
		// Sharing starts a chooser that wraps the SEND intent, whose text ends in a space and the
		// page address.
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + url));
		Wait.until(() -> store().table("shares").length() == sharesBefore + 1);
		// The new share row sits at index sharesBefore and belongs to user 1001.
		assertEquals("1001", store().table("shares").getJSONObject(sharesBefore).getString("userId"));
	}

	/** A finger drag of dy pixels over the pull-to-refresh container of the grid. */
	private static void drag(GridView grid, int dy) throws Exception {
		// The drag goes to the grid's parent, the pull-to-refresh container, starting at its
		// centre.
		View v = (View) grid.getParent();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of dy/10, 10 ms apart, then the release at dy after 120 ms; for dy 300 the
		// finger moves 30, 60, up to 300 px down.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		AppRunner.run(50);
	}

	/** n new videos of a tab, after the seeded ones; their ids. */
	private static List<String> addVideos(String type, int n) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= n; i++) {
			// Video 3 is copied through its JSON text as a template, then given a new id, the tab,
			// a numbered name and no promotion.
			JSONObject v = new JSONObject(store().row("videos", "videoId", "3").toString());
			String id = store().nextId();
			v.put("videoId", id).put("videoType", type).put("videoName", "新视频" + i).put("isPromoteVideo", "0");
			synchronized (store()) {
				store().table("videos").put(v);
			}
			ids.add(id);
		}
		return ids;
	}

	private static void removeVideos(List<String> ids) throws Exception {
		synchronized (store()) {
			JSONArray t = store().table("videos");
			// Walks backwards so each removal leaves the rows still to be checked at their
			// indices.
			for (int i = t.length() - 1; i >= 0; i--) {
				if (ids.contains(t.getJSONObject(i).getString("videoId"))) {
					t.remove(i);
				}
			}
		}
	}
}
