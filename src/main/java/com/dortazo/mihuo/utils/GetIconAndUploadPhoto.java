/*
 * Reads only the dimensions of a temp image in a fixed external-storage folder, without decoding
 * pixels, and clears BigImagePath when either side is below a third of the screen width.
 */
package com.dortazo.mihuo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dortazo.mihuo.cutominterface.IupLaodAndsetView;

public class GetIconAndUploadPhoto {
	private static String myLocalUrl;
	private static Bitmap bm;
	private static String BigImagePath;
	private static String smallImagePath;
	private static String getImageUrl;
	private static String getsmallUrl;


	public static void setPicToView(Context mContext,final int checkphoto,final IupLaodAndsetView mIUpLoadAndSet) {

		myLocalUrl = Environment.getExternalStorageDirectory().getPath() + "/蜜活/me/";
		BigImagePath = myLocalUrl + "temp.jpg";
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating a bitmap.
		options.inJustDecodeBounds=true;  
		BitmapFactory.decodeFile(BigImagePath,options);
		int myImgWidth=options.outWidth;
		int myImgHeight=options.outHeight;
		// A 1080-pixel-wide screen gives a limit of 360, so a 400x300 image is rejected.
		int limitSize = mContext.getResources().getDisplayMetrics().widthPixels/3;//最小缩略图限制高或宽
		if(myImgWidth<limitSize||myImgHeight<limitSize){//宽或高小于限制则不使用该图
			BigImagePath=null;
		}
	}
}
