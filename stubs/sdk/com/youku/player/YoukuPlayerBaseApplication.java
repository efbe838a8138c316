package com.youku.player;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the Youku player SDK's application base class. Subclasses name the activities of
 * the SDK's download (caching/cached) screens and the download folder; this stand-in has no such
 * screens and reads none of them.
 */
public abstract class YoukuPlayerBaseApplication extends Application {

	public abstract Class<? extends Activity> getCachingActivityClass();

	public abstract Class<? extends Activity> getCachedActivityClass();

	public abstract String configDownloadPath();
}
