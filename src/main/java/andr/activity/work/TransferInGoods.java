/*
 * Builds and submits a new goods transfer-in bill. The receiving shop is prefilled from the app's
 * current shop. The sending shop and the goods are picked on other screens started for result, and
 * onActivityResult tells them apart by request code: 12 is the in-shop, 13 the out-shop, 12348 a
 * goods list, FLAG_MOD an edited or removed line, and 12360 a scanned code. All goods lines live
 * in the ModeForGoods helper mfg; the activity feeds it from those results and reads it back as a
 * JSON string when posting through app.mAsyncHttpServer.transferInGoods. A scanned code is looked
 * up on the server, shown in a dialog through the shared field item1 where price and quantity can
 * be edited, and then written into mfg; one dialog button reopens the scanner, so scanning can
 * repeat.
 */
package andr.activity.work;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.activity.baseinfo.GoodStock_List;
import andr.activity.baseinfo.Shop_List;
import andr.activity.report.WR_TransferInGoods;
import andr.bean.B_GoodDocumentBean;
import andr.bean.B_ShopBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;
import andr.mode.MyDialog;
import andr.utils.ToolUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.qr_codescan.MipcaActivityCapture;
import com.selmero.invoicing.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品调入
 *
 */
public class TransferInGoods extends BaseActivity{

    TextView tv_InShopID, tv_OutShopID;//调入店铺\调出店铺
    /**
     * The chosen shops. Both stay null until set, and requestTransferIn refuses to post while
     * either is null; the TextViews above show their SHOPNAME.
     */
    B_ShopBean shopBean_In, shopBean_Out;

    /**
     * Overwritten by every getItemSumMoney call, so it only holds the amount last shown in the
     * scan dialog.
     */
    public double itemMoney;

    /**
     * FLAG_MOD's value 2 is also matched as a request code in onActivityResult, and the ActionType
     * values 2 and 3 read there equal FLAG_MOD and FLAG_DEL.
     */
    int FLAG_ADD = 1;
    int FLAG_MOD = 2;
    int FLAG_DEL = 3;

    ModeForGoods mfg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_goods_transfer_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // mfg has to exist before any click or result arrives, because every goods path reads or
        // writes it.
        mfg = new ModeForGoods(this);

        initView();
    };

    /**
     * Wraps app.shopBean in a B_ShopBean, copying ID into SHOPID and NAME into SHOPNAME, so later
     * SHOPNAME display and SHOPID comparisons treat it like a bean returned by Shop_List. If
     * app.shopBean is null, the in-shop stays unset and must be picked.
     */
    void initView(){
        tv_InShopID = (TextView)findViewById(R.id.tv_InShopID);
        tv_OutShopID = (TextView)findViewById(R.id.tv_OutShopID);
        if(app.shopBean != null){
            try{
                B_ShopBean b = new B_ShopBean();
                b.SHOPID = app.shopBean.ID;
                b.NAME = app.shopBean.NAME;
                b.SHOPNAME = b.NAME;
                shopBean_In = b;
                tv_InShopID.setText(b.SHOPNAME);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks in order the in-shop, the out-shop and a non-empty goods JSON from mfg, toasting and
     * returning at the first gap, and only then posts. An empty BillId is sent for a new bill;
     * TransferInGoods_Edit calls the same server method with an existing BILLID.
     */
    void requestTransferIn(){
        if(shopBean_In == null){
            showToast("请选择调入店铺！");
            return;
        }
        if(shopBean_Out == null){
            showToast("请选择调出店铺！");
            return;
        }
        String List = mfg.getJsonList();
        if(List.equals("")){
            showToast("请添加调入商品！");
            return;
        }

        String BillId = "";
        String Remark =( (EditText)findViewById(R.id.edt_Remark)).getText().toString();
        showProgress();
        app.mAsyncHttpServer.transferInGoods(app.loginBean.CompanyID, BillId, shopBean_In.SHOPID, shopBean_Out.SHOPID, Remark, List, app.loginBean.UserID,
                new AsyncHandler(this) {
                    @Override
                    public void onSuccess(String message, String content, boolean isSuccess) {
                        hideProgress();
                        // On success the caller gets RESULT_OK and the screen closes; a server
                        // refusal shows the server's message and keeps all input.
                        if (isSuccess) {
                            showToast("调入成功!");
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
        // The screen closes directly when mfg.checkBackType returns -1, or after the user confirms
        // abandoning the transfer when it returns 1; any other value leaves it open.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            int type = mfg.checkBackType();
            if(type == -1){
                finish();

            }else if(type == 1){
                showSureDialog(new BaseInterface.DialogCallBack() {
                    @Override
                    public void callBack() {
                        finish();
                    }
                }, "", "是否终止该次调入？");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_2, 1, "历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.menu_3, 1, "统计").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // menu_1 posts the bill the same way as btn_sure.
        if (id == R.id.menu_1) {
            requestTransferIn();
        } else if(id == android.R.id.home){
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }else if(id == R.id.menu_2){
            gotoActivity(TransferInGoods_History.class);
        }else if(id == R.id.menu_3){
            Intent intent = new Intent(this, WR_TransferInGoods.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both shop rows open Shop_List with choseType 1 and differ only in request code, 12
            // here and 13 below, which is how onActivityResult knows which shop to set.
            case R.id.ll_InShopID://调入店铺
                Intent it = new Intent(this, Shop_List.class);
                it.putExtra("choseType", 1);
                startActivityForResult(it, 12);
                break;
            case R.id.ll_OutShopID: //调出店铺
                Intent it1 = new Intent(this, Shop_List.class);
                it1.putExtra("choseType", 1);
                startActivityForResult(it1, 13);
                break;

            // Passes the current in-shop bean to GoodStock_List with choseType 2 and request code
            // 12348.
            case R.id.tv_add:
                Intent intent0 = new Intent(this, GoodStock_List.class);
                intent0.putExtra("ShopBean", shopBean_In);
                intent0.putExtra("choseType", 2);
                startActivityForResult(intent0, 12348);
                break;

            case R.id.btn_del:
                // Confirmation is asked only when mfg has items; with none, the tap does nothing.
                if(mfg.isHasItem()){
                    showSureDialog(new BaseInterface.DialogCallBack() {

                        @Override
                        public void callBack() {
                            mfg.deleteAllItem();
                        }
                    }, "", "是否删除该清单？");
                }
                break;
            case R.id.btn_sure:
                requestTransferIn();
                break;


            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 12348 && resultCode == Activity.RESULT_OK){
            // The picked goods arrive as a serialized ArrayList under the List extra and are
            // appended to mfg.
            ArrayList<B_GoodDocumentBean> list = (ArrayList<B_GoodDocumentBean>) data.getSerializableExtra("List");
            mfg.addItems(list);

        } else if(requestCode == FLAG_MOD && resultCode == Activity.RESULT_OK ){
            // ActionType defaults to 2, which modifies the line; 3 removes it from mfg, and other
            // values are ignored.
            int ActionType = data.getIntExtra("ActionType", 2);
            B_GoodDocumentBean bean = (B_GoodDocumentBean)data.getSerializableExtra("GoodDocumentBean");
            if(ActionType == 2){
                mfg.modItem(bean);
            }else if(ActionType == 3){
                mfg.deleteItem(bean);
            }

        }else if(requestCode == 13 && resultCode == Activity.RESULT_OK){
            // An out-shop whose SHOPID equals the current in-shop is rejected with a toast and the
            // previous out-shop is kept, so the two shops never match.
            B_ShopBean shopBean = (B_ShopBean) data.getSerializableExtra("ShopBean");
            if(shopBean_In != null && shopBean.SHOPID.equals(shopBean_In.SHOPID)){
                showToast("调出店铺不能与调入店铺相同！");
            }else{
                shopBean_Out = shopBean;
                tv_OutShopID.setText(shopBean_Out.SHOPNAME);
            }

        }else if(requestCode == 12 && resultCode == Activity.RESULT_OK){
            // Mirror of the out-shop check: an in-shop equal to the chosen out-shop is refused.
            B_ShopBean shopBean = (B_ShopBean) data.getSerializableExtra("ShopBean");
            if(shopBean_Out != null && shopBean.SHOPID.equals(shopBean_Out.SHOPID)){
                showToast("调入店铺不能与调出店铺相同！");
            }else{
                shopBean_In = shopBean;
                tv_InShopID.setText(shopBean_In.SHOPNAME);
            }

        }else if(requestCode == 12360 && resultCode == RESULT_OK) {
            // The scanner returns its decoded text under result, which is used as the lookup code.
            String scanResult = data.getExtras().getString("result");
            requestGoodDocument(scanResult);
        }
    }

    /**
     * Looks the code up among the goods of the chosen in-shop, which must be set first. An
     * unsuccessful reply is reported as no goods with that barcode, and a transport failure asks
     * to retry.
     */
    void requestGoodDocument(final String scanResult) {
        if(shopBean_In == null){
            showToast("请选择调入店铺！");
            return;
        }
        showProgress();
        app.mAsyncHttpServer.getGoodDocument(app.loginBean.CompanyID, shopBean_In.SHOPID, scanResult,
                new AsyncHandler(this) {

                    @Override
                    public void onSuccess(String message, String content, boolean isSuccess) {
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
     * Parses the list array into beans with Qty 1, copying only the keys present. Each bean is
     * assigned to item1 as soon as it is created, so after the loop the dialog shows the last
     * entry. JSON errors are only printed, and no dialog appears.
     */
    void responseGoodDocument(String content) {
        hideProgress();
        try {
            JSONObject _json = new JSONObject(content);
            JSONArray ja = _json.getJSONArray("list");
            if (ja.length() == 0) {
                showToast("未找到该商品！");
                return;
            }
            for (int i = 0; i < ja.length(); i++) {
                B_GoodDocumentBean item = new B_GoodDocumentBean();
                item1 = item;
                item.Qty = 1;
                JSONObject jo = ja.getJSONObject(i);
                if (jo.has("ID")) {
                    item.ID = jo.getString("ID");
                }
                if (jo.has("NAME")) {
                    item.NAME = jo.getString("NAME");
                }
                if (jo.has("BARCODE")) {
                    item.BARCODE = jo.getString("BARCODE");
                }
                if (jo.has("PURPRICE")) {
                    item.PURPRICE = (float) jo.getDouble("PURPRICE");
                }

                if (jo.has("STOCKQTY")) {
                    item.STOCKQTY =(float) jo.getDouble("STOCKQTY");
                }

                if (jo.has("STATUS")) {
                    item.STATUS = jo.getInt("STATUS");
                    // STATUS 0 counts as delisted: a toast is shown and the method returns before
                    // the dialog, although item1 already points at this entry.
                    if(item.STATUS == 0){
                        showToast("该商品已下架！");
                        return;
                    }
                }
                if (item1 == null) {
                    item1 = item;
                } else if (!item1.ID.equals(item.ID)) {
                }

            }
            showScanqcodesDialog();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * State shared by the scan parser, getItemSumMoney and the dialog buttons. It is replaced by
     * each parsed entry, and the buttons edit it in place before handing it to mfg.
     */
    B_GoodDocumentBean item1 = new B_GoodDocumentBean();

    /**
     * Combines item1's PURPRICE and Qty through ToolUtil.twoDoubleChengFa, passes the result to
     * ToolUtil.getDecimalValue with 2, and stores it in itemMoney before returning it.
     */
    public double getItemSumMoney() {
        itemMoney = 0.00f;
        if (item1 != null) {
            itemMoney = ToolUtil.twoDoubleChengFa(item1.PURPRICE, item1.Qty);
            itemMoney = ToolUtil.getDecimalValue(itemMoney, 2);
        }

        return itemMoney;
    }

    Dialog scanqcodesDialog = null;
    /**
     * Builds the edit dialog for item1, prefilling price in edt1 and quantity in edt2. The amount
     * line is computed once here and is not refreshed as the fields change. The dialog is kept in
     * scanqcodesDialog because the button listeners dismiss it through that field, and they only
     * run after it is assigned at the end.
     */
    void showScanqcodesDialog(){
        View layout = getLayoutInflater().inflate(R.layout.dialog_scanqcodesitems, null);
        ((TextView) layout.findViewById(R.id.tv_title)).setText(item1.NAME);
        ((TextView) layout.findViewById(R.id.tv_barcode)).setText("条码：" + item1.BARCODE);
        TextView tv_stockqty = (TextView) layout.findViewById(R.id.tv_stockqty);
        tv_stockqty.setText("库存：" + item1.STOCKQTY);
        ((TextView) layout.findViewById(R.id.tv_price)).setText("进价：");
        final EditText edt1 = (EditText) layout.findViewById(R.id.edt1);
        final EditText edt2 = (EditText) layout.findViewById(R.id.edt2);
        edt1.setText(item1.PURPRICE + "");
        edt1.setHint("进价");
        edt2.setText(item1.Qty+"");
        // Price input is limited to 8 characters; the quantity field has no such filter.
        edt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        final TextView tv_summoney = (TextView) layout.findViewById(R.id.tv_summoney);
        tv_summoney.setText("金额：" + getItemSumMoney());

        // Confirm and scan again. Both values must be positive, otherwise a toast is shown and the
        // dialog stays open. Valid values go into item1 and then to mfg.editItem, and the scanner
        // is restarted under 12360 so its result comes back to onActivityResult.
        layout.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInput(edt1);
                double modPurprice = getDoubleFromView(edt1);
                double modCount = getDoubleFromView(edt2);
                if (modPurprice <= 0) {
                    showToast("价格不能小于等于0！");
                    return;
                } else if (modCount <= 0) {
                    showToast("数量不能小于等于0！");
                    return;

                }
                // PURPRICE is a float, so the price is narrowed; Qty takes the double unchanged.
                item1.PURPRICE = (float) modPurprice;
                item1.Qty = modCount;
                mfg.editItem(item1);
                Intent intent = new Intent(getApplicationContext(), MipcaActivityCapture.class);
                startActivityForResult(intent, 12360);
                scanqcodesDialog.dismiss();
            }
        });
        // Confirm only: the same checks and write-back as btn1, but the dialog closes without
        // rescanning, and invalid input keeps it open.
        layout.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInput(edt1);
                double modPurprice = getDoubleFromView(edt1);
                double modCount = getDoubleFromView(edt2);
                if (modPurprice <= 0) {
                    showToast("价格不能为0!");
                } else if (modCount <= 0) {
                    showToast("数量不能为0!");
                }else {
                    item1.PURPRICE = (float) modPurprice;
                    item1.Qty = modCount;
                    mfg.editItem(item1);
                    scanqcodesDialog.dismiss();
                }
            }
        });
        // Cancel drops the edits; mfg is not touched and item1 keeps its parsed values.
        layout.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scanqcodesDialog.dismiss();
            }
        });

        scanqcodesDialog = new MyDialog(this, layout);
        // Back cannot dismiss the dialog, so only the three buttons close it.
        scanqcodesDialog.setCancelable(false);
        scanqcodesDialog.show();
    }

}
