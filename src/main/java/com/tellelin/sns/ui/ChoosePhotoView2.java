/*
 * Lets a user attach one picture: tapping the add image opens a dialog offering gallery or camera,
 * and the delete button clears the choice. Both launches call startActivityForResult on the
 * context, which must be an Activity, with a request code picked by PicType. The hosting activity
 * must pass its results to this view's onActivityResult. That method decodes the picture at
 * reduced size and turns it upright from its EXIF orientation. It then shows it in ivAdd, rewrites
 * it as JPEG into the file FileUtils.getPhotoFileB returns for PicType, and keeps that file's path
 * in imagePath.
 */
package com.tellelin.sns.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @describe 选择/拍摄图片
 */
public class ChoosePhotoView2 extends RelativeLayout implements View.OnClickListener {

	/**
	 * Request codes for gallery and camera launches. Each PicType from "1" to "5" owns one gallery
	 * code and one camera code, and all ten values differ, so onActivityResult can tell which
	 * launch a result answers.
	 */
	private final static int REQUEST_CAMERA = 1;
	private final static int REQUEST_PHOTO = 2;

	private static final int REQUEST_CAMERA11 = 11;

	private static final int REQUEST_CAMERA111 = 111;

	private static final int REQUEST_CAMERA1111 = 1111;

	private static final int REQUEST_CAMERA11111 = 11111;

	private final static int REQUEST_PHOTO22 = 22;

	private final static int REQUEST_PHOTO222 = 222;

	private final static int REQUEST_PHOTO2222 = 2222;

	private final static int REQUEST_PHOTO22222 = 22222;
	/**
	 * Path of the written picture. It is "" when nothing is chosen, after delete, or after a
	 * failed decode or write, because the result handlers store the helpers' "" return.
	 */
	private String imagePath = "";
	private Button btnDel;
	private ImageView ivAdd;

	public ChoosePhotoView2(Context context) {
		super(context);
		initView();
	}

	public String getPicType() {
		return PicType;
	}

	public void setPicType(String picType) {
		PicType = picType;
	}

	/**
	 * Chooses both the request code and the output file. Only "1" to "5" launch anything; any
	 * other value shows the dialog and then starts nothing. It is read again when a result
	 * arrives, so it must not change while a pick is pending.
	 */
	public String PicType = "";

	public String getImagePath() {
		Log.e("framework", imagePath);
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ChoosePhotoView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChoosePhotoView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * init
	 */
	private void initView() {
		// Inflating with this view as root attaches the layout to it and returns this view, which
		// is why the cast to RelativeLayout holds.
		RelativeLayout rlmain = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.view_choosephoto, this);
		btnDel = (Button) rlmain.findViewById(R.id.btn_del);
		ivAdd = (ImageView) rlmain.findViewById(R.id.iv_add);

		btnDel.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			choosePic();
			break;

		case R.id.btn_del:
			// Deleting restores the placeholder icon and empties imagePath, so getImagePath
			// reports "" until a new picture is chosen.
			ivAdd.setImageResource(R.drawable.icon_add_image);
			imagePath = "";
			btnDel.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void choosePic() {

		// Item order decides the action below: index 0 opens the gallery and every other index the
		// camera. The casts throw ClassCastException if this view lives in a non-Activity context.
		final CharSequence[] items = {
				((Activity) getContext()).getString(R.string.choosephoto_photo),
				((Activity) getContext())
						.getString(R.string.choosephoto_camera) };

		final AlertDialog dlg = new AlertDialog.Builder(getContext())
				.setTitle(R.string.choosephoto_choosepic)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int item) {
						if (item == 0) {
							selectPhoto();
						} else {
							takePhoto();
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * select photo
	 */
	private void selectPhoto() {
		Log.i("a_type", "" + PicType);
		// Asks for one openable JPEG item. The chosen Uri comes back in data and is turned into a
		// file path in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/jpeg");

		if ("1".equals(PicType)) {
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_PHOTO);
		}
		if ("2".equals(PicType)) {

			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_PHOTO22);
		}
		if ("3".equals(PicType)) {

			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_PHOTO222);
		}
		if ("4".equals(PicType))
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_PHOTO2222);
		if ("5".equals(PicType))
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_PHOTO22222);

	}

	/**
	 * take photo
	 */
	@SuppressLint("InlinedApi")
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture to this file, so the result handler reads it
		// back from the PicType file instead of from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFileB(PicType)));

		if ("1".equals(PicType))
			((Activity) getContext())
					.startActivityForResult(intent, REQUEST_CAMERA);
		if ("2".equals(PicType))
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_CAMERA11);
		if ("3".equals(PicType))
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_CAMERA111);
		if ("4".equals(PicType))
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_CAMERA1111);
		if ("5".equals(PicType))
			((Activity) getContext()).startActivityForResult(intent,
					REQUEST_CAMERA11111);

	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Each request code matches at most one block, because all ten codes differ. A result
		// other than RESULT_OK changes nothing, leaving imagePath and the shown picture as they
		// were.
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
			// Gallery picks go through compressImage, which reads the source path and writes the
			// reduced copy into the PicType file. imagePath then points at that copy, or is "" if
			// it could not be decoded or written.
			imagePath = FileUtils.getPath(getContext(), data.getData());
			imagePath = compressImage(ivAdd, imagePath);
			btnDel.setVisibility(View.VISIBLE);
		}
		if (requestCode == REQUEST_PHOTO22 && resultCode == Activity.RESULT_OK) {
			imagePath = FileUtils.getPath(getContext(), data.getData());
			imagePath = compressImage(ivAdd, imagePath);
			btnDel.setVisibility(View.VISIBLE);
		}
		if (requestCode == REQUEST_PHOTO222 && resultCode == Activity.RESULT_OK) {
			imagePath = FileUtils.getPath(getContext(), data.getData());
			imagePath = compressImage(ivAdd, imagePath);
			btnDel.setVisibility(View.VISIBLE);
		}
		if (requestCode == REQUEST_PHOTO2222 && resultCode == Activity.RESULT_OK) {
			imagePath = FileUtils.getPath(getContext(), data.getData());
			imagePath = compressImage(ivAdd, imagePath);
			btnDel.setVisibility(View.VISIBLE);
		}
		if (requestCode == REQUEST_PHOTO22222
				&& resultCode == Activity.RESULT_OK) {
			imagePath = FileUtils.getPath(getContext(), data.getData());
			imagePath = compressImage(ivAdd, imagePath);
			btnDel.setVisibility(View.VISIBLE);

		} else if (requestCode == REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// The Uri is rebuilt from the current PicType. It must match the PicType used in
			// takePhoto to reach the file the camera wrote.
			Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileB(PicType));
			if (imageUri != null) {
				imagePath = decodeUriAsBitmap(imageUri, ivAdd);
				btnDel.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQUEST_CAMERA11
				&& resultCode == Activity.RESULT_OK) {
			Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileB(PicType));
			if (imageUri != null) {
				imagePath = decodeUriAsBitmap(imageUri, ivAdd);
				btnDel.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQUEST_CAMERA111
				&& resultCode == Activity.RESULT_OK) {
			Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileB(PicType));
			if (imageUri != null) {
				imagePath = decodeUriAsBitmap(imageUri, ivAdd);
				btnDel.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQUEST_CAMERA1111
				&& resultCode == Activity.RESULT_OK) {
			Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileB(PicType));
			if (imageUri != null) {
				imagePath = decodeUriAsBitmap(imageUri, ivAdd);
				btnDel.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQUEST_CAMERA11111
				&& resultCode == Activity.RESULT_OK) {
			Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileB(PicType));
			if (imageUri != null) {
				imagePath = decodeUriAsBitmap(imageUri, ivAdd);
				btnDel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * compress image
	 */
	@SuppressWarnings("resource")
	private String decodeUriAsBitmap(Uri uri, ImageView img) {

		// Handles camera results: the size comes from the Uri and the pixels from the PicType file
		// path, and the rotated bitmap overwrites that same file as JPEG at quality 100. Any
		// exception makes it return "", including the one that follows when a failed decode leaves
		// bm null.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm = null;
		String path = "";
		try {

			opts.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeStream(getContext().getContentResolver()
					.openInputStream(uri), null, opts);
			opts.inJustDecodeBounds = false;
			// The sample size is the larger of height/800 and width/480, truncated. A picture 2448
			// high and 3264 wide gives 3.06 and 6.8, so inSampleSize is 6. A 600 by 400 picture
			// gives 0.75 and 0.83, which truncate to 0 and are clamped to 1 below.
			float heightRatio = opts.outHeight / 800f;
			float widthRatio = opts.outWidth / 480f;
			if (heightRatio >= widthRatio)
				opts.inSampleSize = (int) heightRatio;
			else
				opts.inSampleSize = (int) widthRatio;
			opts.inSampleSize = opts.inSampleSize <= 0 ? 1 : opts.inSampleSize;
			bm = BitmapFactory.decodeFile(
					FileUtils.getPhotoFileB(PicType).getPath(), opts);
			// 这里是读本地图片的旋转角度
			bm = rotaingImageView(readPictureDegree(FileUtils.getPhotoFileB(
					PicType).getPath()), bm);
			bm.getWidth();
			bm.getHeight();
			// The bitmap is shown before it is written, so the view can display it even when the
			// write throws and "" is returned.
			img.setImageBitmap(bm);
			File f = new File(FileUtils.getPhotoFileB(PicType).getPath());
			FileOutputStream fos = new FileOutputStream(f);
			if (bm.compress(CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}
			// path is set only after the write, so it stays "" if any earlier step threw.
			path = FileUtils.getPhotoFileB(PicType).getPath();
		} catch (Exception e) {
			return path;
		}
		return path;
	}

	/**
	 * Writes the downsampled, rotated copy of path into the PicType file and returns that file's
	 * path. The source file itself is not written. Returns "" if path gives no picture or the
	 * output cannot be written.
	 */
	private String compressImage(ImageView img, String path) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm = null;
		String retPath = "";
		opts.inJustDecodeBounds = true;
		// This first pass reads only the size. The sample-size rule matches decodeUriAsBitmap, and
		// the clamp to 1 covers any ratio that truncates to zero or below.
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		float heightRatio = opts.outHeight / 800f;
		float widthRatio = opts.outWidth / 480f;
		if (heightRatio >= widthRatio)
			opts.inSampleSize = (int) heightRatio;
		else
			opts.inSampleSize = (int) widthRatio;
		opts.inSampleSize = opts.inSampleSize <= 0 ? 1 : opts.inSampleSize;
		bm = BitmapFactory.decodeFile(path, opts);
		// A path that is null or does not decode gives no bitmap.
		if (bm == null)
			return retPath;
		// 这里是读本地图片的旋转角度
		bm = rotaingImageView(readPictureDegree(path), bm);
		bm.getWidth();
		bm.getHeight();
		img.setImageBitmap(bm);
		// The output is the PicType file, not path, so repeated picks for one PicType overwrite
		// the same file.
		File f = new File(FileUtils.getPhotoFileB(PicType).getPath());

		try {
			FileOutputStream fos = new FileOutputStream(f);
			if (bm.compress(CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			// A write failure returns "" even though ivAdd already shows the new bitmap.
			return retPath;
		}
		retPath = FileUtils.getPhotoFileB(PicType).getPath();
		return retPath;
	}

	// 读取图片属性：旋转的角度
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a rotation angle. Flipped or transposed orientations, a
		// missing tag and an unreadable file all give 0.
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
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// createBitmap applies the rotation to the whole bitmap with filtering. At 90 or 270
		// degrees width and height swap, so a 480 by 640 bitmap comes back 640 by 480.
		matrix.postRotate(angle);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

}
