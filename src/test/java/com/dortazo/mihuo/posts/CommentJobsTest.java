/*
 * Robolectric tests of the comment section on a friends' post detail screen, run on a tall screen
 * against a local backend started once per class. Each test clicks real views and uses Wait.until
 * to poll for asynchronous results. It then checks three things: the list rows, the toasts, and
 * the backend JSON tables, which are read as live objects through Posts.table and Posts.row. The
 * second test first prepares a smiley pack on the device storage and in the local download
 * database, so that large smileys come from the pack, from the server or from the cache.
 */
package com.dortazo.mihuo.posts;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.dao.CommentDao;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.dao.HmDatabaseManager;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.TakePhotoHelp;
import com.velbetix.demo.image.ImagePagerActivity;
import com.velbetix.demo.image.ShowGifActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import backend.Backend;
import backend.Store;

/** On a tall screen, so that the comment list holds all its rows without recycling them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommentJobsTest {

	/**
	 * Runs once before any test. Both tests then read and change the same backend tables.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Sends text from the comment bar. */
	private static void send(Activity detail, String text) {
		((EditText) detail.findViewById(R.id.editText_comment)).setText(text);
		// The commit container sends whatever the edit field holds: a comment, or a reply once a
		// row's reply button has been chosen.
		detail.findViewById(R.id.linear_commit).performClick();
	}

	/**
	 * Returns the final entry of a backend table. The assertions treat it as the row the latest
	 * send has just added.
	 */
	private static JSONObject last(String table) throws Exception {
		JSONArray t = Posts.table(table);
		return t.getJSONObject(t.length() - 1);
	}

	@Test
	public void commentsShowRepliesTakeVotesAndArePublished() throws Exception {
		final Activity detail = Posts.friendsPost(Posts.postsTab(), "今天的晚饭");
		// The rows are read through row(c, n), and the tall screen keeps each of them bound while
		// the test holds it.
		final ListView c = Posts.loaded(detail.getWindow().getDecorView(), 4);
		// The title marker arrives asynchronously. Row 1 shows it, while row 3 must have it GONE.
		Wait.until(() -> row(c, 1).findViewById(R.id.textView_title_show).getVisibility() == View.VISIBLE);
		View first = row(c, 1);
		assertEquals("阿活", text(first, R.id.textView_nickname));
		assertEquals("匿名", text(row(c, 2), R.id.textView_nickname));
		assertEquals(View.GONE, row(c, 3).findViewById(R.id.textView_title_show).getVisibility());
		// the replies to a comment, then the replies to a reply
		first.findViewById(R.id.linear_padding).performClick();
		// The reply list is nested inside the comment row itself, and a reply row nests its own
		// list the same way.
		final ViewGroup replies = (ViewGroup) first.findViewById(R.id.listView_comment);
		Wait.until(() -> replies.getChildCount() == 1);
		View reply = replies.getChildAt(0);
		assertEquals("小蜜", text(reply, R.id.textView_nickname));
		reply.findViewById(R.id.linear_padding).performClick();
		ViewGroup nested = (ViewGroup) reply.findViewById(R.id.listView_comment);
		assertEquals(1, nested.getChildCount());
		assertEquals("好呀，说定了", text(nested.getChildAt(0), R.id.textView_content));
		// votes: a reply praised, a comment praised (then refused criticism), another criticised
		final JSONObject r1 = row("replies", "replyId", "1"), c2 = row("comments", "commentId", "2"),
				c3 = row("comments", "commentId", "3");
		// The counts are captured before clicking, so the wait compares each one against its old
		// value plus one, not against seeded numbers.
		final int r1p = r1.getInt("praises"), c2p = c2.getInt("praises"), c3c = c3.getInt("criticizes");
		// The check icon opens a row's action bar (linear_talk_show), and ding then praises.
		reply.findViewById(R.id.imageView_check).performClick();
		reply.findViewById(R.id.imageView_ding).performClick();
		View row3 = row(c, 3);
		row3.findViewById(R.id.imageView_check).performClick();
		assertEquals(View.VISIBLE, row3.findViewById(R.id.linear_talk_show).getVisibility());
		row3.findViewById(R.id.imageView_ding).performClick();
		// Row 3 was just praised, so criticising it is refused with a toast and its criticize
		// count must not move.
		row(c, 3).findViewById(R.id.imageView_cai).performClick();
		assertEquals("亲已经赞过啦!", ShadowToast.getTextOfLatestToast());
		row(c, 2).findViewById(R.id.imageView_check).performClick();
		row(c, 2).findViewById(R.id.imageView_cai).performClick();
		// The r1, c2 and c3 objects are the backend's own rows, so the wait sees the server-side
		// increments as they land.
		Wait.until(() -> r1.getInt("praises") == r1p + 1 && c2.getInt("praises") == c2p + 1 && c3.getInt("criticizes") == c3c + 1);
		assertEquals(3, ((CommentDao) DatabaseManager.getDAO("comment_db")).searchAllComment("2").size());
		// an empty comment is refused; a new one goes in after the recommended one and counts on the post
		send(detail, "  ");
		assertEquals("亲！你还没写呢", ShadowToast.getTextOfLatestToast());
		final JSONObject post = row("posts", "postId", "11");
		final int comments = post.getInt("postComments");
		send(detail, "我也想吃");
		Wait.until(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我也想吃", new JSONObject(last("comments").getString("commentInfo")).getString("content"));
		assertEquals(comments + 1, post.getInt("postComments"));
		assertEquals(String.valueOf(comments + 1), text(detail.getWindow().getDecorView(), R.id.commoncontent_comment_count));
		// The new comment takes row 2, just below the first comment at row 1.
		assertEquals("我也想吃", text(row(c, 2), R.id.textView_content));
		// a reply to a comment, then an anonymous comment
		row(c, 4).findViewById(R.id.imageView_check).performClick();
		// The reply button makes the next send a reply to comment 2 instead of a new comment.
		row(c, 4).findViewById(R.id.textView_replay).performClick();
		send(detail, "照片拍得真好");
		Wait.until(() -> "回复成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The reply is expected under commentId "2" with matchReplyId "0".
		assertEquals("2 0", last("replies").getString("commentId") + " " + last("replies").getString("matchReplyId"));
		row(c, 2).findViewById(R.id.imageView_check).performClick();
		// Turning on anonymity before sending stores the comment with isHide "1" and shows it as
		// 匿名.
		detail.findViewById(R.id.imageView_anonymity).performClick();
		send(detail, "悄悄说一句");
		Wait.until(() -> "悄悄说一句".equals(text(row(c, 2), R.id.textView_content)));
		assertEquals("匿名", text(row(c, 2), R.id.textView_nickname));
		assertEquals("1", last("comments").getString("isHide"));
		// The counter has risen by three since the first send: one comment, one reply and one
		// anonymous comment. So replies count on the post too.
		assertEquals(String.valueOf(comments + 3), text(detail.getWindow().getDecorView(), R.id.commoncontent_comment_count));
		// a comment's share and author; the sort tabs load the list again
		View last = row(c, c.getCount() - 1);
		assertEquals("明星甲", text(last, R.id.textView_nickname));
		last.findViewById(R.id.textView_share).performClick();
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(Posts.shared().endsWith("userPost.html?postId=11"));
		last.findViewById(R.id.nickname_Icon).performClick();
		assertEquals("101", Posts.started().getStringExtra("userId"));
		// The row count is kept so the reload after the hot tab can be compared against it.
		final int rows = c.getCount();
		TextView hot = (TextView) detail.findViewById(R.id.detail_video_comment_hotest);
		hot.performClick();
		// 0xffef2748 is the text colour of the selected sort tab.
		assertEquals(0xffef2748, hot.getCurrentTextColor());
		Wait.until(() -> c.getCount() == rows && row(c, 1).findViewById(R.id.textView_title_show).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pictureAndBigSmileyCommentsAreSentAndOpenTheViewers() throws Exception {
		// pack smile2 downloaded by 1001, less one large picture; nothing cached
		File big = new File("/sdcard/蜜活/smile/big_smile"), cache = new File("/sdcard/蜜活/cache/smile2");
		ZipFile zip = new ZipFile(new File(Store.DATA, "files/smile2/expression.zip"));
		for (ZipEntry e : Collections.list(zip.entries())) {
			File f = new File(big, e.getName());
			f.getParentFile().mkdirs();
			Files.copy(zip.getInputStream(e), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		zip.close();
		new File(big, "smile2/2_b.gif").delete();
		// listFiles returns null when the cache folder does not exist, so an empty array is used
		// instead.
		for (File f : cache.listFiles() == null ? new File[0] : cache.listFiles()) {
			f.delete();
		}
		// The database manager must exist before getDAO can hand out the down_db DAO. Its table is
		// wiped so only the two pack records below are present.
		HmDatabaseManager.createInstance(RuntimeEnvironment.getApplication());
		DownInfoDao packs = (DownInfoDao) DatabaseManager.getDAO("down_db");
		packs.open().delete("down_db", null, null);
		packs.insertSmile("2", "", "smile2", "png", "gif", "smile2", "1002");
		packs.insertSmile("2", "", "smile2", "png", "gif", "smile2", "1001");
		// initSmile reads the pack records just inserted, so it must run after them.
		SmileUtils.initSmile(RuntimeEnvironment.getApplication());
		Activity detail = Posts.friendsPost(Posts.postsTab(), "今天的晚饭");
		final ListView c = Posts.loaded(detail.getWindow().getDecorView(), 4);
		// a picture from the album
		detail.findViewById(R.id.imageView_openPic).performClick();
		detail.findViewById(R.id.imageView_album).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The picture file is put at the PHOTO_IMAGE path before the result is delivered, because
		// the activity reads it from there.
		Posts.picture(TakePhotoHelp.PHOTO_IMAGE);
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent());
		Wait.until(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject info = new JSONObject(last("comments").getString("commentInfo"));
		// A picture comment has type "2", and its content is the URL of the uploaded file.
		assertEquals("2", info.getString("type"));
		String url = info.getString("content");
		assertTrue(url.startsWith(Backend.start().url + "files/upload/"));
		// the first large smiley of the pack's tab in the panel
		ShadowToast.reset();
		detail.findViewById(R.id.imageView_feeling).performClick();
		AdapterView<?> tabs = (AdapterView<?>) detail.findViewById(R.id.horizontalListView_smile);
		assertEquals(2, tabs.getAdapter().getCount());
		tabs.performItemClick(null, 1, 1);
		// Runs the main looper for 50 ms so the pager builds the chosen tab's first page.
		AppRunner.run(50);
		GridView grid = (GridView) ((ViewPager) detail.findViewById(R.id.viewpager_smile)).getChildAt(0).findViewById(R.id.fixGridView_smile);
		assertEquals(4, grid.getCount());
		grid.performItemClick(null, 0, 0);
		Wait.until(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
		// For a big smiley, content is itself a JSON string holding icon_url and big_type.
		info = new JSONObject(new JSONObject(last("comments").getString("commentInfo")).getString("content"));
		assertEquals("smile2/1 gif", info.getString("icon_url") + " " + info.getString("big_type"));
		// the picture opens in the picture pager
		row(c, 3).findViewById(R.id.imageView_show_icon).performClick();
		Activity pager = Posts.open(ImagePagerActivity.class);
		assertEquals(url, pager.getIntent().getStringArrayExtra("url")[0]);
		assertEquals("1/1", text(pager.getWindow().getDecorView(), R.id.indicator));
		// large smileys: from the pack, then downloaded, then from the cache
		row(c, 2).findViewById(R.id.imageView_show_icon).performClick();
		Activity gif = Posts.open(ShowGifActivity.class);
		assertEquals("smile2/1_b.gif", gif.getIntent().getStringExtra("url"));
		assertTrue(gif.findViewById(R.id.image2).getBackground() != null);
		// 1_b.gif came from the pack copy, so nothing was written to the cache.
		assertTrue(!new File(cache, "1_b.gif").exists() && !new File(cache, "2_b.gif").exists());
		// 2_b.gif is missing from the pack. The first pass downloads it into the cache and the
		// second pass finds it there.
		for (int i = 0; i < 2; i++) {
			row(c, c.getCount() - 2).findViewById(R.id.imageView_show_icon).performClick();
			final Activity gif2 = Posts.open(ShowGifActivity.class);
			Wait.until(() -> gif2.findViewById(R.id.image2).getBackground() != null);
			assertTrue(new File(cache, "2_b.gif").exists());
		}
		// a GIF that the server lacks: the viewer stays open without a picture
		final Activity none = AppRunner.open(new Intent(gif.getIntent()).putExtra("url", "smile2/9_b.gif"));
		Wait.until(() -> none.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(!none.isFinishing() && none.findViewById(R.id.image2).getBackground() == null);
	}
}
