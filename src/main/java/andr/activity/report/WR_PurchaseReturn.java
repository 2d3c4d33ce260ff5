/*
 * Shows a purchase-return report in two modes, a summary and a per-item detail, with a second
 * swipe page that holds the date, shop and goods filters. The menu item moves between the report
 * page and the filter page, and both confirming the filters and changing mode call refresh, which
 * restarts paging at page 1. requestPurchaseReturn reads the filters from the Screening view and
 * sends the mode in actionType, and responsePurchaseReturn fills the list that matches that mode.
 * Both lists share PN and CPN, and the ViewSwitcher changes list only once the reply for the new
 * mode has come back.
 */
package andr.activity.report;

import andr.activity.baseinfo.SelectGoods;
import andr.activity.baseinfo.Shop_List;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.widgets.Screening;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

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

public class WR_PurchaseReturn extends BaseReportActivity{
	ViewSwitcher viewSwitcher;
	ListFootLoadMore lflm0;
	ListFootLoadMore lflm1;
	ListView listView0;
	ListView listView1;
	MyAdapter0 mAdapter0;
	MyAdapter1 mAdapter1;
	ViewPager mViewPager;
	Screening screening;
	MenuItem mItem1;
	/**
	 * Page to request next. Both modes share it, so refresh resets it whenever the mode changes.
	 */
	int PN = 1;
	/**
	 * Last page parsed for the current mode; it moves only after a reply parses.
	 */
	int CPN = 1;
	/**
	 * Set when the mode radio changes; a reply handler then switches the shown list and clears the
	 * flag.
	 */
	boolean isSwitchView = false;
	int actionType = 0 ;//0 汇总  1 明细
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestPurchaseReturn();
	}

	private void initView() {
		List<View> viewList = new ArrayList<View>();
		View v0 = getLayoutInflater().inflate(R.layout.activity_r_purchase, null);
		View v1 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(v0);
		viewList.add(v1);
		
		
		// The response handlers call setDisplayedChild(actionType), and these animations play on
		// that swap.
		viewSwitcher = (ViewSwitcher) v0.findViewById(R.id.viewSwitcher);
		viewSwitcher.setInAnimation(getApplicationContext(), R.anim.slide_up_in);
		viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.slide_down_out);
		
		listView0 = (ListView) v0.findViewById(R.id.listView0);
		listView1 = (ListView) v0.findViewById(R.id.listView1);

		((TextView)v0.findViewById(R.id.tv_Header2)).setText("退货商品");

		screening = (Screening) v1.findViewById(R.id.screening);		
		screening.openItems("0,3");
		
		// Page 0 is the report with both lists and page 1 is the filter form; the page listener
		// relabels the menu item to match.
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {
					@Override
					public void onPageSelected(int index) {
						if (index == 0) {
							// mItem1 is assigned in onCreateOptionsMenu, so this relies on the
							// menu being built before a page change.
							mItem1.setTitle("筛选");
						} else if (index == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));
		lflm0 = new ListFootLoadMore(this, listView0, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				// Both footers share the counters: after page 1, PN becomes 2, and the reply goes
				// to whichever list actionType names.
				PN = CPN + 1;
				requestPurchaseReturn();
			}
		});
		
		lflm1 = new ListFootLoadMore(this, listView1, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestPurchaseReturn();
			}
		});
		((RadioButton)v0.findViewById(R.id.rd0)).setText("退货汇总");
		((RadioButton)v0.findViewById(R.id.rd1)).setText("退货明细");
		((RadioGroup)v0.findViewById(R.id.rgp_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rd0) {
					actionType = 0;
				} else if (checkedId == R.id.rd1) {
					actionType = 1;
				}
				// A mode change restarts at page 1 and asks for the other list to be shown once
				// the reply arrives.
				isSwitchView = true;
				refresh();
			}
		});
	}

	void requestPurchaseReturn() {
		String Shops = screening.getShops();
		String Goods = screening.getGoods();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// For equal or reversed dates only a toast is shown. No request is sent, and PN, CPN and
		// isSwitchView keep their values until a later request completes.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
		} else {
			final int reqPN = PN;
			showProgress();
			app.mAsyncHttpServer.getPurchaseReturn(actionType,app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods,1,
					new AsyncHandler(this) {
						@Override
						public void onSuccess(String message,
								String content, boolean isSuccess) {
							hideProgress();
							if (reqPN != PN) {
								return;
							}
							if (isSuccess) {
								responsePurchaseReturn(content);
							} else {
								showToast(message);
								// On a rejected first page only the current mode's adapter is
								// emptied; the other mode's rows are left as they were.
								if (PN == 1 && mAdapter0 != null && actionType == 0) {
									mAdapter0.clearData();
								}
								if (PN == 1 && mAdapter1 != null && actionType == 1) {
									mAdapter1.clearData();
								}
								// Both footers get the failed page number, because the same
								// counters serve either list.
								lflm0.dateFailure(PN);
								lflm1.dateFailure(PN);
							}
							//转移焦点
							if (isSwitchView) {
								// This runs on success and on rejection, so the switcher follows
								// the mode even when the new list ends up empty.
								viewSwitcher.setDisplayedChild(actionType);
								isSwitchView = false;
							}
						}
						@Override
						public void onFailure(HttpBean b) {
							hideProgress();
							if (reqPN != PN) {
								return;
							}
							showToast("请求失败,请重试!");
							lflm0.dateFailure(PN);
							lflm1.dateFailure(PN);
							//转移焦点
							if (isSwitchView) {
								// A network failure also swaps the list, so the shown list matches
								// the checked radio button whatever the outcome.
								viewSwitcher.setDisplayedChild(actionType);
								isSwitchView = false;
							}
						}
					});

		}
	}

	void responsePurchaseReturn(String content) {
		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			// actionType picks the row type, the list and the footer; the same DataArr field is
			// parsed into DataArr0 or DataArr1.
			if (actionType == 0) {
				lflm0.setFooterView(jo);
				List<DataArr0> list0 = new ArrayList<DataArr0>();
				Type type0 = new TypeToken<List<DataArr0>>() {
				}.getType();
				list0 = new Gson().fromJson(jo.getString("DataArr"), type0);
				// Page 1 makes a fresh adapter for this mode. Later pages append, which relies on
				// that adapter having been made by an earlier page-1 reply.
				if (PN <= 1) {
					mAdapter0 = new MyAdapter0(list0);
					listView0.setAdapter(mAdapter0);
					if (list0.size() == 0) {
						showToast("没有数据！");
					}
				} else {
					mAdapter0.addDatas(list0);
				}
				// CPN moves only when parsing succeeded; after an exception it stays, so the next
				// load-more asks for the same page again.
				CPN = PN;
			} else {
				lflm1.setFooterView(jo);
				List<DataArr1> list1 = new ArrayList<DataArr1>();
				Type type1 = new TypeToken<List<DataArr1>>() {
				}.getType();
				list1 = new Gson().fromJson(jo.getString("DataArr"), type1);
				if (PN <= 1) {
					mAdapter1 = new MyAdapter1(list1);
					listView1.setAdapter(mAdapter1);
					if (list1.size() == 0) {
						showToast("没有数据！");
					}
				} else {
					mAdapter1.addDatas(list1);
				}
				CPN = PN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the filter page, back returns to the report instead of leaving; the back key is
			// consumed and other keys go to the default handling.
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This item toggles the pages, and the page listener changes its title.
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// Confirming on the filter page reloads from page 1 with the new filters, then
				// goes back to the report page.
				refresh();
				mViewPager.setCurrentItem(0);
			}

		} else if (id == android.R.id.home) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	private void refresh() {
		CPN = 1;
		PN = 1;
		requestPurchaseReturn();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request codes 123 and 129 let onActivityResult tell a shop pick from a goods pick.
		case R.id.Shops_ll:
			Intent intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 2);
			startActivityForResult(intent, 123);
			break;

		case R.id.Goods_ll:
			Intent intent2 = new Intent(this, SelectGoods.class);
			intent2.putExtra("choseType", 2);
			startActivityForResult(intent2, 129);
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked list is stored in Screening and read only by the next request, so it takes
		// effect on the next confirm, mode change or load-more.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		} else if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			screening.setGoods(list);
		}
	}

	/**
	 * Summary row parsed by Gson from the reply's DataArr array; the field names match its JSON
	 * keys.
	 */
	public class DataArr0 implements Serializable {
		public static final long serialVersionUID = 1L;
		public int RN;
		public String SHOPNAME;
		public String BILLDATE;
		public float QTY;
		public double MONEY;
		public float GOODSCOUNT;

		public DataArr0() {
			super();
			this.BILLDATE = "";
			this.SHOPNAME = "";
		}
	}

	/**
	 * Detail row for one returned item line; the field names match the JSON keys Gson maps.
	 */
	public class DataArr1 implements Serializable {
		public static final long serialVersionUID = 1L;
		public int RN;
		public String BILLDATE;
		public String SHOPNAME;
		public String BILLID;
		public String BILLNO;
		public String GOODSCODE;
		public String GOODSNAME;
		public String TYPENAME;
		public String UNITNAME;
		public float QTY;
		public double PRICE;
		public double MONEY;
		public DataArr1() {
			super();
			this.BILLDATE = "";
			this.BILLID = "";
			this.BILLNO = "";
			this.GOODSCODE = "";
			this.GOODSNAME = "";
			this.SHOPNAME = "";
			this.TYPENAME = "";
			this.UNITNAME = "";
		}

	}

	/**
	 * Owns the list Gson produced; addDatas and clearData change it in place and then refresh the
	 * view.
	 */
	class MyAdapter0 extends BaseAdapter {
		public List<DataArr0> list;

		public MyAdapter0(List<DataArr0> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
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

		public void addItem(DataArr0 data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr0> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr0> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is newly inflated and tagged with its data; convertView is not reused.
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_comon1, null);
			DataArr0 data = list.get(position);
			((TextView) ll.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) ll.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) ll.findViewById(R.id.tv3)).setText(data.QTY + "");
			((TextView) ll.findViewById(R.id.tv4)).setText(data.MONEY + "");
			// QTY is a float, so a quantity of 3 shows as "3.0"; MONEY uses the default double
			// text.
			ll.setTag(data);
			return ll;
		}
	}
	class MyAdapter1 extends BaseAdapter {
		public List<DataArr1> list;

		public MyAdapter1(List<DataArr1> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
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

		public void addItem(DataArr1 data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<DataArr1> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<DataArr1> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void clearData() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Detail rows use their own layout with the date in tvda, and price, quantity and
			// amount use the default number text.
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_purchase_detail,null);
			DataArr1 data = list.get(position);
			((TextView) ll.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) ll.findViewById(R.id.tvda)).setText(data.BILLDATE);
			((TextView) ll.findViewById(R.id.tv2)).setText(data.GOODSNAME);
			((TextView) ll.findViewById(R.id.tv3)).setText(data.PRICE + "");
			((TextView) ll.findViewById(R.id.tv4)).setText(data.QTY + "");
			((TextView) ll.findViewById(R.id.tv5)).setText(data.MONEY + "");
			ll.setTag(data);
			return ll;
		}
	}

}
