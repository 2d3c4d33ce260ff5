// Stand-in for the shop backend: sign-in and shop list.
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.ShopServer.Refusal;

class CoreHandlers {

	/** Company 000 (a 美容美发 trade) with user admin (empty password) and one shop, unpaid: its INVALIDDATE has passed. */
	static void seed(Store store) {
		Map<String, Object> company = store.insert("companies", "CODE", "000", "NAME", "体验商户");
		store.insert("users", "COMPANYID", company.get("ID"), "USERCODE", "admin", "USERNAME", "管理员",
				"PASSWORD", md5(""), "ISADMIN", true, "ISSTOP", false);
		addShop(store, company.get("ID"), "001", "总店");
		setUpCompany(store, company.get("ID"));
		// the modules a user may be granted (code and name) and what a shop may buy: a year's renewal
		for (String module : new String[] {
			"70101 商品单位", "70102 商品类型", "70103 礼品档案", "70104 会员类型", "70105 商品档案", "70106 会员档案", "70107 店铺档案",
			"70108 员工档案", "70109 厂商档案", "70110 会员充值优惠设定", "70201 会员开卡登记", "70202 会员充值", "70203 会员充次", "70204 会员续期",
			"70205 预约登记", "70207 兑换礼品", "70208 余额积分调整", "70209 有效期调整", "70210 会员挂失", "70211 会员补卡", "70212 修改密码",
			"70301 会员开卡统计", "70302 会员充值统计", "70303 会员消费统计", "70307 余额调整统计", "70310 充值排行榜", "70311 销售排行榜",
			"70312 消费排行榜", "70315 会员对账明细", "70317 员工业绩统计", "70318 会员对店铺影响", "70319 会员忠诚度分析", "70322 积分余额查询",
			"70325 销售大类分析", "70326 充值日报表", "70401 个人信息", "70402 用户权限", "70403 修改密码", "80101 采购进货", "80102 采购退货",
			"80103 消费结账", "80104 库存盘点", "80105 商品调出", "80106 商品调入", "80108 采购付款", "80202 库存查询", "80207 库存预警表",
			"80208 厂商对账", "80209 未动销商品表", "80210 经营综合日报", "80211 进销存对比表", "80212 营业款核对表", "80213 销售利润分析" }) {
			store.insert("modules", "FUNID", module.split(" ")[0], "MODULENAME", module.split(" ")[1]);
		}
		store.insert("products", "CODE", "P01", "NAME", "续费一年", "PRICE", 980.0, "TYPE", 0, "REMARK", "门店续费", "STATUS", true);
		for (String trade : new String[] { "服装鞋帽", "美容美发", "餐饮娱乐", "超市便利", "母婴用品", "其他行业" }) {
			store.insert("trades", "NAME", trade);
		}
		company.put("TRADEID", store.first("trades", r -> r.get("NAME").equals("美容美发")).get("ID"));
		// the address tree: provinces hang under "1", each with its cities and their districts
		String[][] tree = { { "广东省", "广州市", "天河区", "越秀区", "深圳市", "南山区", "福田区" },
				{ "浙江省", "杭州市", "西湖区", "上城区", "宁波市", "海曙区", "鄞州区" } };
		for (String[] prov : tree) {
			Object pid = store.insert("regions", "PID", "1", "NAME", prov[0]).get("ID");
			for (int c = 1; c < prov.length; c += 3) {
				Object cid = store.insert("regions", "PID", pid, "NAME", prov[c]).get("ID");
				store.insert("regions", "PID", cid, "NAME", prov[c + 1]);
				store.insert("regions", "PID", cid, "NAME", prov[c + 2]);
			}
		}
	}

	/** What a new company starts with: a cash account and the ways it pays, which a supplier payment picks from. */
	static void setUpCompany(Store store, Object companyId) {
		store.insert("accounts", "COMPANYID", companyId, "CODE", "001", "NAME", "现金", "FIRSTMONEY", 0.0, "FIRSTDATE", 0L);
		for (String mode : new String[] { "现金", "银行转账" }) {
			store.insert("paymodes", "COMPANYID", companyId, "PAYMODE", mode);
		}
	}

	static Map<String, Object> addShop(Store store, Object companyId, String code, String name) {
		Map<String, Object> shop = store.insert("shops", "COMPANYID", companyId, "CODE", code, "NAME", name,
				"INVALIDDATE", System.currentTimeMillis());
		shop.put("SHOPID", shop.get("ID"));
		shop.put("SHOPCODE", code);
		shop.put("SHOPNAME", name);
		return shop;
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> company(Store store, String code) throws Refusal {
		Map<String, Object> c = store.first("companies", r -> code != null && code.equals(r.get("CODE")));
		if (c == null) {
			throw new Refusal("商家代码不存在!");
		}
		return c;
	}

	CoreHandlers(ShopServer s) {
		Store store = s.store;
		// checkIP: the company is served here, so no other address is given
		s.on("20660801", p -> {
			company(store, p.get("authcode"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("OutIP", "");
			r.put("OutIsRefresh", 0);
			return r;
		});
		// login
		s.on("20660104", p -> {
			Map<String, Object> c = company(store, p.get("AuthCode"));
			Map<String, Object> u = store.first("users",
					r -> r.get("COMPANYID").equals(c.get("ID")) && r.get("USERCODE").equals(p.get("UserCode")));
			if (u == null || !String.valueOf(u.get("PASSWORD")).equalsIgnoreCase(p.get("Password"))) {
				throw new Refusal("用户名或密码错误!");
			}
			if (Boolean.TRUE.equals(u.get("ISSTOP"))) {
				throw new Refusal("该用户已停用!");
			}
			List<Map<String, Object>> shops = store.where("shops", r -> r.get("COMPANYID").equals(c.get("ID")));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("CompanyID", c.get("ID"));
			r.put("CompanyCode", c.get("CODE"));
			r.put("CompanyName", c.get("NAME"));
			r.put("ShopCount", shops.size());
			if (!shops.isEmpty()) {
				r.put("ShopID", shops.get(0).get("ID"));
				r.put("ShopCode", shops.get(0).get("CODE"));
				r.put("ShopName", shops.get(0).get("NAME"));
			}
			r.put("UserID", u.get("ID"));
			r.put("UserName", u.get("USERNAME"));
			r.put("IsAdmin", u.get("ISADMIN"));
			r.put("Broadcast", "");
			return r;
		});
		// getTradeList
		s.on("20640103", p -> Map.of("list", store.table("trades")));
		// getAddress: the regions under pid ("1" = the provinces)
		s.on("20610905", p -> Map.of("list", store.where("regions", r -> r.get("PID").equals(p.get("pid")))));
		// getShopList: the company's shops whose code or name holds the filter; for a user who is no
		// admin, only the shops granted to that user
		s.on("20610901", p -> {
			String f = p.getOrDefault("Filterstr", "");
			Map<String, Object> u = store.byId("users", p.getOrDefault("userid", ""));
			boolean all = u == null || Boolean.TRUE.equals(u.get("ISADMIN"));
			return ShopServer.page(store.where("shops", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& (String.valueOf(r.get("CODE")).contains(f) || String.valueOf(r.get("NAME")).contains(f))
					&& (all || store.first("usershops", g -> g.get("USERID").equals(u.get("ID")) && g.get("SHOPID").equals(r.get("ID"))) != null)),
					p.get("PN"));
		});
	}
}
