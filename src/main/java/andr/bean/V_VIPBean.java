/*
 * Carries a member's identity, discount, points, encrypted content and validity status as plain
 * public fields with no behavior.
 */
package andr.bean;

import java.io.Serializable;

public class V_VIPBean implements Serializable {

	private static final long serialVersionUID = 4741759596947831385L;
	public String VipID;	// 会员ID
	public String VipName;	// 会员名称
	public float Discount;	// 折扣率
	public float Integral;	// 积分
	
	public String encryptVIP;//加密后内容
	
	public int DateStatus;//-1过期，0失效；1有效
	public String DateStatusText;//有效期文本
}
