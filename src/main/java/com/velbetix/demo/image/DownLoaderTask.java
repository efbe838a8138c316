package com.velbetix.demo.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.utils.DialogUtil;
import com.dortazo.mihuo.utils.SDkSavaHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url (an address below ServerApiConfig.DOWN_LINK) to the same relative path under dir,
 * e.g. DOWN_LINK + "p1/a_b.gif" into dir + "p1/a_b.gif", and hands the local path to the callback;
 * on failure no file lies there. A progress dialog shows unless setIshow(false).
 */
public class DownLoaderTask extends AsyncTask<Void, Void, String> {
	private String url;
	private String dir;
	private Context context;
	private boolean isShow = true;
	private ProgressDialog dialog;
	private IDownResponseData downResponseData;

	public DownLoaderTask(String url, String dir, Context context) {
		this.url = url;
		this.dir = dir;
		this.context = context;
	}

	public void setIshow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setDownResponseData(IDownResponseData downResponseData) {
		this.downResponseData = downResponseData;
	}

	@Override
	protected void onPreExecute() {
		if (isShow) {
			dialog = DialogUtil.getProgressDialog(context, "正在下载...");
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = new File(dir, url.substring(ServerApiConfig.DOWN_LINK.length()));
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				SDkSavaHelper.copy(conn.getInputStream(), file);
				return file.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
		return file.getPath();
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		downResponseData.getStringResponse(result);
	}
}
