/*
 * Static string checks and formatting: emptiness tests, regex validation for phone numbers,
 * emails, passwords and push tags, price and message-time formatting, and full-width to half-width
 * conversion. The validators return false for null instead of throwing.
 */
package com.mivetix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Matches eleven digits where the first is 1 and the second is 3 to 9.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 6-16位字母、数字或符号 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
	/** 极光推送别名与标签：字母、数字、下划线、汉字及@!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isEmpty(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean emailValidate(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean passwordValidate(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	/** 保留两位小数 */
	public static String formatPrice(String price) {
		// Throws on null or non-numeric text.
		return formatPrice(Double.parseDouble(price));
	}

	public static String formatPrice(double price) {
		// Locale.US keeps the decimal separator a dot; for example, 3.456 gives "3.46".
		return String.format(Locale.US, "%.2f", price);
	}

	/** 消息时间：今天显示时分，今年显示月日，否则显示年月日 */
	public static String formatMsgListDate(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
			Calendar then = Calendar.getInstance();
			then.setTime(date);
			Calendar now = Calendar.getInstance();
			String pattern = "yyyy-MM-dd";
			if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				// The day of year is compared only when the year matches, so another day this year
				// gives month and day.
				pattern = then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd";
			}
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		} catch (ParseException | RuntimeException e) {
			return time;
		}
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width ASCII characters sit 0xFEE0 above the normal ones; for example,
				// U+FF21 becomes 'A' (U+0041).
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
