// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), reduced to the calls this app makes.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row menu: icon, background and width in pixels (0 = fit the icon).
 */
public class SwipeMenuItem {

	final Context context;
	int icon;
	Drawable background;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setIcon(int resId) {
		icon = resId;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
