/*
 * Builds an accordion menu of base-data entries from a fixed list of ListItem records. Level-0
 * items become header rows whose view id is their index in arr. The level-1 items that follow a
 * header go into one hidden vertical container tagged with that header's index. A click on any row
 * with a target hands the item to MainActivity.gotoActivity; a click on a header without a target
 * expands its group and collapses the one open before, so at most one group is expanded.
 */
package andr.activity.main;

import andr.activity.baseinfo.GoodDocument_List;
import andr.activity.baseinfo.LpFile_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.baseinfo.Supplier_List;
import andr.activity.vip.HYCard_List;
import andr.activity.vip.HYType_List1;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.ArrayList;

public class BaseInfoFragment extends Fragment implements View.OnClickListener {
	ArrayList<ListItem> arr;
	View rootView;
	LinearLayout conTentView;
	/**
	 * The container currently shown, or null when every group is collapsed.
	 */
	View currentExpandView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_baseinfo, null);
		conTentView = (LinearLayout) rootView.findViewById(R.id.layoutContent);
		initData();
		initTableView();
		return rootView;
	}

	void initData() {
		arr = new ArrayList<ListItem>();
		// Order matters: level-1 entries are grouped under the entry just before the first of
		// them, so the three level-1 entries below belong to the header at index 1.
		arr.add(new ListItem("商品档案", R.drawable.ic_basedata_spfile, 0,
				GoodDocument_List.class.getName(), 70105));// 0
		arr.add(new ListItem("会员档案", R.drawable.ic_basedata_hyfile, 0, null));
		arr.add(new ListItem("会员类型", 0, 1, HYType_List1.class.getName(), 70104));// 1
		arr.add(new ListItem("会员档案", 0, 1, HYCard_List.class.getName(), 70106));// 1
		arr.add(new ListItem("礼品档案", 0, 1, LpFile_List.class.getName(), 70103));// 1
		arr.add(new ListItem("店铺档案", R.drawable.ic_basedata_dpfile, 0,
				Shop_List.class.getName(), 70107));// 0
		arr.add(new ListItem("员工档案", R.drawable.ic_basedata_ygfile, 0,
				StaffFile_List.class.getName(), 70108));// 0
		arr.add(new ListItem("厂商档案", R.drawable.ic_basedata_csfile, 0,
				Supplier_List.class.getName(), 70109));// 0
	}

	void initTableView() {
		// mView carries the open group container between iterations. Each header resets it to
		// null, so the next level-1 item starts a new container.
		LayoutInflater inflater = getLayoutInflater(null);
		ViewGroup mView = null;
		for (int i = 0; i < arr.size(); i++) {
			ListItem item = arr.get(i);

			if (item.level == 0) {
				mView = (ViewGroup) inflater.inflate(R.layout.main_item, null);
				mView.setClickable(true);// first level
				ImageView img = (ImageView) mView.findViewById(R.id.img_icon);
				img.setImageDrawable(getResources().getDrawable(item.img));
				TextView title = (TextView) mView.findViewById(R.id.tv_title);
				title.setText(item.title);
				ImageView imgArrow = (ImageView) mView
						.findViewById(R.id.img_arrow);
				imgArrow.setImageDrawable(getResources().getDrawable(
						item.target == null ? R.drawable.ic_fold_s
								: R.drawable.icon_arrow));
				// The id is the index into arr that onClick uses to find the item. The Boolean tag
				// records whether this header's group is open.
				mView.setId(i);
				mView.setTag(false);
				mView.setOnClickListener(this);

				conTentView.addView(mView);
				mView = null;

			} else {
				if (mView == null) {
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);

					mView = layout;
					conTentView.addView(mView);
					mView.setVisibility(View.GONE);
					// Tagged with i - 1, the index of the header just before the first child. For
					// example, children at 2 to 4 share a container tagged 1, which onClick finds
					// with findViewWithTag(1).
					mView.setTag(i - 1);
				}
				View _v = inflater.inflate(R.layout.main_subitem, null);
				TextView title = (TextView) _v.findViewById(R.id.tv_title);
				title.setText(item.title);
				// The icon is drawn left of the text only when img is non-zero. setBounds is
				// needed because setCompoundDrawables draws with the drawable's own bounds.
				if (item.img != 0) {
					Drawable imgLeft = getResources().getDrawable(item.img);
					imgLeft.setBounds(0, 0, imgLeft.getMinimumWidth(),
							imgLeft.getMinimumHeight());
					title.setCompoundDrawables(imgLeft, null, null, null);
				}
				_v.setClickable(true);
				_v.setId(i);
				_v.setOnClickListener(this);
				mView.addView(_v);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ListItem item = arr.get(id);

		// Any item with a target navigates, header or sub-item alike; only headers without a
		// target toggle.
		if (item.target != null) {
			MainActivity ac = (MainActivity) getActivity();
			ac.gotoActivity(item);
		} else if (item.level == 0) {
			boolean isOpen = (Boolean) v.getTag();
			// Header tags are Booleans and container tags are Integers, so findViewWithTag(id)
			// matches the container, not the header.
			View view = conTentView.findViewWithTag(id);
			view.setVisibility(isOpen ? View.GONE : View.VISIBLE);
			v.setTag(!isOpen);
			ImageView vv = (ImageView) v.findViewById(R.id.img_arrow);
			vv.setImageDrawable(getResources().getDrawable(
					(isOpen ? R.drawable.ic_fold_s : R.drawable.ic_fold_n)));

			// Tapping the open header closes it and clears the tracker. Tapping another header
			// first hides the previous group and resets that header's tag and icon, finding it
			// through the container's Integer tag.
			if (currentExpandView == view) {
				currentExpandView = null;
			} else {
				if (currentExpandView != null) {
					currentExpandView.setVisibility(View.GONE);
					int index = (Integer) currentExpandView.getTag();
					View vPrev = conTentView.findViewById(index);
					vPrev.setTag(false);
					ImageView imgPrev = (ImageView) vPrev
							.findViewById(R.id.img_arrow);
					imgPrev.setImageResource(R.drawable.ic_fold_s);
				}
				currentExpandView = view;
			}
		}
	}
}
