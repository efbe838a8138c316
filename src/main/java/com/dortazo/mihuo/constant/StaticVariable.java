/*
 * Holds app-wide mutable state in static fields: the device id, navigation flags, URLs and lists
 * filled at runtime, plus fixed market channel codes. The fields are static and unsynchronized, so
 * every reader sees whatever the last writer stored.
 */
package com.dortazo.mihuo.constant;

import com.dortazo.mihuo.model.AiqiyiAccountInfo;
import com.dortazo.mihuo.update.MyService;

import java.util.List;

public class StaticVariable {
	/**
	 * 应用市场标识
	 */
	public static final int PE_YYB = 2;//应用宝
	public static final int PE_WDJ = 3;//豌豆荚
	public static final int PE_91 = 4;//91助手
	public static final int PE_BD = 5;//百度
	public static final int PE_AZ = 6;//安智
	public static final int PE_360 = 7;//360
	public static final int PE_XIAOMI = 8;//小米
	/**
	 * Has the same value as PE_YYB, 2, but as a string.
	 */
	public static final String  NOW_PLATFORM= "2";//当前渠道为应用宝
			
	/**
	 * UserIsLoading sends this as its deviceId parameter, so it needs a value before that class is
	 * constructed.
	 */
	public static String DEVICE_ID;// 设备号
	
	public static boolean canChooseFragment = false;// 为true可点击换主页
	public static boolean canChooseSecondFragment = false;// 为true可点击换视频页
	
	public static int chooseItem = 0; // 上次所点击的按钮  
	
	public static String loginType = ""; //第三方登陆的平台 开始为空
	
	public static MyService myService = null;

	public static String voiceLimit;

	public static int fragmentType;

	/**
	 * 帮助页面地址
	 */
	public static String helpUrl;

	public static String webShareUrl;
	
	/**
	 * 圈子部分接口标识
	 */
	public static boolean isRefreshGroup = false;
	
	/**
	 * 爱奇艺列表
	 */
	public static List<AiqiyiAccountInfo> aiqiyiList;
	
	/**
	 * true为能滑动查看头像
	 */
	public static boolean isTouchGallery = true;
	
	public static String groupPraisesLimit;
	
	/**
	 * 圈子详情能否删除标识
	 */
	public static boolean canDelete = false;
	
	/**
	 * 免责声明地址
	 */
	public static String disclaimerUrl;
	
	/**
	 * 用户协议地址
	 */
	public static String userAgreementUrl;
	
	/**
	 * 首页视频标识符
	 */
	public static String homePageVideo;
}
