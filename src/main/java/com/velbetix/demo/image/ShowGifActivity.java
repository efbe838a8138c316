/*
 * Shows one GIF full screen, named by the "url" extra. It looks first in the cache folder, then in
 * the offline pack folder, and otherwise downloads web+url into the cache folder with
 * DownLoaderTask, whose callback returns the saved file's path. Touching the image closes the
 * screen. A name that would resolve outside either folder leaves the view empty.
 */
package com.velbetix.demo.image;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 大图
 */
public class ShowGifActivity extends Activity {
    private GifImageView gifView;
    private ProgressBar progressBar;
    private String path = "/sdcard/蜜活/cache/";
    private String down = "/sdcard/蜜活/smile/big_smile/";
    /**
     * Used when no "url" extra is given.
     */
    private String url = "0000xx";
    /**
     * With no "web" extra, the download address is the bare file name.
     */
    private String web = "";//缺省下载路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gif_item);
        gifView = (GifImageView) findViewById(R.id.image2);
        // 点击后finish
        gifView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                // Returning false leaves the event unconsumed; finish has already been requested.
                return false;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.loading);
        url = getIntent().getStringExtra("url") == null ? "0000xx" : getIntent().getStringExtra("url");
        web = getIntent().getStringExtra("web") == null ? "" : getIntent().getStringExtra("web");


        File file = new File(path);
        if(!file.exists()){
            // Only the cache folder is created, because downloads are saved there.
            file.mkdirs();
        }

        initData();
    }


    private void initData() {
        // Both bases are combined with the name below, so both must contain it; a name like
        // "../x.gif" returns here and nothing is shown.
        if (!isInsideFolder(path, url) || !isInsideFolder(down, url)) {
            return;
        }
        // 本地目录
        File file = new File(path+url);
        File downFile = new File(down+url);

        if (file.exists()) {// 查看本地目录下
            Log.d("大图地址---->",path + url);
            try {
                GifDrawable gifDrawable = new GifDrawable(file);
                gifView.setBackground(gifDrawable);

            } catch (IOException e) {
                e.printStackTrace();
                // 缓存文件损坏，删除后改用离线包或重新下载
                if (file.delete()) {
                    initData();
                }
            }
        } else if(downFile.exists()){//查看离线包指定目录下
            try {
                GifDrawable gifDrawable = new GifDrawable(downFile);
                gifView.setBackground(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            // 网上下载
            progressBar.setVisibility(View.VISIBLE);
            // Saving into the cache folder means the next open finds the file at the first check.
            DownLoaderTask downLoaderTask = new DownLoaderTask(web+url, path, ShowGifActivity.this);
            downLoaderTask.setIshow(false);
            downLoaderTask.execute();
            downLoaderTask.setDownResponseData(new IDownResponseData() {
                @Override
                public void getStringResponse(String info) {
                    // The progress bar is hidden even when no file exists at the returned path,
                    // leaving an empty view.
                    progressBar.setVisibility(View.GONE);
                    File file = new File(info);
                    if(file.exists()){
                        try {
                            GifDrawable gifDrawable = new GifDrawable(file);
                            gifView.setBackground(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

    }

    /**
     * Canonical paths resolve ".." and links; the canonical base loses its trailing slash, so the
     * separator is added back. Base ".../cache/" with name "a.gif" gives ".../cache/a.gif", which
     * passes, while a name resolving to the base itself fails. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String name) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(base + name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
