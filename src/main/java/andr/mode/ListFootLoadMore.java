/*
 * Manages a list footer that shows either a "more" text or a loading row, and tracks paging
 * through it. The three-argument constructor adds the footer and calls back on tap. Page results
 * then go through setFooterView, showMoreView or dateFailure to choose more, finished, hidden or
 * removed.
 */
package andr.mode;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import org.json.JSONObject;

public class ListFootLoadMore implements View.OnClickListener {

	public TextView more_tv;
	public LinearLayout loading_ll;

	Activity activity;

	public LinearLayout footView;

	/**
	 * Leaves listView and the callback unset. Any method that uses listView needs the
	 * three-argument constructor.
	 */
	public ListFootLoadMore(Activity activity) {
		this.activity = activity;
		footView = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.list_page_load, null);
		more_tv = (TextView) footView.findViewById(R.id.more_tv);
		loading_ll = (LinearLayout) footView.findViewById(R.id.loading_ll);

	}

	LoadMoreCallBack loadMoreCallBack;
	ListView listView;

	public ListFootLoadMore(Activity activity, ListView lv,
			LoadMoreCallBack lBack) {
		this.activity = activity;
		loadMoreCallBack = lBack;
		listView = lv;
		footView = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.list_page_load, null);
		more_tv = (TextView) footView.findViewById(R.id.more_tv);
		loading_ll = (LinearLayout) footView.findViewById(R.id.loading_ll);
		lv.addFooterView(footView, null, false); // not a row: tapping it picks nothing
		more_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the loading row first hides the text, so it cannot be tapped again
				// before the callback's data arrives.
				loading();
				loadMoreCallBack.loadMoreDatas();
			}
		});
	}

	public interface LoadMoreCallBack {
		abstract public void loadMoreDatas();
	}

	@Override
	public void onClick(View v) {
	}

	public LinearLayout getFooterView() {
		if (listView != null) {
			System.out.println("footView：" + listView.getFooterViewsCount());
		}
		return footView;
	}

	public void removeFooterView() {
		listView.removeFooterView(footView);
	}

	public void loading() {
		more_tv.setVisibility(View.GONE);
		loading_ll.setVisibility(View.VISIBLE);
	}

	public void dateFailure(int PN) {
		// A failed first page (PN 0 or 1) drops the footer. A later failure shows "more" again so
		// the user can retry.
		if (PN <= 1) {
			removeFooterView();
		} else {
			showMoreView(false);
		}
	}

	public void showMoreView(boolean isFinish) {
		// Re-adds the footer after dateFailure removed it. The count covers any footer on the
		// list, not just this one.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView, null, false);
		}
		if (isFinish) {
			more_tv.setEnabled(false);
			more_tv.setText("加载完毕");
		} else {
			more_tv.setEnabled(true);
			more_tv.setText("查看更多...");
		}
		more_tv.setVisibility(View.VISIBLE);
		loading_ll.setVisibility(View.GONE);
	}

	public void hideMoreView() {
		more_tv.setVisibility(View.GONE);
		loading_ll.setVisibility(View.GONE);
	}

	public void setFooterView(int PN, int PageNumber) {
		// Example: PN 2 of PageNumber 5 offers more. PN 5 hides both views but leaves the footer
		// in place.
		if (PN < PageNumber) {
			showMoreView(false);
		} else {
			hideMoreView();
		}
	}

	public void setFooterView(JSONObject PageData) {
		// optInt yields 0 for missing keys, so a reply without PN and PageNumber shows the
		// finished state. TotalNumber and PageSize are read but their values are not kept.
		PageData.optInt("TotalNumber");
		int PageNumber = PageData.optInt("PageNumber");
		PageData.optInt("PageSize");
		int PN = PageData.optInt("PN");
		if (PN < PageNumber) {
			showMoreView(false);
		} else {
			showMoreView(true);
		}
	}

}
