/*
 * Shows the home grid of shortcut items loaded from HomePageEdit.getGridItems, followed by one
 * extra add cell. Tapping an item passes it to MainActivity.gotoActivity. Tapping the add cell
 * opens HomePageEdit for a result, and on RESULT_OK the items are reloaded and the grid is
 * invalidated so it redraws from the new list.
 */
package andr.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
	ArrayList<ListItem> arr;
	View rootView;
	GridView gridView;
	GridViewAdapter mAda;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_home, null);
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		initData();
		initView();
		return rootView;
	}

	void initData() {
		arr = HomePageEdit.getGridItems(false, getActivity());
	}

	void initView() {
		mAda = new GridViewAdapter();
		gridView.setAdapter(mAda);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The add cell sits at index arr.size(), one past the last item. For example, with
				// 6 items, position 6 opens the editor.
				if (position == arr.size()) {
					Intent intent = new Intent(getActivity(),
							HomePageEdit.class);
					startActivityForResult(intent, 1);
				} else {
					ListItem item = arr.get(position);
					MainActivity ac = (MainActivity) getActivity();
					ac.gotoActivity(item);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// arr is replaced rather than changed in place. The adapter reads arr on every call,
			// so invalidating it is enough to show the new items.
			arr = HomePageEdit.getGridItems(false, getActivity());
			mAda.notifyDataSetInvalidated();
		}
	}

	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for add, so even an empty list shows the add cell.
			return arr.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The click handler indexes arr directly and never calls getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.main_item2, null);
			}
			// The add cell may reuse a recycled view because it sets the icon, text colour and
			// text itself.
			if (position == arr.size()) {// add
				ImageView img = (ImageView) convertView
						.findViewById(R.id.img_icon);
				TextView tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				img.setImageResource(R.drawable.ic_add);
				tvTitle.setTextColor(getResources().getColor(R.color.textColor2));
				tvTitle.setText("添加");
			} else {
				// Item cells always inflate a fresh view, so an add icon from a recycled cell
				// cannot remain when item.img is 0.
				convertView = getLayoutInflater(null).inflate(
						R.layout.main_item2, null);
				ImageView img = (ImageView) convertView
						.findViewById(R.id.img_icon);
				TextView tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				ListItem item = arr.get(position);
				if (item.img != 0)// has Icon
					img.setImageDrawable(getResources().getDrawable(item.img));
				tvTitle.setText(item.title);
				tvTitle.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}
	}
}
