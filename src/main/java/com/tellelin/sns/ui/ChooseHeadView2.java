/*
 * Lets the user pick a gallery picture or take a camera picture, shrinks it to fit within 480 by
 * 800, turns it upright from its EXIF orientation, writes it as JPEG to the file from
 * FileUtils.getPhotoFileC2() and uploads that file through the hosting BaseActivity. The hosting
 * Activity must forward its results to onActivityResult, which sends a gallery pick through
 * compressImage and a capture through decodeUriAsBitmap; each returns the saved path, or an empty
 * string on failure, which is stored in imagePath. upload() sends getPhotoFileC2() itself, so the
 * resize step must write that file first.
 */
package com.tellelin.sns.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The Context must be a BaseActivity: the dialog and intents cast it to Activity and upload casts
 * it to BaseActivity.
 */
public class ChooseHeadView2 extends RelativeLayout implements
		View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;

	private static final int REQUEST_PHOTO = 2;

	private ImageView ivAdd;

	private OnUploadFinishListener onUploadFinishListener;

	/**
	 * Empty until a pick is processed; then the saved file path, or empty when decoding or writing
	 * failed.
	 */
	private String imagePath = "";

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ChooseHeadView2(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ChooseHeadView2(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChooseHeadView2(final Context context) {
		super(context);
		initView();
	}

	private void initView() {
		final RelativeLayout rlmain = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.view_choosehead2, this);
		ivAdd = (ImageView) rlmain.findViewById(R.id.iv_add);
		ivAdd.setOnClickListener(this);
	}

	public void setOnUploadFinishListener(OnUploadFinishListener onUploadFinishListener) {
		this.onUploadFinishListener = onUploadFinishListener;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			choosePic();
			break;
		default:
			break;
		}
	}

	private void choosePic() {
		final CharSequence[] items = {
				((Activity) getContext())
						.getString(R.string.choosephoto_photo),
				((Activity) getContext())
						.getString(R.string.choosephoto_camera) };
		final AlertDialog dlg = new AlertDialog.Builder(getContext())
				.setTitle(R.string.choosephoto_choosepic)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int item) {
						// Index 0 is the gallery entry and any other index the camera, in the
						// order of the items array.
						if (item == 0) {
							selectPhoto();
						} else {
							takePhoto();
						}
					}
				}).create();
		dlg.show();
	}

	private void selectPhoto() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/jpeg");
		((Activity) getContext()).startActivityForResult(intent, REQUEST_PHOTO);
	}

	private void takePhoto() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full picture to getPhotoFileC2(), the file decodeUriAsBitmap later
		// reads and overwrites.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFileC2()));
		((Activity) getContext()).startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
			// FileUtils.getPath turns the picked content Uri into a file path for BitmapFactory
			// and ExifInterface.
			imagePath = FileUtils.getPath(getContext(), data.getData());
			// 压缩图片
			imagePath = compressImage(imagePath);
			// upload() sends getPhotoFileC2() whatever imagePath holds, so a pick that could not be
			// decoded sends nothing.
			if (!"".equals(imagePath))
				upload();
		} else if (requestCode == REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			final Uri imageUri = Uri.fromFile(FileUtils.getPhotoFileC2());
			if (imageUri != null) {
				// A capture is resized in place in getPhotoFileC2(), then uploaded.
				imagePath = decodeUriAsBitmap(imageUri);
				upload();
			}
		}
	}

	private String decodeUriAsBitmap(final Uri uri) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		options.inJustDecodeBounds = true;
		String savedPath = "";
		try {
			// The bounds pass reads only the size through the ContentResolver, while the full
			// decode below reads the file path directly; in the camera flow both point at
			// getPhotoFileC2().
			BitmapFactory.decodeStream(getContext().getContentResolver()
					.openInputStream(uri), null, options);
			// Cleared so the next decode returns pixels; left true, decodeFile would return null
			// with only the size filled in.
			options.inJustDecodeBounds = false;
			final int h = (int) (options.outHeight / (float) 800);
			final int w = (int) (options.outWidth / (float) 480);
			// The sample size is the larger of the two ratios, so both sides fit within 480x800. A
			// 3264x2448 picture gives w = 6 and h = 3, so sampleSize = 6. Anything under 480x800 gives 0,
			// which is raised to 1.
			int sampleSize = (h < w ? w : h);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;// 设置缩放比例
			Bitmap bitmap = BitmapFactory.decodeFile(FileUtils
					.getPhotoFileC2().getPath(), options);
			int degree = readPictureDegree(FileUtils.getPhotoFileC2()
					.getPath());
			bitmap = rotaingImageView(degree, bitmap);
			// The file the picture was decoded from is overwritten with the smaller, rotated
			// bitmap at JPEG quality 100, so only the sampling shrinks it.
			final File file = new File(FileUtils.getPhotoFileC2().getPath());
			final FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			// Any failure, including a bitmap that did not decode and so fails in the rotation,
			// returns the empty string.
			return savedPath;
		}
		savedPath = FileUtils.getPhotoFileC2().getPath();
		return savedPath;
	}

	/**
	 * Same resize and rotate as decodeUriAsBitmap, but reads from the given path and writes the
	 * result to getPhotoFileC2(), leaving the picked original untouched.
	 */
	private String compressImage(String path) {
		Bitmap bitmap;
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			options.inJustDecodeBounds = true;
			// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			final float maxHeight = 800.0f;
			final float maxWidth = 480.0f;
			// A 1080x1920 picture gives w = 2 and h = 2, so sampleSize = 2 and a 540x960 bitmap.
			final int h = (int) (options.outHeight / maxHeight);
			final int w = (int) (options.outWidth / maxWidth);
			int sampleSize = (h < w ? w : h);
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			options.inSampleSize = sampleSize;// 设置缩放比例
			bitmap = BitmapFactory.decodeFile(path, options);
			// A path that is null or does not decode gives no bitmap.
			if (bitmap == null)
				return "";
			// 读取角度
			int degree = readPictureDegree(path);
			// 旋转图片
			bitmap = rotaingImageView(degree, bitmap);
			bitmap.getWidth();
			bitmap.getHeight();
		}
		// 写入
		final File file = new File(FileUtils.getPhotoFileC2().getPath());
		String savedPath = "";
		try {
			final FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			return savedPath;
		}
		savedPath = FileUtils.getPhotoFileC2().getPath();
		return savedPath;
	}

	// 读取图片属性：旋转的角度
	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return角度
	 */
	public static int readPictureDegree(final String path) {
		// Maps the EXIF orientation to a clockwise angle of 90, 180 or 270; any other value, a
		// missing tag or a read failure gives 0.
		int degree = 0;
		try {
			final ExifInterface exifInterface = new ExifInterface(path);
			final int orientation = exifInterface.getAttributeInt(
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
	public static Bitmap rotaingImageView(final int angle, Bitmap bitmap) {
		// 旋转图片动作
		final Matrix matrix = new Matrix();
		// A positive angle turns clockwise; at 90 or 270 the sides swap, so 540x960 becomes
		// 960x540, and the filter flag smooths the resampled pixels.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Only a completed upload reaches the listener, and only when one is set. Faults and errors
	 * end here without a callback.
	 */
	private void upload() {
		((BaseActivity) getContext()).getG().uploadHead(new AQuery(
				getContext()), FileUtils.getPhotoFileC2(),
				new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {

					}

					@Override
					public void onError(MAppException e) {

					}

					@Override
					public void onComplete(JSONObject response) {
						if (onUploadFinishListener != null) {
							onUploadFinishListener.onUploadFinish(response);
						}
					}

				});
	}
}
