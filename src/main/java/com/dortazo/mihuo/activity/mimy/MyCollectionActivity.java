/*
 * Shows the user's collected videos, cards and group words as three fragments in one frame,
 * switched by hide/show transactions, and runs a batch delete of the items ticked in the current
 * tab. Tab clicks record the current kind in collectionType, which decides which adapter's static
 * selection list and which MySelfInfo favorites list the delete buttons act on. Delete mode is
 * turned on from the popup menu and turned off by a tab change, a user_right click or a successful
 * delete. Its state lives in static flags on the three adapters and in StaticVariable.canDelete,
 * so it outlives this screen and the exit paths reset it. findView must run before anything uses
 * manager, and onCreate's setTabSellection(VIDEO) creates the video fragment before any click
 * handler touches it.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.CollectionForCardAdapter;
import com.dortazo.mihuo.adapter.CollectionForTopicAdapter;
import com.dortazo.mihuo.adapter.CollectionForVideoAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MyCollectionActivity extends FragmentActivity implements View.OnClickListener {
	//ui
	private LinearLayout ll_collectVideo,ll_collectCard,ll_collectGroupWord,liner_deleteData;
	private TextView tv_collectVideo,tv_belowcollectVideo,tv_collectCard,tv_belowcollectCard,tv_collectGroupWord,tv_belowcollectGroupWord;
	private FrameLayout frame_myCollect;
	private Button btn_deleteAll,btn_deleteSome;
	//init
	private InitUserTitle inTitle;
	//common
	private final int VIDEO = 0;
	/**
	 * Tab indexes for setTabSellection, together with VIDEO above. Because they are final and set
	 * from constants, the switch can use them as case labels.
	 */
	private final int CARD = 1;
	private final int GROUPWORD = 2;
	/**
	 * Set in findView. onCreate and setTabSellection both need it, so findView has to run first.
	 */
	private FragmentManager manager;
	/**
	 * These fields are set when a tab is first opened or, after recreation, looked up by tag. Null
	 * means that fragment has not been created yet.
	 */
	private CollectionVideoFragment VideoFragment;
	private CollectionCardFragment cardFragment;
	private CollectionGroupWordFragment groupWordFragment;
	private String collectionType="1";		//1/2/3:视频/卡片/组词
	/**
	 * Set once the card or group-word tab has been opened, or once its fragment was restored.
	 * Until then the matching fragment field may be null and must not be refreshed.
	 */
	private boolean iscard=false,istoptic=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		
		findView();
		initView();
		// After recreation the fragment manager has re-added the old fragments, so they are looked
		// up by the same tags setTabSellection adds them under. Creating new ones instead would
		// stack duplicates in frame_myCollect.
		if(savedInstanceState != null){
			VideoFragment = (CollectionVideoFragment)manager.findFragmentByTag("video");
			cardFragment = (CollectionCardFragment)manager.findFragmentByTag("card");
			groupWordFragment = (CollectionGroupWordFragment)manager.findFragmentByTag("groupWord");
			// A restored card or group-word fragment counts as already opened, so later tab clicks
			// may refresh it.
			iscard = cardFragment != null;
			istoptic = groupWordFragment != null;
		}
		// Video is always selected first, so VideoFragment is non-null from here on; the other two
		// fragments stay null until their tabs are opened or they are restored.
		setTabSellection(VIDEO);
	}
	public void findView(){
		manager = getSupportFragmentManager();
		frame_myCollect = (FrameLayout)this.findViewById(R.id.frame_myCollect);
		ll_collectVideo = (LinearLayout)this.findViewById(R.id.ll_collectVideo);
		ll_collectCard = (LinearLayout)this.findViewById(R.id.ll_collectCard);
		ll_collectGroupWord = (LinearLayout)this.findViewById(R.id.ll_collectGroupWord);
		ll_collectVideo.setOnClickListener(this);
		ll_collectCard.setOnClickListener(this);
		ll_collectGroupWord.setOnClickListener(this);
		
		tv_collectVideo = (TextView)this.findViewById(R.id.tv_collectVideo);
		tv_belowcollectVideo = (TextView)this.findViewById(R.id.tv_belowcollectVideo);
		tv_collectCard = (TextView)this.findViewById(R.id.tv_collectCard);
		tv_belowcollectCard = (TextView)this.findViewById(R.id.tv_belowcollectCard);
		tv_collectGroupWord = (TextView)this.findViewById(R.id.tv_collectGroupWord);
		tv_belowcollectGroupWord = (TextView)this.findViewById(R.id.tv_belowcollectGroupWord);
		
		liner_deleteData = (LinearLayout)this.findViewById(R.id.liner_deleteData);
		
		btn_deleteAll = (Button)this.findViewById(R.id.btn_deleteAll);
		btn_deleteSome = (Button)this.findViewById(R.id.btn_deleteSome);
		btn_deleteAll.setOnClickListener(this);
		btn_deleteSome.setOnClickListener(this);
	}
	/**
	 * The right icon and title_right both route to onClick. title_right starts hidden and swaps
	 * places with the icon while delete mode is on.
	 */
	public void initView(){
		inTitle = InitUserTitle.getInstance();
		inTitle.initTitle(this,"我的收藏");
		inTitle.ll_back.setOnClickListener(this);
		
		inTitle.title_righticon.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_1));
		inTitle.title_righticon.setOnClickListener(this);
		
		inTitle.title_right.setText("取消");
		inTitle.title_right.setVisibility(View.GONE);
		inTitle.title_right.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Each tab case ends delete mode before switching: it clears the three adapters'
			// isShow flags and selection lists, hides the delete bar and restores the right icon.
			// This keeps ids ticked on one tab from being sent under another tab's collectionType.
			case R.id.ll_collectVideo:
				StaticVariable.canDelete = false ;
				setTabSellection(VIDEO);
				tv_collectVideo.setTextColor(this.getResources().getColor(R.color.red));
				tv_belowcollectVideo.setVisibility(View.VISIBLE);
				tv_collectCard.setTextColor(this.getResources().getColor(R.color.grey_right));
				tv_belowcollectCard.setVisibility(View.INVISIBLE);
				tv_collectGroupWord.setTextColor(this.getResources().getColor(R.color.grey_right));
				tv_belowcollectGroupWord.setVisibility(View.INVISIBLE);
				collectionType="1";
				liner_deleteData.setVisibility(View.INVISIBLE);
				CollectionForVideoAdapter.isShow = false ;
				CollectionForCardAdapter.isShow = false ;
				CollectionForTopicAdapter.isShow = false;
				// Redraws the video list so it picks up isShow = false.
				VideoFragment.refreshVideoList();
				inTitle.title_righticon.setVisibility(View.VISIBLE);
				inTitle.title_right.setVisibility(View.GONE);
				CollectionForCardAdapter.postIdList.clear();
				CollectionForTopicAdapter.postIdList.clear();
				CollectionForVideoAdapter.videoIdList.clear();
				break;
			case R.id.ll_collectCard:
				StaticVariable.canDelete = false ;
				setTabSellection(CARD);
				tv_collectVideo.setTextColor(this.getResources().getColor(R.color.grey_right));
				tv_belowcollectVideo.setVisibility(View.INVISIBLE);
				tv_collectCard.setTextColor(this.getResources().getColor(R.color.red));
				tv_belowcollectCard.setVisibility(View.VISIBLE);
				tv_collectGroupWord.setTextColor(this.getResources().getColor(R.color.grey_right));
				tv_belowcollectGroupWord.setVisibility(View.INVISIBLE);
				collectionType="2";
				liner_deleteData.setVisibility(View.INVISIBLE);
				CollectionForVideoAdapter.isShow = false ;
				CollectionForCardAdapter.isShow = false ;
				CollectionForTopicAdapter.isShow = false;
				// On the first opening the fragment has only just been added by a commit that the
				// manager runs later, so refresh is skipped. iscard then lets later openings
				// refresh it.
				if(iscard)
					cardFragment.refresh();
				iscard=true;
				inTitle.title_righticon.setVisibility(View.VISIBLE);
				inTitle.title_right.setVisibility(View.GONE);
				CollectionForCardAdapter.postIdList.clear();
				CollectionForTopicAdapter.postIdList.clear();
				CollectionForVideoAdapter.videoIdList.clear();
				break;
			case R.id.ll_collectGroupWord:
				StaticVariable.canDelete = false ;
				setTabSellection(GROUPWORD);
				tv_collectVideo.setTextColor(this.getResources().getColor(R.color.grey_right));
				tv_belowcollectVideo.setVisibility(View.INVISIBLE);
				tv_collectCard.setTextColor(this.getResources().getColor(R.color.grey_right));
				tv_belowcollectCard.setVisibility(View.INVISIBLE);
				tv_collectGroupWord.setTextColor(this.getResources().getColor(R.color.red));
				tv_belowcollectGroupWord.setVisibility(View.VISIBLE);
				collectionType="3";
				liner_deleteData.setVisibility(View.INVISIBLE);
				CollectionForVideoAdapter.isShow = false ;
				CollectionForCardAdapter.isShow = false ;
				CollectionForTopicAdapter.isShow = false;
				// Same first-opening guard as the card tab, using istoptic.
				if(istoptic)
					groupWordFragment.refresh();
				istoptic = true;
				inTitle.title_righticon.setVisibility(View.VISIBLE);
				inTitle.title_right.setVisibility(View.GONE);
				CollectionForCardAdapter.postIdList.clear();
				CollectionForTopicAdapter.postIdList.clear();
				CollectionForVideoAdapter.videoIdList.clear();
				break;
				
			case R.id.btn_deleteAll:
				// Ticks every item of the current kind without sending anything; the request is
				// only made by btn_deleteSome. The selection is cleared and then refilled with the
				// full favorites list, so with five favorite videos videoIdList ends with exactly
				// those five ids, with no duplicates from earlier ticks.
				if(collectionType.equals("1")){
					CollectionForVideoAdapter.isShow = true ;
					CollectionForVideoAdapter.videoIdList.clear();
					CollectionForVideoAdapter.videoIdList.addAll(MySelfInfo.getInstance().getFavVideos());
					VideoFragment.refreshVideoList();
					liner_deleteData.setVisibility(View.VISIBLE);
				} else if(collectionType.equals("2")){
					CollectionForCardAdapter.isShow = true ;
					CollectionForCardAdapter.postIdList.clear();
					CollectionForCardAdapter.postIdList.addAll(MySelfInfo.getInstance().getFavPosts());
					// collectionType "2" is only set by the card tab, which creates cardFragment
					// first, so it is non-null here. The same holds for "3" and groupWordFragment.
					cardFragment.refresh();
					liner_deleteData.setVisibility(View.VISIBLE);
				} else if(collectionType.equals("3")){
					CollectionForTopicAdapter.isShow = true ;
					CollectionForTopicAdapter.postIdList.clear();
					CollectionForTopicAdapter.postIdList.addAll(MySelfInfo.getInstance().getFavTopics());
					groupWordFragment.refresh();
					liner_deleteData.setVisibility(View.VISIBLE);
				}
				break;
				
				case R.id.btn_deleteSome:
					
					
					// Sends the current tab's selection. An empty selection does nothing. isShow
					// is cleared before the request, but the list keeps its ids until a successful
					// reply clears it.
					if(collectionType.equals("1")){
						if(CollectionForVideoAdapter.videoIdList.size()!=0){
							CollectionForVideoAdapter.isShow = false;
							// The whole selection list goes in the collections parameter as its
							// toString text.
							delCollection(CollectionForVideoAdapter.videoIdList.toString());
						}
					} else if(collectionType.equals("2")){
						if(CollectionForCardAdapter.postIdList.size()!=0){
							CollectionForCardAdapter.isShow = false;
							delCollection(CollectionForCardAdapter.postIdList.toString());
						}
					} else if(collectionType.equals("3")){
						if(CollectionForTopicAdapter.postIdList.size()!=0){
							CollectionForTopicAdapter.isShow = false;
							delCollection(CollectionForTopicAdapter.postIdList.toString());
						}
					}
					break;
				
			case R.id.ll_back:
				finish();
				break;
			// Leaves delete mode on every tab. It clears isShow and all selections and redraws
			// each fragment, using the iscard/istoptic guards for the two that may still be null.
			case R.id.user_right:
				
				StaticVariable.canDelete = false ;
				CollectionForVideoAdapter.isShow = false ;
				CollectionForCardAdapter.isShow = false ;
				CollectionForTopicAdapter.isShow = false;
				VideoFragment.refreshVideoList();
				if(iscard)
					cardFragment.refresh();
				if(istoptic)
					groupWordFragment.refresh();
				liner_deleteData.setVisibility(View.GONE);
				inTitle.title_righticon.setVisibility(View.VISIBLE);
				inTitle.title_right.setVisibility(View.GONE);
				CollectionForCardAdapter.postIdList.clear();
				CollectionForTopicAdapter.postIdList.clear();
				CollectionForVideoAdapter.videoIdList.clear();
				break;
			case R.id.user_righticon:
				openMyPopWindow();
				break;
		}
	}

	/**
	 * collectionType is sent with the request and kept for the reply, so the reply is applied to
	 * the tab the delete was started on.
	 */
	public void delCollection(String collections){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("collectionType", collectionType));
		params.add(new BasicNameValuePair("collections", collections));
		final String type = collectionType;
		
		ServerApi.request("c_client/batchDelCollection", params, null, new ServerApi.IApiMessageHandler(){

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// With a null message nothing happens. With a non-zero errCode only a toast is
				// shown, and the selection and delete bar stay as they were.
				if(message != null){
					if(message.errCode != 0){
						Toast.makeText(MyCollectionActivity.this, message.errMessage, Toast.LENGTH_LONG).show();
					} else {
						try {
							// The ids removed from the MySelfInfo favorites are the ones the
							// server returns, not the ones sent. Only what the reply lists
							// disappears locally, and each id is removed by its string form.
							JSONArray collections = message.data.getJSONArray("collections");
							if(type.equals("1")){
								for(int i = 0 ; i < collections.length() ; i++){
									MySelfInfo.getInstance().getFavVideos().remove(collections.get(i).toString());
								}
								StaticVariable.canDelete = false ;
								CollectionForVideoAdapter.videoIdList.clear();
								// With the favorites and selection trimmed, the fragment updates
								// its list and the bar and title go back to normal mode.
								VideoFragment.updataVideoList();
								liner_deleteData.setVisibility(View.INVISIBLE);
								
								inTitle.title_righticon.setVisibility(View.VISIBLE);
								inTitle.title_right.setVisibility(View.GONE);
								
							} else if(type.equals("2")){
								for(int i = 0 ; i < collections.length() ; i++){
									MySelfInfo.getInstance().getFavPosts().remove(collections.get(i).toString());
								}
								StaticVariable.canDelete = false ;
								CollectionForCardAdapter.postIdList.clear();
								cardFragment.updataPostList();
								liner_deleteData.setVisibility(View.INVISIBLE);
								
								inTitle.title_righticon.setVisibility(View.VISIBLE);
								inTitle.title_right.setVisibility(View.GONE);
							} else if(type.equals("3")){
								for(int i = 0 ; i < collections.length() ; i++){
									MySelfInfo.getInstance().getFavTopics().remove(collections.get(i).toString());
								}
								StaticVariable.canDelete = false ;
								CollectionForTopicAdapter.postIdList.clear();
								groupWordFragment.updataPostList();
								liner_deleteData.setVisibility(View.INVISIBLE);
								
								inTitle.title_righticon.setVisibility(View.VISIBLE);
								inTitle.title_right.setVisibility(View.GONE);
							}
							} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Hands OpenMyPopuWindow the user_righticon id and a click handler. The search entry opens
	 * SearchForMyCollectionActivity, and the delete entry turns on delete mode for the fragment
	 * that is showing.
	 */
	public void openMyPopWindow(){
		OpenMyPopuWindow.deleteCollect(this, R.id.user_righticon, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.liner_collectSearch:
						Intent intent = new Intent(MyCollectionActivity.this,SearchForMyCollectionActivity.class);
						startActivity(intent);
						OpenMyPopuWindow.dismiss();
						break;
					case R.id.liner_collectDelete:
							// Only the fragment that is not hidden enters delete mode, since
							// setTabSellection hides all others. isShow is set even for an empty
							// category, but the delete bar, title swap and canDelete only come on
							// when MySelfInfo holds at least one favorite of that kind.
							if(VideoFragment.isHidden()==false){
								CollectionForVideoAdapter.isShow = true ;
								VideoFragment.refreshVideoList();
								if(MySelfInfo.getInstance().getFavVideos().size()!=0){
									liner_deleteData.setVisibility(View.VISIBLE);
									
									inTitle.title_righticon.setVisibility(View.GONE);
									inTitle.title_right.setVisibility(View.VISIBLE);
									StaticVariable.canDelete = true ;
									Log.i("------>", "VideoFragment");
								}
							}
							
							
							//弹出删除，解决fragment更换出现的空指针异常
							if(cardFragment != null){
								if(cardFragment.isHidden()==false){
									CollectionForCardAdapter.isShow = true ;
									cardFragment.refresh();
									if(MySelfInfo.getInstance().getFavPosts().size()!=0){
										liner_deleteData.setVisibility(View.VISIBLE);
										
										inTitle.title_righticon.setVisibility(View.GONE);
										inTitle.title_right.setVisibility(View.VISIBLE);
										StaticVariable.canDelete = true ;
										Log.i("------>", "cardFragment");
									}
								}
							}
							if(groupWordFragment != null){
								if(groupWordFragment.isHidden()==false){
									CollectionForTopicAdapter.isShow = true ;
									groupWordFragment.refresh();
									if(MySelfInfo.getInstance().getFavTopics().size()!=0){
										liner_deleteData.setVisibility(View.VISIBLE);

										inTitle.title_righticon.setVisibility(View.GONE);
										inTitle.title_right.setVisibility(View.VISIBLE);
										StaticVariable.canDelete = true ;
										Log.i("------>", "groupWordFragment");
									}
								}
							}
						OpenMyPopuWindow.dismiss();
						break;
				}
			}
		});
	}
	
	
	/**
	 * All steps sit in one transaction: every existing fragment is hidden, then the chosen one is
	 * shown, or added under the tag onCreate looks up if it is new, so only it ends up visible. An
	 * index other than the three constants just hides them all.
	 */
	public void setTabSellection(int index){
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
			switch (index) {
			case VIDEO:
				if (VideoFragment == null) {
					VideoFragment = new CollectionVideoFragment();
					transaction.add(R.id.frame_myCollect, VideoFragment, "video");
				} else {
					transaction.show(VideoFragment);
				}
				break;
			case CARD:
				if (cardFragment == null) {
					cardFragment = new CollectionCardFragment();
					transaction.add(R.id.frame_myCollect, cardFragment, "card");
				} else {
					transaction.show(cardFragment);
				}
				break;
			case GROUPWORD:
				if (groupWordFragment == null) {
					groupWordFragment = new CollectionGroupWordFragment();
					transaction.add(R.id.frame_myCollect, groupWordFragment, "groupWord");
				} else {
					transaction.show(groupWordFragment);
				}
				break;
			}
			transaction.commit();
	}
	/**
	 * Null fields are skipped, because the card and group-word fragments exist only once opened or
	 * restored.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (VideoFragment != null) {
			transaction.hide(VideoFragment);
		}
		if (cardFragment != null) {
			transaction.hide(cardFragment);
		}
		if (groupWordFragment != null) {
			transaction.hide(groupWordFragment);
		}
	}
	
	
	/**
	 * The selection lists and canDelete are static and outlive this activity. They are emptied
	 * here so a later screen does not start in delete mode holding old ids.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CollectionForCardAdapter.postIdList.clear();
		CollectionForTopicAdapter.postIdList.clear();
		CollectionForVideoAdapter.videoIdList.clear();
		StaticVariable.canDelete = false ;
	}
	
}
