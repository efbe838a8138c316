/*
 * Adds nothing to Fragment; MessageActivity uses it as pager page 1.
 */
package com.dortazo.mihuo.activity.mimy;

import android.support.v4.app.Fragment;

public class ManGodFragment extends Fragment {

}
