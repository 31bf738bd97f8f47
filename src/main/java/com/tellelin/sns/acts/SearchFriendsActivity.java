/*
 * Looks up users by the name typed in the search box. The search button sends the name through
 * g.searchFriends, parses the response's "data" field into EaseUser entries and shows them with
 * SearchFriendsAdapter. Tapping a row opens the current user's own space when the row is that
 * user, and PersonSpaceActivity otherwise. The userList field links the response handler to the
 * row-click listener.
 */
package com.tellelin.sns.acts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.SearchFriendsAdapter;
import com.tellelin.sns.entities.EaseUser;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.activity.AlertDialog;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsActivity extends BaseActivity {
	private EditText editText;
	private ListView lvUser;
	private SearchFriendsAdapter sfa;
	private LinkedList<EaseUser> userList;
	private ProgressDialog progressDialog;
	private Button searchBtn;
	private String toAddUsername;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_add_contact);
		lvUser = (ListView) findViewById(R.id.lv_users);
		editText = ((EditText) findViewById(R.id.edit_note));
		nameText = (TextView)findViewById(R.id.name);
		
		searchBtn = (Button)findViewById(R.id.search);
		searchBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchContact();
			}
			
		});
	}
	
	/**
	 * 查找contact
	 */
	private void searchContact() {
		String name = editText.getText().toString();
		// An empty name opens the alert screen with a prompt and returns before any request is
		// sent.
		if (TextUtils.isEmpty(name)) {
			startActivity(new Intent(SearchFriendsActivity.this, AlertDialog.class).putExtra("msg",
					"请输入用户名"));
			return;
		}

		g.searchFriends(aq, name, new OnResultReturnListener() {

			// Fault and error handlers do nothing, so the list keeps showing its earlier results.
			@Override
			public void onFault(Throwable ex) {
			}

			@Override
			public void onError(MAppException exc) {

			}

			@Override
			public void onComplete(JSONObject response) {
				try {
					String data = response.getString("data");
					userList = (JsonUtils.parse2EaseuserList(data));
					sfa = new SearchFriendsAdapter(aq, userList);
					lvUser.setAdapter(sfa);
				} catch (JSONException e) {
					e.printStackTrace();
					// When "data" is missing or unreadable, an empty list replaces the old one, so
					// rows and click positions stay in step.
					userList = new LinkedList<EaseUser>();
					sfa = new SearchFriendsAdapter(aq, userList);
					lvUser.setAdapter(sfa);
				}
			}
		});
		
		// Set again on every search; it reads userList when a row is tapped, so it always uses the
		// latest results.
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares the logged-in user's id with the tapped row's user id.
				if(Global.getUserInstance().getUser().equals(userList.get(position).getUser())){
					goTo(MySpaceActivity.class);
				}else{
					Intent i = new Intent();
					i.putExtra("usercode", userList.get(position).getUser());
					goTo(PersonSpaceActivity.class,i);
				}
			}
		});
	}

	/**
	 * Has the signature of a view click handler and only closes the screen.
	 */
	public void back(View v) {
		finish();
	}

}
