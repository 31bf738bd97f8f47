/*
 * Lets the user pick a background theme either from a server list or from their own photo. Tapping
 * a list row uploads that theme's id through g.uploadTheme. The custom button offers two routes.
 * The camera route goes capture, then crop, then upload. The gallery route uses a picker with crop
 * extras, then uploads. Both routes read and write the one file from FileUtils.getPhotoFile(). A
 * successful upload stores the returned URL in themeurl, and updateTheme returns it with result
 * code 2 and closes the screen.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.ThemeListAdapter;
import com.tellelin.sns.entities.Theme;
import com.tellelin.sns.listeners.ThemeOperationListener;
import com.tellelin.sns.ui.ThemeOperationDialog;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeActivity extends BaseActivity{
	private LinkedList<Theme> themeList;
	/**
	 * The three request codes tell onActivityResult which step of the photo flow has returned.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTO = 2;
	private static final int REQUEST_CROP = 3;
	private PullToRefreshListView lvTheme;
	private ThemeListAdapter tla;
	/**
	 * Holds the URL from the last successful upload; updateTheme sends it back to the caller.
	 */
	private String themeurl="";
	public ThemeActivity(){
		// Starts with an empty list before any load; each pull-down response replaces it.
		themeList=new LinkedList<Theme>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		aq.find(R.id.titlebar_title).text("主题");
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.titlebar_right).text("自定义").visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ThemeOperationDialog(ThemeActivity.this, R.style.Translucent_NoTitle, new ThemeOperationListener() {
					@Override
					public void onTakePhoto() {
						takePhoto();
					}
					@Override
					public void onChoosePhoto() {
						// Deletes the shared photo file first; its uri is then passed to the
						// picker as both the data and the crop output.
						FileUtils.getPhotoFile().delete();
						selectPhoto(Uri.fromFile(FileUtils.getPhotoFile()));
					}
				}).show();
			}

		});
		initViews();
	}

	protected void initViews() {
		lvTheme = (PullToRefreshListView) findViewById(R.id.lv_theme);
		// Only pull-from-start is enabled, so the empty onPullUpToRefresh is never reached and the
		// list is never paged.
		lvTheme.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvTheme.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if(state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)){
					refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh));
					refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_refresh));
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.updated)+" : " + label);
				}
			}
		});
		lvTheme.setOnRefreshListener(new MyOnRefreshListener());
		requstDataPullDown();
		lvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted by one because the first row holds no theme: position 1
				// reads themeList index 0.
				String themeId = themeList.get(position-1).getId();
				g.uploadTheme(aq, new OnResultReturnListener() {
					@Override
					public void onFault(Throwable e) {
					}
					@Override
					public void onError(MAppException e) {
					}
					@Override
					public void onComplete(JSONObject response) {
						try {
							themeurl = response.getString("data");
							// Only the list path also stores the URL in the global user's space
							// background; upload() does not.
							Global.getUserInstance().setSpace_background(themeurl);
							showToast("主题已应用");
							updateTheme();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, themeId, null);
			}
		});
	}
	/** 处理下拉刷新 */
	private void requstDataPullDown(){
		g.getThemeList(aq, new OnResultReturnListener() {
			@Override
			public void onFault(Throwable e) {
				lvTheme.onRefreshComplete();
			}
			@Override
			public void onError(MAppException e) {
				lvTheme.onRefreshComplete();
			}
			@Override
			public void onComplete(JSONObject response) {
				try {
					String dataJson=response.getString("data");
					themeList=JsonUtils.parse2ThemeList(dataJson);
					tla=new ThemeListAdapter(aq, themeList);
					lvTheme.setAdapter(tla);
					lvTheme.onRefreshComplete();
				} catch (JSONException e) {
					showToast("已加载全部内容.");
					themeList=new LinkedList<Theme>();
					tla = new ThemeListAdapter(aq, themeList);
					lvTheme.setAdapter(tla);
					lvTheme.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 从相册选择图片并裁剪
	 *
	 * @param uri
	 */
	private void selectPhoto(Uri uri) {
		// Asks a content picker to crop to 480x256 and write the JPEG to uri instead of returning
		// a bitmap ("return-data" false).
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 480);
		intent.putExtra("aspectY", 256);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 256);

		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// Because cropping is requested here, a REQUEST_PHOTO result goes straight to upload.
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * 打开相机拍照
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to the shared photo file, which the crop step then
		// reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
				.fromFile(FileUtils.getPhotoFile()));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从拍照之后，裁剪
	 *
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	private void cropPhoto(Uri uri, int outputX, int outputY, int requestCode) {
		// The crop reads from and writes to the same uri, so the cropped image overwrites the
		// camera photo. The aspect ratio is fixed at 480:256 whatever outputX and outputY are.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 480);
		intent.putExtra("aspectY", 256);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned data is never read; each branch rebuilds the uri from the shared photo
		// file. Results other than RESULT_OK do nothing.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			final Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
			if (uri != null) {
				upload();
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			final Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
			if (uri != null) {
				// Camera results go through crop first, under REQUEST_CROP, so the cropped file
				// reaches the third branch and is uploaded.
				cropPhoto(Uri.fromFile(FileUtils.getPhotoFile()), 480, 256, REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
			final Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
			if (uri != null) {
				upload();
			}
		}
	}
	/**
	 * Uploads the shared photo file with an empty id; fault and error are ignored, so the screen
	 * stays open.
	 */
	private void upload(){
		g.uploadTheme(aq, new OnResultReturnListener() {
			@Override
			public void onFault(Throwable e) {

			}
			@Override
			public void onError(MAppException e) {

			}
			@Override
			public void onComplete(JSONObject response) {
				try {
					themeurl = response.getString("data");
					showToast("主题已应用");
					updateTheme();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},"",FileUtils.getPhotoFile());
	}

    /**
     * Returns the uploaded URL under the "theme" extra with result code 2, then closes the screen.
     */
    private void updateTheme(){
		Intent intent = new Intent();
		intent.putExtra("theme", themeurl);
		setResult(2, intent);
		finish();
	}

	/** 处理下拉刷新 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requstDataPullDown();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}
}
