/*
 * Lays every adapter row side by side and shifts them left by offset, which touch gestures and the
 * fling scroller change. onLayout places the children and computes maxOffset, the furthest offset
 * allowed. moveTo clamps offset to that range and asks for a new layout, and fillRows rebuilds
 * every child when the adapter changes. Touches reach the GestureDetector through
 * dispatchTouchEvent.
 */
package com.dortazo.mihuo.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：行从左到右排开，可拖动、甩动，点击回调 OnItemClickListener。
 * 行数不多（表情包栏），所以全部行一次建好，不复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the content is shifted left, kept between 0 and maxOffset by moveTo.
	 */
	private int offset;
	/**
	 * Recomputed on every layout, so it is 0 until the first layout has run.
	 */
	private int maxOffset;
	private final Scroller scroller;
	private final GestureDetector detector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling, and returning true lets the detector go on to report
				// scrolls and flings for this touch.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises offset and shows
				// content further right.
				moveTo(offset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because offset grows opposite to the finger's direction,
				// and the fling is bounded to 0..maxOffset.
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
				// Redrawing triggers computeScroll, which drives the fling frame by frame.
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child i is adapter position i, because fillRows adds every row in
						// adapter order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// A new adapter starts scrolled back to the first row.
		offset = 0;
		fillRows();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillRows() {
		removeAllViewsInLayout();
		// getView gets a null convertView, so every row is a new view; nothing is recycled.
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			// addViewInLayout with preventRequestLayout true avoids a layout pass per child; the
			// one requestLayout after the loop covers them all.
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
	}

	private void moveTo(int x) {
		offset = Math.max(0, Math.min(x, maxOffset));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Rows with a fixed positive width are measured exactly; the others take their natural
			// width.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			// The view is as tall as its tallest row plus vertical padding.
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows start at the left padding, shifted left by offset.
		int left = getPaddingLeft() - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Total content width plus both paddings minus the view width: three 100-pixel rows with
		// no padding in a 250-pixel view give maxOffset 50.
		maxOffset = Math.max(0, left + offset + getPaddingRight() - getWidth());
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// moveTo also clamps the fling position, so it cannot leave the allowed range.
			moveTo(scroller.getCurrX());
			// Asks for another frame while the scroller is still running.
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | gives every event to the detector, even when a child has already
		// handled it.
		return super.dispatchTouchEvent(ev) | detector.onTouchEvent(ev);
	}
}
