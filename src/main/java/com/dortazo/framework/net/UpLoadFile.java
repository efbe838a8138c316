/*
 * Uploads one local file on a background thread and passes the server's reply body to the
 * registered callback on the main thread. Callers build the task, call setResponseStringDate,
 * optionally call showDialog, then execute it with the target URL as the first parameter. The
 * progress dialog, if shown, is closed when the result arrives.
 */
package com.dortazo.framework.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.utils.DialogUtil;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts one file as a multipart form ("file" and its "type": "1" picture, "2" voice) to the URL
 * given to execute, with the session of HttpProxy, and hands the raw reply (null on failure) to
 * the callback.
 */
public class UpLoadFile extends AsyncTask<String, Void, String> {
	private String path;
	private String type;
	private Context context;
	private ProgressDialog dialog;
	private IResponseStringDate responseStringDate;

	public UpLoadFile(String path, String type) {
		this.path = path;
		this.type = type;
	}

	/**
	 * Only this constructor sets the context that showDialog hands to DialogUtil, so use it when a
	 * progress dialog is wanted.
	 */
	public UpLoadFile(String path, String type, Context context) {
		this(path, type);
		this.context = context;
	}

	public void setResponseStringDate(IResponseStringDate responseStringDate) {
		this.responseStringDate = responseStringDate;
	}

	/**
	 * Call before execute so the dialog is up while doInBackground runs; onPostExecute dismisses
	 * it only if it was created.
	 */
	public void showDialog() {
		dialog = DialogUtil.getProgressDialog(context, "上传中...");
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(params[0]);
			// The request is sent as part of the current login session only when HttpProxy already
			// holds a session id; otherwise it goes without a cookie.
			if (HttpProxy.getSessionID() != null) {
				post.setHeader("Cookie", "PHPSESSID=" + HttpProxy.getSessionID());
			}
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file", new FileBody(new File(path)));
			entity.addPart("type", new StringBody(type, Charset.forName("UTF-8")));
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// Any status other than 200, like any exception, falls through to return null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so each upload's client is closed whether it succeeded or threw.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Called even when result is null, so the callback must handle failure;
		// setResponseStringDate must have been called before execute.
		responseStringDate.getStringResponse(result);
	}
}
