/*
 * Shows an existing transfer-in bill picked in TransferInGoods_History and lets the user update or
 * delete it. The DataArr extra fills the header views at once. requestTransferInGoodsDetail then
 * loads the master record into Master and the detail lines into the ModeGoodsEdit helper mge.
 * Update and delete read their identifiers from Master, which only a successful detail load sets.
 * Both report RESULT_OK to the caller on success and close the screen.
 */
package andr.activity.work;

import andr.activity.BaseInterface;
import andr.activity.report.BaseReportActivity;
import andr.bean.HttpBean;
import andr.bean.W_WorkModeBean;
import andr.data.AsyncHandler;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.selmero.invoicing.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品调入编辑
 *
 */
public class TransferInGoods_Edit extends BaseReportActivity{

    /**
     * The summary row from the history list. initView reads it right after onCreate fetches it, so
     * the DataArr extra must be present.
     */
    TransferInGoods_History.DataArr dataArr;

    BillDetail Master;

    ModeGoodsEdit mge;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_goods_transfer_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dataArr = (TransferInGoods_History.DataArr)getSerializable("DataArr");
        mge = new ModeGoodsEdit(this);
        initView();
        requestTransferInGoodsDetail();
    };

    private void initView() {
        ((TextView)findViewById(R.id.tv_BILLNO)).setText(dataArr.BILLNO);
        ((TextView)findViewById(R.id.tv_BILLDATE)).setText(dataArr.BILLDATE);
        ((TextView)findViewById(R.id.tv_SHOPNAME01)).setText("调入店铺：");
        ((TextView)findViewById(R.id.tv_SHOPNAME1)).setText(dataArr.SHOPNAME);
        ((TextView)findViewById(R.id.tv_SHOPNAME02)).setText("调出店铺：");
        ((TextView)findViewById(R.id.tv_SHOPNAME2)).setText(dataArr.OUTSHOPNAME);
        ((EditText)findViewById(R.id.edt_Remark)).setText(dataArr.REMARK);
    }

    /**
     * Only one request is made here. Success hands the reply to responseList; a refusal shows the
     * server's message and a transport failure asks to retry.
     */
    void requestTransferInGoodsDetail() {
        showProgress();
        app.mAsyncHttpServer.getTransferInGoodsList(app.loginBean.CompanyID, dataArr.BILLID,
                new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String content, boolean isSuccess) {
                        hideProgress();
                        if (isSuccess) {
                            responseList(content);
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

    /**
     * Gson maps the first master element onto BillDetail, whose REMARK then replaces the one shown
     * from DataArr. Each detail element becomes a W_WorkModeBean through init. An empty detail
     * list, or any exception during parsing, shows a toast and closes the screen, so mge only ever
     * receives a non-empty list.
     */
    void responseList(String content) {
        try {
            Gson gson = new Gson();
            JSONObject data = new JSONObject(content);
            JSONArray _master = data.getJSONArray("master");
            Master = gson.fromJson(_master.getString(0), BillDetail.class);
            ((EditText)findViewById(R.id.edt_Remark)).setText(Master.REMARK);

            JSONArray _Detail = data.getJSONArray("detail");
            List<W_WorkModeBean> list = new ArrayList<W_WorkModeBean>();
            for (int i = 0; i < _Detail.length(); i++) {
                W_WorkModeBean wmBean = new W_WorkModeBean();
                wmBean.init(_Detail.getString(i));
                list.add(wmBean);
            }
            if(list.size()==0){
                showToast("没有数据！");
                finish();
                return;
            }
            mge.addItems(list);

        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据出错！");
            finish();
        }
    }

    /**
     * Resaves the bill through the same server call used for new bills, passing Master's BILLID,
     * SHOPID and OUTSHOPID, so the shops cannot be changed here. Only the remark field and mge's
     * lines come from the screen.
     */
    void requestUpDatas(){
        if (Master == null) {
            showToast("数据出错！");
            return;
        }
        String BillId = Master.BILLID;
        String ShopId = Master.SHOPID;
        String OutShopId = Master.OUTSHOPID;
        String Remark = getTextFromEditText(R.id.edt_Remark);
        String _Detail = mge.getJsonList();
        showProgress();
        app.mAsyncHttpServer.transferInGoods(app.loginBean.CompanyID, BillId, ShopId, OutShopId, Remark, _Detail, app.loginBean.UserID,
                new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String content, boolean isSuccess) {
                        hideProgress();
                        if (isSuccess) {
                            showToast("更新成功！");
                            setResult(Activity.RESULT_OK);
                            finish();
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

    /**
     * Deletes the whole bill by Master.BILLID. This is reached only through the btn_del
     * confirmation dialog.
     */
    void requestDelete(){
        if (Master == null) {
            showToast("数据出错！");
            return;
        }
        showProgress();
        app.mAsyncHttpServer.deleteTransferInGoods(app.loginBean.CompanyID, Master.BILLID,
                new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String content, boolean isSuccess) {
                        hideProgress();
                        if (isSuccess) {
                            showToast("删除成功！");
                            setResult(Activity.RESULT_OK);
                            finish();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Any non-zero value from mge.checkBackType closes the screen; 0 keeps it open without
            // prompting.
            int type = mge.checkBackType();

            if(type != 0){
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The update action posts the same thing as btn_sure.
        menu.add(0, R.id.menu_0, 0, "更新").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_0) {
            requestUpDatas();
        } else if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_sure://更新
                requestUpDatas();
                break;
            case R.id.btn_del:
                showSureDialog(new BaseInterface.DialogCallBack() {

                    @Override
                    public void callBack() {
                        requestDelete();
                    }
                }, "", "是否删除该商品调入单？");
                break;

            default:
                break;
        }
    }

    /**
     * Gson target for the master row, so its field names must match the JSON keys. BILLDATE and
     * WRITETIME are read as long values.
     */
    public class BillDetail implements Serializable{
        public static final long serialVersionUID = 1L;
        public String COMPANYID = "";
        public String BILLID = "";
        public String BILLNO = "";
        public String SHOPID = "";
        public String OUTSHOPID = "";
        public long BILLDATE;
        public long WRITETIME;
        public String WRITER = "";
        public String WRITEUSER = "";
        public String REMARK = "";
    }
}
