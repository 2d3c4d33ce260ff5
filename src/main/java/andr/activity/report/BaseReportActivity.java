/*
 * Gives report screens three shared helpers: a dialog that asks whether to open details and calls
 * back on confirm, a date picker that reads and rewrites a TextView's date text, and a check that
 * turns begin and end date texts into a millisecond range. It keeps no state of its own;
 * subclasses call these from their own views.
 */
package andr.activity.report;

import andr.activity.BaseActivity;
import andr.activity.BaseInterface;
import andr.utils.ToolUtil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selmero.invoicing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**********
 * 公共父类
 */
public abstract class BaseReportActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 //查看明细
	public void showDetailDialog(final BaseInterface.AlertDialogCallBack cBack)
	{
		new AlertDialog.Builder(this)
		.setTitle("提示").setIcon(R.drawable.icon_tishi).setMessage("是否查看明细？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cBack.gotoDetailActivity();
			}
		}).setNegativeButton("返回", null).create().show();
	}


	
	//选择日期
	public void ShowDatePickerDialog(String title, TextView tv){
		// The picker opens on the date already shown in the TextView, parsed by
		// ToolUtil.StringTOCalendar.
		Calendar c = ToolUtil.StringTOCalendar(tv.getText().toString(), "");
		DatePickerDialog dialog = new DatePickerDialog(this
				,new MyDateListener(tv), c.get(Calendar.YEAR)
											, c.get(Calendar.MONTH)
											, c.get(Calendar.DAY_OF_MONTH));
		//添加标题
		dialog.setTitle(title);
		dialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	public class MyDateListener implements DatePickerDialog.OnDateSetListener {
        /**
         * Cleared to epoch 0 in the constructor, so only year, month and day are ever set and the
         * other fields stay fixed.
         */
        Calendar tmp=Calendar.getInstance();
        private SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");//设置显示格式
        TextView date_tv;
        public MyDateListener(TextView date_tv) {
        	tmp.setTimeInMillis(0);
        	this.date_tv=date_tv;
        }

		@Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			tmp.set(Calendar.YEAR, year);
			//月份值=实际月份-1
			tmp.set(Calendar.MONTH, monthOfYear);
			tmp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// Writes back as yyyy-MM-dd; for example, a monthOfYear of 0 formats as month 01.
			date_tv.setText(dateFmt.format(tmp.getTime()));
        }
	}
	
	//初始化 判断日期的 正确性
	public long[] isCorrectInitDate(TextView BeginDate_tv,TextView EndDate_tv)
	{
		// Returns null when the begin date is not before the end date, otherwise {begin, end} in
		// milliseconds, so callers must test for null.
		long[] zoomTime=new long[2];
		long b=ToolUtil.StringTOLongDate(BeginDate_tv.getText().toString(), 0);//起始日期
		long e=ToolUtil.StringTOLongDate(EndDate_tv.getText().toString(),1);	//截止日期
		if(b >= e){
			zoomTime=null;
		}else{
			zoomTime[0]=b;
			zoomTime[1]=e;
		}
		return zoomTime;
	}
	
}
