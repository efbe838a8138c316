/*
 * Holds the app's shared constants: storage paths built from external storage when the class
 * loads, and fixed codes, most of them strings, for refresh targets, platforms, post and video
 * modes, gift lists and share page paths.
 */
package com.dortazo.mihuo.constant;

import android.os.Environment;

import java.io.File;

public class Constant {
	
	// 应用路径
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "蜜活";
	// 应用保存的图片的路径
	public static final String DIR_IMAGE = APP_PATH + File.separator + "image";
	//存放播放语音文件
	public static final String DIR_VOICE = APP_PATH + File.separator + "voice";
	//默认分享链接
	public static final String DEFAULT_SHARED_URL= "http://www.baidu.com";
	
	public static final String SHOW_NAME = "0";
	public static final String HIDE_NAME = "1";

	/**
	 * 刷新标识
	 */
	public static final int NO_REFRESH =100;// 不刷新
	/**
	 * The refresh flags run from 100 to 103, and NO_REFRESH is the only one that names no page to
	 * reload.
	 */
	public static final int REFRESH_OFFICIAL =101;// 官方贴子页面
	public static final int REFRESH_DAKA =102;// 打卡王页面
	public static final int REFRESH_FRIEND =103;// 蜜友页面

	/**
	 * 版本更新
	 */
	public static final String CLIENT_TYPE_ANDROID = "1";// 安卓平台
	public static final String CLIENT_TYPE_IOS = "2";// ios平台
	
	// 帖子查看方式
	public static final String POST_OFFICIAL = "1";// 查看官方贴
	/**
	 * The post viewing modes use 1 to 5, and POST_DEFAULT, POST_FAMOUS and POST_MIFRIENDS below
	 * reuse 1 to 3, so a bare value only has meaning together with the field it fills.
	 */
	public static final String POST_PERFECT = "2";// 完美秀场
	public static final String POST_HOT = "3";// 最新发现
	public static final String POST_CONSTELLATION = "4";// 查看星座贴
	public static final String POST_GROUP = "5";// 查看圈子贴
	
	// 官方贴拥有者
	public static final String OFFICIAL_POST_OWNER = "0";// 官方贴为0
	// 分享的平台标识
	public static final String PLATFORM_TYPE_SELF = "1"; //自己的平台
	/**
	 * The platform codes run from 1 to 4, with 1 for the app's own platform.
	 */
	public static final String PLATFORM_TYPE_WX = "2";  // 微信
	public static final String PLATFORM_TYPE_QQ = "3"; //qq
	public static final String PLATFORM_TYPE_WEIBO = "4"; //微博
	// 视频来源
	public static final String VIDEO_SOURCE_YK = "1";
	/**
	 * The video source and video rank codes both start at 1, so the two sets overlap just as the
	 * post codes do.
	 */
	public static final String VIDEO_SOURCE_AQY = "2";
	public static final String VIDEO_SOURCE_TX = "3";
	
	// 视频排行
	public static final String VIDEO_RANK_DEFAULT = "1"; // 默认排行榜
	public static final String VIDEO_RANK_HOT = "2"; // 热搜排行榜
	public static final String VIDEO_RANK_ACTIVE = "3"; // 感动排行榜
	
	// 婚姻状态
	public static final String MARITAL_UNMARRIED = "0";// 单身
	public static final String MARITAL_MARRIED = "1";// 结婚
	public static final String MARITAL_GRIL = "2";
	public static final String MARITAL_LESBIAN = "3";
	// 发布贴子来源
	public static final String POST_SOURCE_STSTEM = "1";// 系统发布
	public static final String POST_SOURCE_STAR = "2";// 明星发布
	public static final String POST_SOURCE_FRIEND = "3";// 蜜友发布
	// 蜜圈列表
	public static final String POST_DEFAULT = "1";// 热门蜜圈
	public static final String POST_FAMOUS = "2";// 知名蜜圈
	public static final String POST_MIFRIENDS = "3";// 蜜友
	
	/**
	 * 礼包
	 */
	//推荐默认的查询包的数目	
	public static final String PRODUCT_RECOMMENDED_NUM = "20";
	//推荐默认的查询包的起始位置
	public static final String PRODUCT_RECOMMENDED_STARTINDEX = "0";
	//推荐类型
	public static final String PRODUCT_RECOMMENDED_TYPES="1";
	// 周榜
	public static final String PRODUCT_LISTONE_TYPES="2";
	//月榜
	public static final String PRODUCT_LISTTWO_TYPES="3";
	
	//分享页面地址
	//帖子分享地址
	public static final String SHARED_USERPOST="userPost.html?postId=";
	/**
	 * Each share path ends with its query key and '=', ready for an id to be appended:
	 * SHARED_GROUP followed by 42 reads group.html?groupId=42.
	 */
	public static final String SHARED_GROUP="group.html?groupId=";
	public static final String SHARED_STARPOST="starPost.html?postId=";
	public static final String SHARED_SYSTEMPOST="systemPost.html?postId=";
	public static final String SHARED_VIDEO="video.html?videoId=";
	//表情分享地址
	public static final String SHARED_EXPRESSION="expression.html?expressionId=";
	//星座分享地址
	public static final String SHARED_CONSTELLATION="constellationPost.html?postId=";
}
