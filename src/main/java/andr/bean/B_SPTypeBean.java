package andr.bean;

import java.io.Serializable;

/**
 * 商品类型 bean
 */
public class B_SPTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ID = "";
	public String PID = "";
	public String NAME = "";
	public String REMARK = "";
}
