/*
 * Horizontal strip of a user's head images built from an adapter, with an optional chooser view in
 * front. A tap opens the detail screen at that image. For the owner, a long press offers to delete
 * the image on the server or use it as the head image. Using one copies its cached file to the
 * photo file and crops it through the system crop screen. It then uploads the file once the host
 * activity forwards the result.
 */
package com.tellelin.sns.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.framework.ui.ImageDetailsActivity;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.entities.User;
import com.tellelin.sns.listeners.HeadOperationListener;
import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGallery extends LinearLayout {

	/**
	 * Request code of the crop screen. Only this code with RESULT_OK triggers the upload.
	 */
	private static final int REQUEST_CROP_OVER = 4;
	private CircleUserImageView ivHead;

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoGallery(Context context) {
		super(context);
	}

	public void setAdapter(final GalleryAdapter adapter, final ChooseHeadView2 cpv,
			final User user, final Boolean isMine, final CircleUserImageView ivHead) {
		// Rebuilds all children, so calling it again after the head list changes redraws the
		// strip.
		this.removeAllViews();
		this.ivHead = ivHead;

		if (cpv != null) {
			this.addView(cpv);
		}

		for (int i = 0; i < adapter.getCount(); i++) {

			final View view = adapter.getView(i, null, PhotoGallery.this);

			// Later code uses this id as a position in adapter.getItem and in the head list, so
			// ids must equal positions: id 2 means the third item.
			view.setId((int) adapter.getItemId(i));

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(), ImageDetailsActivity.class);
					i.putExtra("user", user);
					i.putExtra("image_position", v.getId());
					getContext().startActivity(i);
				}
			});

			// Unboxed here, so isMine must not be null.
			if (isMine) {

				view.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {

						// The delete path casts the context to BaseActivity, so the strip must sit
						// in one.
						new HeadOperationDialog(getContext(), R.style.Translucent_NoTitle, adapter.getItem(v.getId()), new HeadOperationListener() {

							@Override
							public void onDel(HeadImage hi) {
								((Global) getContext().getApplicationContext()).deleteHead(((BaseActivity) getContext()).getAq(), hi.getId(), new OnResultReturnListener() {

									@Override
									public void onFault(Throwable error) {
									}

									@Override
									public void onError(MAppException e) {
									}

									@Override
									public void onComplete(JSONObject response) {
										((BaseActivity) getContext()).showToast("删除成功");
										// The local list changes only after the server confirms.
										// Rebuilding afterwards keeps the view ids matching the
										// shortened list.
										Global.getUserInstance().getHeadlist().remove(v.getId());
										setAdapter(adapter, cpv, user, isMine, ivHead);
									}
								});
							}

							@Override
							public void onApply(HeadImage hi) {
								// Reads the image loader's disk copy for this address, so the
								// image must have been loaded before. The copy lands in the file
								// that is cropped and uploaded next.
								fileChannelCopy(ImageLoader.getInstance().getDiskCache().get(hi.getHead_image()), FileUtils.getPhotoFile());
								cropPhoto(Uri.fromFile(FileUtils.getPhotoFile()), 150, 150, REQUEST_CROP_OVER);
							}
						}).show();

						// The long press is handled, so no click follows on release.
						return true;
					}
				});

			}
			this.setOrientation(HORIZONTAL);
			this.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * A View receives no activity results, so the host must call this from its own
	 * onActivityResult. Cancelled crops are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CROP_OVER && resultCode == Activity.RESULT_OK)
			uploadHead();
	}

	/**
	 * Asks for a square crop of the given size. The view's context must be an Activity to start
	 * it.
	 */
	private void cropPhoto(Uri inputpath, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputpath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The output overwrites the input file, which uploadHead reads afterwards.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, inputpath);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}

	/**
	 * Copies source to target through file channels. IO failures are only printed, which can leave
	 * target missing or partial.
	 */
	public void fileChannelCopy(File source, File target) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(source);
			fo = new FileOutputStream(target);
			in = fi.getChannel();//得到对应的文件通道
			out = fo.getChannel();//得到对应的文件通道
			in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The null checks cover a failure before a stream or channel was created, such as a
			// missing source file.
			try {
				if (fi != null)
					fi.close();
				if (in != null)
					in.close();
				if (fo != null)
					fo.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadHead() {

		Global.getInstance().setHead(new AQuery(getContext()), FileUtils.getPhotoFile(), new OnResultReturnListener() {

			@Override
			public void onFault(Throwable error) {
			}

			@Override
			public void onError(MAppException e) {
			}

			@Override
			public void onComplete(JSONObject response) {
				try {
					// A response missing data or head_image throws JSONException, which skips the
					// toast and both updates.
					String headUrl = response.getJSONObject("data").getString("head_image");
					((BaseActivity) getContext()).showToast("设定成功");
					Global.getUserInstance().setHead_image(headUrl);
					// Null when setAdapter was given null.
					if (ivHead != null)
						ivHead.setImageUrl(headUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
