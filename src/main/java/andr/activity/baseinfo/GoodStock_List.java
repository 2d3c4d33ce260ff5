/*
 * Lists stock goods for one shop, page by page, for browsing or picking, and returns the picked
 * goods to the caller. Results are filtered by search text, a scanned code or a chosen goods type.
 * onCreate, a pull-to-refresh, the search button or a new filter call refresh, which goes back to
 * page 1. Scrolling to the footer asks for the next page through the same request. The item
 * checkboxes, the "all" and "none" menu items and the confirm button all update selectCount, and
 * setAddButton turns that count into the button's label and visibility.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodStock_List extends BaseActivity {
	MyListView listView;
	Button btn_add;
	/**
	 * Goods-type filter set from the type picker's result; while null the request sends an empty
	 * type id.
	 */
	B_SPTypeBean typeBean;
	// 页数
	int PN = 1;// 要请求的页数
	/**
	 * Last page loaded without error; load-more always asks for CPN + 1, so a failed page is asked
	 * for again. For example, with CPN 2 a load-more sets PN to 3, and if that fails CPN stays 2
	 * and the next try asks for 3 again.
	 */
	int CPN = 1;// 当前页数

	/**
	 * Manages the list footer: it is given the PageData object after each success and the failed
	 * page number after each failure.
	 */
	ListFootLoadMore lflm;

	MenuItem mItem2;// 弹出菜单
	PopupWindow menuPopWindow;
	View menuView;

	/** 商店 */
	B_ShopBean shopBean;
	/** 1 单选模式；2 多选模式；0 默认 */
	int choseType;
	/**
	 * Count of checked items, kept in step by the checkbox listener, seleteAll, cancelAll and
	 * refresh; finishSelete relies on it being above zero only when something is checked.
	 */
	public int selectCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must be set before the first request, which reads shopBean.SHOPID without a null check.
		shopBean = (B_ShopBean) getSerializable("ShopBean");
		choseType = getIntent().getIntExtra("choseType", 0);
		// Creates listView and lflm, which the request callbacks use, so it has to run before the
		// first request.
		initView();
		requestGoodStockList();

	}

	public void initView() {
		EditText edt = (EditText) findViewById(R.id.edt_Search);
		edt.setHint("名称.编号.条码");
		findViewById(R.id.iv_scanqcodes).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_scanqcodes).setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);

		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The bean comes from the tag set in getView, not from position.
				B_GoodDocumentBean bean = (B_GoodDocumentBean) view.getTag();
				if (choseType == 1) {
					// 单选
					if (bean.STATUS == 0) {
						showToast("该商品已下架￣□￣｜｜");
					} else {
						Intent data = new Intent();
						data.putExtra("GoodDocumentBean", bean);
						setResult(RESULT_OK, data);
						finish();
					}
				} else if (choseType == 2) {
					// Toggling fires the checkbox listener from getView, which updates selectCount
					// and bean.check; in mode 0 a tap does nothing.
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					check.toggle();
				}

			}
		});
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {

			@Override
			public void loadMoreDatas() {
				// Page numbers are derived from CPN rather than PN, so a page that failed earlier
				// does not move the next request forward.
				PN = CPN + 1;
				requestGoodStockList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_add:
			finishSelete();
			break;
		case R.id.iv_scanqcodes:
			intent = new Intent(GoodStock_List.this, MipcaActivityCapture.class);
			startActivityForResult(intent, 12360);
			break;
		case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the current search text, shop, type and page PN; both callbacks hide the progress and
	 * end the pull-refresh before handling the result.
	 */
	void requestGoodStockList() {
		String FilterStr = getTextFromEditText(R.id.edt_Search);
		String ShopId = shopBean.SHOPID;
		String typeId = typeBean == null ? "" : typeBean.ID;

		showProgress();
		app.mAsyncHttpServer.getGoodStockList(app.loginBean.CompanyID, ShopId,
				typeId, FilterStr, PN, new AsyncHandler(this) {

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						listView.onRefreshComplete();
						showToast("请求失败,请重试!");
						// A failed first page empties the list rather than leaving rows from an
						// earlier filter on show.
						if (PN == 1 && ada != null) {
							ada.clearData();
						}
						lflm.dateFailure(PN);
					}

					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						listView.onRefreshComplete();
						if (isSuccess) {
							responseGoodStockList(content);
						} else {
							showToast(message);
							if (PN == 1 && ada != null) {
								ada.clearData();
							}
							lflm.dateFailure(PN);
						}
					}
				});
	}

	/**
	 * Both page counters go back to 1, and the count drops to zero because page 1 builds a new
	 * adapter with unchecked beans.
	 */
	void refresh() {
		PN = 1;
		CPN = 1;
		selectCount=0;
		setAddButton();
		requestGoodStockList();
	}
	//适配器
	public class MyAdapter extends BaseAdapter {

		public List<B_GoodDocumentBean> list;

		public MyAdapter(List<B_GoodDocumentBean> list) {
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

		// 在最后追加
		public void addItem(B_GoodDocumentBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<B_GoodDocumentBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		// 删除
		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		// 设置
		public void setData(List<B_GoodDocumentBean> ls) {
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

		/** 全选 */
		public void seleteAll() {
			// Only goods with a STATUS other than 0 are checked and counted; for example, 5 rows
			// with 2 off-shelf give selectCount 3.
			int n = 0;
			for (B_GoodDocumentBean item : list) {
				if (item.STATUS == 0) {
					// 下架不操作！
				} else {
					item.check = true;
					n++;
				}
			}
			notifyDataSetChanged();
			selectCount = n;
			setAddButton();
		}

		/** 全部取消 */
		public void cancelAll() {
			for (B_GoodDocumentBean item : list) {
				item.check = false;
			}
			notifyDataSetChanged();
			selectCount = 0;
			setAddButton();
		}

		/** 返回 */
		public ArrayList<B_GoodDocumentBean> getSelectList() {
			ArrayList<B_GoodDocumentBean> temp = new ArrayList<B_GoodDocumentBean>();
			for (B_GoodDocumentBean item : list) {
				if (item.check) {
					item.NewQty= item.STOCKQTY;//实盘默认值
					temp.add(item);
				}
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the listener below never belongs to another
			// row's bean.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_b_goodstock, null);
			final B_GoodDocumentBean bean = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(bean.NAME);
			((TextView) view.findViewById(R.id.tv2)).setText(bean.PRICE + "");
			((TextView) view.findViewById(R.id.tv3)).setText(bean.STOCKQTY
					+ "");
			CheckBox check = (CheckBox) view.findViewById(R.id.check);

			if (choseType == 2) {
				((ImageView) view.findViewById(R.id.arrow))
						.setVisibility(View.GONE);
				((LinearLayout) view.findViewById(R.id.check_ll))
						.setVisibility(View.VISIBLE);
			} else {
				((ImageView) view.findViewById(R.id.arrow))
						.setVisibility(View.VISIBLE);
				((LinearLayout) view.findViewById(R.id.check_ll))
						.setVisibility(View.GONE);
			}

			if (bean.STATUS == 0) {// 下架
				((TextView) view.findViewById(R.id.tv4)).setText("下架");
				((TextView) view.findViewById(R.id.tv4))
						.setTextColor(getResources().getColor(
								qr.codescan.R.color.white));
				((TextView) view.findViewById(R.id.tv4))
						.setBackgroundResource(R.drawable.bg_outsale);
			}

			// The state is set before the listener is attached, so showing a checked row does not
			// count it again.
			check.setChecked(bean.check);

			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Off-shelf goods are unchecked at once; that second call runs this listener
					// again with false, but the STATUS test sends it down this branch again, so
					// selectCount is not changed.
					if (bean.STATUS == 0) {
						if (isChecked) {
							showToast("该商品已下架！");
						}
						buttonView.setChecked(false);
					} else {
						selectCount = isChecked ? selectCount + 1
								: selectCount - 1;
						setAddButton();
						bean.check = isChecked;
					}

				}
			});

			view.setTag(bean);
			return view;

		}
	}

	MyAdapter ada;

	void responseGoodStockList(String content) {
		try {
			// Expects an object named PageData holding a DataArr array; any parse error is caught,
			// and then CPN is not advanced.
			JSONObject jo_p = new JSONObject(content)
					.getJSONObject("PageData");
			lflm.setFooterView(jo_p);

			List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
			Type type = new TypeToken<List<B_GoodDocumentBean>>() {
			}.getType();
			list = new Gson().fromJson(jo_p.getString("DataArr"), type);

			List<B_GoodDocumentBean> tmpList = new ArrayList<B_GoodDocumentBean>();
			// 默认模式保留下架商品，选择模式只保留上架商品
			for (B_GoodDocumentBean bean : list) {
				// Mode 0 keeps off-shelf goods; both pick modes drop them, so a page can come back
				// with fewer rows than the server sent.
				if (choseType == 0) {
					tmpList.add(bean);
				} else {
					if (bean.STATUS != 0) {
						tmpList.add(bean);
					}
				}
			}

			// Page 1 replaces the adapter and the checked state with it; later pages are appended
			// to the same list.
			if (PN <= 1) {
				ada = new MyAdapter(tmpList);
				listView.setAdapter(ada);
				if (tmpList.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(tmpList);
			}
			// Recorded only after a page has been shown, so the next load-more carries on from
			// here.
			CPN = PN;// currentpageNumber
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mItem2 = menu.add(0, R.id.menu_2, 0, "更多");
		mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_2) {
			showMenuPopWindow();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 显示菜单项
	 */
	private void showMenuPopWindow() {

		// 加载布局
		menuView = (View) getLayoutInflater().inflate(R.layout.menu_goodstock,
				null);
		// The heading shows "--" while no type filter is set.
		if (typeBean == null) {
			((TextView) menuView.findViewById(R.id.tv_menu1)).setText(Html
					.fromHtml("筛选类型：<font color='#cc0033'>--</font>"));
		} else {

			((TextView) menuView.findViewById(R.id.tv_menu1))
					.setText(Html
							.fromHtml("筛选类型：<font color='#cc0033'>"
									+ typeBean.NAME + "</font>"));
		}
		((TextView) menuView.findViewById(R.id.tv_menu2)).setText("已选("
				+ selectCount + ")项");

		// 点击事件
		android.view.View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tv_menu1 opens the type picker, whose result comes back with request code 126 in
				// onActivityResult.
				switch (v.getId()) {
				case R.id.tv_menu1:
					Intent intent = new Intent(GoodStock_List.this,
							SPTypeLevel1_List.class);
					intent.putExtra("isChose", true);
					startActivityForResult(intent, 126);
					break;
				case R.id.tv_menu2:
					// Items 2 to 4 are turned off in single-pick mode, and the window is closed
					// before returning early.
					if (choseType == 1) {
						showToast("单选模式，此操作不可用！");
						menuPopWindow.dismiss();
						return;
					}
					finishSelete();
					break;
				case R.id.tv_menu3:
					if (choseType == 1) {
						showToast("单选模式，此操作不可用！");
						menuPopWindow.dismiss();
						return;
					}
					if (ada != null)
						ada.seleteAll();
					break;
				case R.id.tv_menu4:
					if (choseType == 1) {
						showToast("单选模式，此操作不可用！");
						menuPopWindow.dismiss();
						return;
					}
					if (ada != null)
						ada.cancelAll();
					break;
				default:
					break;
				}
				menuPopWindow.dismiss();
			}
		};

		// 设置监听
		((TextView) menuView.findViewById(R.id.tv_menu1))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu2))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu3))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu4))
				.setOnClickListener(listener);
		// The popup is built again on each opening, so the type name and the selected count are
		// always current.
		int w = (int) getResources().getDimension(R.dimen.menu_width_200);
		menuPopWindow = new PopupWindow(menuView, w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopWindow.setOutsideTouchable(true);
		// 设置弹框背景为透明
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());

		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true);
		menuPopWindow.setFocusable(true);
		menuView.setFocusableInTouchMode(true);
		menuView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// The menu key closes the open popup and reports the key as handled.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (menuPopWindow.isShowing())) {
					menuPopWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		menuPopWindow.showAsDropDown(findViewById(R.id.menu_v), 0, 0);

	}

	public void finishSelete() {
		// A count above zero is only reached after a page has loaded, so ada is set on the other
		// branch.
		if (selectCount == 0) {
			showToast("没有选中选项￣□￣｜｜");
		} else {
			Intent data = new Intent();
			ArrayList<B_GoodDocumentBean> list = ada.getSelectList();
			// The picked goods go back to the caller under "List"; single-pick mode returns one
			// bean under "GoodDocumentBean" instead.
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refresh();
		} else if (requestCode == 126 && resultCode == RESULT_OK) {
			// A new type filter reloads from page 1.
			typeBean = (B_SPTypeBean) data.getSerializableExtra("SPTypeBean");
			refresh();
		} else if (requestCode == 12360 && resultCode == RESULT_OK) {
			// The scanner result goes into the search box and reloads from page 1.
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			((EditText) findViewById(R.id.edt_Search)).setText(scanResult);
			refresh();
		}
	}

	/**
	 * The confirm button is shown only while at least one item is checked, and its label carries
	 * the count.
	 */
	public void setAddButton() {
		btn_add.setText("选择(" + selectCount + ")");
		if (selectCount > 0) {
			btn_add.setVisibility(View.VISIBLE);
		} else {
			btn_add.setVisibility(View.GONE);
		}
	}

}
