/*
 * Choice screen that starts PhotoActivity with type_mimi set to "text" or "voice" and then closes
 * itself; a tap on layout_root closes it without starting anything. select_level carries the
 * level, and the entities that level needs, from this screen's intent to the next.
 */
package com.tellelin.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellelin.framework.BaseActivity;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;

public class SelectActivity extends BaseActivity implements View.OnClickListener {
	private int level;
	private Intent intent;
	private Comment comment;
	private Dynamic dynamic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = this.getIntent();
		level = intent.getIntExtra("level", 0);
		setContentView(R.layout.select_dialog);
		aq.find(R.id.btn_text).clicked(this);
		aq.find(R.id.btn_voice).clicked(this);
		aq.find(R.id.layout_root).clicked(this);
	}
	/**
	 * Copies only what each level needs: 0 and -1 pass the level alone, 1 adds the dynamic, above
	 * 1 adds the dynamic and the comment. Other negative levels copy nothing, so the next screen
	 * gets no level extra.
	 */
	public void select_level(Intent i){
		if(level==0){
			i.putExtra("level", level);
		}
		if(level==1){
			dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
			i.putExtra("level", level);
			i.putExtra("dynamic", dynamic);
		}
		if(level>1){
			  comment = (Comment) intent.getSerializableExtra("comment");
			  dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
			i.putExtra("level", level);
			i.putExtra("dynamic", dynamic);
			i.putExtra("comment", comment);
		}
		if(level==-1){
			i.putExtra("level", level);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_root:
			finish();
			break;

		case R.id.btn_text:
			Intent i = new Intent();
			i.setClass(SelectActivity.this, PhotoActivity.class);
			i.putExtra("type_mimi", "text");
			select_level(i);
			startActivity(i);
			finish();
			break;

		case R.id.btn_voice:
			Intent ii = new Intent();
			ii.setClass(SelectActivity.this, PhotoActivity.class);
			ii.putExtra("type_mimi", "voice");
			select_level(ii);
			startActivity(ii);
			finish();
			break;

		default:
			break;
		}
	}
}
