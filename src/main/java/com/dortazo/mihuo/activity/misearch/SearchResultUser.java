/*
 * Shows the users a search found as a grid. initData attaches an adapter over otherInfosList. If
 * the SearchKeyForResult singleton holds user ids, loadUserInfo posts them to
 * "common/getOtherBaseInfo" and fills the list from the reply; otherwise a toast says no users
 * were found. The grid must be found in onCreateView before initData runs, because initData
 * attaches the adapter and the click listener to it. One list backs the adapter, the server
 * callback and the click listener.
 */
package com.dortazo.mihuo.activity.misearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.adapter.OtherBaseInfoAdapter;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.SearchKeyForResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultUser extends Fragment{

	
	private View view;
	private GridView gridView_searchUser;
	private OtherBaseInfoAdapter baseInfoAdapter;
	private List<OtherBaseInfo> otherInfosList;
	private List<String>userList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_searchuser, null);
		gridView_searchUser=(GridView) view.findViewById(R.id.gridView_searchUser);
		initData();
		
		return view;
	}
	
	public void initData(){
		
		otherInfosList=new ArrayList<OtherBaseInfo>();
		// The adapter keeps this list instance, so rows added later appear only after
		// notifyDataSetChanged.
		baseInfoAdapter=new OtherBaseInfoAdapter(getActivity(), otherInfosList, 1);
		gridView_searchUser.setAdapter(baseInfoAdapter);
		// The request is sent only when the search produced ids; the click listener below is
		// attached in either case.
		if(SearchKeyForResult.getInstance().userList.size()!=0){
			loadUserInfo();
		}else{
			Toast.makeText(getActivity(), "没有搜到相应的用户", Toast.LENGTH_SHORT).show();
		}
		
		
		gridView_searchUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position indexes otherInfosList directly because the adapter is backed
				// by it. A non-numeric id makes Integer.valueOf throw NumberFormatException; for
				// example "500" opens the famous-person page and "999" the ordinary profile.
				String userId=otherInfosList.get(arg2).userId;
				// user ids from 100 to 998 belong to famous persons
				if(Integer.valueOf(userId)>99&&Integer.valueOf(userId)<999){
					Intent intent=new Intent(getActivity(),FamousPersonInfoActivity.class);
					intent.putExtra("userId", otherInfosList.get(arg2).userId);
					startActivity(intent);
				}else{
					Intent intent=new Intent(getActivity(),OtherMiInfoActivity.class);
					intent.putExtra("userId", otherInfosList.get(arg2).userId);
					startActivity(intent);
				}
			}
		});
		
	}
	
	public void loadUserInfo(){
		// Empties the grid before the request so rows from an earlier load are not shown while
		// waiting.
		otherInfosList.clear();
		baseInfoAdapter.notifyDataSetChanged();
		
		// The callback reads this field later, so its loop walks the same ids that were sent.
		userList=SearchKeyForResult.getInstance().userList;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// All ids go in one parameter in the list's toString form, e.g. "[12, 34]" for a standard
		// list.
		params.add(new BasicNameValuePair("userIds", userList.toString()));
		ServerApi.request("common/getOtherBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message leaves the grid empty and shows no toast.
						if(null!=message){
							if (message.errCode != 0) {
								// The reply may arrive after the fragment is detached, when
								// getActivity returns null.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), message.errMessage,
											Toast.LENGTH_LONG).show();
								}
							} else {
								try {
									
									// A missing "baseInfos" object throws JSONException, so no
									// rows are added.
									JSONObject baseInfos=message.data.getJSONObject("baseInfos");
									
									// Rows follow the order of userList, each looked up by id in
									// baseInfos; a missing id is skipped.
									for(int i=0;i<userList.size();i++){
										JSONObject data=baseInfos.optJSONObject(userList.get(i));
										if(data==null){
											continue;
										}
										
										OtherBaseInfo otherBaseInfo=new OtherBaseInfo();
										otherBaseInfo.loadData(data);
										otherInfosList.add(otherBaseInfo);
									}
									
									// One refresh after the loop redraws all added rows at once.
									baseInfoAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
								
							}
						}
					
						
					}

				});
		
		
	}
	

}
