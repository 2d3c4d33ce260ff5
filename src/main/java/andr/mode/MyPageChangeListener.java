package andr.mode;

import android.support.v4.view.ViewPager;

/**
 * 把 ViewPager 的页面切换转给 ViewPagerChange
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	public interface ViewPagerChange {
		void onPageSelected(int index);
	}

	private final ViewPagerChange change;

	public MyPageChangeListener(ViewPagerChange change) {
		this.change = change;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (change != null)
			change.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
