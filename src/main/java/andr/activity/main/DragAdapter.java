/*
 * Adapter base whose subclasses must swap the items at two positions.
 */
package andr.activity.main;

import android.widget.BaseAdapter;

public abstract class DragAdapter extends BaseAdapter {

	abstract void exchangeItemPosition(int positionA, int positionB);
}
