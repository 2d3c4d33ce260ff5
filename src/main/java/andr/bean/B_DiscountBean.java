package andr.bean;

import java.io.Serializable;

/**
 * 会员充值优惠 bean
 */
public class B_DiscountBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "" 表示新增 */
	public String BILLID = "";
	public String BILLNO = "";
	public String NAME = "";
	public String LEVELID = "";
	public String LEVELNAME = "";
	public String SHOPID = "";
	public String SHOPNAME = "";
	public String REMARK = "";
	public double ADDMONEY;
	public double GIFTMONEY;
	/** 毫秒，0 表示未设置 */
	public long BEGINDATE;
	public long ENDDATE;
}
