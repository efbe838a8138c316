/*
 * Shows a small square popup that previews one emoticon picture, chosen by a type used as the file
 * extension and a url stem. The constructor does all the work. It inflates the layout and sizes
 * the window. It then either hands a static image to ImageLoaderUtils or finds a GIF on disk and
 * decodes it with GifDrawable. When the GIF is not on disk, it starts a DownLoaderTask and fills
 * the view from the saved file in the task's callback, so the popup can appear before the
 * animation does.
 */
package com.dortazo.mihuo.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.SDkSavaHelper;
import com.dortazo.mihuo.utils.TextAndSizeUtils;
import com.velbetix.demo.image.DownLoaderTask;
import com.velbetix.demo.image.IDownResponseData;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShowGifPopWindow extends PopupWindow {

	private View mMenuView;
	private GifImageView gifView;
	private ProgressBar progressBar;
	private ImageView imageView_show;
	/**
	 * Both directory defaults are replaced from string resources in the constructor, so the
	 * resource values are the ones used. A file name is appended straight onto each directory, so
	 * each value must end with a path separator.
	 */
	private String path = "/sdcard/蜜活/cache/";
	private String down = "/sdcard/蜜活/smile/big_smile/";

	/**
	 * The NewApi suppression covers the View.setBackground calls below, which the platform added
	 * in API level 16.
	 */
	@SuppressLint("NewApi")
	public ShowGifPopWindow(final Activity context, String type,String url) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.show_gif_item, null);
      
		path = context.getString(R.string.gif_cache);
		down=context.getString(R.string.big_smile);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(TextAndSizeUtils.dip2px(context, 88));
		// 设置弹出窗体的高
		this.setHeight(TextAndSizeUtils.dip2px(context, 88));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0xffffff);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
       
      
		// The lookups use the inflated root, so the layout must contain views with these ids and
		// these types, or the casts fail.
		gifView = (GifImageView) mMenuView.findViewById(R.id.image2);
		progressBar=(ProgressBar) mMenuView.findViewById(R.id.loading);
		imageView_show=(ImageView) mMenuView.findViewById(R.id.imageView_show);
     
		// Any type other than exactly "gif" is shown as a static image. Both branches build the
		// name as url + "_b." + type; for example, url "42" with type "png" gives "42_b.png" after
		// the prefix. A null type throws here.
		if(!type.equals("gif")){
	
			imageView_show.setVisibility(View.VISIBLE);
			ImageLoaderUtils.disPlay(ServerApiConfig.DOWN_LINK+url+"_b."+type,
					imageView_show, R.drawable.skyblue_editpage_image_bg,
					true, true);
		
		}else {
			// GIFs are drawn as gifView's background. The file is looked for first in the cache
			// directory and then in the big-smile directory, and it is downloaded only when
			// neither holds it.
			imageView_show.setVisibility(View.GONE);
			// 刪除緩存目錄下的文件
			SDkSavaHelper.deleteCache(new File(path));    
			File	file = new File(path+url+"_b."+type);
			File fileF=new File(down+url+"_b."+type);
			if (file.exists()) {
				 		try {
					// A file that GifDrawable cannot read is only logged, which leaves the view
					// blank.
					GifDrawable drawable = new GifDrawable(file);
					gifView.setBackground(drawable);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if (fileF.exists()) {
		 		try {
	           
					GifDrawable drawable = new GifDrawable(fileF);
					gifView.setBackground(drawable);
				} catch (IOException e) {
					e.printStackTrace();
				}
	         
			}else {
				Log.d("下载地址-->",ServerApiConfig.DOWN_LINK+url+"_b."+type);
				// The progress bar stays visible until the callback receives a non-null path.
				progressBar.setVisibility(View.VISIBLE);
				// The task saves into the cache directory, the same directory that is checked
				// above.
				DownLoaderTask downLoaderTask = new DownLoaderTask(
						ServerApiConfig.DOWN_LINK+url+"_b."+type, path,context);
			    downLoaderTask.setIshow(false);
				downLoaderTask.execute();
				downLoaderTask.setDownResponseData(new IDownResponseData() {
					
					@Override
					public void getStringResponse(String info) {
						// The string is treated as a local file path. On null, nothing changes and
						// the progress bar stays shown.
						if (info != null) {
							Log.d("图片地址-->", info);
		               
							progressBar.setVisibility(View.GONE);
							File file = new File(info);
							if (file.exists()) {
						 		try {
									GifDrawable drawable = new GifDrawable(file);
									gifView.setBackground(drawable);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		
	
		}

	}

	/**
	 * Returns the inflated root so callers can reach its child views.
	 */
	public View getmMenuView() {
		return mMenuView;
	}
	

	/**
	 * Only delegates to PopupWindow, so it reports the 88dp width set in the constructor,
	 * converted to pixels.
	 */
	@Override
	public int getWidth() {
		return super.getWidth();
	}
}
