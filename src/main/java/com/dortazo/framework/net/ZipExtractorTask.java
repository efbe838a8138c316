/*
 * Extracts every entry of a zip file on a background thread, with a progress dialog shown from
 * onPreExecute until onPostExecute. The dialog is built in the constructor, so the task needs a
 * context at creation. setReturnTrueOrFalse must be called before execute, because onPostExecute
 * hands the result to that callback unconditionally. Any exception while opening or reading the
 * archive yields false.
 */
package com.dortazo.framework.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dortazo.mihuo.cutominterface.IReturnTrueOrFalse;
import com.dortazo.mihuo.utils.DialogUtil;
import com.dortazo.mihuo.utils.SDkSavaHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip into outDir, keeping the entries' paths; files already there are overwritten only
 * when replaceAll is true. Reports whether the whole archive was read.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {
	private String zipPath;
	private String outDir;
	private boolean replaceAll;
	private ProgressDialog dialog;
	private IReturnTrueOrFalse returnTrueOrFalse;

	public ZipExtractorTask(String zipPath, String outDir, Context context, boolean replaceAll) {
		this.zipPath = zipPath;
		this.outDir = outDir;
		this.replaceAll = replaceAll;
		dialog = DialogUtil.getProgressDialog(context, "正在解压...");
	}

	public void setReturnTrueOrFalse(IReturnTrueOrFalse returnTrueOrFalse) {
		this.returnTrueOrFalse = returnTrueOrFalse;
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// The trailing separator makes the prefix test exact: with outDir "/sd/a", a path
			// "/sd/ab/x" does not start with "/sd/a/".
			String outRoot = new File(outDir).getCanonicalPath() + File.separator;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(outDir, entry.getName());
				// Entries whose names resolve outside outDir, such as "../b.txt" becoming
				// "/sd/b.txt", are skipped without failing the task, so the result can still be
				// true.
				if (!(file.getCanonicalPath() + File.separator).startsWith(outRoot)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (replaceAll || !file.exists()) {
					// File entries can come before their directory entries, so the parent folders
					// are created here first.
					file.getParentFile().mkdirs();
					SDkSavaHelper.copy(zip.getInputStream(entry), file);
				}
			}
			} finally {
				zip.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		returnTrueOrFalse.returnBoolean(result);
	}
}
