/*
 * Feeds a Gallery with goods cards that seem to repeat without end. getCount reports
 * Integer.MAX_VALUE, and every position is folded onto the list with position modulo its size, so
 * getItem, getItemId and getView all resolve a position to the same GoodsInfo. Each card is sized
 * to four sevenths of the screen width.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.GoodsInfo;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;

public class HaiFightGalleryAdapter extends BaseAdapter{
	private Context context;
	private int weith;
	private  List<GoodsInfo> GoodsList;
	public HaiFightGalleryAdapter(Context context,List<GoodsInfo> goodsList){
		this.context=context;
		this.GoodsList=goodsList;
		// Multiplying before dividing keeps precision in integer math: a 1080-pixel screen gives
		// 4320/7 = 617, while dividing first would give 154*4 = 616.
		weith =(context.getResources().getDisplayMetrics().widthPixels*4)/7;
	}
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With an empty list there is nothing to fold onto, so null is returned rather than taking
		// a modulo by zero.
		return GoodsList.size()==0?null:GoodsList.get(position%GoodsList.size());
	}

	@Override
	public long getItemId(int position) {
		// Position 7 with 3 goods gives id 1, so ids repeat every list length.
		return GoodsList.size()==0?0:position%GoodsList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.hi_fright_item, null);
			// The width is applied only when a view is first inflated, and recycled views keep the
			// layout params they already carry.
			convertView.setLayoutParams(new Gallery.LayoutParams(weith, Gallery.LayoutParams.MATCH_PARENT));
		}
		// On an empty list the inflated view is returned as is, with no text or image filled in.
		if(GoodsList.size()!=0){
			ImageView header_item_icon = ViewHolder.get(convertView, R.id.header_item_icon);
			
			// An empty icon skips loading, and the ImageView keeps whatever it showed before,
			// including on a recycled view.
			if(!TextUtils.isEmpty(GoodsList.get(position%GoodsList.size()).getGoodsIcon())){
				Log.d("--->地址", GoodsList.get(position%GoodsList.size()).getGoodsIcon());
				ImageLoaderUtils.disPlay(GoodsList.get(position%GoodsList.size()).getGoodsIcon(), header_item_icon, R.drawable.good01,true,true);
			}
			
			TextView textView_ads_title = ViewHolder.get(convertView, R.id.textView_ads_title);
			//设置商品的价格
			TextView textView_price = ViewHolder.get(convertView, R.id.textView_price);
		//	设置我的好货 的标题
			textView_ads_title.setText(GoodsList.get(position%GoodsList.size()).getGoodsName());
		//	商品的价格
			textView_price.setText(GoodsList.get(position%GoodsList.size()).getGoodsPrice()+"元");
		}
		return convertView;
	}

}
