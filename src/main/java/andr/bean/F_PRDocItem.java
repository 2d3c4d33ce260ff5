/*
 * One detail line of an income or expense document, filled by init from the text of a JSON object.
 */
package andr.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class F_PRDocItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean check = false;// 客户端多选 1选择, 0没选
	
	public String ID = "";
	public String BILLID = "";
	public String ITEMID = "";
	public String ITEMCODE = "";
	public String ITEMNAME = "";
	public double MONEY;
	public String REMARK = "";
	
	/**
	 * A missing string key becomes "", and a missing MONEY becomes NaN through optDouble. If str
	 * is not valid JSON, the error is printed and every field keeps its old value.
	 */
	public void init(String str) {

		try {
			JSONObject jo = new JSONObject(str);
			ID = jo.optString("ID");
			BILLID = jo.optString("BILLID");
			ITEMID = jo.optString("ITEMID");
			ITEMCODE = jo.optString("ITEMCODE");
			ITEMNAME = jo.optString("ITEMNAME");
			MONEY = jo.optDouble("MONEY");
			REMARK = jo.optString("REMARK");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
