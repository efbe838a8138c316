/*
 * Wraps the caller's adapter so that each header view fills a whole row above the items.
 * addHeaderView puts each header inside a FrameLayout that measures itself at the grid's inner
 * width. setAdapter swaps in a HeaderAdapter that reserves one cell per column for each header. It
 * returns the header in the first cell of its row and invisible fillers in the other cells. Every
 * other position is shifted and passed to the wrapped adapter.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部的GridView：每个头部占满一整行（一行的其余格子为空白占位），
 * 数据项的位置因此后移 头部数×列数。头部要在 setAdapter 之前加入。
 */
public class HeaderGridView extends GridView {

	/**
	 * Holds the FrameLayout wrappers, not the views passed in, in the order they were added.
	 */
	private final List<View> headers = new ArrayList<View>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 宽度取整个GridView的宽度，而不是一列的宽度
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				// The height spec is passed on unchanged, so the header wraps its content height.
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headers.add(row);
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers or a null adapter, the adapter is used as given and positions are not
		// shifted.
		super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	private int columns() {
		// Falls back to 1 when the grid reports no positive column count, so the division and
		// modulo in getView never use zero.
		return getNumColumns() > 0 ? getNumColumns() : 1;
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		private int headerCells() {
			// For example, 2 headers in 3 columns reserve 6 cells, so the wrapped adapter's item 0
			// sits at position 6.
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returns false because header cells are disabled, which makes the grid ask isEnabled
			// for each position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells use IGNORE_ITEM_VIEW_TYPE, so they are never recycled and never handed
			// to the wrapped adapter as convertView.
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return adapter.getView(position - headerCells(), convertView, parent);
			}
			// With 3 columns, position 3 is the first cell of header row 1 and returns the header;
			// positions 4 and 5 get fillers.
			final View row = headers.get(position / columns());
			if (position % columns() == 0) {
				return row;
			}
			// 同一行其余格子：不可见，高度与头部一致
			View filler = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// The height is read from the header each time the filler is measured, so it
					// follows the header's latest measurement.
					setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), row.getMeasuredHeight());
				}
			};
			// INVISIBLE rather than GONE, so the filler still takes up its cell.
			filler.setVisibility(INVISIBLE);
			return filler;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the wrapped adapter, so its change notices refresh the
			// grid; adding headers sends no notice.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
