/*
 * Application subclass that, during onCreate, stores itself in a static field for getInstance,
 * starts the Frontia library and the image loader, and writes a default icon image to external
 * storage.
 */
package com.dortazo.mihuo;

import android.app.Activity;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ImageThumbnail;
import com.dortazo.mihuo.utils.SDkSavaHelper;
import com.youku.player.YoukuPlayerBaseApplication;

public class HaiMiApplication extends YoukuPlayerBaseApplication {

	private static HaiMiApplication applicationInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		// The instance is set before initImageLoader receives it; before onCreate runs,
		// getInstance returns null.
		applicationInstance = this;
		ImageLoaderUtils.getInstance().initImageLoader(applicationInstance);
		initDefalutImage();	
		Log.i("-----><>","HaiMiApplication");
	}

	public static HaiMiApplication getInstance() {
		return applicationInstance;
	}

	private void initDefalutImage() {
		// Decodes the ic_icon drawable and saves it as defalut.png in the fixed sdcard directory.
		SDkSavaHelper.savaAsMypicture(ImageThumbnail.readBitMap(getApplicationContext(), R.drawable.ic_icon), "defalut.png",
				"/sdcard/\u871c\u6d3b/me/");
	}

	/**
	 * All three overrides return null, so no activity class or download path is supplied to the
	 * superclass.
	 */
	@Override
	public Class<? extends Activity> getCachingActivityClass() {
		return null;
	}

	@Override
	public String configDownloadPath() {
		return null;
	}

	@Override
	public Class<? extends Activity> getCachedActivityClass() {
		return null;
	}
}
