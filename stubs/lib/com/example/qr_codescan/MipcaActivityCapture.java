// Stand-in for the camera barcode scanner (com.example.qr_codescan), which cannot run without a camera device: the code is typed in instead.
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for the barcode text and returns it as RESULT_OK with the extra "result" (String). Back
 * returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {

	private EditText edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("输入条码");
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		edt = new EditText(this);
		edt.setHint("条码");
		edt.setSingleLine(true);
		edt.setInputType(InputType.TYPE_CLASS_TEXT);
		edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				finishWithResult();
				return true;
			}
		});
		layout.addView(edt, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}

	private void finishWithResult() {
		String text = edt.getText().toString().trim();
		if (text.length() == 0) {
			edt.setError("请输入条码");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		Intent data = new Intent();
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
