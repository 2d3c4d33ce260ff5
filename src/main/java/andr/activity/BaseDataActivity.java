/*
 * Menu screen for base data: the goods and member headers expand or collapse their sub-lists and
 * swap a fold icon, while every other entry opens its list screen. Navigation goes straight
 * through gotoActivity, without checkLimit's permission lookup. onCreate fills in the layout
 * before initView looks up the views and makes this activity their single click listener, and
 * onClick dispatches on the view id.
 */
package andr.activity;

import andr.activity.baseinfo.GoodDocument_List;
import andr.activity.baseinfo.LpFile_List;
import andr.activity.baseinfo.SPTypeLevel1_List;
import andr.activity.baseinfo.SPUnit_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.baseinfo.Supplier_List;
import andr.activity.vip.HYCard_List;
import andr.activity.vip.HYType_List1;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class BaseDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Top-level rows; the goods and member rows toggle sections, and the shop, staff and supplier
	 * rows open lists directly.
	 */
	private RelativeLayout rl_spdata, rl_hydata, rl_dpfile, rl_ygfile,
			rl_csfile;
	/**
	 * Collapsible sections shown or hidden by their header rows.
	 */
	private LinearLayout ll_spdata, ll_hydata;
	/**
	 * Fold icons that follow the state of their sections.
	 */
	private ImageView iv_spdata, iv_hydata;
	private TextView tv_spunit, tv_sptype, tv_spfile, tv_hytype, tv_hyfile,
			tv_lpfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate sets the theme, gesture detector and app reference, so it must run
		// before setContentView, and the layout must be set before initView looks up views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basedata);
		initView();

	}

	/**
	 * Every id must exist in activity_basedata; a missing view gives null and the
	 * setOnClickListener call below throws.
	 */
	public void initView() {
		rl_spdata = (RelativeLayout) findViewById(R.id.rl_spdata);
		rl_hydata = (RelativeLayout) findViewById(R.id.rl_hydata);
		rl_dpfile = (RelativeLayout) findViewById(R.id.rl_dpfile);
		rl_ygfile = (RelativeLayout) findViewById(R.id.rl_ygfile);
		rl_csfile = (RelativeLayout) findViewById(R.id.rl_csfile);
		ll_spdata = (LinearLayout) findViewById(R.id.ll_spdata);
		ll_hydata = (LinearLayout) findViewById(R.id.ll_hydata);
		iv_spdata = (ImageView) findViewById(R.id.iv_spdata);
		iv_hydata = (ImageView) findViewById(R.id.iv_hydata);
		tv_spunit = (TextView) findViewById(R.id.tv_spunit);
		tv_sptype = (TextView) findViewById(R.id.tv_sptype);
		tv_spfile = (TextView) findViewById(R.id.tv_spfile);
		tv_hytype = (TextView) findViewById(R.id.tv_hytype);
		tv_hyfile = (TextView) findViewById(R.id.tv_hyfile);
		tv_lpfile = (TextView) findViewById(R.id.tv_lpfile);

		rl_spdata.setOnClickListener(this);
		rl_hydata.setOnClickListener(this);
		rl_dpfile.setOnClickListener(this);
		rl_ygfile.setOnClickListener(this);
		rl_csfile.setOnClickListener(this);
		tv_spunit.setOnClickListener(this);
		tv_sptype.setOnClickListener(this);
		tv_spfile.setOnClickListener(this);
		tv_hytype.setOnClickListener(this);
		tv_hyfile.setOnClickListener(this);
		tv_lpfile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Unknown ids fall through and do nothing.
		switch (v.getId()) {
		case R.id.rl_spdata:
			// GONE becomes VISIBLE and any other state becomes GONE, so an INVISIBLE section is
			// collapsed rather than shown.
			ll_spdata
					.setVisibility(ll_spdata.getVisibility() == View.GONE ? View.VISIBLE
							: View.GONE);
			// The icon is chosen after the toggle so it shows the new state: ic_fold_n when
			// collapsed, ic_fold_s when expanded.
			if (ll_spdata.getVisibility() == View.GONE) {
				iv_spdata.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_fold_n));
			} else {
				iv_spdata.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_fold_s));
			}
			break;
		case R.id.tv_spunit:
			gotoActivity(SPUnit_List.class);
			break;
		case R.id.tv_sptype:
			gotoActivity(SPTypeLevel1_List.class);
			break;
		case R.id.tv_spfile:
			gotoActivity(GoodDocument_List.class);
			break;
		case R.id.rl_hydata:
			// Same toggle and icon rule as the goods section, applied to the member section.
			ll_hydata
					.setVisibility(ll_hydata.getVisibility() == View.GONE ? View.VISIBLE
							: View.GONE);
			if (ll_hydata.getVisibility() == View.GONE) {
				iv_hydata.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_fold_n));
			} else {
				iv_hydata.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_fold_s));
			}
			break;
		case R.id.tv_hytype:
			gotoActivity(HYType_List1.class);
			break;
		case R.id.tv_hyfile:
			gotoActivity(HYCard_List.class);
			break;
		case R.id.tv_lpfile:
			gotoActivity(LpFile_List.class);
			break;
		case R.id.rl_dpfile:
			gotoActivity(Shop_List.class);

			break;
		case R.id.rl_ygfile:
			gotoActivity(StaffFile_List.class);
			break;
		case R.id.rl_csfile:
			gotoActivity(Supplier_List.class);
			break;
		}
	}
}
