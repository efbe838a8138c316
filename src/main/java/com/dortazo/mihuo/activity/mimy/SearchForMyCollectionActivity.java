/*
 * Searches the user's collected items by keyword, lists the matching videos and posts, and opens a
 * detail screen when a row is tapped. Pressing send or Enter in the search box clears the shared
 * result list and calls getSearchCollection, which asks the server for matching ids. The video ids
 * then go to getVideoInfo, and the post and topic ids go to getPostInfo. Each of those replies
 * appends row maps to allIndoList and notifies the adapter. A counter, searchSeq, is bumped once
 * per search and captured by every request, so replies from an older search are dropped. The video
 * and post replies may arrive in either order, so either block of rows may come first.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.adapter.CollectionForVideoAdapter;
import com.dortazo.mihuo.adapter.SearchForMyCollectionAdapter;
import com.dortazo.mihuo.widgets.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchForMyCollectionActivity extends Activity implements View.OnClickListener {
	private ImageView imageView_back;
	private MyEditText MyEdit_search;
	private SearchForMyCollectionAdapter adapter;
	
	/**
	 * Backing list shared with the adapter. Each row is a map of string fields, and the click
	 * handler tells a video row from a post row by whether "videoId" is present.
	 */
	private List<Map<String,String>> allIndoList;
	private ListView lv_SearchResult;
	/**
	 * Incremented once per search, and each request captures its value so a reply whose captured
	 * value no longer matches is ignored. Example: search A takes 1 and search B takes 2, so A's
	 * late reply sees 1 != 2 and returns.
	 */
	private int searchSeq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_search);
		
		// findViews must run before initData, which attaches listeners and the adapter to the
		// views it looks up.
		findViews();
		initData();
	}
	public void findViews(){
		this.imageView_back = (ImageView) this.findViewById(R.id.imageView_back);
		this.MyEdit_search = (MyEditText) this.findViewById(R.id.MyEdit_search);
		this.imageView_back.setOnClickListener(this);
		this.lv_SearchResult = (ListView) this.findViewById(R.id.lv_SearchResult);
	}
	public void initData(){
		allIndoList = new ArrayList<Map<String,String>>();
		MyEdit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Fires on the IME send action or on an Enter key-down; Enter key-up events are
				// ignored. Returning false lets the default editor handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {

					String searchKey = MyEdit_search.getText().toString();
					// Old rows are dropped before the request so that replies append only the new
					// search's results.
					allIndoList.clear();
					getSearchCollection(searchKey);
				}
				return false;
			}
		});
		
		// The adapter is given this same list instance, so rows appended by the reply handlers
		// appear after notifyDataSetChanged.
		adapter = new SearchForMyCollectionAdapter(allIndoList, SearchForMyCollectionActivity.this);
		lv_SearchResult.setAdapter(adapter);
		lv_SearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				// Rows with a videoId are routed by videoSource: "1" and "2" open different video
				// screens, and any other value opens nothing. Post rows are routed by
				// postSourceType: "1" to "3" share one detail screen that also receives the type,
				// "4" opens another screen, and "5" also passes the group id. Other values do
				// nothing.
				if (allIndoList.get(position).get("videoId") != null) {

					if (allIndoList.get(position).get("videoSource")
							.equals("1")) {
						intent.setClass(SearchForMyCollectionActivity.this,
								MiVideoDetailByYoukuSDKActivity.class);
						intent.putExtra("videoid",
								allIndoList.get(position).get("videoId"));
						startActivity(intent);
					} else if (allIndoList.get(position).get("videoSource")
							.equals("2")) {
						intent.setClass(SearchForMyCollectionActivity.this,
								MiVideoDetailByMeenoActivity.class);
						intent.putExtra("videoid",
								allIndoList.get(position).get("videoId"));
						startActivity(intent);
					}
				} else if (allIndoList.get(position).get("postSourceType")
						.equals("1")
						|| allIndoList.get(position).get("postSourceType")
								.equals("2")
						|| allIndoList.get(position).get("postSourceType")
								.equals("3")) {
					intent.setClass(SearchForMyCollectionActivity.this,
							MiTextpicOfficialDetailActivity.class);
					intent.putExtra("postId",
							allIndoList.get(position).get("postId"));
					intent.putExtra("postType", allIndoList.get(position)
							.get("postSourceType"));
					startActivity(intent);
				} else if (allIndoList.get(position).get("postSourceType")
						.equals("4")) {
					intent.setClass(SearchForMyCollectionActivity.this,
							CollstellationInfoActivity.class);
					intent.putExtra("postId",
							allIndoList.get(position).get("postId"));
					startActivity(intent);
				} else if (allIndoList.get(position).get("postSourceType")
						.equals("5")) {
					intent.setClass(SearchForMyCollectionActivity.this,
							PostOfGroupInfoActivity.class);
					intent.putExtra("postId",
							allIndoList.get(position).get("postId"));
					intent.putExtra("groupId", allIndoList.get(position).get("postGroupId"));
					startActivity(intent);
				}
			}
		});
	
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()){
		case R.id.imageView_back:
			finish();
		}
	
	}

	public void getSearchCollection(final String searchKey){
	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("searchKey", searchKey));
		// The pre-increment marks this as the newest search. getVideoInfo and getPostInfo read
		// searchSeq without incrementing it, so they belong to this search.
		final int seq = ++searchSeq;
	
	
		ServerApi.request("c_client/searchCollection", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message != null){
					if(message.errCode ==0){
						try {
							// The stale check runs first, so an outdated reply neither clears the
							// search box nor starts follow-up requests.
							if (seq != searchSeq) {
								return;
							}
							JSONArray videoList = message.data.getJSONArray("videoList");
							JSONArray postList = message.data.getJSONArray("postList");
							JSONArray topicList = message.data.getJSONArray("topicList");
							
							// topics are loaded through the post info request
							for(int i=0;i<topicList.length();i++){
								// Appending topic ids to postList lets one post info request cover
								// both kinds. For example, 2 post ids and 1 topic id send a
								// postIds array of 3.
								postList.put(topicList.get(i));
							}
							
							// The search box is cleared only on a successful reply for the current
							// search.
							MyEdit_search.setText("");
							// An empty list skips its follow-up request, so a search with no
							// matches adds no rows.
							if(videoList.length()!=0){
								getVideoInfo(videoList);
							}
							if(postList.length()!=0){
								getPostInfo(postList);
							}
										
						} catch (JSONException e) {
							e.printStackTrace();
						}
				
					
				
					}else{
						Toast.makeText(SearchForMyCollectionActivity.this,message.errMessage, Toast.LENGTH_LONG).show();
					}
				
				}
		
		}});
	}
	
	public void getVideoInfo(final JSONArray videoIds){
		CollectionForVideoAdapter.isShow = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("videoIds", videoIds.toString()));
		// Captures the current searchSeq without incrementing it, which ties this reply to the
		// search that started it.
		final int seq = searchSeq;
	
		ServerApi.request("video/videoAllInfo", params, null, new ServerApi.IApiMessageHandler() {
		
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message != null){
					if(message.errCode ==0){
						try {
							if (seq != searchSeq) {
								return;
							}
							JSONObject baseInfos = message.data.getJSONObject("allInfos");
							// Walks the requested ids in order and looks each one up as a key of
							// allInfos, so rows follow the order the search returned. An id
							// missing from allInfos, or a missing field, throws JSONException and
							// ends the loop, keeping the rows already added.
							for(int i=0;i<videoIds.length();i++){
								JSONObject roupInfo = baseInfos.getJSONObject(videoIds.get(i).toString());
								
								Map<String,String> map = new HashMap<String,String>();
								map.put("videoId", roupInfo.getString("videoId"));
								map.put("videoPublishTime", roupInfo.getString("videoPublishTime"));
								map.put("videoSource", roupInfo.getString("videoSource"));
								map.put("videoIcon", roupInfo.getString("videoIcon"));
								map.put("videoName", roupInfo.getString("videoName"));
								map.put("videoType", roupInfo.getString("videoType"));
								map.put("videoLength", roupInfo.getString("videoLength"));
								map.put("videoPlays", roupInfo.getString("videoPlays"));
								map.put("videoPraises", roupInfo.getString("videoPraises"));
								map.put("videoComments", roupInfo.getString("videoComments"));
								allIndoList.add(map);
							}
							
							adapter.notifyDataSetChanged();
							Log.i("TAG----->",allIndoList.toString());
								
							} catch (JSONException e) {
							e.printStackTrace();
							// The adapter is still notified, so rows added before the failure are
							// shown.
							adapter.notifyDataSetChanged();
						}
				}else{
					Toast.makeText(SearchForMyCollectionActivity.this,message.errMessage, Toast.LENGTH_LONG).show();
				}
			}

		}});
	
	}
	
	public void getPostInfo(final JSONArray postIds){
		Log.i("nnnnnnn","---"+postIds.toString());
	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds", postIds.toString()));
		// Same capture as in getVideoInfo: the reply is tied to the search that triggered it and
		// is dropped if a newer search has started.
		final int seq = searchSeq;
	
		ServerApi.request("post/postAllInfo", params, null, new ServerApi.IApiMessageHandler() {
		
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message != null){
					if(message.errCode ==0){
						try {
							if (seq != searchSeq) {
								return;
							}
							JSONObject baseInfos = message.data.getJSONObject("allInfos");
							// Same lookup-by-id loop as for videos. A missing id or field ends it
							// early with the rows added so far kept.
							for(int i=0;i<postIds.length();i++){
								JSONObject roupInfo = baseInfos.getJSONObject(postIds.get(i).toString());
								
								Map<String,String> map = new HashMap<String,String>();
								map.put("postId", roupInfo.getString("postId"));
								map.put("postSourceType", roupInfo.getString("postSourceType"));
								map.put("postGroupId", roupInfo.getString("postGroupId"));
								map.put("postComments", roupInfo.getString("postComments"));
								map.put("postPraises", roupInfo.getString("postPraises"));
								map.put("postPublishTime", roupInfo.getString("postPublishTime"));
								map.put("postTitle", roupInfo.getString("postTitle"));
								map.put("postContent", roupInfo.getString("postContent"));
								
								// postPics is a string holding a JSON array, and only its first
								// element is kept as the row's picture. For example,
								// ["a.jpg","b.jpg"] stores a.jpg. An empty string, an empty array,
								// or a first element that itself starts with "[" all store "".
								String pics = roupInfo.getString("postPics");
								if (!TextUtils.isEmpty(pics)) {
									JSONArray jar = new JSONArray(pics);
									if (jar.length() == 0) {
										map.put("postPics", "");
									} else if (jar.get(0).toString()
											.startsWith("[")) {
										map.put("postPics", "");
									} else {
										map.put("postPics", jar.getString(0)
												.toString());
									}
								} else {
									map.put("postPics", "");
								}
								
								allIndoList.add(map);
							}
							
							adapter.notifyDataSetChanged();
							} catch (JSONException e) {
							e.printStackTrace();
							// Notifies the adapter despite the parse failure, so partial results
							// still appear.
							adapter.notifyDataSetChanged();
						}
				}else{
					Toast.makeText(SearchForMyCollectionActivity.this,message.errMessage, Toast.LENGTH_LONG).show();
				}
			}

		}});
	}
	
}
