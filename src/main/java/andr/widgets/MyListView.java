/*
 * Pull-to-refresh list. Touch handling records where a drag starts while the list is scrolled to
 * the top and fires the listener once the finger has moved down far enough. After that it refuses
 * further refreshes until the owner calls onRefreshComplete; the refreshing flag is the only link
 * between the touch code and that call.
 */
package andr.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

/**
 * 下拉刷新 ListView：在顶部下拉超过 80dp 时调用一次 onRefresh，onRefreshComplete 之后才可再次刷新
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/** 本次手势的起点 y，-1 表示手势不是从顶部开始 */
	private float startY = -1;
	private final float threshold;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 80dp to pixels; at density 2.0 the threshold is 160 px.
		threshold = 80 * context.getResources().getDisplayMetrics().density;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts measuring from where the top is reached.
			if (startY < 0 && isAtTop())
				startY = ev.getY();
			if (startY >= 0 && !refreshing && refreshListener != null
					&& ev.getY() - startY > threshold && isAtTop()) {
				refreshing = true;
				startY = -1;
				Toast.makeText(getContext(), "正在刷新...", Toast.LENGTH_SHORT).show();
				refreshListener.onRefresh();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		// Always passes the event on, so the list keeps scrolling normally.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}
}
