/*
 * Edits a single shop record. The screen is filled from a B_ShopBean passed under "ShopBean", or
 * starts from an empty bean when none is given, in which case the delete button is hidden.
 * Province, city and district are picked one level at a time: onClick records which level is being
 * chosen, requestGetAddress fetches the choices for the parent ID, and showSelectAddressDialog
 * writes the pick back into shopBean. Saving checks the text fields, then adds or alters the shop
 * depending on whether the bean has an ID. A successful save or delete returns RESULT_OK so the
 * caller can reload.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.B_ShopBean;
import andr.bean.DialogItemBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Edit extends BaseActivity {
	/**
	 * Holds the record being edited. Address picks are written to it at once, while the text
	 * fields are copied in only when saving.
	 */
	B_ShopBean shopBean;
	/**
	 * Sent as the stop flag on both add and alter; nothing in this class changes it from 0.
	 */
	int	isstop = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_manageshop_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Null when the screen is opened for a new shop; setViewInfo handles that case.
		shopBean = (B_ShopBean) getSerializable("ShopBean");
		setViewInfo();
	}
	
	/**
	 * Binds the three address TextViews that the dialog callback later writes to, so it has to run
	 * before any address click.
	 */
	void setViewInfo() {
		tv_ProvinceID = (TextView) findViewById(R.id.tv_ProvinceID);
		tv_CityID = (TextView) findViewById(R.id.tv_CityID);
		tv_DistrictID = (TextView) findViewById(R.id.tv_DistrictID);
		if (shopBean == null) {
			shopBean = new B_ShopBean();
			findViewById(R.id.btn_del).setVisibility(View.GONE);
		}else {
			((EditText) findViewById(R.id.edt_ShopCode)).setText(shopBean.SHOPCODE);
			((EditText) findViewById(R.id.edt_ShopName)).setText(shopBean.SHOPNAME);
			((EditText) findViewById(R.id.edt_Manager)).setText(shopBean.MANAGER);
			((TextView) findViewById(R.id.edt_PhoneNo)).setText(shopBean.PHONENO);
			// Only names are shown here; the matching IDs stay in shopBean and are what gets
			// saved.
			tv_ProvinceID.setText(shopBean.PROVINCENAME);
			tv_CityID.setText(shopBean.CITYNAME);
			tv_DistrictID.setText(shopBean.DISTRICTNAME);
			((EditText) findViewById(R.id.edt_Address)).setText(shopBean.ADDRESS);
			((EditText) findViewById(R.id.edt_ip)).setText(shopBean.IP);
		}
	}
	
	void requestGetAddress(String pid) {
		showProgress();
		// The response JSON is expected to carry the choices as an array under "list", parsed into
		// DialogItemBean items with NAME and ID.
		app.mAsyncHttpServer.getAddress(pid, new AsyncHandler(this) {
			
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					try {
						List<DialogItemBean> list = new ArrayList<DialogItemBean>();
						JSONObject jo = new JSONObject(content);
						Type type = new TypeToken<List<DialogItemBean>>() {}.getType();
						list = new Gson().fromJson(jo.getString("list"), type);
						// An empty or missing list is reported by the dialog method rather than
						// here.
						showSelectAddressDialog(list);
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("解析错误!");
					}
				}else {
					showToast(message);
				}
			}
			
			@Override
			public void onFailure(HttpBean error) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	/**
	 * The dialog rows are the NAME values in list order, so the clicked index which picks the
	 * matching bean from the same list.
	 */
	void showSelectAddressDialog(final List<DialogItemBean> list) {
		if (list==null || list.size()==0) {
			showToast("没有数据！");
			return;
		}
		String[] address = new String[list.size()];
		int i = 0; 
		for (DialogItemBean bean : list) {
			address[i] = bean.NAME;
			i++;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择");
		builder.setItems(address, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onClick set currentAddressFlag before the request, so it tells which level this
				// answer belongs to.
				if (currentAddressFlag == FLAG_PRIVINCE) {
					tv_ProvinceID.setText(list.get(which).NAME);
					shopBean.PROVINCEID = list.get(which).ID;
					
					// A new province makes the city and district below it meaningless, so both
					// names and IDs are cleared. The district click then refuses until a new city
					// is chosen.
					tv_CityID.setText("");
					shopBean.CITYID = "";
					tv_DistrictID.setText("");
					shopBean.DISTRICTID = "";
				}else if (currentAddressFlag == FLAG_CITY) {
					tv_CityID.setText(list.get(which).NAME);
					shopBean.CITYID = list.get(which).ID;
					
					// Likewise a new city clears only the district.
					tv_DistrictID.setText("");
					shopBean.DISTRICTID = "";
				}else if (currentAddressFlag == FLAG_DISTRICT) {
					tv_DistrictID.setText(list.get(which).NAME);
					shopBean.DISTRICTID = list.get(which).ID;
				}
			}
		});
		// This button only dismisses the dialog; picking a row is the only way to change the
		// address.
		builder.setPositiveButton("取消",null);
		builder.create().show();
	}
	
	/**
	 * Fields are read and checked in the order code, name, manager, phone. The first empty one
	 * stops with a toast and no request is sent, while address and IP may be empty.
	 */
	void requestUpdateShop() {
		shopBean.CODE = ((EditText) findViewById(R.id.edt_ShopCode)).getText().toString();
		if (shopBean.CODE.equals("")) {
			showToast("门店编号不能空！");
			return ;
		}
		shopBean.NAME = ((EditText) findViewById(R.id.edt_ShopName)).getText().toString();
		if (shopBean.NAME.equals("")) {
			showToast("门店名不能空！");
			return ;
		}
		shopBean.MANAGER = ((EditText) findViewById(R.id.edt_Manager)).getText().toString();
		if (shopBean.MANAGER.equals("")) {
			showToast("店长名不能空！");
			return ;
		}
		shopBean.PHONENO = ((EditText) findViewById(R.id.edt_PhoneNo)).getText().toString();
		if (shopBean.PHONENO.equals("")) {
			showToast("联系电话不能空！");
			return ;
		}
		
		shopBean.ADDRESS = ((EditText) findViewById(R.id.edt_Address)).getText().toString();
		shopBean.IP = ((EditText) findViewById(R.id.edt_ip)).getText().toString();
		
		showProgress();
		// An empty ID means the shop is new and is added; any other ID names the record to alter.
		if (shopBean.ID.equals("")) {
			app.mAsyncHttpServer.addShop(app.loginBean.CompanyID
					, shopBean.CODE, shopBean.NAME, shopBean.MANAGER, shopBean.PHONENO
					, shopBean.PROVINCEID, shopBean.CITYID, shopBean.DISTRICTID
					, app.loginBean.UserID, shopBean.ADDRESS, isstop, shopBean.IP
					, new AsyncHandler(this) {
				
				@Override
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if (isSuccess) {
						showToast("新增成功！");
						// RESULT_OK tells the calling list to reload.
						setResult(RESULT_OK);
						finish();
					}else {
						showToast(message);
					}
				}
				
				@Override
				public void onFailure(HttpBean error) {
					hideProgress();
					showToast("请求失败,请重试!");
				}
			});
		}else {
			app.mAsyncHttpServer.alterShop(app.loginBean.CompanyID
					, shopBean.ID, shopBean.CODE, shopBean.NAME, shopBean.MANAGER, shopBean.PHONENO
					, shopBean.PROVINCEID, shopBean.CITYID, shopBean.DISTRICTID
					, app.loginBean.UserID, shopBean.ADDRESS, isstop, shopBean.IP
					, new AsyncHandler(this) {
				
				@Override
				public void onSuccess(String message, String content,boolean isSuccess) {
					hideProgress();
					if (isSuccess) {
						showToast("修改成功！");
						setResult(RESULT_OK);
						finish();
					}else {
						showToast(message);
					}
				}
				
				@Override
				public void onFailure(HttpBean error) {
					hideProgress();
					showToast("请求失败,请重试!");
				}
			});
		}
	}
	
	/**
	 * Only reachable through the delete button, which setViewInfo hides for a new shop, so
	 * shopBean.ID comes from the passed record.
	 */
	void requestDeleteShop() {
		showProgress();
		app.mAsyncHttpServer.deleteShop(app.loginBean.CompanyID, shopBean.ID
				, new AsyncHandler(this) {
			
			@Override
			public void onSuccess(String message, String content,boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					showToast("删除成功！");
					setResult(RESULT_OK);
					finish();
				}else {
					showToast(message);
				}
			}
			
			@Override
			public void onFailure(HttpBean error) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,R.id.menu_1,0,"保存").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_1:
			requestUpdateShop();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	final int FLAG_PRIVINCE = 1;
	final int FLAG_CITY = 2;
	final int FLAG_DISTRICT = 3;
	/**
	 * Defaults to the province level; each address click overwrites it before requesting.
	 */
	int currentAddressFlag = FLAG_PRIVINCE;
	String PID = "1";
	TextView tv_ProvinceID,tv_CityID,tv_DistrictID;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			showSureDialog(new BaseInterface.DialogCallBack() {
				@Override
				public void callBack() {
					requestDeleteShop();
				}
			}, "", "是否删除该店铺？");
			break;
		case R.id.ll_ProvinceID:
			// The province level always queries with the fixed PID "1".
			PID = "1";
			currentAddressFlag = FLAG_PRIVINCE;
			requestGetAddress(PID);
			break;
		case R.id.ll_CityID:
			// A city can be chosen only after a province, because its choices are fetched by the
			// province ID. The district likewise needs a city ID.
			PID = shopBean.PROVINCEID;
			if (PID.equals("")) {
				showToast("请先选择省份！");
				return ;
			}
			currentAddressFlag = FLAG_CITY;
			requestGetAddress(PID);
			break;
		case R.id.ll_DistrictID:
			PID = shopBean.CITYID;
			if (PID.equals("")) {
				showToast("请先选择城市！");
				return ;
			}
			currentAddressFlag = FLAG_DISTRICT;
			requestGetAddress(PID);
			break;
		default:
			break;
		}
	}
}
