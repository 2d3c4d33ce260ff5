/*
 * Shows the member-card menu: tapping a header row folds or unfolds its LinearLayout of entries,
 * and tapping an entry hands a screen class to gotoActivity. onCreate inflates activity_hymanager,
 * then initView looks up the views and registers this activity as their one shared click listener,
 * so onClick tells them apart only by view id. Each foldable section is a matched triple of
 * header, panel and arrow fields (rl_x, ll_x, iv_x) that onClick keeps in step.
 */
package andr.activity;

import andr.activity.vip.AdjustInvalidDate;
import andr.activity.vip.AdjustMoney;
import andr.activity.vip.ExchangeGifts;
import andr.activity.vip.HYCard_AddCount;
import andr.activity.vip.HYCard_AddMoney;
import andr.activity.vip.HYCard_GuaShi;
import andr.activity.vip.HYCard_MmUp;
import andr.activity.vip.HYCard_Open;
import andr.activity.vip.HYCard_Up;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class HYManagerActivity extends BaseActivity implements android.view.View.OnClickListener {
	/**
	 * Header rows; rl_hyopencard opens a screen directly, while each of the others toggles the
	 * panel with the same suffix.
	 */
	private RelativeLayout rl_hyopencard, rl_hymanage, rl_yuyueduihuan, rl_adjust, rl_hycardmanage;
	/**
	 * Foldable panels of entries; whatever visibility the layout gives them is their starting
	 * state, since onClick toggles from the current value.
	 */
	private LinearLayout ll_hymanage, ll_yuyueduihuan, ll_adjust, ll_hycardmanage;
	/**
	 * Arrow icons beside the headers, swapped between ic_fold_n and ic_fold_s to match their
	 * panel's state.
	 */
	private ImageView iv_hymanage, iv_yuyueduihuan, iv_adjust, iv_hycardmanage;
	/**
	 * Entry rows inside the panels; each one handled in onClick starts one screen.
	 */
	private TextView tv_hyaddmoney,tv_hyaddcount,tv_hyxuqi,tv_yuyue,tv_duihuan,tv_yejfadjust,tv_validadjust,
			         tv_hyguashi,tv_hyupcard,tv_alterpwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hymanager);
		initView();
	}
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; an id not
	 * found there gives null and the setOnClickListener calls below would throw.
	 */
	public void initView() {
		rl_hyopencard = (RelativeLayout) this.findViewById(R.id.rl_hyopencard);
		rl_hymanage = (RelativeLayout) this.findViewById(R.id.rl_hymanage);
		rl_yuyueduihuan = (RelativeLayout) this.findViewById(R.id.rl_yuyueduihuan);
		rl_adjust = (RelativeLayout) this.findViewById(R.id.rl_adjust);
		rl_hycardmanage = (RelativeLayout) this.findViewById(R.id.rl_hycardmanage);

		ll_hymanage=(LinearLayout)this.findViewById(R.id.ll_hymanage);
		ll_yuyueduihuan=(LinearLayout)this.findViewById(R.id.ll_yuyueduihuan);
		ll_adjust=(LinearLayout)this.findViewById(R.id.ll_adjust);
		ll_hycardmanage=(LinearLayout)this.findViewById(R.id.ll_hycardmanage);

		iv_hymanage=(ImageView)this.findViewById(R.id.iv_hymanage);
		iv_yuyueduihuan=(ImageView)this.findViewById(R.id.iv_yuyueduihuan);
		iv_adjust=(ImageView)this.findViewById(R.id.iv_adjust);
		iv_hycardmanage=(ImageView)this.findViewById(R.id.iv_hycardmanage);

		tv_hyaddmoney=(TextView)this.findViewById(R.id.tv_hyaddmoney);
		tv_hyaddcount=(TextView)this.findViewById(R.id.tv_hyaddcount);
		tv_hyxuqi=(TextView)this.findViewById(R.id.tv_hyxuqi);
		tv_yuyue=(TextView)this.findViewById(R.id.tv_yuyue);
		tv_duihuan=(TextView)this.findViewById(R.id.tv_duihuan);
		tv_yejfadjust=(TextView)this.findViewById(R.id.tv_yejfadjust);
		tv_validadjust=(TextView)this.findViewById(R.id.tv_validadjust);
		tv_hyguashi=(TextView)this.findViewById(R.id.tv_hyguashi);
		tv_hyupcard=(TextView)this.findViewById(R.id.tv_hyupcard);
		tv_alterpwd=(TextView)this.findViewById(R.id.tv_alterpwd);

		// One listener serves every header and entry, so each view needs a distinct id for
		// onClick's switch to route it.
		rl_hyopencard.setOnClickListener(this);
		rl_hymanage.setOnClickListener(this);
		rl_yuyueduihuan.setOnClickListener(this);
		rl_adjust.setOnClickListener(this);
		rl_hycardmanage.setOnClickListener(this);

		tv_hyaddmoney.setOnClickListener(this);
		tv_hyaddcount.setOnClickListener(this);
		tv_hyxuqi.setOnClickListener(this);
		tv_yuyue.setOnClickListener(this);
		tv_duihuan.setOnClickListener(this);
		tv_yejfadjust.setOnClickListener(this);
		tv_validadjust.setOnClickListener(this);
		tv_hyguashi.setOnClickListener(this);
		tv_hyupcard.setOnClickListener(this);
		tv_alterpwd.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// Headers toggle panels and entries open screens; the two kinds share this single switch.
		switch (v.getId()) {
			case R.id.rl_hyopencard:
				gotoActivity(HYCard_Open.class);
				break;
			case R.id.rl_hymanage:
				// GONE becomes VISIBLE, and any other state, INVISIBLE included, becomes GONE. The
				// arrow is then chosen from the new state, so it matches the panel even if the
				// layout started it as INVISIBLE.
				ll_hymanage.setVisibility(ll_hymanage.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				// ic_fold_n marks a folded panel and ic_fold_s an open one; the same pattern
				// repeats for each section below.
				if(ll_hymanage.getVisibility()==View.GONE){
					iv_hymanage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_hymanage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_hyaddmoney:
				gotoActivity(HYCard_AddMoney.class);
				break;
			case R.id.tv_hyaddcount:
				gotoActivity(HYCard_AddCount.class);
				break;
			case R.id.rl_yuyueduihuan:
				// Same toggle, applied to the second section's panel and arrow.
				ll_yuyueduihuan.setVisibility(ll_yuyueduihuan.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				if(ll_yuyueduihuan.getVisibility()==View.GONE){
					iv_yuyueduihuan.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_yuyueduihuan.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_duihuan:
				gotoActivity(ExchangeGifts.class);
				break;
			case R.id.rl_adjust:
				// Same toggle for the adjustment panel.
				ll_adjust.setVisibility(ll_adjust.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				if(ll_adjust.getVisibility()==View.GONE){
					iv_adjust.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_adjust.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_yejfadjust:
				gotoActivity(AdjustMoney.class);
				break;
			case R.id.tv_validadjust:
				gotoActivity(AdjustInvalidDate.class);
				break;
			case R.id.rl_hycardmanage:
				// Same toggle for the card-management panel.
				ll_hycardmanage.setVisibility(ll_hycardmanage.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
				if(ll_hycardmanage.getVisibility()==View.GONE){
					iv_hycardmanage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_n));
				}else{
					iv_hycardmanage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fold_s));
				}
				break;
			case R.id.tv_hyguashi:
				gotoActivity(HYCard_GuaShi.class);
				break;
			case R.id.tv_hyupcard:
				gotoActivity(HYCard_Up.class);
				break;
			case R.id.tv_alterpwd:
				gotoActivity(HYCard_MmUp.class);
				break;
		}
	}

}
