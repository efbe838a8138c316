package com.dortazo.mihuo.cutominterface;

import android.view.View;

//两个view返回点击事件的接口
public interface IResponseTwoView {
	//响应接口
	public void reponseView(View smallView,View bigView);
}
