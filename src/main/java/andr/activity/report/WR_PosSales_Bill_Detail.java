/*
 * Shows one sales bill. BillID arrives as an intent extra and SaleBillDetail is requested once.
 * Bill.init reads the header fields from the info object and keeps its list array as raw JSON, and
 * setView fills the header views. Gson then turns that list into DataArr rows, each shown as an
 * ItemBill added to listLinear. An empty line list closes the screen.
 */
package andr.activity.report;

import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//销售单明细
public class WR_PosSales_Bill_Detail extends BaseReportActivity {
    LinearLayout listLinear;

    MenuItem mItem1;

    /**
     * Read from the intent before the request; it is both displayed and sent to SaleBillDetail.
     */
    String BillID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_possales_bill_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BillID = getIntent().getStringExtra("BillID");
        initView();
        requestList();
    }

    private void initView() {
        listLinear = (LinearLayout) findViewById(R.id.listLinear);
    }


    /**
     * Bill header, filled field by field in init rather than by Gson.
     */
    public class Bill {
        public String SHOPCODE = "";
        public String SHOPNAME = "";
        public String BILLDATE = "";
        public String VIPCODE = "";
        public String USERNAME = "";
        public String SALEEMPNAME = "";
        public String SALEEMPNAME2 = "";
        public String SALEEMPNAME3 = "";
        public String REMARK = "";

        public double PAYMONEY;
        public double BANKPAYMONEY;
        public double CREDITPAYMONEY;
        public double VIPPAYMONEY;
        public double BILLPAYMONEY;
        public double TOTALMONEY;

        /**
         * Raw JSON text of the bill lines, parsed later in responseList.
         */
        public String List;


        /**
         * Returns true once the info object has been read. Text fields use optString; numeric
         * fields use optDouble, which yields NaN when a key is absent. Any exception, including a
         * missing info object, prints a trace and returns false.
         */
        public boolean init(String content) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(content);
                jo = jo.optJSONObject("info");
                this.SHOPCODE = jo.optString("SHOPCODE");
                this.SHOPNAME = jo.optString("SHOPNAME");
                this.BILLDATE = jo.optString("BILLDATE");
                this.VIPCODE = jo.optString("VIPCODE");
                this.USERNAME = jo.optString("USERNAME");
                this.SALEEMPNAME = jo.optString("SALEEMPNAME");
                this.SALEEMPNAME2 = jo.optString("SALEEMPNAME2");
                this.SALEEMPNAME3 = jo.optString("SALEEMPNAME3");
                this.REMARK = jo.optString("REMARK");

                PAYMONEY = jo.optDouble("PAYMONEY");
                BANKPAYMONEY = jo.optDouble("BANKPAYMONEY");
                CREDITPAYMONEY = jo.optDouble("CREDITPAYMONEY");
                VIPPAYMONEY = jo.optDouble("VIPPAYMONEY");
                BILLPAYMONEY = jo.optDouble("BILLPAYMONEY");
                TOTALMONEY = jo.optDouble("TOTALMONEY");

                this.List = jo.optString("list");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Fills the header from a parsed Bill, with BillID taken from the intent rather than the
     * response. The payment-method amounts are shown blank when exactly 0, while the total is
     * always printed.
     */
    public void setView(Bill b) {
        ((TextView) findViewById(R.id.tv_BILLID)).setText(BillID);
        ((TextView) findViewById(R.id.tv_BILLDATE)).setText(b.BILLDATE);
        ((TextView) findViewById(R.id.tv_SHOPNAME)).setText(b.SHOPNAME + "（" + b.SHOPCODE + "）");

        // Salespeople are chained: a later name is shown only when every earlier one is non-empty,
        // and a name gets a trailing comma only when another follows. For example, names A, B and
        // empty give "A，" and "B" and leave the third view unchanged; an empty first name leaves
        // all three untouched.
        if (!b.SALEEMPNAME.equals("")) {
            if (!b.SALEEMPNAME2.equals("")) {
                ((TextView) findViewById(R.id.tv_SALEEMPNAME)).setText(b.SALEEMPNAME + "，");
                if (!b.SALEEMPNAME3.equals("")) {
                    ((TextView) findViewById(R.id.tv_SALEEMPNAME2)).setText(b.SALEEMPNAME2 + "，");
                    ((TextView) findViewById(R.id.tv_SALEEMPNAME3)).setText(b.SALEEMPNAME3);
                } else {
                    ((TextView) findViewById(R.id.tv_SALEEMPNAME2)).setText(b.SALEEMPNAME2);
                }
            } else {
                ((TextView) findViewById(R.id.tv_SALEEMPNAME)).setText(b.SALEEMPNAME);
            }
        }

        ((TextView) findViewById(R.id.tv_REMARK)).setText(b.REMARK);

        ((TextView) findViewById(R.id.tv_PAYMONEY)).setText(b.PAYMONEY == 0 ? "" : b.PAYMONEY + "");
        ((TextView) findViewById(R.id.tv_BANKPAYMONEY)).setText(b.BANKPAYMONEY == 0 ? "" : b.BANKPAYMONEY + "");
        ((TextView) findViewById(R.id.tv_CREDITPAYMONEY)).setText(b.CREDITPAYMONEY == 0 ? "" : b.CREDITPAYMONEY + "");
        ((TextView) findViewById(R.id.tv_VIPPAYMONEY)).setText(b.VIPPAYMONEY == 0 ? "" : b.VIPPAYMONEY + "");
        ((TextView) findViewById(R.id.tv_BILLPAYMONEY)).setText(b.BILLPAYMONEY == 0 ? "" : b.BILLPAYMONEY + "");

        ((TextView) findViewById(R.id.tv_TOTALMONEY)).setText(b.TOTALMONEY + "");
    }


    /**
     * One bill line, parsed by Gson from Bill.List.
     */
    public class DataArr implements Serializable {
        public static final long serialVersionUID = 1L;
        public String GOODSID;
        public String GOODSCODE;
        public String GOODSNAME;
        public double PRICE;
        public double PAYPRICE;
        public double QTY;
        public double TOTALMONEY;
    }

    //=====================================================================================
    //=====================================网络请求=========================================
    //=====================================================================================

    void requestList() {
        showProgress();
        // A single request with no paging; the reply holds both the header and the lines.
        app.mAsyncHttpServer.SaleBillDetail(app.loginBean.CompanyID, app.loginBean.UserID, BillID, new AsyncHandler(this) {
            @Override
            public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                    responseList(content);
                } else {
                    // A server-side error only shows the message, leaving the screen open with an
                    // empty body.
                    showToast(message);
                }
            }

            @Override
            public void onFailure(HttpBean mBean) {
                hideProgress();
                showToast("请求失败,请重试!");
            }
        });
    }

    void responseList(String content) {
        try {

            // setView uses whatever init filled; string fields it did not reach keep their
            // empty-string defaults.
            Bill bill = new Bill();
            bill.init(content);
            setView(bill);

            List<DataArr> ls = new ArrayList<DataArr>();
            Type type = new TypeToken<List<DataArr>>() {
            }.getType();
            ls = new Gson().fromJson(bill.List, type);

            // With no lines there is nothing to show, so the screen closes after the toast.
            if (ls.size() == 0) {
                showToast("没有数据！");
                finish();
            } else {
                // Lines are added as child views of a LinearLayout, one ItemBill per entry, in
                // response order.
                for (DataArr data : ls) {
                    ItemBill item = new ItemBill(this);
                    item.setView(data);
                    listLinear.addView(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=====================================================================================

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply closes, since this screen has a single page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen, the same as back.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row view for one bill line. The layout is inflated into this LinearLayout itself, so the
     * five TextViews are its children and can be found from it.
     */
    public class ItemBill extends LinearLayout {
        public TextView tv1, tv2, tv3, tv4, tv5;

        public ItemBill(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(
                    R.layout.list_item_r_possales_bill_detail, this);
            tv1 = (TextView) this.findViewById(R.id.tv1);
            tv2 = (TextView) this.findViewById(R.id.tv2);
            tv3 = (TextView) this.findViewById(R.id.tv3);
            tv4 = (TextView) this.findViewById(R.id.tv4);
            tv5 = (TextView) this.findViewById(R.id.tv5);
        }

        /**
         * Shows name, price, paid price, quantity and total; GOODSID and GOODSCODE are not
         * displayed.
         */
        public void setView(DataArr data) {
            tv1.setText(data.GOODSNAME);
            tv2.setText(data.PRICE + "");
            tv3.setText(data.PAYPRICE + "");
            tv4.setText(data.QTY + "");
            tv5.setText(data.TOTALMONEY + "");
        }
    }
}
