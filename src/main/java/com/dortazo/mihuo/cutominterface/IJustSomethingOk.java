package com.dortazo.mihuo.cutominterface;

//判断是否成功的回调接口
public interface IJustSomethingOk {
	//响应接口
	public void responseOk();
}
