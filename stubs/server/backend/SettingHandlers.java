// Stand-in for the shop backend: the settings tab (users and their module and shop rights, own
// password, merchant and account info with trades and regions, feedback, share text, products to
// buy and the pay link).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.ShopServer.Refusal;

class SettingHandlers {

	private final Store store;

	SettingHandlers(ShopServer s) {
		store = s.store;
		// getUserList: the company's users, active or stopped
		s.on("20660615", p -> {
			boolean stop = Boolean.parseBoolean(p.get("isstop"));
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> u : store.where("users",
					r -> r.get("COMPANYID").equals(p.get("Companyid")) && stop == Boolean.TRUE.equals(r.get("ISSTOP")))) {
				rows.add(Map.of("USERID", u.get("ID"), "USERCODE", u.get("USERCODE"), "USERNAME", u.get("USERNAME"),
						"ISADMIN", u.get("ISADMIN")));
			}
			return ShopServer.page(rows, p.get("PN"));
		});
		// addNewUser
		s.on("20660613", p -> {
			if (store.first("users", r -> r.get("COMPANYID").equals(p.get("Companyid"))
					&& r.get("USERCODE").equals(p.get("usercode"))) != null) {
				throw new Refusal("用户编号已存在!");
			}
			store.insert("users", "COMPANYID", p.get("Companyid"), "USERCODE", p.get("usercode"), "USERNAME",
					p.get("username"), "PASSWORD", p.get("password"), "ISADMIN", Boolean.parseBoolean(p.get("isadmin")),
					"ISSTOP", false);
			return null;
		});
		// updateUser
		s.on("20660616", p -> {
			Map<String, Object> u = user(p.get("Companyid"), p.get("UserID"));
			u.put("USERNAME", p.get("UserName"));
			u.put("ISADMIN", Boolean.parseBoolean(p.get("IsAdmin")));
			u.put("ISSTOP", Boolean.parseBoolean(p.get("IsStop")));
			return null;
		});
		// updateUserPassWord: an admin sets a user's password
		s.on("20660617", p -> {
			user(p.get("Companyid"), p.get("UserID")).put("PASSWORD", p.get("Password"));
			return null;
		});
		// alterPwd: one's own password, after the old one is checked
		s.on("20640301", p -> {
			Map<String, Object> u = user(p.get("Companyid"), p.get("userid"));
			if (!String.valueOf(u.get("PASSWORD")).equalsIgnoreCase(p.get("oldpassword"))) {
				throw new Refusal("原密码错误!");
			}
			u.put("PASSWORD", p.get("newpassword"));
			return null;
		});
		// getUserLimit: every module with the user's right to it (admins have all)
		s.on("20660618", p -> {
			Map<String, Object> u = user(p.get("Companyid"), p.get("UserID"));
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> m : store.table("modules")) {
				boolean right = Boolean.TRUE.equals(u.get("ISADMIN")) || store.first("userlimits",
						r -> r.get("USERID").equals(u.get("ID")) && r.get("MODULECODE").equals(m.get("FUNID"))) != null;
				list.add(Map.of("FUNID", m.get("FUNID"), "MODULENAME", m.get("MODULENAME"), "ISPURVIEW", right));
			}
			return Map.of("List", list);
		});
		// commitUserLimit: list [{FunID, IsPurview}] sets the user's rows
		s.on("20660620", p -> {
			Object userId = user(p.get("Companyid"), p.get("userid")).get("ID");
			for (JsonElement e : JsonParser.parseString(p.get("list")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				String code = o.get("FunID").getAsString();
				store.table("userlimits").removeIf(r -> r.get("USERID").equals(userId) && r.get("MODULECODE").equals(code));
				if (o.get("IsPurview").getAsBoolean()) {
					store.insert("userlimits", "USERID", userId, "MODULECODE", code);
				}
			}
			return null;
		});
		// getUserShopList: the shops the user is in charge of
		s.on("20660619", p -> {
			Object userId = user(p.get("Companyid"), p.get("UserID")).get("ID");
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> r : store.where("usershops", r -> r.get("USERID").equals(userId))) {
				list.add(Map.of("SHOPID", r.get("SHOPID")));
			}
			return Map.of("List", list);
		});
		// commitUserShopLimit: list [{ShopID}] of the checked shops replaces the user's shops
		s.on("20660621", p -> {
			Object userId = user(p.get("Companyid"), p.get("userid")).get("ID");
			store.table("usershops").removeIf(r -> r.get("USERID").equals(userId));
			for (JsonElement e : JsonParser.parseString(p.get("list")).getAsJsonArray()) {
				store.insert("usershops", "USERID", userId, "SHOPID", e.getAsJsonObject().get("ShopID").getAsString());
			}
			return null;
		});
		// getZhangHuInfo: the company's account settings
		s.on("20660609", p -> {
			Map<String, Object> c = company(p.get("Companyid"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("name", c.get("NAME"));
			r.put("authcode", c.get("CODE"));
			r.put("tradeid", c.get("TRADEID"));
			r.put("tradename", store.field("trades", c.get("TRADEID"), "NAME", null));
			r.put("shopnumber", String.valueOf(store.where("shops", x -> x.get("COMPANYID").equals(c.get("ID"))).size()));
			r.put("SmsSign", c.getOrDefault("SMSSIGN", ""));
			r.put("IsUseSign", c.getOrDefault("ISUSESIGN", false));
			r.put("CardMode", c.getOrDefault("CARDMODE", 0));
			return r;
		});
		// getSJInfo: the company's profile
		s.on("20640104", p -> {
			Map<String, Object> c = company(p.get("Companyid"));
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("COMPANYNAME", c.get("NAME"));
			info.put("AUTHCODE", c.get("CODE"));
			for (String k : new String[] { "TRADEID", "LINKER", "PHONENO", "QQ", "LICENSENO", "REMARK", "ADDRESS",
					"PROVINCEID", "CITYID", "DISTRICTID" }) {
				info.put(k, c.get(k));
			}
			info.put("TRADENAME", store.field("trades", c.get("TRADEID"), "NAME", null));
			info.put("PROVINCENAME", store.field("regions", c.get("PROVINCEID"), "NAME", null));
			info.put("CITYNAME", store.field("regions", c.get("CITYID"), "NAME", null));
			info.put("DISTRICTNAME", store.field("regions", c.get("DISTRICTID"), "NAME", null));
			return Map.of("info", info);
		});
		// updateSJInfo
		s.on("20640105", p -> {
			Map<String, Object> c = company(p.get("Companyid"));
			c.put("NAME", p.get("CompanyName"));
			String[][] keys = { { "TRADEID", "TradeID" }, { "LICENSENO", "LicenseNo" }, { "LINKER", "Linker" },
					{ "PHONENO", "PhoneNo" }, { "ADDRESS", "Address" }, { "QQ", "QQ" }, { "PROVINCEID", "ProvinceID" },
					{ "CITYID", "CityID" }, { "DISTRICTID", "DistrictID" }, { "REMARK", "Remark" } };
			for (String[] k : keys) {
				c.put(k[0], p.get(k[1]));
			}
			return null;
		});
		// updateZhangHuInfo
		s.on("20660610", p -> {
			Map<String, Object> c = company(p.get("Companyid"));
			c.put("SMSSIGN", p.get("SmsSign"));
			c.put("ISUSESIGN", Boolean.parseBoolean(p.get("IsUseSign")));
			c.put("CARDMODE", Integer.parseInt(p.get("CardMode")));
			c.put("NAME", p.get("name"));
			c.put("TRADEID", p.get("tradeid"));
			return null;
		});
		// adviceFeedback: a new feedback bill whose first reply is its text
		s.on("20640501", p -> {
			Map<String, Object> u = user(p.get("Companyid"), p.get("writer"));
			long now = System.currentTimeMillis();
			List<Map<String, Object>> replies = new ArrayList<>();
			replies.add(new LinkedHashMap<>(Map.of("USERNAME", u.get("USERNAME"), "REMARK", p.get("remark"), "WRITETIME", now)));
			store.insert("feedback", "COMPANYID", p.get("Companyid"), "USERID", u.get("ID"), "TITLE", p.get("title"),
					"BILLDATE", now, "STATUSTEXT", "待处理", "MODIFYERNAME", u.get("USERNAME"), "lines", replies);
			return null;
		});
		// getMySuggestions: the user's feedback whose title holds the filter
		s.on("20640601", p -> {
			String f = p.getOrDefault("FilterStr", "");
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> b : store.where("feedback", r -> r.get("USERID").equals(p.get("userid"))
					&& String.valueOf(r.get("TITLE")).contains(f))) {
				rows.add(Map.of("BILLID", b.get("ID"), "TITLE", b.get("TITLE"), "BILLDATE", b.get("BILLDATE"), "STATUSTEXT",
						b.get("STATUSTEXT"), "MODIFYERNAME", b.get("MODIFYERNAME"), "RN", rows.size() + 1));
			}
			return ShopServer.page(rows, p.get("PN"));
		});
		// getMySuggestionDetail: the replies of one feedback bill
		s.on("20660702", p -> {
			Map<String, Object> b = store.byId("feedback", p.get("billid"));
			if (b == null) {
				throw new Refusal("反馈不存在!");
			}
			return ShopServer.page((List<?>) b.get("lines"), p.get("PN"));
		});
		// getShareContent: an invitation naming where the app is downloaded
		s.on("20740101", p -> Map.of("ShareMsg", "我在用进销存管理店铺，推荐给你，下载地址：" + s.url + "/update/jxc/invoicing.apk"));
		// getBuyList: the products on sale whose code or name holds the filter
		s.on("20660502", p -> {
			String f = p.getOrDefault("FilterStr", "");
			return ShopServer.page(store.where("products", r -> Boolean.TRUE.equals(r.get("STATUS"))
					&& (String.valueOf(r.get("CODE")).contains(f) || String.valueOf(r.get("NAME")).contains(f))), p.get("PN"));
		});
		// requestPayUrl (posted to the mall address, no InterfaceCode): an unpaid order and its pay link
		s.on("/mall/paylink", p -> {
			company(p.get("Companyid"));
			Map<String, Object> product = store.byId("products", p.get("productid"));
			if (product == null) {
				throw new Refusal("商品不存在!");
			}
			int qty = Integer.parseInt(p.get("qty"));
			double money = ((Number) product.get("PRICE")).doubleValue() * qty;
			if (Math.abs(money - Double.parseDouble(p.get("money"))) > 0.005) {
				throw new Refusal("金额不符!");
			}
			if ("0".equals(p.get("type")) && store.first("shops", r -> r.get("ID").equals(p.get("shopid"))
					&& r.get("COMPANYID").equals(p.get("Companyid"))) == null) {
				throw new Refusal("请选择店铺！");
			}
			Map<String, Object> order = store.insert("orders", "COMPANYID", p.get("Companyid"), "PRODUCTID",
					product.get("ID"), "QTY", qty, "MONEY", money, "SHOPID", p.get("shopid"), "USERID", p.get("userid"),
					"ISPAID", false);
			String link = s.url + "/mall/pay?orderid=" + order.get("ID") + "&money=" + money;
			return Map.of("payUrl", URLEncoder.encode(link, StandardCharsets.UTF_8));
		});
	}

	private Map<String, Object> company(String id) throws Refusal {
		Map<String, Object> c = store.byId("companies", id);
		if (c == null) {
			throw new Refusal("商家不存在!");
		}
		return c;
	}

	private Map<String, Object> user(String companyId, String userId) throws Refusal {
		Map<String, Object> u = store.byId("users", userId);
		if (u == null || !u.get("COMPANYID").equals(companyId)) {
			throw new Refusal("用户不存在!");
		}
		return u;
	}
}
