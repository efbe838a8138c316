package com.dortazo.mihuo.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MySelfInfoTest {

	/** A reload (relogin, my publish, push) shows the server's lists as they are now: nothing twice, nothing deleted. */
	@Test
	public void reloadingReplacesTheLists() throws Exception {
		JSONObject user = new JSONObject(Backend.start().store.users.get("1001").toString());
		user.getJSONObject("favVideos").put("arr", new JSONArray("['1','2']"));
		MySelfInfo info = new MySelfInfo();
		info.loadData(user);
		user.getJSONObject("favVideos").put("arr", new JSONArray("['2']"));
		info.loadData(user);
		assertEquals(Arrays.asList("2"), info.getFavVideos());
	}
}
