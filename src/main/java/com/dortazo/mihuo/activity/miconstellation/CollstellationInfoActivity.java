/*
 * Shows one constellation post on screen. onCreate reads the "postId" extra, wires the back, share
 * and danmu views, then initData adds a CommentFragment that wraps a ConstellationFragment and
 * asks the server for the post's base info. That reply is parsed into the shared info field, which
 * the share button later reads for the text, title and first picture. The danmu button flips
 * isClosed and calls the matching method on commentFragment.
 */
package com.dortazo.mihuo.activity.miconstellation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.smile.CommentFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollstellationInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout ll_backXZ;
	private FrameLayout constellstionFrame;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private ConstellationFragment constellationFragment;
	private String postId;
	private CommentFragment commentFragment;
	private ImageView iv_share, iv_danmu;
	/**
	 * Starts true, so the first tap on iv_danmu calls closeDanMu; each later tap flips the flag
	 * and calls the other method.
	 */
	private boolean isClosed=true;
	/**
	 * The server reply fills this later, inside getPostBaseInfo's callback; a share before that
	 * reads a freshly constructed PostInfo.
	 */
	private PostInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellationinfo);
		postId = getIntent().getStringExtra("postId");
		Log.i("--->", String.valueOf(postId));
		findViews();
		initData();
	}

	public void findViews() {
		ll_backXZ = (LinearLayout) findViewById(R.id.ll_backXZ);
		ll_backXZ.setOnClickListener(this);
		constellstionFrame = (FrameLayout) findViewById(R.id.constellstionFrame);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_danmu = (ImageView) findViewById(R.id.iv_danmu);
		iv_danmu.setOnClickListener(this);
	}

	public void initData() {
		info=new PostInfo();
		manager = getSupportFragmentManager();
		// This transaction is committed inside showUnderPost; when postId is null nothing is added
		// to it and it is never committed.
		transaction = manager.beginTransaction();
		showUnderPost();
		getPostBaseInfo(postId);;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backXZ:
			finish();
			break;
		case R.id.iv_share:
					String sharedUrl="http://www.baidu.com";
					// When webShareUrl is set, the link is that base plus the page and id, e.g.
					// base "B/" and id "7" gives "B/constellationPost.html?postId=7"; otherwise
					// the fixed default link is shared.
					if(!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
						sharedUrl=StaticVariable.webShareUrl+"constellationPost.html?postId="+postId;
					}
					String text=info.getPostContent();
					String commentText = "";
					String imagPath="/sdcard/蜜活/me/defalut.png";
					// A post with pictures shares its first one; a post without pictures shares
					// the fixed local image path.
					if (info.getPostPics().size() != 0) {
						imagPath = info.getPostPics().get(0);
					}
					String title = info.getPostTitle();
					BaseSDKProxy.startShare(this, sharedUrl, text, commentText, imagPath, title);
					// Runs once for each tap on share, right after startShare returns.
					CommonShare.ShareTimes();
			break;
		case R.id.iv_danmu:
			if (isClosed) {
				isClosed=false;
				commentFragment.closeDanMu();
			} else {
				isClosed=true;
				commentFragment.startDanmu();
			}
			break;
		}
	}

	// 贴结构下方
	private void showUnderPost() {
		// Without a post id neither fragment is created, so commentFragment stays null.
		if (postId!=null) {
			constellationFragment = new ConstellationFragment(postId,
					"constellation");
			// The comment fragment is given the post-content fragment and this activity before it
			// is attached; its arguments pass type "2", the post id as matchId and rankType "1".
			commentFragment = new CommentFragment(constellationFragment);
			commentFragment.findView(this);
			Bundle bundle = new Bundle();
			bundle.putString("type", "2");
			bundle.putString("matchId", postId);
			bundle.putString("rankType","1");
			commentFragment.setArguments(bundle);
			transaction.add(R.id.constellstionFrame, commentFragment);
			transaction.show(commentFragment).commit();
		}
	}
	/**
	 * 帖子基本信息接口
	 * @param postIds
	 */
	public void getPostBaseInfo(final String postIds){
		// The API takes a JSON array of ids, so one id goes out as ["7"]; the reply's baseInfos
		// object is keyed by that same id.
		JSONArray array = new JSONArray();
		array.put(postIds);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds",array.toString()));
		ServerApi.request("post/postBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// A null message or a non-zero errCode leaves info unchanged; a missing key throws
				// JSONException, which is only printed.
				if (message != null) {
					int errCode = message.errCode;
					if (errCode == 0) {
						try {
							JSONObject jsonObject = message.data.getJSONObject("baseInfos");
							JSONObject jsObject  = jsonObject.getJSONObject(postIds);
							info.parseData(jsObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		});
	}

}
