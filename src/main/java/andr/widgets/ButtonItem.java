/*
 * A compound row view that inflates widget_button_item and fills its two TextViews and two
 * ImageViews from ButtonItem XML attributes. Before the attributes are read, the second text and
 * the left image are hidden; the attribute loop and the public setters then show or hide parts.
 * Setting text or an image through most setters also makes that part visible.
 */
package andr.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.invoicing.R;

public class ButtonItem extends LinearLayout {

	TextView text1;
	TextView text2;
	ImageView img_left;
	ImageView img_right;

	public ButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_button_item, this);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_right = (ImageView) findViewById(R.id.img_right);
		// Hidden first so that only a visible flag, a text attribute or an image attribute brings
		// them back.
		text2.setVisibility(View.GONE);
		img_left.setVisibility(View.GONE);
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.ButtonItem);

		// Only attributes actually written in the XML are visited, so the getBoolean defaults
		// below are never used in practice. A text attribute and its visible flag both set
		// visibility, so the one handled later wins.
		int indexCount = tArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int index = tArray.getIndex(i);
			switch (index) {
			case R.styleable.ButtonItem_android_background:
				int bg = tArray.getResourceId(
						R.styleable.ButtonItem_android_background, 0);
				if (bg != 0)
					setBackgroundResource(bg);
				break;
			case R.styleable.ButtonItem_visible1:
				boolean v1 = tArray.getBoolean(
						R.styleable.ButtonItem_visible1, true);
				text1.setVisibility(v1 ? View.VISIBLE : View.GONE);
				break;
			case R.styleable.ButtonItem_visible2:
				boolean v2 = tArray.getBoolean(
						R.styleable.ButtonItem_visible2, false);
				text2.setVisibility(v2 ? View.VISIBLE : View.GONE);
				break;
			case R.styleable.ButtonItem_textId1:
				int txt1 = tArray.getResourceId(
						R.styleable.ButtonItem_textId1, 0);
				// A resource id of 0 means the attribute held a literal string, so the string
				// itself is used; a literal sets text1 visible, while a string resource leaves its
				// visibility unchanged.
				if (txt1 == 0)
					setText1(tArray.getString(R.styleable.ButtonItem_textId1));
				else
					setText1(txt1);
				break;
			case R.styleable.ButtonItem_textId2:
				int txt2 = tArray.getResourceId(
						R.styleable.ButtonItem_textId2, 0);
				if (txt2 == 0)
					setText2(tArray.getString(R.styleable.ButtonItem_textId2));
				else
					setText2(txt2);
				break;
			case R.styleable.ButtonItem_textColor1:
				int cl1 = tArray.getResourceId(
						R.styleable.ButtonItem_textColor1, 0);
				// Only color resource references are applied; a literal color value yields id 0
				// and is ignored.
				if (cl1 != 0)
					text1.setTextColor(getResources().getColor(cl1));
				break;
			case R.styleable.ButtonItem_textColor2:
				int cl2 = tArray.getResourceId(
						R.styleable.ButtonItem_textColor2, 0);
				if (cl2 != 0)
					text2.setTextColor(getResources().getColor(cl2));
				// An image attribute both sets the drawable and makes that image visible, so
				// imgLeftId alone shows the left image.
				break;
			case R.styleable.ButtonItem_imgLeftId:
				int img1 = tArray.getResourceId(
						R.styleable.ButtonItem_imgLeftId, 0);
				if (img1 != 0)
					setImg(img_left, img1);
				break;
			case R.styleable.ButtonItem_imgRightId:
				int img2 = tArray.getResourceId(
						R.styleable.ButtonItem_imgRightId, 0);
				if (img2 != 0)
					setImg(img_right, img2);
				break;
			case R.styleable.ButtonItem_visibleLeft:
				boolean vl = tArray.getBoolean(
						R.styleable.ButtonItem_visibleLeft, false);
				img_left.setVisibility(vl ? View.VISIBLE : View.GONE);
				break;
			case R.styleable.ButtonItem_visibleRight:
				boolean vr = tArray.getBoolean(
						R.styleable.ButtonItem_visibleRight, true);
				img_right.setVisibility(vr ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
		tArray.recycle();
	}

	public void setText1(String str) {
		text1.setText(str);
		text1.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the String overload and both setText2 overloads, this does not change visibility.
	 */
	public void setText1(int strId) {
		text1.setText(strId);
	}

	public void setText2(String str) {
		text2.setVisibility(View.VISIBLE);
		text2.setText(str);
	}

	public void setText2(int strId) {
		text2.setText(strId);
		text2.setVisibility(View.VISIBLE);
	}

	public void setImg(ImageView img, int id) {
		img.setImageResource(id);
		img.setVisibility(View.VISIBLE);
	}
}
