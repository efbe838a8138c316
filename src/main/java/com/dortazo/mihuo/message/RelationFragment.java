/*
 * Shows four category tabs (types 1 to 4) and, when a tab's panel is visible after a tap, pages
 * that type's relation messages from the server into a pull-to-refresh list, 20 rows at a time.
 * Each loaded row gets "ishow" and "check" flags, which drive edit mode and selection. After each
 * successful load, every loaded message id is reported as read. Deleting removes checked rows
 * locally and then sends their ids to the server. The tab handler, refresh and load-more all share
 * nowPosition, startIndex and num as paging state.
 */
package com.dortazo.mihuo.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.customview.LinearListView;
import com.dortazo.mihuo.cutominterface.IResponseTwoView;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class RelationFragment extends MessageBaseFragment implements IResponseTwoView,RefreshListView.PullEvent {
	private LinearListView listView_mituan;
	private MiTuanAdapter adapter;
	private List<Map<String, String>> list;
	private LinearLayout liner_refesh;
	private MiTuanDetailAdapter detailAdapter;
	private RefreshListView lRefreshListView;
	/**
	 * Server "type" value, which is 1-based: the tab index plus one.
	 */
	private int nowPosition = 1;
	private List<Map<String, String>> listDetail;
	private List<String> deletelist;
	private int num=20;
	/**
	 * Offset of the next page. It is reset to 0 by a tab change or refresh and advanced by num on
	 * load-more.
	 */
	private int startIndex=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_relation, null);
		listView_mituan = (LinearListView) view.findViewById(R.id.listView_mituan);
		listView_mituan.setDefaltWight();
		list = new ArrayList<Map<String, String>>();
		deletelist=new ArrayList<String>();
		// Builds tab entries with types "1" through "4" and marks only the first as checked.
		for (int i = 1; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ischecked", "false");
			map.put("type", i + "");
			list.add(map);
		}
		list.get(0).put("ischecked", "true");
		adapter = new MiTuanAdapter(list, getActivity(), R.layout.item_mituan);
		adapter.setViewResponse(this);
		listView_mituan.setAdapter(adapter);

		return view;
	}

	@Override
	public void reponseView(View view,View view2) {
		// The tapped view's tag must hold an Integer index. Index 0 becomes type 1.
		int position=(Integer)view.getTag();
		 liner_refesh=(LinearLayout) view;
		if(liner_refesh.getVisibility()==View.VISIBLE){
			// A new list instance makes replies from requests sent for the previous tab fail the
			// identity check in the callback, so they are dropped.
			listDetail=new ArrayList<Map<String,String>>();
			detailAdapter=new MiTuanDetailAdapter(listDetail, getActivity(), R.layout.item_mituan_detail);
			lRefreshListView = new RefreshListView(view2,getActivity(), null,listDetail, detailAdapter,this);
			nowPosition=position+1;
			startIndex=0;
			num=20;
			initMituan();
		}
	}

	private void initMituan() {

		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", nowPosition + ""));
		params.add(new BasicNameValuePair("startIndex", startIndex + ""));
		params.add(new BasicNameValuePair("num", num + ""));
		// Captures the list this request belongs to, so a late reply can tell whether the tab has
		// changed since.
		final List<Map<String, String>> requestList = listDetail;
		ServerApi.request("message/getRelationMsg", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// Ignores the reply if a tab change has replaced listDetail since the request was
				// sent.
				if (requestList != listDetail) {
					return;
				}
				try {
					
					JSONArray array;
					// On a null message or a nonzero errCode, nothing changes.
					if(message!=null&&message.errCode == 0){
						array = message.data.getJSONArray("msgList");
					List<Map<String, String>> tempList = JsonUtils.jsonArraytoListMap(array);
					for (int i = 0; i < tempList.size(); i++) {
						tempList.get(i).put("ishow", "false");
						tempList.get(i).put("check", "false");
					}
					// startIndex is read when the reply arrives. At 0 the page replaces the list;
					// otherwise it is appended.
					if (startIndex == 0) {
						listDetail.clear();
						listDetail.addAll(tempList);
						lRefreshListView.initListView(listDetail);
					}else {
						listDetail.addAll(tempList);
						lRefreshListView.loadMoreList(listDetail);
						
					}
					
					// Collects ids from all rows loaded so far, not just this page, so each later
					// page resends earlier ids.
					List<String> allList = new ArrayList<String>();
					for (int i = 0; i < listDetail.size(); i++) {
						allList.add(listDetail.get(i).get("messageId"));
					}
					if (listDetail.size() > 0) {
						initModeInfo(nowPosition+"",JsonUtils.listToJsonArray(allList));

					}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void seleteAllOrCancle(boolean selete) {
		// Sets the same check value on every row, then has the adapter redraw its selection
		// images.
		for (int i = 0; i < listDetail.size(); i++) {
			listDetail.get(i).put("check",selete+"");

		}
		detailAdapter.resetImage();

	}

	@Override
	public void cancle() {


	}

	@Override
	public void show(boolean selete) {
		// Turns edit mode on or off for every row and always clears all selections.
		for (int i = 0; i < listDetail.size(); i++) {
			listDetail.get(i).put("ishow",selete+"");
			listDetail.get(i).put("check","false");

		}
		detailAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Sends the ids collected by delete() as a JSON array. The reply is ignored.
	 */
	public void postDelet(){

		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("msgIds", JsonUtils.listToJsonArray(deletelist)));
		
		ServerApi.request("message/deleteRelationMsg", params,null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			}
		});
		
	}
	@Override
	public void delete() {
		deletelist.clear();
		// Walks backward so that remove(i) never shifts rows not yet visited. For example, with 3
		// rows where 0 and 2 are checked, it removes 2, skips 1, then removes 0. Every row must
		// carry a "check" value, as rows from initMituan do.
		for (int i = listDetail.size()-1;i>=0; i--) {
			listDetail.get(i).put("ishow","false");
			if (listDetail.get(i).get("check").equals("true")) {
				deletelist.add(listDetail.get(i).get("messageId"));
				listDetail.remove(i);
			}

		}
		detailAdapter.notifyDataSetChanged();
		// Rows are already gone locally before the request. The empty reply handler means they are
		// not restored if the server call fails.
		postDelet();

	}

	@Override
	public void refreshEvent() {
		startIndex=0;
		num=20;
		initMituan();
	}

	@Override
	public void loadMoreEvent() {
		// Advances by the previous page size: 0, then 20, then 40.
		startIndex+=num;
		num=20;
		initMituan();
	}
	
	
	/**
	 * Reports the given message ids of one type as read. The reply is ignored.
	 */
	private void initModeInfo(String type, String msgIds) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("msgIds", msgIds));

		ServerApi.request("message/setRelationMsgRead", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			
			}
		});
	}
}
