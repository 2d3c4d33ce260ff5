/*
 * Id and name pair shown as one row of a dialog list, with ISCHECK marking the chosen row.
 */
package andr.bean;

import java.io.Serializable;

/**
 * 对话框列表实体bean
 */
public class DialogItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ID = "";
	public String NAME = "";
	public boolean ISCHECK = false;// 用于单选,是否选中 true:选中, false:没选中

}
