/*
 * Hosts four feed tabs in a FragmentHost nested under this fragment, and forwards each activity
 * result only to the tabs that are not hidden.
 */
package com.tellelin.sns.frags;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.adonis.ui.FragItem;
import com.adonis.ui.FragmentHost;
import com.tellelin.framework.BaseFragment;
import com.tellelin.ttqjh.R;

public class WeimiFragment3m extends BaseFragment {
	
	@Override
	protected int getContainerView() {
		return R.layout.a_weimi_fragment2 ;
	}
	@Override
	protected void initViews(View con) {
		initView(con);
	}
	
	/** A post or topic opened from a tab comes back here through MainActivity: the tab on show started it. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment f : getChildFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void initView(View containerView) {		
		FragmentHost fh = (FragmentHost) containerView.findViewById(R.id.fh);
		fh.bindParentFragment(this);
		// The tabs are, in order, hottest "1", newest "0", topics "2" and nearby "3"; only the
		// topics tab uses WeimiFragment32.
		fh.addItem(new FragItem("最热",new WeimiFragment31("1")));
		fh.addItem(new FragItem("最新",new WeimiFragment31("0")));
		fh.addItem(new FragItem("话题",new WeimiFragment32("2")));	
		fh.addItem(new FragItem("附近",new WeimiFragment31("3")));	
		fh.commit();
	}
}
