package com.aldaza.tech.midi.smart.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.aldaza.tech.midi.smart.R;

import java.io.File;

/**
 * Picks a picture from the camera or the gallery and crops it. The results come back to the
 * activity's onActivityResult: the request code of the source (1 gallery, 2 camera), then
 * CUT_PICTURE for the cropped picture.
 */
public class PicureCutUtil {
	public static final int TAKE_PICTURE = 2;
	public static final int CUT_PICTURE = 10;

	private static final String PHOTO_NAME = "photo.jpg";

	/**
	 * type 1 opens the gallery, type 2 the camera, which writes its photo to getPicSaveFile's
	 * place.
	 */
	public static void getPictureFromIntent(Activity activity, int type) {
		Intent intent;
		if (type == TAKE_PICTURE) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		activity.startActivityForResult(intent, type);
	}

	/**
	 * The camera's photo, or null when the camera wrote none.
	 */
	public static File getPicSaveFile() {
		File file = getPhotoFile();
		return file.exists() ? file : null;
	}

	/**
	 * Crops the picture at uri to a square of width x height pixels; the result comes back with
	 * request code CUT_PICTURE.
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CUT_PICTURE);
	}

	/**
	 * The cropped picture that the crop result carries, or the default device icon when it carries
	 * none.
	 */
	public static Bitmap getCutPicture(Resources res, Intent data) {
		Bitmap bitmap = null;
		if (data.getExtras() != null) {
			bitmap = data.getExtras().getParcelable("data");
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(res, R.drawable.plug_default_icon_medium);
		}
		return bitmap;
	}

	private static File getPhotoFile() {
		return new File(FileUtil.getInstance().getCacheFile(), PHOTO_NAME);
	}
}
