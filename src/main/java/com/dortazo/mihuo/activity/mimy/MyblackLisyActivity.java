/*
 * Lists the users on the current user's blacklist in a grid and opens a profile when one is
 * tapped. initView takes the id list from MySelfInfo.getBlacklist() and requests all their base
 * info in one call. It binds the adapter to otherInfosList at once, and the response callback
 * later fills that same list and notifies the adapter. An empty blacklist sends no request and
 * leaves the grid empty.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.adapter.OtherBaseInfoAdapter;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyblackLisyActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private GridView gridView_myblackList;
    private OtherBaseInfoAdapter baseInfoAdapter;
    /**
     * Shared with the adapter by reference, so rows added in the callback appear after
     * notifyDataSetChanged.
     */
    private List<OtherBaseInfo> otherInfosList;
    private List<String> userIdlist;
    private LinearLayout    liner_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myblacklist);
        findView();
        initView();
    }

    public void findView(){
        gridView_myblackList=(GridView)findViewById(R.id.gridView_myblackList);
        liner_back=(LinearLayout)findViewById(R.id.liner_back);
    }
    public void initView(){
        liner_back.setOnClickListener(this);
        otherInfosList =new ArrayList<OtherBaseInfo>();
        userIdlist=new ArrayList<String>();
        // Replaces the empty list just created with the list MySelfInfo returns. The callback
        // reads this list again to order the rows.
        userIdlist= MySelfInfo.getInstance().getBlacklist();
        if (userIdlist.size()!=0) {
            // Sends the ids as the list's toString text. For a standard list of "12" and "34",
            // that is "[12, 34]".
            getOtherInfo(userIdlist.toString());
        }
        // Created before the response arrives, so the grid first shows nothing and fills when the
        // callback adds entries.
        baseInfoAdapter =new OtherBaseInfoAdapter(MyblackLisyActivity.this, otherInfosList);
        gridView_myblackList.setAdapter(baseInfoAdapter);
        gridView_myblackList.setOnItemClickListener(this);

    }
    public void getOtherInfo(String val){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userIds", val));

        ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            // baseInfos maps each id to its info. Rows are added in blacklist
                            // order, and an id missing from it is skipped.
                            JSONObject baseInfos = message.data.getJSONObject("baseInfos");

                            for(int i=0;i<userIdlist.size();i++){
                                JSONObject userId = baseInfos.optJSONObject(userIdlist.get(i));
                                if (userId == null) {
                                    continue;
                                }
                                OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
                                otherBaseInfo.loadData(userId);
                                otherInfosList.add(otherBaseInfo);
                            }
                            baseInfoAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero errCode shows the server's message as a long toast. A null
                        // message is ignored, and the grid stays empty.
                        Toast.makeText(MyblackLisyActivity.this, message.errMessage,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        String userId = otherInfosList.get(postion).userId;
        // Ids from 100 through 998 open FamousPersonInfoActivity, and all others open
        // OtherMiInfoActivity. So "150" goes to the first and "999" to the second. An id that is
        // not an integer string throws NumberFormatException here.
        if(Integer.valueOf(userId)>=100&&Integer.valueOf(userId)<999){
            Intent intent = new Intent(MyblackLisyActivity.this, FamousPersonInfoActivity.class);
            intent.putExtra("userId", otherInfosList.get(postion).userId);
            startActivity(intent);
        }else{
            Intent intent = new Intent(MyblackLisyActivity.this, OtherMiInfoActivity.class);
            intent.putExtra("userId",otherInfosList.get(postion).userId);
            startActivity(intent);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // liner_back is this screen's own back area from activity_myblacklist. Tapping it
            // finishes the activity.
            case R.id.liner_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
