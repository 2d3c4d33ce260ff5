package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.bean.B_GoodDocumentBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计次会员剩余次数：vipID 的各服务项目及剩余次数（getCardCount）。isChoseCount 时可勾选项目，
 * 以 "List"（每项消费 1 次）返回给开单界面。
 */
public class CountActivity extends BaseActivity {

	ListView listView;
	boolean isChoseCount = false;
	ArrayList<B_GoodDocumentBean> items = new ArrayList<B_GoodDocumentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		isChoseCount = getIntent().getBooleanExtra("isChoseCount", false);
		if (isChoseCount)
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		requestCardCount(getIntent().getStringExtra("vipID"));
	}

	void requestCardCount(String vipid) {
		showProgress();
		app.mAsyncHttpServer.getCardCount(vipid, new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				if (!isSuccess) {
					showToast(message);
					return;
				}
				try {
					JSONArray ja = new JSONObject(content).getJSONArray("list");
					ArrayList<String> rows = new ArrayList<String>();
					for (int i = 0; i < ja.length(); i++) {
						B_GoodDocumentBean bean = new B_GoodDocumentBean();
						bean.init(ja.getString(i));
						items.add(bean);
						rows.add(bean.NAME + "  剩余" + bean.Qty + "次");
					}
					listView.setAdapter(new ArrayAdapter<String>(CountActivity.this,
							isChoseCount ? android.R.layout.simple_list_item_multiple_choice
									: android.R.layout.simple_list_item_1, rows));
					if (items.size() == 0)
						showToast("暂无剩余次数！");
				} catch (Exception e) {
					showToast("解析错误！");
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isChoseCount)
			menu.add(0, R.id.menu_0, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_0) {
			ArrayList<B_GoodDocumentBean> list = new ArrayList<B_GoodDocumentBean>();
			for (int i = 0; i < items.size(); i++) {
				if (listView.isItemChecked(i)) {
					B_GoodDocumentBean bean = items.get(i);
					bean.Qty = 1;
					bean.PayPrice = 0;
					list.add(bean);
				}
			}
			if (list.size() == 0) {
				showToast("请选择项目！");
			} else {
				setResult(RESULT_OK, new Intent().putExtra("List", list));
				finish();
			}
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
