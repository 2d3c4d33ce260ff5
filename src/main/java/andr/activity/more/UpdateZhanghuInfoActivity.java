/*
 * Lets the user edit a company account's name, industry, SMS signature settings and card mode,
 * then saves them to the server. The account and shop info arrive as serializable intent extras,
 * and the form is filled from the account. Listeners keep CardMode and IsUseSign in step with the
 * widgets. The industry is picked from a list fetched over HTTP and shown in a single-choice
 * dialog, which stores the chosen name as the label text and its ID as the label tag. The confirm
 * menu item sends the form, and on success the updated account goes back to the caller as the
 * activity result.
 */
package andr.activity.more;

import andr.activity.BaseActivity;
import andr.bean.HttpBean;
import andr.bean.SJInfoBean;
import andr.bean.ZhangHuBean;
import andr.data.AsyncHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateZhanghuInfoActivity extends BaseActivity implements View.OnClickListener {
	SJInfoBean sjInfoBean;
	ZhangHuBean mZhangHu;
	EditText edt_CompanyName,edt;
	CheckBox checkBox;
	RadioGroup rgp;
	TextView tv_tradeid;
	/**
	 * Snapshot of the form taken in requestData1, so the success callback writes back exactly the
	 * values that were sent.
	 */
	String trade, name,tradeid,SmsSign;
	boolean IsUseSign;

	private final int flag_getTrade = 1;
	/**
	 * 0, 1 or 2, one per radio button (rbtn1, rbtn2, anything else); kept current by the
	 * RadioGroup listener.
	 */
	int CardMode = 0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatezhanghuinfo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mZhangHu = (ZhangHuBean) getIntent().getSerializableExtra("zhanghu");
		sjInfoBean = (SJInfoBean) getIntent().getSerializableExtra("sjinfo");

		edt_CompanyName = (EditText) findViewById(R.id.edt_CompanyName);
		tv_tradeid = (TextView) findViewById(R.id.tv_Trade);
		findViewById(R.id.btn_Trade).setOnClickListener(this);

		edt = (EditText) findViewById(R.id.edt1);
		checkBox = (CheckBox) findViewById(R.id.check1);
		rgp = (RadioGroup) findViewById(R.id.rgp1);
		// Listeners are attached before the saved values are loaded, so the rgp.check and
		// setChecked calls below pass through them and set CardMode and IsUseSign.
		// setChecked(false) on an unchecked box fires nothing, which leaves IsUseSign at its
		// default false.
		rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbtn1) {
					CardMode = 0;
				} else if (checkedId == R.id.rbtn2) {
					CardMode = 1;
				} else {
					CardMode = 2;
				}
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IsUseSign = isChecked;
				
			}
		});
		if (mZhangHu != null) {
			edt_CompanyName.setText(mZhangHu.name);
			tv_tradeid.setText(mZhangHu.tradename);
			// The industry ID rides on the label's tag; requestData1 reads it back from there.
			tv_tradeid.setTag(mZhangHu.tradeid);
			edt.setText(mZhangHu.SmsSign);
			checkBox.setChecked(mZhangHu.IsUseSign);
			// Reverse of the listener mapping: 2 selects rbtn3, 1 selects rbtn2, and any other
			// value falls back to rbtn1.
			if (mZhangHu.CardMode == 2) {
				rgp.check(R.id.rbtn3);
			}else if (mZhangHu.CardMode == 1) {
				rgp.check(R.id.rbtn2);
			}else {
				rgp.check(R.id.rbtn1);
			}
			
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_0, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_0:
			requestData1();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	void requestData1() {

		 SmsSign= edt.getText().toString();
		 name = edt_CompanyName.getText().toString();
		 trade = tv_tradeid.getText().toString();
		 // Null when the industry dialog was confirmed with no row picked.
		 tradeid = (String) tv_tradeid.getTag();
		 showProgress();
		 app.mAsyncHttpServer.updateZhangHuInfo(app.loginBean.CompanyID, SmsSign ,IsUseSign,CardMode,name,tradeid, new AsyncHandler(this) {
		
		 @Override
		 public void onSuccess(String message, String content, boolean isSuccess) {
		 hideProgress();
		 // Only a successful reply copies the sent values into mZhangHu; the shop info is passed
		 // back untouched so the caller receives both extras again.
		 if (isSuccess) {
			 mZhangHu.name = name;
			 mZhangHu.IsUseSign = IsUseSign;
			 mZhangHu.SmsSign = SmsSign;
			 mZhangHu.CardMode = CardMode;
			 mZhangHu.tradeid = tradeid;
			 mZhangHu.tradename = trade;
			 Intent data = new Intent().putExtra("zhanghu", mZhangHu).putExtra("sjinfo", sjInfoBean);
			 setResult(RESULT_OK, data);
			 finish();
		 }else {
			showToast(message);
		}
		 }
		
		 @Override
		 public void onFailure(HttpBean b) {
		 hideProgress();
		 showToast("获取数据失败");
		 }
		 });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Trade:
			getSelectList(1);
			break;
		}

	}

	/**
	 * 获取选择数据
	 * 
	 * @param flag
	 */
	private void getSelectList(final int flag) {
		showProgress();
		// The trade list is only parsed when isSuccess is true; an unsuccessful reply just hides
		// the progress with no message.
		app.mAsyncHttpServer.getTradeList(new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (isSuccess) {
					responseSelectList(content, 1);
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				showToast("获取数据失败");
				hideProgress();
			}
		});
	}

	/**
	 * 响应行业数据
	 * 
	 * @param content
	 * @param flag
	 */
	private void responseSelectList(String content, int flag) {
		// Expects an object with a list array of objects carrying NAME and ID; for example
		// {"list":[{"NAME":"A","ID":"7"}]} gives one map NAME=A, ID=7. A missing key or malformed
		// JSON drops into the catch and shows a failure toast instead of a dialog.
		try {
			if (flag == 1) {
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				JSONArray ja = new JSONObject(content).getJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject temp = ja.getJSONObject(i);
					map.put("NAME", temp.getString("NAME"));
					map.put("ID", temp.getString("ID"));
					list.add(map);
				}
				// The dialog writes its result into tv_Trade, the same label that requestData1
				// reads.
				selectDialog("选择行业", list, R.id.tv_Trade);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("获取数据失败");
		}

	}

	/**
	 * Row ticked in the open dialog, or -1 when none; reset at the start of each selectDialog
	 * call.
	 */
	private int selectIndex;

	/**
	 * 类似单选
	 * 
	 * @param title
	 * @param list
	 * @param setTv_id
	 */
	public void selectDialog(String title, final List<HashMap<String, String>> list, final int setTv_id) {
		selectIndex = -1;
		if (list.size() == 0) {
			showToast("没有可选数据！");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			// No row is preselected (-1); ticking a row only records its index, and the label
			// changes only when the confirm button is pressed.
			builder.setSingleChoiceItems(new ListAdapter(this, list), -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectIndex = which;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming with no row ticked clears both the text and the ID tag of the
					// target label.
					if (selectIndex != -1) {
						((TextView) findViewById(setTv_id)).setText(list.get(selectIndex).get("NAME"));
						((TextView) findViewById(setTv_id)).setTag(list.get(selectIndex).get("ID"));
					} else {
						((TextView) findViewById(setTv_id)).setText("");
						((TextView) findViewById(setTv_id)).setTag(null);
					}
				}
			});
			builder.setNegativeButton("取消", null);
			// Back cannot dismiss the dialog; only the two buttons close it, and cancel leaves the
			// label as it was.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	/**
	 * Shows the NAME of each map as one row of the dialog.
	 */
	public class ListAdapter extends BaseAdapter {
		public Context context;
		public List<HashMap<String, String>> list;
		public LayoutInflater mInflater;

		public ListAdapter(Context context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(this.context);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.list_dialog_item1, null);
			HashMap<String, String> map = list.get(position);
			CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.text1);
			tv.setText(map.get("NAME"));
			// The row keeps its whole NAME/ID map as its tag.
			view.setTag(map);
			return view;
		}
	}
}
