/*
 * Shows a message center screen with a three-row type list and a fragment area holding one of
 * three MessageBaseFragment subclasses, plus a bottom popup of three on/off switches for receiving
 * message categories. onCreate calls initView, which builds the list data, attaches the adapter,
 * installs the relation fragment and only then builds the popup. Row views reach reponseView,
 * which makes a tap on a row swap the fragment and the highlighted row. Title bar, delete bar,
 * settings menu and popup clicks all go through one onClick switch, which acts on whatever
 * fragment currentFrag holds. Each switch toggle flips a "0"/"1" flag, updates its icon, sends it
 * to the server and stores it in MySelfInfo.
 */
package com.dortazo.mihuo.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.cutominterface.IViewResponse;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息主界面
 */

public class MessageCenterActivity extends FragmentActivity implements View.OnClickListener,IViewResponse{
	/**
	 * One map per type row; "ishow" is "true" on the selected row only, and row positions 0, 1 and
	 * 2 pick the relation, constellation and assistant fragments in reponseView.
	 */
	private List<Map<String, String>> list;
	private MsgTypeAdapter adapter;
	private ListView listView_relation;
	/**
	 * Target of the select-all, delete and show actions; initView sets it to the relation
	 * fragment, so it holds a fragment before any click arrives.
	 */
	private MessageBaseFragment currentFrag;
	/**
	 * These three fragments are created on first selection and then reused, so each keeps its
	 * instance across switches.
	 */
	private RelationFragment relationFragment;
	private AssitantFragment assitantFragment;
	private ConstellationFragment constellationFragment;
	private FragmentManager manager;
	private PopupWindow bottom_set;
	
	/**
	 * Overwritten from MySelfInfo in initPopupWindow; onClick toggles these between "0" and "1".
	 */
	private String isAcceptHelpMsg = "0";	// 	是否接受蜜桃助手信息。0为接受，1为不接受
	private String isAcceptStarMsg = "0";	//是否接受星座信息 。0为接受，1为不接受
	private String isAcceptGroupMsg = "0";	//是否接受群组信息。0为接受，1为不接受
	private ImageView helper_key;
	private ImageView mangod_key;
	private ImageView relationship_key;
	private TextView popwindow_message_bottom_cancle;
	private LinearLayout Liner_delete;
	private TextView textView_selectAll; // 全选
	private TextView textView_cancle; // 取消
	private InitUserTitle inTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
	}
	
	/**
	 * Builds the bottom popup and assigns the three switch ImageViews, so resetImage and the
	 * toggle cases in onClick rely on this having run first.
	 */
	private void initPopupWindow() {

		bottom_set = new PopupWindow(this);
		
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_message_bottom, null);
		 
		 helper_key =(ImageView) view.findViewById(R.id.helper_key);
		 mangod_key =(ImageView)view.findViewById(R.id.mangod_key);
		 relationship_key =(ImageView)view.findViewById(R.id.relationship_key);
		 popwindow_message_bottom_cancle =(TextView)view.findViewById(R.id.popwindow_message_bottom_cancle);
		 helper_key.setOnClickListener(this);
		 mangod_key.setOnClickListener(this);
		 relationship_key.setOnClickListener(this);
		 popwindow_message_bottom_cancle.setOnClickListener(this);
		
		bottom_set.setContentView(view);
		bottom_set.setWidth(LayoutParams.MATCH_PARENT);
		bottom_set.setHeight(LayoutParams.WRAP_CONTENT);
		bottom_set.setFocusable(true);
		bottom_set.setAnimationStyle(R.style.AnimBottom);
		
		// Loads the stored flags so the switch icons reflect saved settings each time the activity
		// is created.
		isAcceptHelpMsg =MySelfInfo.getInstance().getIsAcceptHelpMsg();
		isAcceptStarMsg =MySelfInfo.getInstance().getIsAcceptStarMsg();
		isAcceptGroupMsg =MySelfInfo.getInstance().getIsAcceptGroupMsg();
		resetImage();
	}
	
	/**
	 * 重置图片
	 */
	private void resetImage() {
		
		// Any value other than "0", such as "1", shows the closed icon; note the group flag drives
		// relationship_key and the star flag drives mangod_key.
		if (isAcceptHelpMsg.equals("0")) {
			helper_key.setImageResource(R.drawable.my_btn01_open);
		}else {
			helper_key.setImageResource(R.drawable.my_btn01_close);
		}
		if (isAcceptGroupMsg.equals("0")) {
			relationship_key.setImageResource(R.drawable.my_btn01_open);
		}else {
			relationship_key.setImageResource(R.drawable.my_btn01_close);
		}
		if (isAcceptStarMsg.equals("0")) {
			mangod_key.setImageResource(R.drawable.my_btn01_open);
		}else {
			mangod_key.setImageResource(R.drawable.my_btn01_close);
		}
		
	}
	private void initView() {

		inTitle = InitUserTitle.getInstance();
		inTitle.initTitle(this, "消息中心");
		inTitle.title_left.setOnClickListener(this);
		inTitle.title_right.setText("取消");
		// The "取消" text starts hidden with the gear icon shown; onClick swaps them when edit mode
		// is entered or left.
		inTitle.title_right.setVisibility(View.INVISIBLE);
		inTitle.title_righticon.setImageResource(R.drawable.btn_set_1); // 右上角图标
		inTitle.title_righticon.setOnClickListener(this);
		
		textView_selectAll=(TextView) findViewById(R.id.textView_selectAll);
		textView_cancle=(TextView) findViewById(R.id.textView_cancle);
		Liner_delete=(LinearLayout) findViewById(R.id.Liner_delete);
		textView_cancle.setOnClickListener(this);
		textView_selectAll.setOnClickListener(this);
		inTitle.title_right.setOnClickListener(this);
		
		
		listView_relation=(ListView) findViewById(R.id.listView_relation);
		list=new ArrayList<Map<String,String>>();
		// i runs 1 to 3, giving three rows with type "1", "2" and "3"; row 0 is then marked
		// selected to match the relation fragment installed below.
		for (int i = 1; i <4; i++) {
			Map<String, String> map =new HashMap<String,String>();
			map.put("type", i+"");
			map.put("ishow", "false");
			map.put("checkColor", "#ef2748");
			map.put("unCheckColor", "#535B70");
			list.add(map);
		}
		list.get(0).put("ishow", "true");
		
		adapter=new MsgTypeAdapter(list, this, R.layout.item_msg_type);
		adapter.setReIViewResponse(this);
		listView_relation.setAdapter(adapter);		
		manager=getSupportFragmentManager();
		relationFragment=new RelationFragment();
		manager.beginTransaction().replace(R.id.Liner_replace, relationFragment).commit();
		currentFrag=relationFragment;
	
		// Built last; it must exist before the textView_set case shows it or a switch is tapped.
		initPopupWindow();
		
	}

	/**
	 * 更新用户模式信息
	 */
	private void initModeInfo(String key,String value) {
		// Sends one key/value pair as JSON in the "info" field to c_client/modInfo; the empty
		// handler ignores the reply, so callers update local state whatever the server answers.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("info", JsonUtils.valuesToJson( new String[]{key},
				new String[]{value})));

		ServerApi.request("c_client/modInfo", p, null, new ServerApi.IApiMessageHandler(){
			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
			}});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_left:
			finish();
			break;
		case R.id.user_righticon:
			// Passes this activity as the listener, so the menu's items (textView_set,
			// textView_delete, textView_ignore, tv_cancle) come back to this switch.
			OpenMyPopuWindow.openMiTuanSet(this, R.id.user_righticon, this);
			break;
		case R.id.textView_selectAll:
			currentFrag.seleteAllOrCancle(true);
			break;
		// Despite the field name, this runs currentFrag.delete() and then leaves edit mode by
		// hiding the delete bar and restoring the gear icon.
		case R.id.textView_cancle:
			currentFrag.delete();
			Liner_delete.setVisibility(View.INVISIBLE);
			inTitle.title_right.setVisibility(View.INVISIBLE);
			inTitle.title_righticon.setVisibility(View.VISIBLE);
			break;
		case R.id.user_right:
			// The title's "取消" leaves edit mode through show(false) without deleting anything.
			currentFrag.show(false);
			Liner_delete.setVisibility(View.INVISIBLE);
			inTitle.title_right.setVisibility(View.INVISIBLE);
			inTitle.title_righticon.setVisibility(View.VISIBLE);
			break;
		case R.id.textView_set:
			OpenMyPopuWindow.dismiss();
			// The isShowing check keeps a second tap from showing the popup twice.
			if (bottom_set != null&&!bottom_set.isShowing()) {
				// The anchor view only supplies the window; the gravity places the popup at the
				// bottom centre of the screen.
				bottom_set.showAtLocation(inTitle.title_right, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.textView_delete:
			// Enters edit mode: the fragment shows its selection state, the delete bar appears and
			// the gear icon gives way to "取消".
			currentFrag.show(true);
			Liner_delete.setVisibility(View.VISIBLE);
			inTitle.title_right.setVisibility(View.VISIBLE);
			inTitle.title_righticon.setVisibility(View.INVISIBLE);
			
			OpenMyPopuWindow.dismiss();
			break;
		case R.id.textView_ignore:
			OpenMyPopuWindow.dismiss();
			break;
			
		case R.id.tv_cancle:
			OpenMyPopuWindow.dismiss();
			break;
			
		case R.id.helper_key:	//蜜桃助手
			// For example "0" (accepting) becomes "1" with the closed icon; the new value then
			// goes to the server and to MySelfInfo.
			if (isAcceptHelpMsg.equals("0")) {
				isAcceptHelpMsg ="1";
				helper_key.setImageResource(R.drawable.my_btn01_close);
			}else {
				isAcceptHelpMsg ="0";
				helper_key.setImageResource(R.drawable.my_btn01_open);
			}
			initModeInfo("isAcceptHelpMsg", isAcceptHelpMsg);
			MySelfInfo.getInstance().setIsAcceptHelpMsg(isAcceptHelpMsg);
			break;
		case R.id.mangod_key:	//我的星座
			if (isAcceptStarMsg.equals("0")) {
				isAcceptStarMsg ="1";
				mangod_key.setImageResource(R.drawable.my_btn01_close);
			}else {
				isAcceptStarMsg ="0";
				mangod_key.setImageResource(R.drawable.my_btn01_open);
			}
			initModeInfo("isAcceptStarMsg", isAcceptStarMsg);
			MySelfInfo.getInstance().setIsAcceptStarMsg(isAcceptStarMsg);
			break;
		case R.id.relationship_key:	//神秘关系
			if (isAcceptGroupMsg.equals("0")) {
				isAcceptGroupMsg="1";
				relationship_key.setImageResource(R.drawable.my_btn01_close);
			}else {
				isAcceptGroupMsg="0";
				relationship_key.setImageResource(R.drawable.my_btn01_open);
			} 
			initModeInfo("isAcceptGroupMsg", isAcceptGroupMsg);
			MySelfInfo.getInstance().setIsAcceptGroupMsg(isAcceptGroupMsg);
			break;
		case R.id.popwindow_message_bottom_cancle:	//  取消
			if (bottom_set != null&&bottom_set.isShowing()) {
				bottom_set.dismiss();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void reponseView(View view) {
		// The row's tag is cast to Integer, so it must hold the row position; a position above 2
		// only moves the highlight and keeps the current fragment.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int positions=(Integer) v.getTag();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("ishow", "false");
				}
				// Clearing every row first leaves exactly one "ishow" of "true" before the adapter
				// redraws.
				list.get(positions).put("ishow", "true");
				adapter.notifyDataSetChanged();
				if (positions==0) {
					if (relationFragment==null) {
						relationFragment=new RelationFragment();
					}
					currentFrag=relationFragment;
					// replace swaps the fragment in Liner_replace for the cached instance now held
					// in currentFrag.
					manager.beginTransaction().replace(R.id.Liner_replace, currentFrag).commit();
				}else if (positions==1) {
					if (constellationFragment==null) {
						constellationFragment=new ConstellationFragment();
					}
					currentFrag=constellationFragment;
					manager.beginTransaction().replace(R.id.Liner_replace, currentFrag).commit();
				}else if (positions==2) {
					if (assitantFragment==null) {
						assitantFragment=new AssitantFragment();
					}
					currentFrag=assitantFragment;
					manager.beginTransaction().replace(R.id.Liner_replace, currentFrag).commit();
				}
				
			}
		});
	}
}
