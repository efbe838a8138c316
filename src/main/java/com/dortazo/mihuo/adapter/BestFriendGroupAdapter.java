/*
 * Lists recommended groups with icon, name, follower count and a follow button, and lets a
 * logged-in user follow one. getView reuses inflated rows through a ViewHolder, loads icons with
 * Universal Image Loader, and sets the button from the shared MySelfInfo singleton. Groups the
 * user owns or already follows get the selected icon; the rest open a confirmation popup when
 * tapped. Confirming calls foucsGroup, which posts to the server and on success adds the group id
 * to MySelfInfo's followed groups and updates the row's views in place.
 */
package com.dortazo.mihuo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class BestFriendGroupAdapter extends BaseAdapter {

	private Activity context;
	private List<FriendGroupInfo> list;
	private DisplayImageOptions options;

	public BestFriendGroupAdapter(Activity context, List<FriendGroupInfo> list) {
		this.context = context;
		this.list = list;

		// Loading, empty-URI and failure states all show the default head image; RGB_565 uses two
		// bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.my_head)
				.showImageForEmptyUri(R.drawable.my_head)
				.showImageOnFail(R.drawable.my_head).cacheInMemory(true)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return fixed values; rows are read straight from list by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final  int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_friendgroup, null);
			holder = new ViewHolder();
			holder.myIv_groupIcon = (MyIconView) convertView
					.findViewById(R.id.myIv_groupIcon);
			holder.tv_isBelongToGroup = (ImageView) convertView
					.findViewById(R.id.tv_isBelongToGroup);

			holder.tv_groupName = (TextView) convertView
					.findViewById(R.id.tv_groupName);
			holder.tv_groupNumOfPeople = (TextView) convertView
					.findViewById(R.id.tv_groupNumOfPeople);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag is set to position just before the check below reads it back, so that check
		// always passes for this call.
		holder.tv_isBelongToGroup.setTag(position) ;
		// 群组头像
		ImageLoader.getInstance().displayImage(list.get(position).groupIcon,
				holder.myIv_groupIcon, options);
		
		// Final copies let the listeners created below reach this binding's holder and position.
		final  ViewHolder viewHolder=holder;
		final  int currentPosition =  position ;
		if(((Integer)holder.tv_isBelongToGroup.getTag()).intValue() == position){
			
			// If the user is the group owner, the row is shown as joined and cannot be
			// clicked.
			if (MySelfInfo.getInstance().isbHasData()&& MySelfInfo.getInstance().getUserId()
					.equals(list.get(position).groupOwner)) {
				holder.tv_isBelongToGroup.setImageResource(R.drawable.icon_selected_group);
				holder.tv_isBelongToGroup.setClickable(false);
				
			} else {
				
				// 判断有没有关注过群组
				if (MySelfInfo.getInstance().getFocusGroups()
						.contains(list.get(position).groupId.trim())) {
					holder.tv_isBelongToGroup.setImageResource(R.drawable.icon_selected_group);
					holder.tv_isBelongToGroup.setClickable(false);
				} else {
					holder.tv_isBelongToGroup.setImageResource(R.drawable.icon_add_group);
					holder.tv_isBelongToGroup
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							// Opens the popup for this row's group; only a click on btn_Focus
							// acts, and it closes the popup first.
							OpenMyPopuWindow.focusGroup(context, R.id.tv_isBelongToGroup, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.btn_Focus:
										OpenMyPopuWindow.dismiss() ;
										if (MySelfInfo.getInstance().isbHasData()) {
											foucsGroup(list.get(currentPosition).groupId,"1",viewHolder,currentPosition);
										} else {
											
											// A user with no loaded profile data goes to
											// UserIsLoading instead of following the group.
											new UserIsLoading(context);
										}
										break;

									default:
										break;
									}
									
								}
							}, list.get(position));
						}
					});
				}
			}
			
			
		}

		holder.tv_groupName.setText(list.get(position).groupName);
		holder.tv_groupNumOfPeople.setText(list.get(position).groupFocus + "人围观");

		return convertView;
	}

	/**
	 * 推荐群组关注信息
	 */
	public void foucsGroup(final String groupId, String OPType,final  ViewHolder holder,final int position) {

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("groupId",groupId));
		params.add(new BasicNameValuePair("OPType", OPType));// 1为关注 0为取消
		ServerApi.request("c_client/focusGroupOP", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
							try {
								// The id recorded as followed is taken from the response, so later
								// bindings of this group show it as followed.
								MySelfInfo.getInstance().getFocusGroups().add(message.data.getString("groupId")) ;
								holder.tv_isBelongToGroup.setImageResource(R.drawable.icon_selected_group);
								// groupFocus must parse as an integer; "12" is shown as 13人围观.
								// Only the view changes, so list still holds the old count.
								holder.tv_groupNumOfPeople.setText((Integer.valueOf(list.get(position).groupFocus) + 1) + "人围观");
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
								// The success toast appears even if reading groupId from the
								// response threw.
								Toast.makeText(context,"关注成功", Toast.LENGTH_SHORT).show() ; 
							} else {
								// A non-zero code shows the server's errMessage; a null message
								// shows nothing.
								Toast.makeText(context,
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
								
							}

						}

					}
				});

	}

	/**
	 * Caches a row's views in its convertView tag, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		MyIconView myIv_groupIcon;
		TextView tv_groupName, tv_groupNumOfPeople;
		ImageView tv_isBelongToGroup;
	}
}
