/*
 * Builds the About screen: a fixed list of six rows, each opening a web page except the second,
 * which runs a version check. In onCreate, OpenLocalConfig reads the bundled "version.txt" into
 * versionList, one map per entry with keys id, version, url, newAction, softPublish and
 * versionInfo. The adapter's view callback copies the entry whose id is "2" into the version,
 * link, newAction and softPublish fields and shows its version text. checkUpdate reads the same
 * entry again and compares its version with the installed one, showing either an update dialog or
 * a toast.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.mihuo.BaseActivity;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.AboutItemAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.cutominterface.IViewResponse;
import com.dortazo.mihuo.update.DeviceInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.OpenLocalConfig;
import com.dortazo.mihuo.utils.ResetListViewCount;
import com.dortazo.mihuo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于海米页面
 */
public class AboutHaiMiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private List<Map<String, String>> list;
	private AboutItemAdapter adapter;
	/**
	 * Order matters: onItemClick maps positions 0 to 5 onto these titles in this order.
	 */
	private String[] titlesStrings = {"使用帮助","版本检测","软件评分","最新功能","免责声明","用户协议"};
	private ListView listView_about;
	private String version = "1.0";//服务器的版本
	private String link = "";//下载新版本的地址
	private String newAction = "";
	private String softPublish = "";
	private List<Map<String, String>> versionList;

	public AboutHaiMiActivity() {
		super(R.layout.activity_about_hai_mi);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initDate, because the adapter callback set up there walks versionList.
		versionList = OpenLocalConfig.openLocalTxt(this, "version.txt", new String[]{"id","version","url","newAction","softPublish","versionInfo"});
		initDate();
	}
	private void initDate() {
		list = new ArrayList<Map<String,String>>();
		// Each row is a map holding a single "title" key for AboutItemAdapter.
		for (int i = 0; i < titlesStrings.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", titlesStrings[i]);
			list.add(map);
		}
		adapter = new AboutItemAdapter(list, this, R.layout.about_item);
		adapter.setViewResponse(new IViewResponse() {
			@Override
			public void reponseView(View view) {
				// If several entries carry id "2", the last one wins; with none, the fields keep
				// their initial "1.0" and empty strings.
				for(int i = 0,count = versionList.size();i < count;i ++){
					if(versionList.get(i).get("id").equals("2")){
						version = versionList.get(i).get("version");
						link = versionList.get(i).get("url");
						newAction = versionList.get(i).get("newAction");
						softPublish = versionList.get(i).get("softPublish");
						((TextView) view).setText("最新V"+versionList.get(i).get("version"));
					}
				}
			}
		});
		// listView_about is assigned in findView, which must have run before initDate reaches this
		// line.
		listView_about.setAdapter(adapter);
		ResetListViewCount.setListViewHeightBasedOnChildren(listView_about);
		listView_about.setOnItemClickListener(this);
	}

	@Override
	public void initView() {

	}

	@Override
	public void findView() {
		InitUserTitle.getInstance().initTitle(AboutHaiMiActivity.this, "关于蜜活");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		listView_about = (ListView) findViewById(R.id.listView_about);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(AboutHaiMiActivity.this, WebActivity.class);
			intent.putExtra("url", StaticVariable.helpUrl);
			startActivity(intent);
			break;
		case 1:
			checkUpdate();
			break;
		case 2:
			intent.setClass(AboutHaiMiActivity.this, WebActivity.class);
			// softPublish and newAction are filled only by the adapter's view callback above, not
			// by checkUpdate.
			intent.putExtra("url", softPublish);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(AboutHaiMiActivity.this, WebActivity.class);
			intent.putExtra("url", newAction);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(AboutHaiMiActivity.this, WebActivity.class);
			intent.putExtra("url", StaticVariable.disclaimerUrl);
			startActivity(intent);
			break;
		case 5:
			intent.setClass(AboutHaiMiActivity.this, WebActivity.class);
			intent.putExtra("url", StaticVariable.userAgreementUrl);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 检测版本
	 */
	public void checkUpdate(){
		// An empty config leaves nothing to compare, so the user is told there is no update.
		if(versionList.size()>0){
			for(int i = 0,count = versionList.size();i < count;i ++){
				if(versionList.get(i).get("id").equals("2")){
					version = versionList.get(i).get("version");
					link = versionList.get(i).get("url");
				}
			}
			// Both strings are compared part by part as dot-separated whole numbers.
			// For example, server 1.2 against installed 1.1 shows the update dialog.
			if(compareVersion(version, DeviceInfo.getVersion(this))>0){//比较服务器版本是否更新
				// The dialog's OK button starts the APK download from link through
				// StaticVariable.myService and closes the dialog; other clicks are not handled
				// here.
				OpenMyPopuWindow.exit_or_update(this, R.id.listView_about, new View.OnClickListener() {//弹中间窗口，是否要更新
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.textView_ok:
									StaticVariable.myService.loadApk(link);
									OpenMyPopuWindow.dismiss();
									break;
								}
							}
						}, "发现新版本！是否更新？");
			}else{
				ToastUtil.toastShortShow(this, "暂无更新");
			}
		}else{
			ToastUtil.toastShortShow(this, "暂无更新");
		}
	}

	/**
	 * Returns -1, 0 or 1 as a is older than, equal to or newer than b. Missing parts count as 0,
	 * so "1.0" equals "1", and "1.2" beats "1.1.9" at the second part. A part that is not a whole
	 * number makes Integer.parseInt throw NumberFormatException.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

}
