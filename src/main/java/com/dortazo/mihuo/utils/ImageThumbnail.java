/*
 * Decodes a drawable resource from its raw stream into a Bitmap that prefers 2 bytes per pixel,
 * and closes the stream whether decoding returns or throws.
 */
package com.dortazo.mihuo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageThumbnail {

	/** Decodes a drawable resource as RGB_565 to save memory. */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				// A failure to close is ignored, because by then the bitmap has already been
				// decoded or the decode has thrown.
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
