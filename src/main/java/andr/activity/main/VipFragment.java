/*
 * Builds the VIP menu as an accordion. initData fills arr with category rows (level 0, an icon, no
 * target), each followed by its entry rows (level 1, a target class name and a numeric code).
 * initTableView turns that list into views inside conTentView, giving every row view its index in
 * arr as its view id, so onClick can map a tap straight back to its ListItem. Tapping an entry
 * hands the item to MainActivity.gotoActivity. Tapping a category toggles its hidden child
 * container and closes any other open one; for the report category it also scrolls down through
 * mHandler.
 */
package andr.activity.main;

import andr.activity.baseinfo.PrepaidDiscount_List;
import andr.activity.report.VR_HYCard_AddMoney;
import andr.activity.report.VR_HYCard_AddMoney_Ranking;
import andr.activity.report.VR_HYCard_Adjust;
import andr.activity.report.VR_HYCard_HyAffect;
import andr.activity.report.VR_HYCard_HyLoyalty;
import andr.activity.report.VR_HYCard_Open;
import andr.activity.report.VR_HYConsume_Ranking;
import andr.activity.report.VR_HYRecharge_Daily;
import andr.activity.report.VR_QueryIntegralBalance;
import andr.activity.report.VR_VIPDuiZhang;
import andr.activity.report.WR_PosSales;
import andr.activity.vip.AdjustInvalidDate;
import andr.activity.vip.AdjustMoney;
import andr.activity.vip.ExchangeGifts;
import andr.activity.vip.HYCard_AddCount;
import andr.activity.vip.HYCard_AddMoney;
import andr.activity.vip.HYCard_AddTime;
import andr.activity.vip.HYCard_GuaShi;
import andr.activity.vip.HYCard_MmUp;
import andr.activity.vip.HYCard_Open;
import andr.activity.vip.HYCard_Up;
import andr.activity.vip.YuyuePosSales;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.util.ArrayList;

/**
 * 主界面的Fragment
 * 
 */
public class VipFragment extends Fragment implements View.OnClickListener {

	ScrollView scrollView;

	LinearLayout conTentView; // 动态加载子目录View 的容器。

	ArrayList<ListItem> arr; // 界面数组

	View rootView; // 当前Fragment 对应的View;

	/**
	 * Child container of the category that is open now, or null; onClick keeps at most one
	 * container visible by closing this one before another opens.
	 */
	View currentExpandView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载Fragment显示的View(也可采用ListView的方式进行布局)
		rootView = inflater.inflate(R.layout.frag_vip, null);
		// 项目分类列表容器
		conTentView = (LinearLayout) rootView.findViewById(R.id.layoutContent); // 动态加载子目录View
																				// 的容器。
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		// initData must run first, because initTableView walks arr and onClick later indexes it by
		// view id.
		initData(); // 初始化界面数据

		initTableView(); // 创建菜单列表

		return rootView;
	}

	void initData() {
		// Order matters here. Each level-1 item belongs to the nearest level-0 item above it, and
		// its position becomes its view id, so inserting or moving an entry shifts the ids of
		// every later row.
		arr = new ArrayList<ListItem>();
		arr.add(new ListItem("会员开卡", R.drawable.ic_hymanager_hyopencard, 0,
				null));
		arr.add(new ListItem("会员开卡登记", 0, 1, HYCard_Open.class.getName(),
				70201));
		arr.add(new ListItem("会员充值优惠设定", 0, 1, PrepaidDiscount_List.class.getName(), 70110));
		arr.add(new ListItem("会员充值", R.drawable.ic_hymanager_hyaddmoney , 0,
				null));
		arr.add(new ListItem("会员充值", 0, 1, HYCard_AddMoney.class.getName(),
				70202));
		arr.add(new ListItem("会员充次", 0, 1, HYCard_AddCount.class.getName(),
				70203));
		arr.add(new ListItem("会员续期", 0, 1, HYCard_AddTime.class.getName(),
				70204));

		arr.add(new ListItem("预约·兑换礼品", R.drawable.ic_hymanager_yuyueduihuan, 0,
				null));
		arr.add(new ListItem("预约登记", 0, 1, YuyuePosSales.class.getName(),
				70205));
		arr.add(new ListItem("兑换礼品", 0, 1, ExchangeGifts.class.getName(),
				70207));
		
		arr.add(new ListItem("余额调整", R.drawable.ic_hymanager_adjust, 0,
				null));
		arr.add(new ListItem("余额积分调整", 0, 1, AdjustMoney.class.getName(),
				70208));
		arr.add(new ListItem("有效期调整", 0, 1, AdjustInvalidDate.class.getName(),
				70209));
		arr.add(new ListItem("会员卡管理", R.drawable.ic_hymanager_hycardmanage, 0, null));
		arr.add(new ListItem("会员挂失", 0, 1, HYCard_GuaShi.class.getName(),
				70210));
		arr.add(new ListItem("会员补卡", 0, 1, HYCard_Up.class.getName(),
				70211));
		arr.add(new ListItem("修改密码", 0, 1, HYCard_MmUp.class.getName(),
				70212));
		// The "flag1" marker makes onClick scroll the list down when this category opens; it is
		// the only category given that flag.
		arr.add(new ListItem("报表查询", R.drawable.ic_hymanager_reports, 0, null, "flag1"));
		arr.add(new ListItem("会员开卡统计", 0, 1, VR_HYCard_Open.class.getName(),
				70301));
		arr.add(new ListItem("会员充值统计", 0, 1, VR_HYCard_AddMoney.class
				.getName(), 70302));
		arr.add(new ListItem("会员消费统计", 0, 1, WR_PosSales.class.getName(),
				70303));

		arr.add(new ListItem("余额调整统计", 0, 1, VR_HYCard_Adjust.class
				.getName(), 70307));

		arr.add(new ListItem("积分余额查询", 0, 1, VR_QueryIntegralBalance.class
				.getName(), 70322));
		
		arr.add(new ListItem("会员对帐明细", 0, 1,
				VR_VIPDuiZhang.class.getName(),
				70315));
		// 充值日报表
		arr.add(new ListItem("充值日报表", 0, 1, VR_HYRecharge_Daily.class.getName(),
				70326));
		arr.add(new ListItem("充值排行榜", 0, 1,
				VR_HYCard_AddMoney_Ranking.class.getName(),
				70310));
		arr.add(new ListItem("消费排行榜", 0, 1,
				VR_HYConsume_Ranking.class.getName(),
				70312));
		arr.add(new ListItem("会员忠诚度分析", 0, 1,
				VR_HYCard_HyLoyalty.class.getName(),
				70319));

		arr.add(new ListItem("会员对店铺影响", 0, 1,
				VR_HYCard_HyAffect.class.getName(),
				70318));
	}

	// 创建分类列表
	void initTableView() {
		// mView is the child container being filled. It is reset to null after each category row
		// so that the next level-1 item starts a fresh container.
		LayoutInflater inflater = getLayoutInflater(null);
		ViewGroup mView = null;
		for (int i = 0; i < arr.size(); i++) {
			ListItem item = arr.get(i);

			// A category row gets tag false (closed) and id i. Category items have a null target,
			// so their arrow starts as ic_fold_s.
			if (item.level == 0) {
				mView = (ViewGroup) inflater.inflate(R.layout.main_item, null);
				mView.setClickable(true);
				ImageView img = (ImageView) mView.findViewById(R.id.img_icon);
				img.setImageDrawable(getResources().getDrawable(item.img));
				TextView title = (TextView) mView.findViewById(R.id.tv_title);
				title.setText(item.title);
				ImageView imgArrow = (ImageView) mView.findViewById(R.id.img_arrow);
				imgArrow.setImageDrawable(getResources().getDrawable(item.target == null?R.drawable.ic_fold_s : R.drawable.icon_arrow));
				mView.setId(i);
				mView.setTag(false);
				mView.setOnClickListener(this);

				conTentView.addView(mView);
				mView = null;
				continue;
			}

			// 子项容器以所属分类的下标作为Tag
			if (mView == null) {
				// The container is created on a category's first child, so the category sits at i
				// - 1, and that Integer tag is what onClick's findViewWithTag(id) matches. For
				// example, the container for 会员开卡 at index 0 is tagged 0 and holds rows 1 and 2.
				mView = new LinearLayout(getActivity());
				((LinearLayout) mView).setOrientation(LinearLayout.VERTICAL);
				conTentView.addView(mView);
				mView.setVisibility(View.GONE);
				mView.setTag(i - 1);
			}

			View subView = inflater.inflate(R.layout.main_subitem, null);
			TextView title = (TextView) subView.findViewById(R.id.tv_title);
			title.setText(item.title);
			subView.getMeasuredHeight();
			// Every entry item in initData passes img 0, so this drawable branch is not taken for
			// them.
			if (item.img != 0) {
				Drawable img = getResources().getDrawable(item.img);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
				title.setCompoundDrawables(img, null, null, null);
			}
			subView.setClickable(true);
			// An entry row's id is also its arr index; category and entry ids never collide
			// because each index is used once.
			subView.setId(i);
			subView.setOnClickListener(this);
			mView.addView(subView);
		}
	}

	/**
	 * Message 1 carries a pixel distance in arg1 and smooth-scrolls the ScrollView by it; onClick
	 * posts it when the report category opens.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int dis = msg.arg1;
				scrollView.smoothScrollBy(0, dis);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The view id is the arr index set in initTableView, for category and entry rows alike.
		int id = v.getId();

		ListItem item = arr.get(id);

		// Any item with a target opens its screen; only category rows, whose target is null, reach
		// the toggle below.
		if (null != item.target) {
			MainActivity ac = (MainActivity) getActivity();
			ac.gotoActivity(item);
			return;
		}

		if (item.level == 0) {
			// The category's Boolean tag is its open state. Its child container is the view whose
			// Integer tag equals the same index, and the arrow shows ic_fold_n while the category
			// is open.
			boolean isOpen = (Boolean) v.getTag();
			View view = conTentView.findViewWithTag(id);
			view.setVisibility(isOpen ? View.GONE : View.VISIBLE);
			v.setTag(!isOpen);
			ImageView vv = (ImageView) v.findViewById(R.id.img_arrow);
			vv.setImageDrawable(isOpen?this.getResources().getDrawable(R.drawable.ic_fold_s):this.getResources().getDrawable(R.drawable.ic_fold_n));

			// Clicking the open category again only clears currentExpandView. Otherwise the
			// previous container is hidden, and its category row, found by id from the container's
			// tag, is reset to closed with the ic_fold_s arrow.
			if (currentExpandView == view) {
				currentExpandView = null;
			} else {
				if (null != currentExpandView) {
					currentExpandView.setVisibility(View.GONE);
					int index = (Integer) currentExpandView.getTag();
					View vPrev = conTentView.findViewById(index);
					vPrev.setTag(false);
					((ImageView) vPrev.findViewById(R.id.img_arrow)).setImageResource(R.drawable.ic_fold_s);
				}
				currentExpandView = view;
			}

			// This runs only when the report category opens. The distance is 48 dp per child, so
			// its 11 entries at density 2.0 give 11 × 48 × 2 = 1056 px. The scroll is sent with a
			// 100 ms delay rather than run here, so it happens after this click has returned.
			if (!isOpen && "flag1".equals(item.flag)) {
				LinearLayout layout = (LinearLayout) view;
				int count = layout.getChildCount();
				int dis = (int) (count * 48 * getResources().getDisplayMetrics().density);
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = dis;
				mHandler.sendMessageDelayed(msg, 100);
			}
		}
	}
}
