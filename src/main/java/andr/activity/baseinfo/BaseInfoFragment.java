/*
 * Serves as a menu screen: it inflates one layout, sends taps on six buttons through a single
 * onClick, and opens the matching list activity for each one.
 */
package andr.activity.baseinfo;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selmero.invoicing.R;

public class BaseInfoFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baseinfo, container,
				false);
		// The root view gets this listener too; its id matches no case in onClick, so taps on it
		// fall to default and do nothing.
		view.setOnClickListener(this);
		view.findViewById(R.id.btn_b1).setOnClickListener(this);
		view.findViewById(R.id.btn_b2).setOnClickListener(this);
		view.findViewById(R.id.btn_b3).setOnClickListener(this);
		view.findViewById(R.id.btn_b4).setOnClickListener(this);
		view.findViewById(R.id.btn_b5).setOnClickListener(this);
		view.findViewById(R.id.btn_b6).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// These intents carry no extras and ask for no result, unlike GoodDocument_List, which
		// opens the same category and supplier lists with "isChose" or "choseType" and a request
		// code.
		switch (v.getId()) {
		case R.id.btn_b1:// 商品档案
			startActivity(new Intent(getActivity(), GoodDocument_List.class));
			break;
		case R.id.btn_b2:// 商品单位
			startActivity(new Intent(getActivity(), SPUnit_List.class));
			break;
		case R.id.btn_b3:// 商品分类
			startActivity(new Intent(getActivity(), SPTypeLevel1_List.class));
			break;
		case R.id.btn_b4:// 店铺
			startActivity(new Intent(getActivity(), Shop_List.class));
			break;	
		case R.id.btn_b5:// 供应商
			startActivity(new Intent(getActivity(), Supplier_List.class));
			break;
		case R.id.btn_b6:// 员工
			startActivity(new Intent(getActivity(), StaffFile_List.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Uses getActivity() as the context, so call it only while the fragment is attached; a
	 * detached fragment gets null there.
	 */
	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

}
