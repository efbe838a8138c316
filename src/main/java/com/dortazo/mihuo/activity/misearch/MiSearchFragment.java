/*
 * A search screen fragment: a grid of three shortcuts opens other activities, hot keywords fetched
 * from the server become clickable text, and an overlay shows search history stored through SPUtil
 * under "searchHistoryKey". onCreateView inflates the layout, then findViews binds widgets and
 * creates empty lists, then initView wires listeners and starts the keyword request. Every search
 * path first sets the keyWord field and then calls searchKeyWords, which sends it to the server
 * and opens the results activity on success. listGetKeyWord is shared by the history list view,
 * the clear button and searchEditMeg.
 */
package com.dortazo.mihuo.activity.misearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.HistoryKeyAdapter;
import com.dortazo.mihuo.adapter.SearchGridAdapter;
import com.dortazo.mihuo.model.SearchKeyForResult;
import com.dortazo.mihuo.model.SearchKeyWord;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiSearchFragment extends Fragment{

	/**
	 * Root of the inflated layout; findViews looks up every widget in it, so it must be assigned
	 * first.
	 */
	private View view;
	private GridView gridView_Search;
	private LinearLayout ll_hint_keyWord;//热门搜索关键词
	private LinearLayout ll_searchFrist;//搜索遮罩层
	private LinearLayout ll_search_keyWord;//搜索
	private List<SearchKeyWord> searchList;//热门搜索词列表
	private SearchGridAdapter adapter;
	private RelativeLayout rl_seach;
	private ListView listView_serach;
	private LinearLayout ll_showList;
	private EditText edit_search;
	private LinearLayout line_hindlist;
	private List<String> listGetKeyWord;
	private HistoryKeyAdapter historyKeyAdapter;
	private Button btn_serachClear;//清除搜索记录
	
	/**
	 * Parallel arrays indexed by grid position 0 to 2, matching the cases in the grid click
	 * switch.
	 */
	private String[] name = { "闺蜜团", "嗨拼", "表情屋" };
	private int[] iconarray = { R.drawable.se_guimiquan, R.drawable.se_haipin,
			R.drawable.se_biaoqingwu };
	/**
	 * Term sent by searchKeyWords; each caller sets it just before the call.
	 */
	private String keyWord = "";
	/**
	 * Upper bound on stored history entries; searchEditMeg drops the oldest entry once this size
	 * is reached.
	 */
	private int keyWordSize = 5;//历史搜索显示的记录条数
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The order matters: initView uses the fields that findViews assigns.
		view = inflater.inflate(R.layout.fragment_misearch, null);
		findViews();
		initView();
		return view;
	}

	public void findViews() {
		gridView_Search = (GridView) view.findViewById(R.id.gridView_Search);
		ll_hint_keyWord = (LinearLayout) view
				.findViewById(R.id.ll_hint_keyWord);
		ll_searchFrist = (LinearLayout) view
				.findViewById(R.id.ll_searchFrist);
		ll_showList = (LinearLayout) view.findViewById(R.id.ll_showList);
		ll_search_keyWord = (LinearLayout) view
				.findViewById(R.id.ll_search_keyWord);
		rl_seach=(RelativeLayout)view.findViewById(R.id.rl_seach);
		listView_serach = (ListView) view.findViewById(R.id.listView_serach);
		btn_serachClear=(Button)view.findViewById(R.id.btn_serachClear);
		edit_search = (EditText)view.findViewById(R.id.edit_search);
		line_hindlist = (LinearLayout)view.findViewById(R.id.line_hindlist);
		// Lists start empty, so the history list shows nothing until the search bar is tapped and
		// loads the stored list.
		searchList = new ArrayList<SearchKeyWord>();
		listGetKeyWord = new ArrayList<String>();
		historyKeyAdapter = new HistoryKeyAdapter(listGetKeyWord, getActivity());
		listView_serach.setAdapter(historyKeyAdapter);
	}

	public void initView() {
		adapter = new SearchGridAdapter(getActivity(), name, iconarray);
		gridView_Search.setAdapter(adapter);
		gridView_Search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Position indexes the name array; any other position starts nothing.
				switch (position) {
				case 0:
					intent.setClass(getActivity(), BestFriendGroupActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent(getActivity(),HiFightActivity.class);
					startActivity(intent2);
					break;
				case 2:
					Intent intent3=new Intent(getActivity(),SmileHouseActivity.class);
					startActivity(intent3);
					break;
				}
			}
		});

		// Both request sites call init with the current activity before request.
		ServerApi.init(getActivity());
		ServerApi.request("search/getSearchKey", null, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage apiMsg, Object cbData) {
						JSONArray searchKey;
						try {
							// A null reply leaves the hot keywords empty. A JSON error stops
							// parsing; entries already parsed stay in searchList but are never
							// shown, because addKeyWord is skipped, as it is for a fragment that
							// has left its activity.
							if (apiMsg != null) {
								searchKey = apiMsg.data
										.getJSONArray("searchKey");
								for (int i = 0; i < searchKey.length(); i++) {
									JSONObject jsObject = searchKey
											.getJSONObject(i);
									SearchKeyWord searchKeyWord = new SearchKeyWord();
									searchKeyWord.setSearchKeyId(jsObject
											.getString("id"));
									searchKeyWord.setSearchKeyName(jsObject
											.getString("searchKeyName"));
									searchKeyWord.setSearchKeyPos(jsObject
											.getString("searchKeyPos"));
									searchList.add(searchKeyWord);
								}
								// Building the keyword TextViews needs the activity as context and
								// for resources.
								if (getActivity() != null) addKeyWord();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
		ll_search_keyWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_search.requestFocus();
				edit_search.performClick();
				// Replaces the field with the stored list and rebuilds the adapter on it, so row
				// clicks and searchEditMeg work on the same list the rows show.
				listGetKeyWord = (List<String>) SPUtil.getObjectFromShare("searchHistoryKey");
				// Null means nothing was saved yet or the clear button stored null; the history
				// block is then hidden.
				if (listGetKeyWord !=null) {
					ll_showList.setVisibility(View.VISIBLE);
					historyKeyAdapter=new HistoryKeyAdapter(listGetKeyWord, getActivity());
					listView_serach.setAdapter(historyKeyAdapter);
				}else {
					ll_showList.setVisibility(View.GONE);
				}
				rl_seach.setVisibility(View.VISIBLE);
			}
		});
		
		btn_serachClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_showList.setVisibility(View.GONE);
				// Nulling the field makes the next searchEditMeg start a new list; the null is
				// also what gets stored.
				listGetKeyWord = null;
				SPUtil.saveObjectToShare(getActivity(), "searchHistoryKey", listGetKeyWord);
			}
		});
		
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                boolean isSearch=false;  
                // Triggers on the Send action or an Enter key event; returning true marks the
                // event as handled.
                if(actionId == EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {  
                    searchEditMeg();
                    isSearch=true;  
                }  
                return isSearch;  
            }  
        });
		
		listView_serach.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rl_seach.setVisibility(View.GONE);
				// Position indexes listGetKeyWord, the list the current adapter was built on.
				keyWord = listGetKeyWord.get(position);
				searchKeyWords();
			}
		});
		ll_searchFrist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 	rl_seach.setVisibility(View.GONE);
			}
		});
		line_hindlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_seach.setVisibility(View.GONE);
			}
		});
	}

	public void addKeyWord() {
		// Each keyword except the last gets a "、" separator; with A, B, C the views read "A、",
		// "B、", "C".
		for (int i = 0; i < searchList.size(); i++) {
			// The final modifier lets the click listener read back this view's text.
			final TextView textView = new TextView(getActivity());
			textView.setTextColor(getResources().getColor(R.color.white));
			if (i != searchList.size() - 1) {
				textView.setText(searchList.get(i).getSearchKeyName() + "、");
			} else {
				textView.setText(searchList.get(i).getSearchKeyName());
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyWord = textView.getText().toString();
					// The displayed text may carry the separator, so it is stripped before the
					// search is sent; "A、" sends "A".
					if (keyWord.contains("、")) {
						keyWord.replace("、","");
						keyWord = keyWord.replace("、", "");
					}
					searchKeyWords();
				}
			});
			// Views are only appended here, in server order.
			ll_hint_keyWord.addView(textView);
		}
	}


	/**
	 * Sends keyWord as the "searchKey" parameter. A nonzero errCode shows the server message as a
	 * toast if the fragment is still attached; zero loads the reply data into the
	 * SearchKeyForResult singleton and then starts SearchForResultActivity. A null reply does
	 * nothing.
	 */
	public void searchKeyWords() {
		ServerApi.init(getActivity());
		List<NameValuePair> listValuePair = new ArrayList<NameValuePair>();
		listValuePair.add(new BasicNameValuePair("searchKey", keyWord));
		ServerApi.request("search/getSearchResult", listValuePair, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage apiMsg, Object cbData) {
						if (apiMsg != null) {
							if (apiMsg.errCode != 0) {
								if (getActivity() != null) Toast.makeText(getActivity(),apiMsg.errMessage, Toast.LENGTH_LONG).show();
							} else {
								SearchKeyForResult.getInstance().loadData(apiMsg.data);
								Intent intent = new Intent();
								intent.setClass(getActivity(),SearchForResultActivity.class);
								startActivity(intent);
							}
						}
					}
				});
	}
	
	public void searchEditMeg(){
		// Empty input is ignored: nothing is stored, sent or hidden.
		if (edit_search.getText().length()!=0) {
			if (listGetKeyWord != null) {
				// At the cap, a repeated term moves to the front and a new term evicts the last
				// entry; with [a,b,c,d,e], typing f gives [f,a,b,c,d] and typing c gives
				// [c,a,b,d,e]. Below the cap, new terms are prepended and repeats move to the
				// front, so no entry appears twice.
				if (listGetKeyWord.size() >= keyWordSize) {
					if (listGetKeyWord.contains(edit_search.getText().toString())) {
						listGetKeyWord.remove(edit_search.getText().toString());
						listGetKeyWord.add(0,edit_search.getText().toString());
					} else {
						listGetKeyWord.remove(listGetKeyWord.size() - 1);
						listGetKeyWord.add(0, edit_search.getText().toString());
					}
				} else {
					if (listGetKeyWord.contains(edit_search.getText().toString())) {
						listGetKeyWord.remove(edit_search.getText().toString());
						listGetKeyWord.add(0, edit_search.getText().toString());
					} else {
						listGetKeyWord.add(0, edit_search.getText().toString());
					}
				}
			} else {
				// No list yet, after a clear or before the overlay loaded one, so history restarts
				// with this single term.
				listGetKeyWord = new ArrayList<String>();
				listGetKeyWord.add(0, edit_search.getText().toString());
			}
			// History is saved before the request, so the term is kept whatever the server
			// replies.
			SPUtil.saveObjectToShare(getActivity(), "searchHistoryKey",
					listGetKeyWord);
			keyWord = edit_search.getText().toString();
			searchKeyWords();
			// keyWord already holds the text, so the field can be cleared and the overlay hidden
			// while the request runs.
			edit_search.setText("");
			rl_seach.setVisibility(View.GONE);
		}
	}
	
}
