/*
 * Serializable record of one bill: id, date text, input user, quantity and a check flag, with no
 * behaviour.
 */
package andr.bean;

import java.io.Serializable;

public class BillBean implements Serializable{

	private static final long serialVersionUID = 1895100786563365038L;

	public String BillID;
	public String BillDate;
	public String finputuser;
	public int Qty;
	public boolean IsCheck;
}
