/*
 * Feeds a looping gallery of constellation entries. getCount reports Integer.MAX_VALUE and each
 * position maps onto the list by modulo, so the entries repeat without end. Each row shows the
 * entry's name and an icon from the constellationIcon array in a fixed square. index is only
 * stored and returned, never used in binding.
 */
package com.dortazo.mihuo.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.ConstellationInfo;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	
	private List<ConstellationInfo> list;
	private Activity context;
	private int[] constellationIcon;
	/**
	 * Icon side in pixels, one sixth of the screen width; for example, a 1080-pixel-wide display
	 * gives 180.
	 */
	private int weith;
	private int index = 0;
	
	
	public GalleryAdapter(List<ConstellationInfo> list, Activity context,
			int[] constellationIcon) {
		super();
		this.list = list;
		this.context = context;
		this.constellationIcon = constellationIcon;
		// 图片显示为窗口1/6  
        weith = context.getResources().getDisplayMetrics().widthPixels * 1 / 6;  
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example with 12 entries: position 25 maps to 25 % 12 = 1.
		return list.size() != 0?list.get(position % list.size()):list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.size() != 0?position % list.size():position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, null);
		}
		TextView tv_gallery = (TextView) convertView.findViewById(R.id.tv_gallery);
		ImageView iv_galleryConstellation = (ImageView) convertView.findViewById(R.id.iv_galleryConstellation);
		LinearLayout.LayoutParams linerPrams = new LinearLayout.LayoutParams(weith, weith);
		iv_galleryConstellation.setLayoutParams(linerPrams);
		LinearLayout linerTt = (LinearLayout) convertView.findViewById(R.id.rl_gallery);
		
		//设置item内容
		if (list.size() != 0) {
			Log.v("My Gallery", "position: " + position);
			tv_gallery.setText(list.get(position % list.size()).name);
			// The icon array wraps by its own length, so icons line up with list entries only when
			// both have the same size.
			iv_galleryConstellation.setImageResource(constellationIcon[position % constellationIcon.length]);
		}
		
		
		return convertView;
	}

}
