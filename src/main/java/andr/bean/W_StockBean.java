/*
 * Pairs a stock room's name and code as plain public fields.
 */
package andr.bean;

import java.io.Serializable;

public class W_StockBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String StockName;	//库房名称
	public String StockCode;	//库房编号
}
