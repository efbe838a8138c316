/*
 * Binds a PullToRefreshView, a ListView and a no-data TextView, all found inside a caller's view,
 * to a caller's adapter and PullEvent callbacks. The constructor copies any starting items into
 * mList. Then initViews adds a header and the adapter, and initEvents attaches the pull,
 * item-click and tap listeners. Pages then reach mList through initListView, which replaces its
 * contents, and loadMoreList, which appends; each is followed by notifyDataSetChanged.
 */
package com.dortazo.mihuo.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.mihuo.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 调用者抽象出来
 */

public class RefreshListView {
    private PullToRefreshView.OnHeaderRefreshListener headRefresh;
    private PullToRefreshView.OnFooterRefreshListener footRefreshListener;
    private PullToRefreshView refreshView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ListView gv;
    private BaseAdapter adapter;
    private boolean headHide = true;
    private boolean footHide = true;
    /**
     * Its size decides whether a pull up refreshes or loads more.
     */
    protected List mList = new ArrayList();
    private boolean canrefresh = true;
    private PullEvent pullEvent;
    private TextView tv_nodata;
    private Activity activity;

    public interface PullEvent {
        public void refreshEvent();

        public void loadMoreEvent();
    }

    public void setUpPullState(boolean canupPull) {
        if (canupPull) {
            refreshView.enableScroolUp();
        } else {
            refreshView.disableScroolUp();
        }
    }

    public RefreshListView(View view, Activity activity, AdapterView.OnItemClickListener onItemClickListener,
                           List list, BaseAdapter adapter, PullEvent pullEvent, View headview) {

        // Any exception during setup, such as a missing view, is printed and rethrown.
        try {
            this.activity = activity;
            // An empty or null list adds nothing.
            if (list != null && list.size() > 0) {
                mList.addAll(list);
            }
            this.adapter = adapter;
            this.pullEvent = pullEvent;
            this.onItemClickListener = onItemClickListener;
            refreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
            gv = (ListView) view.findViewById(R.id.listView_pull);
            // The views are looked up before initViews, which uses all three at once.
            tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
            initViews(headview);
            // canrefresh is false only when a header was given, and then the list stays shown with
            // the no-data text hidden.
            if (!canrefresh) {
                refreshView.setVisibility(View.VISIBLE);
                gv.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping keeps the original exception as the cause.
            throw new RuntimeException(e);
        }
    }

    public void setTextColor(int color) {
        refreshView.setTextColor(color);
    }

    public RefreshListView(View view, Activity activity, AdapterView.OnItemClickListener onItemClickListener,
                           List list, BaseAdapter adapter, PullEvent pullEvent) {

        this(view, activity, onItemClickListener,
                list, adapter, pullEvent, null);

    }

    public void initViews(View headview) {

        if (headview != null) {
            // The header is added without checking the header count, so each further initViews
            // call adds it again.
            gv.addHeaderView(headview);
            // A header also turns off the visibility handling in initListView.
            canrefresh = false;
        }
        if (adapter != null)
            gv.setAdapter(adapter);
        initEvents();
    }

    public boolean isCanrefresh() {
        return canrefresh;
    }

    public void setCanrefresh(boolean canrefresh) {
        this.canrefresh = canrefresh;
    }

    private void initEvents() {
        headRefresh = new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // headHide never changes in this class, so the header indicator closes at once,
                // before refreshEvent runs.
                if (headHide) {
                    view.onHeaderRefreshComplete();
                }
                if (pullEvent != null)
                    pullEvent.refreshEvent();
            }

        };
        footRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (footHide) {
                    view.onFooterRefreshComplete();
                }
                if (pullEvent != null) {
                    // An empty list turns a pull up into a full refresh instead of a next-page
                    // request.
                    if (mList == null || mList.size() == 0)
                        pullEvent.refreshEvent();
                    else
                        pullEvent.loadMoreEvent();

                }
            }
        };
        if (headRefresh != null) {
            refreshView.setOnHeaderRefreshListener(headRefresh);
        }
        if (footRefreshListener != null) {
            refreshView.setOnFooterRefreshListener(footRefreshListener);
        }
        if (onItemClickListener != null)
            gv.setOnItemClickListener(onItemClickListener);

        tv_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullEvent != null) {
                    pullEvent.refreshEvent();
                }
            }
        });
    }

    public PullToRefreshView getRefreshView() {
        return refreshView;
    }

    public ListView getListview() {
        return gv;
    }

    /**
     * 首次加载
     *
     * @param list
     */
    public void initListView(List list) {
        // Contents are replaced, not appended; a null list leaves mList empty.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // In refreshing mode the container and list are shown and the no-data text hidden,
        // whatever the new size.
        if (canrefresh) {
            if (mList.size() == 0) {
                refreshView.setVisibility(View.VISIBLE);
                gv.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            } else {
                refreshView.setVisibility(View.VISIBLE);
                gv.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }

        }

    }

    /***
     * 加载更多
     */
    public void loadMoreList(List list) {
        // An empty or null page changes nothing in mList and only shows the end-of-list toast.
        if (list == null || list.size() == 0) {
            Toast.makeText(activity, "到底了，亲", 200).show();
        } else {
            // Unlike RefreshGridView, new pages are appended, so with 20 items held and 10
            // arriving, mList holds 30.
            mList.addAll(list);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // Focus is taken from touch before selecting position 0, which scrolls the list back to
        // its first row.
        gv.requestFocusFromTouch();
        gv.setSelection(0);
    }
}
