/*
 * Lets the user pick a new birthday on a DatePicker seeded from the stored one. It shows the
 * derived age and constellation live, and on confirm sends the date as an eight-digit yyyyMMdd
 * string to c_client/modInfo. On success the server's value and the shown constellation are
 * written back to MySelfInfo. The picker text-size and resize helpers walk the picker's child
 * views.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.ConstellationUtil;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBirthDayActivity extends Activity implements View.OnClickListener {
	private DatePicker datepicker;
	private TextView tv_chooseAge;
	private TextView tv_chooseXZ;
	private Button btn_complete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changebirthday);
		findView();
		initView();
	}

	public void findView() {
		datepicker = (DatePicker) findViewById(R.id.datepicker);
		tv_chooseAge = (TextView) findViewById(R.id.tv_chooseAge);
		tv_chooseXZ = (TextView) findViewById(R.id.tv_chooseXZ);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
	}

	private int year = 1990;
	private int month = 0;
	private int day = 1;
	/**
	 * The current calendar year, read once in initView and used for every age shown afterwards.
	 */
	private int time;

	public void initView() {
		InitUserTitle.getInstance().initTitle(this, "修改生日日期");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		tv_chooseXZ.setText(MySelfInfo.getInstance().XZconstellation);
		// The stored birthday must hold at least eight digits as yyyyMMdd, or the substring calls
		// throw.
		String brithday = MySelfInfo.getInstance().getBirthDay();
		year = Integer.valueOf(brithday.substring(0, 4));
		// DatePicker months are zero-based, so "19900305" gives year 1990, month 2 and day 5.
		month = Integer.valueOf(brithday.substring(4, 6)) - 1;
		day = Integer.valueOf(brithday.substring(6, 8));

		time = Calendar.getInstance().get(Calendar.YEAR);
		// Age here is just the year difference, so a birthday in 1990 shows time − 1990 whatever
		// the month and day.
		tv_chooseAge.setText(String.valueOf(time - Integer.valueOf(year)) + "岁");
		// The listener refreshes age and constellation on each change, so both labels follow the
		// picker without a save.
		datepicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
				initText();
			}

		});

	}

	public void initText() {
		MySelfInfo.getInstance().getBirthDay();
		// Age is the current year minus the picked year. It is only updated while the picked year
		// is not later, so a future year keeps the previous text.
		if (time >= datepicker.getYear()) {
			tv_chooseAge.setText(String.valueOf(time - datepicker.getYear()) + "岁");
		}
		// The picker month is zero-based, so one is added before the constellation lookup, which
		// takes month 1–12 and the day.
		tv_chooseXZ.setText(ConstellationUtil.getConstellation(Integer.valueOf(datepicker.getMonth() + 1),
				Integer.valueOf(datepicker.getDayOfMonth())));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_complete:
			String brithdays = "";
			// Builds yyyyMMdd by hand: month and day below 10 get a leading "0". March 5, 1990
			// gives "19900305" and November 23 gives "19901123".
			if (datepicker.getMonth() + 1 < 10) {
				brithdays = String.valueOf(datepicker.getYear()) + "0"
						+ String.valueOf((datepicker.getMonth() + 1) + String.valueOf(datepicker.getDayOfMonth()));
				// Replaces the string just built when the day is a single digit, so both month and
				// day are padded.
				if (datepicker.getDayOfMonth() < 10) {
					brithdays = String.valueOf(datepicker.getYear()) + "0"
							+ String.valueOf((datepicker.getMonth() + 1) + "0" + String.valueOf(datepicker.getDayOfMonth()));
				}
			} else {
				brithdays = String.valueOf(datepicker.getYear())
						+ String.valueOf((datepicker.getMonth() + 1) + String.valueOf(datepicker.getDayOfMonth()));
				// Same padding for months 10–12 with a single-digit day: December 7 gives "…1207".
				if (datepicker.getDayOfMonth() < 10) {
					brithdays = String.valueOf(datepicker.getYear()) + String.valueOf((datepicker.getMonth() + 1) + "0"
							+ String.valueOf(datepicker.getDayOfMonth()));
				}
			}
			Log.i("------", brithdays);
			changeUserName("birthDay", brithdays);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改生日
	 * 
	 * @param key
	 * @param val
	 */
	public void changeUserName(final String key, final String val) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("c_client/modInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					if (message.errCode == 0) {
						try {
							// Stores the server's value, not the picker's string, so the cache
							// follows what was saved.
							MySelfInfo.getInstance().setBirthDay(message.data.getString(key));
							// The constellation is not sent to the server, so the label text
							// computed by initText is copied into the profile here.
							MySelfInfo.getInstance().XZconstellation = tv_chooseXZ.getText().toString();
							Toast.makeText(ChangeBirthDayActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(ChangeBirthDayActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Sets 16 sp centred text on the first EditText inside each picker found under the given group
	 * and stops it taking focus.
	 */
	private void setNumberPickerTextSize(ViewGroup viewGroup) {
		List<DatePicker> npList = findDatePicker(viewGroup);
		if (npList != null) {
			for (DatePicker np : npList) {
				EditText et = findEditText(np);
				et.setFocusable(false);
				et.setGravity(Gravity.CENTER);
				
				et.setTextSize(16);
			}
		}
	}

	/**
	 * Searches depth-first through nested LinearLayouts. The first nested layout that yields any
	 * picker returns its list straight away, and the rest of the group is not searched.
	 */
	private List<DatePicker> findDatePicker(ViewGroup viewGroup) {
		List<DatePicker> npList = new ArrayList<DatePicker>();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((DatePicker) child);
				} else if (child instanceof LinearLayout) {
					List<DatePicker> result = findDatePicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * Returns the first direct EditText child, or null when there is none or the picker is null.
	 */
	private EditText findEditText(DatePicker np) {
		if (np != null) {
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}
			}
		}
		return null;
	}

	/**
	 * Gives each picker found inside dp a fixed width of 200 px with no margins, so all columns
	 * are the same width.
	 */
	private void resizeTimerPicker(DatePicker dp) {
		List<DatePicker> npList = findDatePicker(dp);
		for (DatePicker np : npList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			np.setLayoutParams(params);
		}
	}

}
