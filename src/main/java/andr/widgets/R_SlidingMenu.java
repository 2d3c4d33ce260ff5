package andr.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a content pane and a menu pane on its right; showMenu() toggles the menu pane over the
 * content.
 */
public class R_SlidingMenu extends FrameLayout {
	private View mMenu;
	private boolean isShow;

	public R_SlidingMenu(Context context)
	{
		super(context);
	}

	public void setContent(View content)
	{
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu)
	{
		mMenu = menu;
		addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		menu.setVisibility(View.GONE);
	}

	/** Opens the menu pane when closed, closes it when open. */
	public void showMenu()
	{
		isShow = !isShow;
		mMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public boolean isShowMenu()
	{
		return isShow;
	}
}
