/*
 * Shows the stock menu: some header rows open a screen directly, others fold and unfold a
 * LinearLayout of entries, and entries open screens such as PurchaseStock or TransferOutGoods.
 * onCreate inflates activity_kcmanager, then initView looks up the views and makes this activity
 * the single click listener for all of them, so onClick routes purely by view id. Each foldable
 * section is a matched triple of header, panel and arrow fields (rl_x, ll_x, iv_x) that onClick
 * keeps in step. The PurchaseStock entry goes through checkLimit instead of gotoActivity.
 */
package andr.activity;

import andr.activity.report.WR_ShopStock;
import andr.activity.work.PhysicalStock;
import andr.activity.work.PosSales;
import andr.activity.work.PurchaseReturn;
import andr.activity.work.PurchaseStock;
import andr.activity.work.TransferInGoods;
import andr.activity.work.TransferOutGoods;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class KCManagerActivity extends BaseActivity implements android.view.View.OnClickListener{
	/**
	 * Header rows: rl_possales and rl_kccheck open a screen directly, and the other three each
	 * toggle a panel.
	 */
	private RelativeLayout rl_possales,rl_cgmanager,rl_sptransfer,rl_kccheck,rl_kcmanager;
	/**
	 * Entry rows, grouped by the panel they sit in.
	 */
	private TextView tv_cgstock,tv_cgreturn,tv_cgpay,tv_csaccount;
	private TextView tv_sptransfeout,tv_sptransfein;
	private TextView tv_kcsearch,tv_kcflowline,tv_kcwarning;
	/**
	 * Foldable panels; whatever visibility the layout gives them is their starting state, since
	 * onClick toggles from the current value.
	 */
	private LinearLayout ll_cgmanager,ll_sptransfer,ll_kcmanager;
	/**
	 * Arrow icons beside the foldable headers, kept in step with their panel.
	 */
	private ImageView iv_cgmanager,iv_sptransfer,iv_kcmanager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kcmanager);
		initView();
	}
	/**
	 * Needs the content view already set; an id not found in the layout gives null, and the
	 * listener registration below would then throw.
	 */
	public void initView(){
		rl_possales = (RelativeLayout) this.findViewById(R.id.rl_possales);
		rl_cgmanager = (RelativeLayout) this.findViewById(R.id.rl_cgmanager);
		rl_sptransfer = (RelativeLayout) this.findViewById(R.id.rl_sptransfer);
		rl_kccheck = (RelativeLayout) this.findViewById(R.id.rl_kccheck);
		rl_kcmanager = (RelativeLayout) this.findViewById(R.id.rl_kcmanager);

		ll_cgmanager=(LinearLayout)this.findViewById(R.id.ll_cgmanager);
		ll_sptransfer=(LinearLayout)this.findViewById(R.id.ll_sptransfer);
		ll_kcmanager=(LinearLayout)this.findViewById(R.id.ll_kcmanager);

		iv_cgmanager=(ImageView)this.findViewById(R.id.iv_cgmanager);
		iv_sptransfer=(ImageView)this.findViewById(R.id.iv_sptransfer);
		iv_kcmanager=(ImageView)this.findViewById(R.id.iv_kcmanager);

		tv_cgstock=(TextView)this.findViewById(R.id.tv_cgstock);
		tv_cgreturn=(TextView)this.findViewById(R.id.tv_cgreturn);
		tv_cgpay=(TextView)this.findViewById(R.id.tv_cgpay);
		tv_csaccount=(TextView)this.findViewById(R.id.tv_csaccount);
		tv_sptransfeout = (TextView) this.findViewById(R.id.tv_sptransfeout);
		tv_sptransfein = (TextView) this.findViewById(R.id.tv_sptransfein);
		tv_kcsearch = (TextView) this.findViewById(R.id.tv_kcsearch);
		tv_kcflowline = (TextView) this.findViewById(R.id.tv_kcflowline);
		tv_kcwarning= (TextView) this.findViewById(R.id.tv_kcwarning);

		// Every view shares this activity as listener, so ids must be distinct for onClick's
		// switch to tell them apart.
		rl_possales.setOnClickListener(this);
		rl_cgmanager.setOnClickListener(this);
		rl_sptransfer.setOnClickListener(this);
		rl_kccheck.setOnClickListener(this);
		rl_kcmanager.setOnClickListener(this);
		tv_cgstock.setOnClickListener(this);
		tv_cgreturn.setOnClickListener(this);
		tv_cgpay.setOnClickListener(this);
		tv_csaccount.setOnClickListener(this);
		tv_sptransfeout.setOnClickListener(this);
		tv_sptransfein.setOnClickListener(this);
		tv_kcsearch.setOnClickListener(this);
		tv_kcflowline.setOnClickListener(this);
		tv_kcwarning.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each case either starts a screen or toggles one section; no case does both.
		switch (v.getId()) {
			case R.id.rl_possales:
				gotoActivity(PosSales.class);
				break;
			case R.id.rl_cgmanager:
				// GONE becomes VISIBLE, and anything else, INVISIBLE included, becomes GONE; the
				// arrow then follows the new state, ic_fold_n when folded and ic_fold_s when open.
				ll_cgmanager.setVisibility(ll_cgmanager.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				if(ll_cgmanager.getVisibility()==View.GONE){
					iv_cgmanager.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_cgmanager.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_cgstock:
				// Unlike the other entries, this one hands the target class to checkLimit rather
				// than to gotoActivity.
				checkLimit(PurchaseStock.class);
				break;
			case R.id.tv_cgreturn:
				gotoActivity(PurchaseReturn.class);
				break;
			case R.id.rl_sptransfer:
				// Same toggle as the first section, applied to the transfer panel and its arrow.
				ll_sptransfer.setVisibility(ll_sptransfer.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				if(ll_sptransfer.getVisibility()==View.GONE){
					iv_sptransfer.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_sptransfer.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_sptransfeout:
				gotoActivity(TransferOutGoods.class);
				break;
			case R.id.tv_sptransfein:
				gotoActivity(TransferInGoods.class);
				break;
			case R.id.rl_kccheck:
				gotoActivity(PhysicalStock.class);
				break;
			case R.id.rl_kcmanager:
				// Same toggle for the last foldable section.
				ll_kcmanager.setVisibility(ll_kcmanager.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				if(ll_kcmanager.getVisibility()==View.GONE){
					iv_kcmanager.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_kcmanager.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_kcsearch:
				// Opens WR_ShopStock, the one entry here taken from the report package.
				gotoActivity(WR_ShopStock.class);
				break;
		}
	}

}
