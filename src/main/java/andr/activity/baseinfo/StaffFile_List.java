/*
 * Shows the company's staff as a paged, filterable list and serves as a browser, a single picker
 * or a multi-picker, depending on the Intent extras. requestStaffList sends the filter text and
 * page number PN to the server. responseStaffList parses the PageData object and either replaces
 * the adapter on page 1 or appends to it. Taps open StaffFile_Edit, return one StaffBean, or
 * toggle a checkbox. In multi-pick mode, checkboxes update selectCount and the bottom button,
 * which returns the checked beans.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_StaffBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;
import andr.widgets.MyListView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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

public class StaffFile_List extends BaseActivity implements View.OnClickListener {

	MyListView      listView;
	MyAdapter       ada;
	Button          btn_add;
	ListFootLoadMore lflm;

	/**
	 * When true, a tap returns the tapped staff bean to the caller, unless its STATUS flag is set.
	 */
	boolean         isChose = false;
	List<B_StaffBean> list = new ArrayList<B_StaffBean>();
	/**
	 * CPN is the last page loaded successfully. PN is the page being requested. Load-more asks for
	 * CPN + 1, and CPN only moves to PN after a parsed success, so a failed page is asked for
	 * again on retry.
	 */
	int             CPN = 1;
	int             PN = 1;
	/**
	 * Count of ticked rows in multi-pick mode, capped at 3 by the checkbox listener. It drives the
	 * label and visibility of btn_add.
	 */
	public int selectCount = 0;
    String ShopID;
    /**
     * 0 means normal browsing, 1 returns one tapped bean, and 2 ticks checkboxes.
     */
    int choseType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listlayout_pn2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回键

		isChose = getIntent().getBooleanExtra("isChose", false);
		if(isChose)
		    getSupportActionBar().setTitle("选择员工");
		choseType = getIntent().getIntExtra("choseType", 0);
		if (choseType!=0) {//==1 单选 ==2 多选
		    getSupportActionBar().setTitle("选择员工");
		}
		btn_add=(Button) findViewById(R.id.btn_add);
        EditText edt_Search = (EditText) findViewById(R.id.edt_Search);
        edt_Search.setHint("关键字过滤");
		
		listView=(MyListView)findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts from page 1, so responseStaffList builds a new
				// adapter instead of appending.
				PN = 1;
				CPN = 1;
				requestStaffList();
			}
		});
		listView.setAdapter(ada);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the bean that getView stored on the row, so this never goes through
				// getItem.
				B_StaffBean staffBean = (B_StaffBean) view.getTag();
				if (isChose) {
					if (staffBean.STATUS) {
						showToast("该员工已离职！");
					} else {
						Intent data = new Intent();
						data.putExtra("StaffBean", staffBean);
						setResult(RESULT_OK, data);
						finish();	
					}
				}else{
				    if (choseType==1) {
                        Intent data = new Intent();
                        data.putExtra("StaffBean", staffBean);
                        setResult(RESULT_OK, data);
                        finish();  
                    }else if (choseType==2) {
                        // Toggling the checkbox fires its listener in getView, which keeps
                        // selectCount, the bean's check flag and the button in step.
                        CheckBox check = (CheckBox)view.findViewById(R.id.check);
                        check.toggle();
                    }else {
                        // Edit requests share code 12346 with the add menu, so onActivityResult
                        // refreshes after either one.
                        Intent intent = new Intent(getApplicationContext(), StaffFile_Edit.class);
                        intent.putExtra("StaffBean", staffBean);
                        startActivityForResult(intent, 12346);
                    }
                }
			}
		});
		
		lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
            @Override
            public void loadMoreDatas() {
                // Example: with pages 1 and 2 loaded, CPN is 2, so this asks for page 3.
                PN = CPN + 1;
                requestStaffList();
            }
        });
		requestStaffList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_0, Menu.NONE, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_0) {
			startActivityForResult(new Intent(this, StaffFile_Edit.class), 12346);
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Search:
			hideSoftInput((EditText) findViewById(R.id.edt_Search));
			PN = 1;
			CPN = 1;
			requestStaffList();
			break;
		case R.id.btn_add:
		    Intent data = new Intent();
		    // Only beans whose check flag is set are returned, under the extra key "List".
		    ArrayList<B_StaffBean> list = ada.getSelectList();
		    data.putExtra("List", list);
            setResult(RESULT_OK, data);
            finish();
			break;
		}
	}

	void requestStaffList() {
		String FilterStr = getTextFromEditText(R.id.edt_Search);
		showProgress();
		app.mAsyncHttpServer.getStaffList(app.loginBean.CompanyID, FilterStr, PN, new AsyncHandler(StaffFile_List.this) {
			@Override
			public void onSuccess(String message, String content, boolean isSuccess) {
				hideProgress();
				listView.onRefreshComplete();
				if (isSuccess) {
					responseStaffList(content);
				} else {
					showToast(message);
					// A failed first page empties the list. On a later page the rows already shown
					// are kept.
					if (PN == 1 && ada != null)
						ada.clear();
					lflm.dateFailure(PN);
				}
			}

			@Override
			public void onFailure(HttpBean b) {
				hideProgress();
				listView.onRefreshComplete();
				showToast("请求失败,请重试!");
				if (PN == 1 && ada != null)
					ada.clear();
				lflm.dateFailure(PN);
			}
		});
	}

	void responseStaffList(String content) {
		try {
		    JSONObject jo = new JSONObject(content);
		    JSONObject jo2 = jo.getJSONObject("PageData");
           // The footer reads the paging data before the rows are parsed. A JSONException here or
           // below shows a message and tells the footer, and CPN stays unchanged.
           lflm.setFooterView(jo2);
		    Type type = new TypeToken<List<B_StaffBean>>() {}.getType();
		    // DataArr is a JSON string inside PageData, deserialized with Gson into staff beans.
		    list = new Gson().fromJson(jo2.getString("DataArr"), type);
		    ArrayList<B_StaffBean>  tmpList = new ArrayList<B_StaffBean>();
		    for (B_StaffBean bean : list) {
		        if (choseType==0) {
		            tmpList.add(bean);
                }else {
                    bean.STATUS = true;
                    tmpList.add(bean);
                }
            }
	           // Page 1 gets a new adapter that holds this very list. Later pages append their
	           // rows into the adapter's own list.
	           if (PN <= 1) {
	               ada = new MyAdapter(list);
	               listView.setAdapter(ada);
	               selectCount = 0;
	               if (choseType == 2)
	                   setAddButton();
	               if (list.size() == 0)
	                   showToast("没有数据！");
	           } else {
	               ada.addDatas(list);
	           }
            // Reached only after a successful parse, so CPN records the page just shown.
            CPN = PN;

		} catch (JSONException e) {
			e.printStackTrace();
			showToast("请求失败,请重试!");
			lflm.dateFailure(PN);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==12346&&resultCode==RESULT_OK) {
            // After a save in the editor, the ticked count and the button are reset before
            // reloading from page 1.
            PN = 1;
            selectCount = 0;
            setAddButton();
            requestStaffList();
        }
    }
	public void setAddButton(){
	    btn_add.setText("选择员工("+selectCount+")");
	    if (selectCount > 0) {
	        btn_add.setVisibility(View.VISIBLE);
        }else {
            btn_add.setVisibility(View.GONE);
        }
	}
	class MyAdapter extends BaseAdapter {
		public MyAdapter(List<B_StaffBean> staffList){
			// This assigns the adapter's own list field, which shadows the activity's, so the
			// adapter keeps a reference to the list it was given.
			list = staffList;
		}
		public List<B_StaffBean> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so callers read the row's tag instead of calling getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void addDatas(List<B_StaffBean> ls) {
            if (ls != null) {
                list.addAll(ls);
                notifyDataSetChanged();
            }
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

		public ArrayList<B_StaffBean> getSelectList() {
			ArrayList<B_StaffBean> temp = new ArrayList<B_StaffBean>();
			for(B_StaffBean item : list){
				if(item.check){
					temp.add(item);
				}
			}
			return temp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and convertView is not reused, so no stale listener or
			// tag carries over between positions.
			View view = View.inflate(getApplicationContext(), R.layout.list_item_b_staff, null);
			final B_StaffBean staffBean = list.get(position);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.tv4);
			final CheckBox check = (CheckBox) view.findViewById(R.id.check);
			final B_StaffBean bean = list.get(position);
			tv1.setText(bean.NAME);
			tv2.setText(bean.CODE);
			tv3.setText(bean.POSITION);
			// A SEX of "0" shows 男, and any other value shows 女.
			tv4.setText(bean.SEX.equals("0")?"男":"女");

            if (choseType == 2) {
                ((ImageView)view.findViewById(R.id.arrow)).setVisibility(View.GONE);
                check.setVisibility(View.VISIBLE);
            }else {
                ((ImageView)view.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            }
		    // The saved check state is applied before the listener is attached, so rebuilding a
		    // row does not change selectCount.
		    check.setChecked(bean.check);
		    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking a fourth box is undone at once, and the limit toast is shown. The
                    // undo re-enters this listener as an untick, which takes one off the count, so
                    // one is added first.
                    if(selectCount >= 3 && isChecked){
                        selectCount++;
                        check.setChecked(false);
                        showToast("最多选择三个员工！");
                    }else{
                        selectCount = isChecked ? selectCount + 1 : selectCount - 1;
                        setAddButton();
                        staffBean.check = isChecked;
                    }
                    System.out.println("selectCount" + selectCount);
                }
            });
		    view.setTag(bean);
			return view;
		}
	}
}
