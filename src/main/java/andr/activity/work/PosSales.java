/*
 * Runs the point-of-sale checkout screen: a first page holding the cart and member card, and a
 * second page where payment is split across cash, bank card, credit card, member card and cash
 * voucher. A member is picked by NFC tap, search, appointment or list, and goods come from scans
 * or other pickers; both arrive through onActivityResult or network callbacks and are handed to
 * ModeForPos (mfps), which owns the cart rows and totals. Every keystroke in a payment field runs
 * UpPayView, which refills posBean and recomputes the amount due and the change. Submitting runs
 * requestPosSales: it validates, may ask for a password, builds the item JSON together with the
 * receipt text, posts the sale, prints the receipt if asked, and then restarts the screen empty.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.StaffFile_List;
import andr.activity.more.PrinterActivity;
import andr.activity.report.WR_PosSales;
import andr.activity.vip.HYCard_List;
import andr.activity.vip.YuyueOrderList1;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.bean.W_PosBean;
import andr.data.AsyncHandler;
import andr.mode.ModeVIPInfo;
import andr.mode.MyDialog;
import andr.utils.CharUtil;
import andr.utils.MD5;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosSales extends BaseActivity {
	/**
	 * Request payload shared by every step: UpPayView fills the amounts, the password dialog sets
	 * password, and requestPosSales fills the remaining fields just before posting.
	 */
	W_PosBean posBean;
	ModeForPos mfps;
	ModeVIPInfo modeVIPInfo;
	EditText edt_FavorMoney;// 优惠金额
	EditText edt_PayMoney;// 现金
	EditText edt_BankPayMoney;// 银联卡
	EditText edt_CreditPayMoney;// 信用卡
	EditText edt_VipPayMoney;// 会员卡
	EditText edt_BillPayMoney;// 现金劵
	EditText edt_BillPayCode;// 现金劵码

	TextView tv_ShouldPayMoney;// 应付金额
	TextView tv_SumPayMoney;// 合计实收
	TextView tv_BackPayMoney;// 找零
	CheckBox cb_BillPay;// 是否使用现金劵
	/**
	 * Recomputed by UpPayView from the items total minus the favor amount; requestPosSales
	 * compares Pay_Sum against it.
	 */
	double shouldMoney;// 应付金额
	double Pay_Sum;// 实收总额(实收金额)
	ViewSwitcher mViewSwitcher;// 下一页的View
	/**
	 * Current member, or null for a walk-in sale; it decides the discount, the receipt's member
	 * line, password prompting and which payment rows are shown.
	 */
	V_HYInfoBean mHYInfo;// 新会员信息
	TextView tv_yyxf;// 预约消费
	String ShopID;
	
	/**
	 * sList and SIDList stay parallel (same order and length) and hold at most three staff;
	 * seleteStaff rebuilds both together.
	 */
	List<B_StaffBean> sList = new ArrayList<B_StaffBean>();
	List<String> SIDList = new ArrayList<String>();
	
	/**
	 * Request codes for the three staff pickers; onActivityResult tells the replies apart by these
	 * values.
	 */
	int FLAG_CHOSE_STAFF1 = 11;
	int FLAG_CHOSE_STAFF2 = 22;
	int FLAG_CHOSE_STAFF3 = 33;

	CheckBox cb_isPrint;
	/**
	 * Receipt text: getItemsJsonStr creates it and writes header and lines, and requestPosSales
	 * appends the footer before printing, so it is only complete after a submit.
	 */
	StringBuffer buffer;

	public double itemMoney;
	/**
	 * The item most recently built from a barcode lookup; the scan dialog edits this object and
	 * passes it to mfps.editItem.
	 */
	B_GoodDocumentBean item1 = new B_GoodDocumentBean();
	Dialog scanqcodesDialog = null;
	/**
	 * Third entry of the first menu's submenu, captured in onCreateOptionsMenu; its title toggles
	 * between the cart and payment page labels, so page switching needs the menu to exist.
	 */
	MenuItem SubMenu3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_pos_sales);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		posBean = new W_PosBean();
		mfps = new ModeForPos(this);
		modeVIPInfo = new ModeVIPInfo(this, 3);
		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);
		// A card tapped on the NFC reader is looked up as a member by its UID.
		openNFC(new BaseInterface.NfcCallBack() {
			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});

		initView();
	}

	/**
	 * Looks up a member by card UID. Each element of the returned list overwrites the search box
	 * and mHYInfo, so the last element wins; an element whose STATUS is non-zero shows a toast,
	 * clears the member and stops the loop. A usable member picks a display by TYPEID ("1", "2",
	 * anything else) and empties the cart, because prices depend on the member.
	 */
	void requestHYInfo(String Uid) {
		showProgress();
		app.mAsyncHttpServer.getHYInfo(app.loginBean.CompanyID,
				app.loginBean.UserID, Uid, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							try {
								JSONArray ja = new JSONObject(content)
										.getJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									String vipcode = ja.getJSONObject(i)
											.getString("CODE");
									((EditText) findViewById(R.id.edt_Search))
											.setText(vipcode);
									mHYInfo = new V_HYInfoBean();
									mHYInfo.init(ja.optString(i));

									if (mHYInfo.STATUS != 0) {
										showToast("改会员卡号已"
												+ mHYInfo.getStatusStr());
										mHYInfo = null;
										return;
									} else {
										if (mHYInfo.TYPEID.equals("1")) {
											modeVIPInfo
													.setViewInfo5(mHYInfo);
										} else if (mHYInfo.TYPEID
												.equals("2")) {
											modeVIPInfo
													.setViewInfo4(mHYInfo);
										} else {
											modeVIPInfo
													.setViewInfo1(mHYInfo);
										}
										mfps.setmHYInfo(mHYInfo);
										mfps.deleteAllItem();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	public void initView() {
		tv_yyxf = (TextView) findViewById(R.id.tv_yyxf);
		tv_yyxf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_yyxf.setOnClickListener(this);

		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

		initPayView();

	}

	/**
	 * Validates and posts the sale. With no member, or a member whose TYPEID is "0", hyType stays
	 * 0 and the money checks apply: e.g. due 90 and paid 80 is refused, as is a member-card share
	 * above the shown amount due. Any other member type skips both checks. If the member needs a
	 * payment password and none has been entered yet, the password dialog opens and calls back
	 * here.
	 */
	void requestPosSales() {
		int hyType = 0;
		if (mHYInfo != null)
			hyType = Integer.parseInt(mHYInfo.TYPEID);

		if (!mfps.isHasItem()) {
			showToast("请添加采购商品！");
			return;
		} else {
			System.out.println("Pay_Sum:" + Pay_Sum + ";shouldMoney:"
					+ shouldMoney);
			if (Pay_Sum < shouldMoney && hyType == 0) {
				showToast("付款金额不足!");
				return;
			} else if (posBean.vippaymoney > getDoubleFromView(tv_ShouldPayMoney) && hyType == 0) {
				showToast("会员卡付款金额不能大于应付款金额!");
				return;
			} else {

				// A plain-type member is asked for a password only when some of the bill goes on
				// the member card; other member types are always asked.
				if(hyType == 0){
					if (mHYInfo != null && mHYInfo.ISPAYPASSWORD
							&& posBean.password.equals("")
							&& getDoubleFromView(edt_VipPayMoney) != 0) {
						showPwdDialog();
						return;
					}
				}else{
					if (mHYInfo != null && mHYInfo.ISPAYPASSWORD
							&& posBean.password.equals("")) {
						showPwdDialog();
						return;
					}
				}
				

				posBean.shopid = app.shopBean.ID;
				posBean.vipid = mHYInfo == null ? "" : mHYInfo.ID;
				posBean.issms = ((CheckBox) findViewById(R.id.cb_isSms))
						.isChecked();
				posBean.remark = getTextFromEditText(R.id.edt_Remark);
				// getItemsJsonStr also rebuilds the receipt buffer, so it must run before the
				// success handler prints.
				posBean.detail = getItemsJsonStr();
				// The voucher list is sent only while the voucher checkbox is ticked; otherwise an
				// empty string is sent.
				if (cb_BillPay.isChecked())
					posBean.billlist = getYHJuansJsonStr();
				else
					posBean.billlist = "";
				// The salesperson ids come from sList here; saleempid2 and saleempid3 set by the
				// single-staff pickers are kept when sList has no entry for that slot.
				String[] staff = getSaleempIds();
				posBean.saleempid = staff[0];
				if (staff[1].length() > 0)
					posBean.saleempid2 = staff[1];
				if (staff[2].length() > 0)
					posBean.saleempid3 = staff[2];
				showProgress();
				app.mAsyncHttpServer.PosSales(app.loginBean.CompanyID,
						app.loginBean.UserID, app.shopBean.ID, posBean,
						new AsyncHandler(this) {
							@Override
							public void onSuccess(String message,
									String content, boolean isSuccess) {
								hideProgress();
								if (!isSuccess) {
									showToast(message);
									return;
								} else {
									// BillNo stays empty if the response has no BillNo or does not
									// parse, and the receipt then prints an empty number.
									String BillNo = "";
									try {
										BillNo = new JSONObject(content)
												.optString("BillNo");
									} catch (Exception e) {
									}

									if (cb_isPrint.isChecked()) {
										buffer.append("\n备注："
												+ posBean.remark);
										buffer.append("\n单号：" + BillNo);
										buffer.append("\n  ***欢迎光临，谢谢惠顾***");

										buffer.append("\n");
										buffer.append("\n");
										buffer.append("\n");
										buffer.append("\n");

										// printTicket is not declared in this class; the text goes
										// to the Bluetooth service only when the print box is
										// ticked.
										printTicket = buffer.toString();
										app.mBTService
												.PrintCharacters(printTicket);
									}

									showToast("付款成功!");
									// The screen restarts itself so the next sale begins with an
									// empty cart, no member and a new posBean.
									startActivity(new Intent(PosSales.this,
											PosSales.class));
									finish();
								}
							}

							@Override
							public void onFailure(HttpBean b) {
								hideProgress();
								showToast("请求失败,请重试!");
							}
						});
			}
		}

	}

	/**
	 * Asks for the payment password. The negative button is the confirm action: it stores the MD5
	 * of the input in posBean.password and re-enters requestPosSales, which now passes the
	 * password check. The positive button only closes the dialog.
	 */
	void showPwdDialog() {
		final EditText edt = new EditText(this);
		edt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edt.setHint("输入消费密码");
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-1, -1);
		lp.setMargins(8, 4, 8, 4);
		edt.setLayoutParams(lp);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("密码确认")
				.setView(edt)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						posBean.password = MD5.getMD5(edt.getText().toString());
						requestPosSales();
					}
				}).setPositiveButton("取消", null).create();
		dialog.show();
	}

	/**
	 * Moves to the payment page only when the cart has items, then resets and recalculates that
	 * page with gotoPayView.
	 */
	public void gotoNext() {
		if (!mfps.isHasItem()) {
			showToast("还没消费项目！");
		} else {
			mViewSwitcher.setInAnimation(getApplicationContext(),
					R.anim.push_left_in);
			mViewSwitcher.setOutAnimation(getApplicationContext(),
					R.anim.push_left_out);
			mViewSwitcher.showNext();
			SubMenu3.setTitle("付款");
			gotoPayView();
		}
	}

	/**
	 * Returns true when the payment page was showing and has been switched back to the cart, so
	 * back handling stops there.
	 */
	public boolean isNeedGotoPrevious() {
		if (mViewSwitcher.getDisplayedChild() == 1) {
			mViewSwitcher.setInAnimation(getApplicationContext(),
					R.anim.push_right_in);
			mViewSwitcher.setOutAnimation(getApplicationContext(),
					R.anim.push_right_out);
			mViewSwitcher.showPrevious();
			SubMenu3.setTitle("结算");
			return true;
		}
		return false;
	}

	/**
	 * Back first leaves the payment page. On the cart page, mfps.checkBackType decides: -1 exits,
	 * 0 stays, 1 asks for confirmation before exiting. Back always returns true, so the system
	 * never handles it itself; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isNeedGotoPrevious()) {
				int type = mfps.checkBackType();
				if (type == -1)
					finish();
				else if (type == 0) {
					return true;
				} else if (type == 1)
					showSureDialog(new BaseInterface.DialogCallBack() {
						@Override
						public void callBack() {
							finish();
						}
					}, "", "是否退出该次收银？");
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_pos, menu);
		MenuItem mItem = menu.getItem(0);
		SubMenu submenu = mItem.getSubMenu();
		// Index 2 of the submenu is the settle or pay action that gotoNext and isNeedGotoPrevious
		// relabel.
		MenuItem mMenu = submenu.getItem(2);
		SubMenu3 = mMenu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// History and report entries do nothing while the payment page is shown.
		if (id == R.id.s_menu_0) {
			if (mViewSwitcher.getDisplayedChild() == 1)
				return true;
			gotoActivity(PosSales_History.class);
		} else if (id == R.id.s_menu_1) {
			if (mViewSwitcher.getDisplayedChild() == 1)
				return true;
			gotoActivity(WR_PosSales.class);
		} else if (id == R.id.s_menu_2) {
			if (mViewSwitcher.getDisplayedChild() == 0) {
				gotoNext();
				return true;
			} else {
				posBean.password = "";
				requestPosSales();
			}
		} else if (id == android.R.id.home) {
			// The home arrow follows the same rules as the back key.
			if (isNeedGotoPrevious()) {
				return true;
			}
			int type = mfps.checkBackType();
			if (type == -1)
				finish();
			else if (type == 0) {
				return true;
			} else if (type == 1)
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						finish();
					}
				}, "", "是否退出该次收银？");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			gotoNext();
			break;
		case R.id.btn_2:
			if (mfps.isHasItem()) {
				showSureDialog(new BaseInterface.DialogCallBack() {
					@Override
					public void callBack() {
						mfps.deleteAllItem();
					}
				}, "", "是否删除该收银清单？");
			}
			break;
		case R.id.btn_sure:
			// The password is cleared on every submit, so a password the member entered earlier is
			// never reused.
			posBean.password = "";
			requestPosSales();
			break;
		case R.id.btn_nfc:
			checkNFC();
			break;

		// The first picker returns a list (choseType 2) that fills all three salesperson slots;
		// the other two return a single staff member each.
		case R.id.ll_SaleEmpID1: {
			Intent intent = new Intent(PosSales.this, StaffFile_List.class);
			intent.putExtra("choseType", 2);
			startActivityForResult(intent, FLAG_CHOSE_STAFF1);
		}
			break;
		case R.id.ll_SaleEmpID2: {
			Intent intent = new Intent(PosSales.this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_STAFF2);
		}
			break;
		case R.id.ll_SaleEmpID3: {
			Intent intent = new Intent(PosSales.this, StaffFile_List.class);
			intent.putExtra("isChose", true);
			startActivityForResult(intent, FLAG_CHOSE_STAFF3);
		}
			break;
		case R.id.btn_Search: {
			String filter = getTextFromEditText(R.id.edt_Search);
			Intent intent = new Intent(this, HYCard_List.class);
			intent.putExtra("choseType", 1);
			intent.putExtra("VipLevelID", -1);
			intent.putExtra("FilterType", -1);
			intent.putExtra("IsStop", 0);
			intent.putExtra("IsHaveDate", 0);
			intent.putExtra("selecttype", 0);
			intent.putExtra("filter", filter);
			// The member list receives the search text as its filter; the chosen member comes back
			// under request 12349.
			startActivityForResult(intent, 12349);
			break;

		}

		// Picking an appointment order brings back its member, its bill id and its goods (request
		// 131).
		case R.id.tv_yyxf: {
			Intent intent = new Intent(getApplicationContext(),
					YuyueOrderList1.class);
			startActivityForResult(intent, 131);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Rebuilds the salesperson list from a picker result, dropping repeated IDs before trimming to
	 * three. E.g. A, B, A, C, D becomes A, B, C, D, and then B, C, D. A null list leaves both
	 * lists empty without touching the label.
	 */
	public void seleteStaff(ArrayList<B_StaffBean> list) {
		sList.removeAll(sList);
		SIDList.removeAll(SIDList);
		if (list != null) {
			for (B_StaffBean staffBean : list) {
				if (!SIDList.contains(staffBean.ID)) {
					SIDList.add(staffBean.ID);
					sList.add(staffBean);
				}
			}
			// keep at most three staff, dropping the oldest
			while (sList.size() > 3) {
				sList.remove(0);
				SIDList.remove(0);
			}
			((TextView) findViewById(R.id.tv_SaleEmpID1))
					.setText(getSaleempNames());
		}
	}

	/**
	 * Always returns three entries, with "" for empty slots; e.g. one staff member gives {id, "",
	 * ""}.
	 */
	String[] getSaleempIds() {
		String ids[] = new String[] { "", "", "" };
		for (int i = 0; i < sList.size(); i++) {
			if (i < 3) {
				ids[i] = sList.get(i).ID;
			}
		}
		return ids;
	}

	/**
	 * Joins names with a full-width comma and no trailing separator; e.g. B, C, D gives "B，C，D",
	 * and an empty list gives "".
	 */
	String getSaleempNames() {
		String names = "";
		for (int i = 0; i < sList.size(); i++) {
			if (i == sList.size() - 1) {
				names += sList.get(i).NAME;
			} else {
				names += sList.get(i).NAME + "，";
			}
		}
		return names;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies carry a goods list (129), an appointment (131), staff (the FLAG codes), a member
		// (12349), a connected printer (147) or a scanned barcode (12360). Cancelled results are
		// ignored.
		if (requestCode == 129 && resultCode == RESULT_OK) {
			ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("List");
			mfps.addItems(list);
		} else if (requestCode == 131 && resultCode == RESULT_OK) {
			// The appointment's member goes through setViewInfo first, which empties the cart; its
			// goods are added after that, so they survive.
			mHYInfo = (V_HYInfoBean) data.getSerializableExtra("V_HYInfoBean");
			setViewInfo(mHYInfo);
			posBean.servebillid = data.getStringExtra("BillID");
			ArrayList<B_GoodDocumentBean> bean = (ArrayList<B_GoodDocumentBean>) data
					.getSerializableExtra("B_GoodDocumentBean");
			mfps.addItems(bean);
		} else if (requestCode == FLAG_CHOSE_STAFF1 && resultCode == RESULT_OK) {
			ArrayList<B_StaffBean> list = (ArrayList<B_StaffBean>) data
					.getSerializableExtra("List");
			seleteStaff(list);
		} else if (requestCode == FLAG_CHOSE_STAFF2 && resultCode == RESULT_OK) {
			B_StaffBean staffBean = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			((TextView) findViewById(R.id.tv_SaleEmpID2))
					.setText(staffBean.NAME);
			posBean.saleempid2 = staffBean.ID;
		} else if (requestCode == FLAG_CHOSE_STAFF3 && resultCode == RESULT_OK) {
			B_StaffBean staffBean = (B_StaffBean) data
					.getSerializableExtra("StaffBean");
			((TextView) findViewById(R.id.tv_SaleEmpID3))
					.setText(staffBean.NAME);
			posBean.saleempid3 = staffBean.ID;
		} else if (requestCode == 12349 && resultCode == RESULT_OK) {
			mHYInfo = (V_HYInfoBean) data.getSerializableExtra("HYInfoBean");
			setViewInfo(mHYInfo);
		} else if (requestCode == 147 && resultCode == RESULT_OK) {
			// Returning from printer setup with RESULT_OK re-ticks the print box that its listener
			// had unticked.
			cb_isPrint.setChecked(true);
		}

		else if (requestCode == 12360 && resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			requestGoodDocument(scanResult);
		}

	}

	/**
	 * Reads the mHYInfo field rather than its parameter: a member with non-zero STATUS is rejected
	 * and cleared, and otherwise it is displayed by TYPEID and the cart is emptied so that items
	 * are priced again for that member.
	 */
	void setViewInfo(V_HYInfoBean infoBean) {
		if (mHYInfo.STATUS != 0) {
			showToast("改会员卡号已" + mHYInfo.getStatusStr());
			mHYInfo = null;
		} else {
			if (mHYInfo.TYPEID.equals("1")) {
				modeVIPInfo.setViewInfo5(mHYInfo);
			} else if (mHYInfo.TYPEID.equals("2")) {
				modeVIPInfo.setViewInfo4(mHYInfo);
			} else {
				modeVIPInfo.setViewInfo1(mHYInfo);
			}
			mfps.setmHYInfo(mHYInfo);
			mfps.deleteAllItem();
		}
	}

	/**
	 * Looks up a scanned barcode in the current shop; a lookup that fails names the barcode in the
	 * toast.
	 */
	void requestGoodDocument(final String scanResult) {
		showProgress();
		app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID,
				app.shopBean.ID, scanResult, new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content,
							boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							responseGoodDocument(content);
						} else {
							showToast("未找到条码为" + scanResult + "的商品！");
						}
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	/**
	 * Builds one item per result with Qty 1 and keeps the last one in item1 for the edit dialog. A
	 * result whose STATUS is 0 stops with a toast, and no dialog opens.
	 */
	void responseGoodDocument(String content) {
		hideProgress();
		try {
			JSONArray ja = new JSONObject(content).getJSONArray("list");
			if (ja.length() == 0) {
				showToast("未找到该商品！");
				return;
			}
			for (int i = 0; i < ja.length(); i++) {
				B_GoodDocumentBean item = new B_GoodDocumentBean();
				item1 = item;
				item.Qty = 1;
				JSONObject jo = ja.getJSONObject(i);
				if (jo.has("ID"))
					item.ID = jo.getString("ID");
				if (jo.has("NAME"))
					item.NAME = jo.getString("NAME");
				if (jo.has("BARCODE"))
					item.BARCODE = jo
							.getString("BARCODE");
				if (jo.has("PRICE")) {
					item.PRICE = (float) jo
							.getDouble("PRICE");
					if (jo.has("PRICETYPE"))
						item.PRICETYPE = jo.getInt("PRICETYPE");
					if (jo.has("VIPPRICE"))
						item.VIPPRICE = (float) jo.getDouble("VIPPRICE");

					int PRICETYPE = item.PRICETYPE;
					// With no member picked, every goods costs its list price (type 2).
					if (mHYInfo == null) PRICETYPE = 2;
					// Chooses the selling price. Type 0 applies a member discount only when it
					// lies in (0, 1], e.g. price 50 with discount 0.8 gives 40. Type 1 uses
					// VIPPRICE and type 2 the list price. Any other type leaves PayPrice as it
					// was, and so does a result without PRICE.
					switch (PRICETYPE) {
					case 0:
						if (mHYInfo != null && 0 < mHYInfo.DISCOUNT
								&& mHYInfo.DISCOUNT <= 1) {
							item.PayPrice = ToolUtil.twoDoubleChengFa(
									item.PRICE, mHYInfo.DISCOUNT);
						} else
							item.PayPrice = item.PRICE;
						break;
					case 1: // 会员价
						item.PayPrice = item.VIPPRICE;
						break;
					case 2: // 原价
						item.PayPrice = item.PRICE;
						break;
					}
				}
				if (jo.has("STOCKQTY"))
					item.STOCKQTY = (float) jo
							.getDouble("STOCKQTY");
				if (jo.has("STATUS")) {
					item.STATUS = jo.getInt("STATUS");
					if (item.STATUS == 0) {
						showToast("该商品已下架！");
						return;
					}
				}

				if (item1 == null) {
					item1 = item;
				} else if (item1.ID.equals(item.ID)) {
				}

			}
			showScanqcodesDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Line amount of item1: PayPrice times Qty rounded to two decimals, e.g. 12.5 × 3 = 37.5; it
	 * is 0 when item1 is null.
	 */
	public double getItemSumMoney() {
		itemMoney = 0;
		if (item1 != null) {
			itemMoney = ToolUtil.twoDoubleChengFa(item1.PayPrice, item1.Qty);
			itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
		}
		return itemMoney;
	}

	/**
	 * Shows the scanned item with editable price and quantity. The amount line is computed once
	 * from item1's starting values and does not follow later edits.
	 */
	void showScanqcodesDialog() {
		View layout = getLayoutInflater().inflate(
				R.layout.dialog_scanqcodesitems, null);
		((TextView) layout.findViewById(R.id.tv_title)).setText(item1.NAME);
		((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码："
				+ item1.BARCODE);
		((TextView) layout.findViewById(R.id.tv_stockqty)).setText("库存："
				+ item1.STOCKQTY);

		final EditText edt1 = ((EditText) layout.findViewById(R.id.edt1));
		final EditText edt2 = ((EditText) layout.findViewById(R.id.edt2));

		edt1.addTextChangedListener(new myTextWatcher2(R.id.edt1));
		edt2.addTextChangedListener(new myTextWatcher2(R.id.edt2));

		edt1.setText(item1.PayPrice + "");
		edt2.setText(item1.Qty + "");

		// The eight-character limit is set after the starting price is written, so it only
		// constrains what the user types.
		edt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

		((TextView) layout.findViewById(R.id.tv_summoney)).setText("金额："
				+ getItemSumMoney());

		// Saves and immediately opens the scanner again, for scanning items one after another; the
		// reply returns as request 12360.
		layout.findViewById(R.id.btn1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftInput(edt1);
						double modPayprice = getDoubleFromView(edt1);
						double modCount = getDoubleFromView(edt2);
						// A price of 0 is accepted; only negative prices and quantities of 0 or
						// less are refused, and the dialog stays open.
						if (modPayprice < 0) {
							showToast("价格不能小于0！!");
						} else if (modCount <= 0) {
							showToast("数量不能小于等于0！");
						} else {
							item1.PayPrice = modPayprice;
							item1.Qty = modCount;
							mfps.editItem(item1);
							Intent intent = new Intent(getApplicationContext(),
									MipcaActivityCapture.class);
							startActivityForResult(intent, 12360);
							scanqcodesDialog.dismiss();
						}
					}
				});

		// Saves with the same checks and just closes the dialog.
		layout.findViewById(R.id.btn2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftInput(edt1);
						double modPayprice = getDoubleFromView(edt1);
						double modCount = getDoubleFromView(edt2);
						if (modPayprice < 0) {
							showToast("价格不能小于0！");
						} else if (modCount <= 0) {
							showToast("数量不能为0!");
						} else {
							item1.PayPrice = modPayprice;
							item1.Qty = modCount;
							mfps.editItem(item1);
							scanqcodesDialog.dismiss();
						}
					}
				});

		layout.findViewById(R.id.iv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						scanqcodesDialog.dismiss();
					}
				});

		scanqcodesDialog = new MyDialog(this, layout);
		// Not cancelable, so only the two buttons or the close icon dismiss it.
		scanqcodesDialog.setCancelable(false);
		scanqcodesDialog.show();
	}

	class myTextWatcher2 implements TextWatcher {
		int editText_id;

		public myTextWatcher2(int editText_id) {
			this.editText_id = editText_id;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	// =======================================结算页面=====================================//

	public void initPayView() {
		// Every amount field shares a watcher that reruns UpPayView on each edit; the voucher code
		// field has none because it carries no amount.
		edt_FavorMoney = (EditText) findViewById(R.id.edt_FavorMoney);
		edt_FavorMoney.addTextChangedListener(new myTextWatcher(
				R.id.edt_FavorMoney));
		edt_PayMoney = (EditText) findViewById(R.id.edt_PayMoney);
		edt_PayMoney.addTextChangedListener(new myTextWatcher(
				R.id.edt_PayMoney));
		edt_BankPayMoney = (EditText) findViewById(R.id.edt_BankPayMoney);
		edt_BankPayMoney.addTextChangedListener(new myTextWatcher(
				R.id.edt_BankPayMoney));
		edt_CreditPayMoney = (EditText) findViewById(R.id.edt_CreditPayMoney);
		edt_CreditPayMoney.addTextChangedListener(new myTextWatcher(
				R.id.edt_CreditPayMoney));
		edt_VipPayMoney = (EditText) findViewById(R.id.edt_VipPayMoney);
		edt_VipPayMoney.addTextChangedListener(new myTextWatcher(
				R.id.edt_VipPayMoney));
		edt_BillPayMoney = (EditText) findViewById(R.id.edt_BillPayMoney);
		edt_BillPayMoney.addTextChangedListener(new myTextWatcher(
				R.id.edt_BillPayMoney));
		edt_BillPayCode = (EditText) findViewById(R.id.edt_BillPayCode);
		tv_ShouldPayMoney = (TextView) findViewById(R.id.tv_ShouldPayMoney);
		tv_SumPayMoney = (TextView) findViewById(R.id.tv_SumPayMoney);
		tv_BackPayMoney = (TextView) findViewById(R.id.tv_BackPayMoney);

		cb_BillPay = (CheckBox) findViewById(R.id.cb_BillPay);
		cb_BillPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unticking clears both voucher fields; clearing the amount fires its watcher, and
				// UpPayView then counts the voucher as 0.
				if (isChecked) {
					findViewById(R.id.ll_BillPay).setVisibility(View.VISIBLE);
				} else {
					edt_BillPayMoney.setText("");
					edt_BillPayCode.setText("");
					findViewById(R.id.ll_BillPay).setVisibility(View.GONE);
				}
			}
		});

		cb_isPrint = (CheckBox) findViewById(R.id.cb_isPrint);
		cb_isPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking with no printer service or state other than 3 opens printer setup and
				// unticks the box; request 147 ticks it again on success.
				if (isChecked) {
					// printer not connected (state 3): open printer setup instead
					if (app.mBTService == null
							|| app.mBTService.getState() != 3) {
						Intent intent = new Intent(getApplicationContext(),
								PrinterActivity.class);
						startActivityForResult(intent, 147);
						cb_isPrint.toggle();
					}
				}
			}
		});

	}

	/**
	 * Prepares the payment page. Members whose TYPEID is not "0" get no money section and no favor
	 * field; everyone else gets both. All inputs are reset, and the member-card row is shown only
	 * when a member is set.
	 */
	public void gotoPayView() {
		if (mHYInfo != null && !mHYInfo.TYPEID.equals("0")) {
			findViewById(R.id.ll_moneyLayout).setVisibility(View.GONE);
			findViewById(R.id.edt_FavorMoney).setEnabled(false);
		} else {
			findViewById(R.id.ll_moneyLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.edt_FavorMoney).setEnabled(true);
		}
		((TextView) findViewById(R.id.tv_TotalQty1))
				.setText(mfps.ItemsTotalQty + "");
		((TextView) findViewById(R.id.tv_TotalMoney1))
				.setText(mfps.ItemsTotalMoney + "");
		edt_FavorMoney.setText("");
		edt_PayMoney.setText("");
		edt_BankPayMoney.setText("");
		edt_CreditPayMoney.setText("");
		edt_VipPayMoney.setText("");
		edt_BillPayMoney.setText("");
		edt_BillPayCode.setText("");
		cb_BillPay.setChecked(false);
		((CheckBox) findViewById(R.id.cb_isSms)).setChecked(false);

		((CheckBox) findViewById(R.id.cb_isPrint)).setChecked(false);
		((EditText) findViewById(R.id.edt_Remark)).setText("");

		if (mHYInfo == null) {
			((LinearLayout) findViewById(R.id.ll_VipPayMoney))
					.setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewById(R.id.ll_VipPayMoney))
					.setVisibility(View.VISIBLE);
		}
		// Recalculates once more after the resets so the totals match the current cart.
		UpPayView();
	}

	/**
	 * Copies every payment field into posBean (voucher only while ticked) and derives the shown
	 * totals. With twoDoubleJiaFa adding its arguments, an items total of 100 and a favor of 10
	 * give 90 due; cash 50 plus bank 50 gives Pay_Sum 100 and change 10. Too little payment shows
	 * negative change.
	 */
	public void UpPayView() {

		posBean.paymoney = getDoubleFromView(edt_PayMoney);
		posBean.bankpaymoney = getDoubleFromView(edt_BankPayMoney);
		posBean.creditpaymoney = getDoubleFromView(edt_CreditPayMoney);
		posBean.vippaymoney = getDoubleFromView(edt_VipPayMoney);
		if (cb_BillPay.isChecked()) {
			posBean.billpaymoney = getDoubleFromView(edt_BillPayMoney);
		} else {
			posBean.billpaymoney = 0;
		}
		posBean.favormoney = getDoubleFromView(edt_FavorMoney);

		Pay_Sum = posBean.getPaySum();
		shouldMoney = ToolUtil.twoDoubleJiaFa(mfps.ItemsTotalMoney,
				-posBean.favormoney);
		tv_ShouldPayMoney.setText(shouldMoney + "");
		tv_SumPayMoney.setText(Pay_Sum + "");
		tv_BackPayMoney.setText(ToolUtil
				.twoDoubleJiaFa(Pay_Sum, -shouldMoney) + "");
	}

	class myTextWatcher implements TextWatcher {
		int editText_id;

		public myTextWatcher(int editText_id) {
			this.editText_id = editText_id;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			UpPayView();
		}
	}

	/* 消费项目JSON */
	@SuppressLint("SimpleDateFormat")
	public String getItemsJsonStr() {
		// Returns "" for an empty cart. Besides the JSON, it rebuilds the receipt header, item
		// lines and payment summary in buffer, which requestPosSales completes and prints.
		if (!mfps.isHasItem()) {
			return "";
		}
		try {
			// Every item line carries the member's DISCOUNT, or 1 for a walk-in sale.
			double Discount = 1;
			if (mHYInfo != null)
				Discount = mHYInfo.DISCOUNT;

			buffer = new StringBuffer();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (app.shopBean != null)
				buffer.append("\n          " + app.shopBean.SHOPNAME);
			buffer.append("\n           消费小票");
			if (app.shopBean != null) {
				buffer.append("\n电话：" + app.shopBean.PHONENO);
				buffer.append("\n地址：" + app.shopBean.ADDRESS);
			}
			buffer.append("\n--------------------------------");
			buffer.append("\n日期：" + df.format(new Date()));
			if (mHYInfo == null) {
				buffer.append("\n会员：散客消费");
			} else {
				buffer.append("\n会员：" + mHYInfo.CODE + "  " + mHYInfo.NAME);
			}
			buffer.append("\n--------------------------------");
			buffer.append("\n" + CharUtil.getFixedString("品  名", 16) + " "
					+ CharUtil.getFixedString("数量", 6) + "  单价");
			buffer.append("\n--------------------------------");

			JSONArray ja = new JSONArray();
			// Reads items straight from the cart layout's child rows, so row order sets both the
			// JSON order and the receipt order.
			for (int i = 0; i < mfps.layoutItems.getChildCount(); i++) {
				ModeForPos.LinearItem llItem = (ModeForPos.LinearItem) mfps.layoutItems.getChildAt(i);

				// Prices are rounded to two decimals and sent as strings; qty is sent as a number.
				String price = ToolUtil.getDecimalValue(llItem.bean.PRICE, 2)
						+ "";
				String payprice = ToolUtil.getDecimalValue(llItem.bean.PayPrice,
						2)
						+ "";
				String payintegral = llItem.bean.INTEGRAL + "";
				JSONObject jo = new JSONObject();
				jo.put("goodsid", llItem.bean.ID);
				jo.put("price", price);
				jo.put("payprice", payprice);
				jo.put("payintegral", payintegral);
				jo.put("discount", Discount);
				jo.put("qty", llItem.bean.Qty);
				jo.put("remark", "");
				ja.put(jo);

				buffer.append("\n"
						+ CharUtil.getFixedString(llItem.bean.NAME, 16) + "  "
						+ CharUtil.getFixedString(llItem.bean.Qty + "", 6) + " "
						+ price);
			}
			buffer.append("\n合计金额：" + mfps.ItemsTotalMoney);
			buffer.append("\n--------------------------------");
			buffer.append("\n"
					+ CharUtil.getFixedString("优惠：" + posBean.favormoney, 16)
					+ " 应付：" + getDoubleFromView(tv_ShouldPayMoney));
			buffer.append("\n"
					+ CharUtil.getFixedString("现金：" + posBean.paymoney, 16)
					+ " 储蓄卡：" + posBean.bankpaymoney);
			buffer.append("\n"
					+ CharUtil.getFixedString("信用卡：" + posBean.creditpaymoney,
							16) + " 会员卡：" + posBean.vippaymoney);
			buffer.append("\n"
					+ CharUtil.getFixedString("现金劵：" + posBean.billpaymoney, 16)
					+ " 合计：" + posBean.getPaySum());
			buffer.append("\n找零：" + getTextFromView(tv_BackPayMoney));
			buffer.append("\n--------------------------------");

			System.out.println(buffer.toString());

			return ja.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/* 现金券 */
	public String getYHJuansJsonStr() {
		try {
			JSONArray ja = new JSONArray();
			String YHJuanCode = getTextFromView(edt_BillPayCode);
			JSONObject jo = new JSONObject();
			jo.put("InBillID", YHJuanCode);
			ja.put(jo);
			return ja.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
