/*
 * Main screen, built as an ActivityGroup. It runs five child activities through the local activity
 * manager and shows their decor views as the pages of a ViewPager. A five-item bottom bar switches
 * pages, and each page's integer tag decides which bar item is highlighted. An AdViewPager banner
 * rotates the ad image views on a 4000 ms timer. That timer is stopped in onStop and restarted in
 * onRestart. The back key exits only when it is pressed twice within 2000 ms.
 */
package andr.activity;

import andr.widgets.AdViewPager;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;

public class FrameActivity extends ActivityGroup {
	private AdViewPager advp;
	private ViewPager vp;
	private PagerAdapter stAdapter;

	private LinearLayout ll_dot;

	private View v_firstpage, v_basedata, v_kcmanager, v_hymanager, v_xtsetting;
	private TextView tv_title, tv_firstpage, tv_basedata, tv_kcmanager,
			tv_hymanager, tv_xtsetting;
	/**
	 * Replaced by InitViewPager before it is handed to the banner.
	 */
	private List<View> adList = new ArrayList<View>();
	/**
	 * Page views in tab order; index i holds the view tagged i, which onPageSelected relies on.
	 */
	private List<View> stList = new ArrayList<View>();

	private LinearLayout ll_firstpage, ll_basedata, ll_kcmanager, ll_hymanager,
			ll_xtsetting;

	private ImageView iv_firstpage, iv_basedata, iv_kcmanager, iv_hymanager,
			iv_xtsetting;

	private DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		getActionBar().hide();
		initView();
	}

	/**
	 * Order matters: adList must be filled before advp.start receives it, and stList must be
	 * filled by createView before the adapter is attached.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		advp = (AdViewPager) findViewById(R.id.advp);
		ll_dot = (LinearLayout) findViewById(R.id.vb);
		InitViewPager();
		// The banner gets the ad views, a 4000 ms interval, the dot container, and the layout,
		// view id and focused and normal dot drawables used to build its indicators.
		advp.start(this, adList, 4000, ll_dot, R.layout.ad_bottom_item,
				R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
		vp = (ViewPager) findViewById(R.id.vp);
		createView();
		// The adapter reuses the same five views rather than creating them: instantiateItem adds
		// the stored view and destroyItem removes it, so each child activity's view keeps its
		// state across swipes.
		stAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Items are the views themselves, so identity comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return stList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(stList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = stList.get(position);
				container.addView(v);
				return v;
			}
		};
		vp.setAdapter(stAdapter);

		ll_firstpage = (LinearLayout) findViewById(R.id.ll_firstpage);
		ll_basedata = (LinearLayout) findViewById(R.id.ll_basedata);
		ll_kcmanager = (LinearLayout) findViewById(R.id.ll_kcmanager);
		ll_hymanager = (LinearLayout) findViewById(R.id.ll_hymanager);
		ll_xtsetting = (LinearLayout) findViewById(R.id.ll_xtsetting);

		iv_firstpage = (ImageView) findViewById(R.id.iv_firstpage);
		iv_basedata = (ImageView) findViewById(R.id.iv_basedata);
		iv_kcmanager = (ImageView) findViewById(R.id.iv_kcmanager);
		iv_hymanager = (ImageView) findViewById(R.id.iv_hymanager);
		iv_xtsetting = (ImageView) findViewById(R.id.iv_xtsetting);

		tv_firstpage = (TextView) findViewById(R.id.tv_firstpage);
		tv_basedata = (TextView) findViewById(R.id.tv_basedata);
		tv_kcmanager = (TextView) findViewById(R.id.tv_kcmanager);
		tv_hymanager = (TextView) findViewById(R.id.tv_hymanager);
		tv_xtsetting = (TextView) findViewById(R.id.tv_xtsetting);

		MenuOnclickListener menuOnclickListener = new MenuOnclickListener();
		ll_firstpage.setOnClickListener(menuOnclickListener);
		ll_basedata.setOnClickListener(menuOnclickListener);
		ll_kcmanager.setOnClickListener(menuOnclickListener);
		ll_hymanager.setOnClickListener(menuOnclickListener);
		ll_xtsetting.setOnClickListener(menuOnclickListener);

		// Swiping to a page first resets every bar item, then highlights the item and sets the
		// title that match the page's tag.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				initMenu();
				// The tag was set as an Integer in createView, so this unboxing cast holds for
				// every page.
				int flag = (Integer) stList.get(arg0).getTag();
				if (flag == 0) {
					tv_title.setText("智讯进销存");
					iv_firstpage.setImageResource(R.drawable.ic_nav_firstpage_s);
					tv_firstpage.setTextColor(Color.parseColor("#00b9b9"));
				} else if (flag == 1) {
					tv_title.setText("基础资料");
					iv_basedata.setImageResource(R.drawable.ic_nav_basedata_s);
					tv_basedata.setTextColor(Color.parseColor("#00b9b9"));
				} else if (flag == 2) {
					tv_title.setText("库存管理");
					iv_kcmanager.setImageResource(R.drawable.ic_nav_kcmanager_s);
					tv_kcmanager.setTextColor(Color.parseColor("#00b9b9"));
				} else if (flag == 3) {
					tv_title.setText("会员管理");
					iv_hymanager.setImageResource(R.drawable.ic_nav_hymanager_s);
					tv_hymanager.setTextColor(Color.parseColor("#00b9b9"));
				} else if (flag == 4) {
					tv_title.setText("系统设置");
					iv_xtsetting.setImageResource(R.drawable.ic_nav_xtsetting_s);
					tv_xtsetting.setTextColor(Color.parseColor("#00b9b9"));
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// This listener only logs drawer events and changes no state.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
				Log.d("DrawerDebug", "onDrawerStateChanged arg0 = " + arg0);

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
				Log.d("DrawerDebug", "onDrawerSlide arg1 = " + arg1);

			}

			@Override
			public void onDrawerOpened(View arg0) {
				Log.d("DrawerDebug", "onDrawerOpened");

			}

			@Override
			public void onDrawerClosed(View arg0) {
				Log.d("DrawerDebug", "onDrawerClosed");
			}
		});
	}

	@Override
	protected void onRestart() {
		// Restarts ad rotation that onStop paused, for example on return from another activity.
		advp.startTimer();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		advp.stopTimer();
		super.onStop();
	}

	public void stop(View v) {
		advp.stopTimer();
	}

	/**
	 * Builds one center-cropped ImageView per entry of imageResId; tapping an image shows a toast
	 * with the banner's current index.
	 */
	private void InitViewPager() {
		adList = new ArrayList<View>();
		int[] imageResId = { R.drawable.pic_ad2, R.drawable.pic_ad2 };
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(FrameActivity.this,
							"点击了:" + advp.getCurIndex(), Toast.LENGTH_SHORT)
							.show();
				}
			});
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adList.add(imageView);
		}
	}

	/**
	 * Each child activity is started under a unique id and its window's decor view is used as a
	 * page. Tags 0 to 4 match the tab positions and the order in which the views are added.
	 */
	private void createView() {
		v_firstpage = getLocalActivityManager().startActivity("firstpage",
				new Intent(FrameActivity.this, FirstPageActivity.class))
				.getDecorView();
		v_firstpage.setTag(0);
		stList.add(v_firstpage);

		v_basedata = getLocalActivityManager().startActivity("basedata",
				new Intent(FrameActivity.this, BaseDataActivity.class))
				.getDecorView();
		v_basedata.setTag(1);
		stList.add(v_basedata);

		v_kcmanager = getLocalActivityManager().startActivity("kcmanager",
				new Intent(FrameActivity.this, KCManagerActivity.class))
				.getDecorView();
		v_kcmanager.setTag(2);
		stList.add(v_kcmanager);

		v_hymanager = getLocalActivityManager().startActivity("hymanager",
				new Intent(FrameActivity.this, HYManagerActivity.class))
				.getDecorView();
		v_hymanager.setTag(3);
		stList.add(v_hymanager);

		v_xtsetting = getLocalActivityManager().startActivity("xtsetting",
				new Intent(FrameActivity.this, XTSettingActivity.class))
				.getDecorView();
		v_xtsetting.setTag(4);
		stList.add(v_xtsetting);

	}

	/**
	 * 初始化底部按钮颜色
	 */
	private void initMenu() {
		iv_firstpage.setImageResource(R.drawable.ic_nav_firstpage);
		iv_basedata.setImageResource(R.drawable.ic_nav_basedata);
		iv_kcmanager.setImageResource(R.drawable.ic_nav_kcmanager);
		iv_hymanager.setImageResource(R.drawable.ic_nav_hymanager);
		iv_xtsetting.setImageResource(R.drawable.ic_nav_xtsetting);

		tv_firstpage.setTextColor(getResources().getColor(
				R.drawable.bg_textcolor));
		tv_basedata.setTextColor(getResources()
				.getColor(R.drawable.bg_textcolor));
		tv_kcmanager.setTextColor(getResources().getColor(
				R.drawable.bg_textcolor));
		tv_hymanager.setTextColor(getResources().getColor(
				R.drawable.bg_textcolor));
		tv_xtsetting.setTextColor(getResources().getColor(
				R.drawable.bg_textcolor));
	}

	// 底部按钮点击函数
	private class MenuOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mBtnid = v.getId();
			switch (mBtnid) {
			case R.id.ll_firstpage:
				vp.setCurrentItem(0, false);
				initMenu();
				iv_firstpage.setImageResource(R.drawable.ic_nav_firstpage_s);
				tv_firstpage.setTextColor(Color.parseColor("#00b9b9"));
				break;
			case R.id.ll_basedata:
				vp.setCurrentItem(1, false);
				initMenu();
				iv_basedata.setImageResource(R.drawable.ic_nav_basedata_s);
				tv_basedata.setTextColor(Color.parseColor("#00b9b9"));
				break;
			case R.id.ll_kcmanager:
				vp.setCurrentItem(2, false);
				initMenu();
				iv_kcmanager.setImageResource(R.drawable.ic_nav_kcmanager_s);
				tv_kcmanager.setTextColor(Color.parseColor("#00b9b9"));
				break;
			case R.id.ll_hymanager:
				vp.setCurrentItem(3, false);
				initMenu();
				iv_hymanager.setImageResource(R.drawable.ic_nav_hymanager_s);
				tv_hymanager.setTextColor(Color.parseColor("#00b9b9"));
				break;
			case R.id.ll_xtsetting:
				vp.setCurrentItem(4, false);
				initMenu();
				iv_xtsetting.setImageResource(R.drawable.ic_nav_xtsetting_s);
				tv_xtsetting.setTextColor(Color.parseColor("#00b9b9"));
				break;
			}
		}

	}

	/**
	 * Time of the last back press that showed the exit prompt; 0 means the first press always
	 * prompts.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Trace: a press at 10000 ms shows the toast and stores 10000; a press at 11500 (1500 ms
		// later, not over 2000) finishes with RESULT_OK; a press at 12500 instead would prompt
		// again.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出！",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
			// Returning true consumes the back key, so the default back action never runs for it.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
