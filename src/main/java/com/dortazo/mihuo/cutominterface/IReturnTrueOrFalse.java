package com.dortazo.mihuo.cutominterface;

//返回真或者假的事件
public interface IReturnTrueOrFalse {
	//响应接口
	public void returnBoolean(boolean bTrueOrFalse);
}
