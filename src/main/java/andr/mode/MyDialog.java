package andr.mode;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selmero.invoicing.R;

/**
 * 以给定 View 为内容、使用 MyDialog 样式的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View contentView) {
		super(context, R.style.MyDialog);
		setContentView(contentView);
	}
}
