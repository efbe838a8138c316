/*
 * Lists the user's fans page by page in a pull-to-refresh grid and opens a profile screen when one
 * is tapped. Each page needs two requests: c_client/getFans returns a page of fan ids, and
 * common/getOtherBaseInfo returns their profiles, which become OtherBaseInfo items in the list
 * shared with the adapter and RefreshGridView. startIndex is the page number; a failed or empty
 * page is rolled back so the next load asks for it again.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.adapter.OtherBaseInfoAdapter;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.widgets.HeaderGridView;
import com.dortazo.mihuo.widgets.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFansFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,RefreshGridView.PullEvent{
	private View view;
	//ui
	private HeaderGridView mivideo_headergv;
	private LinearLayout liner_showGridView;
	//data
	private List<OtherBaseInfo> otherInfosList ;
	private JSONArray fansArray;
	//common
	private OtherBaseInfoAdapter baseInfoAdapter;
	private RefreshGridView refresh ;
	/**
	 * Page number, not item offset; the request offset is startIndex * num.
	 */
	private int startIndex = 0;
	private int num = 20;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myfans, null);
		
		mivideo_headergv = (HeaderGridView)view.findViewById(R.id.mivideo_headergv);
		liner_showGridView = (LinearLayout)view.findViewById(R.id.liner_showGridView);
		
		initData();
		
		return view;
	}
	public void initData(){
		otherInfosList = new ArrayList<OtherBaseInfo>();
		baseInfoAdapter = new OtherBaseInfoAdapter(getActivity(),otherInfosList);
		// The adapter and RefreshGridView share otherInfosList, so items added in getOtherInfo are
		// what the grid shows.
		refresh = new RefreshGridView(liner_showGridView,getActivity(),this,otherInfosList,baseInfoAdapter,this);
		
		getMyfansId();
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String userId = otherInfosList.get(position).userId;
		// Ids from 100 to 998 open FamousPersonInfoActivity and any other id opens
		// OtherMiInfoActivity; "500" goes to the first, "999" to the second. The id text must
		// parse as an integer.
		if(Integer.valueOf(userId)>=100&&Integer.valueOf(userId)<999){
			Intent intent = new Intent(getActivity(),FamousPersonInfoActivity.class);
			intent.putExtra("userId", otherInfosList.get(position).userId);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(),OtherMiInfoActivity.class);
			intent.putExtra("userId", otherInfosList.get(position).userId);
			startActivity(intent);
		}
	}
	public void getMyfansId() {
		// Fixes the page number so both replies know their page even if startIndex changes while
		// they are pending.
		final int requestIndex = startIndex;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Example: startIndex 2 with num 20 asks for index 40, number 20.
		params.add(new BasicNameValuePair("index", ""+(startIndex * num)));
		params.add(new BasicNameValuePair("number", ""+num));
		
		ServerApi.request("c_client/getFans", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message,Object cbData) {
				if (message != null) {
					if (message.errCode != 0) {
						if (getActivity() != null) Toast.makeText(getActivity(), message.errMessage, Toast.LENGTH_LONG).show();
						rollBackPage(requestIndex);
					} else {
						try {
							// The profile reply is matched against the id list and page of the
							// request that produced it, handed on with it.
							fansArray = message.data.getJSONArray("fans");
							if (fansArray.length() != 0) {
								getOtherInfo(fansArray.toString(), fansArray, requestIndex);
							} else {
								rollBackPage(requestIndex);
							}
						} catch (JSONException e) {
							rollBackPage(requestIndex);
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	/**
	 * Undoes a loadMoreEvent increment for a page that failed or came back empty. Page 0 is never
	 * decremented, and nothing changes if startIndex has moved on meanwhile. Example: startIndex 3
	 * with an empty reply for page 3 drops back to 2, so the next load-more asks for page 3 again.
	 */
	private void rollBackPage(int requestIndex) {
		if (requestIndex > 0 && startIndex == requestIndex) {
			startIndex--;
		}
	}
	public void getOtherInfo(String val, final JSONArray ids, final int pageIndex){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userIds", val));
		
		ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message,Object cbData) {
				if (message != null) {
					if (message.errCode != 0) {
						if (getActivity() != null) Toast.makeText(getActivity(), message.errMessage, Toast.LENGTH_LONG).show();
						rollBackPage(pageIndex);
					} else {
						try {
							// The list is cleared only after a successful profile reply, so a
							// failed refresh keeps the old items.
							if (pageIndex == 0) {    
								otherInfosList.clear();
							}
							JSONObject baseInfos = message.data.getJSONObject("baseInfos");
							for (int i = 0 ; i < ids.length() ; i++) {
								// Each profile is looked up by its fan id. If an id is missing
								// from baseInfos, that fan is skipped.
								JSONObject baseInfoJson = baseInfos.optJSONObject(ids.get(i).toString());
								if (baseInfoJson == null) {
									continue;
								}
								OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
								otherBaseInfo.loadData(baseInfoJson);
								otherInfosList.add(otherBaseInfo);
							}
							
							if (pageIndex==0) {    
								refresh.initListView(otherInfosList);
							} else {				
								refresh.loadMoreList(otherInfosList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	
	
	@Override
	public void refreshEvent() {
		startIndex = 0 ;
		// num is reset as well, so a refresh always asks for pages of 20.
		num = 20 ;
		getMyfansId();
		
	}
	@Override
	public void loadMoreEvent() {
		startIndex++;
		getMyfansId();
		
	}

}
