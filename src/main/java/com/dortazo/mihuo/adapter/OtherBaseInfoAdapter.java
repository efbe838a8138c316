/*
 * Lists users in item_myrelation rows showing avatar, nickname, level badge, age and star sign.
 * getView fills each row from OtherBaseInfo. It falls back to a default avatar when smallIcon is
 * empty, uses a fixed badge for a range of user ids, and derives age and star sign from the
 * birthDay string. When the type given at construction is 1, every row switches to grey text and
 * backgrounds.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.utils.ConstellationUtil;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.ViewHolder;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * 用户列表适配器
 *
 */
public class OtherBaseInfoAdapter extends BaseAdapter{
	/**
	 * 0 keeps the layout's colours and 1 applies the grey style; the value is fixed per adapter,
	 * so recycled rows never need resetting.
	 */
	private int type = 0;
	private Context context;
	private List<OtherBaseInfo> list;
	/**
	 * These scratch fields are overwritten on each getView and carry no state between rows.
	 */
	private String year = "";
	private int time;
	private String month = "";
	private String day = "";

	public OtherBaseInfoAdapter(Context mContext, List<OtherBaseInfo> mList) {
		this.context = mContext;
		this.list = mList;
	}
	public OtherBaseInfoAdapter(Context mContext, List<OtherBaseInfo> mList, int mType) {
		this.context = mContext;
		this.list = mList;
		this.type = mType;
	}
	public List<OtherBaseInfo> getOtherBaseInfos() {
		return list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myrelation, null);
		}
		MyIconView otherIcon = (MyIconView) ViewHolder.get(convertView, R.id.otherIcon);
		TextView tv_otherName = (TextView) ViewHolder.get(convertView, R.id.tv_otherName);
		ImageView otherLevel = (ImageView) ViewHolder.get(convertView, R.id.otherLevel);
		TextView otherAge = (TextView) ViewHolder.get(convertView, R.id.otherAge);
		TextView otherXZ = (TextView) ViewHolder.get(convertView, R.id.otherXZ);
		LinearLayout liner_userInfo = (LinearLayout) ViewHolder.get(convertView, R.id.liner_userInfo);
		LinearLayout liner_userBackground = (LinearLayout) ViewHolder.get(convertView, R.id.liner_userBackground);
		if(type == 1){
			otherAge.setTextColor(context.getResources().getColor(R.color.grey_right));
			otherXZ.setTextColor(context.getResources().getColor(R.color.grey_right));
			liner_userBackground.setBackgroundResource(R.drawable.userbggrey);
			liner_userInfo.setBackgroundColor(context.getResources().getColor(R.color.usernamebg));
		}
		if(TextUtils.isEmpty(list.get(position).smallIcon)){
			otherIcon.setImageResource(R.drawable.my_head);
		}else{
			ImageLoader.getInstance().displayImage(list.get(position).smallIcon, otherIcon);
		}
		
		tv_otherName.setText(list.get(position).nickName);
		
		int resourceId = LevelUtil.getLevelBackgroundResource(list
				.get(position).lv);
		// userId must be numeric text. Ids 100 to 998 get the lv007 background with no image, and
		// all others get LevelUtil's image with no background; each branch clears the other so
		// recycled rows stay correct.
		int userId = Integer.valueOf(list.get(position).userId);
		if (userId >= 100 && userId < 999) {
			otherLevel.setImageDrawable(null);
			otherLevel.setBackgroundResource(R.drawable.lv007);
		} else {
			otherLevel.setBackgroundResource(0);
			otherLevel.setImageResource(resourceId);
		}
		String brithday = list.get(position).birthDay.toString();

		// A non-empty birthDay needs at least 8 characters, read as four year digits, then two
		// month and two day digits.
		if (!brithday.equals("")) {
			year = brithday.substring(0, 4);
			month = brithday.substring(4, 6);
			day = brithday.substring(6, 8);
		} else {
			year = "";
			month = "";
			day = "";
		}
		time = Calendar.getInstance().get(Calendar.YEAR);
		if (!month.equals("") && !day.equals("")
				) {			
			otherXZ.setText(ConstellationUtil.getConstellation(Integer.valueOf(month), Integer.valueOf(day)));// 计算星座
		}else{
			otherXZ.setText("");
		}
		if(year.equals("")){
			otherAge.setText("");
		}else{
			// Age is the current year minus the birth year, whether or not the birthday has passed
			// yet, e.g. a birth year 25 below the current one shows 25岁.
			otherAge.setText((time - Integer.valueOf(year)) + "岁");	
		}
		return convertView;
	}
}
