/*
 * Startup screen that gathers server data and then sends the user to the next screen. onCreate
 * starts five independent jobs: the config check, copying smiley assets, fetching constants,
 * fetching the account list and reading the device id. Only the config check drives navigation.
 * Its callback may first download updated config files, then reLogin uses the saved credentials,
 * then openMainActivity loads the video tabs. After a short timer it opens the guide, password or
 * main screen and finishes this one. Results go into shared static state: StaticVariable fields,
 * the tab list in Memory, and the public static list here.
 */
package com.dortazo.mihuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.DownLoadTXTName;
import com.dortazo.framework.net.DownLocalTxT;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.mimy.ChageHaimiPassWordActivity;
import com.dortazo.mihuo.activity.navigation.NavigationActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.cutominterface.IReturnTrueOrFalse;
import com.dortazo.mihuo.memory.Memory;
import com.dortazo.mihuo.model.AiqiyiAccountInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.VideoTab;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.SDkSavaHelper;
import com.dortazo.mihuo.utils.SPUtil;
import com.dortazo.mihuo.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	/**
	 * Config entries parsed from the checkConfig response, which are handed to DownLocalTxT for
	 * download.
	 */
	private List<Map<String, String>> configList;
	private DownLocalTxT downLocalTxT;
	/**
	 * A new list replaces this one each time the tab response is parsed, and it is also handed to
	 * Memory.
	 */
	public static List<VideoTab> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LoadConfig, the first call below, is where ServerApi.init runs; the constants and
		// accounts requests are issued after it.
		setContentView(R.layout.activity_loading);
		
		// 获取网络数据
		LoadConfig();
		// 读取表情文件
		LoadSmile();
		//获取界面标志信息
		getConstants();
		// 获取爱奇艺先锋盟账户信息
		getIQiYiAccounts();
		//获取设备码
		getAndroidDevice();

	}

	public void getAndroidDevice() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// This is set on a background thread, so code that reads DEVICE_ID right after
				// onCreate may still see the old value; getDeviceId needs the READ_PHONE_STATE
				// permission.
				StaticVariable.DEVICE_ID = tm.getDeviceId();

			}
		}).start();

	}

	private void LoadSmile() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Copies the smile asset folder to the directory named by the smile string
				// resource plus smile/, before initSmile runs on the same thread.
				SDkSavaHelper.CopyAssets(LoadingActivity.this, "smile", getResources().getString(R.string.smile) + "smile/");
				SmileUtils.initSmile(LoadingActivity.this);
			}
		}).start();
	}

	private void LoadConfig() {

		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		String[] paramKey = { DownLoadTXTName.VERSION, DownLoadTXTName.PROVINCE, DownLoadTXTName.CITY, DownLoadTXTName.AREA,
				DownLoadTXTName.LEVEL, DownLoadTXTName.TASK };
		// The values are read by position, so entry i of paramList is the stored md5 for
		// paramKey[i].
		List<String> paramList = SPUtil.getXml(LoadingActivity.this, "config", paramKey);
		JSONArray jsona = new JSONArray();
		for (int i = 0; i < paramKey.length; i++) {
			// Builds one entry per config name, shaped as cfg set to the name and md5 set to the
			// stored value; an entry that fails to parse is skipped, and the others are still
			// sent.
			String test = JsonUtils.valuesToJson(new String[] { "cfg", "md5" }, new String[] { paramKey[i], paramList.get(i) });
			JSONObject object;
			try {
				object = new JSONObject(test);
				jsona.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("下载配置--->", "开始");
		// All six entries go out together as a single cfg parameter holding the JSON array text.
		apiParams.add(new BasicNameValuePair("cfg", jsona.toString()));
		// Initialized here, just before the first request this activity sends.
		ServerApi.init(this);
		ServerApi.request("appconfig/checkConfig", apiParams, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					Log.d("下载配置--->", "进入");
					// On errCode 0 the response data is parsed into configList and downloaded by
					// DownLocalTxT. Its result of true continues to reLogin, and false closes this
					// screen. Any other code goes straight to reLogin, and a null message closes
					// the screen with no navigation.
					if (message.errCode == 0) {
						Log.d("下载配置--->", "开始下载");
						configList = JsonUtils.parseDoubleJson(message.data);
						downLocalTxT = new DownLocalTxT(LoadingActivity.this, configList);
						downLocalTxT.setReturnTrueOrFalse(new IReturnTrueOrFalse() {

							@Override
							public void returnBoolean(boolean isOk) {
								if (isOk) {
									reLogin();
								} else {
									finish();
								}
							}
						});
						downLocalTxT.execute("");
					} else {
						reLogin();
					}
				
				} else {
					finish();
				}
			}
		});
	}
	
	
	private void reLogin () {
		
		String[] paramKey = { "platform", "platformId", "client", "token" };
		
		// This is the same positional read as in LoadConfig: indexes 0 to 3 follow the key order
		// above.
		List<String> loginList = SPUtil.getXml(LoadingActivity.this, "login", paramKey);
		
		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		apiParams.add(new BasicNameValuePair("platform", loginList.get(0)));
		apiParams.add(new BasicNameValuePair("platformId", loginList.get(1)));
		apiParams.add(new BasicNameValuePair("client", loginList.get(2)));
		apiParams.add(new BasicNameValuePair("token", loginList.get(3)));
		apiParams.add(new BasicNameValuePair("time", "123"));
		apiParams.add(new BasicNameValuePair("sign", "123"));
		
		ServerApi.request("account/relogin", apiParams, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null && message.errCode == 0) {
					try {
						JSONObject userData = message.data.getJSONObject("userData");
						Log.d("userData---->", userData.toString());
						MySelfInfo.getInstance().loadData(userData);
						
						// Stores the new token so that the next relogin sends it.
						SPUtil.getsharedPreferencesInfo(LoadingActivity.this, "login", null, new String[]{"token"}, new String[]{
								message.data.getString("token")
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This runs for every response, success or not, so startup continues to the tab
				// request once relogin answers.
				openMainActivity();
			}
		});
	}

	private void openMainActivity() {
		
		
		ServerApi.request("video/videoTab", null, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// Any non-null message is parsed regardless of errCode. A JSON error inside the
				// loop keeps the tabs parsed so far in list but skips Memory.setVideoTabList. If
				// tabList itself is missing, list keeps its earlier value.
				if (message != null) {
					try {
						JSONArray videoTab = message.data.getJSONArray("tabList");
						list = new ArrayList<VideoTab>();
						for (int i = 0; i < videoTab.length(); i++) {
							JSONObject job = videoTab.getJSONObject(i);
							VideoTab tab = new VideoTab();
							tab.setId(job.getString("tabId"));
							tab.setName(job.getString("name"));
							tab.setTabPos(job.getString("tabPos"));
							list.add(tab);
						}
						Memory.setVideoTabList(list);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d("TAG", "获取列表失败");
					}
				}
				Log.d("--引导页--》", "开始");
				// When true, the user is sent to NavigationActivity after 2000 ms; otherwise the
				// branch below waits 1000 ms.
				if (SPUtil.getBoolean("first_launch")) { // 第一次启动进入引导页面
		            final Timer timer = new Timer();
		            timer.schedule(new TimerTask(){
		        		@Override
		        		public void run() {
		        			 Intent intent = new Intent();
		     		         intent.setClass(LoadingActivity.this,NavigationActivity.class);
		     		        startActivity(intent);
		     		        // The task runs on the timer's thread. cancel stops that thread once
		     		        // this single run is done, and finish removes this screen.
		     		        timer.cancel();
		     		        finish();
		        		}
		            }, 2000);
				}else {
					
		            final Timer timer = new Timer();
		            timer.schedule(new TimerTask(){
		    			@Override
		    			public void run() {
		    				// If user data is loaded and the code lock is not blank, the password
		    				// screen opens with type set to loading; a blank lock or no user data
		    				// opens MiYuActivity. Because of trim, a lock made only of spaces
		    				// counts as blank.
		    				if (MySelfInfo.getInstance().isbHasData()) {
		    					if (!MySelfInfo.getInstance().getCodedLock().trim().equals("")) {
		    						Intent intent = new Intent();
		    						intent.putExtra("type", "loading");
		    				         intent.setClass(LoadingActivity.this,ChageHaimiPassWordActivity.class);
		    				         startActivity(intent);
		    					}else{
		    						Intent intent = new Intent();
		    				         intent.setClass(LoadingActivity.this,MiYuActivity.class);
		    				         startActivity(intent);
		    					}
		    				}else {
		    					 Intent intent = new Intent();
				    		       intent.setClass(LoadingActivity.this,MiYuActivity.class);
				    		       startActivity(intent);
		    				}	
		    			      timer.cancel();
		    			      finish();
		    			}
		        	}, 1000);
		            
				}
			}
		});
	}

	private void test() {
		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		apiParams.add(new BasicNameValuePair("type", "1"));
		apiParams.add(new BasicNameValuePair("startIndex", "1"));
		apiParams.add(new BasicNameValuePair("num", "10"));
		ServerApi.request("video/videoList", apiParams, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					Log.v("", String.format("errCode: %d errMsg: %s data: %s", message.errCode, message.errMessage,
							message.data != null ? message.data.toString() : ""));
					try {
						JSONArray videoList = message.data.getJSONArray("videoList");
						for (int i = 0; i < videoList.length(); i++) {
							JSONObject video = videoList.getJSONObject(i);
							Log.v("", String.format("   video %s %s", video.getString("videoName"), video.getString("videoDesc")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void testSession() {
		ServerApi.request("c_client/selfInfo", null, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					Log.v("", String.format("errCode: %d errMsg: %s data: %s", message.errCode, message.errMessage,
							message.data != null ? message.data.toString() : ""));
				}
			}
		});
	}
	
	  /**
     * 获取服务器下发的常量配置
     */
	
	public void getConstants() {
		// Copies server constants into StaticVariable fields when errCode is 0; any other outcome
		// leaves them unchanged.
		ServerApi.request("appconfig/getConstants", null, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null && message.errCode == 0) {
					try {
						// These two values are read and then discarded. A missing key anywhere in
						// this block throws and stops all assignments after it, while earlier ones
						// stay set.
						message.data.getString("groupLevelLimit");
						message.data.getString("groupCreateLimit");
						StaticVariable.groupPraisesLimit = message.data.getString("groupPraisesLimit");
						StaticVariable.webShareUrl = message.data.getString("webShareUrl");
						StaticVariable.voiceLimit =  message.data.getString("voiceLimit");
						// The expression link is stored in ServerApiConfig rather than
						// StaticVariable.
						ServerApiConfig.DOWN_LINK = message.data.getString("expressionUrl");
						StaticVariable.userAgreementUrl = message.data.getString("userAgreementUrl");
						StaticVariable.homePageVideo = message.data.getString("homePageVideo");
						StaticVariable.disclaimerUrl = message.data.getString("disclaimerUrl");
						StaticVariable.helpUrl = message.data.getString("helpUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	
    /**
     * 获取爱奇艺账户信息
     */
	public void getIQiYiAccounts() {
		ServerApi.request("common/getIQiYiAccounts", null, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null && message.errCode == 0) {
					// The list is replaced before parsing, so a JSON error leaves it holding only
					// the accounts read before the failure; a failed or null response leaves the
					// earlier list untouched.
					StaticVariable.aiqiyiList = new ArrayList<AiqiyiAccountInfo>();
					try {
						JSONArray accounts = message.data.getJSONArray("accounts");
						for (int i = 0; i < accounts.length(); i++) {
							AiqiyiAccountInfo accountInfo = new AiqiyiAccountInfo();
							accountInfo.ParseData(accounts.getJSONObject(i));
							StaticVariable.aiqiyiList.add(accountInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
