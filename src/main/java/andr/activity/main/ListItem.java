/*
 * Plain data record for one menu entry, filled by the constructors and read by KCFragment to build
 * the menu and handle taps.
 */
package andr.activity.main;

/**
 * 
 * 列表项，即目录条目
 *
 */
public class ListItem 
{
	public String title;
	/**
	 * Class name of the activity to open; null makes the entry a header that only toggles its
	 * children.
	 */
	public String target;
	
	/**
	 * 为"flag1"时，展开该节点后会滚动显示其子节点
	 */
	public String flag = null;
	
	/**
	 * 0: 父节点
	 * 1: 子节点
	 */
	public int level;
	
	/**
	 * 图标，子节点没有图标
	 */
	public int img;
	
	/**
	 * 节点权限码
	 */
	public int code = 0;
	
	/**
	 * Leaves code at 0 and flag at null; KCFragment uses this form for group headers.
	 */
	public ListItem(String title, int img, int level, String target)
	{
		this.title = title;
		this.target = target;
		this.level = level;
		this.img = img;
	}
	
	public ListItem(String title, int img, int level, String target,int code)
	{
		this.title = title;
		this.target = target;
		this.level = level;
		this.img = img;
		this.code = code;
	}
	
	public ListItem(String title, int img, int level, String target,String flag)
	{
		this.title = title;
		this.target = target;
		this.level = level;
		this.img = img;
		this.flag = flag;
	}
	
	public ListItem(String title, int img, int level, String target,String flag,int code)
	{
		this.title = title;
		this.target = target;
		this.level = level;
		this.img = img;
		this.flag = flag;
		this.code = code;
	}
}
