/*
 * Adds or edits one product unit (name and remark) on the server. The record to edit arrives as
 * the "SPUnitBean" extra. Without that extra, a blank bean is created and the screen works in add
 * mode. The Save menu item and the delete button drive the server calls. A successful save or
 * delete ends the screen with RESULT_OK.
 */
package andr.activity.baseinfo;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.bean.B_SPUnitBean;
import andr.bean.HttpBean;
import andr.data.AsyncHandler;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

/**
 * 商品单位-增改
 */
public class SPUnit_Edit extends BaseActivity implements View.OnClickListener {
    /**
     * Receives the edited NAME and REMARK and supplies the ID that decides between the add and
     * alter requests.
     */
    B_SPUnitBean unitBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_spunit_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        unitBean = (B_SPUnitBean) getIntent().getSerializableExtra("SPUnitBean");
        // With a bean, the fields are prefilled and delete stays available. Without one, a fresh
        // bean is used and the delete button is hidden, since there is nothing to delete yet.
        if (unitBean != null) {
            ((EditText) findViewById(R.id.edt_Name)).setText(unitBean.NAME);
            ((EditText) findViewById(R.id.edt_Content)).setText(unitBean.REMARK);
        } else {
            unitBean = new B_SPUnitBean();
            findViewById(R.id.btn_del).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is always shown on the action bar and is matched by R.id.menu_0 in
        // onOptionsItemSelected.
        menu.add(0, R.id.menu_0, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_0) {
            updateSPUnit();
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                // Deletion runs only after the user confirms in the dialog.
                showSureDialog(new BaseInterface.DialogCallBack() {
                    @Override
                    public void callBack() {
                        deleteSPUnit();
                    }
                }, "", "是否删除该单位名称？");
                break;
        }
    }

    /**
     * Copies the field texts into unitBean before validating, so a rejected save still leaves the
     * bean holding the typed values.
     */
    void updateSPUnit() {
        unitBean.NAME = getTextFromEditText(R.id.edt_Name);
        unitBean.REMARK = getTextFromEditText(R.id.edt_Content);
        // Only an empty name is rejected here, and no request is sent in that case.
        if (unitBean.NAME.equals("")) {
            showToast("商品单位不能空！");
            return;
        }
        showProgress();
        // An empty ID selects the add request. Any other ID selects alter for that ID. Both send
        // the company and user IDs from the login bean.
        if (unitBean.ID.equals("")) {
            app.mAsyncHttpServer.addSPUnit(app.loginBean.CompanyID, unitBean.NAME, unitBean.REMARK, app.loginBean.UserID, new AsyncHandler(this) {
                @Override
                public void onSuccess(String message, String content, boolean isSuccess) {
                    hideProgress();
                    if (isSuccess) {
                        showToast("新增成功！");
                        // RESULT_OK tells the caller to reload. SPUnit_List does this for request
                        // code 12346. The keyboard is hidden before finishing so it does not stay
                        // over the previous screen.
                        setResult(RESULT_OK);
                        hideSoftInputFromWindow(SPUnit_Edit.this);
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
        } else {
            app.mAsyncHttpServer.alterSPUnit(app.loginBean.CompanyID, unitBean.ID, unitBean.NAME, unitBean.REMARK, app.loginBean.UserID, new AsyncHandler(this) {
                @Override
                public void onSuccess(String message, String content, boolean isSuccess) {
                    hideProgress();
                    if (isSuccess) {
                        showToast("修改成功！");
                        setResult(RESULT_OK);
                        hideSoftInputFromWindow(SPUnit_Edit.this);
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
    }

    /**
     * Deletes by unitBean.ID, so it is only reachable when an existing bean was passed in, because
     * the button is hidden otherwise.
     */
    void deleteSPUnit() {
        showProgress();
        app.mAsyncHttpServer.deleteSPUnit(app.loginBean.CompanyID, unitBean.ID, new AsyncHandler(this) {
            @Override
            public void onSuccess(String message, String content, boolean isSuccess) {
                hideProgress();
                if (isSuccess) {
                    showToast("删除成功！");
                    setResult(RESULT_OK);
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
}
