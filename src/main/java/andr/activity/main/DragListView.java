/*
 * A list whose rows can be reordered: a long press picks a row up, and while the finger moves the
 * row is moved step by step to the row under it through DragAdapter.exchangeItemPosition.
 */
package andr.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragListView extends ListView {
	DragAdapter mAdapter;
	/** Position of the row being dragged, or INVALID_POSITION when no drag is on. */
	int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				return true;
			}
		});
	}

	public void setAdapter(DragAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != INVALID_POSITION && target != dragPosition) {
				int step = target > dragPosition ? 1 : -1;
				for (int p = dragPosition; p != target; p += step) {
					mAdapter.exchangeItemPosition(p, p + step);
				}
				dragPosition = target;
				mAdapter.notifyDataSetChanged();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
