package com.dortazo.mihuo.activity.user;

import com.dortazo.mihuo.activity.mimy.WebActivity;

/**
 * 用户协议、商品等网页（extra "url"）
 */
public class UserAgreementActivity extends WebActivity {
}
