/*
 * Lists product units page by page with an optional keyword filter. The list works either as a
 * manager or, when started with "isChose", as a picker that returns the tapped unit.
 * requestSPUnitList sends the filter text and page number PN. responseSPUnitList then replaces or
 * extends the adapter. Each row offers edit and delete through swipe buttons and an inline icon.
 * Editing and adding open SPUnit_Edit with request code 12346, and a RESULT_OK from it clears the
 * filter and reloads.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.bean.B_SPUnitBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.ListFootLoadMore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品单位-列表
 */
public class SPUnit_List extends BaseActivity implements View.OnClickListener {
    SwipeMenuListView listView;
    MyAdapter ada;
    /**
     * In picker mode a row tap returns the unit under "SPUnitBean". Otherwise a tap does nothing
     * and editing happens through the swipe menu or row icon.
     */
    boolean isChose = false;
    /**
     * After a first-page response this is the same List object the adapter holds, so removing from
     * it in deleteSPUnit also changes what the adapter shows.
     */
    List<B_SPUnitBean> list = new ArrayList<>();
    int CPN = 1, PN = 1;                     //当前显示的页序,请求的页序
    ListFootLoadMore lflm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_spunit_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isChose = getIntent().getBooleanExtra("isChose", false);
        if (isChose) {
            getSupportActionBar().setTitle("选择商品单位");
        }

        ((EditText) findViewById(R.id.edt_Search)).setHint("关键字过滤");
        findViewById(R.id.ll_SearchBar).setVisibility(View.VISIBLE);

        listView = (SwipeMenuListView) findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChose) {
                    // The unit is looked up in the field list by position, because the adapter's
                    // getItem returns null.
                    B_SPUnitBean bean = list.get(position);
                    Intent data = new Intent();
                    data.putExtra("SPUnitBean", bean);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });


        //创建SwipeMenu对象
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                //添加编辑项，使用SwipeMenuItem
                SwipeMenuItem itemEdit = new SwipeMenuItem(getApplicationContext());
                // Menu item order sets the index passed to onMenuItemClick: the edit item is index
                // 0 and delete is index 1.
                itemEdit.setIcon(R.drawable.ic_tree_edit);
                itemEdit.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // A width of 90 dp converted to pixels, for example 90 × 3.0 = 270 px at density
                // 3.
                itemEdit.setWidth((int) (90 * getResources().getDisplayMetrics().density));
                menu.addMenuItem(itemEdit);

                //添加删除项，使用SwipeMenuItem
                SwipeMenuItem itemDelete = new SwipeMenuItem(getApplicationContext());
                itemDelete.setIcon(R.drawable.ic_tree_delete);
                itemDelete.setWidth((int) (90 * getResources().getDisplayMetrics().density));
                itemDelete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                menu.addMenuItem(itemDelete);

            }
        };
        listView.setMenuCreator(creator);
        //点击SwipeMenuItem时触发的回调显示
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Declared final so the dialog callback below can capture the same bean it later
                // removes.
                final B_SPUnitBean bb = list.get(position);
                if (index == 0) {
                    Intent intent = new Intent(getApplicationContext(), SPUnit_Edit.class);
                    intent.putExtra("SPUnitBean", bb);
                    // Uses the shared request code 12346 so onActivityResult reloads after a
                    // successful edit or delete in SPUnit_Edit.
                    startActivityForResult(intent, 12346);
                } else if (index == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SPUnit_List.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否删除该商品类型");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The bean object is passed along with its ID, so the row can be
                            // removed locally on success without refetching.
                            deleteSPUnit(bb, bb.ID);
                        }
                    });
                    builder.create().show();
                }
            }
        });


        lflm = new ListFootLoadMore(this, listView, new ListFootLoadMore.LoadMoreCallBack() {
            @Override
            public void loadMoreDatas() {
                PN = CPN + 1;
                requestSPUnitList();
            }
        });
        requestSPUnitList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_0, 0, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_0) {
            // Opens the editor with no extra, which puts SPUnit_Edit in add mode.
            startActivityForResult(new Intent(SPUnit_List.this, SPUnit_Edit.class), 12346);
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
                // A new search restarts from page 1, so the response replaces the adapter instead
                // of appending to it.
                PN = CPN = 1;
                requestSPUnitList();
                break;
        }
    }

    void requestSPUnitList() {
        // The current search text is sent as the filter every time, so reloads respect whatever is
        // typed.
        String FilterStr = getTextFromEditText(R.id.edt_Search);
        showProgress();
        app.mAsyncHttpServer.getSPUnitList(app.loginBean.CompanyID, FilterStr, PN, new AsyncHandler(SPUnit_List.this) {
            @Override
            public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                    responseSPUnitList(content);
                } else {
                    showToast(message);
                    // When the first page fails, the old rows are cleared so results from a
                    // previous filter are not left on screen. Later-page failures keep what is
                    // shown.
                    if (PN == 1 && ada != null) {
                        ada.clear();
                    }
                    lflm.dateFailure(PN);
                }
            }

            @Override
            public void onFailure(HttpBean b) {
                hideProgress();
                showToast("请求失败,请重试!");
                if (PN == 1 && ada != null) {
                    ada.clear();
                }
                lflm.dateFailure(PN);
            }
        });
    }

    /**
     * Expects the JSON shape {"PageData":{"DataArr":[…]}}. A missing key throws JSONException,
     * which shows a message and tells the footer; the list stays unchanged.
     */
    void responseSPUnitList(String content) {
        try {
            JSONObject jo = new JSONObject(content);
            JSONObject pageData = jo.getJSONObject("PageData");
            lflm.setFooterView(pageData);
            Type type = new TypeToken<List<B_SPUnitBean>>() {}.getType();
            list = new Gson().fromJson(pageData.getString("DataArr"), type);
            // Page 1 or lower builds a new adapter around the parsed list. Later pages are
            // appended to the existing adapter's list.
            if (PN <= 1) {
                ada = new MyAdapter(list);
                listView.setAdapter(ada);
                if (list.size() == 0) {
                    showToast("没有数据！");
                }
            } else {
                ada.addDatas(list);
                // the field keeps naming every shown row, which taps and deletes look up by position
                list = ada.list;
            }
            // CPN records the page now on screen, and it is updated only after a successful parse.
            CPN = PN;

        } catch (JSONException e) {
            e.printStackTrace();
            showToast("请求失败,请重试!");
            lflm.dateFailure(PN);
        }
    }


    /**
     * On success, the bean is removed by object identity and the list is refreshed in place.
     * RESULT_OK is also set, so a caller learns that units changed even if this screen is closed
     * later.
     */
    void deleteSPUnit(final B_SPUnitBean bb, String unitid) {
        showProgress();
        app.mAsyncHttpServer.deleteSPUnit(app.loginBean.CompanyID, unitid, new AsyncHandler(this) {
            @Override
            public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                    showToast("删除成功！");
                    setResult(RESULT_OK);
                    list.remove(bb);
                    ada.notifyDataSetChanged();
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

    // 适配器----------------------------------------------------------------------------------------------
    class MyAdapter extends BaseAdapter {
        /**
         * Holds the rows by reference, so addDatas and clear change the caller's list directly.
         */
        public List<B_SPUnitBean> list;

        public MyAdapter(List<B_SPUnitBean> datas) {
            list = datas;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null page is ignored, while an empty page still triggers a redraw.
         */
        public void addDatas(List<B_SPUnitBean> ls) {
            if (ls != null) {
                list.addAll(ls);
                notifyDataSetChanged();
            }
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_b_spunit, null);
            }
            TextView tv1 = (TextView) convertView.findViewById(R.id.tv_Title);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv_SubTitle);
            ImageView img2 = (ImageView) convertView.findViewById(R.id.img_action2);
            final B_SPUnitBean bean = list.get(position);
            tv1.setText(bean.NAME);
            tv2.setText(bean.REMARK == null ? "" : bean.REMARK);
            convertView.setTag(bean);
            // The listener is reassigned on every bind so a recycled row always opens the bean it
            // currently shows.
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SPUnit_Edit.class);
                    intent.putExtra("SPUnitBean", bean);
                    startActivityForResult(intent, 12346);
                }
            });

            return convertView;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for code 12346 with RESULT_OK trigger a refresh. The filter is cleared
        // first, so the reload shows all units.
        if (requestCode == 12346 && resultCode == RESULT_OK) {
            ((EditText) findViewById(R.id.edt_Search)).setText("");
            PN = CPN = 1;
            requestSPUnitList();
        }
    }
}
