// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), reduced to the calls this app makes.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row's menu, in the order they were added (that order is the index passed to
 * the click listener).
 */
public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
