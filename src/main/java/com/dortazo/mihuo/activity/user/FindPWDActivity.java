/*
 * Takes a phone number for password recovery or change and passes it to UpdatePWDActivity. The
 * title depends on the launching Intent's "type" extra.
 */
package com.dortazo.mihuo.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.InitUserTitle;

public class FindPWDActivity extends Activity implements View.OnClickListener {
	private InitUserTitle titleInit;
	private EditText findpwd_phone_number;
	private Button findpwd_next;
	private TextView tv_changePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		initView();
	}

	private void initView() {
		titleInit = InitUserTitle.getInstance();
		titleInit.initTitle(this, "找回密码");
		titleInit.title_right.setText("");
		titleInit.title_righticon.setVisibility(View.GONE);
		titleInit.ll_back.setOnClickListener(this);

		findpwd_phone_number = (EditText) findViewById(R.id.findpwd_phone_number);
		tv_changePassword = (TextView)findViewById(R.id.tv_changePassword);
		findpwd_next = (Button) findViewById(R.id.findpwd_next);
		findpwd_next.setOnClickListener(this);
		// Expects the launching Intent to carry a "type" extra. LoginActivity sends "zhaohui",
		// which keeps the recovery title.
		if (getIntent().getExtras().getString("type").equals("change")) {
			// Calling initTitle again replaces the title set above.
			titleInit.initTitle(this, "修改密码");
			tv_changePassword.setText("通过手机修改密码");
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd_next:
			String phoneNumber = findpwd_phone_number.getText().toString();
			// Only the length is checked: exactly 11 characters passes, so a 10-character entry is
			// rejected.
			if (phoneNumber.length() != 11) {
				Toast.makeText(this, "手机格式输入错误", 1).show();
				break;
			}
			Intent intent = new Intent(this, UpdatePWDActivity.class);
			intent.putExtra("phoneNumber", phoneNumber);
			startActivity(intent);
			// Finishing means going back from the next screen skips this one.
			finish();

			break;
		case R.id.ll_back:
			this.finish();
			break;
		}

	}

}
