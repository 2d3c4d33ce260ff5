/*
 * Static helpers: version name and device id lookup, whole-file reads, a blocking HTTP GET, date
 * text to and from milliseconds, and money rounding and arithmetic done through BigDecimal. The
 * date methods share the private parse, parseMonthDay and dayEdge helpers, so every day boundary
 * is computed the same way in the device's default time zone. Parse, I/O and network failures come
 * back as "", null, 0 or the current time instead of an exception, so callers must check for those
 * values.
 */
package andr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 常用工具：版本、设备号、文件、网络、日期、金额运算
 */
@SuppressLint("SimpleDateFormat")
public class ToolUtil {

	/**
	 * Shared pattern for the parse calls and for the month and seven-day helpers below.
	 */
	private static final String DAY = "yyyy-MM-dd";

	/** 当前安装包的 versionName，取不到时为 "" */
	public static String getVersionText(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 设备标识（ANDROID_ID），取不到时为 "" */
	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 读整个文本文件 (UTF-8)；文件不存在或读失败时返回 "" */
	public static String readStringFromFile(String path) {
		File file = new File(path);
		if (!file.isFile())
			return "";
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of file; only the first n bytes are written because a read
			// may fill the buffer partly.
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				bos.write(buf, 0, n);
			}
			// Decodes only after all bytes are collected, so a multi-byte UTF-8 character split
			// across two 4096-byte reads stays whole.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** HTTP GET，返回应答正文；非 200 或网络失败时返回 null。不能在主线程调用 */
	public static String getDateFromNet(String url) {
		HttpParams params = new BasicHttpParams();
		// Connect and socket-read waits are each capped at 10 seconds; a timeout lands in the
		// catch and gives null.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null)
				return null;
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return, releasing the connections of
			// this per-call client.
			client.getConnectionManager().shutdown();
		}
	}

	/** 毫秒转文字；fmt 为 null 或 "" 时用 yyyy-MM-dd HH:mm:ss */
	public static String LongDateTOString(long time, String fmt) {
		if (fmt == null || fmt.length() == 0)
			fmt = "yyyy-MM-dd HH:mm:ss";
		// A new SimpleDateFormat per call, since that class is not thread-safe and these helpers
		// may be called from worker threads.
		return new SimpleDateFormat(fmt).format(new Date(time));
	}

	/**
	 * yyyy-MM-dd 转毫秒：flag 0 为当天 00:00:00.000，1 为当天 23:59:59.999。无法解析时返回 0
	 */
	public static long StringTOLongDate(String text, int flag) {
		Calendar c = parse(text, DAY);
		// Any flag other than 1 gives the start of the day.
		return c == null ? 0 : dayEdge(c, flag);
	}

	/**
	 * MM-dd（今年）转毫秒：flag 0 为当天开始，1 为当天结束。无法解析时返回 0
	 */
	public static long StringTOLongDate2(String text, int flag) {
		Calendar c = parseMonthDay(text);
		return c == null ? 0 : dayEdge(c, flag);
	}

	/**
	 * 按 fmt 解析文字（fmt 为 null 或 "" 时先试 yyyy-MM-dd，再试今年的 MM-dd）；无法解析时返回当前时间
	 */
	public static Calendar StringTOCalendar(String text, String fmt) {
		Calendar c;
		if (fmt == null || fmt.length() == 0) {
			c = parse(text, DAY);
			if (c == null)
				c = parseMonthDay(text);
		} else {
			c = parse(text, fmt);
		}
		// Unparseable text yields the current moment, which the caller cannot tell apart from a
		// real parse of today.
		return c == null ? Calendar.getInstance() : c;
	}

	/** {本月1日, 今天}，格式 yyyy-MM-dd */
	public static String[] getBeginAndNowOfMonth() {
		return beginAndNowOfMonth(DAY);
	}

	/** {本月1日, 今天}，格式 MM-dd */
	public static String[] getBeginAndNowOfMonth2() {
		return beginAndNowOfMonth("MM-dd");
	}

	/** {7天前, 今天}，格式 yyyy-MM-dd */
	public static String[] StringOfLateSevenDate() {
		SimpleDateFormat f = new SimpleDateFormat(DAY);
		Calendar c = Calendar.getInstance();
		String now = f.format(c.getTime());
		// Calendar.add crosses month and year boundaries, so seven days back from the 3rd lands in
		// the previous month.
		c.add(Calendar.DAY_OF_MONTH, -7);
		return new String[] { f.format(c.getTime()), now };
	}

	/**
	 * 报表行的日期文字（yyyy-MM-dd，后面可带时间）转为 {当天开始毫秒, 当天结束毫秒}，按月的行（yyyy-MM）转为
	 * {当月第一天开始, 当月最后一天结束}；无法解析时返回 null
	 */
	public static long[] spaceDate(String text) {
		if (text == null)
			return null;
		text = text.trim();
		// Only the first 10 characters are tried as yyyy-MM-dd, so a row such as a date followed
		// by " 12:30" still parses; shorter text, like a yyyy-MM month, is tried whole.
		Calendar c = parse(text.length() > 10 ? text.substring(0, 10) : text, DAY);
		if (c == null) {
			c = parse(text, "yyyy-MM");
			if (c == null)
				return null;
			Calendar last = (Calendar) c.clone();
			// getActualMaximum gives 28 to 31 depending on the month and leap year, so the range
			// ends on the real last day.
			last.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			return new long[] { dayEdge(c, 0), dayEdge(last, 1) };
		}
		return new long[] { dayEdge(c, 0), dayEdge(c, 1) };
	}

	/**
	 * 账号简写：只显示末 4 位（如银行卡号 6222020200112233 显示 2233）；不足 4 位时原样返回，null 为 ""
	 */
	public static String getShortNO(String code) {
		if (code == null)
			return "";
		code = code.trim();
		return code.length() <= 4 ? code : code.substring(code.length() - 4);
	}

	/** 金额文字，保留两位小数（四舍五入）；非数字时为 0.00 */
	public static String moneyToStr(double money) {
		if (Double.isNaN(money) || Double.isInfinite(money))
			money = 0;
		// Going through Double.toString makes BigDecimal see the short decimal text: 2.675 rounds
		// to 2.68 here, whereas new BigDecimal(2.675) holds 2.67499… and would give 2.67.
		return new BigDecimal(Double.toString(money)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 按 scale 位小数四舍五入 (HALF_UP) */
	public static double getDecimalValue(double value, int scale) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 精确加法 d1 + d2 */
	public static double twoDoubleJiaFa(double d1, double d2) {
		// 0.1 + 0.2 gives 0.3 here instead of 0.30000000000000004; a NaN or infinite argument
		// throws NumberFormatException from the BigDecimal constructor, as it does in the multiply
		// below.
		return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	/** 精确乘法 d1 × d2 */
	public static double twoDoubleChengFa(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).multiply(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	private static Calendar parse(String text, String fmt) {
		if (text == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat(fmt);
		// Non-lenient, so a month of 13 or a day of 32 fails instead of rolling over into the next
		// month or year.
		f.setLenient(false);
		try {
			Date d = f.parse(text.trim());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	private static Calendar parseMonthDay(String text) {
		// Parsed together with the current year so that 02-29 is accepted in a leap year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return text == null ? null : parse(year + "-" + text.trim(), DAY);
	}

	private static long dayEdge(Calendar c, int flag) {
		// Works on a clone so the caller's Calendar is untouched; spaceDate relies on this to take
		// both edges from the same instance.
		Calendar d = (Calendar) c.clone();
		if (flag == 1) {
			d.set(Calendar.HOUR_OF_DAY, 23);
			d.set(Calendar.MINUTE, 59);
			d.set(Calendar.SECOND, 59);
			d.set(Calendar.MILLISECOND, 999);
		} else {
			d.set(Calendar.HOUR_OF_DAY, 0);
			d.set(Calendar.MINUTE, 0);
			d.set(Calendar.SECOND, 0);
			d.set(Calendar.MILLISECOND, 0);
		}
		return d.getTimeInMillis();
	}

	private static String[] beginAndNowOfMonth(String fmt) {
		SimpleDateFormat f = new SimpleDateFormat(fmt);
		Calendar c = Calendar.getInstance();
		// Today is formatted before the same Calendar is moved to day 1.
		String now = f.format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new String[] { f.format(c.getTime()), now };
	}
}
