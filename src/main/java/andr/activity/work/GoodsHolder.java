/*
 * Edits one goods line of a document (quantity, purchase price, remark), either staging new lines
 * or editing a single line passed in. The optional "GoodDocumentBean" extra decides the mode: when
 * it is absent the screen adds lines, collects them in list and returns them as "List"; when
 * present it edits that bean and returns it. The current bean gdBean is shared state: the text
 * watchers write edits into it and recompute the total, while goods picked in SelectGoods or
 * fetched by code replace it and refill the views. Every path that returns data sets result -1
 * (RESULT_OK) before finishing.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.SelectGoods;
import andr.bean.B_GoodDocumentBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.utils.ToolUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择商品
 */
public class GoodsHolder extends BaseActivity {

	TextView tv_Name, tv_SumMoney;
	EditText edt_Search, edt_Qty, edt_Purprice, edt_Remark;

	/**
	 * Bean being edited; null in add mode until goods are picked, and reset to null after each
	 * staged entry.
	 */
	B_GoodDocumentBean gdBean;
	// 1 新增，2 编辑
	int ActionType;
	/**
	 * Staged entries in add mode, returned as "List" on save, back or batch selection.
	 */
	ArrayList<B_GoodDocumentBean> list;

	/**
	 * Defaults to add mode; initView later sets ActionType from gdBean.
	 */
	public GoodsHolder() {
		ActionType = 1;
		list = new ArrayList<B_GoodDocumentBean>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_goods_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		gdBean = (B_GoodDocumentBean) getIntent().getSerializableExtra(
				"GoodDocumentBean");

		// gdBean must be read before initView, because initView chooses the mode and buttons from
		// it and setViewInfo fills the views from it.
		initView();

		setViewInfo();
	}

	public void initView() {
		tv_Name = (TextView) findViewById(R.id.tv_Name);
		tv_SumMoney = (TextView) findViewById(R.id.tv_SumMoney);
		edt_Qty = (EditText) findViewById(R.id.edt_Qty);
		edt_Qty.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs on typing and also when setViewInfo or clearView set the text programmatically;
			// the gdBean null check makes those calls harmless after clearView.
			public void afterTextChanged(Editable s) {
				changeQty();
			}
		});

		edt_Purprice = (EditText) findViewById(R.id.edt_Purprice);
		edt_Purprice.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				changePurPrice();
			}
		});

		edt_Remark = (EditText) findViewById(R.id.edt_Remark);
		edt_Remark.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (null != gdBean) {
					gdBean.remark = s.toString();
				}
			}
		});

		if (gdBean == null) {
			findViewById(R.id.btn_1).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_2).setVisibility(View.GONE);
			ActionType = 1;
		} else {
			findViewById(R.id.btn_1).setVisibility(View.GONE);
			findViewById(R.id.btn_2).setVisibility(View.VISIBLE);
			ActionType = 2;
		}
	}

	public void setViewInfo() {

		if (gdBean != null) {
			tv_Name.setText(gdBean.NAME);
			((TextView) findViewById(R.id.tv_Barcode))
					.setText(gdBean.BARCODE);
			((TextView) findViewById(R.id.tv_Code))
					.setText(gdBean.CODE);
			// Setting the price fires changePurPrice with the old quantity, so a bean with Qty 0
			// first shows a total from quantity 0; setting the quantity text below then recomputes
			// it with the final quantity.
			edt_Purprice.setText(gdBean.PURPRICE + "");
			edt_Remark.setText(gdBean.remark);

			// A zero quantity is raised to 1 so a freshly picked item shows a usable quantity.
			if(gdBean.Qty == 0)
				gdBean.Qty = 1;
			edt_Qty.setText(gdBean.Qty + "");
		}
	}

	public void clearView() {
		// Cleared first so the watchers fired by the setText calls below skip writing empty values
		// into a bean.
		gdBean = null;
		tv_Name.setText("");
		((TextView) findViewById(R.id.tv_Barcode)).setText("");
		((TextView) findViewById(R.id.tv_Code)).setText("");
		edt_Purprice.setText("");
		
		edt_Remark.setText("");

		edt_Qty.setText("");

		tv_SumMoney.setText("");
	}

	public void changeQty() {
		if (gdBean != null) {
			gdBean.Qty = getDoubleFromView(edt_Qty);

			// 金额重新计算
			double SumMoney = ToolUtil.twoDoubleChengFa(gdBean.PURPRICE, gdBean.Qty);
			// Concatenating a double uses Java's string form, so a whole total shows as "10.0",
			// not "10".
			tv_SumMoney.setText(SumMoney + "");
		}
	}

	public void changePurPrice() {
		if (gdBean != null) {
			// PURPRICE is a float, so the parsed double is narrowed.
			gdBean.PURPRICE = (float) getDoubleFromView(edt_Purprice);

			// 金额重新计算
			double SumMoney = ToolUtil.twoDoubleChengFa(gdBean.PURPRICE, gdBean.Qty);
			tv_SumMoney.setText(SumMoney + "");
		}
	}

	/**
	 * 界面右上角的按钮创建
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_select_holder, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both menu ids lead to the same save.
		if (id == R.id.menu_0) {// 保存并退出
			saveBack();
		} else if (id == R.id.s_menu_0) {// 保存并退出
			saveBack();
		} else if (id == R.id.s_menu_1) {// 清空
			// Clearing the staged list and batch selection only apply to add mode.
			if (ActionType == 2) {
				showToast("当前为编辑模式，此操作无效！");
				return true;
			}
			// Only staged entries are dropped; the current bean and fields stay as they are.
			list.clear();
			showToast("暂存已清空！");
		} else if (id == R.id.s_menu_2) {// 商品批量选择
			if (ActionType == 2) {
				showToast("当前为编辑模式，此操作无效！");
				return true;
			}
			Intent intent = new Intent(this, SelectGoods.class);
			intent.putExtra("choseType", 2);
			// The result comes back with request code 12350 in onActivityResult.
			startActivityForResult(intent, 12350);
		} else if (id == android.R.id.home) {
			back();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Edit mode validates and returns the edited bean; add mode validates the current bean,
	 * appends it to the staged entries and returns the whole list.
	 */
	public void saveBack() {
		if (ActionType == 2) {
			if (gdBean.Qty <= 0) {
				showToast("商品数量不能小于等于0");
			} else if (gdBean.PURPRICE <= 0) {
				showToast("进价不能小于等于0");
			} else {
				Intent data = new Intent();
				data.putExtra("GoodDocumentBean", gdBean);
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			if (gdBean == null) {
				showToast("请选择商品！");
				return;
			}
			if (gdBean.Qty <= 0) {
				showToast("商品数量不能小于0");
				return;
			}
			if (gdBean.PURPRICE <= 0) {
				showToast("进价不能小于0");
				return;
			}

			list.add(gdBean);
			for (B_GoodDocumentBean b : list) {
				System.out.println(b.NAME);
			}
			Intent data = new Intent();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Edit mode finishes without setting a result; add mode returns the staged list, leaving out
	 * an entry that was never staged.
	 */
	public void back() {
		if (ActionType == 2) {
			finish();
		} else {
			Intent data = new Intent();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key; other key codes get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Name: // 选择商品
			// In edit mode the goods of the line cannot be changed.
			if (ActionType == 2)
				return;
			Intent intent = new Intent(this, SelectGoods.class);
			intent.putExtra("choseType", 1);
			startActivityForResult(intent, 12348);
			break;
		case R.id.btn_1:// 暂存，继续
			if (gdBean == null) {
				showToast("请选择商品！");
				break;
			}

			if (gdBean.Qty <= 0) {
				showToast("商品数量不能小于等于0");
				break;
			}

			// Staged, then the views are cleared so another item can be entered.
			list.add(gdBean);

			showToast("请继续添加商品！");
			clearView();
			break;
		case R.id.btn_2:// 删除
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					Intent data = new Intent();
					// The caller receives ActionType 3 as the delete request.
					data.putExtra("ActionType", 3);
					setResult(RESULT_OK, data);
					finish();
				}
			}, "", "是否删除此单？");
			break;
		//搜索
		case R.id.btn_Search:
			requestGoods();
			break;
		default:
			break;
		}
	}

	// 返回选择的商品
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A single pick replaces the current bean and refills the views.
		if (requestCode == 12348 && resultCode == RESULT_OK) {

			gdBean = (B_GoodDocumentBean) data
					.getSerializableExtra("GoodDocumentBean");
			// 给界面赋值
			setViewInfo();
		}
		// 批量选择
		else if (requestCode == 12350 && resultCode == RESULT_OK) {
			ArrayList<B_GoodDocumentBean> mList = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			// A missing or empty batch leaves the screen open; otherwise all picked items are
			// appended and returned at once.
			if (null == mList || mList.size() == 0) {
				return;
			}
			for (B_GoodDocumentBean jgBean : mList) {
				list.add(jgBean);
			}
			Intent intent = new Intent();
			intent.putExtra("List", list);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Looks up goods by the typed code for the logged-in company and, on success, makes the result
	 * the current bean.
	 */
	void requestGoods(){
		final EditText edit = (EditText) findViewById(R.id.edt_Search);
		String code = edit.getText().toString();
		if (code.length() == 0) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(getApplicationContext(),"商品编号·条码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		showProgress();
		app.mAsyncHttpServer.getGoodsByID(app.loginBean.CompanyID, code, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				GoodsHolder.this.hideProgress();
				if (!isSuccess) {					
					Toast.makeText(GoodsHolder.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				} else {
					try {
						B_GoodDocumentBean bean = new B_GoodDocumentBean();
						JSONObject jo = new JSONObject(content);
						edit.setText("");
						// optJSONObject returns null when "list" is absent, so toString throws and
						// the catch shows the data error toast.
						bean.init(jo.optJSONObject("list").toString());
						gdBean = bean;
						setViewInfo();
					} catch (Exception e) {
						Toast.makeText(GoodsHolder.this.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				// On failure only the progress indicator is hidden.
				GoodsHolder.this.hideProgress();
			}
		});
	}
}
