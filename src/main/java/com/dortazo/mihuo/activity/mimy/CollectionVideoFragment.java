/*
 * Shows the user's favourite videos in a list, in the same way as the topic list. The ids from
 * MySelfInfo.getFavVideos are sent to "video/videoAllInfo", and the list is rebuilt from the
 * reply's "allInfos" object. While StaticVariable.canDelete is on, a tap toggles the video id in
 * the adapter's static videoIdList. Otherwise it opens a player screen chosen by the video's
 * source. Every fetch first clears the adapter's static isShow flag. updataVideoList fetches again
 * or empties the list, and refreshVideoList only redraws.
 */
package com.dortazo.mihuo.activity.mimy;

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
import com.dortazo.mihuo.adapter.CollectionForVideoAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.VideoAllInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionVideoFragment extends Fragment {

	private View view;
	private List<String> videoIdlist;
	/**
	 * Shared with the adapter, so changes here plus notifyDataSetChanged update the rows.
	 */
	private List<VideoAllInfo> videoInfoList;
	private CollectionForVideoAdapter adapter;
	private ListView list_myCollectVideo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_collectionvideo, null);
		// findViews has to come first because initData sets the adapter on list_myCollectVideo.
		findViews();
		initData();
		return view;
	}

	public void findViews() {
		list_myCollectVideo = (ListView) view
				.findViewById(R.id.list_myCollectVideo);
	}

	public void initData() {
		videoInfoList = new ArrayList<VideoAllInfo>();
		videoIdlist = MySelfInfo.getInstance().getFavVideos();
		adapter = new CollectionForVideoAdapter(getActivity(), videoInfoList);
		list_myCollectVideo.setAdapter(adapter);
		// No request when there are no favourite videos; the list stays empty.
		if (MySelfInfo.getInstance().getFavVideos().size() != 0) {
			getVideoAllInfo();
		}
		list_myCollectVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Delete mode: an id already selected is removed, any other is added, then the
				// rows redraw.
				if (StaticVariable.canDelete) {
					if (CollectionForVideoAdapter.videoIdList
							.contains(videoInfoList.get(position).getVideoId())) {
						CollectionForVideoAdapter.videoIdList
								.remove(videoInfoList.get(position)
										.getVideoId());
					} else {
						CollectionForVideoAdapter.videoIdList
								.add(videoInfoList.get(position).getVideoId());
					}
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					// Source "1" opens MiVideoDetailByYoukuSDKActivity and "2" opens
					// MiVideoDetailByMeenoActivity, both with the id under the key "videoid";
					// other sources start nothing.
					if (videoInfoList.get(position).getVideoSource()
							.equals("1")) {
						intent.setClass(getActivity(),
								MiVideoDetailByYoukuSDKActivity.class);
						intent.putExtra("videoid", videoInfoList.get(position)
								.getVideoId());
						startActivity(intent);
					} else if (videoInfoList.get(position).getVideoSource()
							.equals("2")) {
						intent.setClass(getActivity(),
								MiVideoDetailByMeenoActivity.class);
						intent.putExtra("videoid", videoInfoList.get(position)
								.getVideoId());
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Redraw only; no request is sent.
	 */
	public void refreshVideoList() {
		adapter.notifyDataSetChanged();
	}

	public void updataVideoList() {

		// With favourites left the list is fetched again; otherwise it is cleared here because no
		// reply will arrive to do it.
		if (MySelfInfo.getInstance().getFavVideos().size() != 0) {
			getVideoAllInfo();
		} else {
			videoInfoList.clear();
			adapter.notifyDataSetChanged();
		}

	}

	public void getVideoAllInfo() {
		// Set before the request is sent, so it is cleared even if the request later fails.
		CollectionForVideoAdapter.isShow = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All ids go in one videoIds parameter as the list's toString() text.
		params.add(new BasicNameValuePair("videoIds", MySelfInfo.getInstance()
				.getFavVideos().toString()));
		ServerApi.request("video/videoAllInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode != 0) {
								// Error replies only toast, guarded against a detached fragment,
								// and leave the current rows in place.
								if (getActivity() != null) Toast.makeText(getActivity(),
										message.errMessage, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									// Cleared first, so a repeated fetch does not append
									// duplicates.
									videoInfoList.clear();
									JSONObject baseInfos = message.data
											.getJSONObject("allInfos");
									// Rows follow getFavVideos order, read again at response time.
									// An id missing from "allInfos" is skipped.
									for (int i = 0; i < MySelfInfo
											.getInstance().getFavVideos()
											.size(); i++) {
										JSONObject videoId = baseInfos
												.optJSONObject(MySelfInfo
														.getInstance()
														.getFavVideos().get(i));
										if (videoId == null) {
											continue;
										}
										VideoAllInfo videoAllInfo = new VideoAllInfo();
										videoAllInfo.loadData(videoId);
										videoInfoList.add(videoAllInfo);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// Runs on success and after a JSONException, so a reply
									// without "allInfos" leaves an empty list on screen.
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});

	}
}
