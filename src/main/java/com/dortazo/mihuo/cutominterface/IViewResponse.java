/*
 * Callback interface that hands a single clicked View back to its listener.
 */
package com.dortazo.mihuo.cutominterface;

import android.view.View;

//view点击事件
public interface IViewResponse {
	public void reponseView(View v);
}
