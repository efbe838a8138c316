/*
 * Shows the results of a keyword search in three tabs (videos, posts, users), each a fragment in
 * one container, and lets the user search again from an overlay with a saved keyword history. A
 * search starts from a tapped history entry or from the keyboard's send or enter key. It sends the
 * keyword to the server, loads the reply into the shared SearchKeyForResult singleton, and then
 * tells each tab fragment that already exists to redisplay from it. Tabs are switched by hiding
 * every created fragment and then adding or showing the chosen one. The history is stored through
 * SPUtil under "searchHistoryKey" and read back each time the overlay opens.
 */
package com.dortazo.mihuo.activity.misearch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.HistoryKeyAdapter;
import com.dortazo.mihuo.model.SearchKeyForResult;
import com.dortazo.mihuo.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * Description:这是一个搜索出的结果activity展示了视频、用户、帖子
 */
public class SearchForResultActivity extends FragmentActivity {
	private FrameLayout fragment_searchResult;
	private TextView text_video;
	private TextView below_video;
	private TextView text_card;
	private TextView below_card;
	private TextView text_user;
	private TextView below_user;
	private FragmentManager manager;
	private SearchResultVideoFragment resultVideoFragment;
	private SearchResultCardFragment cardFragment;
	private SearchResultUser resultUser;
	private LinearLayout search_back, ll_search_result;
	private LinearLayout ll_resultshowList;
	private EditText edit_resultsearch;
	private RelativeLayout rl_resultseach;
	private RelativeLayout ll_hindother;
	private ListView lv_resultserach;
	private Button btn_resultserachClear;
	private HistoryKeyAdapter historyKeyAdapter;
	/**
	 * Keyword history, newest first, capped at keyWordSize entries by searchEditMeg. It is null
	 * after the history is cleared or when nothing was stored. Each time the overlay opens, it is
	 * replaced by the list read from SPUtil.
	 */
	private List<String> listGetKeyWord;
	private int keyWordSize = 5;

	/**
	 * Keyword sent by searchKeyWords. It is first taken from the launching intent's
	 * "searchKeyWord" extra, then replaced by a tapped history entry or by typed text.
	 */
	private String keyWord = "";
	/**
	 * Tab indices passed to setTabSellection.
	 */
	private final int VIDEO = 0;
	private final int CARD = 1;
	private final int USER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchforresult);
		findViews();
		initView();
		// The video tab opens first, so resultVideoFragment exists from here on; the other two
		// fragments are created only when their tab is first chosen.
		setTabSellection(VIDEO);

	}

	public void findViews() {
		manager = getSupportFragmentManager();
		keyWord = getIntent().getStringExtra("searchKeyWord");
		fragment_searchResult = (FrameLayout) findViewById(R.id.fragment_searchResult);
		text_video = (TextView) findViewById(R.id.text_video);
		below_video = (TextView) findViewById(R.id.below_video);
		text_card = (TextView) findViewById(R.id.text_card);
		below_card = (TextView) findViewById(R.id.below_card);
		text_user = (TextView) findViewById(R.id.text_user);
		below_user = (TextView) findViewById(R.id.below_user);
		search_back = (LinearLayout) findViewById(R.id.search_back);
		ll_resultshowList = (LinearLayout) findViewById(R.id.ll_resultshowList);
		edit_resultsearch = (EditText) findViewById(R.id.edit_resultsearch);
		rl_resultseach = (RelativeLayout) findViewById(R.id.rl_resultseach);
		ll_hindother = (RelativeLayout) findViewById(R.id.ll_hindother);
		lv_resultserach = (ListView) findViewById(R.id.lv_resultserach);
		btn_resultserachClear = (Button) findViewById(R.id.btn_resultserachClear);
		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
	}

	public void initView() {
		listGetKeyWord = new ArrayList<String>();
		historyKeyAdapter = new HistoryKeyAdapter(listGetKeyWord, this);
		// The adapter starts on an empty list; onClick swaps in a new adapter whenever a stored
		// history is loaded.
		lv_resultserach.setAdapter(historyKeyAdapter);
		edit_resultsearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// The event is null for soft-keyboard actions, so it is checked before its
						// key code is read; returning true marks the action as consumed.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// 搜索动作
							Log.i("----EditorInfo-->", "-----EditorInfo--->");
							handled = true;
							searchEditMeg();
						}
						return handled;
					}
				});
		lv_resultserach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				rl_resultseach.setVisibility(View.GONE);
				keyWord = listGetKeyWord.get(arg2);
				searchKeyWords();
			}

		});
		ll_hindother.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rl_resultseach.setVisibility(View.GONE);
				}
				// Returning false leaves the touch unconsumed, so it still goes on to the view's
				// normal handling after the overlay is hidden.
				return false;
			}

		});
	}

	/**
	 * Keeps each tab fragment alive after its first use. hideFragments hides every fragment
	 * already created, then the chosen one is added to fragment_searchResult the first time or
	 * shown again after that, so a tab keeps its state when the user switches away and back. An
	 * index other than the three tab constants only hides all fragments.
	 */
	public void setTabSellection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = manager.beginTransaction();
		// 先隐藏所有的fragment
		hideFragments(transaction);
		switch (index) {
		case VIDEO:// 视频
			if (resultVideoFragment == null) {
				resultVideoFragment = new SearchResultVideoFragment();
				transaction.add(R.id.fragment_searchResult, resultVideoFragment);
			} else {
				transaction.show(resultVideoFragment);
			}
			break;
		case USER:// 用户
			if (resultUser == null) {
				resultUser = new SearchResultUser();
				transaction.add(R.id.fragment_searchResult, resultUser);
			} else {
				transaction.show(resultUser);
			}
			break;
		case CARD:// 卡片
			if (cardFragment == null) {
				cardFragment = new SearchResultCardFragment();
				transaction.add(R.id.fragment_searchResult, cardFragment);
			} else {
				transaction.show(cardFragment);
			}
			break;
		}
		// commit only schedules the transaction; the add, hide and show changes take effect later,
		// not before this method returns.
		transaction.commit();
	}

	/**
	 * <p>
	 * Description:隐藏所有的Fragment
	 * 
	 * @param transaction
	 * 
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip fragments whose tab has not been opened yet.
		if (resultVideoFragment != null) {
			transaction.hide(resultVideoFragment);
		}
		if (cardFragment != null) {
			transaction.hide(cardFragment);
		}
		if (resultUser != null) {
			transaction.hide(resultUser);
		}
	}

	/**
	 * <p>
	 * Description:发起搜索关键字
	 * 
	 */
	public void searchKeyWords() {
		ServerApi.init(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("searchKey", keyWord));
		ServerApi.request("search/getSearchResult", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// A non-zero errCode shows the server's errMessage; duration 1 equals
							// Toast.LENGTH_LONG.
							if (message.errCode != 0) {
								Toast.makeText(SearchForResultActivity.this,
										message.errMessage, 1).show();
							} else {
								// The reply is stored in the singleton before any fragment is
								// touched, so a fragment created later can read it;
								// SearchResultCardFragment does this in its initView.
								SearchKeyForResult.getInstance().loadData(
										message.data);
								Log.e("eeeeeee" + message.data, "eeeee"
										+ message.data.toString());
								// The video fragment is not null-checked here because onCreate
								// always opens the video tab first.
								if (SearchKeyForResult.getInstance().videoList
										.size() != 0) {
									resultVideoFragment.loadVideoInfo();
								} else {
									Toast.makeText(SearchForResultActivity.this,
											"没有搜到相应的视频", Toast.LENGTH_SHORT)
											.show();
								}
								// User and post results are pushed only to fragments whose tab has
								// been opened, and each empty result list gets its own toast.
								if (resultUser != null) {
									if (SearchKeyForResult.getInstance().userList
											.size() != 0) {
										resultUser.loadUserInfo();
									} else {
										Toast.makeText(
												SearchForResultActivity.this,
												"没有搜到相应的用户", Toast.LENGTH_SHORT)
												.show();
									}
								}
								if (cardFragment != null) {
									if (SearchKeyForResult.getInstance().postList
											.size() != 0) {
										cardFragment
												.getPostAllInfo(SearchKeyForResult
														.getInstance().postList);
									} else {
										Toast.makeText(
												SearchForResultActivity.this,
												"没有搜到相应的帖子",
												Toast.LENGTH_SHORT).show();
									}
								}

							}
						}
					}

				});
	}

	/**
	 * Dispatches by view id for the search box, the back button, the three tabs, the hide area and
	 * the clear-history button.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_search_result:// 搜索
			edit_resultsearch.requestFocus();
			edit_resultsearch.performClick();
			// The stored history is reloaded every time the overlay opens. A null result (never
			// saved, or cleared) hides the list area, while the overlay itself still opens.
			listGetKeyWord = (List<String>) SPUtil
					.getObjectFromShare("searchHistoryKey");
			if (listGetKeyWord != null) {
				ll_resultshowList.setVisibility(View.VISIBLE);
				historyKeyAdapter = new HistoryKeyAdapter(listGetKeyWord,
						SearchForResultActivity.this);
				lv_resultserach.setAdapter(historyKeyAdapter);
			} else {
				ll_resultshowList.setVisibility(View.GONE);
			}
			rl_resultseach.setVisibility(View.VISIBLE);
			break;
		case R.id.search_back:// 返回
			finish();
			break;
		// Each tab case selects its fragment, colours its own label red and the other two white,
		// and shows its own underline. The other underlines become INVISIBLE rather than GONE, so
		// the tab bar keeps its layout.
		case R.id.liner_searchVideo:
			setTabSellection(VIDEO);
			text_video.setTextColor(getResources().getColor(R.color.red));
			below_video.setVisibility(View.VISIBLE);
			text_card.setTextColor(getResources().getColor(R.color.white));
			text_user.setTextColor(getResources().getColor(R.color.white));
			below_card.setVisibility(View.INVISIBLE);
			below_user.setVisibility(View.INVISIBLE);
			break;
		case R.id.liner_searchCard:
			setTabSellection(CARD);
			text_card.setTextColor(getResources().getColor(R.color.red));
			below_card.setVisibility(View.VISIBLE);
			text_video.setTextColor(getResources().getColor(R.color.white));
			text_user.setTextColor(getResources().getColor(R.color.white));
			below_video.setVisibility(View.INVISIBLE);
			below_user.setVisibility(View.INVISIBLE);
			break;
		case R.id.liner_searchUser:
			setTabSellection(USER);
			text_user.setTextColor(getResources().getColor(R.color.red));
			below_user.setVisibility(View.VISIBLE);
			text_video.setTextColor(getResources().getColor(R.color.white));
			text_card.setTextColor(getResources().getColor(R.color.white));
			below_video.setVisibility(View.INVISIBLE);
			below_card.setVisibility(View.INVISIBLE);
			break;
		case R.id.ll_hindLayout:
			rl_resultseach.setVisibility(View.GONE);
			break;
		// Clearing stores null under the same key, so the next time the overlay opens the history
		// list stays hidden.
		case R.id.btn_resultserachClear:
			ll_resultshowList.setVisibility(View.GONE);
			listGetKeyWord = null;
			SPUtil.saveObjectToShare(this, "searchHistoryKey", listGetKeyWord);
			break;
		default:
			break;
		}

	}

	/**
	 * <p>
	 * Description: 关键字搜索存储记录（先进先出）
	 * 
	 */
	public void searchEditMeg() {
		// Empty input does nothing. Otherwise the text goes to the front of the history, which
		// keeps at most keyWordSize (5) entries: a repeated keyword moves to the front, and a new
		// keyword on a full list evicts the last, oldest entry. For example, [e, d, c, b, a] plus
		// "f" gives [f, e, d, c, b], while plus "c" gives [c, e, d, b, a].
		if (edit_resultsearch.getText().length() != 0) {
			if (listGetKeyWord != null) {
				if (listGetKeyWord.size() >= keyWordSize) {
					if (listGetKeyWord.contains(edit_resultsearch.getText()
							.toString())) {
						// remove(Object) drops the first equal string, so the list size is back to
						// what it was once the keyword is re-inserted at index 0.
						listGetKeyWord.remove(edit_resultsearch.getText()
								.toString());
						listGetKeyWord.add(0, edit_resultsearch.getText()
								.toString());
					} else {
						listGetKeyWord.remove(listGetKeyWord.size() - 1);
						listGetKeyWord.add(0, edit_resultsearch.getText()
								.toString());
					}
				} else {
					if (listGetKeyWord.contains(edit_resultsearch.getText()
							.toString())) {
						listGetKeyWord.remove(edit_resultsearch.getText()
								.toString());
						listGetKeyWord.add(0, edit_resultsearch.getText()
								.toString());
					} else {
						listGetKeyWord.add(0, edit_resultsearch.getText()
								.toString());
					}
				}
			} else {
				// A null history (cleared or never stored) starts a fresh list holding just this
				// keyword.
				listGetKeyWord = new ArrayList<String>();
				listGetKeyWord.add(0, edit_resultsearch.getText().toString());
			}
			// The updated history is saved first. The same text then becomes keyWord for
			// searchKeyWords, and only after it has been read is the box cleared.
			SPUtil.saveObjectToShare(SearchForResultActivity.this,
					"searchHistoryKey", listGetKeyWord);
			keyWord = edit_resultsearch.getText().toString();
			searchKeyWords();
			edit_resultsearch.setText("");
			rl_resultseach.setVisibility(View.GONE);
		}
	}
}
