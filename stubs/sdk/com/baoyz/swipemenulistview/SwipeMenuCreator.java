package com.baoyz.swipemenulistview;

/** Stand-in for the SwipeMenuListView library: fills the swipe menu of each row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
