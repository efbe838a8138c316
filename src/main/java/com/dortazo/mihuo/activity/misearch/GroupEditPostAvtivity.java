/*
 * A screen for writing a post in a group. The user types content, can mark the post anonymous, and
 * can attach up to nine pictures from the camera, the album or big stickers in a smile panel. Each
 * attachment is added to listForPics, either as an uploaded image URL or as a JSON array string
 * that describes a sticker, and each addition puts one thumbnail into one of three rows. Camera
 * and album results both go through cropping and then uploadPic, which adds the returned URL.
 * publishPost sends the content, the anonymity flag and the serialized list in one request.
 */
package com.dortazo.mihuo.activity.misearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.UpLoadFile;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mipictext.SmileFragment;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.ScreenUtils;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.TakePhotoHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组发帖
 * */
public class GroupEditPostAvtivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private RelativeLayout edit_post_hidename_container;
	private ImageView edit_post_hidename_pic;
	private RelativeLayout edit_post_camera_container;
	private RelativeLayout edit_post_pic_container;
	private Button edit_post_btn;	
	private EditText edit_post_title;
	/**
	 * SmileUtils.compileEditText inserts the chosen small smile's key into this field.
	 */
	public EditText edit_post_content;
	private LinearLayout pic_container_firstrow;
	private LinearLayout pic_container_secondrow;
	private LinearLayout pic_container_thirdrow;
	private View view_;
	private RelativeLayout edit_post_expression_container;
	
	/**
	 * Created on the first showSmile and kept afterwards; later transactions only show or hide it.
	 */
	private Fragment smileFragment;
	private List<View> liViews;
	private FragmentManager manager;
	private FrameLayout editpost_layout;
	
	/**
	 * publishPost sends this as "1" when set and "0" otherwise, in the isHideName parameter.
	 */
	private boolean isHideName =false;//是否选择匿名
	
	
	/**
	 * This code is used both for the album pick and for the crop result. onActivityResult tells
	 * them apart by whether the photo file exists and whether the result carries a data Uri.
	 */
	private final int PHOTO_REQUEST_CUT = 1;//选择/裁剪图片
	private final int TAKE_PHOTO_REQUEST = 2;//拍照
	
	
	private String groupId;
	/**
	 * Kept in step with the panel's visibility by the expression button, the back key and the
	 * fragment's hide listener.
	 */
	private boolean isSmileHide = true;
	
	
	private List<Map<String, String>> smileList  = new ArrayList<Map<String, String>>();
	
	/**
	 * Taken from the first element of ScreenUtils.getScreenSize. addPicView uses it to size
	 * thumbnails, so it must be set before any picture is added.
	 */
	int screenWidth;//屏幕宽度
	
	/**
	 * Holds either plain image URLs or sticker JSON array strings, which start with "[".
	 * addPicView only renders the last entry. The callers check the limit of nine before adding.
	 */
	private List<String> listForPics = new ArrayList<String>();
	private InitUserTitle initUserTitle;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_post);	
		
		// The "groupid" extra is sent unchanged as postGroupId. It is null when the caller did not
		// supply it.
		groupId = getIntent().getStringExtra("groupid");
		screenWidth = ScreenUtils.getScreenSize(GroupEditPostAvtivity.this)[0];
		manager = getSupportFragmentManager();
				
		initView();
		
	}
	private void initView() {
		
		initTitle();
		
		editpost_layout = (FrameLayout) findViewById(R.id.editpost_layout);
		
		edit_post_btn = (Button) findViewById(R.id.edit_post_btn);
		edit_post_btn.setOnClickListener(this);
		edit_post_title = (EditText) findViewById(R.id.edit_post_title);
		edit_post_content = (EditText) findViewById(R.id.edit_post_content);
		edit_post_hidename_container = (RelativeLayout) findViewById(R.id.edit_post_hidename_container);
		edit_post_hidename_pic = (ImageView) findViewById(R.id.edit_post_hidename_pic);
		edit_post_hidename_container.setOnClickListener(this);
		edit_post_camera_container = (RelativeLayout) findViewById(R.id.edit_post_camera_container);
		edit_post_camera_container.setOnClickListener(this);
		edit_post_pic_container = (RelativeLayout) findViewById(R.id.edit_post_pic_container);
		edit_post_pic_container.setOnClickListener(this);	
		view_ = findViewById(R.id.view_);
		pic_container_firstrow = (LinearLayout) findViewById(R.id.pic_container_firstrow);
		pic_container_secondrow = (LinearLayout) findViewById(R.id.pic_container_secondrow);
		pic_container_thirdrow = (LinearLayout) findViewById(R.id.pic_container_thirdrow);
		edit_post_expression_container = (RelativeLayout) findViewById(R.id.edit_post_expression_container);
		
		
		//监听 大表情选择事件、小表情选择事件、隐藏表情事件
		setListener();
		
		smileList.addAll(SmileUtils.smileMap.get("smal_smile"));

		edit_post_expression_container.setOnClickListener(this);
		
		//隐藏标题
		edit_post_title.setVisibility(View.GONE);
		view_.setVisibility(View.GONE);
		
	}
	
	private void setListener() {
		//大表情选择事件
		SmileFragment.setOnBigSmileSelectListener(new SmileFragment.BigSmileSelectListener() {	
			@Override
			public void onBigSmileSelectListener(List<Map<String, String>> list, int position) {				
				// Stickers count toward the same nine-picture limit as photos.
				if (listForPics.size()<9) {		
					createDataAboutBigsmile(list, position);
				}else {
					Toast.makeText(GroupEditPostAvtivity.this, "最多只能添加9张图片", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		//小表情的选择事件
		SmileFragment.setOnSmallSmileSelectListener(new SmileFragment.SmallSmileSelectListener() {		
			@Override
			public void onSmallSmileSelectListener(List<Map<String, String>> list, int position) {
				
				SmileUtils.compileEditText(GroupEditPostAvtivity.this, list.get(position).get("key"), edit_post_content);
			}
		});		
		//隐藏表情
		SmileFragment.setHideSmileListener(new SmileFragment.HideSmileListener() {
			
			@Override
			public void onHideSmileListener() {
				hideSmile();
				isSmileHide = true;
			}
		});
	}
	/**
	 * Builds the entry as [package, filename, small_type, big_type]. addPicView reads indices 0 to
	 * 2, so this order must stay. For example, entries "p", "a", "png", "gif" give the string
	 * ["p","a","png","gif"], and the thumbnail loads DOWN_LINK + "p/a.png".
	 */
	private void createDataAboutBigsmile(List<Map<String, String>> list, int position) {
		String fileName = list.get(position).get("filename");
		String packageName = list.get(position).get("package");
		String small_type = list.get(position).get("small_type");
		String big_type = list.get(position).get("big_type");
		JSONArray jar = new JSONArray();
		jar.put(packageName);
		jar.put(fileName);
		jar.put(small_type);
		jar.put(big_type);
		listForPics.add(jar.toString());
		addPicView();
	}
	
	private void initTitle() {
		initUserTitle = InitUserTitle.getInstance();
		initUserTitle.initTitle(GroupEditPostAvtivity.this, "发布话题");
		// The title's back area is routed to the ll_back case of onClick, which finishes the
		// screen.
		initUserTitle.ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//是否匿名
		case R.id.edit_post_hidename_container:	
			// Each tap flips the flag and swaps the container background and the icon to match.
			if(isHideName){
				edit_post_hidename_container.setBackgroundResource(R.drawable.round_leftbottom_lightblue_ten);
				edit_post_hidename_pic.setBackgroundResource(R.drawable.hidename_unselect);
				isHideName = false;
			}else{
				isHideName = true;
				edit_post_hidename_container.setBackgroundResource(R.drawable.round_leftbottom_darkblue_ten);
				edit_post_hidename_pic.setBackgroundResource(R.drawable.hidename_select);
			}
			break;
		//拍照
		case R.id.edit_post_camera_container:	
			
			if (listForPics.size()<9) {
				// Removing the old photo file first matters because onActivityResult decides what
				// to do based on whether that file exists. A leftover file from an earlier pick
				// would be uploaded again instead.
				deleteDefaultFile();
				TakePhotoHelp.takePohto(GroupEditPostAvtivity.this, TAKE_PHOTO_REQUEST);
			}else {
				Toast.makeText(GroupEditPostAvtivity.this, "最多只能添加9张图片", Toast.LENGTH_SHORT).show();
			}
			
			break;
		//选择图片
		case R.id.edit_post_pic_container:	
			if (listForPics.size()<9) {
				deleteDefaultFile();
				TakePhotoHelp.openAlbum(GroupEditPostAvtivity.this, 512, PHOTO_REQUEST_CUT);
			}else {
				Toast.makeText(GroupEditPostAvtivity.this, "最多只能添加9张图片", Toast.LENGTH_SHORT).show();
			}
			
			break;
		//表情选择
		case R.id.edit_post_expression_container:
			
			if (isSmileHide) {
				showSmile();
				isSmileHide = false;
				Log.d("TAG", "edit_post_expression_container"+isSmileHide);
			}else {
				hideSmile();
				isSmileHide = true;
				Log.d("TAG", "edit_post_expression_container"+isSmileHide);
			}
			// Hides the soft keyboard in both cases, so the keyboard and the panel don't compete
			// for space.
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		//发布
		case R.id.edit_post_btn:
			publishPost();
			
			break;
		case R.id.ll_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	

	
	/**
	 * 重写键盘事件，在表情显示的时候，点击屏幕返回键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when the back key is used only to close the panel. Otherwise the result of
		// the default handling is returned.
		boolean falg = true;
		//如果表情显示，另返回键用来隐藏表情
		if(keyCode == KeyEvent.KEYCODE_BACK && !(isSmileHide)){
			hideSmile();
			isSmileHide = true;
		}else{
			falg = super.onKeyDown(keyCode, event);
		}
		return falg;
	}

	private void showSmile() {
		editpost_layout.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = manager.beginTransaction();
		// The fragment is added to the container only once; any later call just shows the existing
		// instance.
		if(smileFragment == null){
			smileFragment = new SmileFragment();
			
			transaction.add(R.id.editpost_layout, smileFragment);
		}
		transaction.show(smileFragment);
		transaction.commit();	
	}
	
	/**
	 * 隐藏表情 布局
	 * */
	private void hideSmile() {
		// Hides the container first. If the panel was never opened, the transaction commits with
		// no operations.
		editpost_layout.setVisibility(View.GONE);
		FragmentTransaction transaction = manager.beginTransaction();
		if(smileFragment != null){
			transaction.hide(smileFragment);
		}
		transaction.commit();
		
	}
	
	/**
     * 发布小组动态
     * */
	private void publishPost() {
		// This local variable shadows the field, so the field is read through this.isHideName.
		String isHideName = "";
		if (this.isHideName) {
			isHideName = "1";
		}else {
			isHideName = "0";
		}
		String content = edit_post_content.getText().toString();
		
		//将图片组装上去
		JSONArray jar = new JSONArray();
		for (int j = 0; j < listForPics.size(); j++) {
			jar.put(listForPics.get(j));	
		}
		String picJson = jar.toString();
		
		
		Log.d("TAG", picJson);
		// An empty JSONArray serializes to "[]", so picJson is never empty. Only empty content
		// stops the request, and a text-only post is still sent.
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(picJson)) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("postSource", "5"));
			params.add(new BasicNameValuePair("postGroupId", groupId));
			params.add(new BasicNameValuePair("postTitle", ""));
			params.add(new BasicNameValuePair("postContent", content));
			params.add(new BasicNameValuePair("postPics", picJson));
			params.add(new BasicNameValuePair("isHideName", isHideName));
						
			// Any non-null response counts as success: the screen shows a toast and closes. A null
			// response leaves the screen open with no message.
			ServerApi.request("c_client/publishPost", params, null, new ServerApi.IApiMessageHandler() {
				
				@Override
				public void handleMessage(ApiMessage responseMessage, Object arg) {
					if (responseMessage != null) {
						
						Toast.makeText(GroupEditPostAvtivity.this, "发布成功！", Toast.LENGTH_SHORT).show();									
						finish();
					}
				}
			});
			
		}
		
	}
	
	
	
	 /**
	  * 获取到默认文件然后进行删除，因为相机返回data为空的手机会把照片存成默认文件
	  * */
	 private void deleteDefaultFile(){
			File file = new File(TakePhotoHelp.PHOTO_IMAGE);
			if(file.exists()){
				file.delete();
			}
		}
	  
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//拍照
		if (requestCode == TAKE_PHOTO_REQUEST) {
			
			if (resultCode == RESULT_OK) {
				//跳转到剪切
				TakePhotoHelp.startPhotoZoomCir(GroupEditPostAvtivity.this, 512, PHOTO_REQUEST_CUT, null);
						
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			
			if (resultCode == RESULT_OK) {
				// If the photo file exists, the crop or capture has finished and the file is
				// uploaded. If not, this is an album pick: its Uri is sent to cropping, which
				// comes back here under the same code. When there is no Uri, the upload is
				// attempted anyway.
				File file = new File(TakePhotoHelp.PHOTO_IMAGE);
				if (file.exists()) {
					uploadPic();
				}else {
						
					Uri uri = data.getData();
						
					if (uri != null) {
						Log.d("拍照--》", uri.toString());
							TakePhotoHelp.startPhotoZoomCir(GroupEditPostAvtivity.this, 512, PHOTO_REQUEST_CUT, uri);
					}else {
							uploadPic();
					}
				}
			}
		}
		
	}
	 
	/**
	 * 上传图片
	 * */
	private void uploadPic() {
		// Uploads the file at the shared TakePhotoHelp.PHOTO_IMAGE path. The response listener
		// must be set before execute, and the server endpoint is passed as the task argument.
		UpLoadFile load = new UpLoadFile(TakePhotoHelp.PHOTO_IMAGE, "1", GroupEditPostAvtivity.this);
		load.showDialog();
		load.setResponseStringDate(new IResponseStringDate() {		
			@Override
			public void getStringResponse(String result) {
				
				// A null result, a non-zero err or a JSON error adds nothing and shows a short
				// message to the user.
				if (result!=null) {
					try {
						JSONObject json = new JSONObject(result);
						// Only err == 0 with data.url adds an entry and a thumbnail. A non-zero
						// err, a null result or malformed JSON adds nothing and shows the same
						// failure toast.
						int err = json.getInt("err");
						if (err==0) {
							JSONObject jsonObject = json.getJSONObject("data");
							String url = jsonObject.getString("url");
							Log.d("TAG", url);
							listForPics.add(url);
							addPicView();					
						}else {
							Toast.makeText(GroupEditPostAvtivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
						
						
					} catch (JSONException e) {
						
						e.printStackTrace();
						Toast.makeText(GroupEditPostAvtivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					Toast.makeText(GroupEditPostAvtivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		load.execute(new String[]{ServerApiConfig.UPLOAD});
			
	}
	/**
	 * 添加 列表里的最后一张图片
	 * */
	private void addPicView() {
		ImageView pic = new ImageView(GroupEditPostAvtivity.this);
		
		// Four thumbnails fit per row after 30dp of padding; the height is fixed at 70dp. For
		// example, a 1080 px wide screen at density 3 gives (1080 − 90) / 4 = 247 px, because
		// integer division drops the .5.
		int pic_width = (screenWidth - ScreenUtils.dipToPx(GroupEditPostAvtivity.this, 30))/4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pic_width, ScreenUtils.dipToPx(GroupEditPostAvtivity.this, 70));
		// These margins are raw pixels, not dp.
		params.setMargins(2, 0, 2, 0);
		pic.setLayoutParams(params);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only the newest entry gets a view. Calling this more than once per addition would
		// duplicate thumbnails.
		String picUrl = listForPics.get(listForPics.size()-1);
		// Sticker entries are rebuilt into a download URL from package, file name and small_type.
		// A parse failure leaves the ImageView empty, but it is still added to a row.
		if (picUrl.startsWith("[")) {
			try {
				JSONArray jar = new JSONArray(picUrl);
				String packageName = jar.get(0).toString();
				String fileName = jar.get(1).toString();
				String small_type = jar.get(2).toString();
				String url = ServerApiConfig.DOWN_LINK + packageName + "/"+
						fileName +"."+ small_type;
				ImageLoader.getInstance().displayImage(url, pic);
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}else {
			ImageLoader.getInstance().displayImage(listForPics.get(listForPics.size()-1), pic);
		}
		// The list size after adding picks the row: 1 to 4 go to the first row, 5 to 8 to the
		// second, and exactly 9 to the third. A size above 9 adds no view.
		if (listForPics.size()<=4) {
			pic_container_firstrow.addView(pic);
		}else if (listForPics.size()>4 && listForPics.size()<=8) {
			pic_container_secondrow.addView(pic);
		}else if (listForPics.size() == 9) {
			pic_container_thirdrow.addView(pic);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Removes the three listeners registered on SmileFragment in setListener before this
		// activity is torn down.
		SmileFragment.clearListeners();
		super.onDestroy();
	}

	/**
	 * These ViewPager callbacks are required by the implemented interface and do nothing here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}
	@Override
	public void onPageSelected(int arg0) {
		
	
		
	}
		

}
