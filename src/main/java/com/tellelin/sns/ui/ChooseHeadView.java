/*
 * Shows a placeholder image that, when tapped, lets the user take or pick a picture, crops it to a
 * 150 by 150 square and shows it with rounded corners. Each step runs as an external activity
 * started on the hosting Activity, so that Activity must pass its results to onActivityResult,
 * which chains gallery or camera to crop and crop to display. Capture and crop both write to the
 * file from FileUtils.getPhotoFile(), and the shown bitmap is read back from that same file. The
 * delete button restores the placeholder icon and hides itself.
 */
package com.tellelin.sns.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellelin.framework.utils.BitmapUtils;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Context given to the constructors must be an Activity, since string lookups, intent launches
 * and stream opening all cast it.
 */
public class ChooseHeadView extends RelativeLayout implements
		View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;

	private static final int REQUEST_PHOTO = 2;

	private static final int REQUEST_CROP = 3;

	private Button btnDel;

	private ImageView ivAdd;

	private OnUploadFinishListener onUploadFinishListener;

	public ChooseHeadView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ChooseHeadView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChooseHeadView(final Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches the layout to this view and returns this view, so
		// the cast to RelativeLayout holds and the lookups search the inflated children.
		final RelativeLayout rlmain = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.view_choosehead, this);
		btnDel = (Button) rlmain.findViewById(R.id.btn_del);
		ivAdd = (ImageView) rlmain.findViewById(R.id.iv_add);
		btnDel.setOnClickListener(this);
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
		case R.id.btn_del:
			ivAdd.setImageResource(R.drawable.icon_add_image);
			btnDel.setVisibility(View.INVISIBLE);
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
						// Index 0 is the gallery entry and any other index the camera, matching
						// the order of the items array.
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
		// With EXTRA_OUTPUT the camera writes the full picture to the photo file instead of
		// returning it in the result intent, which is why onActivityResult reads that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFile()));
		((Activity) getContext()).startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void cropPhoto(final Uri uri, final int width, final int height,
			int requestCode) {
		// Asks for a 1:1 box scaled to width by height and, with return-data false, has the JPEG
		// result written into the photo file, replacing a captured picture in place.
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width); // 输出图片大小
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFile()));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // 人脸识别，现设为否
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {

			final Uri imageUri = data.getData();
			if (imageUri != null) {
				String filePath = FileUtils.getPath(getContext(),
						imageUri);
				// A Uri that no file stands behind gives no path, and nothing to crop.
				if (filePath != null)
					cropPhoto(Uri.fromFile(new File(filePath)), 150, 150,
							REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// Camera step: the picture is already in the photo file, so that file goes to crop.
			final Uri imageUri = Uri.fromFile(FileUtils.getPhotoFile());
			if (imageUri != null) {
				cropPhoto(Uri.fromFile(FileUtils.getPhotoFile()), 150, 150,
						REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			final Uri imageUri = Uri.fromFile(FileUtils.getPhotoFile());
			if (imageUri != null) {
				// Crop step: the cropped file is decoded and its corners rounded with radius 10
				// before it replaces the placeholder.
				ivAdd.setImageBitmap(BitmapUtils.toRoundCorner(
						decodeUriAsBitmap(imageUri), 10));
			}
		}
	}

	private Bitmap decodeUriAsBitmap(final Uri uri) {
		Bitmap bitmap = null;
		// Try-with-resources closes the stream on both paths; an open or read failure yields null,
		// as does a stream BitmapFactory cannot decode.
		try (InputStream in = ((Activity) getContext())
				.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
}
