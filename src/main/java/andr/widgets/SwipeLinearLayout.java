/*
 * A vertical list container that moves one shared delete button into the ll_del slot of a chosen
 * item. Clicking the button passes that item to the registered listener and then empties the slot
 * of currentItemView. hideDeleteBtn reads the public currentItemView field, not the argument given
 * to showDeleteBtn, so callers must set that field.
 */
package andr.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmero.invoicing.R;

public class SwipeLinearLayout extends LinearLayout {
	private static final String TAG = "SwipeLinearLayout";
	private int touchSlop;
	private int xDown;
	private int yDown;
	private int xMove;
	private int yMove;
	private boolean isSliding;
	private LayoutInflater mInflater;
	private Button mDelBtn;
	public  View currentItemView;
	private DelButtonClickListener mListener;
	public SwipeLinearLayout(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		setOrientation(LinearLayout.VERTICAL);//设置view垂直显示
		mInflater = LayoutInflater.from(context);
		//获取touchSlop值
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		System.out.println("touchSlop："+touchSlop);
		// Inflated with no parent, so the same button can be attached to whichever item is shown.
		mDelBtn = (Button)mInflater.inflate(R.layout.delete_btn, null);
	}

	/***
	 * 显示视图
	 * @param currentItemView 当前被触发显示状态的View
	 */
	public void showDeleteBtn(final View currentItemView){
		// The parameter shadows the public field of the same name.
		if (currentItemView != null){
			LinearLayout ll_del = (LinearLayout) currentItemView.findViewById(R.id.ll_del);
			// Attaches only when the slot is empty, so repeated calls do not add the button twice.
			if(ll_del.getChildCount()<=0){
				System.out.println("显示showDeleteBtn");
				// A view can have only one parent, and addView would throw IllegalStateException
				// if the button were still attached to an earlier item.
				if (mDelBtn.getParent() != null) {
					((ViewGroup) mDelBtn.getParent()).removeView(mDelBtn);
				}
				ll_del.addView(mDelBtn);
				mDelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.clickHappend(currentItemView);
							hideDeleteBtn();
						}
					}
				});
			}
		}
	}
	/***
	 * 隐藏ll_del中的View
	 */
	public boolean hideDeleteBtn(){
		// Returns true only when it removed a shown button, so callers can treat the touch as
		// consumed.
		if(currentItemView != null){
			LinearLayout ll_del = (LinearLayout) currentItemView.findViewById(R.id.ll_del);
			// 如果移除被触发显示的控件，则传递事件
			if(ll_del.getChildCount()>0){
				ll_del.removeAllViews();
				// 事件拦截
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the shared button; a button already placed in an item stays there.
	 */
	public void setmDelBtn(Button mDelBtn) {
		this.mDelBtn = mDelBtn;
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		this.mListener = listener;
	}

	public interface DelButtonClickListener {
		void clickHappend(View v);
	}
}
