/*
 * Shows another user's status record texts in a pull-to-refresh list, 20 per page. The pull view
 * calls refreshEvent or loadMoreEvent, which reset or advance pageIndex and call loadRecordData.
 * Its callback clears the list on the first page, appends each recordContent string, and hands the
 * list back to the view. The list is shared by this fragment, the adapter and the pull view. One
 * instance is cached per user id and reused.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherinfoStatusFragment extends Fragment implements
		AdapterView.OnItemClickListener, RefreshListView.PullEvent {
	/**
	 * The single cached fragment that getInstance returns while the requested user id is
	 * unchanged.
	 */
	private static OtherinfoStatusFragment instance;
	/**
	 * 当前activity的句柄
	 */
	private Activity activity;

	/**
	 * 当前fragmnt所对应的view
	 */
	private View fragLayout;
	private RefreshListView refreshListview;

	private List<String> list;
	private RecordAdapter adapter;
	private int pageIndex = 0;
	private int pageSize = 20;
	private String userId;

	/**
	 * TextUtils.equals treats two nulls as equal, so repeated null ids reuse the cached fragment.
	 */
	public static OtherinfoStatusFragment getInstance(String userId) {
		// 用户不同时重新创建，避免显示上一个用户的动态
		if (instance == null || !TextUtils.equals(instance.userId, userId)) {
			instance = new OtherinfoStatusFragment(userId);
		}
		return instance;
	}

	/**
	 * Used when the system re-creates the fragment; userId then comes only from the saved
	 * arguments.
	 */
	public OtherinfoStatusFragment() {
	}

	public OtherinfoStatusFragment(String userId) {
		this.userId = userId;
		// kept in the arguments too, so that a fragment the system re-creates has it
		Bundle args = new Bundle();
		args.putString("userId", userId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reads the id from the arguments so it stays correct after the system re-creates the
		// fragment.
		userId = getArguments().getString("userId");
		Log.d("TAG", "userId = "+userId);
		activity = getActivity();
		fragLayout = inflater.inflate(R.layout.frag_otherinfo_status,
				container, false);

		initView();
		return fragLayout;
	}

	private void initView() {
		list = new ArrayList<String>();
		adapter = new RecordAdapter();

		refreshListview = new RefreshListView(fragLayout, activity, this, list,
				adapter, this);

		initList();
	}

	/**
	 * 初始化list
	 */
	private void initList() {
		 // Going back to page 0 makes the callback clear the list and rebuild the view instead of
		 // appending.
		 pageIndex = 0;
		 loadRecordData();
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		 pageIndex++;
		 loadRecordData();
	}

	/**
	 * 获取动态记录
	 */
	private void loadRecordData() {
		Log.d("TAG", "-------------------------------------"+userId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		// The offset is the page number times the page size, so page 2 requests 20 records
		// starting at index 40.
		params.add(new BasicNameValuePair("startIndex", pageIndex * pageSize
				+ ""));
		params.add(new BasicNameValuePair("num", pageSize + ""));

		ServerApi.request("common/getRecord", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// errCode is not checked, so any non-null reply is parsed, and a failed
						// request usually falls into the JSONException branch.
						if (message != null) {
							
							if (pageIndex == 0) {
								list.clear();
							}

							try {
								JSONArray result = message.data.getJSONArray("recordInfo");
								
								// If one item fails to parse, the items already appended stay, and
								// the partial list is still handed to the view below.
								for (int i = 0; i < result.length(); i++) {
									String content = ((JSONObject) result.get(i)).getString("recordContent");
									list.add(content);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Page 0 rebuilds the list view; later pages go through loadMoreList
							// with the same accumulated list.
							if (pageIndex == 0) {
								refreshListview.initListView(list);
							} else {
								refreshListview.loadMoreList(list);
							}
						}
					}
				});
	}

	/**
	 * 刷新
	 */
	@Override
	public void refreshEvent() {
		 initList();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void loadMoreEvent() {
		 loadMore();
	}

	// 适配器
	class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates an item row only when none can be reused, and keeps the TextView in the tag
			// so reused rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_record, null);

				holder.content = (TextView) convertView
						.findViewById(R.id.record_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(list.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView content;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
