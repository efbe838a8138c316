package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;

/**
 * 系统消息
 */
public class NoticeActivity extends Activity {

}
