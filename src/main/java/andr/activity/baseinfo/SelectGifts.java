/*
 * Lists gifts from the server in pages and lets a member view them, pick one, or tick several
 * while keeping a running total of the points they cost against the member's own points. onCreate
 * reads the member bean and the mode, initView wires the list, and requestGoodDocumentList fetches
 * a page whose JSON responseGoodDocumentList turns into rows of the inner adapter. The checkbox
 * listeners built in getView update the shared selectCount and LPIntegral fields, which
 * setAddButton and setTvLpIntegral display and finishSelete checks before returning the ticked
 * beans. refresh resets paging and selection state before every reload from page one.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.utils.ToolUtil;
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

public class SelectGifts extends BaseActivity {
	MyAdapter ada;
	Button btn_add;
	MenuItem mItem2;
	/**
	 * Page being requested; load-more and refresh set it before each request.
	 */
	int PN = 1;
	/**
	 * Last page that loaded and parsed, so a failed load-more asks for CPN + 1 again instead of
	 * skipping a page.
	 */
	int CPN = 1;
	View menuView;
	MyListView listView;
	ListFootLoadMore lflm;
	B_SPTypeBean typeBean;
	PopupWindow menuPopWindow;
	boolean IsGift = true;
	/**
	 * Passed unchanged as the status filter of every list request.
	 */
	int status = -1;
	int choseType;// 0查看 1选择 2多选
	/**
	 * Number of ticked rows, kept in step with LPIntegral by the checkbox listener, seleteAll,
	 * cancelAll and refresh.
	 */
	public int selectCount = 0;
	/**
	 * Sum of GIFTINTEGRAL over the ticked rows, the points the selection costs.
	 */
	double LPIntegral = 0;
	double HyIntegral = 0;
	TextView tv_LpIntegral;
	V_HYInfoBean mHYInfo;
	/**
	 * Scanned code sent with requests; refresh clears it, so only a scan sets it.
	 */
	String barcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_gift_files);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// mHYInfo is read in initView and on every tick, so this extra must be present.
		mHYInfo = (V_HYInfoBean) getSerializable("HYInfoBean");
		choseType = getIntent().getIntExtra("choseType", 0);
		if (choseType != 0) {
			getSupportActionBar().setTitle("选择礼品");
		}
		initView();
		requestGoodDocumentList();
	}

	public void initView() {
		((EditText) findViewById(R.id.edt_Search)).setHint("名称.编号.条码");
		findViewById(R.id.iv_scanqcodes).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_scanqcodes).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_HyIntegral)).setText(mHYInfo.INTEGRAL
				+ "");
		btn_add = (Button) findViewById(R.id.btn_add);
		tv_LpIntegral = (TextView) findViewById(R.id.tv_LpIntegral);
		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's bean comes from the tag getView sets on it.
				B_GoodDocumentBean bean = (B_GoodDocumentBean) view.getTag();
				if (choseType == 1) {
					// Single selection returns the bean with RESULT_OK and closes; rows with
					// STATUS 0 are refused.
					if (bean.STATUS == 0) {
						showToast("该礼品已下架￣□￣｜｜");
					} else {
						Intent data = new Intent();
						data.putExtra("GoodDocumentBean", bean);
						setResult(RESULT_OK, data);
						finish();
					}
				} else if (choseType == 2) {
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					// Toggling fires the checkbox listener from getView, so tapping the row counts
					// the same as tapping the box.
					check.toggle();
				}
			}
		});
		lflm = new ListFootLoadMore(this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Built on CPN rather than incrementing PN, so a page that failed is
						// requested again.
						PN = CPN + 1;
						requestGoodDocumentList();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			finishSelete();
			break;
			case R.id.iv_scanqcodes:
				Intent intent = new Intent(this, MipcaActivityCapture.class);
				// The result comes back to onActivityResult under this request code.
				startActivityForResult(intent, 12360);
				break;
			case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search)); 
			refresh();
			break;
		}
	}

	public void finishSelete() {
		// The points check runs first; with nothing ticked LPIntegral is 0, so the empty message
		// shows unless the member's points are below zero.
		if (mHYInfo.INTEGRAL < LPIntegral) {
			showToast("您的积分不够￣□￣｜｜");
			return;
		} else if (selectCount == 0) {
			showToast("还没挑选到礼物！");
			return;
		}
		Intent data = new Intent();
		ArrayList<B_GoodDocumentBean> list = ada.getSelectList();
		data.putExtra("List", list);
		setResult(RESULT_OK, data);
		finish();
	}

	void requestGoodDocumentList() {
		String FilterStr = getTextFromEditText(R.id.edt_Search);
		// With no type chosen an empty type ID is sent.
		String typeID = typeBean == null ? "" : typeBean.ID;
		showProgress();
		app.mAsyncHttpServer.getGoodDocumentList(app.loginBean.CompanyID,
				typeID, IsGift, status, FilterStr, PN, app.shopBean.ID,barcode,"",
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						listView.onRefreshComplete();
						if (isSuccess) {
							responseGoodDocumentList(content);
						} else {
							showToast(message);
							// A failed first page empties the list so rows from an earlier query
							// do not stay; a failed later page keeps what is shown.
							if (PN == 1 && ada != null) {
								ada.clearData();
							}
							lflm.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						listView.onRefreshComplete();
						showToast("请求失败,请重试!");
						if (PN == 1 && ada != null) {
							ada.clearData();
						}
						lflm.dateFailure(PN);
					}
				});
	}

	void responseGoodDocumentList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			jo = jo.getJSONObject("PageData");
			// The footer is updated from the page data before the rows are parsed.
			lflm.setFooterView(jo);
			List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
			Type type = new TypeToken<List<B_GoodDocumentBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			List<B_GoodDocumentBean> tmpList = new ArrayList<B_GoodDocumentBean>();
			// In viewing mode every gift is shown; in either selecting mode gifts with STATUS 0
			// are dropped so they cannot be picked.
			for (B_GoodDocumentBean bean : list) {
				if (choseType == 0) {
					tmpList.add(bean);
				} else {
					if (bean.STATUS != 0) {
						tmpList.add(bean);
					}
				}
			}
			// Page 1 replaces the adapter, dropping every earlier tick; later pages append to it.
			if (PN <= 1) {
				ada = new MyAdapter(tmpList);
				listView.setAdapter(ada);
				// Checks the filtered list, so a first page holding only STATUS 0 gifts in a
				// selecting mode also shows this message.
				if (tmpList.size() == 0) {
					showToast("没有数据！");
				}
			} else {
				ada.addDatas(tmpList);
			}
			// Only reached when parsing succeeded, so CPN advances only on a usable page.
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	void refresh() {
		// The counters are zeroed here because page 1 rebuilds the adapter and its ticks.
		PN = 1;
		CPN = 1;
		selectCount = 0;
		LPIntegral = 0;
		setAddButton();
		setTvLpIntegral();
		// The barcode is cleared before the request, so a refresh searches by the text field
		// alone.
		barcode = "";
		requestGoodDocumentList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_1, 0, "更多").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			showMenuPopWindow();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showMenuPopWindow() {
		// The popup is inflated anew each time so its labels show the current type and selection
		// count.
		menuView = getLayoutInflater().inflate(R.layout.menu_gift, null);
		if (typeBean == null) {
			((TextView) menuView.findViewById(R.id.tv_menu0)).setText(Html
					.fromHtml("帅选类型：" + "<font color='#cc0033'>--</font>"));
		} else {
			((TextView) menuView.findViewById(R.id.tv_menu0)).setText(Html
					.fromHtml("帅选类型：" + "<font color='#cc0033'>" + typeBean.NAME
							+ "</font>"));
		}
		((TextView) menuView.findViewById(R.id.tv_menu3)).setText("选择礼品("
				+ selectCount + ")");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_menu0:
					Intent typeIntent = new Intent(SelectGifts.this, SPTypeLevel1_List.class);
					typeIntent.putExtra("isChose", true);
					startActivityForResult(typeIntent, 126);
					break;
				case R.id.tv_menu1:
					if (ada != null) {
						ada.cancelAll();
					}
					break;
				case R.id.tv_menu2:
					if (ada != null) {
						ada.seleteAll();
					}
					break;
				case R.id.tv_menu3:
					finishSelete();
					break;
				case R.id.tv_menu4:
					Intent intent = new Intent(SelectGifts.this,
							GoodDocument_Edit.class);
					intent.putExtra("isGift", true);
					startActivityForResult(intent, 12346);
					break;
				}
				// Every item, the type label included, closes the popup after its action.
				menuPopWindow.dismiss();
			}
		};
		((TextView) menuView.findViewById(R.id.tv_menu0))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu1))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu2))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu3))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu4))
				.setOnClickListener(listener);
		menuPopWindow = new PopupWindow(menuView, (int) getResources()
				.getDimension(R.dimen.menu_width_200),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopWindow.setOutsideTouchable(true);
		// Setting a background drawable lets touches outside the popup dismiss it.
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
				// The menu key closes an open popup and reports the key as consumed.
				if (keyCode == KeyEvent.KEYCODE_MENU && menuPopWindow.isShowing()) {
					menuPopWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		menuPopWindow.showAsDropDown(findViewById(R.id.menu_v), 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12346 returns from the gift editor and 126 brings a chosen SPTypeBean as the new type
		// filter; both reload from page 1.
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refresh();
		} else if (requestCode == 126 && resultCode == RESULT_OK) {
			typeBean = (B_SPTypeBean) data.getSerializableExtra("SPTypeBean");
			refresh();
		}else if(requestCode == 12360 && resultCode == RESULT_OK){
			// The scan reloads from page 1 with counters and ticks reset, keeping the barcode;
			// the search box is filled before the request, so it matches the text used.
			String scanResult =data.getExtras().getString("result");
			PN = 1;
			CPN = 1;
			selectCount = 0;
			LPIntegral = 0;
			setAddButton();
			setTvLpIntegral();
			barcode=scanResult;
			((EditText) findViewById(R.id.edt_Search)).setText(scanResult);
			requestGoodDocumentList();
		}
	}

	public class MyAdapter extends BaseAdapter {
		public List<B_GoodDocumentBean> list;

		public MyAdapter(List<B_GoodDocumentBean> list) {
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

		public void addItem(B_GoodDocumentBean data) {
			if (data != null) {
				list.add(data);
				this.notifyDataSetChanged();
			}
		}

		public void addDatas(List<B_GoodDocumentBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (position != -1) {
				list.remove(position);
				this.notifyDataSetChanged();
			}
		}

		public void setData(List<B_GoodDocumentBean> ls) {
			if (ls != null) {
				list.clear();
				list.addAll(ls);
				this.notifyDataSetChanged();
			}
		}

		public void clearData() {
			if (list != null) list.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Ticks only rows with STATUS 1 and rebuilds both totals from zero, e.g. gifts of 10 and
		 * 25 points give LPIntegral 35.0 and selectCount 2.
		 */
		public void seleteAll() {
			LPIntegral = 0;
			int i = 0;
			for (B_GoodDocumentBean bean : list) {
				if (bean.STATUS == 1) {
					bean.check = true;
					LPIntegral = ToolUtil.twoDoubleJiaFa(LPIntegral,
							bean.GIFTINTEGRAL);
					i++;
				}
			}
			// getView restores each box from bean.check before attaching its listener, so this
			// redraw does not add to the totals again.
			this.notifyDataSetChanged();
			selectCount = i;
			setAddButton();
			setTvLpIntegral();
		}

		public void cancelAll() {
			for (B_GoodDocumentBean bean : list) {
				bean.check = false;
			}
			this.notifyDataSetChanged();
			selectCount = 0;
			LPIntegral = 0;
			setAddButton();
			setTvLpIntegral();
		}

		/**
		 * Returns a new list of the ticked beans in display order.
		 */
		public ArrayList<B_GoodDocumentBean> getSelectList() {
			ArrayList<B_GoodDocumentBean> temp = new ArrayList<B_GoodDocumentBean>();
			for (B_GoodDocumentBean item : list) {
				if (item.check) {
					temp.add(item);
				}
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated each call, ignoring convertView, so every row gets its own
			// listener bound to its own bean.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_b_gooddocument, null);
			final B_GoodDocumentBean bean = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(bean.NAME);
			((TextView) view.findViewById(R.id.tv2))
					.setText("需积分:" + bean.GIFTINTEGRAL);
			((TextView) view.findViewById(R.id.tv3))
					.setText("库存:" + bean.STOCKQTY);
			// Checkboxes show only in multi-select mode; other modes show the arrow.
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
			if (bean.STATUS == 0) {
				((TextView) view.findViewById(R.id.tv4)).setText("下架");
				((TextView) view.findViewById(R.id.tv4))
						.setTextColor(getResources().getColor(
								qr.codescan.R.color.white));
				((TextView) view.findViewById(R.id.tv4))
						.setBackgroundResource(R.drawable.bg_outsale);
			}
			((CheckBox) view.findViewById(R.id.check)).setChecked(bean.check);
			((CheckBox) view.findViewById(R.id.check))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// A withdrawn gift is forced back to unticked; the nested call this
							// fires finds the box already false and stops there.
							if (bean.STATUS == 0) {
								if (isChecked)
									showToast("该礼品已下架！");
								buttonView.setChecked(false);
							} else {
								if (isChecked) {
									selectCount++;
									LPIntegral = ToolUtil
											.twoDoubleJiaFa(LPIntegral,
													bean.GIFTINTEGRAL);
								} else {
									selectCount--;
									LPIntegral = ToolUtil.twoDoubleJiaFa(
											LPIntegral, -bean.GIFTINTEGRAL);
								}
								// Example: with INTEGRAL 40, ticking gifts of 30 and 20 raises
								// LPIntegral to 50, which disables btn_add and turns the total
								// red; unticking the 30 leaves 20 and enables it again.
								if (mHYInfo.INTEGRAL < LPIntegral) {
									btn_add.setEnabled(false);
									tv_LpIntegral.setTextColor(getResources()
											.getColor(R.color.red2));
									showToast("您的积分不够！");
								} else {
									btn_add.setEnabled(true);
									tv_LpIntegral.setTextColor(getResources()
											.getColor(R.color.green1));
								}
								// setAddButton shows or hides the button but leaves the enabled
								// state set above as it is.
								setAddButton();
								setTvLpIntegral();
								// bean.check is written last, so getSelectList and later redraws
								// see the new state.
								bean.check = isChecked;
							}
						}
					});

			// onItemClick reads this tag to find the row's bean.
			view.setTag(bean);
			return view;
		}
	}

	public void setAddButton() {
		btn_add.setText("选择礼品(" + selectCount + ")");
		// The button is hidden whenever nothing is ticked.
		if (selectCount > 0) {
			btn_add.setVisibility(View.VISIBLE);
		} else {
			btn_add.setVisibility(View.GONE);
		}
	}

	public void setTvLpIntegral() {
		// Shows the double as Java prints it, e.g. 35.0.
		tv_LpIntegral.setText(LPIntegral + "");
	}

}
