/*
 * Starts the camera, album and crop screens through startActivityForResult, so their results
 * arrive in the calling activity's onActivityResult under the given request codes. A typical chain
 * is openCamera or openAlbum, then startCrop on the returned image uri, then getCroppedBitmap once
 * the crop reports back. File paths are handed to other apps through getUriFromPath, and both
 * writers create the parent folders first because the other app will not.
 */
package com.valrotec.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.valrotec.data.StoragePaths;

import java.io.File;

/**
 * 拍照、相册选图与裁剪. The camera (request 10011) writes to the path it is given, the album
 * (10012) returns the picked uri, and the crop returns as 10013 after writing its result to
 * CROP_PATH, the file the avatar upload reads.
 */
public class ImageUtils {

	public static final String CROP_PATH = StoragePaths.SDCARD_ROOT + File.separator + "cameraTmp.png";

	private static final String AUTHORITY = "com.valrotec.fileProvider";

	/**
	 * 打开相机, the photo goes to outPath
	 */
	public static void openCamera(Activity activity, int requestCode, String outPath) {
		// The camera app writes the photo itself, so the target folder has to exist before it is
		// started.
		File file = new File(outPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromPath(activity, outPath));
		// The grants let the camera app write to the FileProvider uri, which it otherwise could
		// not open.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开相册
	 */
	public static void openAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A file path as a uri other apps may open: through the FileProvider from Android 7 on.
	 */
	public static Uri getUriFromPath(Activity activity, String path) {
		File file = new File(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(activity, AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * 裁剪图片; the result is written to CROP_PATH and returns as request 10013.
	 */
	public static void startCrop(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		File file = new File(CROP_PATH);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the cropper returns no bitmap in the result intent. The image
		// only reaches CROP_PATH through EXTRA_OUTPUT, which is why getCroppedBitmap reads that
		// file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromPath(activity, CROP_PATH));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The request code is fixed here, unlike openCamera and openAlbum, so onActivityResult
		// must test for 10013.
		activity.startActivityForResult(intent, 10013);
	}

	/**
	 * 裁剪结果; null when there is none.
	 */
	public static Bitmap getCroppedBitmap(Activity activity) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded. A
		// file left by an earlier crop is read just the same.
		return BitmapFactory.decodeFile(CROP_PATH);
	}
}
