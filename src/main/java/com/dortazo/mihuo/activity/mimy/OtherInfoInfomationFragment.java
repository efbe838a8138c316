/*
 * Shows another user's profile details in a list header and, below them, a paged list of that
 * user's groups. onCreateView restores the OtherBaseInfo from the arguments and builds the header,
 * which showInfo fills while the ranking arrives later through its own request. The header, the
 * shared list and the inner adapter are then handed to a RefreshListView. Its refresh and
 * load-more callbacks reset or advance pageIndex before calling getOtherGroupInfo, whose response
 * clears or extends that same list.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.GroupInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息页面
 * 
 */
public class OtherInfoInfomationFragment extends Fragment implements
		AdapterView.OnItemClickListener, RefreshListView.PullEvent {
	/**
	 * Holds the fragment most recently built by getInstance; it is cleared only when that same
	 * fragment is destroyed.
	 */
	private static OtherInfoInfomationFragment instance;

	private Activity activity;
	private View fragLayout;
	private RefreshListView refresh;
	private OtherGroupAdapter adapter;
	private List<GroupInfo> list = new ArrayList<GroupInfo>();
	/**
	 * Zero-based page number. The request offset is pageIndex * pageSize, so pageIndex 2 with
	 * pageSize 20 asks for 20 rows from startIndex 40.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private TextView otherinfo_ranking, otherinfo_status, otherinfo_city,
			otherinfo_birthday, otherinfo_recently_login;
	private OtherBaseInfo otherInfo;

	/**
	 * Both branches build a new fragment, so every call returns a fresh instance and replaces the
	 * stored one.
	 */
	public static OtherInfoInfomationFragment getInstance(OtherBaseInfo otherInfo) {
		if (instance == null)
			instance = new OtherInfoInfomationFragment(otherInfo);
		else {
			instance = null;
			instance = new OtherInfoInfomationFragment(otherInfo);
		}
		return instance;
	}

	/**
	 * The system re-creates fragments through this no-argument constructor; onCreateView then
	 * recovers otherInfo from the arguments.
	 */
	public OtherInfoInfomationFragment() {
	}

	public OtherInfoInfomationFragment(OtherBaseInfo otherInfo) {
		this.otherInfo = otherInfo;
		// kept in the arguments too, so that a fragment the system re-creates has it
		Bundle args = new Bundle();
		args.putSerializable("otherInfo", otherInfo);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		otherInfo = (OtherBaseInfo) getArguments().getSerializable("otherInfo");
		fragLayout = inflater.inflate(R.layout.frag_otherinfo_infomation,
				container, false);
		initView();
		return fragLayout;
	}

	private void initView() {
		// The list is replaced before the adapter and RefreshListView are built, so all three
		// share this one instance.
		list = new ArrayList<GroupInfo>();
		adapter = new OtherGroupAdapter();

		initHeaderView();
	}

	private void initHeaderView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.frag_otherinfo_infomation_header, null);
		otherinfo_ranking = (TextView) view.findViewById(R.id.otherinfo_ranking);
		otherinfo_status = (TextView) view.findViewById(R.id.otherinfo_status);
		otherinfo_city = (TextView) view.findViewById(R.id.otherinfo_city);
		otherinfo_birthday = (TextView) view
				.findViewById(R.id.otherinfo_birthday);
		otherinfo_recently_login = (TextView) view
				.findViewById(R.id.otherinfo_recently_login);

		// Runs after the header's TextViews are looked up, because it writes into them.
		showInfo();
		
		// Built before initData, because the response handler of getOtherGroupInfo calls refresh.
		refresh = new RefreshListView(fragLayout, activity, this, list,
				adapter, this, view);

		initData();
	}

	/**
	 * 获取列表数据
	 */
	private void getOtherGroupInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", otherInfo.userId));
		params.add(new BasicNameValuePair("startIndex", pageIndex * pageSize
				+ ""));
		params.add(new BasicNameValuePair("num", pageSize + ""));
		ServerApi.request("common/getOtherGroupInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message leaves the list and the view untouched.
						if (message != null) {
							try {
								// The list is cleared only when the response arrives, so old rows
								// stay until page 0 is back; later pages are appended. If parsing
								// fails partway, the rows already added are kept and still passed
								// on.
								if (pageIndex == 0) {
									list.clear();
								}
								JSONArray result = message.data
										.getJSONArray("groupRelation");
								for (int i = 0; i < result.length(); i++) {
									JSONObject job = result.getJSONObject(i);
									GroupInfo groupInfo = new GroupInfo();
									groupInfo.parseData(job);
									list.add(groupInfo);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (pageIndex == 0) {
								refresh.initListView(list);
							} else {
								refresh.loadMoreList(list);
							}
						}

					}
				});
	}

	/**
	 * 获得其他人的排名
	 * 
	 * @param textView
	 */
	public void getRanking(final TextView textView) {
		Log.i("--userID--->", otherInfo.userId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", otherInfo.userId));
		ServerApi.request("common/getRanking", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// 如果服务器返回信息不为空
						if (message != null) {
							// 错误码为0
							if (message.errCode == 0) {
								try {
									String ranking = message.data
											.getString("ranking");
									Log.i("--userID--->", ranking);
									// The server reports no ranking as "0", which is shown as 无
									// rather than as a number.
									if (ranking.equals("0")) {
										textView.setText("无");
									} else {
										textView.setText(ranking);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (getActivity() != null) {
								// 不为0，弹出错误信息
								Toast.makeText(getActivity(),
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if no newer fragment has replaced it, so a live
		// instance is not dropped.
		if (instance == this) {
			instance = null;
		}
	}

	private void initData() {
		pageIndex = 0;
		getOtherGroupInfo();
	}

	private void loadMore() {
		pageIndex += 1;
		getOtherGroupInfo();
	}

	@Override
	public void refreshEvent() {
		initData();
	}

	@Override
	public void loadMoreEvent() {
		loadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void showInfo() {
		if (otherInfo != null) {

			getRanking(otherinfo_ranking);

			if (!TextUtils.isEmpty(otherInfo.maritalStatus)) {
				// Codes "0" to "3" each map to one label; any other value leaves the text as laid
				// out.
				if (otherInfo.maritalStatus.equals("0")) {
					otherinfo_status.setText("少女");
				} else if (otherInfo.maritalStatus.equals("1")) {
					otherinfo_status.setText("人妻");
				} else if (otherInfo.maritalStatus.equals("2")) {
					otherinfo_status.setText("剩女");
				} else if (otherInfo.maritalStatus.equals("3")) {
					otherinfo_status.setText("百合");
				}
			}

			if (!TextUtils.isEmpty(otherInfo.showCityId)) {

				// "0" shows cityId as it is, and "1" hides the city behind 保密; for other values
				// the field is left unchanged.
				if (otherInfo.showCityId.equals("0")) {
					if (!TextUtils.isEmpty(otherInfo.cityId)) {
						otherinfo_city.setText(otherInfo.cityId);
					}
				} else if (otherInfo.showCityId.equals("1")) {
					otherinfo_city.setText("保密");
				}

			}

			if (!TextUtils.isEmpty(otherInfo.showBirthDay)) {
				if (otherInfo.showBirthDay.equals("0")) {
					if (!TextUtils.isEmpty(otherInfo.birthDay)) {

						Log.d("TAG", otherInfo.birthDay);
						// Expects birthDay as YYYYMMDD with at least eight characters, so the
						// three substrings become year 年, month 月, day 日; a shorter value throws
						// StringIndexOutOfBoundsException.
						String birthday = otherInfo.birthDay.substring(0, 4)
								+ "年"
								+ otherInfo.birthDay.substring(4, 6)
								+ "月"
								+ otherInfo.birthDay.substring(6, 8)
								+ "日";

						otherinfo_birthday.setText(birthday);
					}
				} else if (otherInfo.showBirthDay.equals("1")) {
					otherinfo_birthday.setText("保密");
				}
			}

			if (!TextUtils.isEmpty(otherInfo.lastLoginTime)) {
				// lastLoginTime must be a decimal long, or Long.valueOf throws
				// NumberFormatException.
				long time = Long.valueOf(otherInfo.lastLoginTime);
				String loginTime = DateUtil.getDateToTextWithoutYear(time);
				otherinfo_recently_login.setText(loginTime);
			}
		}
	}

	/**
	 * Reads the fragment's list field directly, so it always shows whatever list the response
	 * handler last filled.
	 */
	class OtherGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its layout and caches its TextViews in a ViewHolder tag; a
			// recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_otherinfo_info_othergroup, null);
				holder.group_name = (TextView) convertView
						.findViewById(R.id.group_name);
				holder.group_time = (TextView) convertView
						.findViewById(R.id.group_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = list.get(position).getGroupName();
			holder.group_name.setText(name);

			String relationTime = list.get(position).getRelationTime();
			// Expects relationTime shaped like YYYY-MM-DD, taking characters 0–4, 5–7 and 8–10 and
			// skipping the separators at index 4 and 7; a value shorter than ten characters
			// throws.
			String time = relationTime.substring(0, 4) + "年"
					+ relationTime.substring(5, 7) + "月"
					+ relationTime.substring(8, 10) + "日";

			// Type "0" adds 加入 and "1" adds 创建; any other type leaves only the date.
			if ("0".equals(list.get(position).getRelationType()))
				time += "加入";
			else if ("1".equals(list.get(position).getRelationType()))
				time += "创建";

			holder.group_time.setText(time);
			return convertView;
		}

		class ViewHolder {
			TextView group_name;
			TextView group_time;
		}

	}

}
