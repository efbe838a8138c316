/*
 * Shows a title bar with a back button and one button that starts ChageHaimiPassWordActivity in
 * "set" mode and then closes this screen.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.InitUserTitle;

public class MyPassWordActivity extends Activity implements View.OnClickListener {

    private Button btn_openPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypassword);
        findView();
        initView();
    }

    public void findView() {
        btn_openPassword = (Button) findViewById(R.id.btn_openPassword);
    }

    public void initView() {
        // initTitle runs first, and ll_back is then read from the same shared title instance to
        // attach the back handler.
        InitUserTitle.getInstance().initTitle(this, "嗨密码");
        InitUserTitle.getInstance().ll_back.setOnClickListener(this);
        btn_openPassword.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_openPassword:
                Intent intent = new Intent(this, ChageHaimiPassWordActivity.class);
                intent.putExtra("type", "set");
                startActivity(intent);
                // Finishing here means that pressing back on the password screen does not return
                // to this one.
                finish();
                break;
        }
    }
}
