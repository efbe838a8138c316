package com.baidu.frontia;

import android.content.Context;

/** Stand-in for the Baidu Frontia SDK's set-up call; the push stand-in needs no set-up. */
public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
