/*
 * Supplier record kept on the client, with toParamsMap turning the editable subset of its public
 * upper-case fields into form parameters for a request.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 供应商信息实体bean
 */
public class B_SupplierBean implements Serializable{

	public static final long serialVersionUID = -5717062931298082581L;
	public String  ID 			= "";
	public String  CODE 		= "";
	public String  NAME 		= "";
	public String  LINKER 		= "";
	public String  LINKERPHONENO= "";
	public String  PHONENO 		= "";
	public String  FAX 			= "";
	public String  TEL 			= "";
	public String  EMAIL 		= "";
	public String  QQ 			= "";
	public String  WEIXIN 		= "";
	public String  ADDRESS 		= "";
	public boolean ISSTOP;
	public String  REMARK 		= "";
	public long    MODIFYTIME; 
	public String  MODIFYER;
	public long    WRITETIME;
	public String  WRITER;
	public String  VERSION;
	public int     RN;
	public String  KINDID;
	public String  COMPANYID;
	
	/**
	 * Selection flag for client multi-select lists; toParamsMap never sends it.
	 */
	public boolean check		= false;// 客户端多选 1选择, 0没选
	
	/**
	 * Builds a new map on each call with 14 keys in capitalised spelling. ISSTOP goes as the text
	 * "true" or "false". The MODIFY*, WRITE*, VERSION, RN, KINDID and COMPANYID fields are left
	 * out.
	 */
	public HashMap<String,String> toParamsMap(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("Id", 				ID); 
		map.put("Code",				CODE);
		map.put("Name",				NAME);
		map.put("Linker",			LINKER);
		map.put("Linkerphoneno",	LINKERPHONENO); 
		map.put("Address",			ADDRESS);
		map.put("Tel",				TEL);
		map.put("Fax",				FAX);
		map.put("Phoneno",			PHONENO); 
		map.put("Email",			EMAIL); 
		map.put("Qq",				QQ); 
		map.put("Weixin",			WEIXIN); 
		map.put("Remark",			REMARK); 
		map.put("Isstop",			""+ISSTOP); 
		return map;
	}
}
