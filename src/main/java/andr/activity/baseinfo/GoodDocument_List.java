/*
 * Loads the goods records from the server page by page and filters them by search text, category,
 * supplier, scanned barcode, gift flag and status. On create, two permission checks run in a chain
 * (sale price, then cost price), and the list loads for the first time only when the second one
 * answers; their results decide whether prices are shown or masked. PN holds the page being asked
 * for and CPN the last page that loaded: refresh sets both to 1 and replaces the adapter, while
 * load-more asks for CPN+1 and appends. Child screens for editing, picking a category, picking a
 * supplier and scanning return through onActivityResult, which stores the choice and reloads.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_SPTypeBean;
import andr.bean.B_SupplierBean;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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

public class GoodDocument_List extends BaseActivity {
	/** 标记当前页码 */
	int PN = 1;
	/**
	 * Last page that loaded; it is set to PN only after a response parses, so a failed load-more
	 * leaves it unchanged.
	 */
	int CPN = 1;
	/**商品 或 礼品标记true*/
	boolean IsGift = false;
	/**0 下架  1 上架 -1 全部*/
	int status=-1;
	View menuView;
	PopupWindow menuPopWindow;
	Menu menu;
	com.actionbarsherlock.view.MenuItem mItem2;
	/**
	 * Whether sale prices are shown; it starts true, so rows show real prices until the permission
	 * check answers "0".
	 */
	boolean isPriv=true;
	/**
	 * Same as isPriv, but for the cost price in goods rows.
	 */
	boolean isPriv3=true;

	MyListView listView;
	MyAdapter adapter;

	/**
	 * Category filter returned by SPTypeLevel1_List; null means no filter and is sent as an empty
	 * id.
	 */
	B_SPTypeBean typeBean;
	B_SupplierBean supplierBean;//筛选的供应商
	/**
	 * Set by a scan; refresh clears it, so any later reload drops the barcode filter.
	 */
	String barcode;//扫码得到的条码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before the permission chain, because that chain ends in a list load that uses
		// listView and loadMoreHelper.
		initView();
		
		requestCLimit2();
	}

	public void initView() {
		((EditText) findViewById(R.id.edt_Search)).setHint("名称.编号.条码");
		findViewById(R.id.iv_scanqcodes).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_scanqcodes).setOnClickListener(this);
		findViewById(R.id.tv_typeselectBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_typeselectBtn).setOnClickListener(this);

		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the bean that getView set as the row's tag, instead of looking it up by
				// position.
				B_GoodDocumentBean bean = (B_GoodDocumentBean) view.getTag();
				Intent intent = new Intent(getApplicationContext(),
						GoodDocument_Edit.class);
				intent.putExtra("GoodDocumentBean", bean);
				// Request code 12346 comes back to onActivityResult, which runs a full refresh
				// when the edit screen returns RESULT_OK.
				startActivityForResult(intent, 12346);
			}
		});
		loadMoreHelper = new ListFootLoadMore(GoodDocument_List.this, listView,
				new ListFootLoadMore.LoadMoreCallBack() {
					@Override
					public void loadMoreDatas() {
						// Asks for the page after the last one that loaded, not PN+1, so a failed
						// page is asked for again rather than skipped: with CPN 2 and a failed
						// page 3, the next attempt still uses PN 3.
						PN = CPN + 1;
						requestGoodDocumentList();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scanqcodes:// 扫码
		{
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			startActivityForResult(intent, 12360);
		}
			break;
		case R.id.btn_Search:
			// Search starts again from page 1 and clears any scanned barcode, so only the typed
			// text filters.
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			refresh();
			break;
			
		case R.id.tv_typeselectBtn:/*商品分类选择*/
			 { 
				 Intent intent=new Intent(this,SPTypeLevel1_List.class);
				 intent.putExtra("isChose", true);
				 startActivityForResult(intent, 126);
			 }
			break;

		default:
			break;
		}
	}

	/** 请求商品档案列表 */
	void requestGoodDocumentList() {
		// Null filters become empty strings, so every argument of the request is non-null.
		String FilterStr = getTextFromEditText(R.id.edt_Search);
		String TypeId = typeBean == null ? "" : typeBean.ID;
		String SupplierID = supplierBean == null?"":supplierBean.ID;
		app.mAsyncHttpServer.getGoodDocumentList(app.loginBean.CompanyID,
				TypeId, IsGift, status, FilterStr, PN,app.shopBean.ID,barcode,SupplierID,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						listView.onRefreshComplete();
						if (isSuccess) // 请求成功
						{
							responseGoodDocumentList(content);
						} else {
							showToast(message);
							// Only a failed first page clears the rows; when a later page fails,
							// the rows already shown stay and loadMoreHelper is told which page
							// failed.
							if (PN == 1) {
								if (adapter != null) {
									adapter.clearData();
								}
							}
							loadMoreHelper.dateFailure(PN);
						}
					}

					@Override
					public void onFailure(HttpBean httpBean) {
						hideProgress();
						listView.onRefreshComplete();
						showToast("请求失败,请重试!");
						if (PN == 1) {
							if (adapter != null) {
								adapter.clearData();
							}
						}
						loadMoreHelper.dateFailure(PN);
					}
				});
	}

	ListFootLoadMore loadMoreHelper;

	/**
	 * Expects PageData holding DataArr, and updates the footer from PageData before it parses the
	 * rows. A parse error shows a message and tells the footer, so CPN stays as it was and the old
	 * rows remain.
	 */
	void responseGoodDocumentList(String content) {
		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			loadMoreHelper.setFooterView(jo);
			List<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
			Type type = new TypeToken<List<B_GoodDocumentBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// Page 1 gets a new adapter that replaces the old rows; later pages are appended to
			// the current adapter.
			if (PN <= 1) {
				adapter = new MyAdapter(list);
				listView.setAdapter(adapter);
				if (list.size() == 0) {
					showToast("没有数据！");
				}
			} else // 请求第二页时
			{
				adapter.addDatas(list);
			}
			CPN = PN;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			loadMoreHelper.dateFailure(PN);
		}
	}

	void refresh() {
    	// Goes back to page 1 and drops the barcode but keeps the category, supplier, gift and
    	// text filters.
    	PN=1;
    	CPN=1;
        barcode="";
        requestGoodDocumentList();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		menu.add(0, R.id.menu_1, 0, "新增").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem2 = menu.add(0, R.id.menu_2, 0, "商品");
		mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if (id == R.id.menu_2) { // 弹出标签
    		showMenuPopWindow();
    	}
    	if (id == R.id.menu_1) {
			showProgress();
			// The edit screen opens in create mode only when the server reports that this
			// permission check passed, and it receives the current gift flag.
			mAsyncHttpServer.cLimit(app.loginBean.CompanyID,
					app.loginBean.UserID, "70112", "0",
					new AsyncHandler(this) {
						@Override
						public void onSuccess(String message, String content,
								boolean isSuccess) {
							hideProgress();
							if (isSuccess) {
								Intent intent = new Intent(
										GoodDocument_List.this,
										GoodDocument_Edit.class);
								intent.putExtra("isGift", IsGift);
								startActivityForResult(intent, 12346);
							} else {
								showToast(message);
							}
						}

						@Override
						public void onFailure(HttpBean httpBean) {
							hideProgress();
							showToast("请求失败,请重试！");
						}
					});
		} 
		
    	else if(id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showMenuPopWindow() {/*右上角的显示*/
		// Builds a new popup each time from the current filters: the radio group shows IsGift, and
		// the two labels show the chosen category and supplier names, or "--" when none is set.
		menuView = getLayoutInflater()
				.inflate(R.layout.menu_gooddocument, null);
		if (IsGift) {
			((RadioGroup) menuView.findViewById(R.id.rdg))
					.check(R.id.menu_rd1);
		} else {
			((RadioGroup) menuView.findViewById(R.id.rdg))
					.check(R.id.menu_rd0);
		}
		if (typeBean == null) {
			((TextView) menuView.findViewById(R.id.tv_menu0))
					.setText(Html
							.fromHtml("商品类型：<font color='#cc0033'>--</font>"));
		} else {
			((TextView) menuView.findViewById(R.id.tv_menu0))
					.setText(Html
							.fromHtml("商品类型：<font color='#cc0033'>"
									+ typeBean.NAME + "</font>"));
		}
		if (supplierBean == null) {
			((TextView) menuView.findViewById(R.id.tv_menu1))
					.setText(Html.fromHtml("供应商：<font color='#cc0033'>--</font>"));
		} else {
			((TextView) menuView.findViewById(R.id.tv_menu1)).setText(Html
					.fromHtml("供应商：<font color='#cc0033'>" + supplierBean.NAME
							+ "</font>"));
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_menu0:
				{
					Intent intent=new Intent(GoodDocument_List.this, SPTypeLevel1_List.class);
					intent.putExtra("isChose", true);
					startActivityForResult(intent, 126);
				}
					break;
				case R.id.tv_menu1:
				{
					Intent intent=new Intent(GoodDocument_List.this, Supplier_List.class);
					intent.putExtra("choseType", 1);
					startActivityForResult(intent, 128);
				}
					break;
				default:
					break;
				}
				// Any tap on either label closes the popup after starting the picker.
				menuPopWindow.dismiss();
			}
		};

		((TextView) menuView.findViewById(R.id.tv_menu0))
				.setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.tv_menu1))
				.setOnClickListener(listener);
		((RadioGroup) menuView.findViewById(R.id.rdg))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching the radio button flips IsGift and reloads from page 1, which
						// also switches the rows between cost price and points.
						if (checkedId == R.id.menu_rd0)/* 商品 */
						{
							IsGift = false;
							mItem2.setTitle("商品");
							refresh();
						} else{/* 礼品 */
							IsGift = true;
							mItem2.setTitle("礼品");
							refresh();
						}
						menuPopWindow.dismiss();
					}
				});
		menuPopWindow = new PopupWindow(menuView,
				(int) getResources().getDimension(R.dimen.menu_width_200),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		menuPopWindow.setOutsideTouchable(true);
		// A background drawable is set along with outside-touchable so that taps outside the popup
		// close it.
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true);
		menuPopWindow.setFocusable(true);

		menuView.setFocusableInTouchMode(true);
		// The menu key closes the popup while it is showing; other keys are passed on.
		menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsum = false;
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& menuPopWindow.isShowing()) {
					menuPopWindow.dismiss();
					isConsum = true;
				}
				return isConsum;
			}
		});
		menuPopWindow.showAsDropDown(findViewById(R.id.menu_v), 0, 0);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch needs RESULT_OK, so a cancelled picker leaves the filters as they were; a
		// category or supplier pick replaces that filter and reloads from page 1.
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			refresh();
		}else if(requestCode == 126 && resultCode == RESULT_OK){
			typeBean=(B_SPTypeBean) data.getSerializableExtra("SPTypeBean");
			refresh();
		}else if(requestCode == 128 && resultCode == RESULT_OK){
			supplierBean=(B_SupplierBean) data.getSerializableExtra("SupplierBean");
			refresh();
		}else if(requestCode == 12360 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			PN=1;
			CPN=1;
			barcode=scanResult;
			// Calls the request directly instead of refresh, because refresh would clear the
			// barcode that was just set.
			((EditText) findViewById(R.id.edt_Search)).setText(scanResult);
			requestGoodDocumentList();
		}
	}
	
	//销售价
		void requestCLimit2(){
			showProgress();
			mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70407", "2", new AsyncHandler(this) {
				@Override
				public void onSuccess(String message, String content, boolean isSuccess) {
					hideProgress();
					// The chain moves on to the cost-price check as soon as any response arrives,
					// whatever its success flag; only onFailure stops it, and then the list never
					// loads.
					requestCLimit3();
					if(isSuccess){
						try {
							JSONObject jo=new JSONObject(content);
							String outpur=jo.optString("OutPur");
							// Only an OutPur of "0" masks the sale price; any other value shows
							// it.
							if(outpur==null||outpur.equals("0")){
								isPriv=false;
							}else{
								isPriv=true;
							}
							// Redraws the current rows so the new sale-price mask shows at once.
							adapter.notifyDataSetInvalidated();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						showToast(message);
					}
				}
				@Override
				public void onFailure(HttpBean httpBean) {
					hideProgress();
					showToast("请求失败,请重试！");
				}
			});
		}
		//成本价
		void requestCLimit3(){
			mAsyncHttpServer.cLimit(app.loginBean.CompanyID, app.loginBean.UserID, "70406", "2", new AsyncHandler(this) {
				@Override
				public void onSuccess(String message, String content, boolean isSuccess) {
					hideProgress();
					// The first list request is made here, after both permission checks have
					// answered.
					requestGoodDocumentList();
					if(isSuccess){
						try {
							JSONObject jo=new JSONObject(content);
							String outpur=jo.optString("OutPur");
							if(outpur==null||outpur.equals("0")){
								isPriv3=false;
							}else{
								isPriv3=true;
							}
							adapter.notifyDataSetInvalidated();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						showToast(message);
					}
				}
				@Override
				public void onFailure(HttpBean httpBean) {
					hideProgress();
					showToast("请求失败,请重试！");
				}
			});
		}

	/**
	 * Wraps the list it is given and changes that list in place; addDatas, setData, addItem,
	 * removeItem and clearData each notify the view afterwards.
	 */
	public class MyAdapter extends BaseAdapter {
		public List<B_GoodDocumentBean> list;

		public MyAdapter(List<B_GoodDocumentBean> list) {
			this.list = list;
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

		public void removeItem(int position) {
			// A position of -1 is ignored.
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, so each row's tv4
			// styling starts from the layout default.
			LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_b_gooddocument, null);
			B_GoodDocumentBean bean = list.get(position);
			((TextView) lay.findViewById(R.id.tv1)).setText(bean.NAME);
			((TextView) lay.findViewById(R.id.tv2)).setText("销售价:"
					+ (isPriv?bean.PRICE:"*****"));
			// Gift rows show the points needed instead of the cost price, so isPriv3 applies only
			// to goods rows.
			if (!IsGift) {
				((TextView) lay.findViewById(R.id.tv3)).setText("成本价:"
						+ (isPriv3?bean.PURPRICE:"*****"));
			} else {
				((TextView) lay.findViewById(R.id.tv3)).setText("需积分:"
						+ bean.GIFTINTEGRAL);

			}
			// Only STATUS 0 changes tv4; other values keep what the layout sets.
			if(bean.STATUS==0){
				((TextView)lay.findViewById(R.id.tv4)).setText("下架");
				((TextView)lay.findViewById(R.id.tv4)).setTextColor(getResources().getColor(qr.codescan.R.color.white));
				((TextView)lay.findViewById(R.id.tv4)).setBackgroundResource(R.drawable.bg_outsale);
			}
			// The click listener in initView reads this tag to find the row's bean.
			lay.setTag(bean);
			return lay;
		}

	}

}
