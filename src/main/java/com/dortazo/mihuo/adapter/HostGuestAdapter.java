/*
 * Pages guest and host cards in a ViewPager. Each page is one inner list, and each page shows up
 * to three people in fixed slots. instantiateItem caches built pages by position in map, and
 * destroyItem detaches them and removes them. initItem decides how many slots to fill from the
 * inner list's size and hands each slot to its own setter. Each setter binds an avatar, a name, a
 * colored fans tag and a fan count. Tapping a slot first reports the visit through guestAccess and
 * then opens WeiBoActivity with the person's link in the weibourl extra.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mivideo.WeiBoActivity;
import com.dortazo.mihuo.model.GuestHostInfo;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 嘉宾和主持人微博 适配器
 */
public class HostGuestAdapter extends PagerAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Page cache keyed by pager position. Entries are added in instantiateItem and removed in
	 * destroyItem, so it holds only pages that are currently attached.
	 */
	protected Map<Integer, View> map = new HashMap<Integer, View>();
	private List<List<GuestHostInfo>> list;
	/**
	 * Avatars show my_head while loading, for an empty URI and on failure, and are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;
	public HostGuestAdapter(List<List<GuestHostInfo>> list,Context context){
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.my_head)
		.showImageForEmptyUri(R.drawable.my_head)
		.showImageOnFail(R.drawable.my_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public int getCount() {
		// One page per inner list. A null outer list shows no pages.
		return list == null?0:list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cached view for this position is detached, not the passed object. They match because
		// instantiateItem returns the cached instance.
		container.removeView(map.get(position));
		map.remove(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// A cached page is already in the container, so it is returned without another addView.
		if (map.containsKey(position) 
				&& map.get(position) != null) {
			view = map.get(position);
		} else {
			view = initItem(position);
			container.addView(view);
			map.put(position, view);
		}
		return view;
	}
	
	private View initItem(int position){
		View view = inflater.inflate(R.layout.item_host_guest, null);
		// Separators between slots: first_line is shown only when slot two is filled, and
		// second_line only when slot three is.
		View host_guest_first_line = view.findViewById(R.id.host_guest_first_line);
		View host_guest_second_line = view.findViewById(R.id.host_guest_second_line);
		
		LinearLayout host_guest_container_one = (LinearLayout) view.findViewById(R.id.host_guest_container_one);
		MyIconView host_guest_icon_one = (MyIconView) view.findViewById(R.id.host_guest_icon_one);
		TextView host_guest_type_one = (TextView) view.findViewById(R.id.host_guest_type_one);
		TextView host_guest_weibo_one = (TextView) view.findViewById(R.id.host_guest_weibo_one);
		TextView host_guest_count_one = (TextView) view.findViewById(R.id.host_guest_count_one);
		
		LinearLayout host_guest_container_two = (LinearLayout) view.findViewById(R.id.host_guest_container_two);
		MyIconView host_guest_icon_two = (MyIconView) view.findViewById(R.id.host_guest_icon_two);
		TextView host_guest_type_two = (TextView) view.findViewById(R.id.host_guest_type_two);
		TextView host_guest_weibo_two = (TextView) view.findViewById(R.id.host_guest_weibo_two);
		TextView host_guest_count_two = (TextView) view.findViewById(R.id.host_guest_count_two);
		
		LinearLayout host_guest_container_three = (LinearLayout) view.findViewById(R.id.host_guest_container_three);
		MyIconView host_guest_icon_three = (MyIconView) view.findViewById(R.id.host_guest_icon_three);
		TextView host_guest_type_three = (TextView) view.findViewById(R.id.host_guest_type_three);
		TextView host_guest_weibo_three = (TextView) view.findViewById(R.id.host_guest_weibo_three);
		TextView host_guest_count_three = (TextView) view.findViewById(R.id.host_guest_count_three);

		// The slot count comes from size modulo 3. A remainder of 1 fills slot one, 2 fills slots
		// one and two, and 0 fills all three. With four people, 4%3 = 1, so only the first is
		// shown. Slots that are not filled keep the layout's default visibility.
		if(list.get(position).size()%3==1){
			setFirstRowData(position,host_guest_icon_one,host_guest_type_one,host_guest_weibo_one,host_guest_count_one,host_guest_container_one);
			host_guest_first_line.setVisibility(View.GONE);
			host_guest_second_line.setVisibility(View.GONE);
		}else if(list.get(position).size()%3==2){
			setFirstRowData(position,host_guest_icon_one,host_guest_type_one,host_guest_weibo_one,host_guest_count_one,host_guest_container_one);
			setSecondRow(position,host_guest_icon_two,host_guest_type_two,host_guest_weibo_two,host_guest_count_two,host_guest_container_two);
			host_guest_first_line.setVisibility(View.VISIBLE);
			host_guest_second_line.setVisibility(View.GONE);
		}else if(list.get(position).size()%3==0){
			setFirstRowData(position,host_guest_icon_one,host_guest_type_one,host_guest_weibo_one,host_guest_count_one,host_guest_container_one);
			setSecondRow(position,host_guest_icon_two,host_guest_type_two,host_guest_weibo_two,host_guest_count_two,host_guest_container_two);
			setThirdRow(position,host_guest_icon_three,host_guest_type_three,host_guest_weibo_three,host_guest_count_three,host_guest_container_three);
			host_guest_first_line.setVisibility(View.VISIBLE);
			host_guest_second_line.setVisibility(View.VISIBLE);
		}
		return view;
	}


	/**
	 * 设置第一行的数据
	 */
	private void setFirstRowData(final int position,MyIconView host_guest_icon_one,
			TextView host_guest_type_one, TextView host_guest_weibo_one,
			TextView host_guest_count_one,LinearLayout host_guest_container_one) {
		// Slot one always reads element 0 of this page's inner list.
		ImageLoader.getInstance().displayImage(list.get(position).get(0).getHeadIcon(), host_guest_icon_one,options);
		// The tag color marks the type: "1" is pink and "2" is blue. Any other value leaves the
		// name and tag text unset, while the avatar and fan count are still filled.
		if("1".equals(list.get(position).get(0).getGuestOrHost())){
			host_guest_type_one.setText(list.get(position).get(0).getName());
			host_guest_weibo_one.setText("微博粉丝");
			host_guest_weibo_one.setBackgroundResource(R.drawable.round_all_pink_three);
		}else if("2".equals(list.get(position).get(0).getGuestOrHost())){
			host_guest_type_one.setText(list.get(position).get(0).getName());
			host_guest_weibo_one.setText("微博粉丝");
			host_guest_weibo_one.setBackgroundResource(R.drawable.round_all_blue_three);
		}
		host_guest_count_one.setText(list.get(position).get(0).getFansNum());
		host_guest_container_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is final and captured, so the person is looked up from list when
				// tapped, not when bound.
				Intent intent=new Intent(context, WeiBoActivity.class);
				// The visit is reported before the activity starts. The two steps do not depend on
				// each other.
				guestAccess(list.get(position).get(0).getGuestHostId());
				intent.putExtra("weibourl",list.get(position).get(0).getLinkUrl());
				context.startActivity(intent);
			}
		});
	}
	/**
	 * 设置第二行的数据
	 */
	private void setSecondRow(final int position,MyIconView host_guest_icon_two,
			TextView host_guest_type_two, TextView host_guest_weibo_two,
			TextView host_guest_count_two,LinearLayout host_guest_container_two) {
		// Mirrors slot one but reads element 1. It is called only when the inner list size modulo
		// 3 is 2 or 0.
		ImageLoader.getInstance().displayImage(list.get(position).get(1).getHeadIcon(), host_guest_icon_two,options);
		if("1".equals(list.get(position).get(1).getGuestOrHost())){
			host_guest_type_two.setText(list.get(position).get(1).getName());
			host_guest_weibo_two.setText("微博粉丝");
			host_guest_weibo_two.setBackgroundResource(R.drawable.round_all_pink_three);
		}else if("2".equals(list.get(position).get(1).getGuestOrHost())){
			host_guest_type_two.setText(list.get(position).get(1).getName());
			host_guest_weibo_two.setText("微博粉丝");
			host_guest_weibo_two.setBackgroundResource(R.drawable.round_all_blue_three);
		}
		host_guest_count_two.setText(list.get(position).get(1).getFansNum());
		host_guest_container_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, WeiBoActivity.class);
				guestAccess(list.get(position).get(1).getGuestHostId());
				intent.putExtra("weibourl",list.get(position).get(1).getLinkUrl());
				context.startActivity(intent);
			}
		});
	}
	/**
	 * 设置第三行的数据
	 */
	private void setThirdRow(final int position,MyIconView host_guest_icon_three,
			TextView host_guest_type_three, TextView host_guest_weibo_three,
			TextView host_guest_count_three,LinearLayout host_guest_container_three) {
		// Mirrors slot one but reads element 2. It is reached only when the inner list size modulo
		// 3 is 0.
		ImageLoader.getInstance().displayImage(list.get(position).get(2).getHeadIcon(), host_guest_icon_three,options);
		if("1".equals(list.get(position).get(2).getGuestOrHost())){
			host_guest_type_three.setText(list.get(position).get(2).getName());
			host_guest_weibo_three.setText("微博粉丝");
			host_guest_weibo_three.setBackgroundResource(R.drawable.round_all_pink_three);
		}else if("2".equals(list.get(position).get(2).getGuestOrHost())){
			host_guest_type_three.setText(list.get(position).get(2).getName());
			host_guest_weibo_three.setText("微博粉丝");
			host_guest_weibo_three.setBackgroundResource(R.drawable.round_all_blue_three);
		}
		host_guest_count_three.setText(list.get(position).get(2).getFansNum());
		host_guest_container_three.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, WeiBoActivity.class);
				guestAccess(list.get(position).get(2).getGuestHostId());
				intent.putExtra("weibourl",list.get(position).get(2).getLinkUrl());
				context.startActivity(intent);
			}
		});
	}
	
	//点击嘉宾或者主持人微博,请求接口
	public void guestAccess(String guestHostId){
		// guestHostId is sent as the only parameter to guestHost/access. The handler body is
		// empty, so the reply is discarded and nothing on screen changes.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("guestHostId", guestHostId));
		ServerApi.request("guestHost/access", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				
			}
		});
	}

}
