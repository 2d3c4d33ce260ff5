// Stand-in for the AliPay payment service, which can't be had: it takes no payment and always
// answers unpaid, so a shop's paid-until date never moves.
package andr.alipay.pay;

import android.app.Activity;

public class AliPayHelper {

	public interface AliPayCallBack {
		void payBack(boolean isSuccess, String resultStatus);
	}

	private final AliPayCallBack callBack;

	public AliPayHelper(Activity activity, AliPayCallBack callBack) {
		this.callBack = callBack;
	}

	public void gotoAliPay(String payUrl) {
		callBack.payBack(false, "支付未完成，订单未付款");
	}
}
