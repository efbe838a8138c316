/*
 * Opens a constellation post page directly, after logging in and starting the app, and checks what
 * it shows and does. It covers the post's text, picture and comments, sharing through a chooser
 * that is recorded in the store, recreation of a hosted ConstellationFragment, and a gif picture
 * fetched into a local cache file. The posts and shares tables are copied before each test and put
 * back after it through ConstellationTabTest's helpers.
 */
package com.dortazo.mihuo.constellation;

import static com.dortazo.mihuo.AppRunner.field;
import static com.dortazo.mihuo.AppRunner.store;
import static com.dortazo.mihuo.AppRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.miconstellation.ConstellationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class ConstellationPostTest {

	private JSONObject kept;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void login() throws Exception {
		// The copy is taken before anything can change the tables.
		kept = ConstellationTabTest.keep();
		AppRunner.storeLogin("13800000000", "123456");
		AppRunner app = new AppRunner();
		// Starting with a short quiet limit brings up the main screen quickly; the page under test
		// is then opened on top of it.
		app.quietMs = 2500;
		app.start();
	}

	@After
	public void restore() throws Exception {
		ConstellationTabTest.restore(kept);
	}

	@Test
	public void postShowsItsTextPictureAndCommentsAndIsShared() throws Exception {
		CollstellationInfoActivity page = open("15");
		until(() -> text(page, R.id.tv_postInfoTitle).equals("白羊座本周运势"));
		assertEquals("本周白羊座事业运上升，适合主动出击。", text(page, R.id.tv_postInfoBody));
		// The comment count shown must match the store's value for post 15.
		assertEquals(store().row("posts", "postId", "15").getString("postComments"), text(page, R.id.tv_postAppraise));
		ViewGroup pictures = (ViewGroup) page.findViewById(R.id.viewGroup);
		assertEquals(1, pictures.getChildCount());
		// The comment list is read by reflection and loads on its own, hence the wait below.
		Object comments = field(field(page, "commentFragment"), "alllist");
		until(() -> ((List<?>) comments).size() == 1);
		assertEquals("6", ((Map<?, ?>) ((List<?>) comments).get(0)).get("commentId"));

		int shares = store().table("shares").length();
		page.findViewById(R.id.iv_share).performClick();
		// The share tap starts a chooser whose EXTRA_INTENT is the send intent. Its text is the
		// body, a space, then the post page under the Backend URL.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("本周白羊座事业运上升，适合主动出击。 " + Backend.start().url + "files/web/constellationPost.html?postId=15",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// The share is recorded in the store asynchronously, hence the wait.
		until(() -> store().table("shares").length() == shares + 1);
		page.findViewById(R.id.iv_danmu).performClick();
		page.findViewById(R.id.iv_danmu).performClick();
		// The back control must finish the page.
		page.findViewById(R.id.ll_backXZ).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void postHeaderShowsAgainWhenRecreatedBeforeItsReply() throws Exception {
		// A bare FragmentActivity hosts the fragment, so only the fragment's own loading is
		// tested.
		FragmentActivity host = (FragmentActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
		Activity again;
		// Adding the fragment and recreating the host both happen while this thread holds the
		// store's monitor. The recreated host is then expected to show the post's title and body.
		synchronized (store()) {
			host.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ConstellationFragment("15", "constellation")).commitNow();
			again = AppRunner.recreate(host);
		}
		AppRunner.run(300);
		until(() -> AppRunner.texts(again).containsAll(Arrays.asList("白羊座本周运势", "本周白羊座事业运上升，适合主动出击。")));
	}

	@Test
	public void bigSmileyGifIsDownloadedWhenInNoLocalFolder() throws Exception {
		// Deleted first, so the file can only be there afterwards if the page downloads it.
		File cached = new File("/sdcard/蜜活/cache/xz/1_b.gif");
		cached.delete();
		// Adds post 9300, a copy of post 16, whose postPics lists two pictures: one ending in gif
		// and one ending in png.
		store().table("posts").put(new JSONObject(store().row("posts", "postId", "16").toString()).put("postId", "9300")
				.put("postPics", new JSONArray().put("[\"xz\",\"1\",\"png\",\"gif\"]").put("[\"smile1\",\"3\",\"png\",\"png\"]").toString()));
		CollstellationInfoActivity page = open("9300");
		ViewGroup pictures = (ViewGroup) page.findViewById(R.id.viewGroup);
		until(() -> pictures.getChildCount() == 2);
		GifImageView gif = (GifImageView) pictures.getChildAt(0);
		// Only the first picture becomes a GifImageView; the second is a plain ImageView.
		assertTrue(!(pictures.getChildAt(1) instanceof GifImageView) && pictures.getChildAt(1) instanceof ImageView);
		until(() -> gif.getDrawable() != null);
		// Once the gif is shown, the downloaded file lies at the path deleted at the start.
		assertTrue(cached.isFile());
	}

	/**
	 * Opens the post page directly with only the postId extra.
	 */
	private static CollstellationInfoActivity open(String postId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollstellationInfoActivity.class);
		return (CollstellationInfoActivity) AppRunner.open(intent.putExtra("postId", postId));
	}

	private static String text(CollstellationInfoActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

}
