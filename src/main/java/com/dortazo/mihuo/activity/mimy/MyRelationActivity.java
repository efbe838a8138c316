/*
 * Shows three relation lists as fragments stacked in one FrameLayout, with a tab row that picks
 * which one is visible. onCreate looks up the views and any fragments the fragment manager already
 * holds, sets up the title bar, then opens tab 0. Each tab click calls setTabSellection, which
 * hides every fragment created so far and then adds or shows the chosen one in one transaction,
 * and recolors the tab labels and underlines. The three fragment fields are the shared state: null
 * means not yet added, so each fragment is added once per fragment manager.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.InitUserTitle;

public class MyRelationActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Tab indices passed to setTabSellection and matched by its switch cases; onCreate opens the
	 * first tab with the literal 0, which equals MALONE.
	 */
	public final int MALONE=0;
	public final int ATTENTION=1;
	public final int FANS=2;
	private LinearLayout liner_myMalone,liner_myAttention,liner_myFans;
	private TextView text_malone,below_malone,text_attention,below_attention,text_fans,below_fans;
	private FrameLayout fragment_myRelation;
	private MyMaloneFragment myMaloneFragment;
	private MyAttentionFragment myAttentionFragment;
	private MyFansFragment myFansFragment;
	private FragmentManager manager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrelation);
		
		findView();
		initView();
		
		setTabSellection(0);
		
	}


	/**
	 * Must run before setTabSellection, because it assigns manager. Looking fragments up by their
	 * class-name tag picks up instances the fragment manager restored after recreation, so
	 * setTabSellection shows them instead of adding more; on a fresh start all three stay null.
	 */
	public void findView()
	{
		manager=getSupportFragmentManager();
		myMaloneFragment=(MyMaloneFragment) manager.findFragmentByTag(MyMaloneFragment.class.getName());
		myAttentionFragment=(MyAttentionFragment) manager.findFragmentByTag(MyAttentionFragment.class.getName());
		myFansFragment=(MyFansFragment) manager.findFragmentByTag(MyFansFragment.class.getName());
		
		fragment_myRelation=(FrameLayout) findViewById(R.id.fragment_myRelation);
		
		liner_myMalone=(LinearLayout) findViewById(R.id.liner_myMalone);
		liner_myMalone.setOnClickListener(this);
		
		liner_myAttention=(LinearLayout) findViewById(R.id.liner_myAttention);
		liner_myAttention.setOnClickListener(this);
		
		liner_myFans=(LinearLayout) findViewById(R.id.liner_myFans);
		liner_myFans.setOnClickListener(this);
		
		text_malone=(TextView) findViewById(R.id.text_malone);
		below_malone=(TextView) findViewById(R.id.below_malone);
		
		text_attention=(TextView) findViewById(R.id.text_attention);
		below_attention=(TextView) findViewById(R.id.below_attention);
		
		text_fans=(TextView) findViewById(R.id.text_fans);
		below_fans=(TextView) findViewById(R.id.below_fans);
		
		
	}
	
	public void initView()
	{
		// initTitle is called with this activity before ll_back and title_righticon are read from
		// the same InitUserTitle singleton, and clicks on both go to onClick below.
		InitUserTitle.getInstance().initTitle(this, "我的关系");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		InitUserTitle.getInstance().title_righticon.setImageDrawable(getResources().getDrawable(R.drawable.my_blacklist));
		InitUserTitle.getInstance().title_righticon.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_righticon:
			Intent intent=new Intent(this,MyblackLisyActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.liner_myMalone:
			setTabSellection(MALONE);
			// The chosen tab gets red text and a visible underline; the other two get grey text
			// and INVISIBLE underlines, which keep their layout space so the tab row does not
			// shift.
			text_malone.setTextColor(getResources().getColor(R.color.red));
			below_malone.setVisibility(View.VISIBLE);
			
			text_attention.setTextColor(getResources().getColor(R.color.grey_right));
			text_fans.setTextColor(getResources().getColor(R.color.grey_right));
			below_attention.setVisibility(View.INVISIBLE);
			below_fans.setVisibility(View.INVISIBLE);
			break;
		case R.id.liner_myAttention:
			setTabSellection(ATTENTION);
			text_malone.setTextColor(getResources().getColor(R.color.grey_right));
			below_malone.setVisibility(View.INVISIBLE);
			
			text_attention.setTextColor(getResources().getColor(R.color.red));
			text_fans.setTextColor(getResources().getColor(R.color.grey_right));
			below_attention.setVisibility(View.VISIBLE);
			below_fans.setVisibility(View.INVISIBLE);
			break;
		case R.id.liner_myFans:
			setTabSellection(FANS);
			text_malone.setTextColor(getResources().getColor(R.color.grey_right));
			below_malone.setVisibility(View.INVISIBLE);
			
			text_attention.setTextColor(getResources().getColor(R.color.grey_right));
			text_fans.setTextColor(getResources().getColor(R.color.red));
			below_attention.setVisibility(View.INVISIBLE);
			below_fans.setVisibility(View.VISIBLE);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Builds one transaction that hides every fragment created so far, then adds the chosen one
	 * under its class-name tag if its field is null, or shows it otherwise. For example, the first
	 * click on ATTENTION hides the malone fragment and adds a new attention fragment; a later
	 * click on MALONE hides both and shows the existing malone fragment. An index other than 0, 1
	 * or 2 only hides.
	 */
	public void setTabSellection(int index) {
		FragmentTransaction transaction=manager.beginTransaction();
		
		hideFragments(transaction);
		
		switch (index) {
		case MALONE:
			if (myMaloneFragment == null) {
				myMaloneFragment = new MyMaloneFragment();
				transaction.add(R.id.fragment_myRelation, myMaloneFragment, MyMaloneFragment.class.getName());
			} else {
				transaction.show(myMaloneFragment);
			}
			break;
		case ATTENTION:
			if (myAttentionFragment == null) {
				myAttentionFragment = new MyAttentionFragment();
				transaction.add(R.id.fragment_myRelation, myAttentionFragment, MyAttentionFragment.class.getName());
			} else {
				transaction.show(myAttentionFragment);
			}
			break;
		case FANS:
			if (myFansFragment == null) {
				myFansFragment = new MyFansFragment();
				transaction.add(R.id.fragment_myRelation, myFansFragment, MyFansFragment.class.getName());
			} else {
				transaction.show(myFansFragment);
			}
			break;
		default:
			break;
		}
		// commit schedules the transaction instead of running it at once, so the visible fragment
		// changes after this method returns.
		transaction.commit();
	}
	
	/**
	 * Hides only fragments already created; a null field means that fragment was never added, so
	 * there is nothing to hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (myMaloneFragment != null) {
			transaction.hide(myMaloneFragment);
		}
		if (myAttentionFragment != null) {
			transaction.hide(myAttentionFragment);
		}
		if (myFansFragment != null) {
			transaction.hide(myFansFragment);
		}
	}
}
