/*
 * An abstract fragment base. onCreateView inflates the layout named by getContainerView, sets aq
 * and g, and only then calls initViews with the inflated view. Subclasses can therefore use both
 * fields while they wire up their views.
 */
package com.tellelin.framework;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.tellelin.sns.Global;

/**
 * Base of the app's fragments: inflates getContainerView(), binds aq to that view, and hands
 * the view to initViews().
 */
public abstract class BaseFragment extends Fragment {
	protected AQuery aq;
	protected Global g;

	/**
	 * Layout resource id that onCreateView inflates.
	 */
	protected abstract int getContainerView();

	/**
	 * Called on every onCreateView, after aq and g are set.
	 */
	protected abstract void initViews(View containerView);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View containerView = inflater.inflate(getContainerView(), container, false);
		aq = new AQuery(getActivity(), containerView);
		g = (Global) getActivity().getApplication();
		initViews(containerView);
		return containerView;
	}

	public void goTo(Class<?> cls) {
		goTo(cls, new Intent());
	}

	public void goTo(Class<?> cls, Intent intent) {
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}

	/**
	 * The result comes back to this fragment's onActivityResult.
	 */
	public void goToForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(getActivity(), cls), requestCode);
	}

	public void showToast(String text) {
		// 2000 ms gives a short toast.
		MToast.showToast(getActivity(), text, 2000);
	}
}
