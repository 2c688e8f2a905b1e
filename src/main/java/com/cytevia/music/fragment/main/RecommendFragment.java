/*
 * Inflates the main_recommend layout and holds no data or behaviour of its own; onCreate and
 * onDestroy only pass through to BaseFragment.
 */
package com.cytevia.music.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytevia.music.R;
import com.cytevia.music.fragment.BaseFragment;

/**
 * 推荐 Fragment
 *
 */
public final class RecommendFragment extends BaseFragment {
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.main_recommend, container, false);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	
}
