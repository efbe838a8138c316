/*
 * Contract a parent uses to drive select-all, delete, cancel and delete-mode display on each
 * message fragment.
 */
package com.dortazo.mihuo.message;

import android.support.v4.app.Fragment;

public abstract class MessageBaseFragment extends Fragment{
	public abstract void seleteAllOrCancle(boolean selete);
	public abstract void delete();
	public abstract void cancle();
	public abstract void show(boolean show);
}
