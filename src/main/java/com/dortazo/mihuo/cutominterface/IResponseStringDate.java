package com.dortazo.mihuo.cutominterface;

//返回String类型的接口
public interface IResponseStringDate {
	//响应接口
	public void getStringResponse(String strResponse);

}
