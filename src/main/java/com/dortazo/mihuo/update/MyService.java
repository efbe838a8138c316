/*
 * Runs as a bound service whose binder hands clients the service instance itself. loadApk
 * downloads the file at the given address on a new thread and then opens the system package
 * installer on it. The download goes to mihuo.apk inside the folder named by the smile string
 * resource, and overwrites any earlier file there.
 */
package com.dortazo.mihuo.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.SDkSavaHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/** Bound by MiYuActivity; downloads a new version's APK and hands it to the installer. */
public class MyService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void loadApk(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The folder path is read from a string resource, and mkdirs creates it when
					// it is missing.
					File file = new File(getString(R.string.smile), "mihuo.apk");
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					SDkSavaHelper.copy(conn.getInputStream(), file);
					// FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from a
					// Service, which has no task of its own.
					startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					// If the download or the start fails, the error is printed and the installer
					// is not opened.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
