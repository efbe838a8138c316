/*
 * Lists friend groups from group/groupList, either recommended (loadType "1") or by search or
 * "hot" (loadType "2"), with pull-to-refresh and load-more driven by RefreshGridView through
 * refreshEvent and loadMoreEvent. startIndex is a page number shared by every path: a reset sets
 * it to 0 before requesting, and load-more increments it. Each response handler compares the page
 * it was sent for with the current startIndex to decide whether to replace the list, append to it
 * or drop the result. groupList is shared with the adapter and RefreshGridView, so responses
 * change it in place.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.BestFriendGroupAdapter;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.widgets.HeaderGridView;
import com.dortazo.mihuo.widgets.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 闺蜜团界面
 *
 */
public class BestFriendGroupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshGridView.PullEvent
{
	private LinearLayout liner_chooseType, liner_show_type, liner_recommend, liner_hot;
	private HeaderGridView mivideo_headergv;
	/**
	 * True while the type drop-down is hidden; each tap on liner_chooseType flips it.
	 */
	private boolean isShow = true;
	private TextView textView_type;
	private List<FriendGroupInfo> groupList;
	private RefreshGridView refresh;
	private BestFriendGroupAdapter adapter;
	private String loadType = "1";  //1为推荐   2为搜索
	/**
	 * The last search term, sent again by onResume, refresh and load-more.
	 */
	private String keyWords = "";
	
	private EditText edit_searchGroup;
	private String needFocusId;
	/**
	 * Page number, not an item offset: the request sends startIndex*num, so page 2 with num 21
	 * asks from item 42.
	 */
	private int startIndex = 0;
	/**
	 * Page size; every reset sets it back to 21.
	 */
	private int num = 21;
	private RelativeLayout rl_showAllGroup;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendgroup);
		findViews();
		initData();
	}

	/**
	 * 找到这些控件
	 */
	public void findViews()
	{
		liner_chooseType = (LinearLayout) findViewById(R.id.liner_chooseType);
		liner_chooseType.setOnClickListener(this);
		liner_show_type = (LinearLayout) findViewById(R.id.liner_show_type);
		liner_recommend = (LinearLayout) findViewById(R.id.liner_recommend);
		liner_recommend.setOnClickListener(this);
		liner_hot = (LinearLayout) findViewById(R.id.liner_hot);
		liner_hot.setOnClickListener(this);
		textView_type = (TextView) findViewById(R.id.textView_type);
		mivideo_headergv = (HeaderGridView) findViewById(R.id.mivideo_headergv);
		rl_showAllGroup = (RelativeLayout) findViewById(R.id.rl_showAllGroup);
		edit_searchGroup = (EditText) findViewById(R.id.edit_searchGroup);
	}

	/**
	 * 初始化数据
	 */
	public void initData()
	{
		groupList = new ArrayList<FriendGroupInfo>();
		InitUserTitle.getInstance().initTitle(BestFriendGroupActivity.this, "闺蜜团");
		InitUserTitle.getInstance().title_right.setText("我的");
		InitUserTitle.getInstance().title_right.setOnClickListener(this);
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		adapter = new BestFriendGroupAdapter(this, groupList);
		// RefreshGridView gets the same groupList and adapter, and this activity as its pull-event
		// callback.
		refresh = new RefreshGridView(rl_showAllGroup, this, BestFriendGroupActivity.this, groupList, adapter, this);
		// First request. onResume follows onCreate and requests again with the same type and key.
		getBestFriendGroup(loadType, "");
		
		edit_searchGroup.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean flag = false;
				// Accepts the IME send action or an Enter key; for IME actions event may be null,
				// hence the check.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					startIndex = 0;
					num = 21;
					loadType = "2";
					keyWords = edit_searchGroup.getText().toString();
					// A search restarts at page 0 with type "2" and the typed text as keyword.
					getBestFriendGroup(loadType, keyWords);
					closeKeyBoard();
					flag = true;
				}
				return flag;
			}
		});
	}

	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		startIndex = 0;
		num = 21;
		getBestFriendGroup(loadType, keyWords);
	}

	/**
	 * 获取闺蜜团信息  传参  type 搜索类型（1.推荐、2.搜索最热）  searchKey搜索关键字（按闺蜜团名搜索） 
	 *                   startIndex分页起始位置  num分页数量
	 * @param type
	 * @param searchKey
	 */
	public void getBestFriendGroup(String type, String searchKey)
	{
		// Captures the page this request is for, because startIndex may change before the response
		// arrives.
		final int page = startIndex;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("searchKey",searchKey));
		params.add(new BasicNameValuePair("startIndex",startIndex*num+""));
		params.add(new BasicNameValuePair("num",num+""));
		ServerApi.request("group/groupList", params, null, new ServerApi.IApiMessageHandler()
		{
			@Override
			public void handleMessage(ApiMessage message, Object cbData)
			{
				// A later page is dropped once paging has restarted; a failed page is requested again
				// on the next load-more.
				if (page > 0 && (startIndex == 0 || message == null || message.errCode != 0))
				{
					// For example, if page 3 fails while startIndex is still 3, it goes back to 2,
					// so the next load-more asks for page 3 again. If a refresh has already set
					// startIndex to 0, it stays at 0.
					if (startIndex == page)
					{
						startIndex--;
					}
					return;
				}
				if (message != null)
				{
					if (message.errCode == 0)
					{
						// The first page replaces the list and later pages append to it. The
						// page is the one this request was sent for.
						if(page == 0)
						{
							groupList.clear();
						}
						
						JSONArray group = null;
						try
						{
							group = message.data.getJSONArray("groupList");
							for (int i = 0; i < group.length(); i++)
							{
								FriendGroupInfo groupInfo = new FriendGroupInfo();
								groupInfo.loadData(group.getJSONObject(i));
								groupList.add(groupInfo);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						// Clears the search box after any successful load; keyWords still holds
						// the term for later pages.
						edit_searchGroup.setText("");
						
						if(page == 0)
						{
							// Page 0 re-initialises the grid with the list; later pages go through
							// loadMoreList.
							refresh.initListView(groupList);
						}
						else
						{
							refresh.loadMoreList(groupList);
						}
						// searchKey is the value this request was sent with. The toast appears
						// only when a keyword search leaves the whole list empty.
						if(!searchKey.equals("") && groupList.size() == 0)
						{
							Toast.makeText(BestFriendGroupActivity.this, "未收到相关闺蜜团", Toast.LENGTH_SHORT).show();
						}
					} 
				} 
			}
		});
	}
	
	/**
	 * 关注闺蜜团    传参  groupId闺蜜团id   OPType 操作类型
	 * @param groupId
	 * @param OPType
	 */
	public void foucsGroup(String groupId, String OPType)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId",groupId));
		params.add(new BasicNameValuePair("OPType",OPType));
		ServerApi.request("c_client/focusGroupOP", params, null, new ServerApi.IApiMessageHandler()
		{
			@Override
			public void handleMessage(ApiMessage message, Object cbData)
			{
				if (message != null)
				{
					if (message.errCode == 0)
					{
						try
						{
							// Adds the group id returned by the server to the user's followed
							// groups, then reloads with the current type, keyword and startIndex.
							MySelfInfo.getInstance().getFocusGroups().add(message.data.getString("groupId"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						Toast.makeText(BestFriendGroupActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
						getBestFriendGroup(loadType, keyWords);
					}
					else
					{
						Toast.makeText(BestFriendGroupActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	// 隐藏软键盘
	public void closeKeyBoard()
	{

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.liner_chooseType:
				// Each tap toggles the drop-down between shown and gone.
				if (isShow)
				{
					liner_show_type.setVisibility(View.VISIBLE);
					isShow = false;
				} else
				{
					liner_show_type.setVisibility(View.GONE);
					isShow = true;
				}
				break;
			case R.id.liner_recommend:
				// Choosing a type closes the drop-down, clears the keyword and restarts paging at
				// page 0.
				startIndex = 0;
				num = 21;
				
				liner_show_type.setVisibility(View.GONE);
				textView_type.setText("推荐");
				isShow = true;
				
				loadType = "1";
				keyWords = "";
				getBestFriendGroup(loadType, keyWords);
				break;
			case R.id.liner_hot:
				startIndex = 0;
				num = 21;
				
				liner_show_type.setVisibility(View.GONE);
				textView_type.setText("热点");
				isShow = true;
				
				loadType = "2";
				keyWords = "";
				getBestFriendGroup(loadType, keyWords);
				break;
			case R.id.ll_back:
				finish();
				break;
			case R.id.user_right:
				// Opens the user's own groups only when the user's data has loaded; otherwise
				// UserIsLoading is created with this activity.
				if (MySelfInfo.getInstance().isbHasData())
				{
					Intent intent = new Intent(BestFriendGroupActivity.this, MyFriendGroupActivity.class);
					startActivity(intent);
				} else
				{
					new UserIsLoading(BestFriendGroupActivity.this);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void refreshEvent()
	{
		startIndex = 0;
		num = 21;
		
		getBestFriendGroup(loadType, keyWords);
	}

	@Override
	public void loadMoreEvent()
	{
		// Increments before requesting; the response handler steps startIndex back if this page
		// fails.
		startIndex++;
		getBestFriendGroup(loadType, keyWords);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(BestFriendGroupActivity.this, GroupInfoActivity.class);
		// position indexes groupList directly, so the grid must show groupList in the same order.
		intent.putExtra("groupId", groupList.get(position).groupId);
		intent.putExtra("groupOwner", groupList.get(position).groupOwner);
		startActivity(intent);
		
	}

}
