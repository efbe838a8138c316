/*
 * Shows the user's friends in a pull-to-refresh grid, one page at a time, using two chained
 * requests. getMyfansId fetches a page of friend ids and stores them in friendsArray. getOtherInfo
 * then fetches base info for those ids and appends one OtherBaseInfo per id to the shared list.
 * The first page replaces the grid's contents and later pages are appended. refreshEvent and
 * loadMoreEvent reset or advance the page number and start the chain again. Tapping a cell opens
 * one of two profile screens, chosen by the numeric user id.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.adapter.OtherBaseInfoAdapter;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.widgets.HeaderGridView;
import com.dortazo.mihuo.widgets.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMaloneFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshGridView.PullEvent {

    private OtherBaseInfoAdapter baseInfoAdapter;
    private HeaderGridView mivideo_headergv;
    private RefreshGridView refresh;
    private View view;

    /**
     * This is a page number, not an item offset. The offset sent to the server is startIndex *
     * num, so page 2 with num 20 asks for index 40.
     */
    private int startIndex = 0;
    private int num = 20;
    private List<OtherBaseInfo> otherInfosList;
    /**
     * Holds the ids from the first request so the second callback can read base info in the same
     * order. A newer getMyfansId response overwrites it.
     */
    private JSONArray friendsArray;
    private LinearLayout liner_showGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mymalone, null);
        mivideo_headergv = (HeaderGridView) view.findViewById(R.id.mivideo_headergv);
        liner_showGridView = (LinearLayout) view.findViewById(R.id.liner_showGridView);
        initData();
        return view;
    }

    public void initData() {
        otherInfosList = new ArrayList<OtherBaseInfo>();
        baseInfoAdapter = new OtherBaseInfoAdapter(getActivity(), otherInfosList);
        // The grid wrapper shares otherInfosList and the adapter with this fragment, and gets this
        // fragment as the PullEvent that receives refresh and load-more gestures.
        refresh = new RefreshGridView(liner_showGridView, getActivity(), MyMaloneFragment.this, otherInfosList, baseInfoAdapter, this);
        getMyfansId();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long l) {

        // The id is compared as an int, so a non-numeric userId throws NumberFormatException.
        String userId = otherInfosList.get(postion).userId;
        // Ids from 100 to 998 inclusive open the famous-person screen. For example, "500" goes
        // there, while "999" and "42" go to the ordinary profile screen.
        if (Integer.valueOf(userId) >= 100 && Integer.valueOf(userId) < 999) {
            Intent intent = new Intent(getActivity(), FamousPersonInfoActivity.class);
            intent.putExtra("userId", otherInfosList.get(postion).userId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), OtherMiInfoActivity.class);
            intent.putExtra("userId", otherInfosList.get(postion).userId);
            startActivity(intent);
        }
    }

    public void getMyfansId() {

        List<NameValuePair> params = new ArrayList<>();
        // For example, startIndex 1 and num 20 send index=20 and number=20.
        params.add(new BasicNameValuePair("index", String.valueOf(startIndex * num)));
        params.add(new BasicNameValuePair("number", String.valueOf(num)));

        ServerApi.request("c_client/getFriends", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                // A null message is ignored, so the grid stays as it was.
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            friendsArray = message.data.getJSONArray("friends");
                            // An empty friends page sends no second request. On the first page it
                            // empties the list and grid; a later one leaves them unchanged.
                            if (friendsArray.length() != 0)
                                getOtherInfo(friendsArray.toString());
                            else if (startIndex == 0) {
                                otherInfosList.clear();
                                refresh.initListView(otherInfosList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The toast needs a Context, so it is skipped once the fragment is
                        // detached.
                        if (getActivity() != null) Toast.makeText(getActivity(), message.errMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public void getOtherInfo(String val) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userIds", val));
        ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            // Clearing only on the first page lets a refresh replace the grid
                            // while later pages accumulate.
                            if (startIndex == 0)
                                otherInfosList.clear();
                            JSONObject baseInfos = message.data.getJSONObject("baseInfos");
                            // The loop walks friendsArray, not the keys of baseInfos, so grid
                            // order follows the friend list. An id missing from baseInfos makes
                            // getJSONObject throw. The entries added before that point stay in the
                            // list, but the grid is not updated for this page.
                            for (int i = 0; i < friendsArray.length(); i++) {
                                JSONObject userInfo = baseInfos.getJSONObject(friendsArray.get(i).toString());
                                OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
                                otherBaseInfo.loadData(userInfo);
                                otherInfosList.add(otherBaseInfo);
                            }

                            // Page 0 rebuilds the grid from the list, and any later page is handed
                            // to the load-more path.
                            if (startIndex == 0) {
                                refresh.initListView(otherInfosList);
                            } else
                                refresh.loadMoreList(otherInfosList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (getActivity() != null) Toast.makeText(getActivity(), message.errMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void refreshEvent() {
        // A refresh goes back to page 0 with 20 items per page, and the callbacks then clear the
        // list before filling it.
        startIndex = 0;
        num = 20;
        getMyfansId();
    }

    @Override
    public void loadMoreEvent() {
        // Moves to the next page. The offset grows by num through the multiplication in
        // getMyfansId.
        startIndex++;
        getMyfansId();
    }
}
