package andr.bean;

import java.io.Serializable;

/**
 * 商品单位 bean
 */
public class B_SPUnitBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "" 表示新增 */
	public String ID = "";
	public String NAME = "";
	public String REMARK = "";
}
