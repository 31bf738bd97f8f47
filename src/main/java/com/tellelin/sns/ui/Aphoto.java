/*
 * A RelativeLayout that inflates view_choosephoto and shows a gallery or camera picture in its
 * iv_add image. The host activity must forward its results to onActivityResult, using request code
 * 2 for the gallery and 1 for the camera. Both paths work the same way. They read the picture's
 * size, downsample it toward 480x800 and rotate it by its EXIF orientation. They then show it and
 * overwrite FileUtils.getPhotoFileC() with a JPEG of the result. When the result is OK, that
 * file's path, or "" on failure, is stored in imagePath for getImagePath.
 */
package com.tellelin.sns.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Aphoto extends RelativeLayout {
	/**
	 * Holds the last result of onActivityResult and stays "" until one arrives; a failed load also
	 * sets it back to "".
	 */
	private String imagePath = "";
	private ImageView ivAdd;
	/**
	 * The host must start its camera and gallery requests with these codes, because
	 * onActivityResult matches on them and ignores any other code.
	 */
	private static final int REQUEST_CAMERA = 1;// 请求拍照
	private static final int REQUEST_PHOTO = 2;// 请求相册

	public Aphoto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Aphoto(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public Aphoto(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		RelativeLayout rlmain = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.view_choosephoto, this);
		ivAdd = (ImageView) rlmain.findViewById(R.id.iv_add);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery path first turns the picked URI into a file path, then compressImage
		// replaces that path with the path of the rewritten copy.
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
			imagePath = selectImage(getContext(), data);
			
			imagePath = compressImage(ivAdd, imagePath);
		} else if (requestCode == REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// The camera result is read from the fixed file FileUtils.getPhotoFileC() and not from
			// data, so this only works when the capture was saved to that file.
			Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileC());
			if (imageUri != null) {
				imagePath = decodeUriAsBitmap(imageUri, ivAdd);
			}
		}
	}

	/**
	 * Reads only the bounds from uri, then decodes the pixels from FileUtils.getPhotoFileC()
	 * itself, so both must refer to the same file. Any exception, including one caused by a file
	 * that does not decode, is swallowed and returns "".
	 */
	private String decodeUriAsBitmap(Uri uri, ImageView imageView) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		String savedPath = "";
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContext()
					.getContentResolver().openInputStream(uri), null, opts);
			opts.inJustDecodeBounds = false;
			// The larger ratio wins. For example, a 3000x4000 photo gives heightRatio 5 and
			// widthRatio 6, so it is sampled by 6. A 400x600 picture gives 0 for both, raised to
			// 1, so it is decoded at full size.
			int heightRatio = (int) (opts.outHeight / 800f);
			int widthRatio = (int) (opts.outWidth / 480f);
			int size = heightRatio >= widthRatio ? heightRatio : widthRatio;
			if (size <= 0)
				size = 1;
			opts.inSampleSize = size;
			bitmap = BitmapFactory.decodeFile(FileUtils.getPhotoFileC()
					.getPath(), opts);// 这里一定要将其设置回false，因为之前我们将其设置成了true
			// Rotation uses the EXIF tag of the capture before it is overwritten below, so the
			// saved JPEG is already upright.
			bitmap = rotaingImageView(readPictureDegree(FileUtils
					.getPhotoFileC().getPath()), bitmap);
			int bitmapW = bitmap.getWidth();
			int bitmapH = bitmap.getHeight();
			// 新的图片
			imageView.setImageBitmap(bitmap);

			File f = new File(FileUtils.getPhotoFileC().getPath());
			FileOutputStream fOut = new FileOutputStream(f);
			// Quality 100 rewrites the capture in place with the downsampled, rotated image; the
			// stream is flushed and closed only when compress reports success.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
				fOut.flush();
				fOut.close();
			}
			savedPath = FileUtils.getPhotoFileC().getPath();
		} catch (Exception e) {
		}
		return savedPath;

	}

	/**
	 * Returns null for content URIs whose authority starts with com.sec.android.gallery3d.
	 * Otherwise it returns the file path from the MediaStore DATA column of the first row, or null
	 * when the provider gives no row or no such column.
	 */
	public static String selectImage(Context context, Intent data) {
		Uri imageFilePath = data.getData();
		Log.e("TTTTTTTTT", imageFilePath.toString());
		if (imageFilePath != null) {
			if (imageFilePath.toString().substring(10,
					imageFilePath.toString().length()).startsWith(
					"com.sec.android.gallery3d")) {
				Log.e("KKKKKK", "It's auto backup pic path:"
						+ imageFilePath.toString());
				return null;
			}
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(imageFilePath,
				filePathColumn, null, null, null);
		if (cursor == null)
			return null;
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String imagePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
		cursor.close();

		return imagePath;
	}

	/**
	 * Uses the same 480x800 sampling as decodeUriAsBitmap. The result is written to
	 * FileUtils.getPhotoFileC(), not to filePath, so the gallery file itself is never changed.
	 * A path that gives no picture and write failures return "".
	 */
	private String compressImage(ImageView imageView, String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only decode returns no bitmap and only fills opts.outWidth and
		// opts.outHeight for the ratio math below.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		int heightRatio = (int) (opts.outHeight / 800f);
		int widthRatio = (int) (opts.outWidth / 480f);
		int size = heightRatio >= widthRatio ? heightRatio : widthRatio;
		if (size <= 0)
			size = 1;
		opts.inSampleSize = size;
		bitmap = BitmapFactory.decodeFile(filePath, opts);// 这里一定要将其设置回false，因为之前我们将其设置成了true
		// A null path (see selectImage) or a file that does not decode gives no bitmap.
		if (bitmap == null)
			return "";
		// The orientation is read from the source gallery file, which is where its EXIF tag lives.
		bitmap = rotaingImageView(readPictureDegree(filePath), bitmap);
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		// 新的图片
		imageView.setImageBitmap(bitmap);

		File f = new File(FileUtils.getPhotoFileC().getPath());
		String savedPath = "";
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
				fOut.flush();
				fOut.close();
			}
			savedPath = FileUtils.getPhotoFileC().getPath();
		} catch (Exception e) {
		}
		return savedPath;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; normal, flipped or missing orientations and
	 * unreadable files give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a new bitmap drawn through a rotation matrix with filtering; for 90 or 270 degrees
	 * the width and height swap, so 600x800 becomes 800x600.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
