/*
 * Exercises user 1002's profile screen and the screens it opens: name, signature, birthday,
 * marital status, city, the two secrecy switches, avatar upload, password change and log out. Each
 * test first resets the profile fields in the backend store through profile, which then logs in,
 * opens the my tab and follows the avatar to the profile screen. Changes are checked in the store,
 * in the cached MySelfInfo, and in the first test also on a freshly opened profile screen. The
 * My.Users rule restores the seed users afterwards.
 */
package com.dortazo.mihuo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.ChangeUserNameActivity;
import com.dortazo.mihuo.activity.mimy.MySelfDataActivity;
import com.dortazo.mihuo.activity.user.FindPWDActivity;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.TakePhotoHelp;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Rule
	public final My.Users users = new My.Users();

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Sets known starting values so that the name, birthday and switch states do not depend on
	 * earlier tests, then returns the activity the avatar click started.
	 */
	private static Activity profile(JSONObject me) throws Exception {
		me.put("nickName", "阿活").put("note", "").put("birthDay", "19900101").put("maritalStatus", "0").put("cityInfo", "")
				.put("showBirthDay", "1").put("showCityInfo", "1").put("smallIcon", "");
		MiYuActivity main = My.myTab("13900000000", "654321");
		main.findViewById(R.id.imageView_icon).performClick();
		return My.next();
	}

	@Test
	public void profileEditsNameSignatureBirthdayStatusCityAndSwitches() throws Exception {
		JSONObject me = My.user("1002");
		Activity data = profile(me);
		assertEquals(MySelfDataActivity.class, data.getClass());

		data.findViewById(R.id.rl_changeUserName).performClick();
		Activity a = My.next();
		((EditText) a.findViewById(R.id.editText_chageUserName)).setText("新名字");
		// A saved name is written to the store and closes the name screen.
		a.findViewById(R.id.btn_saveName).performClick();
		assertEquals("修改成功", My.toast());
		assertEquals("新名字", me.getString("nickName"));
		assertTrue(a.isFinishing());

		data.findViewById(R.id.rl_changeSelfPersonalityName).performClick();
		a = My.next();
		((EditText) a.findViewById(R.id.et_changePersonality)).setText("今天也要开心");
		a.findViewById(R.id.btn_savePersonality).performClick();
		assertEquals("修改成功", My.toast());

		data.findViewById(R.id.rl_changeBirthday).performClick();
		a = My.next();
		((DatePicker) a.findViewById(R.id.datepicker)).updateDate(1995, 2, 5);
		assertEquals("双鱼座", ((TextView) a.findViewById(R.id.tv_chooseXZ)).getText().toString());
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1995) + "岁", ((TextView) a.findViewById(R.id.tv_chooseAge)).getText().toString());
		a.findViewById(R.id.btn_complete).performClick();
		assertEquals("修改成功", My.toast());
		assertEquals("19950305", me.getString("birthDay"));

		data.findViewById(R.id.rl_chooseMaritalStatus).performClick();
		a = My.next();
		a.findViewById(R.id.Liner_alredyMarry).performClick();
		assertEquals("修改成功", My.toast());

		data.findViewById(R.id.rl_chooseCity).performClick();
		a = My.next();
		// Province row 1 offers two cities; city row 1 and then area row 0 give the stored city
		// text.
		My.clickRow((ListView) a.findViewById(R.id.listView_chooseProvince), 1);
		assertEquals(2, ((ListView) a.findViewById(R.id.listView_chooseCity)).getCount());
		My.clickRow((ListView) a.findViewById(R.id.listView_chooseCity), 1);
		My.clickRow((ListView) a.findViewById(R.id.listView_chooseArea), 0);
		assertEquals("修改成功", My.toast());
		assertEquals("广东深圳南山区", me.getString("cityInfo"));

		// the switches are 保密: on for "1", which others see as hidden
		for (int id : new int[] { R.id.iv_secretBirthday, R.id.iv_selfCityId }) {
			// Each switch's label is the sibling directly after it in the same row.
			ViewGroup row = (ViewGroup) data.findViewById(id).getParent();
			assertEquals("保密", ((TextView) row.getChildAt(row.indexOfChild(data.findViewById(id)) + 1)).getText().toString());
		}
		// Clicking each switch turns it off; waiting on MySelfInfo confirms the reply was applied
		// before the next click.
		data.findViewById(R.id.iv_secretBirthday).performClick();
		Wait.until(() -> MySelfInfo.getInstance().getShowBirthDay().equals("0"));
		data.findViewById(R.id.iv_selfCityId).performClick();
		Wait.until(() -> MySelfInfo.getInstance().getShowCityInfo().equals("0"));
		assertEquals("0", me.getString("showBirthDay"));

		// A new profile screen must show every saved value, including the marital status chosen
		// above.
		Activity again = AppRunner.open(new Intent(data, MySelfDataActivity.class));
		for (String shown : new String[] { "今天也要开心", "1995年03月05日", "双鱼座", "人妻", "广东深圳南山区" }) {
			assertTrue(shown, AppRunner.texts(again).contains(shown));
		}
	}

	@Test
	public void avatarUploadsPasswordAndLogOut() throws Exception {
		JSONObject me = My.user("1002");
		Activity data = profile(me);
		data.findViewById(R.id.iv_selfIcon).performClick();
		My.popup().findViewById(R.id.tv_photoAlbum).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Writes a three-byte file where TakePhotoHelp.PHOTO_IMAGE points, creating its folder
		// first, so the picked result has an image to upload.
		new File(TakePhotoHelp.PHOTO_IMAGE).getParentFile().mkdirs();
		Files.write(new File(TakePhotoHelp.PHOTO_IMAGE).toPath(), new byte[] { 1, 2, 3 });
		// Delivers RESULT_OK for the pick request with an empty intent. The upload then sets
		// smallIcon to an address under the backend's files/upload/ path, and MySelfInfo must end
		// up with the same address.
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent());
		Wait.until(() -> me.getString("smallIcon").length() > 0);
		assertTrue(me.getString("smallIcon").startsWith(Backend.start().url + "files/upload/"));
		Wait.until(() -> MySelfInfo.getInstance().getSmallIcon().equals(me.getString("smallIcon")));

		data.findViewById(R.id.rl_change_Password).performClick();
		// The password row starts FindPWDActivity with type "change"; the intent is only
		// inspected, not opened.
		Intent pw = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FindPWDActivity.class.getName(), pw.getComponent().getClassName());
		assertEquals("change", pw.getStringExtra("type"));

		data.findViewById(R.id.btn_outofback).performClick();
		// Confirming the log-out popup returns to MiYuActivity and leaves MySelfInfo without data.
		My.popup().findViewById(R.id.btn_sureCancelFocusGroup).performClick();
		assertEquals(MiYuActivity.class, My.next().getClass());
		assertTrue(!MySelfInfo.getInstance().isbHasData());
	}

	@Test
	public void anEmptyNameIsRefusedAndBirthdaysArePadded() throws Exception {
		JSONObject me = My.user("1002");
		Activity data = profile(me);
		data.findViewById(R.id.rl_changeUserName).performClick();
		Activity name = My.next();
		assertEquals(ChangeUserNameActivity.class, name.getClass());
		((EditText) name.findViewById(R.id.editText_chageUserName)).setText("");
		name.findViewById(R.id.btn_saveName).performClick();
		assertEquals("您输入的用户名为空", My.toast());
		assertEquals("阿活", me.getString("nickName"));
		assertTrue(!name.isFinishing());

		// Pickers take zero-based months, and sent[i] is the stored birthday for dates[i], with
		// month and day padded to two digits. For example, {1990, 11, 5} becomes month 12, day 05,
		// giving 19901205, and {1990, 2, 5} gives 19900305.
		int[][] dates = { { 1990, 11, 25 }, { 1990, 11, 5 }, { 1990, 2, 15 }, { 1990, 2, 5 } };
		String[] sent = { "19901225", "19901205", "19900315", "19900305" };
		for (int i = 0; i < dates.length; i++) {
			data.findViewById(R.id.rl_changeBirthday).performClick();
			Activity a = My.next();
			((DatePicker) a.findViewById(R.id.datepicker)).updateDate(dates[i][0], dates[i][1], dates[i][2]);
			a.findViewById(R.id.btn_complete).performClick();
			assertEquals("修改成功", My.toast());
			assertEquals(sent[i], me.getString("birthDay"));
		}
	}
}
