/*
 * Home-screen fragment with a banner and a set of shortcut buttons; each button opens one of the
 * work or report activities through gotoActivity. The inflated view is kept in a field, so later
 * onCreateView calls return the same view instead of building it again.
 */
package andr.activity.work;

import andr.activity.BaseFragment;
import andr.activity.report.Statistics_Report_List;
import andr.activity.report.WR_ShopStock;
import andr.mode.BannerLayout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.invoicing.R;

public class WorkFragment extends BaseFragment implements View.OnClickListener{
	public static String TAG = "WorkFragment";
	View view;
	BannerLayout bannerLayout;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();//获得Fragment参数
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates the layout, wires the nine buttons to this fragment and
		// starts the banner. Later calls return the cached view with its listeners already set.
		if (view == null) {
			System.out.println("view == null");
			view = inflater.inflate(R.layout.fragment_work, container, false);
			view.findViewById(R.id.btn_w1).setOnClickListener(this);
			view.findViewById(R.id.btn_w2).setOnClickListener(this);
			view.findViewById(R.id.btn_w3).setOnClickListener(this);
			view.findViewById(R.id.btn_w4).setOnClickListener(this);
			view.findViewById(R.id.btn_w5).setOnClickListener(this);
			view.findViewById(R.id.btn_w6).setOnClickListener(this);
			view.findViewById(R.id.btn_w7).setOnClickListener(this);
			view.findViewById(R.id.btn_w8).setOnClickListener(this);
			view.findViewById(R.id.btn_w9).setOnClickListener(this);
			
			bannerLayout = (BannerLayout) view.findViewById(R.id.banner);
			bannerLayout.initDates();
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		// btn_w5 and btn_w9 open activities from the report package; the other handled ids open
		// activities in this package.
		switch (v.getId()) {
		case R.id.btn_w1:
			gotoActivity(PurchaseStock.class);
			break;
		case R.id.btn_w2:
			gotoActivity(PurchaseReturn.class);
			break;
		case R.id.btn_w3:
			gotoActivity(TransferOutGoods.class);
			break;
		case R.id.btn_w4:
			gotoActivity(PosSales.class);
			break;
		case R.id.btn_w5:
			gotoActivity(WR_ShopStock.class);
			break;
		case R.id.btn_w6:
			gotoActivity(TransferInGoods.class);
			break;
		case R.id.btn_w7:
			gotoActivity(PhysicalStock.class);
			break;
		case R.id.btn_w9:
			gotoActivity(Statistics_Report_List.class);
			break;
		default:
			break;
		}
	}
}
