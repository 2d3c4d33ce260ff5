/*
 * Shows the VIP function grid and routes each button to its screen. addMoreView shows and hides a
 * secondary panel (fragment_vip_more), together with a cover view, using scale animations. Some
 * buttons open an activity and then toggle that panel; btn_v9 and the cover only toggle it; the
 * rest only open an activity. isHideing is shared between clicks and the hide animation's end
 * callback, so a second hide cannot start while one is running.
 */
package andr.activity.vip;

import andr.activity.BaseFragment;
import andr.activity.report.Statistics_Report_List;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.selmero.invoicing.R;

public class VIPFragment extends BaseFragment implements View.OnClickListener{

	LinearLayout view;
	LinearLayout ll_cover, fragment_vip_more;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (LinearLayout) inflater.inflate(R.layout.fragment_vip, container,
				false);
		// The root view's id matches no branch in onClick, so a click on it only reaches the
		// printout.
		view.setOnClickListener(this);

		view.findViewById(R.id.btn_v1).setOnClickListener(this);
		view.findViewById(R.id.btn_v2).setOnClickListener(this);
		view.findViewById(R.id.btn_v3).setOnClickListener(this);
		view.findViewById(R.id.btn_v4).setOnClickListener(this);
		view.findViewById(R.id.btn_v5).setOnClickListener(this);
		view.findViewById(R.id.btn_v6).setOnClickListener(this);
		view.findViewById(R.id.btn_v7).setOnClickListener(this);
		view.findViewById(R.id.btn_v8).setOnClickListener(this);

		view.findViewById(R.id.btn_v9).setOnClickListener(this);
		view.findViewById(R.id.btn_v10).setOnClickListener(this);
		view.findViewById(R.id.btn_v11).setOnClickListener(this);
		view.findViewById(R.id.btn_v12).setOnClickListener(this);
		view.findViewById(R.id.btn_v13).setOnClickListener(this);

		
		ll_cover = (LinearLayout) view.findViewById(R.id.ll_cover);
		ll_cover.setOnClickListener(this);

		fragment_vip_more = (LinearLayout) view
				.findViewById(R.id.fragment_vip_more);
		fragment_vip_more.setOnClickListener(this);

		return view;
	}

	/**
	 * Dispatches by view id; registered ids with no branch, such as btn_v3, fall through with no
	 * action.
	 */
	@Override
	public void onClick(View v) {
		System.out.println("view");
		if (v.getId() == R.id.btn_v6) {
			gotoActivity(AdjustMoney.class);
		}
		else if (v.getId() == R.id.btn_v5) {
			gotoActivity(AdjustIntegral.class);
		}
		
		else if (v.getId() == R.id.btn_v2) {
			gotoActivity(HYCard_Open.class);
		}
		else if (v.getId() == R.id.btn_v4) {
			gotoActivity(HYCard_AddMoney.class);
		}
		else if (v.getId() == R.id.btn_v12) {
			gotoActivity(HYCard_Up.class);
			addMoreView();
			
		}
		else if (v.getId() == R.id.btn_v10) {
			gotoActivity(HYCard_MmUp.class);
			addMoreView();
			
		}
		else if (v.getId() == R.id.btn_v1) {

			gotoActivity(HYType_List1.class);
		} else if (v.getId() == R.id.btn_v8) {
			gotoActivity(HYCard_GuaShi.class);
		} else if (v.getId() == R.id.btn_v7) {
			gotoActivity(ExchangeGifts.class);
		}
		
		else if (v.getId() == R.id.btn_v9) {
			addMoreView();
			
		}
		else if (v.getId() == R.id.btn_v11) {
			addMoreView();
			gotoActivity(AdjustInvalidDate.class);

		} else if (v.getId() == R.id.ll_cover) {
			addMoreView();
		} else if (v.getId() == R.id.btn_v13) {
			gotoActivity(Statistics_Report_List.class);
			addMoreView();
		}
	}
	boolean isHideing = false;
	/**
	 * Toggles the panel. When it is visible, scale_hide plays and the panel and cover are set to
	 * GONE only when the animation ends. Otherwise the cover is shown, scale_show plays and the
	 * panel becomes visible at once.
	 */
	private void addMoreView() {

		if (fragment_vip_more.getVisibility() == View.VISIBLE) {
			
			// A hide is already animating; returning here keeps repeated taps from stacking more
			// hides.
			if (isHideing) {
				return;
			}
			isHideing = true;
			Animation animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_hide);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_cover.setVisibility(View.GONE);
					fragment_vip_more.setVisibility(View.GONE);
					isHideing = false;
				}
			});
			
			fragment_vip_more.startAnimation(animation);
		} else {
			// On edt_hide, the back or menu key closes an open panel and consumes the event; once
			// the panel is hidden, the key passes through.
			fragment_vip_more.findViewById(R.id.edt_hide).setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_MENU
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						if (fragment_vip_more.getVisibility() == View.VISIBLE) {
							addMoreView();
							return true;
						}

					}
					return false;
					
				}
			});
			ll_cover.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_show);
			fragment_vip_more.startAnimation(animation);
			// Visibility is set right after startAnimation, so the show animation plays on a view
			// that is visible.
			fragment_vip_more.setVisibility(View.VISIBLE);
		}

	}
}
