package com.dortazo.framework.net;

/**
 * define all API names.
 * you should add your API reference
 * in these lines.
 * 
 * the service has three segments:
 * 		1. server address.
 * 		2. function appendix.
 * 		3. communication address.
 * 
 * 	in this file, you have to implement #2.
 *
 */
public class ServerApiConfig {

	/** 服务器地址 **/
	  public  static  String DOWN_LINK;

	public static final String SERVER_URL = System.getProperty("mihuo.server", "http://203.0.113.10/miyu/index.php/");
	/** 微信、微博开放平台接口地址 **/
	public static final String WECHAT_API_URL = System.getProperty("mihuo.wechat.api", "https://api.weixin.qq.com/");
	public static final String WEIBO_API_URL = System.getProperty("mihuo.weibo.api", "https://api.weibo.com/");
	public static final String UPLOAD= SERVER_URL + "common/upload";
	 
	/** 账号模块 **/
	public static final String LOGIN = "account/login";//p  登录
	public static final String RE_LOGIN = "account/relogin";//p  登录
	public static final String REGISTER = "account/register";//p  注册
	public static final String RETRIEVEPASSWORD = "account/retrievePassword";//p  找回密码
	
	/** 个人信息模块 **/
	public static final String MODINFO = "c_client/modInfo";//p  修改个人信息
	public static final String SIGNIN = "c_client/signIn";//p  签到
	public static final String GET_FRIENDS = "c_client/getFriends";//p  
	
	/** 嗨群 **/
	public static final String PRAISE_POST= "post/praise";//  点赞
	public static final String GET_GROUPLIST = "group/groupList";//  嗨群列表
	public static final String GET_GROUPALLINFO = "group/groupAllInfo";//  嗨群全部信息
	public static final String GET_POSTINFO = "group/getPostInfo";//  获取帖子信息
	
	/** 评论模块 **/
	public static final String ZAN_COMMENT= "c_client/praiseComment";//p  评论点赞
	public static final String CAI_COMMENT = "c_client/criticizeComment";//p  评论吐槽
	public static final String PUBLICK_COMMENT = "c_client/publishComment";//p  评论
	
	/** 回复模块 **/
	public static final String ZAN_REPLAY= "c_client/praiseComment";//p  回复点赞
	public static final String CAI_REPLAY = "c_client/criticizeReply";//p  回复吐槽
	public static final String PUBLICK_REPLAY = "c_client/publishReply"; //p 回复评论
	
	
	/** 视频模块 **/
	public static final String VIDEO_TAB= "video/videoTab";//p  视频选项卡
	public static final String VIDEO_LIST = "video/videoList";//p   视频列表
	public static final String VIDEO_BASEINFO = "video/videoBaseInfo"; //p 视频基本信息
	public static final String VIDEO_ALLINFO = "video/videoAllInfo";//p 视频全部信息
	public static final String VIDEO_PLAY = "video/play";//p 视频播放
	public static final String PRAISE_VIDEO = "video/praise";//p 视频点赞
	public static final String PROMOTED_VIDEO = "video/promotedVideo";//p 视频爆料
	
	/** 嗨趣列表模块 **/
	public static final String POST_ALLINFO= "post/postAllInfo";//  获取嗨趣的全部信息
	public static final String POST_LIST= "post/postList";//
	public static final String PROMOTE_POST= "post/promotedPost";// 爆料
	public static final String HOT_POSTLIST = "post/hotPostList";//             热门列表
	public static final String PERFECT_POSTLIST = "post/perfectPostList";//     推荐列表
	public static final String POST_BASEINFO = "post/postBaseInfo";//          获取爆料结果
	public static final String KEY_SEARCH_POST = "post/getSearchPost";//        搜索关键字的帖子
	public static final String STARS_LIST = "post/getStarsList";//              获取星级列表
	public static final String GET_PROMOTEDPOST = "post/promotedPost";//        爆料
	public static final String GET_MARQUEE = "post/getMarquee";//        		  跑马灯
	public static final String	CONSTELLATION_TAB = "post/constellationTab";//   星座信息
	public static final String	GET_ACTIVITY = "post/getActivity";//   		 红彤消息
	
	/**爆料详情**/
	public static final String BBS_INFO = "group/groupBaseInfo";//  帖子详情
	public static final String  PUBLISH_POST = "c_client/publishPost";    //发布帖子
	
	/** 评论回复详情模块 **/
	public static final String GET_COMMEN_INFO = "comment/commentBaseInfo";// 评论详情
	public static final String GET_COMMENTLIST = "comment/getCommentList";//获取评论列表
	public static final String REPLAY_INFO = "reply/replyBaseInfo";// 回复详情
	public static final String REPLAY_LIST = "reply/getReplyList";//获取回复列表
	public static final String GET_RECOMMENDLIST = "comment/getRecommendList"; 	//评论回复推荐列表
	
	/**私信模块**/
	public static final String  SETREAD_RELATION= "message/setRelationMsgRead";    //设置私信已读
	public static final String  GET_RelationMsg= "message/getRelationMsg";         //获取私信
	public static final String  DELETE_RELATION = "message/deleteRelationMsg";    //删除私信
	public static final String  GET_CONSTELLATION = "message/constellation";    //获取星座消息
	
	
	/**系统消息**/
	public static final String  DELETE_SYSTEMMSG = "message/deleteSystemMsg";    //删除系统消息
	public static final String  SETREAD_SYSTEMMSG = "message/setSystemMsgRead";    //  设置系统消息已读
	
	/**意见反馈 */
	public static final String  FEEDBACK= "feedback/submitFeedback";
	
	/**搜索**/
	public static final String  GET_SEARCHRESULT= "search/getSearchResult";       //获取搜索结果
	public static final String  GET_SEARCHCKKEY= "search/getSearchKey";           //获取热门关键字
	
	/**申请建群**/
	public static final String  CREATE_GROUP= "c_client/createGroup";             //申请建群
	
	/**hotpost***/
	public static final String  GET_POSTLIST= "post/postList";
	public static final String  GET_POSTBASEINFO= "post/postBaseInfo";
	
	
	public static final String  GET_OTHER_NUMBERINFO= "common/getNumberInfo";//  进去他人的个人资料页面获取资料
	public static final String  GET_NUMBERINFO= "c_client/getNumberInfo";//  获取自己的个人资料
	public static final String  FOCUS_OP= "c_client/focusOP";// 从非关注的地方关注
	public static final String  MOD_GROUPINFO= "c_client/modGroupInfo";// 申请建群第二页
	public static final String  SHARE_TIMES= "common/share";// 传递分享平台，是否成功和id
	/*** 备案模块***/
	public static final String GET_RECORD = "common/getRecord";	//获取备案	
	
	/*** 版本模块 ***/
	public static final String CONFIG_TXT= "appconfig/checkConfig"; // 检测版本 
	
	/*** 赞模块 ***/
	public static final String	GET_OTHER_GROUPINFO= "common/getOtherGroupInfo"; // 用户详情
	public static final String	FOCUS_GROUP= "c_client/focusGroupOP"; // 关注与取消关注
	public static final String	PRAISE_GROUP= "c_client/praiseGroup";  // 点赞
	
	/*** 收藏模块 ***/
	public static final String	COLLECTION_POST_OP= "c_client/collectionPostOP";  //帖子收藏
	public static final String	COLLECTION_TOPIC_OP= "c_client/collectionTopicOP";  //吧名收藏
	public static final String	COLLECTION_VIDEO= "c_client/collectionVideoOP"; //  视频收藏
	public static final String	DEL_COLLECTION= "c_client/batchDelCollection"; //  批量删除收藏
	public static final String	SEARCH_COLLEATION= "c_client/searchCollection"; //  查询收藏
	public static final String	DOWN_RECORD= "expression/downloadExpression"; //  下载记录
	
	/*** 表情操作类型 ***/
	public static final String OPTYPE="1";
	public static final String CANCLE_OPTYPE="2";
	

	/***** 关注*********/
	public static final String SET_FOCUS = "c_client/focusOP";   			//点赞&关注
	public static final String SET_ISFOCUSED = "c_client/isFocused";		//用户是否被关注
	public static final String IS_FOCUSED = "c_client/isFocused";		//用户是否被关注
	
	/*******屏蔽*********/	
	public static final String SET_IGNORE_LIST = "c_client/ignoreListOP";	//将好友放入忽略列表
	
	/*******拉黑*********/
	public static final String SET_BLACKLIST = "c_client/blacklistOP";	//将好友添加到黑名单
	
	/******表情*********/

	public static final String GET_EXPRESSIONS = "expression/getExpressions";		//获取歪表情
	public static final String GET_EXPRESSIONSFROMID = "expression/getExpression";	//获取歪表情
	
	/******举报*********/
	
	public static final String SET_REPORT = "c_client/report";							//举报
	
	/******个人资料*********/
	public static final String GET_FOCUS = "c_client/getFocus";							//获取我的关注列表
	public static final String GETFANS = "c_client/getFans";							//获取我的粉丝列表
	
	public static final String	DISMISSGROUP= "c_client/dismissGroup";     				// 解散群
	
	/******语音设置*********/
	public static final String	ADD_VOICE= "voice/addVoice";					//添加录音
	public static final String	GET_VOICESTATUS= "voice/getVoiceStatus";		//获取录音状态
	
	/******获取其它信息*********/
	public static final String	OTHERBASEINFO= "common/getOtherBaseInfo";			//获取用户的基本信息
	public static final String	GET_MOBILECODE= "common/getMobileCode";				//获取手机验证码
	public static final String	GET_AQIYIACCOUNT= "common/getIQiYiAccounts";		//获取爱奇艺VIP帐号
	public static final String	GET_RANKING= "common/getRanking"; 					 //获取排行榜
	
	/*****充值信息********/
	public static final String GOODS_LIST = "goods/goodsList";
	public static final String GOODS_ACCESS = "goods/access";
	/*****老板信息*******/
	public static final String GUESTHOSTINFO = "guestHost/guestHostInfo";
	public static final String GUESTHOST_ACCESS = "guestHost/access";
	
	/*****获取后台服务器的常量*********/
	public static final String GET_CONTANTS= "appconfig/getConstants";
}
