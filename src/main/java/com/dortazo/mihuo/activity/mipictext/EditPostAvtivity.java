/*
 * Lets the user compose a post with a title, body text, an anonymous flag and up to nine pictures,
 * then sends it to the server in one request. Pictures come from the camera or album, are cropped
 * and uploaded, and their returned URLs are stored; picking a big sticker stores a JSON array
 * string instead. Each new entry in listForPics gets a thumbnail placed in one of three rows by
 * its position in the list. Listeners on SmileFragment's static hooks are set in onCreate and
 * cleared in onDestroy. isSmileHide records whether the sticker panel is showing.
 */
package com.dortazo.mihuo.activity.mipictext;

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

public class EditPostAvtivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private RelativeLayout edit_post_hidename_container;
	private ImageView edit_post_hidename_pic;
	private RelativeLayout edit_post_camera_container;
	private RelativeLayout edit_post_pic_container;
	private RelativeLayout edit_post_expression_container;
	private LinearLayout pic_container_firstrow;
	private LinearLayout pic_container_secondrow;
	private LinearLayout pic_container_thirdrow;
	private Button edit_post_btn;
	private FrameLayout editpost_layout;

	private InitUserTitle initUserTitle;
	public EditText edit_post_content;
	private EditText edit_post_title;
	private List<View> liViews;
	private boolean isHideName = false;
	/**
	 * Request code for album and crop results; onActivityResult decides by file state whether to
	 * upload or to crop first.
	 */
	private final int PHOTO_REQUEST_CUT = 1;
	/**
	 * Equals the literal 2 passed to TakePhotoHelp.takePohto, so a camera result lands in the
	 * TAKE_PHOTO_REQUEST branch.
	 */
	private final int TAKE_PHOTO_REQUEST = 2;
	private FragmentManager manager;
	private Fragment smileFragment;
	/**
	 * True while the sticker panel is hidden; every showSmile or hideSmile call site flips it
	 * right after.
	 */
	public boolean isSmileHide = true;
	private List<Map<String, String>> smileList = new ArrayList<Map<String, String>>();
	/**
	 * Ordered picture entries, each either an uploaded image URL or a JSON array string for a big
	 * sticker. addPicView reads the last entry, and publishPost sends them all in order.
	 */
	private List<String> listForPics = new ArrayList<String>();
	/**
	 * Screen width in pixels, taken from the first element of ScreenUtils.getScreenSize, used to
	 * size thumbnails.
	 */
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_post);
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		manager = getSupportFragmentManager();

		initView();
	}

	/**
	 * 初始化
	 */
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
		pic_container_firstrow = (LinearLayout) findViewById(R.id.pic_container_firstrow);
		pic_container_secondrow = (LinearLayout) findViewById(R.id.pic_container_secondrow);
		pic_container_thirdrow = (LinearLayout) findViewById(R.id.pic_container_thirdrow);
		edit_post_expression_container = (RelativeLayout) findViewById(R.id.edit_post_expression_container);

		// The SmileFragment listeners are static hooks, so this activity registers here and must
		// clear them in onDestroy.
		setListener();
		smileList.addAll(SmileUtils.smileMap.get("smal_smile"));
		edit_post_expression_container.setOnClickListener(this);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {

		SmileFragment
				.setOnBigSmileSelectListener(new SmileFragment.BigSmileSelectListener() {

					@Override
					public void onBigSmileSelectListener(
							List<Map<String, String>> list_big, int position) {
						// A size of 9 passes this check, but createDataAboutBigsmile repeats it
						// with < 9 and shows the limit message there.
						if (listForPics.size() <= 9) {
							createDataAboutBigsmile(list_big, position);
						} else {
							Toast.makeText(EditPostAvtivity.this,
									"最多只能添加9张图片", Toast.LENGTH_SHORT).show();
						}
					}
				});
		SmileFragment
				.setOnSmallSmileSelectListener(new SmileFragment.SmallSmileSelectListener() {

					@Override
					public void onSmallSmileSelectListener(
							List<Map<String, String>> list_small, int position) {
						// Small stickers go into the body text by their "key" value rather than
						// into the picture list.
						SmileUtils.compileEditText(EditPostAvtivity.this,
								list_small.get(position).get("key"),
								edit_post_content);
					}
				});
		SmileFragment.setHideSmileListener(new SmileFragment.HideSmileListener() {
			@Override
			public void onHideSmileListener() {
				// Only acts while the panel is showing, so a repeated hide request leaves the flag
				// and layout alone.
				if (!isSmileHide) {
					hideSmile();
					isSmileHide = true;
				}

			}
		});

	}

	/**
	 * 针对大表情的处理逻辑
	 * 
	 * @param list_big
	 * @param position
	 */
	private void createDataAboutBigsmile(
			List<Map<String, String>> list_big, int position) {
		String filename = list_big.get(position).get("filename");
		String path = list_big.get(position).get("package");
		String small_type = list_big.get(position).get("small_type");
		String big_type = list_big.get(position).get("big_type");
		// Element order matters: addPicView reads index 0 as the path segment, 1 as the file name
		// and 2 as the extension.
		JSONArray jar = new JSONArray();
		jar.put(path);
		jar.put(filename);
		jar.put(small_type);
		jar.put(big_type);

		if (listForPics.size() < 9) {
			// The entry must be added before addPicView, which always renders the last item in
			// listForPics.
			listForPics.add(jar.toString());
			addPicView();
		} else {
			Toast.makeText(EditPostAvtivity.this, "最多只能添加9张图片",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		initUserTitle = InitUserTitle.getInstance();
		initUserTitle.initTitle(this, "帖子发布");
		initUserTitle.ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_post_hidename_container:
			// Toggles the anonymous flag and swaps the container and icon backgrounds to match;
			// publishPost sends it as "1" or "0".
			if (isHideName) {
				edit_post_hidename_container
						.setBackgroundResource(R.drawable.round_leftbottom_lightblue_ten);
				edit_post_hidename_pic
						.setBackgroundResource(R.drawable.hidename_unselect);
				isHideName = false;
			} else {
				isHideName = true;
				edit_post_hidename_container
						.setBackgroundResource(R.drawable.round_leftbottom_darkblue_ten);
				edit_post_hidename_pic
						.setBackgroundResource(R.drawable.hidename_select);
			}
			break;
		case R.id.edit_post_camera_container:
			if (listForPics.size() < 9) {
				// Removing the old file at PHOTO_IMAGE first means that, in onActivityResult, any
				// file found there came from this capture or pick.
				deleteDefaultFile();
				TakePhotoHelp.takePohto(EditPostAvtivity.this, 2);
			} else {
				Toast.makeText(EditPostAvtivity.this, "最多只能添加9张图片",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_post_pic_container:
			if (listForPics.size() < 9) {
				deleteDefaultFile();
				TakePhotoHelp.openAlbum(EditPostAvtivity.this, 512, 1);
			} else {
				Toast.makeText(EditPostAvtivity.this, "最多只能添加9张图片",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_post_expression_container:
			if (isSmileHide) {
				showSmile();
				isSmileHide = false;
			} else {
				hideSmile();
				isSmileHide = true;
			}

			// Opening or closing the sticker panel also dismisses the soft keyboard so the two do
			// not overlap.
			InputMethodManager inputMethodManager = (InputMethodManager) EditPostAvtivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.edit_post_btn:
			// Submits the form; the button is disabled inside publishPost once validation passes.
			publishPost();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back while the sticker panel is open only closes the panel and consumes the key;
		// otherwise the default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isSmileHide) {
			hideSmile();
			isSmileHide = true;
			return flag;
		}
		flag = super.onKeyDown(keyCode, event);
		return flag;

	}

	/**
	 * 展示表情
	 */
	private void showSmile() {
		editpost_layout.setVisibility(View.VISIBLE);
		FragmentTransaction ft = manager.beginTransaction();
		// The fragment is created and added to editpost_layout only on first use; later calls just
		// show the same instance.
		if (smileFragment == null) {
			smileFragment = new SmileFragment();
			ft.add(R.id.editpost_layout, smileFragment);
		}
		ft.show(smileFragment);
		ft.commit();
	}

	/**
	 * 隐藏表情
	 */
	public void hideSmile() {
		editpost_layout.setVisibility(View.GONE);
		FragmentTransaction ft = manager.beginTransaction();
		// The transaction is committed even when the fragment was never created; then it only
		// hides the container layout.
		if (smileFragment != null) {
			ft.hide(smileFragment);
		}
		ft.commit();
	}

	/**
	 * 发布动态
	 */
	private void publishPost() {
		String isHide;
		if (isHideName) {
			isHide = "1";
		} else {
			isHide = "0";
		}
		// 发布时标题为必填项
		String postTitle = edit_post_title.getText().toString();
		String postContent = edit_post_content.getText().toString();
		// The list is serialized as a JSON array of strings, so a sticker entry ends up as a
		// nested JSON array string inside it.
		JSONArray jar = new JSONArray();
		for (int i = 0; i < listForPics.size(); i++) {
			jar.put(listForPics.get(i));
		}
		String postPics = jar.toString();
		if ("".equals(postTitle)) {
			Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(postContent) || TextUtils.isEmpty(postPics)) {
			return;
		}
		// Disabled before the async request so repeated taps cannot post twice; the activity
		// finishes in the callback instead of re-enabling it.
		edit_post_btn.setClickable(false);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postSource", "3"));
		params.add(new BasicNameValuePair("postGroupId", "0"));
		params.add(new BasicNameValuePair("postTitle", postTitle));
		params.add(new BasicNameValuePair("postContent", postContent));
		params.add(new BasicNameValuePair("postPics", postPics));
		params.add(new BasicNameValuePair("isHideName", isHide));

		ServerApi.request("c_client/publishPost", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message counts as failure. In both cases the activity closes, so
						// a failed post loses the typed content.
						if (message != null) {
							Toast.makeText(EditPostAvtivity.this, "发布成功！",
									Toast.LENGTH_SHORT).show();
							// Setting this static field tells MiTextpicOfficialDetailActivity to
							// refresh with type "3" next time it checks.
							MiTextpicOfficialDetailActivity.needRefreshType = "3";
						} else {
							// process error
							Toast.makeText(EditPostAvtivity.this, "发布失败！",
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
	}

	/**
	 * 在每次拍照或者选择文件之前删除默认文件
	 */
	private void deleteDefaultFile() {
		File file = new File(TakePhotoHelp.PHOTO_IMAGE);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {
				// A successful camera shot goes on to cropping; a null Uri makes startPhotoZoomCir
				// use its default image.
				TakePhotoHelp.startPhotoZoomCir(EditPostAvtivity.this, 512, 1,
						null);
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK) {
				// 已裁剪好的文件直接上传，否则先裁剪相册选中的图片
				File file = new File(TakePhotoHelp.PHOTO_IMAGE);
				// A file already at PHOTO_IMAGE is treated as the finished crop and uploaded.
				// Without one, an album Uri is sent to cropping, which returns here again with
				// this same code.
				if (file.exists()) {
					uploadPic();
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Log.d("拍照--》", uri.toString());
						TakePhotoHelp.startPhotoZoomCir(EditPostAvtivity.this,
								512, 1, uri);
					} else {
						uploadPic();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the file at PHOTO_IMAGE with a progress dialog. A JSON reply such as
	 * {"err":0,"data":{"url":"..."}} appends the URL and adds its thumbnail. A non-zero err, a
	 * null response or unparsable JSON adds nothing.
	 */
	private void uploadPic() {
		UpLoadFile loadFile = new UpLoadFile(TakePhotoHelp.PHOTO_IMAGE, "1",
				this);
		loadFile.showDialog();
		loadFile.setResponseStringDate(new IResponseStringDate() {
			@Override
			public void getStringResponse(String response) {
				try {
					if (response != null) {
						JSONObject jsonObject = new JSONObject(response);
						int err = jsonObject.getInt("err");
						if (err == 0) {
							String urlString = jsonObject.getJSONObject("data")
									.getString("url");
							Log.d("TAG", urlString);
							listForPics.add(urlString);
							addPicView();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		loadFile.execute(ServerApiConfig.UPLOAD);
	}

	/**
	 * 动态添加图片
	 */
	private void addPicView() {
		ImageView imageView = new ImageView(EditPostAvtivity.this);
		// Four thumbnails share a row after a 30dp allowance; on a 1080px screen where 30dp is
		// 90px, each is (1080-90)/4 = 247px wide and 70dp tall.
		int width = (screenWidth - ScreenUtils.dipToPx(EditPostAvtivity.this,
				30)) / 4;
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width,
				ScreenUtils.dipToPx(EditPostAvtivity.this, 70));
		mLayoutParams.setMargins(2, 0, 2, 0);
		imageView.setLayoutParams(mLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String picUrl = listForPics.get(listForPics.size()-1);
		// Entries that start with "[" are sticker arrays, turned into DOWN_LINK + path + "/" +
		// name + "." + small_type; anything else is loaded as a URL directly.
		if (picUrl.startsWith("[")) {
			try {
				JSONArray jar = new JSONArray(picUrl);
				String group_id = jar.get(0).toString();
				String file_name = jar.get(1).toString();
				String type = jar.get(2).toString();
				String url = ServerApiConfig.DOWN_LINK + group_id + "/"
						+ file_name + "." + type;
				ImageLoader.getInstance().displayImage(url, imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ImageLoader.getInstance().displayImage(
					listForPics.get(listForPics.size() - 1), imageView);
		}
		// The row comes from the new list size: items 1 to 4 go in the first row, 5 to 8 in the
		// second and the ninth in the third.
		if (listForPics.size() <= 4) {
			pic_container_firstrow.addView(imageView);
		} else if (listForPics.size() > 4 && listForPics.size() <= 8) {
			pic_container_secondrow.addView(imageView);
		} else if (listForPics.size() == 9) {
			pic_container_thirdrow.addView(imageView);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static SmileFragment hooks before teardown so they no longer call back into
		// this activity.
		SmileFragment.clearListeners();
		super.onDestroy();
	}

	/**
	 * The three ViewPager callbacks are required by the interface and do nothing here.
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
