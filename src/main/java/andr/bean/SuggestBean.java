/*
 * Parses one page of suggestion records from a response. getList reads the paging totals into the
 * instance it is called on and builds one SuggestBean per array element through init.
 */
package andr.bean;

import andr.utils.ToolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String BILLID;
	public String TITLE;
	public long BILLDATE;
	public String STATUSTEXT;
	public String MODIFYERNAME;
	public int RN;
	
	
	
	/********附加属性 用于分页************/
	public int PN;//页码
	public int PageNumber;//总页数
	public int TotalNumber;//总记录数
	/*********************/
	
	public List<SuggestBean> getList(HttpBean bean){
		List<SuggestBean> list = new ArrayList<SuggestBean>();
		try {
			// When PageData is absent, optJSONObject yields null and the next call throws. The
			// exception is caught, so the caller gets an empty list and the paging fields keep
			// their old values.
			JSONObject json = new JSONObject(bean.content).optJSONObject("PageData");
			
			this.PN = json.optInt("PN", 1);
			this.PageNumber = json.optInt("PageNumber", 0);
			this.TotalNumber = json.optInt("TotalNumber", 0);
			
			JSONArray array = json.getJSONArray("DataArr");
			for(int i=0;i<array.length();i++){
				SuggestBean bb = new SuggestBean();
				// The boolean from init is ignored, so an element that fails to parse is still
				// added with null and zero fields.
				bb.init(array.getString(i));
				
				list.add(bb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public boolean init(String list){
		boolean rs = false;
		try {
			JSONObject json = new JSONObject(list);
			BILLID = json.optString("BILLID");
			TITLE = json.optString("TITLE");
			BILLDATE = json.optLong("BILLDATE");
			STATUSTEXT = json.optString("STATUSTEXT");
			MODIFYERNAME = json.optString("MODIFYERNAME");
			
			RN = json.optInt("RN");

			rs = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	public String getBillDate(){
		return ToolUtil.LongDateTOString(BILLDATE, null);
	}
}
