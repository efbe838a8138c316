package com.dortazo.mihuo.cutominterface;

//自定义弹幕handler
public interface IDanMuListenner {
	//响应接口
	public void danMuResponse(int type ,int uid);
}
