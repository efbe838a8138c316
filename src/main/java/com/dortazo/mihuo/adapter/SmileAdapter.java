/*
 * Fills MyBaseAdapter's initView hook with emoticon cells, each entry a map holding "type" and
 * "iconPath". Entries of type "small" show a drawable resource named by iconPath; any other type
 * loads a file image under /mnt, sized to one eighth of the screen width over a level background.
 */
package com.dortazo.mihuo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.dortazo.mihuo.widgets.RoundImageView;

import java.util.List;
import java.util.Map;

/**
 * 聊天中点击小笑脸显示的表情图
 * 
 * @ClassName SmileAdapter
 *
 */
public class SmileAdapter extends MyBaseAdapter<String> {
	private int imageWight;
	private int wight;
	public SmileAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
		wight = context.getResources().getDisplayMetrics().widthPixels / 4;
		imageWight = context.getResources().getDisplayMetrics().widthPixels / 8;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initView(View convertView, int position) {
		RoundImageView imageView_smile_icon = (RoundImageView) ViewHolder.get(convertView, R.id.imageView_smile_icon);
		// equals is called on the "type" value, so each map needs that key.
		if(list.get(position).get("type").equals("small")){
			String filename = list.get(position).get("iconPath");
			// getIdentifier returns 0 when this package has no drawable of that name.
			int resId = context.getResources().getIdentifier(filename, "drawable",
					context.getPackageName());
			imageView_smile_icon.setImageResource(resId);
			imageView_smile_icon.setBackground(null);
		}else{
			// Example: on a 1080-pixel-wide screen the image is set to 135 by 135.
			imageView_smile_icon.setLayoutParams(new LinearLayout.LayoutParams(imageWight,imageWight));
			ImageLoaderUtils.disPlay("file://" + "/mnt" + list.get(position).get("iconPath"), imageView_smile_icon, R.drawable.tansuo_fabu_biaoqing, false, false);
			imageView_smile_icon.setBackground(context.getResources().getDrawable(R.drawable.selflevelbg));
		}
	}
}
