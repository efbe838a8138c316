/*
 * Drives a screen for applying to create a group and for browsing, in pages, the groups returned
 * by the "group/groupList" request with type 3. onCreate runs findViews and then initView.
 * initView inflates the form header through getView (which also requests the server limits shown
 * as hints), wires a RefreshListView and loads the first page. Pull gestures come back through
 * refreshEvent and loadMoreEvent, which move the shared startIndex before refetching. The group
 * icon comes from TakePhotoHelp; onActivityResult uploads the image and stores its URL in
 * urlPhoto, and the create button requires that URL.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.UpLoadFile;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.GroupWaitSureAdapter;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.TakePhotoHelp;
import com.dortazo.mihuo.widgets.MyIconView;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and pull-event listener, so the same instance is handed to
 * RefreshListView as several collaborators.
 */
public class CreateGroupsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,RefreshListView.PullEvent{
	
	private ImageView imageView_back;
	private ListView listView_pull;
	private RefreshListView refresh;
	private LinearLayout liner_outOfList,liner_creatGroupTitle;
	
	/**
	 * The same list instance is shared with the adapter and RefreshListView, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<FriendGroupInfo> groupList;
	private GroupWaitSureAdapter waitSureAdapter;
	/**
	 * Page number, not a row offset; getWaitSureGroup multiplies it by num, so page 2 with num 20
	 * asks for rows from 40.
	 */
	private int startIndex = 0;
	private int num = 20;
	private EditText edit_groupName;
	private EditText edit_groupContent;
	private TextView tv_hintGroupName,tv_hintGroupContent,tv_showIntroduce;
	private Button btn_createGroup;
	

	/**
	 * Inflated form header, built in getView and passed to RefreshListView; it must exist before
	 * the RefreshListView constructor runs.
	 */
	private View view;

	// 团名字
	private String groupName = "";
	// 团简介
	private String groupNote = "";
	
	private MyIconView iv_loadGroupIcon;

	// ----------------为了选择本地修改---------------------
	private final int PHOTO_REQUEST_CUT = 1;// 这个参数是用来标识调用哪个标记运行的
	private final int TAKE_PHOTO_REQUEST = 2;
	/**
	 * Stays empty until an icon upload returns a URL, and the create button refuses to submit
	 * while it is empty.
	 */
	private String urlPhoto = "";
	private int magrin = 120;
	private boolean isStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creategroups);
		findViews();
		initView();
	}

	public void findViews() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		listView_pull = (ListView) findViewById(R.id.listView_pull);
		liner_outOfList = (LinearLayout) findViewById(R.id.liner_outOfList);
		liner_creatGroupTitle = (LinearLayout) findViewById(R.id.liner_creatGroupTitle);
	}

	public void initView() {
		groupList = new ArrayList<FriendGroupInfo>();
		getView();
		waitSureAdapter = new GroupWaitSureAdapter(this, groupList);
		// The adapter and header must already exist here, which is why getView runs first.
		refresh = new RefreshListView(liner_outOfList, this,this,groupList, waitSureAdapter,this,view);
		
		getWaitSureGroup();//获取待审核团
		listView_pull.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Moves the list container's top margin according to how far the header icon has
				// scrolled toward the top of the screen.
				Log.i("fff----<", "swwsswww---s");
				int location[]=new int[2];
				iv_loadGroupIcon.getLocationOnScreen(location);
				Log.i("xixixxi", location[0]+","+location[1]);
				// An icon at screen y 190 or above gets a 10px top margin, and lower positions get
				// 100px. A y of exactly 0 also falls to the 100px branch.
				if(location[1]<=190&&location[1]!=0)
				{
					
					Log.i("fff----<", "yyyyyyyyy");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 10, 0, 0);
				
						liner_outOfList.setLayoutParams(params);
					
				}
				else
				{
					
					Log.i("fff----<", "nnnnnnnnnnnnnn");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 100, 0, 0);
					liner_outOfList.setLayoutParams(params);
				}
			}
		});
		
	}
	
	public void getView()
	{
		// Inflated without a parent, so the view only joins the screen once RefreshListView
		// attaches it.
		view = LayoutInflater.from(this).inflate(R.layout.item_creategroup, null);
		edit_groupName = (EditText) view.findViewById(R.id.edit_groupName);
		edit_groupContent = (EditText) view.findViewById(R.id.edit_groupContent);
		tv_hintGroupName = (TextView) view.findViewById(R.id.tv_hintGroupName);
		tv_hintGroupContent = (TextView) view.findViewById(R.id.tv_hintGroupContent);
		tv_showIntroduce = (TextView) view.findViewById(R.id.tv_showIntroduce);
		
		btn_createGroup = (Button) view.findViewById(R.id.btn_createGroup);
		iv_loadGroupIcon = (MyIconView) view.findViewById(R.id.iv_loadGroupIcon);
		// Runs asynchronously; the hint texts are filled in only if the constants request
		// succeeds.
		getConstants();
		Log.i("----groupName--->",edit_groupName.getText().toString()+"---");
		
		btn_createGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Fields are checked in order icon, name, intro, and only the first missing one is
				// reported.
				groupName = edit_groupName.getText().toString();
				groupNote = edit_groupContent.getText().toString();
				if(urlPhoto.equals("")){
					Toast.makeText(CreateGroupsActivity.this, "团头像不能为空", Toast.LENGTH_SHORT).show();
				}else if(groupName.equals("")){
					 Toast.makeText(CreateGroupsActivity.this, "团名字不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(groupNote.equals("")){
					Toast.makeText(CreateGroupsActivity.this, "团简介不能为空", Toast.LENGTH_SHORT).show();
				}
				else{
					createGroup(urlPhoto, groupName, groupNote);
				}
			}
		});
		
		iv_loadGroupIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The two request codes passed here are the ones onActivityResult later switches
				// on, with 512 passed as the size argument.
				TakePhotoHelp.choosePhotoWithPop(R.id.iv_loadGroupIcon,CreateGroupsActivity.this, 512,PHOTO_REQUEST_CUT,TAKE_PHOTO_REQUEST);
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the uploaded icon URL and the texts. On success it records the new group id in the
	 * user's own group list, clears the form and reloads page 0.
	 */
	public void createGroup(String groupIcon,String groupName,String groupNote)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupIcon", groupIcon));
		params.add(new BasicNameValuePair("groupName", groupName));
		params.add(new BasicNameValuePair("groupNote", groupNote));
		
		ServerApi.request("c_client/createGroup", params, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message!=null)
				{
					if( message.errCode==0)
					{
						try {
							String groupId = message.data.getString("groupId");
							Toast.makeText(CreateGroupsActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
							MySelfInfo.getInstance().getSelfGroups().add(groupId);
							
							edit_groupName.setText("");
							edit_groupContent.setText("");
							iv_loadGroupIcon.setImageResource(R.drawable.search_zhuanshu_add);
							// Paging resets before the refetch so the reply clears groupList and
							// rebuilds the list instead of appending.
							startIndex=0;
							num=20;
							getWaitSureGroup();//重新获取待审核团
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else {
						Toast.makeText(CreateGroupsActivity.this, message.errMessage,Toast.LENGTH_SHORT).show();
					}
				}
			}

			
		});
	}
	
	
	public void getWaitSureGroup()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("searchKey", ""));
		// With startIndex 3 and num 20 this sends "60" as the start row.
		params.add(new BasicNameValuePair("startIndex", (startIndex * num )+ ""));
		params.add(new BasicNameValuePair("num",num + ""));
		ServerApi.request("group/groupList", params, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// A failed or missing reply rolls the page counter back, so the next load-more
				// asks for the same page again. Page 0 is never decremented.
				if ((message == null || message.errCode != 0) && startIndex > 0) {
					startIndex--;
				}
				if(message!=null)
				{
					if(message.errCode==0)
					{
						// Only a first-page reply replaces old rows; later pages append to the
						// shared list.
						if (startIndex == 0) {
							// 清空以前的数据
							groupList.clear();
						}
						
						try {
							// A malformed entry stops the loop, but rows parsed before it stay in
							// the list and are still displayed below.
							JSONArray group = message.data.getJSONArray("groupList");
							for(int i=0;i<group.length();i++)
							{
								FriendGroupInfo groupInfo = new FriendGroupInfo();
								groupInfo.loadData(group.getJSONObject(i));
								groupList.add(groupInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Page 0 rebuilds the list view, while any later page only notifies
						// RefreshListView that more rows were appended.
						if(startIndex == 0)
						{
							refresh.initListView(groupList);
						}
						else
						{
							refresh.loadMoreList(groupList);
						}

						
						
					}
				}
			}
		});
	}
	
	@Override
	public void refreshEvent() {
		// Pull-to-refresh starts over from the first page with the default size of 20.
		startIndex = 0;
		num=20;
		getWaitSureGroup();
	}

	@Override
	public void loadMoreEvent() {
		// Advanced before the request so the offset targets the next page; the reply handler
		// undoes this on failure.
		startIndex++;
		getWaitSureGroup();
	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	public void getConstants()
	{
		// No parameters are sent; the three limits are read as strings and inserted straight into
		// the hint sentences.
		ServerApi.request("appconfig/getConstants", null, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message!=null)
				{
					if(message.errCode==0)
					{
						try {
							String groupLevelLimit = message.data.getString("groupLevelLimit");
							String groupCreateLimit = message.data.getString("groupCreateLimit");
							String groupPraisesLimit = message.data.getString("groupPraisesLimit");
							
							tv_hintGroupName.setText(groupLevelLimit+"级以上才可以申请，每周最多申请"+groupCreateLimit+"个团");
							tv_showIntroduce.setText("点赞后，增加数值，达到"+groupPraisesLimit+"人后自动组团成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes here come from the chooser started in getView.
		switch (requestCode) {
		case PHOTO_REQUEST_CUT:
			if (resultCode == Activity.RESULT_OK) {
				final Uri uri = data.getData();
				// A null URI is taken to mean the cropped image was written to the fixed temp
				// file, which is uploaded. A non-null URI is sent on to cropping first.
				if (uri == null) {
					// 调用服务器上传文件api
					UpLoadFile upLoadFile = new UpLoadFile("/sdcard/蜜活/me/temp.jpg","1");
					upLoadFile.setResponseStringDate(new IResponseStringDate() {

						@Override
						public void getStringResponse(String info) {
							// The upload reply is expected to carry data.url. That URL becomes
							// urlPhoto and is also loaded into the icon view.
							if (info != null) {
								Log.d("--->info", info);
								JSONObject jObject;
								try {
									jObject = new JSONObject(info)
											.getJSONObject("data");
									urlPhoto = jObject.get("url").toString();
									ImageLoader.getInstance().displayImage(urlPhoto, iv_loadGroupIcon);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					});
					// The upload runs asynchronously, so urlPhoto stays at its old value until the
					// callback fires.
					upLoadFile
					.execute(ServerApiConfig.UPLOAD);
					
				}
				
				else {
					TakePhotoHelp.startPhotoZoomCir(CreateGroupsActivity.this, 512, 1, uri);
				}
			}
			break;
		case TAKE_PHOTO_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
					// A camera result carries no URI here, so cropping is started with null; the
					// crop result then arrives as PHOTO_REQUEST_CUT.
					TakePhotoHelp.startPhotoZoomCir(CreateGroupsActivity.this, 512, 1,null);
				
			}
			break;	
		default:
			break;
		}
	}
}
