/*
 * Lists the user names on the chat account's blacklist and lets the user remove one through a
 * long-press context menu. onCreate fills an ArrayAdapter once from the contact manager and
 * registers the list for the context menu. onContextItemSelected then unblocks the chosen name on
 * the server side and drops it from the adapter, so the screen stays in step without fetching the
 * list again.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMContactManager;

/**
 * 黑名单: the chat server's blacklist of the logged-in account; long-press an entry to take it
 * off the list.
 */
public class BlacklistActivity extends BaseActivity {
	private ListView listView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_black_list);

		listView = (ListView) findViewById(R.id.list);
		// The list is read once here; names blocked elsewhere while this screen is open appear
		// only after it is recreated.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				EMContactManager.getInstance().getBlackListUsernames());
		listView.setAdapter(adapter);
		// Without this registration a long-press opens no menu, and onContextItemSelected is never
		// reached.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.easemob_remove_from_blacklist, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.remove) {
			// The context menu info carries the pressed row's position, which maps straight to the
			// adapter item because the adapter is the list's only data source.
			String username = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// 把目标user移出黑名单
			EMContactManager.getInstance().deleteUserFromBlackList(username);
			// ArrayAdapter.remove also notifies the list, so the row disappears at once.
			adapter.remove(username);
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
