/*
 * Shows one promoted pack's icon as a full-size pager page. Tapping the page opens that pack's
 * detail screen through the shared static map.
 */
package com.dortazo.mihuo.smile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ImageLoaderUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述：推荐表情
 */
public class SmileRecommend extends Fragment implements View.OnClickListener {
	private Map<String, String> map;

	/**
	 * Fragments the system re-creates are built through this no-argument constructor, so the map
	 * must come from the arguments.
	 */
	public SmileRecommend() {
	}

	public SmileRecommend(Map<String, String> recommendList) {
		map = recommendList;
		// kept in the arguments too, so that a fragment the system re-creates has it
		Bundle args = new Bundle();
		args.putSerializable("map", (Serializable) recommendList);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The map is read back from the arguments rather than the field, so it is also available
		// after re-creation.
		map = (Map<String, String>) getArguments().getSerializable("map");
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderUtils.disPlay(map.get("expressionIcon"), imageView,
				R.drawable.default_image, true, true);
		imageView.setOnClickListener(this);
		return imageView;
	}

	@Override
	public void onClick(View v) {
		// Set before starting the activity, because SmileDetailActivity reads it in onCreate.
		MySmileBaseConfig.smileMap = map;// 设置smile对象
		Intent intent = new Intent(getActivity(), SmileDetailActivity.class);
		startActivity(intent);
	}

}
