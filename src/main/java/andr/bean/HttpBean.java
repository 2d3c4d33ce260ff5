/*
 * Result of one HTTP call. It holds a transport error code set by the caller and, when a body is
 * given, the server's message, success flag and data text; getMessage chooses which text to show.
 */
package andr.bean;

import org.json.JSONObject;

public class HttpBean {

	public static int FLAGNETERROR = 1;// 网络异常
	public static int FLAGDATAERROR = 2;// 数据异常
	public static int FLAGUNKNOWN = -1;// 未知异常
	public static int FLAGSUCCESS = 0;// 无异常
	
	private int errorCode = -1;// 错误码
	public String message = "";// 错误信息
	public String content; // 请求内容
	public boolean success = false;// 执行是否成功
	
	
	public HttpBean(int falut) {
		errorCode = falut;
	}
	
	// json内容转bean，错误码保持传入值
	public HttpBean(int falut, String str) {
		// A key missing from the body leaves that field at its default. If parsing fails, success
		// is set to false, but fields read before the failure keep their values.
		errorCode = falut;
		try {
			JSONObject jo = new JSONObject(str);
			if (jo.has("message")) {
				message = jo.getString("message");
			}

			if (jo.has("success")) {
				success = jo.getBoolean("success");
			}
			if (jo.has("data")) {
				content = jo.getString("data");
			}
		} catch (Exception e) {
			success = false;
		}
	}
	
	/**
	 * True only for code 0 (FLAGSUCCESS); the server's own success flag is not checked here.
	 */
	public boolean isHttpSuccess() {
		return errorCode == 0;
	}
	
	public String errorCodeToString(){
		String error;
		if(errorCode == FLAGNETERROR){
			error = "获取数据失败!";
		}else if(errorCode == FLAGDATAERROR){
			error = "数据异常,请重试!";
		}else if(errorCode == FLAGSUCCESS){
			error = "操作成功";
		}else {
			error = "未知错误,请重试!";
		}
		return error;
	}
	
	public String getMessage(){
		// For code 0, returns the server message, which is "" if none was sent. Otherwise returns
		// the fixed text for the code; for example, code 1 gives the text for a failed fetch.
		String showinfo = FLAGSUCCESS == errorCode ? message : errorCodeToString() ;
		return showinfo;
	}

}
