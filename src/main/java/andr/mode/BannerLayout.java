/*
 * Shows a paged image banner: a ViewPager of image views with a row of dot indicators, advanced
 * automatically every five seconds. initDates or setDates builds the slides, dots and adapter, and
 * schedules a TimerTask on the shared Timer. The task computes the next page on the timer thread
 * and posts it to handler, which sets the page on the UI thread. Page changes move the disabled
 * dot, which marks the current slide. Attaching to and detaching from the window recreates or
 * cancels the Timer, so auto-advance stops while the view is off screen.
 */
package andr.mode;

import andr.bean.BannerBean;
import andr.widgets.MImageView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerLayout extends LinearLayout implements View.OnClickListener,
		GestureDetector.OnGestureListener {
	private ArrayList<View> views = new ArrayList<View>();
	Context mContext;
	/**
	 * Holds one dot per slide; the dot for the current slide is the disabled one.
	 */
	private ImageView[] dots;
	private int size;
	/**
	 * Index of the disabled dot; setCurDot keeps it in step with the selected page.
	 */
	int currentIndex = 0;
	/**
	 * onClick looks entries up by the tag index, so this list must line up with views.
	 */
	List<BannerBean> listBanner;

	String s1 = "http://t10.baidu.com/it/u=933829893,3802283013&fm=59";
	String s2 = "http://t11.baidu.com/it/u=3280987705,2898503702&fm=59";
	String s3 = "http://t12.baidu.com/it/u=407571200,1405688761&fm=59";
	String s4 = "http://t12.baidu.com/it/u=3824692808,946331402&fm=59";
	String s5 = "http://t11.baidu.com/it/u=3951731149,4148347003&fm=59";
	String[] s = { s1, s2, s3, s4, s5 };
	int[] ImgIds = { R.drawable.pic1, R.drawable.pic2, R.drawable.pic3,
			R.drawable.pic4 };

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_banner_pic, this);
		mContext = context;
		detector = new GestureDetector(context, this);
		contain_dot = (LinearLayout) findViewById(R.id.contain_dot);
		vPager = (ViewPager) findViewById(R.id.vPager);
	}

	public void isShowAdvert(boolean isShow) {
		if (isShow) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * Builds one demo slide per image in ImgIds.
	 */
	public void initDates() {
		size = ImgIds.length;
		dots = new ImageView[size];
		currentIndex = 0;
		views.clear();
		contain_dot.removeAllViews();
		listBanner = new ArrayList<BannerBean>();
		for (int i = 0; i < size; i++) {

			dots[i] = new ImageView(mContext);
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.rightMargin = 6;
			dots[i].setLayoutParams(lp1);
			dots[i].setBackgroundResource(R.drawable.dot);
			dots[i].setEnabled((i == 0) ? false : true);
			dots[i].setTag(i);
			contain_dot.addView(dots[i]);

			MImageView img = new MImageView(mContext);
			LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			img.setLayoutParams(lp2);
			img.setImageResource(ImgIds[i]);
			// The tag is the slide index that onClick reads back.
			img.setTag(i);
			img.setOnClickListener(this);
			views.add(img);

			BannerBean bean = new BannerBean();
			bean.ID = i + "";
			bean.Title = s[i];
			bean.Url = s[i];
			listBanner.add(bean);
		}

		vPager.setAdapter(new MyAdapter());
		vPager.setOnPageChangeListener(new MyPageChangeListener());
		// auto change pager page
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {

				int cc = vPager.getCurrentItem();

				cc += 1;
				// Wraps past the last slide: with four slides, page 3 gives 0.
				if (cc > size - 1) {
					cc = 0;
				}

				// Views may only be changed on the UI thread, so the target index goes through
				// handler rather than straight to the pager.
				Message ms = handler.obtainMessage();
				ms.arg1 = cc;
				handler.sendMessage(ms);

			}
		};
		// After onDetachedFromWindow the timer is null. The task is then only created here, and
		// onAttachedToWindow schedules it.
		if (timer != null) {
			timer.schedule(task, 5000, 5000);
		}
	}

	public void setDates(List<BannerBean> list) {
		// listBanner is replaced even when the list is null or empty. The early return then hides
		// the banner but keeps the previous slides, dots and adapter.
		listBanner = list;
		if (list == null || list.size() == 0) {
			setVisibility(GONE);
			return;
		}
		size = list.size();
		dots = new ImageView[size];
		currentIndex = 0;
		views.clear();
		contain_dot.removeAllViews();

		for (int i = 0; i < size; i++) {

			dots[i] = new ImageView(mContext);
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.rightMargin = 6;
			dots[i].setLayoutParams(lp1);
			dots[i].setBackgroundResource(R.drawable.dot);
			dots[i].setEnabled((i == 0) ? false : true);
			dots[i].setTag(i);
			contain_dot.addView(dots[i]);

			MImageView img = new MImageView(mContext);
			LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			img.setLayoutParams(lp2);
			// These images get no tag or click listener, so onClick is never reached for slides
			// built here.
			img.loadImg(list.get(i).Url);
			views.add(img);

		}

		vPager.setAdapter(new MyAdapter());
		vPager.setOnPageChangeListener(new MyPageChangeListener());
		// auto change pager page
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {

				int cc = vPager.getCurrentItem();

				cc += 1;
				if (cc > size - 1) {
					cc = 0;
				}

				Message ms = handler.obtainMessage();
				ms.arg1 = cc;
				handler.sendMessage(ms);

			}
		};
		if (timer != null) {
			timer.schedule(task, 5000, 5000);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	private void setCurDot(int positon) {
		// Ignores indexes outside 0..size-1 and the current index. Example: with current 0,
		// position 2 disables dot 2 and re-enables dot 0.
		if (positon < 0 || positon > size - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		showToast(listBanner.get(index).ID);
	}



	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setCurDot(arg0);
		}

	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match.
			return view == object;
		}

		/**
		 * Removes the page view from the pager but keeps it in views, so instantiateItem can add
		 * it again later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		/**
		 * Adds the prebuilt view for this position; no views are created here.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	public GestureDetector detector;
	LinearLayout contain_dot;
	ViewPager vPager;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.e("ad", "ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("ad", "ACTION_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			Log.e("ad", "ACTION_UP");
			break;
		}
		
		// The detector's result is discarded, and every gesture callback here returns false or
		// does nothing. Events therefore always continue to the children through super.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fresh Timer is needed because a cancelled one cannot take new tasks. A fresh TimerTask
		// is needed too, since a task cannot be scheduled twice. Nothing is scheduled if no task
		// has been built yet.
		if (timer == null) {
			timer = new Timer();
			if (task != null) {
				task = new TimerTask() {
					@Override
					public void run() {
						int cc = vPager.getCurrentItem() + 1;
						if (cc > size - 1) {
							cc = 0;
						}
						Message ms = handler.obtainMessage();
						ms.arg1 = cc;
						handler.sendMessage(ms);
					}
				};
				timer.schedule(task, 5000, 5000);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops page changes already posted, so none reach the pager after detach.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Created with the view, so the first initDates or setDates call can schedule the task
	 * straight away.
	 */
	Timer timer = new Timer();
	TimerTask task = null;
	/**
	 * Created without a looper argument, so it runs on the thread that built the view, normally
	 * the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			vPager.setCurrentItem(msg.arg1);
		}
	};
}
