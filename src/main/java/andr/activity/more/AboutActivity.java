package andr.activity.more;

import andr.activity.BaseActivity;
import andr.utils.ToolUtil;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.selmero.invoicing.R;

/** 关于我们：应用名称和版本号 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.tv_Name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tv_Version)).setText("版本号：" + ToolUtil.getVersionText(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
