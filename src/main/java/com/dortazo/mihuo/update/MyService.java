package com.dortazo.mihuo.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.dortazo.mihuo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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
					File file = new File(getString(R.string.smile), "mihuo.apk");
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = is.read(buf)) != -1;) {
						fos.write(buf, 0, n);
					}
					fos.close();
					is.close();
					startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
