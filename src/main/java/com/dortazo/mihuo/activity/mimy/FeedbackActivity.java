/*
 * Collects feedback text, a QQ number and a phone number, then submits them. btnOnclick routes the
 * commit view to check and the back view to finish. check reports only the first empty field,
 * tests the phone number against the pattern, then posts all three values to
 * "feedback/submitFeedback". The screen closes only on errCode 0.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends Activity {
	private EditText editText_feedback_content;
	private String content;
	private TextView textView_title;
	private EditText edittext_qq;
	private EditText edittext_phone;
	private String number;
	private String qq;
	/**
	 * Optional "86", optional "0", then "1" and exactly ten more digits, anchored at both ends.
	 * "13812345678" and "8613812345678" pass; "1381234567" (ten digits) or any spaces fail.
	 */
	private Pattern pattern = Pattern.compile("^(86)?0?1\\d{10}$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("意见反馈");
		editText_feedback_content = (EditText) findViewById(R.id.editText_feedback_content);
		edittext_qq = (EditText) findViewById(R.id.edittext_qq);
		edittext_phone = (EditText) findViewById(R.id.edittext_phone);
	}

	/**
	 * Ids other than commit and linear_back fall through and do nothing.
	 */
	public void btnOnclick(View view) {
		switch (view.getId()) {
		case R.id.commit:
			check();

			break;
		case R.id.linear_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void check() {
		number = edittext_phone.getText().toString();
		qq = edittext_qq.getText().toString();
		content = editText_feedback_content.getText().toString();
		// Fields are checked in the order content, QQ, phone, and nothing is trimmed, so a field
		// holding only spaces passes this step.
		if (content.equals("")) {
			ToastUtil.toastShortShow(FeedbackActivity.this, "内容不可为空");
		} else if (qq.equals("")) {
			ToastUtil.toastShortShow(FeedbackActivity.this, "qq不可为空");
		} else if (number.equals("")) {
			ToastUtil.toastShortShow(FeedbackActivity.this, "号码不可为空");
		} else {
			Matcher matcher = pattern.matcher(number);
			// With both anchors in the pattern, find() succeeds only when the whole input matches.
			if (matcher.find()) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("qq", qq));
				params.add(new BasicNameValuePair("phone", number));
				ServerApi.request("feedback/submitFeedback", params, null,
						new ServerApi.IApiMessageHandler() {

							@Override
							public void handleMessage(ApiMessage message,
									Object cbData) {
								// A null message does nothing and the screen stays open for
								// another try; success finishes first and then toasts.
								if (message != null) {
									if (message.errCode == 0) {
										finish();
										ToastUtil.toastShortShow(
												FeedbackActivity.this, "请等待回复");
									} else {
										ToastUtil.toastShortShow(
												FeedbackActivity.this, "反馈失败");

									}
								}
							}
						});
			} else {
				ToastUtil
						.toastShortShow(FeedbackActivity.this, "号码格式不正确");
			}
		}
	}
}
