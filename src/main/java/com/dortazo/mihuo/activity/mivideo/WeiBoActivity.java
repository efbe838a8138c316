/*
 * Reuses WebActivity unchanged except for the extra key that holds the address.
 */
package com.dortazo.mihuo.activity.mivideo;

import com.dortazo.mihuo.activity.mimy.WebActivity;

/**
 * 主持人、嘉宾的微博页（extra "weibourl"）
 */
public class WeiBoActivity extends WebActivity {

	@Override
	protected String getUrlKey() {
		return "weibourl";
	}
}
