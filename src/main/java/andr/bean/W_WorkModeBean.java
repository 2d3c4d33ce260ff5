/*
 * Holds one goods line of a stock operation bill, with its quantities and prices, filled from a
 * JSON object by init.
 */
package andr.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class W_WorkModeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String ID = "";	// ID
	public String BILLID = "";	// 操作单据ID
	public String GOODSID = "";	// 商品Id(W_Goods)
	public String GOODSCODE = "";	// 商品编号
	public String GOODSNAME = "";	// 商品名称
	public String GOODSTYPE = "";	// 商品类别
	public String GOODSUNIT = "";	// 商品单位
	public long PRODUCEDATE;	// 生产日期
	public double QTY;	// 期初库存
	public double OLDQTY;	// 废弃产品
	public double NEWQTY;	// 新增库存
	public double DIFFQTY;	// 差异数量
	public double PRICE;	// 单价
	public double UNITPRICE;	// 批发价
	public double COSTPRICE;	// 成本价
	public String REMARK = "";	// 备注
	
	/*****附加字段****/
	public boolean check = false;
	
	public void init(String list) {
		try {
			JSONObject json = new JSONObject(list);
			// 基本资料
			ID = json.optString("ID");	
			BILLID = json.optString("BILLID");	
			GOODSID = json.optString("GOODSID");	
			GOODSCODE = json.optString("GOODSCODE");	
			GOODSNAME = json.optString("GOODSNAME");	
			GOODSTYPE = json.optString("GOODSTYPE");	
			GOODSUNIT = json.optString("GOODSUNIT");

			PRODUCEDATE = json.optLong("PRODUCEDATE");

			REMARK = json.optString("REMARK");

			/*********** 库存信息 ***************/
			QTY = json.optDouble("QTY");// 初始库存
			// QTY, OLDQTY, NEWQTY and DIFFQTY are read without a default. For a missing or
			// non-numeric value, org.json's optDouble yields NaN, unlike the prices below, which
			// fall back to 0.
			OLDQTY = json.optDouble("OLDQTY");// 废弃产品
			NEWQTY = json.optDouble("NEWQTY");// 新增库存
			DIFFQTY = json.optDouble("DIFFQTY");// 差异数量
			/*****************************************/

			PRICE  = json.optDouble("PRICE",0);
			UNITPRICE = json.optDouble("UNITPRICE",0);
			// For example, PRICE 12 with COSTPRICE 8 ends as 8, while with COSTPRICE 0 or missing
			// it stays 12. A missing PRICE with a nonzero COSTPRICE still gets the cost price.
			COSTPRICE = json.optDouble("COSTPRICE",0);
			// 有成本价时以成本价为单价
			if(COSTPRICE != 0)
				PRICE = COSTPRICE;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
