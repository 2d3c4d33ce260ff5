/*
 * A reusable title bar that inflates a layout with a left button, a right button and a title text
 * into itself, then fills them from three custom XML attributes. Both buttons start hidden and
 * become visible only when text is set through the setBtnLeft or setBtnRight overloads, whether
 * from XML in the constructor or later from code. Callers attach click listeners or take the child
 * views through the getters after construction.
 */
package com.my.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import qr.codescan.R;

public class Head extends LinearLayout{

	Button btnLeft;
	Button btnRight;
	TextView tvTitle;

	public Head(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_head, this);

		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	
		
		// Hiding both buttons first means a button with no XML text stays hidden, since only the
		// setters make it visible.
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight.setVisibility(View.INVISIBLE);
		
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Head);

		int n = mTypedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = mTypedArray.getIndex(i);
			switch (attr) {
			case R.styleable.Head_textleftbtn:
				// getResourceId gives 0 when the attribute holds a literal string, so
				// textleftbtn="Back" takes the getString branch while a reference such as
				// @string/app_name is set by id.
				int rid = mTypedArray.getResourceId(R.styleable.Head_textleftbtn, 0);
				if (rid == 0) {
					setBtnLeft(mTypedArray.getString(R.styleable.Head_textleftbtn));
				} else {
					setBtnLeft(rid);
				}
				break;
			case R.styleable.Head_textrightbtn:
				int rid2 = mTypedArray.getResourceId(R.styleable.Head_textrightbtn, 0);
				if (rid2 == 0) {
					setBtnRight(mTypedArray.getString(R.styleable.Head_textrightbtn));
				} else {
					setBtnRight(rid2);
				}
				break;
			case R.styleable.Head_texttitle:
				int rid3 = mTypedArray.getResourceId(R.styleable.Head_texttitle, 0);
				if (rid3 == 0) {
					tvTitle.setText(mTypedArray.getString(R.styleable.Head_texttitle));
				} else {
					tvTitle.setText(rid3);
				}
				break;
			default:
				break;

			}
		}

		// The TypedArray is returned to the system here, so it must not be read after this line.
		mTypedArray.recycle();
	}

	public void setBtnBack(){
	}
	
	/**
	 * 设置左键返回键
	 * @param msg
	 */
	public void setBtnLeft(String msg) {
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText(msg);
	}
	
	/**
	 * 设置左键返回键
	 * @param msgId
	 */
	public void setBtnLeft(int msgId) {
		btnLeft.setText(msgId);
		btnLeft.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置右键功能键
	 * @param msg
	 */
	public void setBtnRight(String msg) {
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(msg);
	}
	
	/**
	 * 设置右键功能键
	 * @param msgId
	 */
	public void setBtnRight(int msgId) {
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(msgId);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	/**
	 * 设置标题
	 * @param titleId
	 */
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
	}
	
	/**
	 * 设置背景
	 * @param resId
	 */
	public void setBackground(int resId) {
		// Takes a resource id and delegates to setBackgroundResource, so it does not replace
		// View's setBackground that takes a Drawable.
		setBackgroundResource(resId);
	}
	
	/**
	 * 添加返回键监听
	 * @param retClick
	 */
	public void setBtnLeftListener(View.OnClickListener retClick) {
		if (null != btnLeft) {
			btnLeft.setOnClickListener(retClick);
		}
	}
	
	/**
	 * 添加功能键监听
	 * @param funcClick
	 */
	public void setBtnRigthListener(View.OnClickListener funcClick) {
		if (null != btnRight) {
			btnRight.setOnClickListener(funcClick);
		}
	}
	
	/**
	 * The getters return the live child views, so changes made through them, such as hiding a
	 * button again, show on screen directly.
	 */
	public Button getBtnLeft(){
		return btnLeft;
	}
	
	public Button getBtnRight(){
		return btnRight;
	}
	
	public TextView getTitle(){
		return tvTitle;
	}

}
