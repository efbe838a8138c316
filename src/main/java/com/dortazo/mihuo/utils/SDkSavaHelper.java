package com.dortazo.mihuo.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Files on the SD card: assets copied out, bitmaps saved, folders emptied or removed. */
public class SDkSavaHelper {

	/** Copies every file of the assets folder assetDir into destDir. */
	public static void CopyAssets(Context context, String assetDir, String destDir) {
		try {
			new File(destDir).mkdirs();
			for (String name : context.getAssets().list(assetDir)) {
				copy(context.getAssets().open(assetDir + "/" + name), new File(destDir, name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes in into file, and closes in. */
	public static void copy(InputStream in, File file) throws IOException {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Saves bitmap as a PNG named name in dir. */
	public static void savaAsMypicture(Bitmap bitmap, String name, String dir) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes everything inside dir and keeps dir. */
	public static void deleteCache(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteCache(file);
				file.delete();
			}
		}
	}

	/** Deletes the folder path with everything in it. */
	public static void deletAll(String path) {
		File dir = new File(path);
		deleteCache(dir);
		dir.delete();
	}
}
