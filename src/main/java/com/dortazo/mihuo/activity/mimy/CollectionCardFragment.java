/*
 * Shows the user's favourite posts in a list. getPostAllInfo sends the favourite ids from
 * MySelfInfo.getFavPosts() to "post/postAllInfo" and rebuilds postAllInfoList from the reply's
 * "allInfos" object, looked up by id. What an item click does depends on the shared flag
 * StaticVariable.canDelete. In delete mode it toggles the post's id in the static
 * CollectionForCardAdapter.postIdList; otherwise it opens a detail screen picked by the post's
 * source type. refresh only redraws, while updataPostList reloads from the current favourite ids.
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
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.adapter.CollectionForCardAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostAllInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionCardFragment extends Fragment{
	private View view;
	private ListView list_myCollectCard;
	private List<String> postIdlist;
	/**
	 * Rows the adapter shows; the list is made once and refilled in place, so the adapter keeps
	 * seeing the same object.
	 */
	private List<PostAllInfo> postAllInfoList;
	private CollectionForCardAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews looks up views in this inflated layout, so it must run after the inflate and
		// before initData uses the list view.
		view=inflater.inflate(R.layout.fragment_collectioncard, null);
		findViews();
		initData();

		return view;
	}
	
	
	public void findViews(){
		list_myCollectCard=(ListView) view.findViewById(R.id.list_myCollectCard);
	}
	
	public void initData(){
		postIdlist=MySelfInfo.getInstance().getFavPosts();
		postAllInfoList=new ArrayList<PostAllInfo>();
		adapter=new CollectionForCardAdapter(
				CollectionCardFragment.this.getActivity(), postAllInfoList);
		list_myCollectCard.setAdapter(adapter);
		// With no favourites no request is made and the list stays empty.
		if(MySelfInfo.getInstance().getFavPosts().size()!=0){
		getPostAllInfo();
		}
		
		//条目的点击监听
				list_myCollectCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A post id already in the selection is removed and a missing one is
						// added; the redraw then shows the new selection.
						if (StaticVariable.canDelete) { // 如果显示了删除按钮，点击Item为删除Item
							if (((CollectionForCardAdapter.postIdList.contains(postAllInfoList.get(position)
									.getPostId())))) {
								CollectionForCardAdapter.postIdList.remove(postAllInfoList.get(position)
										.getPostId());
							} else {
								CollectionForCardAdapter.postIdList.add(postAllInfoList.get(position)
										.getPostId());
							}
							adapter.notifyDataSetChanged();
						} else {
							Intent intent = new Intent();
							// Source types "1", "2" and "3" share one detail screen, which also
							// gets the type; "4" and "5" each open their own screen, and "5" also
							// passes the group id. Any other type starts nothing.
							// getPostSourceType must not return null, because equals is called on
							// it.
							if (postAllInfoList.get(position).getPostSourceType()
									.equals("1")
									|| postAllInfoList.get(position)
											.getPostSourceType().equals("2")
									|| postAllInfoList.get(position)
											.getPostSourceType().equals("3")) {
								intent.setClass(getActivity() , MiTextpicOfficialDetailActivity.class);
								intent.putExtra("postId", postAllInfoList.get(position).getPostId());
								intent.putExtra("postType", postAllInfoList.get(position).getPostSourceType());
								startActivity(intent);
							} else if (postAllInfoList.get(position)
									.getPostSourceType().equals("4")) {
								intent.setClass(getActivity(), CollstellationInfoActivity.class);
								intent.putExtra("postId", postAllInfoList.get(position).getPostId());
								startActivity(intent);
							} else if (postAllInfoList.get(position)
									.getPostSourceType().equals("5")) {
								intent.setClass(getActivity(), PostOfGroupInfoActivity.class);
								intent.putExtra("postId", postAllInfoList.get(position).getPostId());
								intent.putExtra("groupId", postAllInfoList.get(position).getPostGroupId());
								startActivity(intent);
							}
						}

						}
				});

	}
	
	
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * With favourites present the list is reloaded; with none it is cleared here, because no
	 * request goes out whose reply would clear it.
	 */
	public void updataPostList(){
		if(MySelfInfo.getInstance().getFavPosts().size()!=0){
			getPostAllInfo();
		}
		else{
			postAllInfoList.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	
	
	public void getPostAllInfo(){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The ids are sent as the list's toString(); for a standard list holding "12" and "34"
        // this gives "[12, 34]".
        params.add(new BasicNameValuePair("postIds",MySelfInfo.getInstance().getFavPosts().toString()));

        byte[] postData = null;
        ServerApi.request("post/postAllInfo", params, postData, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message==null){
                    return ;
                }
                if (message.errCode==0){



                    try {
                    	// The list is cleared before parsing. If an id is missing from allInfos,
                    	// getJSONObject throws part way through: the list keeps only the posts
                    	// parsed so far and the adapter is then notified.
                    	postAllInfoList.clear();
                		JSONObject baseInfos = message.data.getJSONObject("allInfos");
                		// getFavPosts is read again on each step, so the rows follow the favourite
                		// list as it is when the reply arrives.
                		for (int i = 0; i < MySelfInfo.getInstance().getFavPosts().size(); i++) {
                			JSONObject postInfo = baseInfos.getJSONObject(MySelfInfo.getInstance().getFavPosts().get(i));
                			PostAllInfo postAllInfo=new PostAllInfo();
                			postAllInfo.parseData(postInfo);
                			postAllInfoList.add(postAllInfo);
                		}
                		adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}

                }
                else {
                	// A nonzero errCode shows the server's text, and the list keeps what it showed
                	// before.
                	Toast.makeText(CollectionCardFragment.this.getActivity(), message.errMessage, Toast.LENGTH_LONG).show();

                }

            }
        });
    
	}

}
