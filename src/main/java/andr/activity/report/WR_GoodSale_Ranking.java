/*
 * Shows a paged sales ranking, either per goods item or per goods type, on the first page of a
 * two-page ViewPager whose second page holds the filter panel. Each time requestList runs it reads
 * the filters from the Screening widget. The reply fills the totals header and either replaces or
 * extends the adapter, depending on the page requested. The action-bar item and the back key move
 * between the two pages, and confirming on the filter page resets paging and queries again.
 * Tapping a row opens the detail screen with the same filters plus that row's goods or type ID.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.SPTypeLevel1_List;
import andr.activity.baseinfo.Shop_List;
import andr.bean.B_SPTypeBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品销售排行
 */
public class WR_GoodSale_Ranking extends BaseReportActivity {

	/**
	 * Page 0 is the ranking list and page 1 the filter panel; the menu item, back key and home
	 * button all branch on getCurrentItem().
	 */
	ViewPager mViewPager;

	Screening screening;

	ListView listView;
	MyAdapter ada;
	ListFootLoadMore lflm;
	TextView tv_topleft1, tv_topright1;

	/**
	 * PN is the page being requested and CPN the last page that was parsed. Load-more derives PN
	 * from CPN, so a failed page is asked for again. Example: with CPN=2, load-more sets PN=3; if
	 * that reply fails, CPN stays 2 and the next load-more asks for page 3 again.
	 */
	int PN = 1;
	int CPN = 1;// 当前页数

	/**
	 * Read when building the request and again inside getView at draw time, so it also decides
	 * which name and columns each row shows.
	 */
	int Type = 0; // 0=按商品查看,1=按类型查看

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		
		// requestList needs screening and lflm, so it must run after initView.
		requestList();
	}

	private void initView() {

		List<View> viewList = new ArrayList<View>();

		View view = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview1, null);

		View viewSC = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(view);
		viewList.add(viewSC);

		((TextView) view.findViewById(R.id.tv_topleft0)).setText("销售数量:");
		tv_topleft1 = (TextView) view.findViewById(R.id.tv_topleft1);
		((TextView) view.findViewById(R.id.tv_topright0)).setText("合计金额:");
		tv_topright1 = (TextView) view.findViewById(R.id.tv_topright1);

		listView = (ListView) view.findViewById(R.id.listView);
		screening = (Screening) viewSC.findViewById(R.id.screening);
		screening.openItems("0,2");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// mItem1 is assigned only in onCreateOptionsMenu; this listener relabels it as the pager
		// moves between the list and filter pages.
		mViewPager
				.setOnPageChangeListener(new MyPageChangeListener(
						new MyPageChangeListener.ViewPagerChange() {
							@Override
							public void onPageSelected(int position) {
								if (position == 0) {
									mItem1.setTitle("筛选");
								} else if (position == 1) {
									mItem1.setTitle("确定");
								}

							}
						}));
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// The next page is always counted from the last successfully parsed page,
						// not from the last requested one.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the DataArr set in MyAdapter.getView, so each row's data travels with
				// its view.
				final DataArr dArr = (DataArr) view.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack() {

					@Override
					public void gotoDetailActivity() {
						Intent intent = new Intent(getApplicationContext(),
								WR_GoodSale_Ranking_Detail.class);
						// The detail screen runs its own query, so it receives the current filter
						// values rather than the row's totals.
						intent.putExtra("BeginDate",
								screening.getBeginDate());
						intent.putExtra("EndDate",
								screening.getEndDate());
						intent.putExtra("ShopID", screening.getShops());
						intent.putExtra("VipID", screening.getVipID());
						intent.putExtra("TypeID", screening.getGoodType());
						// Only one of GoodsID or GoodsTypeID is put; the detail screen turns the
						// missing one into an empty string.
						if (Type == 0) {
							intent.putExtra("GoodsID", dArr.GOODSID);
						} else {
							intent.putExtra("GoodsTypeID", dArr.GOODSTYPEID);
						}
						startActivity(intent);
					}
				});
			}
		});

		
		((RadioButton) view.findViewById(R.id.rd1)).setText("按商品查看");
		((RadioButton) view.findViewById(R.id.rd3)).setText("按类型查看");
		RadioGroup rgp = ((RadioGroup) view.findViewById(R.id.rgp_type));
		rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching view mode starts again from page 1, so the new rows replace the old
				// ones instead of being appended.
				if (checkedId == R.id.rd1) {
					Type = 0;
				} else if (checkedId == R.id.rd3) {
					Type = 1;
				}
				if (ada != null && ada.list != null) {
					ada.clearData();
				}
				CPN = 1;
				PN = 1;
				requestList();
			}
		});

	}

	void requestList() {
		String ShopID = screening.getShops();
		String VipID = screening.getVipID();
		String TypeID = screening.getGoodType();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// Equal dates are rejected too. On rejection no progress is shown and PN and CPN stay as
		// they were.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}

		final int reqPN = PN;
		showProgress();
		app.mAsyncHttpServer.GoodSaleRanking(Type, app.loginBean.CompanyID,
				app.loginBean.UserID, ShopID, PN, BeginDate, EndDate, VipID,
				TypeID, new AsyncHandler(this) {

					@Override
					public void onSuccess(String mas, String data,
							boolean isDataArray) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						// Any reply that is not a data array is treated as empty or as an error
						// message.
						if (isDataArray) {
							responseList(data);
						} else {
							showToast(mas);
							// On the first page the old rows belong to an earlier query, so they
							// are cleared. On later pages the loaded rows stay and only the footer
							// is told which page failed.
							if (PN == 1) {
								if (ada != null) {
									ada.clearData();
								}
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						showToast("请求失败,请重试!");
						lflm.dateFailure(PN);
					}
				});
	}

	/**
	 * Expects billcount and totalmoney at the top level and a PageData object holding the DataArr
	 * array. Any parse exception is printed and swallowed, which leaves CPN unchanged.
	 */
	void responseList(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			tv_topleft1.setText(jo.optString("billcount"));
			tv_topright1.setText(jo.optString("totalmoney"));
			jo = jo.getJSONObject("PageData");
			lflm.setFooterView(jo);

			List<DataArr> list = new ArrayList<DataArr>();
			// A TypeToken is needed because List<DataArr> loses its element type at runtime.
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 builds a fresh adapter, so a new filter or mode fully replaces the list;
			// later pages append to the existing one.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			// Only a fully parsed page advances CPN.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int curIndex = mViewPager.getCurrentItem();
			if (curIndex == 0) {
				finish();
			} else if (curIndex == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		// Only the back key is consumed; other keys go to the system.
		return super.onKeyDown(keyCode, event);
	}

	MenuItem mItem1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(Menu.NONE, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int curIndex = mViewPager.getCurrentItem();
			if (curIndex == 0) {
				mViewPager.setCurrentItem(1);
			} else if (curIndex == 1) {
				// Confirming on the filter page resets paging before the query, then switches back
				// to the list where the results appear.
				CPN = 1;
				PN = 1;
				requestList();
				mViewPager.setCurrentItem(0);
			}

		} else if (id == android.R.id.home) {
			int curIndex = mViewPager.getCurrentItem();
			if (curIndex == 0) {
				finish();
			} else if (curIndex == 1) {
				mViewPager.setCurrentItem(0);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Shops_ll: {
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			// Request codes 123 and 126 are matched in onActivityResult.
			startActivityForResult(intent, 123);
			break;
		}

		case R.id.GoodType_ll: {
			Intent intent = new Intent(this, SPTypeLevel1_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 126);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen shop or type is only stored in the Screening widget. The list is queried
		// again when the user confirms with the menu item.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			B_ShopBean s = (B_ShopBean) data.getSerializableExtra("ShopBean");
			screening.setShops(s);
		} else if (requestCode == 126 && resultCode == RESULT_OK) {
			B_SPTypeBean s = (B_SPTypeBean) data
					.getSerializableExtra("SPTypeBean");
			screening.setGoodType(s);
		}
	}

	/**
	 * 数据解析对象
	 */
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;

		/**
		 * RN : 排序字段 GOODSTYPEID : String 商品类型ID GOODSNAME : String 商品名 PRICE : 0 单价
		 * QTY : 0 销售数量 VIPTOTALMONEY: 0 金额(VIP) GUESTTOTALMONEY: 0 金额(散客) TOTALMONEY: 0
		 * 金额(合计)
		 */

		/**
		 * 排序字段
		 */
		public int RN;

		/**
		 * 商品名
		 */
		public String GOODSNAME;

		/**
		 * 商品类型的别名
		 */
		public String TYPENAME;

		/**
		 * ID
		 */
		public String GOODSTYPEID;
		/**
		 * Field names must match the reply's JSON keys, since Gson maps by name. The click handler
		 * reads GOODSID in goods mode and GOODSTYPEID in type mode.
		 */
		public String GOODSID;

		/**
		 * 单价
		 */
		public double PRICE;

		/**
		 * VIP金额
		 */
		public double VIPTOTALMONEY;

		/**
		 * 散客金额
		 */
		public double GUESTTOTALMONEY;

		/**
		 * 销售数量
		 */
		public double QTY;

		/**
		 * 合计金额
		 */
		public double TOTALMONEY;
	}

	/**
	 * Holds the parsed list by reference, so addDatas and clearData modify the same list that Gson
	 * returned.
	 */
	class MyAdapter extends BaseAdapter {

		public List<DataArr> list;

		public MyAdapter(List<DataArr> lists) {
			super();
			this.list = lists;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem(DataArr drawerBean) {
			if (drawerBean != null) {
				list.add(drawerBean);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr> drawerBeans) {
			if (drawerBeans != null) {
				list.addAll(drawerBeans);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			// A position of -1 does nothing; any other position goes straight to List.remove.
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		/**
		 * A null argument leaves the current rows untouched rather than clearing them.
		 */
		public void setData(List<DataArr> lists) {
			if (lists != null) {
				list.clear();
				list.addAll(lists);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row's tag
			// is always its current item.
			LinearLayout llt = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_r_goodsale_ranking, null);
			DataArr dArr = list.get(position);

			// Goods mode shows the goods name and unit price; type mode shows the type name and
			// hides the price column.
			if(Type==0){
				((TextView) llt.findViewById(R.id.tv1)).setText(dArr.GOODSNAME);
				((LinearLayout) llt.findViewById(R.id.ll_tv2)).setVisibility(View.VISIBLE);
				((TextView) llt.findViewById(R.id.tv2)).setText(dArr.PRICE+"");
			}else{
				((TextView) llt.findViewById(R.id.tv1)).setText(dArr.TYPENAME);
				((LinearLayout) llt.findViewById(R.id.ll_tv2)).setVisibility(View.GONE);
			}
			
			((TextView) llt.findViewById(R.id.tv3))
					.setText(dArr.VIPTOTALMONEY + "");
			((TextView) llt.findViewById(R.id.tv4))
					.setText(dArr.GUESTTOTALMONEY + "");
			((TextView) llt.findViewById(R.id.tv5)).setText(dArr.QTY + "");
			((TextView) llt.findViewById(R.id.tv6))
					.setText(dArr.TOTALMONEY + "");

			// Read back by the item-click handler to build the detail request.
			llt.setTag(dArr);
			return llt;

		}
	}
}
