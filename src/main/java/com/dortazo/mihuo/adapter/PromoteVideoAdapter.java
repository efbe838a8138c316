/*
 * Feeds a ViewPager carousel of promoted videos, one page per VideoInfo, and opens a video's
 * detail screen when its picture is tapped. getCount reports a very large page count so the pager
 * can be scrolled far in either direction, and every pager position is folded back onto the list
 * with position % list.size(). instantiateItem builds pages through initView and caches them in
 * map keyed by pager position, and destroyItem removes them from the container and from that
 * cache, so the two stay paired.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.model.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频轮播适配器
 */
public class PromoteVideoAdapter extends PagerAdapter {

	    private Context context;
	    private LayoutInflater inflater;
	    /**
	     * Pages currently attached to the container, keyed by raw pager position rather than list
	     * index.
	     */
	    protected Map<Integer, View> map = new HashMap<Integer, View>();
	    
	    private List<VideoInfo> list;
		private DisplayImageOptions options;
	    
	
	public PromoteVideoAdapter(List<VideoInfo> list,Context context) {
		this.list=list;
	    this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared display options: video_404 stands in while loading, for an empty URI and on
        // failure, and loaded bitmaps get rounded corners of radius 9 and are cached in memory and
        // on disk as RGB_565.
        options = new DisplayImageOptions.Builder()
		   .resetViewBeforeLoading(true)
		   .showImageOnLoading(R.drawable.video_404)
		   .showImageForEmptyUri(R.drawable.video_404)
		   .showImageOnFail(R.drawable.video_404)
		   .cacheInMemory(true)
		   .displayer(new RoundedBitmapDisplayer(9))
		   .cacheOnDisk(true)
		   .bitmapConfig(Bitmap.Config.RGB_565)
		   .build();
	}
	
	@Override
	public int getCount() {
		// A null list gives no pages and a single video gives one page with no repetition;
		// otherwise each video is repeated 100000 times, e.g. 3 videos yield 300000 pages and page
		// 4 shows list index 4 % 3 = 1, while an empty list yields 0.
		if(list==null){
			return 0;
		}else if(list.size()==1){
			return 1;
		}else{
			return 100000 * list.size();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)   {
		// Returning POSITION_NONE makes the pager drop and rebuild its pages on
		// notifyDataSetChanged, so a changed list shows at once.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(map.get(position));
        map.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		 // 判断是否已经存在
       if (map.containsKey(position) && map.get(position) != null) {
           return map.get(position);
       }
       
       // New pages are attached and recorded in map so destroyItem can remove the same view later.
       View view = initView(position);
       container.addView(view);
       map.put(position, view);
       view.setTag(list.get(position % list.size()));
		return view;
	}
	
	   private View initView(final int position) {
       View view = inflater.inflate(R.layout.image_item, null);

       final ImageView imgView = (ImageView)view.findViewById(R.id.imgView);
       // The raw pager position is stored so the click handler can reduce it to a list index
       // itself.
       imgView.setTag(position);
       imgView.setOnClickListener(new View.OnClickListener() {
          @Override
           public void onClick(View v) {
              int curIndex = (Integer) v.getTag();
              jumpToYKOrMeeno(curIndex %  list.size());
           }
       });

      final TextView indicator_tv = (TextView)view.findViewById(R.id.indicator_tv);
       
       // CENTER_INSIDE suits the placeholder; the listener below switches to FIT_XY only after the
       // real bitmap has loaded.
       imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageLoader.getInstance().displayImage(
						list.get(position % list.size()).getVideoIcon(), imgView, options, new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								imgView.setScaleType(ImageView.ScaleType.FIT_XY);
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							}
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
						});
       
       indicator_tv.setText(list.get(position % list.size()).getVideoName());
       
       return view;
   }
	
	/**
	 * Sources "1" and "2" each pick one of two detail activities and pass the video id as the
	 * "videoid" extra; any other source value opens nothing.
	 */
	private void jumpToYKOrMeeno(int position) {
		Intent intent = new Intent();
		if("1".equals(list.get(position).getVideoSource())){
			intent.setClass(context, MiVideoDetailByYoukuSDKActivity.class);
		}else if("2".equals(list.get(position).getVideoSource())){
			intent.setClass(context, MiVideoDetailByMeenoActivity.class);
		}else{
			return;
		}
		intent.putExtra("videoid", list.get(position).getVideoId());
		context.startActivity(intent);
	}

	

}
