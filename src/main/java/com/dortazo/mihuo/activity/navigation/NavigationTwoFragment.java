/*
 * A guide page whose whole content is one fixed layout; instance() creates it with no arguments.
 */
package com.dortazo.mihuo.activity.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortazo.mihuo.R;

/**
 * 引导页
 */
public class NavigationTwoFragment extends Fragment {

	public static NavigationTwoFragment instance() {
		return new NavigationTwoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_navigation_two, container, false);
	}
}
