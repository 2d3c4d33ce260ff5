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

	/** Company 000 with user admin (empty password) and one shop, unpaid: its INVALIDDATE has passed. */
	static void seed(Store store) {
		Map<String, Object> company = store.insert("companies", "CODE", "000", "NAME", "体验商户");
		store.insert("users", "COMPANYID", company.get("ID"), "USERCODE", "admin", "USERNAME", "管理员",
				"PASSWORD", md5(""), "ISADMIN", true, "ISSTOP", false);
		addShop(store, company.get("ID"), "001", "总店");
		for (String trade : new String[] { "服装鞋帽", "美容美发", "餐饮娱乐", "超市便利", "母婴用品", "其他行业" }) {
			store.insert("trades", "NAME", trade);
		}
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
		// getShopList: the company's shops whose code or name holds the filter
		s.on("20610901", p -> {
			String f = p.getOrDefault("Filterstr", "");
			return ShopServer.page(store.where("shops", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& (String.valueOf(r.get("CODE")).contains(f) || String.valueOf(r.get("NAME")).contains(f))),
					p.get("PN"));
		});
	}
}
