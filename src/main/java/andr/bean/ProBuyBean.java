/*
 * Purchase or recharge request. initBean fills in the product, setDefaultShop or setShop chooses
 * the shop, and toParamsMap sends a common set of fields plus extra ones that depend on type.
 * Several fields, such as paytypeid, creater, OutId, billdate, Price and productRemark, are held
 * here but not sent by toParamsMap.
 */
package andr.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 购买/充值 bean
 */
public class ProBuyBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String Companyid="";
	public String productid="";
	public String productName="";
	public int type;
	public int qty;
	public double money;
	public String productRemark="";
	public String shopid="";
	public String shopName="";
	public String remark="";
	public String paytypeid="199";
	public String linker="";
	public String linkphone="";
	public String address="";
	public String userid="";
	public String creater="APP端";
	public String OutId="";
	public long billdate;
	public double Price;
	
	/**
	 * @param Type 0=物品商城，1=充值，2=物流商城
	 */
	public void initBean(String ProId,String ProName,int Type,double Price){
		// Starts with quantity 1, so money equals Price; changing qty later does not change money.
		this.productid=ProId;
		this.productName=ProName;
		this.type=Type;
		this.Price=Price;
		this.qty=1;
		this.money=Price;
	}
	
	/**
	 * 充值
	 */
	public void setDefaultShop(B_ShopBean ShopInfo){
		// Copies only the ID and NAME of the given shop.
		this.shopid=ShopInfo.ID;
		this.shopName=ShopInfo.NAME;
	}
	
	public void setShop(String shopid,String shopName){
		this.shopid=shopid;
		this.shopName=shopName;
	}
	
	
	public void  setProductRemark(String productRemark){
		this.productRemark=productRemark;
	}
	
	public HashMap<String,String> toParamsMap(){
		// Builds 8 common keys for any type. Type 0 adds shopid (9 keys), type 2 adds linker,
		// linkphone and address (11 keys), and type 1 or any other value adds nothing. qty and
		// money go as text, so a price of 9.9 sends "9.9".
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("Companyid", Companyid);
		map.put("productid", productid);
		map.put("productName", productName);
		map.put("type", type+"");
		map.put("qty", qty+"");
		map.put("money", money+"");
		map.put("remark", remark);
		
		if(type==0){
			map.put("shopid", shopid);
		}else if(type==2){
			map.put("linker", linker);
			map.put("linkphone", linkphone);
			map.put("address", address);
		}
		
		map.put("userid", userid);
		return map;
	}
	
	
	
}
