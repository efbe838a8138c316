/*
 * Plain list adapter that shows one row per GoodsInfo, with its icon, name and price followed by
 * 元. Positions map one to one onto goodsInfos, so getCount, getItem and getView all index the same
 * list directly, with no wrapping.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.GoodsInfo;
import com.dortazo.mihuo.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HiFightMoreAdapter  extends BaseAdapter{
	private List<GoodsInfo> goodsInfos;
	private Context mcontext;
	private LayoutInflater mInflater;
	public HiFightMoreAdapter(Context context,
			List<GoodsInfo> goodsInfos) {
		this.mcontext = context;
		this.goodsInfos = goodsInfos;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		if(convertView == null){
			// The row is inflated without a parent, so its XML root layout params are not applied.
			// Once created, a row is reused by the list for later positions.
			convertView = mInflater.inflate(R.layout.activity_hi_fright_more_item, null);
		}
		
		// Each child is fetched from convertView in the same way whether the row was just inflated
		// or recycled.
		TextView price_txt = ViewHolder.get(convertView, R.id.price_txt);
		TextView textView_title = ViewHolder.get(convertView, R.id.textView_title);
		ImageView icon_img = ViewHolder.get(convertView, R.id.icon_img);
		GoodsInfo goodsInfo = goodsInfos.get(postion);
		// The image uses the loader's default display options, not the placeholder options that
		// the pager adapters build.
		ImageLoader.getInstance().displayImage(goodsInfo.getGoodsIcon(), icon_img);
		price_txt.setText(goodsInfo.getGoodsPrice()+"元");
		textView_title.setText(goodsInfo.getGoodsName());
		return convertView;
	}

}
