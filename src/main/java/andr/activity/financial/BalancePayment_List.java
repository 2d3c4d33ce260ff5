/*
 * Loads income or expense items (type 1 or 2) from the server, lists them, and either opens the
 * edit screen for a tapped item or, when started with a nonzero "choseType" extra, returns the
 * chosen items to the caller. In mode 1, a dialog picks one item. In mode 2, rows show checkboxes,
 * selectCount tracks the checks, and btn_add returns every checked bean. A popup menu can switch
 * the type (which reloads), flip between the two modes, or open the edit screen to add an item.
 * Whenever the edit screen returns RESULT_OK, the list is fetched again and the adapter is
 * rebuilt.
 */
package andr.activity.financial;

import andr.activity.report.BaseReportActivity;
import andr.bean.F_BalancePayBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BalancePayment_List extends BaseReportActivity {

	MyAdapter ada;
	Button btn_add;
	ListView listView;
	/**
	 * 0 means browse only, 1 single pick, 2 multi pick with checkboxes; it starts from the intent
	 * and the popup menu flips it between 1 and 2.
	 */
	int choseType;
	/** 1：支出，2：收入 */
	int type = 1;
	PopupWindow menuPopWindow;
	View menuView;
	/** 已选择的数目 */
	public int selectCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without extras the screen opens in browse mode showing expense items.
		choseType = getIntent().getIntExtra("choseType", 0);
		type = getIntent().getIntExtra("type", 1);
		if (choseType != 0) {
			if (type == 1) {
				getSupportActionBar().setTitle("选择支出项目");
			} else {
				getSupportActionBar().setTitle("选择收入项目");
			}
		}
		initView();
		requestList();
	}

	private void initView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// getView stores each row's bean as its tag, so the bean is taken from the clicked
				// view rather than looked up by position.
				final F_BalancePayBean bpBean = (F_BalancePayBean) view.getTag();
				if (choseType == 1) {
					String[] status = new String[] { "选择该项", "查看明细" };
					new AlertDialog.Builder(BalancePayment_List.this).setIcon(R.drawable.icon_tishi).setTitle("提示")
							.setItems(status, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										// Stopped items can't be returned; choosing one only shows
										// a toast.
										if (bpBean.ISSTOP) {
											showToast("该收支项已停用￣□￣｜｜");
										} else {
											finishSelete(bpBean);
										}
									} else {
										Intent intent = new Intent(getApplicationContext(),
												BalancePayment_Edit.class);
										intent.putExtra("BalancePayBean", bpBean);
										// Every launch of the edit screen uses request code 12346,
										// which onActivityResult matches to reload.
										startActivityForResult(intent, 12346);
									}
								}
							}).show();
				} else if (choseType == 2) {
					// Toggling this row checkbox fires the adapter listener, which updates
					// selectCount, the button and the bean's check flag.
					final CheckBox check = (CheckBox) view.findViewById(R.id.check);
					// The first entry's label follows the current check state, so one entry both
					// selects and deselects.
					String[] status = new String[] { check.isChecked() ? "取消选择" : "选择该项", "查看明细" };
					new AlertDialog.Builder(BalancePayment_List.this).setIcon(R.drawable.icon_tishi)
							.setTitle("提示").setItems(status, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										check.toggle();
									} else {
										Intent intent = new Intent(getApplicationContext(),
												BalancePayment_Edit.class);
										intent.putExtra("BalancePayBean", bpBean);
										startActivityForResult(intent, 12346);
									}
								}
							}).show();
				} else {
					Intent intent = new Intent(getApplicationContext(), BalancePayment_Edit.class);
					intent.putExtra("BalancePayBean", bpBean);
					startActivityForResult(intent, 12346);
				}
			}
		});
	}

	void requestList() {
		showProgress();
		// The request uses the current type, so setting type before calling this loads the other
		// kind.
		app.mAsyncHttpServer.getBalancePaymentList(type, new AsyncHandler(this) {

			public void onSuccess(String message, String content, boolean success) {
				hideProgress();
				if (success) {
					responseList(content);
				} else {
					showToast(message);
					// ada is null until the first successful load; after that, a server-side
					// failure empties the shown rows.
					if (ada != null) {
						ada.clearData();
					}
				}
			}

			public void onFailure(HttpBean hb) {
				hideProgress();
				// A transport failure keeps whatever rows are already shown.
				showToast("请求失败,请重试!");
			}
		});
	}

	void responseList(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			List<F_BalancePayBean> list = new ArrayList<F_BalancePayBean>();
			// The TypeToken carries the generic element type to Gson, which a plain class literal
			// would lose to erasure.
			Type listtype = new TypeToken<List<F_BalancePayBean>>() {
			}.getType();
			// The rows are the JSON array under "_List"; bad JSON or a missing key throws, is only
			// printed, and leaves the previous adapter in place.
			list = new Gson().fromJson(jo.getString("_List"), listtype);
			// Each load builds a new adapter, so check flags come from the freshly parsed beans.
			ada = new MyAdapter(list);
			listView.setAdapter(ada);
			selectCount = ada.getCheckList().size();
			setAddButton();
			if (list.size() == 0) {
				showToast("没有数据！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获返回键按下的事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Other key codes go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem1 = menu.add(0, R.id.menu_1, 0, "刷新");
		mItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem1.setIcon(R.drawable.ic_refresh);
		MenuItem mItem2 = menu.add(0, R.id.menu_2, 0, "类型");
		mItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mItem2.setIcon(R.drawable.ic_menu_more);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_1) {
			requestList();
		} else if (id == R.id.menu_2) {
			showMenuPopWindow();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showMenuPopWindow() {
		// The menu is inflated anew on every open, so its radio and label state is rebuilt from
		// type and choseType.
		menuView = getLayoutInflater().inflate(R.layout.menu_balance_payment, null);
		// check() runs before the change listener is attached, so presetting the radio doesn't
		// trigger a reload.
		if (type == 1)
			((RadioGroup) menuView.findViewById(R.id.menu_rdg)).check(R.id.menu_rd1);
		else if (type == 2)
			((RadioGroup) menuView.findViewById(R.id.menu_rdg)).check(R.id.menu_rd2);
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu0_tv:
					// notifyDataSetChanged makes getView show or hide the checkboxes for the new
					// mode, and setAddButton refreshes the select button.
					choseType = choseType == 1 ? 2 : 1;
					if (ada != null) {
						ada.notifyDataSetChanged();
					}
					setAddButton();
					break;
				case R.id.menu1_tv:
					Intent intent = new Intent(BalancePayment_List.this, BalancePayment_Edit.class);
					// The add screen gets the current type so the new item matches the list on
					// show.
					intent.putExtra("type", type);
					startActivityForResult(intent, 12346);
					break;
				}
				// A click on either entry closes the popup.
				menuPopWindow.dismiss();
			}
		};
		// In browse mode the single/multi entry and its divider are hidden.
		if (choseType == 0) {
			((TextView) menuView.findViewById(R.id.menu0_tv)).setVisibility(View.GONE);
			menuView.findViewById(R.id.menu0_div).setVisibility(View.GONE);
		} else if (choseType == 1) {
			((TextView) menuView.findViewById(R.id.menu0_tv)).setVisibility(View.VISIBLE);
			((TextView) menuView.findViewById(R.id.menu0_tv)).setText("多选");
			menuView.findViewById(R.id.menu0_div).setVisibility(View.VISIBLE);
		} else if (choseType == 2) {
			((TextView) menuView.findViewById(R.id.menu0_tv)).setVisibility(View.VISIBLE);
			((TextView) menuView.findViewById(R.id.menu0_tv)).setText("单选");
			menuView.findViewById(R.id.menu0_div).setVisibility(View.VISIBLE);
		}
		((TextView) menuView.findViewById(R.id.menu0_tv)).setOnClickListener(listener);
		((TextView) menuView.findViewById(R.id.menu1_tv)).setOnClickListener(listener);
		// While selecting, the type radios are disabled so the list stays on the type the caller
		// asked for.
		if (choseType != 0) {
			((RadioButton) menuView.findViewById(R.id.menu_rd1)).setEnabled(false);
			((RadioButton) menuView.findViewById(R.id.menu_rd2)).setEnabled(false);
		}
		((RadioGroup) menuView.findViewById(R.id.menu_rdg))
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than menu_rd1 is treated as income.
				if (checkedId == R.id.menu_rd1) {
					type = 1;					
				} else {
					type = 2;					
				}
				requestList();
				menuPopWindow.dismiss();
			}
		});

		menuPopWindow = new PopupWindow(menuView,
				(int) getResources().getDimension(R.dimen.menu_width_200),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopWindow.setOutsideTouchable(true);
		// A background drawable lets the PopupWindow dismiss on touches outside it.
		menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopWindow.update();
		menuPopWindow.setTouchable(true);
		menuPopWindow.setFocusable(true);
		menuView.setFocusableInTouchMode(true);
		menuView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// The menu key closes the popup only if it is showing; otherwise it falls through
				// and returns false.
				case KeyEvent.KEYCODE_MENU:
					if (menuPopWindow.isShowing()) {
						menuPopWindow.dismiss();
						return true;
					}
				default:
					break;
				}
				return false;
			}
		});
		// The popup drops down beneath the menu_v view with no offset.
		menuPopWindow.showAsDropDown(findViewById(R.id.menu_v), 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_add is visible only in multi mode with at least one check.
		case R.id.btn_add:
			finishSelete();
			break;
		}
	}

	/**
	 * A single pick is still wrapped in an ArrayList under "List", so callers read both modes the
	 * same way.
	 */
	public void finishSelete(F_BalancePayBean bpBean) {
		ArrayList<F_BalancePayBean> list = new ArrayList<F_BalancePayBean>();
		list.add(bpBean);
		Intent data = new Intent();
		data.putExtra("List", list);
		setResult(RESULT_OK, data);
		finish();
	}

	public void finishSelete() {
		// The guard uses selectCount rather than scanning the list, so the count must track the
		// check flags.
		if (selectCount == 0) {
			showToast("还没选中选项！");
		} else {
			Intent data = new Intent();
			// Collects every bean whose check flag is set.
			ArrayList<F_BalancePayBean> list = ada.getCheckList();
			data.putExtra("List", list);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class MyAdapter extends BaseAdapter {
		public List<F_BalancePayBean> list;

		public MyAdapter(List<F_BalancePayBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows; the other adapter methods but clearData assume it is non-null.
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem(F_BalancePayBean data) {
			if (data != null) {
				list.add(data);
				notifyDataSetChanged();
			}
		}

		public void addDatas(List<F_BalancePayBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			// -1 is ignored, so a failed index lookup passed straight in does nothing.
			if (position != -1) {
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		public void setData(List<F_BalancePayBean> ls) {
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

		public ArrayList<F_BalancePayBean> getCheckList() {
			ArrayList<F_BalancePayBean> temp = new ArrayList<F_BalancePayBean>();
			for (F_BalancePayBean item : list) {
				if (item.check) {
					temp.add(item);
				}
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call without reusing convertView, so each checkbox
			// listener is bound only to its own bean.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.list_item_f_blance_payment, null);
			final F_BalancePayBean data = list.get(position);
			((TextView) view.findViewById(R.id.tv1)).setText(data.NAME);
			((TextView) view.findViewById(R.id.tv2)).setText(data.ISSTOP ? "是" : "否");
			((TextView) view.findViewById(R.id.tv3)).setText(data.CATEGORY + "");
			((TextView) view.findViewById(R.id.tv4)).setText(data.TYPE == 1 ? "支出" : "收入");
			final CheckBox check = (CheckBox) view.findViewById(R.id.check);
			if (choseType == 2) {
				((ImageView) view.findViewById(R.id.arrow)).setVisibility(View.GONE);
				((LinearLayout) view.findViewById(R.id.check_ll)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) view.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
				((LinearLayout) view.findViewById(R.id.check_ll)).setVisibility(View.GONE);
			}
			// The stored state is set before the listener is attached, so restoring it leaves
			// selectCount unchanged.
			check.setChecked(data.check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A stopped item can't stay checked. setChecked(false) re-enters this listener
					// with isChecked false, hits this branch again, and leaves selectCount
					// untouched.
					if (data.ISSTOP) {
						if (isChecked) {
							showToast("该收支项已停用！");
						}
						buttonView.setChecked(false);
					} else {
						// Example: checking two items and then unchecking one leaves selectCount
						// at 1, and the button reads "选择(1)".
						selectCount = isChecked ? selectCount + 1 : selectCount - 1;
						setAddButton();
						data.check = isChecked;
					}
				}
			});
			// The item click handler reads this tag to find the bean.
			view.setTag(data);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the edit screen that report RESULT_OK trigger a reload.
		if (requestCode == 12346 && resultCode == RESULT_OK) {
			requestList();
		}
	};

	public void setAddButton() {
		// The button is hidden in browse and single modes. In multi mode it shows the count and
		// appears only when the count is above zero.
		if (choseType != 2) {
			btn_add.setVisibility(View.GONE);
		} else {
			btn_add.setText("选择(" + selectCount + ")");
			if (selectCount > 0) {
				btn_add.setVisibility(View.VISIBLE);
			} else {
				btn_add.setVisibility(View.GONE);
			}
		}
	}
}
