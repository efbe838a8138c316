/*
 * Calls ServerApi.login against the Backend started once for the class. It checks that a known
 * account gets its user id and a token, and that a wrong password yields error code 1 with the
 * server's message.
 */
package com.dortazo.mihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerApiTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * login is asynchronous. The callback stores the reply, and Wait.until pumps the main looper
	 * until it arrives or 15 s pass.
	 */
	private ApiMessage login(String account, String password) throws Exception {
		final ApiMessage[] got = new ApiMessage[1];
		ServerApi.init(RuntimeEnvironment.getApplication());
		ServerApi.login(account, password, (message, cbData) -> got[0] = message);
		Wait.until(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void loginHandsOutTheUserAndAToken() throws Exception {
		ApiMessage m = login("13800000000", "123456");
		assertEquals(0, m.errCode);
		assertEquals("1001", m.data.getJSONObject("userData").getString("userId"));
		assertNotNull(m.data.getString("token"));
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() throws Exception {
		ApiMessage m = login("13800000000", "000000");
		assertEquals(1, m.errCode);
		// The message text is the server's own and is compared verbatim.
		assertEquals("帐号或密码错误", m.errMessage);
	}
}
