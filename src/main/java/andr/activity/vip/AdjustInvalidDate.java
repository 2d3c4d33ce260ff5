/*
 * 有效期调整: sets a member card's expiry date. The member comes from the card picker (result 12349)
 * and shows its opening and expiry dates; btn_InvalidDate picks the new date, and the "确定" menu posts
 * dateAdjust and shows the expiry read back from the reply.
 */
package andr.activity.vip;

import andr.bean.HttpBean;
import andr.bean.V_HYInfoBean;
import andr.data.AsyncHandler;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdjustInvalidDate extends CardOpActivity {

	/**
	 * The new expiry; null until a date is picked.
	 */
	Calendar cValid;
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardOpView(R.layout.activity_v_adjust_invaliddate);
		pickIsHaveDate = -1;
	}

	@Override
	void showHYInfo(V_HYInfoBean b) {
		modeVIPInfo.setViewInfo2(b);
	}

	public void showDateDialog() {
		Calendar c = Calendar.getInstance();
		if (cValid != null) {
			c = cValid;
		} else if (mHYInfo != null && mHYInfo.INVALIDDATE > 0) {
			c.setTimeInMillis(mHYInfo.INVALIDDATE);
		}
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				cValid = Calendar.getInstance();
				cValid.set(year, monthOfYear, dayOfMonth);
				((Button) findViewById(R.id.btn_InvalidDate)).setText(fmt.format(new Date(cValid.getTimeInMillis())));
			}
		};
		new DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
	}

	@Override
	void submit() {
		if (cValid == null) {
			showToast("请选择有效期！");
			return;
		}
		showProgress();
		app.mAsyncHttpServer.dateAdjust(app.loginBean.CompanyID, mHYInfo.ID, cValid.getTimeInMillis() + "",
				new AsyncHandler(this) {
					@Override
					public void onSuccess(String message, String content, boolean isSuccess) {
						hideProgress();
						if (!isSuccess) {
							showToast(message);
							return;
						}
						mHYInfo.init(content);
						modeVIPInfo.setViewInfo2(mHYInfo);
						showToast("调整成功!");
					}

					@Override
					public void onFailure(HttpBean bean) {
						hideProgress();
						showToast("请求失败,请重试!");
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_InvalidDate) {// 有效期
			showDateDialog();
		} else {
			super.onClick(v);
		}
	}
}
