package com.dortazo.mihuo.cutominterface;

import android.view.View;

//评论管理返回view
public interface ICommentResponseView {
	/**
	 * 点赞点踩
	 * @param v
	 */
    public void reponseClickView(View v);
    /**
     * 回复
     * @param v
     */
    public void reponseHuiFuView(View v);
    /**
     * 显示
     * @param v
     */
    public void reponseShowView(View v);

}
