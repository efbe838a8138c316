package com.dortazo.mihuo.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dortazo.mihuo.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Small steps shared by the account and voice job tests. */
final class UserJobs {

	private UserJobs() {
	}

	/** The next activity the app starts. */
	static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(final String text) throws Exception {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A value of the login the app keeps. */
	static String login(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString(key, null);
	}

	/** The last code the backend sent to the phone by SMS, or null. */
	static String smsCode(String mobile) throws Exception {
		Store s = Backend.start().store;
		synchronized (s) {
			String code = null;
			JSONArray sent = s.table("mobileCodes");
			for (int i = 0; i < sent.length(); i++) {
				if (sent.getJSONObject(i).getString("mobile").equals(mobile)) {
					code = sent.getJSONObject(i).getString("mobile_code");
				}
			}
			return code;
		}
	}

	/** A new phone account of the backend; gives its user. */
	static JSONObject account(String phone, String password) throws Exception {
		Store s = Backend.start().store;
		synchronized (s) {
			JSONObject user = s.newUser(s.nextId(), phone);
			s.accounts.put("1:" + phone, new JSONObject().put("userId", user.getString("userId")).put("password", password));
			return user;
		}
	}
}
