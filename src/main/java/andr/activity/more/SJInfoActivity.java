/*
 * Loads a merchant's account and company profile from the server, shows them in an edit form, and
 * sends the edited profile back. On create it fetches the account first, and only when that
 * succeeds does it fetch the company info, which fills the form through setViewInfo. Both beans
 * are shared fields that the click handlers and the submit read later. Province, city and district
 * are picked in a chain: each click loads the children of a parent id, and the dialog stores the
 * chosen id in mSJInfoBean and clears the levels below it. The trade is picked in a single-choice
 * dialog whose id is kept as the tag of the trade TextView, and the confirm menu item validates
 * the form and submits it.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.SJInfoBean;
import andr.bean.ZhangHuBean;
import andr.data.AsyncHandler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家信息修改界面
 */
@SuppressLint({ "ViewHolder", "InflateParams", "WrongViewCast" })
public class SJInfoActivity extends BaseActivity implements View.OnClickListener {


	// Request code for the account-edit screen; onActivityResult accepts the returned beans only
	// when this code matches.
	final int FLAG_UPDATEZHANGHUINFO = 2;
	
	// Flag that responseSelectList compares against to decide whether a response holds the trade
	// list.
	private final int flag_getTrade = 1;
	
	// Account bean, set by getZhangHuInfo before requestData1 runs; setViewInfo and requestData2
	// read its name and trade fields.
	ZhangHuBean mZhangHu;
	// Company info bean, created only when requestData1 succeeds; the city and district clicks,
	// the address dialog and requestData2 all use it, so they assume that load has finished.
	SJInfoBean mSJInfoBean;
	
	TextView btnPrivince, btnCity, btnDistrict;
	// Distinct markers for which address level the next dialog pick fills; they are only compared
	// for equality.
	final	int  FLAG_PRIVINCE = 132423434;
	final int FLAG_CITY = 132423435;
	final int FLAG_DISTRICT = 132423436;
	// Set by onClick before requestAddress, so that showAddressDialog knows which field and which
	// id to update.
	int currentAddressFlag = FLAG_PRIVINCE;             //当前地址标记    省  市  县
	// IDs parallel to the names shown in the address dialog: dialog position i maps to
	// addressID[i]. The array is replaced on each address response.
	String[] addressID = null;
	// Parent id of the last address request; "1" is used for the province level.
	String pid = "1";
	// Binds the trade view, the account-edit link and the three address views to onClick, then
	// starts the two-step load; the form stays empty until both requests succeed.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sjinfo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        
        findViewById(R.id.btn_Trade).setOnClickListener(this);
        findViewById(R.id.smsEdit).setOnClickListener(this);
        
        btnPrivince = (TextView) findViewById(R.id.edt_Province);
        btnPrivince.setOnClickListener(this);
        
        btnCity = (TextView) findViewById(R.id.edt_City);
        btnCity.setOnClickListener(this);
        btnDistrict = (TextView) findViewById(R.id.edt_District);
        btnDistrict.setOnClickListener(this);
        
        getZhangHuInfo();                    //得到 账户 信息
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the confirm action, which onOptionsItemSelected routes to requestData2.
        menu.add(0, R.id.menu_0, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    
    // Home closes the screen without saving; confirm validates and submits the form.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_0:
                requestData2();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	// The city and district clicks take their parent id from mSJInfoBean, so each list belongs to
	// the level above it. For example, after a province with id P is picked, clicking city
	// requests the children of P.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smsEdit:
			// Passes both beans to the edit screen; the edited copies come back through
			// onActivityResult.
			Intent i = new Intent(getApplicationContext(), UpdateZhanghuInfoActivity.class);
			i.putExtra("zhanghu", mZhangHu);
			i.putExtra("sjinfo", mSJInfoBean);
			startActivityForResult(i, FLAG_UPDATEZHANGHUINFO);
			break;
		case R.id.btn_Trade:
			getSelectList();
			break;
		case R.id.edt_Province:
			if (mSJInfoBean == null) {
				break;
			}
			// The province level always starts from parent "1", whatever was picked before.
			pid = "1";
			currentAddressFlag = FLAG_PRIVINCE;
			requestAddress(pid);
			break;
		case R.id.edt_City:
			if (mSJInfoBean == null) {
				break;
			}
			pid = mSJInfoBean.PROVINCEID;
			currentAddressFlag = FLAG_CITY;
			requestAddress(pid);
			break;
		case R.id.edt_District:
			if (mSJInfoBean == null) {
				break;
			}
			pid = mSJInfoBean.CITYID;
			currentAddressFlag = FLAG_DISTRICT;
			requestAddress(pid);
			break;
		}
	}

	// A failure or an unsuccessful reply closes the screen, since the rest of the form depends on
	// mZhangHu.
	void getZhangHuInfo() {
		showProgress();
		app.mAsyncHttpServer.getZhangHuInfo(app.loginBean.CompanyID, new AsyncHandler(this) {
					@Override
					public void onSuccess(final String message,
							final String content, boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							mZhangHu = new ZhangHuBean();
							mZhangHu.init(content);
							// Chained here so the company info is requested only once mZhangHu
							// exists; setViewInfo reads both beans.
							requestData1();
						} else {
							showToast(message);
							finish();
						}
					}
					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("获取数据失败");
						finish();
					}
				});
	}
	
	// Parses the "info" field of the reply into a new SJInfoBean and fills the form. A JSON error
	// is only printed, and the form stays as it was. Unlike the account request, a failure here
	// does not close the screen.
	void requestData1() {
		showProgress();
		app.mAsyncHttpServer.getSJInfo(app.loginBean.CompanyID,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(final String message,
							final String content, boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							JSONObject jo;
							try {
								jo = new JSONObject(content);
								mSJInfoBean = new SJInfoBean();
								mSJInfoBean.init(jo.getString("info"));
								setViewInfo(mSJInfoBean);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	// Reads the form and rejects an empty company name or a missing trade tag. It then copies the
	// text fields into mSJInfoBean and posts them together with the stored province, city and
	// district ids; on success the screen closes. Clearing the trade dialog without a pick sets
	// the tag to null, which blocks the submit.
	void requestData2() {
		String COMPANYNAME = ((EditText)findViewById(R.id.edt_ComName)).getText().toString();
		if (COMPANYNAME.equals("")) {
			showToast("商家名称不能为空!");
			return;
		}
		
		// The id lives in the tag, not in the visible text; setViewInfo or the trade dialog sets
		// it.
		String TRADEID = (String) ((TextView)findViewById(R.id.tv_Trade)).getTag();
		if (TRADEID == null) {
			showToast("请选择所属行业!");
			return;
		}
		
		String LINKER = ((EditText)findViewById(R.id.edt_Linker)).getText().toString();
		String PHONENO = ((EditText)findViewById(R.id.edt_Phone)).getText().toString();
		
		
		if (mSJInfoBean == null) {
			showToast("获取数据失败");
			return;
		}
		mSJInfoBean.COMPANYNAME = COMPANYNAME;
		mSJInfoBean.TRADEID =TRADEID;
		mSJInfoBean.LINKER = LINKER;
		mSJInfoBean.PHONENO = PHONENO;	
		mSJInfoBean.LICENSENO = ((EditText)findViewById(R.id.edt_LicenseNo)).getText().toString();
		mSJInfoBean.QQ = ((EditText)findViewById(R.id.edt_QQ)).getText().toString();
		mSJInfoBean.REMARK = ((EditText)findViewById(R.id.edt_Remark)).getText().toString();
		mSJInfoBean.ADDRESS = ((EditText)findViewById(R.id.edt_Address)).getText().toString();
		
		showProgress();
		// Every field comes from the bean just updated from the form.
		app.mAsyncHttpServer.updateSJInfo(app.loginBean.CompanyID, mSJInfoBean.COMPANYNAME, mSJInfoBean.TRADEID, mSJInfoBean.LICENSENO,
				mSJInfoBean.LINKER, mSJInfoBean.PHONENO, mSJInfoBean.ADDRESS, mSJInfoBean.QQ, mSJInfoBean.PROVINCEID,
				mSJInfoBean.CITYID,mSJInfoBean.DISTRICTID, mSJInfoBean.REMARK, new AsyncHandler(SJInfoActivity.this) {
					@Override
					public void onSuccess(final String message,
							final String content, boolean isSuccess) {
						hideProgress();
						if (isSuccess) {
							showToast("操作成功!");
							finish();
						} else {
							showToast(message);
						}
					}
					@Override
					public void onFailure(HttpBean bean) {
						showToast("获取数据失败");
						hideProgress();
					}
		});
	}

	// Builds parallel arrays from the reply's "list": names go to the dialog and ids go to
	// addressID. For example, entries {NAME:A, ID:10} and {NAME:B, ID:11} give titles [A, B] and
	// ids [10, 11]. No progress indicator is shown, and parse errors are only printed.
	void requestAddress(String pid) {
		app.mAsyncHttpServer.getAddress(pid,
				new AsyncHandler(this) {
					@Override
					public void onSuccess(final String message,
							final String content, boolean isSuccess) {
						try {
							JSONObject jo = new JSONObject(content);
							JSONArray ja = jo.getJSONArray("list");
							String[] title = new String[ja.length()];
							// Must be filled before showAddressDialog runs, because its click
							// handler indexes this array by the clicked position.
							addressID = new String[ja.length()];
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo2 = ja.getJSONObject(i);
								title[i] = jo2.getString("NAME");
								addressID[i] = jo2.getString("ID");
							}
							showAddressDialog(title);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpBean bean) {
						showToast("获取数据失败");
					}
		});
	}
	
	// Turns each entry of the reply's "list" into a map with NAME and ID keys, then opens the
	// trade dialog, which writes its result into tv_Trade.
	private void getSelectList() {
		showProgress();
		app.mAsyncHttpServer.getTradeList(new AsyncHandler(this) {

			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					try {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						JSONObject jo = new JSONObject(content);
						JSONArray ja = jo.getJSONArray("list");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject temp = ja.getJSONObject(i);
							map.put("NAME", temp.getString("NAME"));
							map.put("ID", temp.getString("ID"));
							list.add(map);
						}
						selectDialog("选择行业", list, R.id.tv_Trade);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("获取数据失败");
					}
				} else {
					showToast(message);
				}
			}

			@Override
			public void onFailure(HttpBean bean) {
				showToast("获取数据失败");
				hideProgress();
			}
		});
	}

	// Same parsing as getSelectList but from an HttpBean. Only the trade flag is handled; any
	// other flag does nothing after hiding the progress.
	private void responseSelectList(HttpBean bean, int flag) {
		hideProgress();
		if (!bean.success) {
			showToast(bean.getMessage());
		} else {
			if (flag == flag_getTrade) {
				try {
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					JSONObject jo = new JSONObject(bean.content);
					JSONArray ja = jo.getJSONArray("list");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject temp = ja.getJSONObject(i);
						map.put("NAME", temp.getString("NAME"));
						map.put("ID", temp.getString("ID"));
						list.add(map);
					}
					selectDialog("选择行业", list, R.id.tv_Trade);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Position picked in the single-choice dialog, or -1 when nothing is picked; the item listener
	// and the confirm listener share it.
	private int selectIndex;
	// Resets selectIndex on each open so an earlier pick does not carry over, and an empty list
	// shows a toast with no dialog. Confirm with a pick writes NAME as the text and ID as the tag
	// of the target view; for example, picking index 1 of [{X,5},{Y,7}] sets text Y and tag 7.
	// Confirm without a pick clears both, cancel leaves the view unchanged, and back cannot
	// dismiss the dialog.
	public void selectDialog(String title, final List<HashMap<String, String>> list,
			final int setTv_id) {
		selectIndex = -1;
		if (list.size() == 0) {
			showToast("没有可选数据！");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		ListAdapter adapter = new ListAdapter(this, list);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectIndex = which;
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (selectIndex != -1) {
							((TextView) findViewById(setTv_id)).setText(list
									.get(selectIndex).get("NAME"));
							((TextView) findViewById(setTv_id)).setTag(list
									.get(selectIndex).get("ID"));
						} else {
							((TextView) findViewById(setTv_id)).setText("");
							((TextView) findViewById(setTv_id)).setTag(null);
						}
					}
				}).setNegativeButton("取消", null);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// Shows each map's NAME in a checked row; each row's tag holds its whole map.
	public class ListAdapter extends BaseAdapter {
		public Context context;
		public List<HashMap<String, String>> list;
		public LayoutInflater mInflater;

		public ListAdapter(Context context, List<HashMap<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the dialog shows no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			View view = mInflater.inflate(R.layout.list_dialog_item1, null);
			HashMap<String, String> map = list.get(position);
			CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.text1);
			tv.setText(map.get("NAME"));
			view.setTag(map);
			return view;
		}
	}
	
	// Clicking a name writes it, and the id at the same index, into the level chosen by
	// currentAddressFlag. A new province clears the city and district and their ids, enables city
	// and disables district. A new city clears the district and enables it, and a district pick
	// sets only itself, so the lower levels always match their parent.
	void showAddressDialog(final String address[]) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择");
		builder.setItems(address, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (currentAddressFlag == FLAG_PRIVINCE) {
					btnPrivince.setText(address[which]);
					mSJInfoBean.PROVINCEID = addressID[which];
					btnCity.setEnabled(true);
					btnCity.setText("");
					mSJInfoBean.CITYID = "";
					btnDistrict.setText("");
					mSJInfoBean.DISTRICTID = "";
					btnDistrict.setEnabled(false);
				} else if (currentAddressFlag == FLAG_CITY) {
					btnCity.setText(address[which]);
					mSJInfoBean.CITYID = addressID[which];
					btnDistrict.setText("");
					btnDistrict.setEnabled(true);
					mSJInfoBean.DISTRICTID = "";
				} else if (currentAddressFlag == FLAG_DISTRICT) {
					btnDistrict.setText(address[which]);
					mSJInfoBean.DISTRICTID = addressID[which];
				}
			}
		});
		builder.setPositiveButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	void setViewInfo(SJInfoBean mSJInfoBean) {
		((EditText)findViewById(R.id.edt_ComName)).setText(mZhangHu.name);
		((TextView)findViewById(R.id.tv_Trade)).setText(mZhangHu.tradename);
		((TextView)findViewById(R.id.tv_Trade)).setTag(mZhangHu.tradeid);
		((EditText)findViewById(R.id.edt_LicenseNo)).setText(mSJInfoBean.LICENSENO);
		((EditText)findViewById(R.id.edt_Linker)).setText(mSJInfoBean.LINKER);
		((EditText)findViewById(R.id.edt_Phone)).setText(mSJInfoBean.PHONENO);
		((EditText)findViewById(R.id.edt_QQ)).setText(mSJInfoBean.QQ);
		((EditText)findViewById(R.id.edt_Remark)).setText(mSJInfoBean.REMARK);
		((EditText)findViewById(R.id.edt_Address)).setText(mSJInfoBean.ADDRESS);
		((TextView)findViewById(R.id.edt_Province)).setText(mSJInfoBean.PROVINCENAME);
		((TextView)findViewById(R.id.edt_City)).setText(mSJInfoBean.CITYNAME);
		((TextView)findViewById(R.id.edt_District)).setText(mSJInfoBean.DISTRICTNAME);
		
		// 显示手机号
		String tmp = "手机：" + app.loginBean.CompanyCode;
		((TextView)findViewById(R.id.tv2)).setText(Html.fromHtml(tmp));

		((TextView) findViewById(R.id.trade)).setText("所属行业：" + mZhangHu.tradename);
		((TextView) findViewById(R.id.SJCode)).setText("商家代码：" + app.loginBean.CompanyCode);
		((TextView) findViewById(R.id.SJCode)).setText("商家代码：" + mZhangHu.authcode);
		((TextView) findViewById(R.id.sjName)).setText("商家名称：" + mZhangHu.name);
		((TextView) findViewById(R.id.shopNum)).setText("管理店铺数：" + mZhangHu.shopnumber);
		((TextView) findViewById(R.id.currentShop)).setText("当前店铺：" + app.shopBean.NAME);
		((TextView) findViewById(R.id.smsAddTimes)).setText("短信充值次数：" + mZhangHu.SMSAddCount);
		((TextView) findViewById(R.id.smsAddNum)).setText("短信充值数量：" + mZhangHu.SMSAddNumber);
		((TextView) findViewById(R.id.smsSendNum)).setText("短信已发送数：" + mZhangHu.SMSSendNumber);
		((TextView) findViewById(R.id.smsHaveNum)).setText("短信剩余数量：" + mZhangHu.SMSNumber);
		// Maps CardMode 0, 1 and 2 to a label; any other value keeps the default "IC".
		String carMode = "IC";
		if (mZhangHu.CardMode == 0) {
			carMode = "IC";
		} else if (mZhangHu.CardMode == 1) {
			carMode = "ID";
		} else if (mZhangHu.CardMode == 2) {
			carMode = "条码卡";
		}
		((TextView) findViewById(R.id.cardType)).setText("实体卡类型：" + carMode);
		((TextView) findViewById(R.id.isUseSmsSign)).setText("使用短信签名：" + (mZhangHu.IsUseSign ? "是" : "否"));
		((TextView) findViewById(R.id.SmsSignContent)).setText("短信签名：" + mZhangHu.SmsSign);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    // Takes the edited beans only for this request code with RESULT_OK; a cancel keeps the current
    // beans. Only the summary labels are refreshed afterwards, not the edit fields.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == FLAG_UPDATEZHANGHUINFO && resultCode == RESULT_OK) {
    		mZhangHu = (ZhangHuBean) data.getSerializableExtra("zhanghu");
    		mSJInfoBean = (SJInfoBean) data.getSerializableExtra("sjinfo");
    		updateUserCenterConfig();
    	}
    }
    
    // Repeats the card-mode mapping and summary labels of setViewInfo for the returned account;
    // for example, CardMode 1 shows "ID".
    void updateUserCenterConfig() {
		String carMode = "IC";
		if (mZhangHu.CardMode == 0) {
			carMode = "IC";
		} else if (mZhangHu.CardMode == 1) {
			carMode = "ID";
		} else if (mZhangHu.CardMode == 2) {
			carMode = "条码卡";
		}
		((TextView) findViewById(R.id.cardType)).setText("实体卡类型：" + carMode);
		((TextView) findViewById(R.id.isUseSmsSign)).setText("使用短信签名：" + (mZhangHu.IsUseSign ? "是" : "否"));
		((TextView) findViewById(R.id.SmsSignContent)).setText("短信签名：" + mZhangHu.SmsSign);
		((TextView) findViewById(R.id.sjName)).setText("商家名称：" + mZhangHu.name);
		((TextView) findViewById(R.id.trade)).setText("所属行业：" + mZhangHu.tradename);
    }
}
