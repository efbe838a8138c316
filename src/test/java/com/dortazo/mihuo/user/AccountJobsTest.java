/*
 * Drives the app's account screens under Robolectric against an in-process backend, then checks
 * what the screens show, what the backend's Store holds and what the "login" shared preferences
 * keep. Each test opens activities through AppRunner, types into fields and clicks. Because server
 * calls answer asynchronously, tests follow started activities with UserJobs.next() and wait on
 * toasts or store values with Wait.until. appStarted resets the static login state before every
 * test so one test's login does not carry into the next. UserJobs seeds phone accounts, reads SMS
 * codes the backend logged and reads the kept login.
 */
package com.dortazo.mihuo.user;

import static com.dortazo.mihuo.user.UserJobs.login;
import static com.dortazo.mihuo.user.UserJobs.next;
import static com.dortazo.mihuo.user.UserJobs.smsCode;
import static com.dortazo.mihuo.user.UserJobs.toast;
import static com.dortazo.mihuo.user.UserJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.AboutHaiMiActivity;
import com.dortazo.mihuo.activity.mimy.ChageHaimiPassWordActivity;
import com.dortazo.mihuo.activity.user.FindPWDActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.activity.user.RegisterActivity;
import com.dortazo.mihuo.activity.user.UpdatePWDActivity;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.Backend;
import backend.Store;

/** Login, register, forgotten password, third-party sign-in, coded lock and relogin. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The backend's data store, taken again before each test; reads of its maps happen under its
	 * monitor, as user() shows.
	 */
	private Store store;

	@BeforeClass
	public static void backend() throws Exception {
		// Starts the backend before any test runs; appStarted and the helpers call Backend.start()
		// again to reach the same store.
		Backend.start();
	}

	@Before
	public void appStarted() throws Exception {
		store = Backend.start().store;
		ServerApi.init(RuntimeEnvironment.getApplication());
		// Clears the static login state (loginType, canChooseFragment, the MySelfInfo singleton)
		// so each test starts logged out in memory whatever the previous test did.
		StaticVariable.loginType = "";
		StaticVariable.canChooseFragment = false;
		MySelfInfo.setInstance(null);
	}

	private static Activity open(Class<? extends Activity> cls) throws Exception {
		return AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Gives the backend user behind an account key of the form "platform:id", such as
	 * "1:13700000001", or null when no such account exists.
	 */
	private JSONObject user(String platformAccount) throws Exception {
		synchronized (store) {
			JSONObject account = store.accounts.get(platformAccount);
			// A null result lets a test prove that a failed register created no account.
			return account == null ? null : store.users.get(account.getString("userId"));
		}
	}

	/** Types the code into the coded lock's cells. */
	private static void code(Activity a, String code) {
		EditText input = ((GridPasswordView) a.findViewById(R.id.gridPasswordView)).getInputView();
		// Empties the cells before typing, so the new code replaces any digits left from an
		// earlier attempt.
		input.setText("");
		input.setText(code);
	}

	@Test
	public void loginKeepsTheUserAndTheLoginAndAWrongPasswordShowsTheServersMessage() throws Exception {
		Activity a = open(LoginActivity.class);
		type(a, R.id.login_username, "13800000000");
		type(a, R.id.login_pwd, "000000");
		click(a, R.id.login_btn);
		// The wrong password leaves the login screen open with the server's message.
		toast("帐号或密码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.login_pwd, "123456");
		click(a, R.id.login_btn);
		toast("登录成功");
		assertTrue(a.isFinishing());
		// A successful login keeps platform "1" with the phone as platformId, and the kept token
		// maps to user 1001 in the backend's token table.
		assertEquals("1001", MySelfInfo.getInstance().getUserId());
		assertEquals("1", login("platform"));
		assertEquals("13800000000", login("platformId"));
		assertEquals("1001", store.tokens.get(login("token")));
		assertTrue(StaticVariable.canChooseFragment);
	}

	@Test
	public void registerWithTheSmsCodeMakesTheAccountAndOpensTheMainScreen() throws Exception {
		click(open(LoginActivity.class), R.id.user_register);
		// next() waits for the intent the login screen started; AppRunner.open then builds that
		// activity.
		Activity a = AppRunner.open(next());
		assertEquals(RegisterActivity.class, a.getClass());
		type(a, R.id.telephone_number, "13700000001");
		click(a, R.id.verification);
		final Button resend = (Button) a.findViewById(R.id.verification);
		// After the SMS request the code button counts down; while it shows the resend countdown
		// it must not take clicks.
		Wait.until(() -> resend.getText().toString().startsWith("重新获取("));
		assertFalse(resend.isClickable());

		// The agreement address points at a file the backend serves, so the WebView load can be
		// checked against it.
		StaticVariable.userAgreementUrl = Backend.start().url + "files/web/agreement.html";
		click(a, R.id.user_agreement);
		Intent agreement = next();
		assertEquals(StaticVariable.userAgreementUrl, agreement.getStringExtra("url"));
		// The started intent is given the agreement activity class explicitly before it is opened.
		WebView page = (WebView) AppRunner.open(agreement.setClass(a, UserAgreementActivity.class)).findViewById(R.id.webView_web);
		assertEquals(StaticVariable.userAgreementUrl, shadowOf(page).getLastLoadedUrl());

		type(a, R.id.pwd_number, "111111");
		// smsCode reads the last code the backend logged for this number, so no real SMS is
		// needed.
		type(a, R.id.verification_code, smsCode("13700000001"));
		click(a, R.id.register_btn);
		// A successful register starts the main screen, and the new account is keyed "1:" plus the
		// phone.
		assertEquals(MiYuActivity.class.getName(), next().getComponent().getClassName());
		toast("注册成功");
		JSONObject user = user("1:13700000001");
		assertEquals(user.getString("userId"), MySelfInfo.getInstance().getUserId());

		// A second register with the same, now taken, number is refused by the backend.
		click(a, R.id.register_btn);
		toast("该手机号已注册");
	}

	@Test
	public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
		// Seeds a phone account whose password the flow will replace.
		UserJobs.account("13700000002", "333333");
		click(open(LoginActivity.class), R.id.find_pwd);
		Intent find = next();
		assertEquals("zhaohui", find.getStringExtra("type"));
		Activity f = AppRunner.open(find);
		type(f, R.id.findpwd_phone_number, "13700000002");
		click(f, R.id.findpwd_next);
		Activity u = AppRunner.open(next());
		assertEquals(UpdatePWDActivity.class, u.getClass());
		// The find screen finishes once it has started the update screen.
		assertTrue(f.isFinishing());

		click(u, R.id.updatepwd_verification);
		// The code can be read from the backend only after the request has been sent, which the
		// countdown label shows.
		Wait.until(() -> ((Button) u.findViewById(R.id.updatepwd_verification)).getText().toString().startsWith("重新获取("));
		type(u, R.id.updatepwd_verification_code, smsCode("13700000002"));
		type(u, R.id.updatepwd_newpwd, "444444");
		type(u, R.id.updatepwd_agin, "444444");
		click(u, R.id.updatepwd_comform);
		toast("修改成功");
		assertTrue(u.isFinishing());
		// Logs in through AppRunner with the new password.
		AppRunner.storeLogin("13700000002", "444444");
	}

	@Test
	public void thirdPartySignInLogsInOnEachPlatform() throws Exception {
		Activity a = open(LoginActivity.class);
		click(a, R.id.qq);
		toast("登录成功");
		// A third-party account is keyed by the platform code and the platform's id, here "4:" and
		// the returned openid.
		JSONObject qq = user("4:QQSTANDINOPENID0001");
		assertEquals(qq.getString("userId"), MySelfInfo.getInstance().getUserId());
		assertEquals("4", login("platform"));
		assertEquals("QQSTANDINOPENID0001", login("platformId"));
		assertTrue(a.isFinishing());
		// Avatar and nickname reach the backend after the login, so the test waits for the stored
		// icon before reading the name.
		Wait.until(() -> qq.getString("smallIcon").endsWith("files/avatar/qq.png"));
		assertEquals("QQ用户", qq.getString("nickName"));

		// Weibo: the profile comes from the Weibo stand-in
		click(open(LoginActivity.class), R.id.sina);
		// This sign-in does not complete inside the click, so the test waits for the kept platform
		// to become "3".
		Wait.until(() -> "3".equals(login("platform")));
		assertEquals("1000000001", login("platformId"));
		JSONObject weibo = user("3:1000000001");
		assertEquals(weibo.getString("userId"), MySelfInfo.getInstance().getUserId());
		Wait.until(() -> weibo.getString("smallIcon").endsWith("files/avatar/weibo.png"));
		assertEquals("微博用户", weibo.getString("nickName"));

		// WeChat: the stand-in answers into WXEntryActivity, which trades the code at the WeChat stand-in
		Activity wxLogin = open(LoginActivity.class);
		click(wxLogin, R.id.wechat);
		// The sign-in only completes once the activity the button started is opened, so the wait
		// follows that.
		AppRunner.open(next());
		Wait.until(() -> "2".equals(login("platform")));
		assertEquals("unionid-wx-standin-code", login("platformId"));
		JSONObject wx = user("2:unionid-wx-standin-code");
		assertEquals(wx.getString("userId"), MySelfInfo.getInstance().getUserId());
		assertTrue(wxLogin.isFinishing());
		Wait.until(() -> wx.getString("smallIcon").endsWith("files/avatar/wechat.png"));
		assertEquals("微信用户", wx.getString("nickName"));
	}

	@Test
	public void codedLockIsSetByTypingItTwice() throws Exception {
		JSONObject user = UserJobs.account("13700000003", "123456");
		// Keeps a login for the new account before the start, so the app opens its main screen
		// logged in.
		AppRunner.storeLogin("13700000003", "123456");
		AppRunner runner = new AppRunner();
		runner.quietMs = 2000;
		Activity main = runner.start();
		click(main, R.id.menu_mimy);
		AppRunner.run(300);
		ListView my = (ListView) main.findViewById(R.id.listView_myInfo);
		// Item 5 of the list opens the coded lock screen in "set" mode; performItemClick needs a
		// row view, taken here from the adapter.
		my.performItemClick(my.getAdapter().getView(5, null, my), 5, 5);
		Intent set = next();
		assertEquals("set", set.getStringExtra("type"));
		Activity a = AppRunner.open(set);
		code(a, "135790");
		final EditText input = ((GridPasswordView) a.findViewById(R.id.gridPasswordView)).getInputView();
		// After the first entry the screen empties the cells for the confirmation; waiting for
		// that makes the second entry count as the repeat.
		Wait.until(() -> input.getText().length() == 0);
		// The cells are already empty, so the text is set directly rather than through code().
		input.setText("135790");
		toast("设置成功");
		// The new code is saved both on the backend user and in MySelfInfo.
		assertEquals("135790", user.getString("codedLock"));
		assertEquals("135790", MySelfInfo.getInstance().getCodedLock());
		assertTrue(a.isFinishing());
	}

	@Test
	public void codedLockAsksForTheCodeAtTheStart() throws Exception {
		// With a code on the account, the start goes to the lock screen instead of the main
		// screen.
		UserJobs.account("13700000004", "123456").put("codedLock", "112233");
		AppRunner.storeLogin("13700000004", "123456");
		AppRunner runner = new AppRunner();
		runner.quietMs = 2000;
		Activity a = runner.start();
		assertEquals(ChageHaimiPassWordActivity.class, a.getClass());
		code(a, "000000");
		// A wrong code shows the wrong-code notice and keeps the lock screen open.
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView_passworong).getVisibility());
		code(a, "112233");
		assertEquals(MiYuActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void forgettingTheCodeOrASixthWrongCodeLogsOut() throws Exception {
		JSONObject user = UserJobs.account("13700000005", "123456").put("codedLock", "112233");
		AppRunner.storeLogin("13700000005", "123456");
		// The lock screen is opened here without the start, so the user is loaded into MySelfInfo
		// by hand.
		MySelfInfo.getInstance().loadData(user);
		// Type "loading" opens the lock screen in the mode it has at the start; the same intent is
		// reused below.
		Intent loading = new Intent(RuntimeEnvironment.getApplication(), ChageHaimiPassWordActivity.class).putExtra("type", "loading");
		Activity a = AppRunner.open(loading);
		// Forgetting the code logs out: the backend's code is cleared, the kept token is emptied
		// and MySelfInfo loses its data.
		click(a, R.id.user_right);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("", user.getString("codedLock"));
		assertEquals("", login("token"));
		assertFalse(MySelfInfo.getInstance().isbHasData());

		// The logout cleared the code in memory, so it is set again before the screen is reopened.
		MySelfInfo.getInstance().setCodedLock("112233");
		a = AppRunner.open(loading);
		// Five wrong codes, "000000" to "000004", start nothing; the short run lets any pending
		// start happen before that is asserted.
		for (int i = 0; i < 5; i++) {
			code(a, "00000" + i);
		}
		AppRunner.run(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The sixth wrong code sends the user to the login screen and closes the lock.
		code(a, "000009");
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void reloginWhenTheAppComesBackToTheFront() throws Exception {
		AppRunner.storeLogin("13800000000", "123456");
		String token = login("token");
		// The shadow ActivityManager reports one running task whose top activity is the app's main
		// screen, so opening another screen counts as staying in the front: no relogin, the token
		// is unchanged and MySelfInfo stays empty.
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName("com.dortazo.mihuo", MiYuActivity.class.getName());
		shadowOf(am).setTasks(Collections.singletonList(front));
		open(AboutHaiMiActivity.class);
		AppRunner.run(300);
		assertEquals(token, login("token"));
		assertFalse(MySelfInfo.getInstance().isbHasData());

		// With the launcher on top, the next screen counts as a return from the background and the
		// app logs in again: a new token for user 1001 replaces the old one, which the backend
		// drops.
		front.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		open(AboutHaiMiActivity.class);
		Wait.until(() -> !token.equals(login("token")));
		assertEquals("1001", store.tokens.get(login("token")));
		assertFalse(store.tokens.containsKey(token));
		assertEquals("1001", MySelfInfo.getInstance().getUserId());
	}

	@Test
	public void harmlessMistakesShowTheirNotices() throws Exception {
		Activity login = open(LoginActivity.class);
		// A number one digit short shows the phone notice next to the field instead of calling the
		// server.
		type(login, R.id.login_username, "1380000000");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login_btn);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_telephone_notice).getVisibility());

		Activity reg = open(RegisterActivity.class);
		type(reg, R.id.telephone_number, "1370000006");
		click(reg, R.id.verification);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.register_telephone_notice).getVisibility());
		type(reg, R.id.telephone_number, "13700000006");
		type(reg, R.id.pwd_number, "111111");
		click(reg, R.id.register_btn);
		// Register before any code was requested shows a notice and creates nothing.
		toast("您还未获取验证码");
		click(reg, R.id.verification);
		Wait.until(() -> ((Button) reg.findViewById(R.id.verification)).getText().toString().startsWith("重新获取("));
		// Picks a code that surely differs from the one sent: "111111" if the backend sent
		// "000000", else "000000".
		type(reg, R.id.verification_code, "000000".equals(smsCode("13700000006")) ? "111111" : "000000");
		click(reg, R.id.register_btn);
		toast("验证码不正确");
		assertNull(user("1:13700000006"));

		Activity find = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), FindPWDActivity.class).putExtra("type", "zhaohui"));
		type(find, R.id.findpwd_phone_number, "1380000000");
		click(find, R.id.findpwd_next);
		toast("手机格式输入错误");
		assertFalse(find.isFinishing());

		// The update screen is opened directly with the phone it would get from the find screen.
		Activity upd = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), UpdatePWDActivity.class).putExtra("phoneNumber", "13800000000"));
		click(upd, R.id.updatepwd_verification);
		Wait.until(() -> ((Button) upd.findViewById(R.id.updatepwd_verification)).getText().toString().startsWith("重新获取("));
		type(upd, R.id.updatepwd_verification_code, smsCode("13800000000"));
		type(upd, R.id.updatepwd_newpwd, "222222");
		// The repeated password differs in its last digit, so the mismatch notice shows and the
		// stored password stays unchanged.
		type(upd, R.id.updatepwd_agin, "222223");
		click(upd, R.id.updatepwd_comform);
		assertEquals(View.VISIBLE, upd.findViewById(R.id.updatepwd_agin_notice).getVisibility());
		assertEquals("123456", store.accounts.get("1:13800000000").getString("password"));

		Activity lock = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), ChageHaimiPassWordActivity.class).putExtra("type", "set"));
		code(lock, "135790");
		final EditText input = ((GridPasswordView) lock.findViewById(R.id.gridPasswordView)).getInputView();
		Wait.until(() -> input.getText().length() == 0);
		// A different second entry in "set" mode shows the mismatch message and the screen stays
		// open.
		input.setText("135791");
		toast("密码不匹配");
		assertEquals(View.VISIBLE, lock.findViewById(R.id.textView_passworong).getVisibility());
		assertFalse(lock.isFinishing());
	}
}
