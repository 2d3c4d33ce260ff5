/*
 * Base fragment that stores its host activity and an ACache for it in onCreate, then offers
 * helpers for a spinner progress dialog, short toasts and opening another activity. The helpers
 * all use mActivity, so they should only be called after onCreate has run; before that it is still
 * null.
 */
package andr.activity;

import andr.utils.ACache;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class BaseFragment extends Fragment {

	public Activity mActivity;
	public ProgressDialog mPb;
	public ACache mCache;

	public BaseFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("Fragment-->onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Fragment-->onCreate");
		// Everything below depends on these two fields being set here.
		mActivity = this.getActivity();
		mCache = ACache.get(mActivity);
	}

	public void showProgress() {
		// Each call builds a new dialog and replaces mPb, so hideProgress only dismisses the most
		// recent one.
		mPb = new ProgressDialog(mActivity);
		mPb.setMessage("请稍等...");
		mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPb.setCanceledOnTouchOutside(false);
		mPb.show();
	}

	public void showProgress(String msg) {
		mPb = new ProgressDialog(mActivity);
		mPb.setMessage(msg);
		mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPb.setCanceledOnTouchOutside(false);
		mPb.show();
	}

	/**
	 * Calling this with no dialog shown yet is harmless because of the null check.
	 */
	public void hideProgress() {
		if (mPb != null) {
			mPb.hide();
			mPb.dismiss();
		}
	}

	public void showToast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}

	public void gotoActivity(Class<? extends Activity> c) {
		Intent intent = new Intent(mActivity, c);
		startActivity(intent);
	}
}
