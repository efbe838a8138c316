/*
 * Pages through goods images in a ViewPager. When there is more than one item it loops by
 * inflating the page count and folding each position onto the list with modulo. instantiateItem
 * builds pages with initItem and caches them in map by position, and destroyItem removes them from
 * both the container and map. Tapping an image opens UserAgreementActivity with the goods URL in
 * the url extra.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.model.GoodsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 海货战场---商品图片的适配器
 *
 */
public class HiFrightAdapter extends PagerAdapter{
	
	private Context context;
	
	private List<GoodsInfo> GoodsList;
	protected Map<Integer, View> map;
	private LayoutInflater mInflate;
	private DisplayImageOptions options;
	public HiFrightAdapter(Context context,List<GoodsInfo> goodsList){
		this.context=context;
		this.GoodsList=goodsList;
		mInflate=LayoutInflater.from(context);
		map = new HashMap<Integer, View>();
		// Loading, empty-URI and failure states all show the same placeholder. RGB_565 uses two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.video_404)
				.showImageForEmptyUri(R.drawable.video_404)
				.showImageOnFail(R.drawable.video_404)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		// 多于一个商品时放大页数，实现循环滑动
		return GoodsList==null||GoodsList.size()==0?0:GoodsList.size()==1?1:100000*GoodsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up in map by position rather than taken from object. The two are the
		// same view because instantiateItem returns the cached one.
		container.removeView(map.get(position));
		map.remove(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// A cache hit returns a view that is still attached to the container, so it is not added
		// again.
		if (map.containsKey(position) 
				&&map.get(position) != null) {
			view = map.get(position);
		} else {
			view = initItem(position);
			container.addView(view);
			map.put(position, view);
		}
		return view;
	}
	
	private View initItem(final int position){
		View view = mInflate.inflate(R.layout.hi_fright_item, null);
		ImageView header_item_icon = (ImageView) view.findViewById(R.id.header_item_icon);
		header_item_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,UserAgreementActivity.class);
				// position is captured when the page is built, so the tap resolves its goods item
				// with the same modulo as the image. The +"" turns a null URL into the text
				// "null".
				intent.putExtra("url",GoodsList.get(position%GoodsList.size()).getGoodsUrl()+"");
				context.startActivity(intent);
			}
		});
		// An empty icon URL skips loading, and the layout's own image stays in place.
		if(!TextUtils.isEmpty(GoodsList.get(position%GoodsList.size()).getGoodsIcon())){
			
			ImageLoader.getInstance().displayImage(GoodsList.get(position%GoodsList.size()).getGoodsIcon(), header_item_icon,options);
		}
		return view;
	}
}
