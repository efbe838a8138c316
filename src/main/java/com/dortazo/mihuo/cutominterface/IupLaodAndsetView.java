package com.dortazo.mihuo.cutominterface;

import android.graphics.Bitmap;

/**
 * Receives the upload result string, a small-image path and the bitmap.
 */
public interface IupLaodAndsetView {
	/**
	 * 上传成功后的回调
	 * @param info
	 * @param SmallPath
	 * @param bitmap
	 */
	public void getUpLoadUrlAndBitmap(String info ,String SmallPath,Bitmap bitmap);
}
