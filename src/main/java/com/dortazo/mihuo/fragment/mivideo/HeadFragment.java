/*
 * Base fragment that holds a click listener for subclasses to attach to their views, and an
 * abstract method that resets the header.
 */
package com.dortazo.mihuo.fragment.mivideo;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class HeadFragment extends Fragment {

  protected View.OnClickListener onclick;

  public void setOnclick(View.OnClickListener onclick) {
    this.onclick = onclick;
  }

  /**
   * 重置header
   */
  public abstract void resetColor();
}
