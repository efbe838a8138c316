/*
 * Shows the cached system messages from MySelfInfo in a pull list and carries out the parent's
 * edit commands. On creation it copies the cached rows, resets their display and selection flags,
 * marks them read, writes them back to the cache and reports every msgId as read. show toggles
 * delete mode, seleteAllOrCancle sets every check flag, and delete removes checked rows locally,
 * syncs the cache, then sends their ids for deletion.
 */
package com.dortazo.mihuo.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApi.IApiMessageHandler;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.dortazo.mihuo.widgets.RefreshListView.PullEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AssitantFragment extends MessageBaseFragment implements PullEvent, OnItemClickListener{
	
	private RefreshListView lRefreshListView;
	private List<Map<String, String>> listDetail;
	private AssistantFragmentAdapter detailAdapter;
	private List<String> deletelist;
	private int nowPosition = 1;

	
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater .inflate(R.layout.frag_assitant, null);
		listDetail = new ArrayList<Map<String,String>>();
		deletelist = new ArrayList<String>();
		detailAdapter = new AssistantFragmentAdapter(listDetail, getActivity(), R.layout.item_assistant_detail);
		lRefreshListView = new RefreshListView(view, getActivity(),this, listDetail, detailAdapter, this);
		initData();
		return view;
	}
	
	private void initData() {
		// With no cached data the list stays empty; nothing is fetched here.
		if(MySelfInfo.getInstance().isbHasData()){
			listDetail.clear();
			listDetail.addAll(MySelfInfo.getInstance().getSystemMsg());
			for(int i=0;i<listDetail.size();i++){
				listDetail.get(i).put("ishow", "false");
				listDetail.get(i).put("check", "false");
				// ishow and check must exist before binding, since the adapter compares them
				// without null checks.
				listDetail.get(i).put("isRead", "1");	
			}
			lRefreshListView.initListView(listDetail);
			postRead();
		}
	}

	/**
	 * 发送已读请求
	 */
	private void postRead() {
		// Writes the flagged list back so the cache also holds the read state.
		MySelfInfo.getInstance().setSystemMsg(listDetail);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<String> templist = new ArrayList<String>();
		for(int i = 0; i < listDetail.size(); i++){
			templist.add((listDetail.get(i)).get("msgId"));
		}
		// Every msgId in the list goes into one JSON array under msgIds.
		params.add(new BasicNameValuePair("msgIds", JsonUtils.listToJsonArray(templist)));
		// The reply is ignored; local state was already changed before the request.
		ServerApi.request("message/setSystemMsgRead", params,null, new IApiMessageHandler() {
				public void handleMessage(ApiMessage message,Object cbData) {	}});
	}

	@Override
	public void seleteAllOrCancle(boolean selete) {
		for(int i=0;i<listDetail.size();i++){
			listDetail.get(i).put("check",selete+"");
		}
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * 移除已选择的选中条目
	 */
	@Override
	public void delete() {
		deletelist.clear();
		// Walks backward so removing index i never shifts rows still to be visited; a forward loop
		// would skip the row after each removal. It also clears ishow on every row, leaving delete
		// mode.
		for(int i=listDetail.size()-1;i>=0;i--){
			listDetail.get(i).put("ishow", "false");
			if(listDetail.get(i).get("check").equals("true")){
				deletelist.add(listDetail.get(i).get("msgId"));
				listDetail.remove(i);
			}
		}
		detailAdapter.notifyDataSetChanged();
		// The cache is updated before the request, so the rows stay gone locally whatever the
		// server answers.
		MySelfInfo.getInstance().setSystemMsg(listDetail);
		postDelete();
	}
	
	/**
	 * 进行删除请求
	 */
	private void postDelete() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends only the ids gathered by the last delete call; an empty selection still sends a
		// request.
		params.add(new BasicNameValuePair("msgIds", JsonUtils.listToJsonArray(deletelist)));
		ServerApi.request("message/deleteSystemMsg", params,null, new IApiMessageHandler() {
				public void handleMessage(ApiMessage message,Object cbData) {	}});
	}

	@Override
	public void cancle() {
		
	}

	/**
	 * 设置删除模块显示动画 true显示动画
	 * 
	 * @param show
	 */
	@Override
	public void show(boolean show) {
		// Entering or leaving delete mode also clears every selection.
		for(int i=0;i<listDetail.size();i++){
			listDetail.get(i).put("ishow", show+"");
			listDetail.get(i).put("check", "false");
		}
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新事件
	 */
	@Override
	public void refreshEvent() {
	}

	/**
	 * 加载事件
	 */
	@Override
	public void loadMoreEvent() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Same msgId-to-screen mapping as a tap on the row's more area.
		int type = Integer.parseInt(listDetail.get(position).get("msgId"));
		detailAdapter.initOPen(type, intent);
		startActivity(intent);
	}

}
