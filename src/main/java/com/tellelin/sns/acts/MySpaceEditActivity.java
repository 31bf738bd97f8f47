/*
 * Lets the user edit the profile held by Global.getUserInstance(). The text fields are filled from
 * it, the age field shows the birthday and opens a date picker, and the gallery with a
 * ChooseHeadView2 adds head images. save reads the fields and the picked date and hands them to
 * g.saveProfile. Only when that callback completes are the new values written back onto the global
 * user, where MySpaceActivity reads them after this screen returns.
 */
package com.tellelin.sns.acts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.MDateUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.ui.ChooseHeadView2;
import com.tellelin.sns.ui.GalleryAdapter;
import com.tellelin.sns.ui.OnUploadFinishListener;
import com.tellelin.sns.ui.PhotoGallery;
import com.tellelin.ttqjh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑我的空间
 * 
 * 
 */

public class MySpaceEditActivity extends BaseActivity {

	/**
	 * A fixed yyyy-MM-dd pattern, used both to parse the stored birthday and to format the one
	 * sent on save.
	 */
	private SimpleDateFormat sdf;
	private PhotoGallery hg;
	private ChooseHeadView2 chv;
	/**
	 * The birthday as a Date. It is null when the stored birthday did not parse and no day has
	 * been picked.
	 */
	private Date date;
	/**
	 * Despite its name, this field displays the birthday, not the age.
	 */
	private EditText age;

	private static final int REQUEST_CROP_OVER = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		setContentView(R.layout.activity_bj);

		aq.find(R.id.titlebar_title).text(R.string.bj_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MySpaceEditActivity.this.onBackPressed();
					}
				});

		aq.find(R.id.titlebar_right).text("保存").visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});

		initView();

	}

	private void initView() {

		// A birthday that does not match yyyy-MM-dd throws ParseException, which is only logged,
		// so date stays null.
		try {
			date = sdf.parse(Global.getUserInstance().getBirthday());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		hg = (PhotoGallery) findViewById(R.id.hlv_head);

		aq.find(R.id.et_age).text(Global.getUserInstance().getAge());
		age = (EditText) findViewById(R.id.et_age);
		aq.find(R.id.et_name).text(Global.getUserInstance().getUser_name());
		aq.find(R.id.et_sign).text(Global.getUserInstance().getSignnature());
		aq.find(R.id.et_job).text(Global.getUserInstance().getOccupation());
		aq.find(R.id.et_company).text(Global.getUserInstance().getCompany());
		aq.find(R.id.et_school).text(Global.getUserInstance().getSchool());
		aq.find(R.id.et_fav).text(Global.getUserInstance().getInterest());
		aq.find(R.id.et_haunt).text(Global.getUserInstance().getHaunt());

		aq.find(R.id.et_age).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the parsed birthday, or on today when there is none.
				MDateUtils.showDatePickerDialog(MySpaceEditActivity.this, date != null ? date : new Date(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The shown text is not zero-padded: 5 March 1990 reads 1990-3-5
								// here, while save() sends 1990-03-05.
								age.setText(new StringBuilder().append(year)
										.append("-").append(monthOfYear + 1)
										.append("-").append(dayOfMonth)
										.toString());
								// The month stays 0-based. The day is set together with the month,
								// so no day rolls over into the next month; save() formats the
								// picked day.
								date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
							}
						});
			}
		});

		// Not focusable but clickable, so a tap runs the picker listener instead of opening the
		// keyboard.
		age.setFocusable(false);
		age.setFocusableInTouchMode(false);
		age.setClickable(true);

		// Overwrites the age set above, so the field ends up showing the stored birthday.
		age.setText(Global.getUserInstance().getBirthday());

		chv = new ChooseHeadView2(this);
		hg.setAdapter(
				new GalleryAdapter(aq, Global.getUserInstance().getHeadlist()),
				chv, Global.getUserInstance(), true, null);
		/**
		 * 上传完毕
		 */
		chv.setOnUploadFinishListener(new OnUploadFinishListener() {

			@Override
			public void onUploadFinish(JSONObject response) {
				try {
					HeadImage hi = JsonUtils.parse2Obj(
							response.getString("data"), HeadImage.class);
					// The new image goes to the front of the list, unlike on the space screen, and
					// the gallery is rebuilt with the same chooser.
					Global.getUserInstance().getHeadlist().addFirst(hi);
					hg.setAdapter(
							new GalleryAdapter(aq, Global.getUserInstance()
									.getHeadlist()), chv,
							Global.getUserInstance(), true, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void save() {
		// The field values are read at the moment of the click. The birthday is sent in sdf's
		// format, or as stored when it did not parse and no day was picked.
		String sentBirthday = date != null ? sdf.format(date) : Global.getUserInstance().getBirthday();
		final String name = aq.find(R.id.et_name).getText().toString();
		final String sign = aq.find(R.id.et_sign).getText().toString();
		final String job = aq.find(R.id.et_job).getText().toString();
		final String company = aq.find(R.id.et_company).getText().toString();
		final String school = aq.find(R.id.et_school).getText().toString();
		final String fav = aq.find(R.id.et_fav).getText().toString();
		final String haunt = aq.find(R.id.et_haunt).getText().toString();

		// onFault and onError are empty, so a failed save leaves the global user untouched and
		// shows no message.
		g.saveProfile(aq, sentBirthday, name, sign, job, company, school, fav, haunt,
				new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {
					}

					@Override
					public void onError(MAppException e) {
					}

					@Override
					public void onComplete(JSONObject response) {
						try {
							// Age and birthday are read from the returned data object, and the
							// field and the user take these returned values, not the ones entered.
							String newAge = JsonUtils
									.parse2Obj(
											response.getJSONObject("data")
													.getString("age"),
											String.class);
							String birthday = JsonUtils
									.parse2Obj(
											response.getJSONObject("data")
													.getString("birthday"),
											String.class);
							age.setText(birthday);
							Global.getUserInstance().setBirthday(birthday);
							Global.getUserInstance().setAge(newAge);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These run even when reading age or birthday failed, so the text fields
						// are still stored while age and birthday keep their old values.
						Global.getUserInstance().setUser_name(name);
						Global.getUserInstance().setSignnature(sign);
						Global.getUserInstance().setOccupation(job);
						Global.getUserInstance().setCompany(company);
						Global.getUserInstance().setSchool(school);
						Global.getUserInstance().setInterest(fav);
						Global.getUserInstance().setHaunt(haunt);
						showToast("资料更新成功");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same routing as the space screen: the crop result goes to the gallery, and every other
		// code goes to the chooser made in initView.
		if (requestCode == REQUEST_CROP_OVER) {
			hg.onActivityResult(requestCode, resultCode, data);
		} else {
			chv.onActivityResult(requestCode, resultCode, data);
		}
	}
}
