// Stand-in for the shop backend: verify codes, trades, the address tree, registering a company and resetting a password.
package backend;

import java.util.Map;
import java.util.Random;

import backend.ShopServer.Refusal;

class RegisterHandlers {

	private final Random random = new Random();

	/** Takes the code sent for the mobile number, refusing any other: it serves once. */
	static void useCode(Store store, Map<String, String> p) throws Refusal {
		String mobile = p.get("mobileno");
		Map<String, Object> code = store.first("verifycodes",
				r -> r.get("MOBILENO").equals(mobile) && r.get("CODE").equals(p.get("verifycode")));
		if (code == null) {
			throw new Refusal("验证码错误!");
		}
		store.table("verifycodes").remove(code);
	}

	RegisterHandlers(ShopServer s) {
		Store store = s.store;
		// getVerifyCode: no SMS can be sent here, so the code goes to the log and the verifycodes table
		s.on("20660202", p -> {
			String mobile = p.get("mobileno");
			boolean registered = store.first("companies", r -> r.get("CODE").equals(mobile)) != null;
			if ("true".equals(p.get("isneedreg")) && !registered) {
				throw new Refusal("该手机号码尚未注册!");
			}
			if ("false".equals(p.get("isneedreg")) && registered) {
				throw new Refusal("该手机号码已经注册!");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			store.table("verifycodes").removeIf(r -> r.get("MOBILENO").equals(mobile));
			store.insert("verifycodes", "MOBILENO", mobile, "CODE", code);
			System.out.println("verify code for " + mobile + ": " + code);
			return null;
		});
		// registerCompany: company coded by the mobile number, its user boss and one (unpaid) shop
		s.on("20660301", p -> {
			String mobile = p.get("mobileno");
			useCode(store, p);
			if (store.first("companies", r -> r.get("CODE").equals(mobile)) != null) {
				throw new Refusal("该手机号码已经注册!");
			}
			Map<String, Object> c = store.insert("companies", "CODE", mobile, "NAME", p.get("companyname"),
					"TRADEID", p.get("tradeid"), "LICENSENO", p.get("licenseno"), "LINKER", p.get("linker"),
					"PHONENO", p.get("phoneno"), "ADDRESS", p.get("address"), "QQ", p.get("qq"),
					"PROVINCEID", p.get("provinceid"), "CITYID", p.get("cityid"),
					"DISTRICTID", p.get("districtid"), "REMARK", p.get("remark"));
			store.insert("users", "COMPANYID", c.get("ID"), "USERCODE", "boss", "USERNAME", "boss",
					"PASSWORD", CoreHandlers.md5(""), "ISADMIN", true, "ISSTOP", false);
			CoreHandlers.addShop(store, c.get("ID"), "001", p.get("companyname"));
			CoreHandlers.setUpCompany(store, c.get("ID"));
			return null;
		});
		// upLoginPassWord: the new password of the admin of the company coded by the mobile number
		s.on("20660201", p -> {
			Map<String, Object> c = CoreHandlers.company(store, p.get("mobileno"));
			useCode(store, p);
			Map<String, Object> u = store.first("users",
					r -> r.get("COMPANYID").equals(c.get("ID")) && Boolean.TRUE.equals(r.get("ISADMIN")));
			u.put("PASSWORD", p.get("newpassword"));
			return null;
		});
	}
}
