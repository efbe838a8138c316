/*
 * Static helpers that open bottom sheets and centered dialogs built on MyBasePopuWindow, plus a
 * GIF preview popup placed above a view. Each open method inflates a fixed layout, shows it
 * against a view found by id in the given activity, wires the caller's listener onto the action
 * rows and gives the cancel control its own dismiss. They all store the popup in one static field,
 * so a new popup replaces the reference, and dismiss() or any cancel button closes only the
 * latest. The relationship sheet also fetches follow status, which getIsFouse later reports.
 */
package com.dortazo.mihuo.customview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class OpenMyPopuWindow {
	/**
	 * Shared by every open method and by dismiss(). It holds the last popup opened; earlier popups
	 * that are still on screen are no longer referenced here.
	 */
	private static MyBasePopuWindow basPopuWindow;

	/**
	 * resourseId is not the layout: it is the id of a view in the activity, used only as the
	 * anchor for showAtLocation, and the layout is always mituan_set_item. After a click on the
	 * set, delete or ignore row, the popup stays open unless the caller's listener closes it, for
	 * example through dismiss().
	 */
	public static void openMiTuanSet(Activity context, int resourseId,View.OnClickListener onClickListener){
		basPopuWindow = new MyBasePopuWindow(context, null, R.layout.mituan_set_item);
		// Replaces the base PopupAnimation; it is set before showAtLocation so that it applies to
		// this showing.
		basPopuWindow.setAnimationStyle(R.style.AnimBottom);
		// The window is full-screen and the offsets are zero, so the anchor view only supplies the
		// window token, not a position.
		basPopuWindow.showAtLocation((View) context.findViewById(resourseId), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		View view = basPopuWindow.getmMenuView();
		TextView textView_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		LinearLayout textView_set = (LinearLayout) view.findViewById(R.id.textView_set);
		LinearLayout textView_delete = (LinearLayout) view.findViewById(R.id.textView_delete);
		LinearLayout textView_ignore = (LinearLayout) view.findViewById(R.id.textView_ignore);
		textView_set.setOnClickListener(onClickListener);
		textView_delete.setOnClickListener(onClickListener);
		textView_ignore.setOnClickListener(onClickListener);
		textView_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				basPopuWindow.dismiss();
				
			}
		});
	}
	
	public static void openSetView(Activity context,
			int resourseId, View.OnClickListener onClickListener) {
		// Follows the same pattern with set_item: clear cache, about and feedback go to the
		// caller's listener, and only the cancel text dismisses here.
		basPopuWindow = new MyBasePopuWindow(context, null, R.layout.set_item);
		basPopuWindow.setAnimationStyle(R.style.AnimBottom);
		basPopuWindow.showAtLocation((View) context.findViewById(resourseId),
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		View view = basPopuWindow.getmMenuView();
		TextView textView_cancle = (TextView) view.findViewById(R.id.textView_cancle);
		TextView textView_clear_cache = (TextView) view.findViewById(R.id.textView_clear_cache);
		TextView textView_about = (TextView) view.findViewById(R.id.textView_about);
		TextView textView_feedback = (TextView) view.findViewById(R.id.textView_feedback);
		textView_clear_cache.setOnClickListener(onClickListener);
		textView_about.setOnClickListener(onClickListener);
		textView_feedback.setOnClickListener(onClickListener);
		textView_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basPopuWindow.dismiss();
				
			}
		});
		
	}
	
	public static void takePhoto(Activity context,
			int resourseId, View.OnClickListener onClickListener) {
		// A photo source sheet. Take photo and album share the caller's single listener, which
		// tells them apart by the clicked view; cancel dismisses.
		basPopuWindow = new MyBasePopuWindow(context, null,
				R.layout.popwindowtakephotos);
		basPopuWindow.setAnimationStyle(R.style.AnimBottom);
		basPopuWindow.showAtLocation(
				(View) context.findViewById(resourseId),
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		View view = basPopuWindow.getmMenuView();
		TextView tv_takePhoto = (TextView) view.findViewById(R.id.tv_takePhoto);
		TextView tv_photoAlbum = (TextView) view.findViewById(R.id.tv_photoAlbum);
		TextView tv_cancelForChoosePhoto = (TextView) view.findViewById(R.id.tv_cancelForChoosePhoto);
		tv_takePhoto.setOnClickListener(onClickListener);
		tv_photoAlbum.setOnClickListener(onClickListener);
		tv_cancelForChoosePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basPopuWindow.dismiss();
				
			}
		});
		
	}
	
	public static void deleteCollect(Activity context,
			int resourseId, View.OnClickListener onClickListener) {
		// The search and delete rows go to the caller's listener, and cancel dismisses.
		basPopuWindow = new MyBasePopuWindow(context, null,
				R.layout.popwindowdeletecollect);
		basPopuWindow.setAnimationStyle(R.style.AnimBottom);
		basPopuWindow.showAtLocation(
				(View) context.findViewById(resourseId),
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		View view = basPopuWindow.getmMenuView();
		LinearLayout liner_collectSearch = (LinearLayout) view.findViewById(R.id.liner_collectSearch);
		LinearLayout liner_collectDelete = (LinearLayout) view.findViewById(R.id.liner_collectDelete);
		TextView tv_cancelForDelete = (TextView) view.findViewById(R.id.tv_cancelForDelete);
		liner_collectSearch.setOnClickListener(onClickListener);
		liner_collectDelete.setOnClickListener(onClickListener);
		tv_cancelForDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basPopuWindow.dismiss();
				
			}
		});
		
	}

	public static void exit_or_update(Activity context,int resourseId, final View.OnClickListener onClickListener, String msg) {
		// A centered confirm dialog. It never calls setAnimationStyle, so it keeps the base
		// PopupAnimation. msg fills the text, OK goes to the caller, and cancel dismisses.
		basPopuWindow = new MyBasePopuWindow(context, null,
				R.layout.exit_login_item);
		basPopuWindow.showAtLocation(
				(View) context.findViewById(resourseId),
				Gravity.CENTER, 0, 0);
		View view = basPopuWindow.getmMenuView();
		
		TextView textView_ok = (TextView) view.findViewById(R.id.textView_ok);
		TextView textView_cancle = (TextView) view.findViewById(R.id.textView_cancle);
		TextView textView_msg = (TextView) view.findViewById(R.id.textView_msg);
		textView_msg.setText(msg);
		textView_ok.setOnClickListener(onClickListener);

		textView_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				basPopuWindow.dismiss();
				
			}
		});
		
	}
	
	/**
	 * 加入圈子对话框
	 */
	
	public static void focusGroup(Activity context, int resourseId,
			View.OnClickListener onClickListener,
			FriendGroupInfo groupList) {
		// A join-group dialog filled from groupList. The popup is shown before groupList's fields
		// are read, so a null groupList throws while the popup is already on screen.
		basPopuWindow = new MyBasePopuWindow(context, null,
				R.layout.focus_group_item);
		basPopuWindow.showAtLocation(
				(View) context.findViewById(resourseId),
				Gravity.CENTER, 0, 0);
		View view = basPopuWindow.getmMenuView();

		MyIconView myIv_focusGroupIcon = (MyIconView) view
				.findViewById(R.id.myIv_focusGroupIcon);
		TextView tv_focusGroupName = (TextView) view
				.findViewById(R.id.tv_focusGroupName);
		TextView tv_focusGroupOfNum = (TextView) view
				.findViewById(R.id.tv_focusGroupOfNum);
		Button btn_cancelFocus = (Button) view
				.findViewById(R.id.btn_cancelFocus);
		Button btn_Focus = (Button) view.findViewById(R.id.btn_Focus);
		ImageLoader.getInstance().displayImage(groupList.groupIcon,
				myIv_focusGroupIcon);
		tv_focusGroupName.setText(groupList.groupName);
		// groupFocus is appended as text, so a value of 12 shows 12人围观.
		tv_focusGroupOfNum.setText(groupList.groupFocus + "人围观");

		btn_Focus.setOnClickListener(onClickListener);
		btn_cancelFocus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				basPopuWindow.dismiss();
			}
		});

	}
	
	/**
	 * 退出圈子对话框
	 */
	
	public static void outOfGroup(Activity context, int resourseId,
			View.OnClickListener onClickListener, String Mesg) {
		// A leave-group confirmation. Mesg is the prompt, the confirm button goes to the caller,
		// and the other button only dismisses.
		basPopuWindow = new MyBasePopuWindow(context, null,
				R.layout.outofgroup_item);
		basPopuWindow.showAtLocation(
				(View) context.findViewById(resourseId),
				Gravity.CENTER, 0, 0);
		View view = basPopuWindow.getmMenuView();

		TextView tv_showHintMesg = (TextView) view
				.findViewById(R.id.tv_showHintMesg);
		Button btn_cancelFocusGroup = (Button) view
				.findViewById(R.id.btn_cancelFocusGroup);
		Button btn_sureCancelFocusGroup = (Button) view
				.findViewById(R.id.btn_sureCancelFocusGroup);

		tv_showHintMesg.setText(Mesg);

		btn_sureCancelFocusGroup.setOnClickListener(onClickListener);
		btn_cancelFocusGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				basPopuWindow.dismiss();
			}
		});

	}

	// 自己空间和别人空间中的关系
	private static boolean isFouse;
	/**
	 * A relationship sheet for another user's space. The blacklist and ignore labels are set at
	 * once from MySelfInfo's lists. The follow label is set only when the isFocused request
	 * answers, so it keeps the layout's text until then, and for good if the request fails.
	 */
	public static void set_MeOther_Relationship(Activity context, int resourseId,final String userId, View.OnClickListener onClickListener) {
		basPopuWindow = new MyBasePopuWindow(context, null,
				R.layout.set_me_other_relationship);
		basPopuWindow.setAnimationStyle(R.style.AnimBottom);
		basPopuWindow.showAtLocation(
				(View) context.findViewById(resourseId),
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		View view = basPopuWindow.getmMenuView();
		TextView blacklist_text = (TextView) view.findViewById(R.id.blacklist_text);//黑名单
		TextView textView_report = (TextView) view.findViewById(R.id.textView_report);//举报
		final TextView textView_attention = (TextView) view.findViewById(R.id.textView_attention);//关注
		TextView textView_shielding_notice = (TextView) view.findViewById(R.id.textView_shielding_notice);//屏蔽通知
		TextView textView_cancle = (TextView) view.findViewById(R.id.textView_cancle);//取消
		
		
		// The labels reflect list membership at the moment the sheet opens; they are not refreshed
		// while it stays open.
		if(MySelfInfo.getInstance().getBlacklist().contains(userId)){//判断是否在黑名单中
			blacklist_text.setText("取消黑名单");	
		}else{
			blacklist_text.setText("黑名单");
		}
		
		if(MySelfInfo.getInstance().getIgnoreList().contains(userId)){//判断是否在屏蔽列表中
			textView_shielding_notice.setText("取消屏蔽通知");	
		}else{
			textView_shielding_notice.setText("屏蔽通知");
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId",userId));
		//判断是否关注该蜜友 获取关注状态
		ServerApi.request("c_client/isFocused", params, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage respMsg, Object cbData) {
				if(null!=respMsg && respMsg.errCode==0){
					try {
						// If the request fails or throws, isFouse keeps its previous value, so
						// getIsFouse can report the result for an earlier user until this reply
						// lands.
						isFouse = respMsg.data.getBoolean("isFocused");
						if(isFouse){
							textView_attention.setText("取消关注");
						}else{
							textView_attention.setText("关注");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		
		// All four action rows share one listener, so the caller tells them apart by the clicked
		// view and can read getIsFouse to choose between follow and unfollow.
		blacklist_text.setOnClickListener(onClickListener);
		textView_report.setOnClickListener(onClickListener);
		textView_attention.setOnClickListener(onClickListener);
		textView_shielding_notice.setOnClickListener(onClickListener);
		
		textView_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basPopuWindow.dismiss();
				
			}
		});
		
	}
	
	/**
	 * A level popup pinned to the top center; it never calls setAnimationStyle, so it keeps the
	 * base animation.
	 */
	public static void openLevel(Activity context, int resourseId,
			int nowLeve, int nowNote,int maxNote) {

		basPopuWindow = new MyBasePopuWindow(context, null, R.layout.popwindowlevel);
		basPopuWindow.showAtLocation((View) context.findViewById(resourseId), Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);

		View view = basPopuWindow.getmMenuView();
		
		ImageView imageView_close = (ImageView) view.findViewById(R.id.imageView_close);
		TextView textView_level_now = (TextView) view.findViewById(R.id.textView_level_now);
		TextView textView_level_next = (TextView) view.findViewById(R.id.textView_level_next);
		TextView textView_level_detail = (TextView) view.findViewById(R.id.textView_level_detail);
		ProgressBar level_progressBar = (ProgressBar) view.findViewById(R.id.level_progressBar);
		
		imageView_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				basPopuWindow.dismiss();
			}
		});
		
		// For nowLeve 3, nowNote 40 and maxNote 100, the bar shows 40 of 100 and the texts read
		// LV3, LV4 and 还需要60点经验才能拿到哦~. If nowNote exceeds maxNote, the remainder shown is
		// negative.
		level_progressBar.setMax(maxNote);
		level_progressBar.setProgress(nowNote);
		textView_level_now.setText("LV" + nowLeve);
		textView_level_next.setText("LV" + (nowLeve+1));
		textView_level_detail.setText("还需要" + (maxNote - nowNote) + "点经验才能拿到哦~");
	}
	
	
	
	//显示视图
	public static ShowGifPopWindow opGifPopWindow;
	
	/**
	 * Dismisses any previous GIF popup first, so only one is kept in opGifPopWindow, then centers
	 * the new one horizontally over view and 20 pixels above its visible top.
	 */
	public static void openShowGif(Activity context,View view ,String type,String url) {
		//dismiss it first
		dismissShow();
		// 获得图片的位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		opGifPopWindow = new ShowGifPopWindow(context ,type,url );
		// x = rect.left + half the view width - half the popup width, and y = rect.top - popup
		// height - 20. With rect.left 100, view width 200, a 300 by 150 popup and rect.top 500,
		// the popup shows at 50, 330.
		opGifPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, rect.left + view.getWidth() / 2 - opGifPopWindow.getWidth() / 2, rect.top - opGifPopWindow.getHeight() - 20);
	}
	
	
	/**
	 * Does nothing before the first openShowGif; after dismissing, the field still holds its
	 * reference.
	 */
	public static void dismissShow() {
      if (opGifPopWindow!=null) {
    	  opGifPopWindow.dismiss();
	}
	}
	
	/**
	 * Closes the latest popup from the open methods, whichever one it was; popups it replaced are
	 * not affected.
	 */
	public static void dismiss() {
      if (basPopuWindow!=null) {
    	  basPopuWindow.dismiss();
	}
	}
	
	/**
	 * Returns the last follow status stored by set_MeOther_Relationship, or false before any reply
	 * has arrived.
	 */
	public static boolean getIsFouse() {
		return isFouse;
	}
	
}
