/*
 * Lists the videos a search found. onCreateView inflates the layout, findViews locates the list
 * view, and initView attaches an adapter over videoBaseInfoList and a click listener. If the
 * SearchKeyForResult singleton holds video ids, loadVideoInfo then posts them to
 * "video/videoBaseInfo" and fills the list from the reply. One list backs the adapter, the
 * callback and the click handler, and onResume redraws it.
 */
package com.dortazo.mihuo.activity.misearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.adapter.SearchForVideoAdapter;
import com.dortazo.mihuo.model.SearchKeyForResult;
import com.dortazo.mihuo.model.VideoBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultVideoFragment extends Fragment{

	
	private View view;
	private ListView list_videoInfo;
	
	private List<String>videoList;
	
	private SearchForVideoAdapter searchForVideoAdapter;
	private List<VideoBaseInfo>videoBaseInfoList;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_searchvideo, null);
		findViews();
		initView();
		return view;
	}
	
	public void findViews(){
		list_videoInfo=(ListView) view.findViewById(R.id.list_videoInfo);
	}
	
	
	
	
	public void initView(){
		// The adapter holds this list instance; the callback adds to it and then notifies.
		videoBaseInfoList=new ArrayList<VideoBaseInfo>();
		searchForVideoAdapter=new SearchForVideoAdapter(getActivity(),videoBaseInfoList);
		list_videoInfo.setAdapter(searchForVideoAdapter);
		list_videoInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A video whose source is neither "1" nor "2" opens nothing on tap.
				Intent intent=new Intent();
				// video source "1" is played via the Youku SDK, "2" via Meeno
				if(videoBaseInfoList.get(position).videoSource.equals("1")){
					intent.setClass(getActivity(), MiVideoDetailByYoukuSDKActivity.class);
					intent.putExtra("videoid", videoBaseInfoList.get(position).videoId);
					startActivity(intent);
				}else if(videoBaseInfoList.get(position).videoSource.equals("2")){
					intent.setClass(getActivity(), MiVideoDetailByMeenoActivity.class);
					intent.putExtra("videoid", videoBaseInfoList.get(position).videoId);
					startActivity(intent);
				}
			}
		});
		
		// With no ids the request is skipped and a toast says nothing was found; the listener
		// above is already set either way.
		if(SearchKeyForResult.getInstance().videoList.size()!=0){
			loadVideoInfo();
		}else {
			Toast.makeText(getActivity(), "没有搜到相应的视频", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void loadVideoInfo(){
		// Clears and redraws before requesting so stale rows from an earlier load do not linger
		// while waiting.
		videoBaseInfoList.clear();
		searchForVideoAdapter.notifyDataSetChanged();
		
		// The callback iterates this field, which refers to the singleton's list, so result rows
		// follow the order of the ids sent.
		videoList=SearchKeyForResult.getInstance().videoList;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Ids are sent in the list's toString form, e.g. "[7, 9]" for a standard list.
		params.add(new BasicNameValuePair("videoIds", videoList.toString()));
		ServerApi.request("video/videoBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
					
						// A null message is ignored and the list stays empty.
						if(null!=message){
							if (message.errCode != 0) {
								// Skips the toast if the fragment has been detached by the time
								// the reply arrives.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), message.errMessage,
											Toast.LENGTH_LONG).show();
								}
							} else {
								try {
									
									// Without a "baseInfos" object this throws JSONException and
									// no rows are added.
									JSONObject baseInfos=message.data.getJSONObject("baseInfos");
									
									// Rows follow the order of videoList, each looked up by id in
									// baseInfos; a missing id is skipped.
									for(int i=0;i<videoList.size();i++){
										JSONObject data=baseInfos.optJSONObject(videoList.get(i));
										if(data==null){
											continue;
										}
										
										VideoBaseInfo videoBaseInfo=new VideoBaseInfo();
										videoBaseInfo.loadData(data);
										videoBaseInfoList.add(videoBaseInfo);
									}
									
									
									
									// A single notify after the loop shows all parsed rows.
									searchForVideoAdapter.notifyDataSetChanged();
									
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
								
							}
						}
					
						
					}

				});
		
		
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows when the fragment returns to the foreground, for example after closing a
		// video detail screen; the adapter exists here because onCreateView runs before onResume.
		searchForVideoAdapter.notifyDataSetChanged();
	}
	
	

}
