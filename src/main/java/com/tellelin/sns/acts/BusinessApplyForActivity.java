/*
 * Collects a business registration form of nine text fields and submits it through
 * g.registerBusiness. The submit handler checks the fields in a fixed order and shows a toast for
 * the first one that is blank after trimming. Only when all nine are filled does it send the
 * trimmed values, with four empty strings in slots the form does not fill. Success shows a toast
 * and closes the activity; errors and faults are only logged. A 24-hour time-picker helper, seeded
 * from the clock read in onCreate, writes an HH:mm time into a TextView, and leaving goes through
 * a DialogAllCan confirmation.
 */
package com.tellelin.sns.acts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.listeners.AllCanListener;
import com.tellelin.sns.ui.DialogAllCan;
import com.tellelin.ttqjh.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BusinessApplyForActivity extends BaseActivity{
	private EditText businessName,businessType,realName,businessTel,businessPhone, business_address,businessIntroduce,city,busInfo;
	/**
	 * hour and minute start at the current time and then track the last time picked, so a reopened
	 * picker starts where the previous one ended.
	 */
	private Calendar calendar;
	private int hour;

	private int minute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_applyfor);
		// Must run before any time picker opens, because it seeds hour and minute.
		initCalendar();
		 
		 // 返回
        aq.find(R.id.titlebar_left_btn).visible().image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAllCan waringDialog = new DialogAllCan(
						BusinessApplyForActivity.this.aq,
						BusinessApplyForActivity.this.aq.getContext(),
						R.style.Translucent_NoTitle, "1",
						new AllCanListener() {
							@Override
							public void toReturn() {
								finish();
							}
						});
				waringDialog.show();
			}
		});
		aq.find(R.id.titlebar_title).visible().text("商家注册");
		
		businessName=(EditText) findViewById(R.id.et_businessName);
		businessTel=(EditText) findViewById(R.id.tv_businessTel);
		business_address=(EditText) findViewById(R.id.tv_businessAddress);
		businessIntroduce=(EditText) findViewById(R.id.business_detail);
		businessType=(EditText) findViewById(R.id.tv_businessType);
		realName=(EditText) findViewById(R.id.tv_RealName);
		businessPhone=(EditText) findViewById(R.id.tv_businessPhone);
		city=(EditText) findViewById(R.id.tv_city);
		busInfo=(EditText) findViewById(R.id.tv_busInfo);
		
		aq.find(R.id.submitBtn).clicked(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The order of the checks decides which message appears: with both the name and
				// the telephone blank, only the name message shows.
				if("".equals(businessName.getText().toString().trim())){
					showToast("商家名称不能为空");
				}else if("".equals(businessTel.getText().toString().trim())){
					showToast("商家负责人联系电话不能为空");
				}else if("".equals(business_address.getText().toString().trim())){
					showToast("商家地址不能为空");
				}else if("".equals(businessIntroduce.getText().toString().trim())){
					showToast("商家简介不能为空");
				}else if("".equals(businessType.getText().toString().trim())){
					showToast("商户类别不能为空");
				}else if("".equals(realName.getText().toString().trim())){
					showToast("真实姓名不能为空");
				}else if("".equals(businessPhone.getText().toString().trim())){
					showToast("店面联系电话不能为空");
				}else if("".equals(city.getText().toString().trim())){
					showToast("所在城市不能为空");
				}else if("".equals(busInfo.getText().toString().trim())){
					showToast("公交信息不能为空");
				}else{
						// Arguments are positional, and their order differs from the checks above:
						// real name, telephone, address, introduction, four empty strings, bus
						// info, type, business name, city, then store phone.
						g.registerBusiness(BusinessApplyForActivity.this.aq,
								realName.getText().toString().trim(),
								businessTel.getText().toString().trim(),
								business_address.getText().toString().trim(),
								businessIntroduce.getText().toString().trim(),
								"",
								"",
								"",
								"",
								busInfo.getText().toString().trim(),
								businessType.getText().toString().trim(),
								businessName.getText().toString().trim(),
								city.getText().toString().trim(),
								businessPhone.getText().toString().trim(),
								new OnResultReturnListener() {
						
							@Override
							public void onFault(Throwable e) {
								Log.i("framwork", "onFault");
								
							}
						
							@Override
							public void onError(MAppException e) {
								Log.i("framwork", "onError");
								e.printStackTrace();
							}

							@Override
							public void onComplete(JSONObject data) {
								// Only success closes the screen; on an error or fault the form
								// stays open with the input intact.
								showToast("提交成功!");
								finish();
							}	
						});
				}
			}
			
		});

	}

	// 初始化
	private void initCalendar() {
		// HOUR_OF_DAY yields 0 to 23, which matches the 24-hour picker.
		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}

	// 时间选择器的具体实现
	private void showTimePickerDialog(final TextView et) {
		// Builds the dialog from dialog_datetime2 and writes the time into et twice: while the
		// wheels turn, through showDate, and again on confirm.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 时间选择器视图
		View view = View.inflate(this, R.layout.dialog_datetime2, null);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);
		// 设置时间
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		int inType = et.getInputType();
		et.setInputType(InputType.TYPE_NULL);
		et.setInputType(inType);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// The fields change as the wheels turn, so the next dialog opens at this
						// time even if this one is cancelled.
						BusinessApplyForActivity.this.hour = hourOfDay;
						BusinessApplyForActivity.this.minute = minute;

						// Called with the fields just updated, which equal the listener's
						// arguments.
						showDate(hour, minute, et);
					}
				});
		builder.setTitle("选择开始时间");
		builder.setPositiveButton("设 置", new DialogInterface.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clearFocus commits a value typed into the picker's text fields before it is read
				// back.
				timePicker.clearFocus();
				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
				/**
				 * HH表示 24小时中的小时 
				 * hh表示 12小时中的小时    * mm表示分钟
				 */
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				// Only the hour and minute matter because the format drops the date; for example,
				// 9 and 5 give "09:05".
				Date date = new Date();
				date.setHours(hour);
				date.setMinutes(minute);
				et.setText(sdf.format(date));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	// 根据选择的时间更新页面
	private void showDate(int hour, int minute, TextView et) {
		// Unlike the confirm button, this does not pad: 9 and 5 show as "9:5" until Set replaces
		// it with "09:05".
		et.setText(new StringBuilder().append(hour).append(":").append(minute).toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// BACK and HOME both open the confirmation dialog; the event stops here, so only its OK
		// leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {// 监控HOME和BACK键
			DialogAllCan waringDialog = new DialogAllCan(
					BusinessApplyForActivity.this.aq, BusinessApplyForActivity.this.aq.getContext(),
					R.style.Translucent_NoTitle, "1", new AllCanListener() {
						@Override
						public void toReturn() {
							finish();
						}
					});
			waringDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
