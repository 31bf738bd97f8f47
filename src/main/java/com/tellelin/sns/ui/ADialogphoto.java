/*
 * Offers three buttons: camera, gallery and cancel. The first two start another activity for a
 * result through the host activity and then close the dialog. The result comes back to that
 * activity's onActivityResult, not to this dialog, so the request codes here must match the ones
 * the host checks.
 */
package com.tellelin.sns.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

/**
 * Lets the user take or pick an own photo for a post. The host activity receives the result
 * under the request codes below and crops it into FileUtils.getPhotoFile().
 */
public class ADialogphoto extends Dialog {

	/**
	 * The codes PhotoNextActivity.onActivityResult expects.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTO = 2;

	/**
	 * Must be the host Activity: both choices cast it to Activity to start for a result, so any
	 * other Context throws ClassCastException on the first tap.
	 */
	private Context context;

	public ADialogphoto(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_dialog_photo);
		findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes straight into the photo file, which the host then crops.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getPhotoFile()));
				((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
				// Dismissed right after starting the camera, so the dialog is no longer showing
				// over the host when the result arrives.
				dismiss();
			}
		});
		findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				((Activity) context).startActivityForResult(intent, REQUEST_PHOTO);
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
