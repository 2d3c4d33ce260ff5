package andr.bean;

import java.io.Serializable;

/**
 * 用户账号 bean (getUserList)
 */
public class AccountBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String USERID = "";
	public String USERCODE = "";
	public String USERNAME = "";
	public boolean ISADMIN;

	/** 客户端多选标记 */
	public boolean check = false;
}
