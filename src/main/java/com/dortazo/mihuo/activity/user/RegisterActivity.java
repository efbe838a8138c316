/*
 * Drives the phone-number sign-up screen: the user enters an 11-digit number, requests an SMS
 * code, types a 6-digit password and the code, then submits. onClick dispatches every tap. getMesg
 * asks the server for a code, stores the returned value in mobile_code and starts the waitCode
 * countdown. The register button compares the typed code with that stored value before register
 * posts the account. Shared state is the countdown counter time, its timer, the number captured in
 * username and the agreement flag isRead, while social-login taps go to ThridLogin, whose results
 * come back through onActivityResult.
 */
package com.dortazo.mihuo.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.ThridLogin;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */

public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Checkbox image for the user agreement; its picture is swapped in step with isRead on each
     * tap.
     */
    private ImageView is_read;
    /**
     * 标记协议的勾是否被选中
     */
    private boolean isRead = true;
    /**
     * 标题
     */
    private InitUserTitle title;
    /**
     * 第三方登录的类
     */
    private ThridLogin thridLogin;
    /**
     * 新浪微博
     */
    private ImageView sina;
    /**
     * 微信
     */
    private ImageView wechat;
    /**
     * qq
     */
    private ImageView qq;
    /**
     * 输入手机号
     */
    private EditText telephone_number;
    /**
     * 输入密码
     */
    private EditText pwd_number;
    /**
     * 提示手机号码
     */
    private TextView register_telephone_notice;
    /**
     * Link text that opens the user agreement page in UserAgreementActivity.
     */
    private TextView user_agreement;
    /**
     * 提示密码状态
     */
    private TextView register_pwd_notice;
    /**
     * 输入验证码
     */
    private EditText verification_code;
    /**
     * 获取验证码
     */
    private Button verification;
    /**
     * 注册
     */
    private Button register_btn;

    /**
     * Seconds left in the resend countdown; 60 means no countdown is running, and it is the only
     * value at which getMesg sends a request.
     */
    private int time = 60;
    /**
     * Timer driving the countdown, kept so a restart or onDestroy can cancel it.
     */
    private Timer timer;
    /**
     * Phone number captured when a code is requested; register sends this value, not a fresh read
     * of the input field.
     */
    private String username = "";
    /**
     * Channel selectors passed to ThridLogin.login by the three social-login icons.
     */
    private final int WEIBO = 0;
    private final int WEIXIN = 1;
    private final int QQ = 2;
    /**
     * Code returned by the server; it stays empty until a reply carries mobile_code, and the
     * register button will not proceed while it is empty.
     */
    private String mobile_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();

        ServerApi.init(this);
    }

    private void initView() {
        CloseActivityClass.addActivity(RegisterActivity.this);
        thridLogin = new ThridLogin();
        title = InitUserTitle.getInstance();
        title.initTitle(this, "注册");
        InitUserTitle.getInstance().title_right.setText("先逛逛");
        title.user_middleicon.setImageResource(R.drawable.btn_null);
        title.title_right.setOnClickListener(this);
        title.ll_back.setOnClickListener(this);
        telephone_number = (EditText) findViewById(R.id.telephone_number);
        pwd_number = (EditText) findViewById(R.id.pwd_number);
        register_telephone_notice = (TextView) findViewById(R.id.register_telephone_notice);
        user_agreement = (TextView) findViewById(R.id.user_agreement);
        user_agreement.setOnClickListener(this);
        register_pwd_notice = (TextView) findViewById(R.id.register_pwd_notice);
        verification_code = (EditText) findViewById(R.id.verification_code);
        is_read = (ImageView) findViewById(R.id.is_read);
        is_read.setOnClickListener(this);
        verification = (Button) findViewById(R.id.verification);
        verification.setOnClickListener(this);
        register_btn = (Button) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);
        sina = (ImageView) findViewById(R.id.sina);
        sina.setOnClickListener(this);
        wechat = (ImageView) findViewById(R.id.wechat);
        wechat.setOnClickListener(this);
        qq = (ImageView) findViewById(R.id.qq);
        qq.setOnClickListener(this);

        // The phone notice is hidden while the field has focus. On leaving the field it is shown
        // unless exactly 11 characters were entered, so 10 digits leave the notice visible.
        telephone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_telephone_notice.setVisibility(View.INVISIBLE);
                } else {
                    if (telephone_number.getText().length() != 11) {
                        register_telephone_notice.setVisibility(View.VISIBLE);
                    } else {
                        register_telephone_notice.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Same rule for the password, with a required length of exactly 6.
        pwd_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_pwd_notice.setVisibility(View.INVISIBLE);
                } else {
                    if (pwd_number.getText().length() != 6) {
                        register_pwd_notice.setVisibility(View.VISIBLE);
                    } else {
                        register_pwd_notice.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verification:
                // The number is captured only at this moment, so an edit made after requesting a
                // code is not seen by register unless a new code is requested.
                username = telephone_number.getText().toString();
                if (username.length() != 11) {
                    register_telephone_notice.setVisibility(View.VISIBLE);
                } else {
                    register_telephone_notice.setVisibility(View.INVISIBLE);
                    // Only an 11-character number reaches the server request.
                    getMesg();
                }
                break;
            case R.id.is_read:
                // Toggles between the unchecked image (btn_gray1) and the checked image
                // (register_isread). The flag starts true, so agreement counts as accepted until
                // the first tap.
                if (isRead) {
                    is_read.setImageDrawable(getResources().getDrawable(
                            R.drawable.btn_gray1));
                    isRead = false;
                } else {
                    is_read.setImageDrawable(getResources().getDrawable(
                            R.drawable.register_isread));
                    isRead = true;
                }
                break;
            // 用户协议
            case R.id.user_agreement:
                Intent mIntent = new Intent();
                mIntent.putExtra("url", StaticVariable.userAgreementUrl);
                mIntent.setClass(this, UserAgreementActivity.class);
                startActivity(mIntent);
                break;
            // Checks run in a fixed order and stop at the first failure: phone length, password
            // length, code fetched, code matches, agreement accepted. For example, a correct code
            // with the agreement unticked shows "您还没同意用户协议" and sends nothing.
            case R.id.register_btn:
                String pwd = pwd_number.getText().toString();
                String verification = verification_code.getText().toString();
                if (telephone_number.getText().length() != 11) {
                    register_telephone_notice.setVisibility(View.VISIBLE);
                } else if (pwd_number.getText().length() != 6) {
                    register_pwd_notice.setVisibility(View.VISIBLE);
                } else {
                    if (mobile_code.equals(""))
                        Toast.makeText(getApplicationContext(), "您还未获取验证码", 1)
                                .show();
                    else {
                        // Plain string comparison between the typed code and the value the server
                        // returned in getMesg.
                        if (verification.equals(mobile_code)) {
                            if (isRead)
                                register(username, pwd);
                            else
                                Toast.makeText(this, "您还没同意用户协议", Toast.LENGTH_SHORT)
                                        .show();
                        } else {
                            Toast.makeText(getApplicationContext(), "验证码不正确", 1)
                                    .show();
                        }
                    }
                }
                break;
            case R.id.qq:
                thridLogin.login(this, QQ);
                break;
            case R.id.wechat:
                thridLogin.login(this, WEIXIN);
                break;
            case R.id.sina:
                thridLogin.login(this, WEIBO);
                break;
            // Back arrow in the shared title bar closes this screen.
            case R.id.ll_back:
                finish();
                break;
            case R.id.user_right:
                Intent intent = new Intent(this, MiYuActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts accountId, password and client "1" to account/register. The result is handled only in
     * the callback, and a null message is ignored.
     */
    private void register(String username, String password) {
        ServerApi.init(this);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountId", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("client", "1"));

        ServerApi.request("account/register", params, null,
                new ServerApi.IApiMessageHandler() {

                    @Override
                    public void handleMessage(ApiMessage message, Object cbData) {
                        if (message != null) {
                            // A non-zero errCode shows the server's own message and leaves the
                            // user on this screen.
                            if (message.errCode != 0)
                                Toast.makeText(getApplicationContext(),
                                        message.errMessage, 1).show();
                            else {
                                try {
                                    // On success the userData object is loaded into MySelfInfo and
                                    // canChooseFragment is set before MiYuActivity is opened, so
                                    // the next screen finds the user already filled in.
                                    JSONObject userData = message.data
                                            .getJSONObject("userData");

                                    // 解析userData中的数据
                                    MySelfInfo.getInstance().loadData(userData);

                                    // 设置登陆成功后页面可以跳转
                                    StaticVariable.canChooseFragment = true;
                                    Intent intent = new Intent(
                                            RegisterActivity.this,
                                            MiYuActivity.class);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This toast sits outside the try block, so it appears even when
                                // userData cannot be parsed and no navigation happens.
                                Toast.makeText(getApplicationContext(), "注册成功",
                                        1).show();
                            }
                        }
                    }
                });

    }

    /**
     * 获取验证码
     */

    public void getMesg() {
        // While a countdown runs, time is below 60, so taps during it send nothing and start no
        // second timer.
        if (time == 60) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", username));
            params.add(new BasicNameValuePair("type", "1"));
            ServerApi.request("common/getMobileCode", params, null,
                    new ServerApi.IApiMessageHandler() {

                        @Override
                        public void handleMessage(ApiMessage message,
                                                  Object cbData) {
                            if (message != null) {
                                try {
                                    // If the reply has no mobile_code, the exception is printed
                                    // and mobile_code keeps its previous value, which is empty on
                                    // the first request.
                                    mobile_code = message.data
                                            .getString("mobile_code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.v(
                                        "",
                                        String.format(
                                                "errCode: %d errMsg: %s",
                                                message.errCode,
                                                message.errMessage));
                            }
                        }
                    });
            // The countdown starts as soon as the request is issued, without waiting for the reply
            // or checking whether it succeeded.
            waitCode();
        }
    }

    /**
     * 设置获取验证码的可点击性
     */
    public void waitCode() {
        // Cancels any earlier timer so two tasks never decrement time at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 1 s, then one tick every second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time--;
                // TimerTask runs on the timer's background thread, so label changes are posted to
                // the UI thread through a view's message queue.
                telephone_number.post(new Runnable() {
                    @Override
                    public void run() {
                        verification.setText("重新获取(" + time + ")");
                        verification.setClickable(false);
                    }
                });
                // After 61 ticks time reaches -1. The re-enable runnable is posted after that
                // tick's label update, so the last text shown is "重新获取" with the button clickable,
                // and resetting time to 60 lets getMesg send again.
                if (time < 0) {
                    telephone_number.post(new Runnable() {
                        @Override
                        public void run() {
                            verification.setClickable(true);
                            verification.setText("重新获取");
                        }
                    });
                    time = 60;
                    cancel();
                }
            }
        }, 1 * 1000, 1 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks post to this screen's views after it is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ThridLogin so a social login started from onClick can
        // finish.
        thridLogin.callBack(requestCode, resultCode, data);
    }
}
