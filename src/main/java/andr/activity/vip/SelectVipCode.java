/*
 * Lets the user search member cards page by page and pick one, returning the chosen card to the
 * caller as the "hyiBean" extra of a RESULT_OK intent. getSelectList builds each search from the
 * search-box text and from the level and filter tags that selectTypeDialog stores on their text
 * views. responseSelectList then either replaces the adapter on page 1 or appends to it on later
 * pages. PN is the shared page counter: the Search button and an NFC read reset it to 1, and the
 * list footer increments it. An NFC read is first resolved to a card code through getHYInfo, which
 * then drives an ordinary first-page search.
 */
package andr.activity.vip;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectVipCode extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the level id last read from the dialog tag, or -1 when no level has been chosen yet.
	 */
	private int VipLevelID;
	/**
	 * FilterTypeID is filled the same way as VipLevelID, from the filter dialog's tag, with -1
	 * meaning no choice.
	 */
	private int IsStop, IsHaveDate, FilterTypeID;
	private final int flag_init = 0, flag_addpage = 1;
	/**
	 * One-based page number sent to searchHY; responseSelectList treats PN <= 1 as a fresh result
	 * set rather than a page to append.
	 */
	private int PN = 1;
	private int searchSeq;
	/**
	 * Position of the checked row in the adapter, or -1 for none; while it is -1 the right button
	 * returns a null intent.
	 */
	private int selectIndex = -1;
	private ListView sv_vip_lv;
	private TextView lp_more_tv;
	private LinearLayout lp_load_ll;
	private MyAdapter adapter;

	/**
	 * Index 0 of each array is the no-filter option: selectTypeDialog tags which - 1, so index 0
	 * maps to -1 and "计次卡" at index 2 maps to 1.
	 */
	String[] VipLevel = { "不区分", "储值卡 ", "计次卡", "包时卡" };
	String[] FilterType = { "所有", "会员卡号", "姓名", "电话" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_vip);
		getActionBar().hide();

		findViewById(R.id.btn_nfc).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nfc).setOnClickListener(this);

		// The callback receives the tag UID, which requestHYInfo turns into a card code before any
		// search runs.
		openNFC(new BaseInterface.NfcCallBack() {

			@Override
			public void callBack(String UID) {
				requestHYInfo(UID);
			}
		});
		initView();
		getSelectList(flag_init);
	}

	/**
	 * Each CODE in the response list is written to the search box and starts a first-page search,
	 * so with several entries the box ends up holding the last code.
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
									PN = 1;
									getSelectList(flag_init);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else
							showToast(message);
					}

					@Override
					public void onFailure(HttpBean b) {
						hideProgress();
						showToast("请求失败,请重试!");

					}
				});
	}

	private void initView() {
		findViewById(R.id.sv_right_btn).setOnClickListener(this);
		findViewById(R.id.sv_left_btn).setOnClickListener(this);
		findViewById(R.id.sv_VipLevel_ll).setOnClickListener(this);
		findViewById(R.id.sv_FilterType_ll).setOnClickListener(this);
		findViewById(R.id.btn_Search).setOnClickListener(this);
		sv_vip_lv = (ListView) findViewById(R.id.sv_vip_lv);

		sv_vip_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Recording the clicked position and redrawing lets getView check only that row's radio
		// button, which gives single selection.
		sv_vip_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				selectIndex = arg2;
				adapter.notifyDataSetChanged();

			}
		});
		addPageMore();
	}

	/**
	 * Adds a footer whose "more" text is swapped for a loading indicator and requests the next
	 * page; responseSelectList later hides the indicator and shows the text again.
	 */
	private void addPageMore() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_page_load,
				null);
		lp_more_tv = (TextView) view.findViewById(R.id.more_tv);
		lp_load_ll = (LinearLayout) view.findViewById(R.id.loading_ll);
		lp_more_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lp_more_tv.setVisibility(View.GONE);
				lp_load_ll.setVisibility(View.VISIBLE);
				PN++;
				getSelectList(flag_addpage);
			}
		});

		sv_vip_lv.addFooterView(view);
	}

	/**
	 * On a pick, writes the item text to the target view and tags it with which - 1, the value
	 * getSelectList later reads as the level or filter id.
	 */
	private void selectTypeDialog(String title, final String[] items,
			final int setTv_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				((TextView) findViewById(setTv_id)).setText(items[which]);
				((TextView) findViewById(setTv_id)).setTag(which - 1);
			}
		});
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_nfc) {
			checkNFC();
		} else if (v.getId() == R.id.sv_right_btn) {
			// With no row selected the activity still reports RESULT_OK, but without a data
			// intent.
			if (selectIndex == -1) {
				setResult(RESULT_OK, null);
				finish();

			} else {
				Intent intent = new Intent();
				V_HYInfoBean hyiBean = (V_HYInfoBean) adapter
						.getItem(selectIndex);
				intent.putExtra("hyiBean", hyiBean);
				setResult(RESULT_OK, intent);
				finish();
			}

		} else if (v.getId() == R.id.sv_left_btn) {
			finish();
		} else if (v.getId() == R.id.sv_VipLevel_ll) {
			selectTypeDialog("会员级别", VipLevel, R.id.sv_VipLevel_tv);

		} else if (v.getId() == R.id.sv_FilterType_ll) {
			selectTypeDialog("过滤类型", FilterType, R.id.sv_FilterType_tv);

		} else if (v.getId() == R.id.btn_Search) {
			PN = 1;
			getSelectList(flag_init);

		}
	}

	/**
	 * Reads the search text and both tags at call time, so a changed dialog choice only takes
	 * effect on the next search; a view with no tag yields -1.
	 */
	private void getSelectList(final int flag) {
		String VipCode = ((EditText) findViewById(R.id.edt_Search)).getText()
				.toString();
		VipLevelID = ((TextView) findViewById(R.id.sv_VipLevel_tv)).getTag() == null ? -1
				: (Integer) ((TextView) findViewById(R.id.sv_VipLevel_tv))
						.getTag();

		FilterTypeID = ((TextView) findViewById(R.id.sv_FilterType_tv))
				.getTag() == null ? -1 : (Integer) ((TextView) findViewById(R.id.sv_FilterType_tv))
				.getTag();

		showProgress();
		final int seq = flag == flag_init ? ++searchSeq : searchSeq;
		app.mAsyncHttpServer.searchHY(app.loginBean.CompanyID, VipCode, VipLevelID+"", FilterTypeID, PN, IsStop+"", IsHaveDate+"", new AsyncHandler(
				SelectVipCode.this) {

			@Override
			public void onSuccess(String message, String content,
					boolean isSuccess) {
				hideProgress();
				if (seq != searchSeq)
					return;
				if (isSuccess) {
					responseSelectList(content);
				} else {
					showToast(message);
					restorePageMore(flag);
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				showToast("请求失败,请重试!");
				if (seq == searchSeq)
					restorePageMore(flag);
			}
		});
	}


	private void restorePageMore(int flag) {
		if (flag == flag_addpage) {
			PN--;
			lp_load_ll.setVisibility(View.GONE);
			lp_more_tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expects a PageData object whose DataArr string is a JSON array of V_HYInfoBean; a parse
	 * failure is only printed, and the list stays as it was.
	 */
	private void responseSelectList(String content) {
		hideProgress();
		lp_load_ll.setVisibility(View.GONE);

		try {
			JSONObject jo = new JSONObject(content).getJSONObject("PageData");
			lp_more_tv.setVisibility(View.VISIBLE);
			List<V_HYInfoBean> list = new ArrayList<V_HYInfoBean>();
			Type type = new TypeToken<List<V_HYInfoBean>>() {
			}.getType();
			list = new Gson().fromJson(jo.getString("DataArr"), type);
			// The first page builds a new adapter, which discards older rows; later pages append
			// through addDatas.
			if (PN <= 1) {

				selectIndex = -1;
				adapter = new MyAdapter(SelectVipCode.this, list);
				sv_vip_lv.setAdapter(adapter);
				if (list.size() == 0)
					showToast("没有数据！");
			} else {

				adapter.addDatas(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the search results; the list passed to the constructor is the same one that
	 * addDatas extends.
	 */
	public class MyAdapter extends BaseAdapter {
		public List<V_HYInfoBean> list;

		public Context context;
		public LayoutInflater mInflater;

		public MyAdapter(Context context, List<V_HYInfoBean> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null list, which Gson returns for JSON null, counts as empty.
			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null page is ignored; otherwise its rows are appended and the list is redrawn.
		 */
		public void addDatas(List<V_HYInfoBean> ls) {
			if (ls != null) {
				list.addAll(ls);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = (View) mInflater.inflate(R.layout.list_item_vip, null);
			V_HYInfoBean bean = list.get(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(bean.NAME);
			((TextView) view.findViewById(R.id.tv_code)).setText("（"
					+ bean.CODE + "）");
			((TextView) view.findViewById(R.id.tv_type))
					.setText(bean.LEVELNAME);
			((TextView) view.findViewById(R.id.tv_mobile))
					.setText(bean.MOBILENO);
			((TextView) view.findViewById(R.id.tv_statu))
					.setText(bean.getStatusStr());
			((TextView) view.findViewById(R.id.tv_money)).setText(bean.MONEY
					+ "");

			// Only the row at selectIndex is checked, so every other row is cleared on each
			// redraw.
			if (selectIndex == position) {
				((RadioButton) view.findViewById(R.id.rd_select))
						.setChecked(true);
			} else {
				((RadioButton) view.findViewById(R.id.rd_select))
						.setChecked(false);
			}
			view.setTag(bean);
			return view;
		}
	}
}
