// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), reduced to the calls this app makes.
package com.baoyz.swipemenulistview;

/**
 * Fills a row's menu with its buttons.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
