/*
 * Hosts an AdapterView and turns a vertical drag that starts at the list's top or bottom edge into
 * a pull that reveals a tip view. The header's topMargin is the one shared position: at rest it is
 * -tipHeight, which hides the header above the list and leaves the footer below it. Raising it
 * toward 0 shows the header, and lowering it toward -2 * tipHeight shifts the column up to show
 * the footer. onInterceptTouchEvent takes over the gesture once startPull picks a direction, and
 * onTouchEvent then moves the margin and, on release, either fires a listener or snaps back. After
 * a listener fires, no new pull starts until one of the RefreshComplete methods is called.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。布局里的子视图是一个 AdapterView（ListView/GridView），
 * 提示头部和尾部在加载布局后加入：头部藏在上方，尾部藏在下方，拖动时改变头部的 topMargin
 * 把它们拉出来；松手时超过其高度就回调监听，回调方调用 on…RefreshComplete() 收回。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * pullState holds one of these two values, or 0 while the current gesture has no direction
	 * yet.
	 */
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private final TextView header;
	private final TextView footer;
	/**
	 * 50dp in pixels (100 px at density 2). It is the height of both tips and the unit of every
	 * margin threshold.
	 */
	private final int tipHeight;
	private final int touchSlop;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean canScrollUp = true;
	/**
	 * Set when a release crosses a threshold and cleared only by finishRefresh. While it is set,
	 * startPull refuses every new pull.
	 */
	private boolean refreshing;
	private int pullState;
	/**
	 * Screen y of the gesture's reference point. During interception it stays at the down
	 * position, so the slop check measures the whole travel.
	 */
	private int lastY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tipHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		footer = new TextView(context);
		header.setGravity(Gravity.CENTER);
		footer.setGravity(Gravity.CENTER);
		resetTips();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several AdapterView children, the last one wins. If there are none,
		// adapterView stays null and no pull can start.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight);
		// A negative margin equal to the header's height parks it just above the visible area.
		lp.topMargin = -tipHeight;
		addView(header, 0, lp);
		// The footer goes after the list, so it comes into view only as the header margin drops
		// below -tipHeight.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void enableScroolUp() {
		canScrollUp = true;
	}

	public void disableScroolUp() {
		canScrollUp = false;
	}

	public void setTextColor(int color) {
		header.setTextColor(color);
		footer.setTextColor(color);
	}

	public void onHeaderRefreshComplete() {
		finishRefresh();
	}

	public void onFooterRefreshComplete() {
		finishRefresh();
	}

	/**
	 * Both completion calls land here. -tipHeight is the rest position for both directions,
	 * because a footer pull also moves the header margin.
	 */
	private void finishRefresh() {
		refreshing = false;
		setHeaderTop(-tipHeight);
		resetTips();
	}

	private void resetTips() {
		header.setText("下拉刷新");
		footer.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = y;
			pullState = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true hands this gesture's later events to onTouchEvent. Returning false on
			// down lets children keep receiving it.
			return startPull(y - lastY);
		}
		return false;
	}

	/** 列表已在顶部且向下拉，或已到底部且向上拉（允许时），就开始拖动 */
	private boolean startPull(int deltaY) {
		// With no list items, getChildAt returns null, so an empty list counts as being at both
		// its top and its bottom.
		if (refreshing || adapterView == null || Math.abs(deltaY) < touchSlop) {
			return false;
		}
		View first = adapterView.getChildAt(0);
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		if (deltaY > 0 && (first == null || adapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= adapterView.getPaddingTop())) {
			pullState = PULL_DOWN;
		} else if (deltaY < 0 && canScrollUp && (last == null || adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom())) {
			pullState = PULL_UP;
		}
		// pullState stays 0 when neither edge applies, for example when dragging down mid-list, so
		// the list keeps scrolling itself.
		return pullState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		int top = ((LayoutParams) header.getLayoutParams()).topMargin;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is not moved while no pull has started, so the slop is measured from the down
			// position.
			if (pullState == 0 && !startPull(y - lastY)) {
				break;
			}
			// 拖动距离减半，有阻力感
			top += (y - lastY) / 2;
			lastY = y;
			if (pullState == PULL_DOWN) {
				// A down pull can't push the header above its rest spot. The text flips once the
				// header is fully shown, which takes 2 * tipHeight of finger travel.
				top = Math.max(top, -tipHeight);
				header.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				top = Math.min(top, -tipHeight);
				// With tipHeight 100, the rest margin is -100; a 200 px upward drag brings it to
				// -200, which crosses the threshold.
				footer.setText(top <= -2 * tipHeight ? "松开加载" : "上拉加载更多");
			}
			setHeaderTop(top);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullState == PULL_DOWN && top >= 0) {
				refreshing = true;
				setHeaderTop(0);
				header.setText("正在刷新…");
				if (headerListener != null) {
					headerListener.onHeaderRefresh(this);
				}
			} else if (pullState == PULL_UP && top <= -2 * tipHeight) {
				refreshing = true;
				setHeaderTop(-2 * tipHeight);
				footer.setText("正在加载…");
				if (footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			} else if (!refreshing) {
				// A short pull snaps back. While refreshing, the margin stays where the refresh
				// locked it.
				setHeaderTop(-tipHeight);
			}
			pullState = 0;
			break;
		}
		// Every event, down included, is consumed, so this view keeps receiving a gesture that no
		// child took.
		return true;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}
}
