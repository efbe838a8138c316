package com.dortazo.mihuo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;

import java.io.File;

/**
 * Camera, album and crop intents. Every step writes its picture to PHOTO_IMAGE, the file that
 * callers upload; a crop without a source uri crops PHOTO_IMAGE itself.
 */
public class TakePhotoHelp {
	public static final String PHOTO_IMAGE = "/sdcard/蜜活/me/temp.jpg";

	/** Lets the user pick camera or album in a popup anchored at anchorId; the earlier picture is removed first. */
	public static void choosePhotoWithPop(int anchorId, final Activity activity, final int size, final int albumRequestCode,
			final int takeRequestCode) {
		OpenMyPopuWindow.takePhoto(activity, anchorId, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAll();
				if (v.getId() == R.id.tv_takePhoto) {
					takePohto(activity, takeRequestCode);
				} else {
					openAlbum(activity, size, albumRequestCode);
				}
				OpenMyPopuWindow.dismiss();
			}
		});
	}

	public static void takePohto(Activity activity, int requestCode) {
		activity.startActivityForResult(cameraIntent(), requestCode);
	}

	public static void takePohto(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(cameraIntent(), requestCode);
	}

	public static void openAlbum(Activity activity, int size, int requestCode) {
		activity.startActivityForResult(albumIntent(size), requestCode);
	}

	public static void openAlbum(Fragment fragment, int size, int requestCode) {
		fragment.startActivityForResult(albumIntent(size), requestCode);
	}

	/** Square crop of uri (PHOTO_IMAGE when null) to size x size, shown as a circle. */
	public static void startPhotoZoomCir(Activity activity, int size, int requestCode, Uri uri) {
		Intent intent = cropIntent(size, uri);
		intent.putExtra("circleCrop", "true");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startPhotoZoomWithSize(Fragment fragment, int size, int requestCode, Uri uri) {
		fragment.startActivityForResult(cropIntent(size, uri), requestCode);
	}

	/** Removes the picture of an earlier round. */
	public static void deleteAll() {
		new File(PHOTO_IMAGE).delete();
	}

	private static Uri photoUri() {
		File file = new File(PHOTO_IMAGE);
		file.getParentFile().mkdirs();
		return Uri.fromFile(file);
	}

	private static Intent cameraIntent() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri());
	}

	private static Intent albumIntent(int size) {
		return cropExtras(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
				size);
	}

	private static Intent cropIntent(int size, Uri uri) {
		return cropExtras(new Intent("com.android.camera.action.CROP").setDataAndType(uri == null ? photoUri() : uri,
				"image/*"), size);
	}

	private static Intent cropExtras(Intent intent, int size) {
		return intent.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("outputX", size).putExtra("outputY", size).putExtra("return-data", false)
				.putExtra(MediaStore.EXTRA_OUTPUT, photoUri()).putExtra("outputFormat", "JPEG");
	}
}
