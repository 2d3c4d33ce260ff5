package andr.bean;

import java.io.Serializable;

/**
 * 员工 bean
 */
public class B_StaffBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "" 表示新增 */
	public String ID = "";
	public String CODE = "";
	public String NAME = "";
	/** "0" 或 "1" */
	public String SEX = "0";
	public String POSITION = "";
	public String MOBILENO = "";
	public String IDCARDNO = "";
	public String QQ = "";
	public String WEIXIN = "";
	public String ADDRESS = "";
	public String REMARK = "";
	public String SHOPID = "";
	public String SHOPNAME = "";
	/** 毫秒，0 表示未设置 */
	public long BIRTHDATE;
	public long INWORKDATE;
	public long OUTWORKDATE;
	/** true 为离职 */
	public boolean STATUS;

	/** 客户端多选标记 */
	public boolean check = false;
}
