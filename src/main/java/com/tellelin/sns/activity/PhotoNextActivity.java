/*
 * Second step of composing a post or reply: shows the text, or the recorded clip, over a fetched
 * background image, lets the user restyle the text, replay the clip or replace the image, then
 * uploads. The intent extras read in onCreate fix the mode for the whole screen: msgtype picks
 * text or voice, and level picks a new post (0 or -1), a reply to the dynamic (1) or a reply to a
 * comment (above 1). The photo file from FileUtils is the shared state: matchImage downloads into
 * it, cropping writes into it, every upload sends it and each successful upload deletes it.
 */
package com.tellelin.sns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.OnResultReturnListener2;
import com.tellelin.framework.ui.NetImageView;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.LocationUtils;
import com.tellelin.framework.utils.OnGetLocationListener;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.ui.ADialogphoto;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class PhotoNextActivity extends BaseActivity {
	private Comment comment;
	private String length;
	/**
	 * Mode of the screen: 0 and -1 publish a new post, 1 replies to the "dynamic" extra, anything
	 * above 1 replies to the "comment" extra under it; for other values the send button does
	 * nothing.
	 */
	private int level;
	/**
	 * Either "text" or "voice"; it picks which of tv_cont and media is shown and which upload call
	 * runs, and isVoiceOrText closes the screen for any other value.
	 */
	private String msgtype;
	/**
	 * Path of the recorded clip, used both for playback and as the voice upload file.
	 */
	private String recorderPath;
	private TextView tv_length;
	private ImageView player;
	private RelativeLayout media;
	private Dynamic dynamic;
	private String nextFont = "n";
	private String text;
	/**
	 * Passed unchanged to the image-URL request in matchImage; the answer decides the background
	 * picture.
	 */
	private String save1;
	private Intent intent;

	/**
	 * Sends a new post from msgtype and waits for the answer: the screen closes on success and
	 * stays for another try on failure. Any other msgtype sends nothing but still closes the screen.
	 */
	public void isVoiceOrText() {
		if ("text".equals(msgtype)) {
			g.sendDynamic(aq, text, FileUtils.getPhotoFile(), new OnResultReturnListener() {
						// On failure the title-bar send button is enabled again, the failure is told
						// and the photo file is kept.
						@Override
						public void onFault(Throwable e) {
							aq.find(R.id.titlebar_right_btn)
									.enabled(true);
							dismissLoadingDialog();
							showToast("发布失败.");
						}

						@Override
						public void onError(MAppException e) {
							aq.find(R.id.titlebar_right_btn)
									.enabled(true);
							dismissLoadingDialog();
							showToast("发布失败.");
						}

						@Override
						public void onComplete(JSONObject response) {
							FileUtils.delPhotoFile();
							dismissLoadingDialog();
							showToast("发布成功");
							// MyDynamicActivity's MSG_SENDED: a list opened for this result reloads.
							setResult(RESULT_FIRST_USER);
							finish();
						}
					});
		} else if ("voice".equals(msgtype)) {

			g.sendDynamicVoice(aq, length, new File(recorderPath), FileUtils.getPhotoFile(), new OnResultReturnListener() {
						@Override
						public void onFault(Throwable e) {
							aq.find(R.id.titlebar_right_btn)
									.enabled(true);
							dismissLoadingDialog();
							showToast("发布失败.");
						}

						@Override
						public void onError(MAppException e) {
							aq.find(R.id.titlebar_right_btn)
									.enabled(true);
							dismissLoadingDialog();
							showToast("发布失败.");
						}

						@Override
						public void onComplete(JSONObject response) {
							FileUtils.delPhotoFile();
							dismissLoadingDialog();
							showToast("发布成功");
							// MyDynamicActivity's MSG_SENDED: a list opened for this result reloads.
							setResult(RESULT_FIRST_USER);
							finish();
						}
					});
		} else {
			finish();
		}
	}

	/**
	 * Exists before the first tap; the completion listener releases it and sets it to null, and
	 * the next tap creates a new one.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Frame animation taken from the player icon when a clip starts; the completion listener stops
	 * it.
	 */
	private AnimationDrawable voiceAnimation = null;
	private TextView tv_cont;

	/**
	 * Frees the player, which stops a clip still playing. A clip that played to its end has freed
	 * it already.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) mediaPlayer.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publish_next);

		// Deletes any photo file left from an earlier compose before this screen fetches its own
		// image into that file.
		FileUtils.delPhotoFile();
		intent = this.getIntent();
		level = intent.getIntExtra("level", 0);
		text = intent.getStringExtra("text");
		save1 = intent.getStringExtra("save1");
		msgtype = intent.getStringExtra("msgtype");
		recorderPath = intent.getStringExtra("record");
		length = intent.getStringExtra("length");
		media = (RelativeLayout) findViewById(R.id.media);
		tv_length = (TextView) findViewById(R.id.tv_length);
		// Shows the clip length with a seconds mark, e.g. a length extra of "12" gives 12''; it is
		// set for text posts too, where media is hidden.
		tv_length.setText(new StringBuilder(String.valueOf(length)).append("''").toString());
		player = (ImageView) findViewById(R.id.player);
		ivNetImage = (NetImageView) findViewById(R.id.img_photo);
		tv_cont = (TextView) findViewById(R.id.tv_cont);
		TextPaint paint = tv_cont.getPaint();
		paint.setFakeBoldText(true);
		paint.setShadowLayer(1, 1, 1, Color.BLACK);

		if ("text".equals(msgtype)) {
			tv_cont.setText(text);
			media.setVisibility(View.INVISIBLE);
			tv_cont.setVisibility(View.VISIBLE);
		} else if ("voice".equals(msgtype)) {
			media.setVisibility(View.VISIBLE);
			tv_cont.setVisibility(View.INVISIBLE);
		}

		media.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap plays the clip from the start: reset() clears any earlier source, so
				// setDataSource and the blocking prepare() can run on a player that has played
				// before.
				File file = new File(recorderPath);
				try {
					media.setVisibility(View.VISIBLE);
					String dataSource = file.getAbsolutePath();
					Toast.makeText(PhotoNextActivity.this, dataSource,
							Toast.LENGTH_SHORT).show();

					// 播放结束后播放器会被释放，再次播放时重新创建
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
					}
					mediaPlayer.reset();
					mediaPlayer.setDataSource(dataSource);
					mediaPlayer.prepare();
					mediaPlayer.start();
					player.setImageResource(R.anim.easemob_voice_from_icon);
					voiceAnimation = (AnimationDrawable) player.getDrawable();
					voiceAnimation.start();

					// If setDataSource or prepare throws an IOException or IllegalStateException,
					// it is only printed, and neither playback nor the animation starts.
					mediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// Releasing here and nulling the field makes the next tap
									// create a new player and lets onDestroy skip the release.
									mediaPlayer.release();
									mediaPlayer = null;
									voiceAnimation.stop();
									player.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
								}
							});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// The address only fills tv_location; a failed lookup puts a fixed placeholder text there
		// instead.
		LocationUtils.getInstance(PhotoNextActivity.this).getSimpleAddress(
				new OnGetLocationListener() {

					@Override
					public void onGetLocation(String addressStr,
							double latitude, double longitude) {
						aq.find(R.id.tv_location).text(addressStr);

					}

					@Override
					public void onGetLocationFail() {
						aq.find(R.id.tv_location).text("火星");
					}
				});

		// The first background image is fetched as soon as the screen opens; ll_2 fetches another
		// on demand.
		matchImage();

		aq.find(R.id.tv_title_left).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		aq.find(R.id.tv_title_right).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Levels 0 and -1 both publish a new post. The success toast waits for the
				// request's result.
				if (level == 0) {
					showLoadingDialog();
					isVoiceOrText();

				}

				if (level == -1) {
					showLoadingDialog();
					isVoiceOrText();

				}

				// A reply to the dynamic itself uses "0" as the parent comment id. This screen
				// waits for the answer: it closes on success and stays for another try on failure.
				if (level == 1) {
					showLoadingDialog();
					// The dynamic is read from the intent only when sending, so levels 0 and -1
					// need no dynamic extra.
					dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
					if ("text".equals(msgtype)) {
						// A text reply sends an empty length and no voice file.
						g.commentDynamic(aq, text, "", dynamic.getId(), "0",
								null, FileUtils.getPhotoFile(), new OnResultReturnListener(){
									// A failure is told and the screen stays, with the photo file on disk.
									@Override
									public void onFault(Throwable e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}

									@Override
									public void onError(MAppException e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}

									@Override
									public void onComplete(JSONObject response) {

										FileUtils.delPhotoFile();
										dismissLoadingDialog();
										showToast("回复成功");
										finish();

									}});
					} else {

						// Any msgtype other than "text", a missing one included, takes this voice
						// path and uploads recorderPath with the length.
						g.commentDynamic(aq, text, length, dynamic.getId(),
								"0", new File(recorderPath), FileUtils.getPhotoFile(),new OnResultReturnListener(){
									@Override
									public void onFault(Throwable e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}

									@Override
									public void onError(MAppException e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}

									@Override
									public void onComplete(JSONObject response) {

										FileUtils.delPhotoFile();
										dismissLoadingDialog();
										showToast("回复成功");
										finish();

									}});
					}
				}
				// Above 1 the reply targets a comment: its id goes where a reply to the dynamic
				// passes "0".
				if (level > 1) {
					showLoadingDialog();
					dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
					comment = (Comment) intent.getSerializableExtra("comment");
					if ("text".equals(msgtype)) {
						g.commentDynamic(aq, text, "", dynamic.getId(),
								comment.getId(), null, FileUtils.getPhotoFile(),new OnResultReturnListener(){
									@Override
									public void onFault(Throwable e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}

									@Override
									public void onError(MAppException e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}

									@Override
									public void onComplete(JSONObject response) {

										FileUtils.delPhotoFile();
										dismissLoadingDialog();
										showToast("回复成功");
										finish();

									}});
					} else {

						g.commentDynamic(aq, text, length, dynamic.getId(),
								comment.getId(), new File(recorderPath), FileUtils.getPhotoFile(),new OnResultReturnListener(){
									@Override
									public void onFault(Throwable e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}
									@Override
									public void onError(MAppException e) {
										dismissLoadingDialog();
										showToast("回复失败.");
									}
									@Override
									public void onComplete(JSONObject response) {
										FileUtils.delPhotoFile();
										dismissLoadingDialog();
										showToast("回复成功");
										finish();
									}});
					}
				}
			}
		});

		// nextFont names the style the next tap applies. Each tap applies it and moves on, n → b → i
		// → n.
		aq.find(R.id.ll_font).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the italic step widens glyphs to 1.3; the "n" and "b" steps set the scale
				// back to 1.0.
				if (nextFont.equals("n")) {
					tv_cont.setTextScaleX(1.0f);
					tv_cont.setTypeface(null, Typeface.NORMAL);
					nextFont = "b";
				} else if (nextFont.equals("b")) {
					tv_cont.setTextScaleX(1.0f);
					tv_cont.setTypeface(null, Typeface.BOLD);
					nextFont = "i";
				} else if (nextFont.equals("i")) {
					tv_cont.setTypeface(null, Typeface.ITALIC);
					tv_cont.setTextScaleX(1.3f);
					nextFont = "n";
				}
			}
		});
		
		aq.find(R.id.lili).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ADialogphoto(PhotoNextActivity.this,
						R.style.Translucent_NoTitle).show();
			}
		});

		// Asks for another matched image; matchImage refuses while a fetch is under way.
		aq.find(R.id.ll_2).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				matchImage();
			}
		});
	}

	/**
	 * True from the start of a matchImage fetch until it ends in any way; a crop result also
	 * clears it.
	 */
	private boolean isLoadingImage;
	private NetImageView ivNetImage;

	/**
	 * Two-step fetch: the server first returns an image URL for save1, then the image is
	 * downloaded into the photo file and decoded from that file into ivNetImage. Every failure
	 * step clears isLoadingImage and the loading dialog, so the next tap can retry.
	 */
	private void matchImage() {
		if (isLoadingImage) {
			this.showToast("配图中请稍后.");
		} else {
			isLoadingImage = true;
			showLoadingDialog();
			g.getImageUrl(aq, save1, new OnResultReturnListener2() {
				@Override
				public void onFault(Throwable e) {
					isLoadingImage = false;
					showToast("网络状况不佳,配图失败.");
					dismissLoadingDialog();
				}

				@Override
				public void onError(MAppException e) {
					isLoadingImage = false;
					showToast("网络状况不佳,配图失败.");
					dismissLoadingDialog();
				}

				@Override
				public void onComplete(final String response) {
					// A null or empty URL counts as a failure, the same as a network error.
					if (response == null||response.isEmpty()) {
						isLoadingImage = false;
						showToast("网络状况不佳,配图失败.");
						dismissLoadingDialog();
					}else{
						aq.download(response, FileUtils.getPhotoFile(),
								new AjaxCallback<File>() {
									@Override
									public void callback(String url,
											File object, AjaxStatus status) {
										super.callback(url, object, status);
										// A null file means the download did not finish; a file
										// that does not decode into a bitmap is also a failure,
										// though it stays on disk.
										if (object == null) {
											isLoadingImage = false;
											showToast("网络状况不佳,配图失败.");
											dismissLoadingDialog();
										} else {
											Bitmap bitmap = BitmapFactory
													.decodeFile(FileUtils
															.getPhotoFile()
															.getPath());
											if (bitmap == null) {
												isLoadingImage = false;
												showToast("网络状况不佳,配图失败.");
												dismissLoadingDialog();
											} else {
												ivNetImage.setImageBitmap(bitmap);
												dismissLoadingDialog();
												isLoadingImage = false;
												dismissLoadingDialog();
											}
										}
									}
								});
					}
				}
			});
		}
	}

	/**
	 * Request codes checked in onActivityResult; within this class only cropPhoto starts a
	 * request, with REQUEST_CROP.
	 */
	private static final int REQUEST_CAMERA = 1;

	private static final int REQUEST_PHOTO = 2;

	private static final int REQUEST_CROP = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only while the photo file exists: gallery and camera results go on
		// to the cropper, and the crop result is read back from the photo file and shown.
		if (FileUtils.getPhotoFile().exists()) {
			if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
				// 选择图片后进行裁切
				Uri uri = data.getData();
				if (uri != null) {
					cropPhoto(uri, 540, 800, REQUEST_CROP);
				}
			} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
				// 拍照后进行裁切
				Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
				if (uri != null) {
					cropPhoto(uri, 540, 800, REQUEST_CROP);
				}
			} else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
				// 裁切完成后显示图片
				Uri uri = Uri.fromFile(FileUtils.getPhotoFile());
				if (uri != null) {
					Bitmap bitmap = decodeUriAsBitmap(uri);
					aq.find(R.id.img_photo).image(bitmap);
					// A crop result also ends the image-loading guard, so ll_2 can start a new
					// fetch.
					isLoadingImage = false;
				}
			}
		}
	}

	/**
	 * Asks the system crop screen to write a JPEG into the photo file instead of returning the
	 * bitmap in the result, so the REQUEST_CROP branch reads that file back. The aspect ratio
	 * stays 540:800 whatever outputX and outputY are passed.
	 */
	private void cropPhoto(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 540);
		intent.putExtra("aspectY", 800);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.getPhotoFile()));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns null when the URI cannot be opened; BitmapFactory also yields null for data it
	 * cannot decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
}
