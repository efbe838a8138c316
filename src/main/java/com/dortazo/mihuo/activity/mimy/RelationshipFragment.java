/*
 * Empty Fragment subclass with no views, state or behavior of its own.
 */
package com.dortazo.mihuo.activity.mimy;

import android.support.v4.app.Fragment;

public class RelationshipFragment extends Fragment {

}
