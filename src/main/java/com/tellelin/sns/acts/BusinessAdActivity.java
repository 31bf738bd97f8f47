/*
 * Lets a business pick up to five advertising pictures and upload them. Each ChoosePhotoView2 gets
 * its own type, "1" to "5". Each picker receives the results of its picture requests through
 * onActivityResult, which routes them by request code. Submit collects the paths of the pickers
 * that hold an image, in picker order, and passes them as Files to Global.submitBusinessAdPic; on
 * success it shows a toast and closes. The title-bar back button and the BACK and HOME keys open a
 * DialogAllCan whose confirm callback finishes the activity.
 */
package com.tellelin.sns.acts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;
import com.tellelin.sns.listeners.AllCanListener;
import com.tellelin.sns.ui.ChoosePhotoView2;
import com.tellelin.sns.ui.DialogAllCan;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class BusinessAdActivity extends BaseActivity {
	/**
	 * Five pickers in layout order; their pic types and request codes tell them apart.
	 */
	private ChoosePhotoView2 cpv1, cpv2, cpv3, cpv4, cpv5;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_ad);

		// Leaving goes through the confirmation dialog; only its toReturn callback finishes the
		// activity.
		aq.find(R.id.titlebar_left_btn).visible()
				.image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAllCan waringDialog = new DialogAllCan(BusinessAdActivity.this.aq, BusinessAdActivity.this.aq.getContext(),
						R.style.Translucent_NoTitle, "1", new AllCanListener() {
							@Override
							public void toReturn() {
								finish();
							}
						});
				waringDialog.show();
			}
		});
		// 设置标题
		aq.find(R.id.titlebar_title).visible().text("商家广告宣传图");
		
		submitBtn=(Button) findViewById(R.id.submitBtn);
		cpv1 = (ChoosePhotoView2) findViewById(R.id.publish_cpv1);
		cpv2 = (ChoosePhotoView2) findViewById(R.id.publish_cpv2);
		cpv3 = (ChoosePhotoView2) findViewById(R.id.publish_cpv3);
		cpv4 = (ChoosePhotoView2) findViewById(R.id.publish_cpv4);
		cpv5 = (ChoosePhotoView2) findViewById(R.id.publish_cpv5);
		cpv1.setPicType("1");
		cpv2.setPicType("2");
		cpv3.setPicType("3");
		cpv4.setPicType("4");
		cpv5.setPicType("5");
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty path means that picker holds no image and is skipped. Choosing only
				// cpv2 and cpv4 yields the two-file list [cpv2, cpv4]. An empty list is still
				// submitted.
				ArrayList<File> list = new ArrayList<File>();
				if(!"".equals(cpv1.getImagePath()))
					list.add(new File(cpv1.getImagePath()));
				if(!"".equals(cpv2.getImagePath()))
					list.add(new File(cpv2.getImagePath()));
				if(!"".equals(cpv3.getImagePath()))
					list.add(new File(cpv3.getImagePath()));
				if(!"".equals(cpv4.getImagePath()))
					list.add(new File(cpv4.getImagePath()));
				if(!"".equals(cpv5.getImagePath()))
					list.add(new File(cpv5.getImagePath()));
				
				
				// The activity stays open unless onComplete runs, so after an error or fault the
				// chosen pictures remain for another try.
				Global.submitBusinessAdPic(aq, list, new OnResultReturnListener() {
					
					@Override
					public void onFault(Throwable e) {
						
					}
					
					@Override
					public void onError(MAppException e) {
						
					}
					
					@Override
					public void onComplete(JSONObject response) {
						// Toast first, then finish, so the message outlives the closed screen.
						showToast("提交成功!");
						finish();
						
					}
				});
			}
		});
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker n answers to the code made of n ones or n twos; for example, cpv3 takes 111 and
		// 222. Any other code reaches only the superclass.
		super.onActivityResult(requestCode, resultCode, data);
		// 每个选图控件使用各自的请求码
		if (requestCode == 2
				|| requestCode == 1)
			cpv1.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 22
				|| requestCode == 11)
			cpv2.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 222
				|| requestCode == 111)
			cpv3.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2222
				|| requestCode == 1111)
			cpv4.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 22222
				|| requestCode == 11111)
			cpv5.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// BACK and HOME both open the confirmation dialog; the event stops here, so only its OK
		// leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {// 监控HOME和BACK键
			DialogAllCan waringDialog = new DialogAllCan(BusinessAdActivity.this.aq, BusinessAdActivity.this.aq.getContext(),
					R.style.Translucent_NoTitle, "1", new AllCanListener() {
						@Override
						public void toReturn() {
							BusinessAdActivity.this.finish();
						}
					});
			waringDialog.show();
			return true;
		}
		// Keys other than BACK and HOME keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
