/*
 * Builds a horizontal row of head images from a GalleryAdapter, with an optional ChooseHeadView
 * placed first. Tapping an image opens ImageDetailsActivity at that image's position. When isMine
 * is true, a long press opens a HeadOperationDialog whose delete calls Global.deleteHead. On
 * success it removes the entry from the cached head list and rebuilds the row. The delete path
 * casts the context to BaseActivity to get its AQuery and show a toast.
 */
package com.tellelin.sns.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.ImageDetailsActivity;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.entities.User;
import com.tellelin.sns.listeners.HeadOperationListener;
import com.tellelin.ttqjh.R;

import org.json.JSONObject;

/**
 * @describe 头图
 */
public class HeadGallery extends LinearLayout {
	
	public HeadGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadGallery(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public void setAdapter(final GalleryAdapter adapter,final ChooseHeadView chv, final User user, final Boolean isMine, final ImageView ivHead){
		// Each call rebuilds from scratch, which the delete callback relies on to renumber the
		// views.
		removeAllViews();
		if(chv!=null){
			addView(chv);
		}
		
		// Items are added from last to first. With three items the row shows positions 2, 1, 0
		// after chv, with view ids 3, 2, 1.
		for (int i = adapter.getCount() -1; i >= 0; i--) {
			View view = adapter.getView(i, null, HeadGallery.this);
			// The id holds the adapter position plus one, and the click and long-press handlers
			// subtract one to get the position back.
			view.setId(i+1);

			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i =new Intent(getContext(),ImageDetailsActivity.class);
					i.putExtra("user", user);
					// The position passed is the adapter index, not the on-screen order, which is
					// reversed.
					i.putExtra("image_position", v.getId()-1);
					getContext().startActivity(i);
				}
			});
			if(isMine){
				view.setOnLongClickListener(new OnLongClickListener() {//删除
					
					@Override
					public boolean onLongClick(final View v) {
						// The dialog gets the adapter item at this view's position, and its onDel
						// receives the HeadImage whose id is sent to the server.
						new HeadOperationDialog(HeadGallery.this.getContext(), R.style.Translucent_NoTitle, adapter.getItem(v.getId()-1), new HeadOperationListener() {
							
							@Override
							public void onDel(final HeadImage hi) {
								((Global)getContext().getApplicationContext()).deleteHead(((BaseActivity)HeadGallery.this.getContext()).getAq(), hi.getId(),new OnResultReturnListener() {
									
									@Override
									public void onFault(Throwable throwable) {
									}
									
									@Override
									public void onError(MAppException exception) {
									}
									
									@Override
									public void onComplete(JSONObject json) {
										((BaseActivity)HeadGallery.this.getContext()).showToast("删除成功");
										// On success, the entry at the view's stored position is
										// dropped from the cached head list, and the row is
										// rebuilt, so every view's id holds its new position.
										Global.getUserInstance().getHeadlist().remove(v.getId()-1);
										setAdapter(adapter, chv, user, isMine, ivHead);
									}
								});
							}

							@Override
							public void onApply(HeadImage hi) {
							}
						}).show();
						// The long press is handled, so no click follows on release.
						return true;
					}
				});
			}
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
