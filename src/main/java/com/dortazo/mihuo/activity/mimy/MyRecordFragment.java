/*
 * Shows the user's records as a pull-to-refresh list that pages by item offset. startIndex counts
 * items, not pages, and num is added to it for each load-more. Each request remembers the offset
 * it was made for, and a response whose offset no longer matches is dropped. A load-more that
 * fails takes the offset back by num so the same range can be requested again.
 */
package com.dortazo.mihuo.activity.mimy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.RecordAdapter;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.ToastUtil;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 我的记录
 */
public class MyRecordFragment extends Fragment implements RefreshListView.PullEvent {

    private RecordAdapter adapter;
    private RefreshListView refreshListView;

    private int num = 20;
    /**
     * This is an item offset. It goes up by num on each load-more and is reset to 0 by a refresh.
     */
    private int startIndex = 0;
    private List<Map<String, String>> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myrecord, container, false);

        list = new ArrayList<>();
        adapter = new RecordAdapter(list, getActivity());
        refreshListView = new RefreshListView(view, getActivity(), null, list, adapter, this);
        refreshListView.setTextColor(Color.BLACK);

        initData();
        return view;
    }

    private void initData() {
        Log.d("--记录", MySelfInfo.getInstance().getUserId());
        // Captured so the callback can tell whether startIndex has changed since this request was
        // sent.
        final int requestIndex = startIndex;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", MySelfInfo.getInstance().getUserId()));
        params.add(new BasicNameValuePair("startIndex", startIndex + ""));
        params.add(new BasicNameValuePair("num", num + ""));
        ServerApi.request("common/getRecord", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                // Drops stale responses. For example, a load-more at offset 20 that returns after
                // a refresh has reset startIndex to 0 is ignored.
                if (requestIndex != startIndex)
                    return;
                if (message != null && message.errCode == 0) {
                    try {
                        Log.d("--记录", message.data.toString());
                        List<Map<String, String>> tempList = JsonUtils.jsonArraytoListMap(message.data.getJSONArray("recordInfo"));
                        // An empty first page leaves the items already shown in place. Only a
                        // non-empty first page replaces them.
                        if (requestIndex == 0) {
                            if (tempList.size() > 0) {
                                list.clear();
                                list.addAll(tempList);
                                refreshListView.initListView(list);
                            }
                        } else if (tempList.size() > 0) {
                            list.addAll(tempList);
                            refreshListView.loadMoreList(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure on a later page takes the offset back, so the next
                        // load-more asks for the same range again.
                        if (requestIndex > 0)
                            startIndex -= num;
                    }
                } else if (requestIndex > 0) {
                    // A null message or a server error on a later page takes the offset back in
                    // the same way. A failed first page changes nothing.
                    startIndex -= num;
                }
            }
        });
    }

    @Override
    public void refreshEvent() {
        num = 20;
        startIndex = 0;
        initData();
    }

    @Override
    public void loadMoreEvent() {
        // For example, with 20 items loaded the offset goes from 0 to 20, and since 20 is not
        // greater than 20 the next page is requested. With only 15 items the offset becomes 20,
        // which is greater than 15, so the "end of list" toast is shown and no request is sent.
        startIndex += num;
        if (list.size() < startIndex)
            ToastUtil.toastShortShow(getActivity(), "亲！到底了");
        else
            initData();
    }
}
