/*
 * Shared constants for the app: a log name, input-checking regexes, preference keys, a default
 * remote endpoint, result codes, map types and radius levels. It also holds two helpers that round
 * coordinates and an enum of step values.
 */
package com.brarolia.shb;

import java.text.DecimalFormat;
import java.util.Locale;

public class SHBConstants {
	public static final String SHB_LOG_NAME = "SHBLog";
	public static final String PLUS_SIGN = "+";
	public static final String MAIL_PATTERN = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; // 电子邮件
	/**
	 * With String.matches this accepts only digits, and it also accepts the empty string, since *
	 * allows zero digits.
	 */
	public static final String INPUT_PHONE_IS_NUMBER = "[0-9]*";
	/**
	 * Matches text whose last character is & or a comma. The next pattern does the same for a
	 * colon or a comma.
	 */
	public static final String INPUT_SPECIAL_CHARACTERS = ".*(&|,)$";
	public static final String INPUT_SPECIAL_CHARACTERS2 = ".*(:|,)$";

	public static final String[] REALATION_ARRAY = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他" };// 关系
	// SharedPreferences Key
	public static final String SHARED_PREFERENCES_NAME = "shb_config";
	public static final String SHARED_PREFERENCES_SELECTEDBABY = "selected_baby";
	
	public static final String CONFIG_LAST_LOGIN_ACCOUNT = "last_login_account";   //最后一次登录账号
	public static final String CONFIG_LAST_LOGIN_ACCOUNT_HEADIMAGE = "last_login_account_headimage";  //上次登录账号的头像
	public static final String CONFIG_LAST_SELECED_BABY = "last_selected_baby";   //上次选中宝贝的id
	
	// SharedPreferences for 域名和端口
	public static final String CONFIG_REMOTE_DOMAIN = "remote_domain";   //远程域名
	public static final String CONFIG_REMOTE_PORT = "remote_port";       //远程host映射端口
	public static final String DEFAULT_REMOTE_DOMAIN = "api.example";
	public static final int DEFAULT_REMOTE_PORT = 5080;
	
	// 结果处理
	public static final int HANDLE_RESULT_SUCCESS = 0; // 操作成功
	/**
	 * Success is 0 and every failure code is negative.
	 */
	public static final int HANDLE_RESULT_FAILED = -100; // 操作失败
	public static final int HANDLE_RESULT_BLANK = -101; // 空结果
	public static final int HANDLE_RESULT_NET_EXCEPTION = -102; // 网络异常

	// 地图显示
	public static final String MAP_TYPE_GOOGLE = "Google";
	public static final String MAP_TYPE_AMAP = "AMap";

	public static final int REGION_RADIUS_LEVEL_1 = 100;
	public static final int REGION_RADIUS_LEVEL_2 = 200;
	public static final int REGION_RADIUS_LEVEL_3 = 500;
	public static final int REGION_RADIUS_LEVEL_4 = 1000;

	/**
	 * Rounds to six decimal places by formatting with a US locale, so the separator is a dot that
	 * parseDouble can read back. For example, 1.23456789 becomes "1.234568" and then 1.234568. The
	 * value 0.5 becomes ".500000", because # prints no integer digit for zero.
	 */
	public static double transLonLat6(double from) {
		DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		f.applyPattern("#.000000");
		return Double.parseDouble(f.format(from));
	}

	/**
	 * Returns text with at least one integer digit and exactly two decimals: 3.14159 gives "3.14"
	 * and 0.5 gives "0.50".
	 */
	public static String transLonLat2(double from) {
		DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		f.applyPattern("##0.00");
		return f.format(from);
	}
	
	/**
	 * getValue returns the assigned number, not the ordinal: FINISH has the value 10 but the
	 * ordinal 4.
	 */
	public enum CurrentStep {
		START(0), ONE(1), TWO(2), THREE(3), FINISH(10);
		private final int value;

		private CurrentStep(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}
}
