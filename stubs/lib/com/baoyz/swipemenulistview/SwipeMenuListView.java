// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), reduced to the calls this app makes: the row menu opens on a long press instead of a swipe.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView whose rows have a button menu. A long press on a row shows the row's menu buttons in a
 * dialog; tapping one calls onMenuItemClick(row position, menu, button index).
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - getHeaderViewsCount();
				if (creator == null || listener == null || row < 0
						|| row >= getCount() - getHeaderViewsCount() - getFooterViewsCount())
					return false;
				showMenu(row);
				return true;
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	private void showMenu(final int position) {
		final SwipeMenu menu = new SwipeMenu();
		creator.create(menu);
		if (menu.items.isEmpty())
			return;
		int height = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(bar).create();
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			ImageView iv = new ImageView(getContext());
			if (item.icon != 0)
				iv.setImageResource(item.icon);
			iv.setBackgroundDrawable(item.background);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onMenuItemClick(position, menu, index);
				}
			});
			LinearLayout.LayoutParams lp = item.width > 0
					? new LinearLayout.LayoutParams(item.width, height)
					: new LinearLayout.LayoutParams(0, height, 1);
			bar.addView(iv, lp);
		}
		dialog.show();
	}
}
