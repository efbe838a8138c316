/*
 * Hosts MiPicTextMainFragment inside the mipictext_main container. The child fragment is created
 * once in onCreate, and each onCreateView replaces the container's content with it through
 * getFragmentManager. When this fragment is shown again after being hidden, it calls showAgain on
 * the child.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortazo.mihuo.R;

/**
 * 米帖
 * 
 * 
 */
public class MiPicTextFragment extends Fragment {

	private View fragLayout;

	private MiPicTextMainFragment mainFrag;

	private FragmentManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getFragmentManager();
		mainFrag = new MiPicTextMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragLayout = inflater.inflate(R.layout.frag_mipictext, container, false);
		if (null != mainFrag) {
			// The replace runs on every view creation and reuses the single instance made in
			// onCreate.
			manager.beginTransaction().replace(R.id.mipictext_main, mainFrag).commit();
		}
		return fragLayout;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// MiYuActivity shows this tab again.
		if (!hidden) {
			// mainFrag is set in onCreate, so it is non-null by the time visibility changes.
			mainFrag.showAgain();
		}
	}

}
