/*
 * Purchase-stock report built on a two-page ViewPager. Page 0 holds a ViewSwitcher with two lists,
 * a summary list of DataArr0 rows and a detail list of DataArr1 rows. Page 1 holds a Screening
 * filter panel. actionType picks which report is requested and which list gets the rows; the radio
 * group changes it and sets isSwitchView, so the switcher flips only once the reply arrives.
 * Filters are read from Screening on every request, and the shop and goods pickers started from
 * onClick return their choices through onActivityResult. Paging uses PN for the page requested and
 * CPN for the last page parsed.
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

/**
 * 进货入库
 */
public class WR_PurchaseStock extends BaseReportActivity {
	ListView listView0, listView1;
	MyAdapter0 mAdapter0;
	MyAdapter1 mAdapter1;
	MenuItem mItem1;
	ViewPager mViewPager;
	Screening screening;
	ListFootLoadMore lflm0, lflm1;
	ViewSwitcher viewSwitcher;
	int PN = 1;				//请求页码
	int CPN = 1;				//当前页
	/**
	 * Set by the radio group before a reload and cleared by whichever callback runs, so the
	 * displayed list changes only after the request finishes.
	 */
	boolean isSwitchView = false; //是否切换View
	/**
	 * 0 selects the summary report and listView0, 1 the detail report and listView1; it also
	 * serves as the ViewSwitcher child index.
	 */
	int actionType = 0;			//查询报表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
		requestPurchaseStock();
	}
	
	
	private void initView() {
		View view1,view2;
		
		
		List<View> viewList = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.activity_r_purchase, null);
		view2 = getLayoutInflater().inflate(R.layout.activity_r_base_statistics_screening, null);
		viewList.add(view1);
		viewList.add(view2);
		
		viewSwitcher = (ViewSwitcher) view1.findViewById(R.id.viewSwitcher);
		viewSwitcher.setInAnimation(getApplicationContext(), R.anim.slide_up_in); 
		viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.slide_down_out); 

		
		listView0 = (ListView) view1.findViewById(R.id.listView0);
		listView1 = (ListView) view1.findViewById(R.id.listView1);
		
		screening = (Screening) view2.findViewById(R.id.screening);
		screening.openItems("0,3");
		
		
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// Keeps the menu label in step with the page: the list page offers the filter, the filter
		// page offers confirm.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(new MyPageChangeListener.ViewPagerChange() {
			@Override
			public void onPageSelected(int idx) {
				if(idx == 0) {
					mItem1.setTitle("筛选");
				} else if (idx == 1) {
					mItem1.setTitle("确定");
				}
			}
		}));
		
		
		// Both footers share PN and CPN, and the request uses the current actionType, so either
		// footer loads the next page of whichever report is selected.
		lflm0 = new ListFootLoadMore(this, listView0, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestPurchaseStock();
				
			}
		});
		
		lflm1 = new ListFootLoadMore(this, listView1, new ListFootLoadMore.LoadMoreCallBack() {
			@Override
			public void loadMoreDatas() {
				PN = CPN + 1;
				requestPurchaseStock();
				
			}
		});
		
		
		listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataArr0 data = (DataArr0) view.getTag();
			}
		});
		
		RadioGroup rgp_type = (RadioGroup) view1.findViewById(R.id.rgp_type);
		
		rgp_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// A type change sets the flag and reloads from page 1, so the new list starts
				// empty of old pages.
				if(checkedId == R.id.rd0){
					actionType = 0;
				}else if(checkedId == R.id.rd1){
					actionType = 1;
				}
				
				isSwitchView = true;
				refresh();
			}
		});
		
	}
	
	
	void requestPurchaseStock() {
		// Read fresh on each call, so changes in the filter panel take effect on the next request,
		// including load-more pages.
		String Shops = screening.getShops();
		String Goods = screening.getGoods();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		
		// The start date must be strictly earlier than the end date; equal dates are rejected too.
		// This returns before showProgress, so no spinner is left showing.
		if(BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		
		final int reqPN = PN;
		showProgress();
		app.mAsyncHttpServer.getPurchaseStock(actionType, app.loginBean.CompanyID, app.loginBean.UserID, BeginDate, EndDate, PN, Shops, Goods, 1, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if(reqPN != PN) {
					return;
				}
				if(isSuccess) {
					responsePurchaseStock(content);//成功
				} else {
					showToast(message);
					// On a failed first page, only the list for the current type is cleared; the
					// other list keeps its rows.
					if(PN == 1 && mAdapter0 != null && actionType == 0) {
						mAdapter0.clearData();
					}
					if(PN == 1 && mAdapter1 != null && actionType == 1) {
						mAdapter1.clearData();
					}
					
					// Both footers are told of the failure whatever the type.
					lflm0.dateFailure(PN);
					lflm1.dateFailure(PN);
				}
				
				// Runs after success and after server errors alike; because the child index equals
				// actionType, 0 shows listView0 and 1 shows listView1.
				if(isSwitchView) {
					viewSwitcher.setDisplayedChild(actionType);
					isSwitchView = false;
				}
			}
			
			@Override
			public void onFailure(HttpBean bean) {
				hideProgress();
				if(reqPN != PN) {
					return;
				}
				showToast("请求失败,请重试!");
				lflm0.dateFailure(PN);
				lflm1.dateFailure(PN);
				
				// Also flips on a transport failure, so the chosen list shows even though it was
				// not refreshed.
				if(isSwitchView) {
					viewSwitcher.setDisplayedChild(actionType);
					isSwitchView = false;
				}
			}
			
		});
	}
	
	
	
	void responsePurchaseStock(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject jotmp = jo.getJSONObject("PageData");
			
			// The rows are decoded into the row type for the current actionType and sent to the
			// matching footer and adapter.
			if(actionType == 0) {
				lflm0.setFooterView(jotmp);
				
				List<DataArr0> list = new ArrayList<DataArr0>();
				Type type = new TypeToken<List<DataArr0>>() {}.getType();
				list = new Gson().fromJson(jotmp.getString("DataArr"), type);
				
				if(PN <= 1) {
					mAdapter0 = new MyAdapter0(list);
					listView0.setAdapter(mAdapter0);
					if(list.size() == 0)
						showToast("没有数据！");
				} else {
					mAdapter0.addDatas(list);
				}
				
			} else {
				lflm1.setFooterView(jotmp);
				
				List<DataArr1> list = new ArrayList<DataArr1>();
				Type type = new TypeToken<List<DataArr1>>() {}.getType();
				list = new Gson().fromJson(jotmp.getString("DataArr"), type);
				
				if(PN <= 1) {
					mAdapter1 = new MyAdapter1(list);
					listView1.setAdapter(mAdapter1);
					if(list.size() == 0)
						showToast("没有数据！");
				} else {
					mAdapter1.addDatas(list);
				}
			}
			// Shared by both branches; it advances only after decoding succeeds.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm0.dateFailure(PN);
			lflm1.dateFailure(PN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the filter page returns to the list; only on the list page does it close the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int i = mViewPager.getCurrentItem();
			if(i == 0) {
				finish();
			} else if (i == 1) {
				mViewPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mItem1 = menu.add(0, R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// On the list page this opens the filters; on the filter page it reloads with the new
		// filters, then goes back to the list.
		case R.id.menu_1:
			int i = mViewPager.getCurrentItem();
			if(i == 0) {
				mViewPager.setCurrentItem(1);
			} else if (i == 1) {
				refresh();
				mViewPager.setCurrentItem(0);
			}
			break;
			
		case android.R.id.home:
			int j = mViewPager.getCurrentItem();
			if(j == 0) {
				finish();
			} else if (j == 1) {
				mViewPager.setCurrentItem(0);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Resetting both counters to 1 makes the response build a new adapter instead of appending.
	 */
	private void refresh() {
		CPN = 1;
		PN = 1;
		requestPurchaseStock();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request codes 123 and 129 are what onActivityResult checks to tell shop results from
		// goods results; both pickers get choseType 2.
		case R.id.Shops_ll:
			Intent intent1 = new Intent(this,Shop_List.class);
			intent1.putExtra("choseType",2);
			startActivityForResult(intent1, 123);
			break;
		case R.id.Goods_ll:
			Intent intent2 = new Intent(this,SelectGoods.class);
			intent2.putExtra("choseType",2);
			startActivityForResult(intent2, 129);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are used only with RESULT_OK. The selections are stored in Screening, and
		// nothing is requested until the user confirms or the next request runs.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<B_ShopBean> list = (ArrayList<B_ShopBean>) data.getSerializableExtra("List");
			screening.setShops(list);
		} else if(requestCode == 129 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
			screening.setGoods(list);
		} 
		
	}

	/**
	 * Summary row decoded by Gson from DataArr by field name.
	 */
	public class DataArr0 implements Serializable {
		/** 日期 供应商名称 商品品种数 数量 总价格  */
		public static final long serialVersionUID = 1L;
		public String BILLDATE = "";
		public String SHOPNAME = "";
		public float GOODSCOUNT;
		public float QTY;
		public double MONEY;
		public int RN;
	}

	/**
	 * Detail row decoded by Gson, one per returned line item.
	 */
	public class DataArr1 implements Serializable {
		/** 日期 供应商名称 单据ID  单据编号 商品号 商品名称 分类名称 单位名称 单价 数量 总价格  编号  */
		public static final long serialVersionUID = 1L;
		public String BILLDATE = "";
		public String SHOPNAME = "";
		public String BILLID = "";
		public String BILLNO = "";
		public String GOODSCODE = "";
		public String GOODSNAME = "";
		public String TYPENAME = "";
		public String UNITNAME = "";
		public double PRICE;
		public float QTY;
		public double MONEY;
		public int RN;
	}
	
	/**
	 * Adapter for the summary list; like MyAdapter1, it mutates the list it was given and notifies
	 * after each change.
	 */
	class MyAdapter0 extends BaseAdapter {
		public List<DataArr0> list;
		public MyAdapter0(List<DataArr0> list) {this.list = list;}

		@Override
		public int getCount() { return list == null ? 0: list.size();}
		@Override
		public Object getItem(int position) {return list.get(position);}
		@Override
		public long getItemId(int position) {return position;}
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
			if(position != -1) {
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
			// A summary row shows shop, date, quantity and money, each number turned into text
			// with its Java default format.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_comon1, null);
			DataArr0 data = list.get(position);
			
			((TextView) layout.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.BILLDATE);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.QTY+"");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.MONEY+"");
			
			layout.setTag(data);
			return layout;
		}
		
	}
	
	
	class MyAdapter1 extends BaseAdapter {
		public List<DataArr1> list;
		public MyAdapter1(List<DataArr1> list) {this.list = list;}

		@Override
		public int getCount() { return list == null ? 0: list.size();}
		@Override
		public Object getItem(int position) {return list.get(position);}
		@Override
		public long getItemId(int position) {return position;}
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
			if(position != -1) {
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
			// Uses the same row layout as the purchase-return detail screen, with the bill date
			// also filled into tvda.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_r_purchase_detail, null);
			DataArr1 data = list.get(position);
			((TextView) layout.findViewById(R.id.tv1)).setText(data.SHOPNAME);
			((TextView) layout.findViewById(R.id.tvda)).setText(data.BILLDATE);
			((TextView) layout.findViewById(R.id.tv2)).setText(data.GOODSNAME);
			((TextView) layout.findViewById(R.id.tv3)).setText(data.PRICE+"");
			((TextView) layout.findViewById(R.id.tv4)).setText(data.QTY+"");
			((TextView) layout.findViewById(R.id.tv5)).setText(data.MONEY+"");
			
			layout.setTag(data);
			return layout;
		}
		
	}
}
