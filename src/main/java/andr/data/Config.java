package andr.data;

public class Config {

	public String ClientCode;// 客户代码
	public String ClientName;// 客户名称

	public String UserCode;// 店员账号
	public String UserName;// 店员姓名

	public String Password;//密码

	/**
	 * Starts false, so auto login only happens once something sets it.
	 */
	public boolean isAutoLogin = false;
	
}
