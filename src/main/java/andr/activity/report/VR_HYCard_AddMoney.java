/*
 * Shows a day-by-day report of member card top-ups on a two-page pager: page 0 lists one row per
 * date with totals for count and amount, and page 1 holds a filter panel. Every query goes through
 * requestList, which reads the panel and the radio-selected Type, then hands the server reply to
 * responseList. responseList fills the totals and either replaces or extends the adapter. PN, the
 * page being asked for, and CPN, the last page parsed, together drive paging. Tapping a row opens
 * the detail screen for that row's date span, with the current filters passed along.
 */
package andr.activity.report;

import andr.activity.BaseInterface;
import andr.activity.baseinfo.Shop_List;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.vip.HYCard_List;
import andr.activity.vip.HYType_List1;
import andr.bean.B_ShopBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.bean.V_HYTypeBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.mode.MPagerAdapter;
import andr.mode.MyPageChangeListener;
import andr.utils.ToolUtil;
import andr.widgets.Screening;

import android.app.Activity;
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
 ********************************************************
 * @describe 类描述 :vip付款方式日报表
 *********************************************************
 */
@SuppressWarnings("unused")
public class VR_HYCard_AddMoney extends BaseReportActivity {

	ListFootLoadMore lflm;
	MyAdapter ada;
	/**
	 * PN is the page being requested and CPN the last page parsed. For example, with CPN=2 a
	 * load-more sets PN=3; CPN becomes 3 only if that reply parses, so after a failure the next
	 * load-more asks for page 3 again.
	 */
	int PN = 1, CPN = 1;
	ViewPager mViewPager;
	TextView tv_topleft1, tv_topright1;
	ListView listView;
	Screening screening;
	MenuItem mItem1;
	int actionType = 0;
	/**
	 * Report variant sent with each request: 0 when rd1 is checked, 1 when rd3 is checked.
	 */
	int Type = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_r_base_statistics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		requestList();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		List<View> viewList = new ArrayList<View>();
		View listLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_listview1, null);
		View screeningLayout = getLayoutInflater().inflate(
				R.layout.activity_r_base_statistics_screening, null);
		viewList.add(listLayout);
		viewList.add(screeningLayout);
		((TextView) listLayout.findViewById(R.id.tv_topleft0)).setText("充值次数:");
		tv_topleft1 = (TextView) listLayout.findViewById(R.id.tv_topleft1);
		((TextView) listLayout.findViewById(R.id.tv_topright0)).setText("合计金额:");
		tv_topright1 = (TextView) listLayout.findViewById(R.id.tv_topright1);
		listView = (ListView) listLayout.findViewById(R.id.listView);

		screening = (Screening) screeningLayout.findViewById(R.id.screening);
		screening.openItems("0,4,5,6");

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MPagerAdapter(viewList));
		// mItem1 is assigned in onCreateOptionsMenu, so this title switch relies on the menu
		// already existing when the page changes.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(
				new MyPageChangeListener.ViewPagerChange() {

					@Override
					public void onPageSelected(int index) {
						if (index == 0) {
							mItem1.setTitle("筛选");
						} else if (index == 1) {
							mItem1.setTitle("确定");
						}
					}
				}));
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Next page is derived from the last page that parsed, not from PN, so a
						// failed or unparsed page is requested again.
						PN = CPN + 1;
						requestList();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag is the DataArr set in getView; this is how the click recovers
				// the row's data.
				final DataArr dArr = (DataArr) view.getTag();
				showDetailDialog(new BaseInterface.AlertDialogCallBack() {
					@Override
					public void gotoDetailActivity() {
						// The row's BILLDATE string (a day or a month) is turned into a begin/end
						// pair, kept inside the filter's dates; a null result means it could not be
						// read, and the detail screen is not opened.
						long[] date = ToolUtil.spaceDate(dArr.BILLDATE);
						if (date == null) {
							showToast("数据有误！");
						} else {
							Intent intent = new Intent(getApplicationContext(),
									VR_HYCard_AddMoney_Detail.class);
							intent.putExtra("BeginDate", Math.max(date[0], screening.getBeginDate()));
							intent.putExtra("EndDate", Math.min(date[1], screening.getEndDate()));
							// The detail screen receives the same filters that produced this list,
							// so its rows stay consistent with the clicked row.
							intent.putExtra("ShopID", screening.getShops());
							intent.putExtra("LevelID", screening.getLevelID());
							intent.putExtra("VipCode", screening.getVipCode());
							intent.putExtra("SaleEmpID", screening.getSaleEmpID());
							startActivity(intent);
						}

					}
				});

			}
		});
		RadioGroup rgp_type = (RadioGroup)listLayout.findViewById(R.id.rgp_type);
		rgp_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
				if(radioButtonId==R.id.rd1) {
					Type = 0;
				} else if(radioButtonId==R.id.rd3) {
					Type = 1;
				}
				// Switching variant discards paging state so the reply replaces the list instead
				// of being appended to it.
				CPN = 1;
				PN = 1;
				requestList();
			}
		});
	}

	/**
	 * 发送请求
	 */
	void requestList() {
		String ShopID = screening.getShops();
		String LevelID = screening.getLevelID();
		String VipCode = screening.getVipCode();
		String SaleEmpID = screening.getSaleEmpID();
		long BeginDate = screening.getBeginDate();
		long EndDate = screening.getEndDate();
		// Equal dates are also rejected; nothing is sent and the list keeps its old contents.
		if (BeginDate >= EndDate) {
			showToast("起始日期不能超过截至日期！");
			return;
		}
		showProgress();
		final int reqPN = PN;
		// actionType 0 asks for the per-day summary; the detail screen sends 1 to the same call.
		app.mAsyncHttpServer.HYCardAddMoneyList(actionType,Type,
				app.loginBean.CompanyID, app.loginBean.UserID,
				BeginDate, EndDate, ShopID, LevelID, VipCode, SaleEmpID, PN,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (reqPN != PN) {
							return;
						}
						if (isSuccess) {
							responseList(content);
						} else {
							showToast(message);
							// Only a failed first page clears existing rows; a failed later page
							// keeps what is already shown.
							if (PN == 1) {
								if (ada != null) {
									ada.clearData();
								}
							}
							lflm.dateFailure(PN);
						}
					}

					// Transport failure hides progress, toasts and tells the footer; PN, CPN and
					// the list are left as they were.
					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
						if (reqPN == PN) {
							lflm.dateFailure(PN);
						}
					}
				});

	}

	/**
	 * 解析
	 * 
	 * @param content
	 */
	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			// Totals come from the top level of the reply; optString yields an empty text if a key
			// is missing.
			tv_topleft1.setText(jo.optString("billcount"));
			tv_topright1.setText(jo.optString("totalmoney"));
			jo = jo.getJSONObject("PageData");
			// The PageData object goes to the load-more footer before the rows are parsed.
			lflm.setFooterView(jo);
			List<DataArr> list = new ArrayList<DataArr>();
			Type type = new TypeToken<List<DataArr>>() {
			}.getType();
			// Gson maps each JSON object to DataArr by matching field names, so the upper-case
			// field names must match the server keys.
			list = new Gson().fromJson(jo.getString("DataArr"), type);

			// Page 1 builds a fresh adapter, so a filter change never mixes old rows with new
			// ones; later pages append to the existing adapter.
			if (PN <= 1) {
				ada = new MyAdapter(list);
				listView.setAdapter(ada);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(list);
			}
			CPN = PN;
		} catch (Exception e) {
			// Any parse error is logged and reported to the user, and CPN keeps its previous value.
			e.printStackTrace();
			showToast("数据有误！");
			if (PN == 1 && ada != null && ada.list != null) {
				ada.clearData();
			}
			lflm.dateFailure(PN);
		}
	}

	/**
	 * 按下手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回按钮
			int index = mViewPager.getCurrentItem();
			// On the filter page, Back returns to the list without applying the filters; only the
			// menu item applies them.
			if (index == 0) {
				finish();
			} else if (index == 1) {
				mViewPager.setCurrentItem(0);
			}
			break;
		default:
			break;
		}
		// Only the back key is consumed; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add items to the action bar.
		mItem1 = menu.add(com.actionbarsherlock.view.Menu.NONE,
				R.id.menu_1, 0, "筛选");
		mItem1.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 选择menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				mViewPager.setCurrentItem(1);
			} else if (index == 1) {
				// Confirming the filters restarts at page 1 and goes back to the list page whether
				// or not requestList rejects the dates.
				CPN = 1;
				PN = 1;
				requestList();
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

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.Shops_ll:
			intent = new Intent(this, Shop_List.class);
			intent.putExtra("choseType", 1);
			// Each picker uses its own request code, and onActivityResult uses that code to tell
			// which filter to update.
			startActivityForResult(intent, 123);
			break;
		case R.id.LevelID_ll:
			intent = new Intent(this, HYType_List1.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 127);
			break;
		case R.id.VipCode_ll:// 选择VIP
			intent = new Intent(this, HYCard_List.class);
			intent.putExtra("choseType", 1);
			intent.putExtra("VipLevelID", 0);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", -1);
			intent.putExtra("IsHaveDate", -1);
			intent.putExtra("selecttype", 0);
			startActivityForResult(intent, 12349);
			break;
		case R.id.SaleEmpID_ll:
			intent = new Intent(this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, 124);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked values only update the screening panel; no query runs until the user confirms or
		// changes the radio choice.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			// 门店选择
			B_ShopBean bean = (B_ShopBean) data
					.getSerializableExtra("ShopBean");
			screening.setShops(bean);
		} else if (requestCode == 127 && resultCode == Activity.RESULT_OK) {
			// VIP类别选择
			V_HYTypeBean bean = (V_HYTypeBean) data
					.getSerializableExtra("HYTypeBean");
			screening.setLevelID(bean);
		} else if (requestCode == 12349 && resultCode == Activity.RESULT_OK) {
			// 消费VIP选择
			V_HYInfoBean bean = (V_HYInfoBean) data
					.getSerializableExtra("HYInfoBean");
			screening.setVipCode(bean);
		} else if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
			// 营业员选择
			B_StaffBean bean = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			screening.setSaleEmpID(bean);
		}
	}

	// 实体类
	public class DataArr implements Serializable {
		public static final long serialVersionUID = 1L;
		public int BILLCOUNT;
		public String BILLDATE;
		public double BANKPAYMONEY;
		public double CREDITPAYMONEY;
		public double PAYMONEY;
		public double TOTALMONEY;
		public int RN;
	}

	// 适配器
	class MyAdapter extends BaseAdapter {
		public List<DataArr> list;

		public MyAdapter(List<DataArr> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list, as Gson can return for a JSON null, shows as an empty list.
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

		// --------------------------------------------------------------------------------------
		/**
		 * 添加一个元素
		 */
		public void addItem(DataArr data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		/**
		 * 添加一个集合
		 */
		public void addDatas(List<DataArr> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/**
		 * 在指定位置删除
		 */
		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		/**
		 * 设置一个新的数据集
		 */
		public void setData(List<DataArr> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		/**
		 * 清除数据
		 */
		public void clearData() {
			if (list != null) list.clear();
			notifyDataSetChanged();
		}

		// --------------------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and sets the tag used by the click handler.
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.list_item_r_hycard_addmoney, null);
			DataArr data = list.get(position);
			((TextView) linearLayout.findViewById(R.id.tv1))
					.setText(data.BILLDATE);
			((TextView) linearLayout.findViewById(R.id.tv2))
					.setText(data.BILLCOUNT + "");
			((TextView) linearLayout.findViewById(R.id.tv3))
					.setText(data.PAYMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv4))
					.setText(data.BANKPAYMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv5))
					.setText(data.CREDITPAYMONEY + "");
			((TextView) linearLayout.findViewById(R.id.tv6))
					.setText(data.TOTALMONEY + "");
			linearLayout.setTag(data);
			return linearLayout;
		}
	}

}
