/*
 * Static helpers for an Android app: dp/px conversion, laying out radio buttons, picking a short
 * address from map geocoding results, regex input checks, loading an INI-style stream into
 * ServerMessInfo, angle maths, unescaping text, describing times relative to now, and matching
 * phone prefixes to country codes. The one shared state is the static context set by init.
 * getTimeDiffDesc, getDateTime and getCountryMap read it, so init must run before any of them or
 * they throw NullPointerException.
 */
package com.brarolia.shb.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.ui.service.ServerMessInfo;
import com.brarolia.wecare.indonesia.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 公用的方法 
 */
public class CommTools {
	/**
	 * Holds the Context passed to init; stays null until init is called, and later calls to init
	 * replace it.
	 */
	private static Context context;

	public static void init(Context cont){
		context = cont;
	}

	/**
	 * Scans from the start and returns the first matching index. A value not in the array also
	 * returns 0, so callers cannot tell absence from a match at position 0.
	 */
	public static int getArrayIndex(int[] arr, int current) {
		int index = 0;
        
        for (int i=0; i< arr.length; i++) {
            if (arr[i] == current) {
                index = i;
                break;
            }
        }
        return index;
    }
    
	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density 2.0,
	 * 10dp gives 20.5, stored as 20. Negative inputs truncate toward zero instead, so -25dp gives
	 * -49.5, stored as -49.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: at density 3.0, 100px gives 33.83, stored as 33.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 
	 * 在RadioGroup中动态添加RadioButton 
	 */
	@Deprecated
	public static void createItems(final Fragment fragment,
			final ColorStateList csl, final RadioGroup radioGroup,
			String[] names) {
		// Only forwards to the Context overload, using the fragment's activity and resources.
		createItems(fragment.getActivity(),fragment.getResources(), csl, radioGroup, names);
	}

	/** 
	 * 在RadioGroup中动态添加RadioButton 
	 */
	@Deprecated
	public static void createItems(final Context context, final Resources resources,
			final ColorStateList csl, final RadioGroup radioGroup,
			String[] names) {
		// i counts the position within a group of three and j flags a finished group. Trace:
		// button 1 gets no margins; button 2 gets left 100dp and top -25dp; button 3 gets left
		// 200dp and top -25dp, then i resets and j becomes 1; button 4 gets top 10dp and clears j.
		// In a vertical group, the negative top margins pull buttons 2 and 3 up beside button 1,
		// giving three columns per row.
		int i = 0;
		int j = 0;
		for (final String s : names) {
			i++;
			final RadioButton raidoButton = new RadioButton(context);
			// A transparent button drawable hides the radio circle, so only the text shows,
			// coloured from csl by checked state.
			raidoButton
					.setButtonDrawable(resources.getDrawable(android.R.color.transparent));
			final RadioGroup.LayoutParams btnParam = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			raidoButton.setText(s);
			raidoButton.setTextColor(csl);
			// 限定每小排个数:此处为1
			if (j == 1) {
				btnParam.topMargin = dip2px(context, 10);
				j = 0;
			}
			if (i == 2) {
				btnParam.leftMargin = dip2px(context, 100);
				btnParam.topMargin = dip2px(context, -25);
			}
			if (i == 3) {
				// 此处需根据每小排个数动态设定
				btnParam.leftMargin = dip2px(context, 200);
				btnParam.topMargin = dip2px(context, -25);
				i = 0;
				// 计算总行数
				j++;
			}
			radioGroup.addView(raidoButton, btnParam);
		}
	}

	/** 
	 * 从逆地理编码结果中取简短地址
	 */
	public static String getSimpleAddress(RegeocodeAddress regeocodeAddress) {
		// Tries sources from most to least specific and keeps the first non-empty one: first POI
		// title, then street plus number plus the "号" suffix, then building, neighborhood,
		// township, district, city, province. Returns "" for null input or when every source is
		// empty.
		String address = "";
		if (regeocodeAddress != null) {
			final List<PoiItem> poilist = regeocodeAddress.getPois();
			if (poilist != null && !poilist.isEmpty()) {
				for (final PoiItem poi : poilist) {
					if (poi != null && StringUtils.isNotEmpty(poi.getTitle())) {
						address = poi.getTitle();
						break;
					}
				}
			}
			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getStreetNumber() != null) {
				address = regeocodeAddress.getStreetNumber().getStreet()
						+ regeocodeAddress.getStreetNumber().getNumber() + "号";
			}

			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getBuilding() != null) {
				address = regeocodeAddress.getBuilding();
			}
			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getNeighborhood() != null) {
				address = regeocodeAddress.getNeighborhood();
			}
			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getTownship() != null) {
				address = regeocodeAddress.getTownship();
			}
			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getDistrict() != null) {
				address = regeocodeAddress.getDistrict();
			}
			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getCity() != null) {
				address = regeocodeAddress.getCity();
			}
			if (StringUtils.isEmpty(address)
					&& regeocodeAddress.getProvince() != null) {
				address = regeocodeAddress.getProvince();
			}
		}
		return address;
	}

	/** 
	 * 从地理编码结果中取简短地址
	 */
	public static String getSimpleAddress(GeocodeAddress geocodeAddress) {
		// Same fallback chain as the reverse-geocode overload, but with no POI or street step, so
		// building is the first source tried.
		String address = "";
		if (geocodeAddress != null) {
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getBuilding() != null) {
				address = geocodeAddress.getBuilding();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getNeighborhood() != null) {
				address = geocodeAddress.getNeighborhood();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getTownship() != null) {
				address = geocodeAddress.getTownship();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getDistrict() != null) {
				address = geocodeAddress.getDistrict();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getCity() != null) {
				address = geocodeAddress.getCity();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getProvince() != null) {
				address = geocodeAddress.getProvince();
			}
		}
		return address;
	}
	/**
	 * Same chain again for the app's own GeocodeAddress type; the order of the checks sets which
	 * field wins.
	 */
	public static String getSimpleAddress(com.brarolia.shb.base.location.GeocodeAddress geocodeAddress) {
		String address = "";
		if (geocodeAddress != null) {
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getBuilding() != null) {
				address = geocodeAddress.getBuilding();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getNeighborhood() != null) {
				address = geocodeAddress.getNeighborhood();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getTownship() != null) {
				address = geocodeAddress.getTownship();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getDistrict() != null) {
				address = geocodeAddress.getDistrict();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getCity() != null) {
				address = geocodeAddress.getCity();
			}
			if (StringUtils.isEmpty(address)
					&& geocodeAddress.getProvince() != null) {
				address = geocodeAddress.getProvince();
			}
		}
		return address;
	}

	/** 
	 * 验证手机号
	 *  
	 */
	public static boolean isMobileNumber(String mobiles) {
		// matches() needs the whole string to fit: a 13/15/17/18 prefix plus 8 digits, 11 digits
		// in all. "13812345678" passes; "14812345678" and a 12-digit number fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/** 
	 * 验证是否是小数验证 
	 *  
	 */
	public static boolean isDecimalNumber(String num) {
		// Accepts digits, then optionally one separator character and at most one digit after it:
		// "12.5" and "12." match, "12.55" does not.
		Pattern p = Pattern.compile("^[0-9]+(.[0-9]{0,1})?$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/** 
	 * 验证超过最大最小范围 
	 *  
	 */

	public static boolean isNumberRange(String num, double from, double to) {
		// Uses the same pattern as isDecimalNumber, then parses the value and checks inclusive
		// bounds. "5.5" with from 0 and to 10 gives true. A string the pattern accepts but
		// Double.parseDouble rejects is swallowed and gives false.
		boolean flag = false;
		Pattern p = Pattern.compile("^[0-9]+(.[0-9]{0,1})?$");
		Matcher m = p.matcher(num);
		if (m.matches()) {
			try {
				double speedDouble = Double.parseDouble(num);
				if (speedDouble >= from && speedDouble <= to) {
					flag = true;
				}
			} catch (Exception e) {
			}
		}
		return flag;
	}

	public static boolean isNumber(String str) {
		// The pattern uses * and matches() covers the whole string, so an empty string also
		// returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 获得itermID的手机号 如 8610010048 得到 10010048
	 */
	public static String getItermIDNumber(String itremId) {
		// startsWith means indexOf returns 0, so this just drops the first two characters. Only
		// one "86" is removed: "868612" becomes "8612".
		if (itremId != null && itremId.startsWith("86")) {
			itremId = itremId.substring(itremId.indexOf("86") + 2);
		}
		return itremId;
	}

	/** 
	 * 解析INI 
	 */
	public static void parseINI(InputStream in) {
		// Reads line by line. "[name]" starts a new SparseArray, registered in ServerMessInfo
		// under that name, and each later "number=text" line goes into the current array. Lines
		// starting with # and empty lines are skipped.
		InputStreamReader inputReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(inputReader);
		String line = "";
		String action = null;
		try {

			SparseArray<String> sparr = null;
			while ((line = bufReader.readLine()) != null) {
				// Empty lines are skipped before trimming. A line of only spaces trims to "" and
				// then matches none of the later checks, so it is ignored as well.
				if (line != null && !"".equals(line)) {
					line = line.trim();
				} else {
					continue;
				}

				if (line.startsWith("#")) {
					continue;
				}

				if (line.startsWith("[") && line.endsWith("]")) {
					action = line.substring(1,line.length()-1);
					sparr = new SparseArray<String>();
					ServerMessInfo.getInstance().putActionInfo(action, sparr);
				}

				// A key=value line before any [section] header leaves sparr null. A non-numeric
				// key or a line ending in "=" also throws. Any of these jumps to the catch and
				// stops parsing, but entries already stored stay in ServerMessInfo. Text after a
				// second "=" is dropped because only eqlines[1] is kept.
				if (line.indexOf("=") != -1) {
					String[] eqlines = line.split("\\=");
					sparr.put(Integer.parseInt(eqlines[0]), eqlines[1]);
					ServerMessInfo.getInstance().putActionInfo(action, sparr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the caller's stream is always closed by this
			// method.
			try {
				in.close();
				inputReader.close();
				bufReader.close();
			} catch (Exception es) {
				es.printStackTrace();
			}
		}
	}

	/** 
	 * 反正切计算角度 
	 * @param x x坐标差值
	 * @param y y坐标差值
	 * @return 角度0-360
	 */
	public static double calRotateDegree(double x, double y) {
		// Returns the direction of (x, y) in degrees, counter-clockwise from the positive x axis,
		// in [0, 360). Axis cases are set directly so no division by zero occurs, and each
		// quadrant adds its offset to atan of positive ratios. Example: x=-1, y=1 gives 180 - 45 =
		// 135. (0, 0) matches no branch and returns 0.
		double rotateDegree = 0;
		if (x == 0 && y > 0) {
			rotateDegree = 90;
		} else if (x == 0 && y < 0) {
			rotateDegree = 270;
		} else if (x > 0 && y == 0) {
			rotateDegree = 0;
		} else if (x < 0 && y == 0) {
			rotateDegree = 180;
		} else if (x > 0 && y > 0) {
			rotateDegree = Math.toDegrees(Math.atan(y / x));
		} else if (x < 0 && y > 0) {
			rotateDegree = 180 - Math.toDegrees(Math.atan(y / -x));
		} else if (x > 0 && y < 0) {
			rotateDegree = 360 - Math.toDegrees(Math.atan(-y / x));
		} else if (x < 0 && y < 0) {
			rotateDegree = 180 + Math.toDegrees(Math.atan(-y / -x));
		}
		return rotateDegree;
	}
	
	/** 
	 * 替换特殊字符
	 */ 
	public static String replaceSpeChar(final String str) {
		// Null or blank input returns "" rather than null.
		String retValue = "";
		if (StringUtils.isBlank(str)) {
			return retValue;
		}
		
		// "&38" is decoded first, so an "&" it produces can join following digits in later steps:
		// "&3858" becomes "&58" and then ":".
		retValue = str.replaceAll("\\&38", "&").replaceAll("\\&58", ":")
			.replaceAll("\\&59", ";").replaceAll("\\&44", ",")
			.replaceAll("\\&32", " ").replaceAll("\\&10", "\n").replaceAll("\\&13", "\r");
		return retValue;
	}
	
	/** 
	 * 获取时间差描述
	 */  
	public static String getTimeDiffDesc(final String strDate) {
		// A string that does not fit "yyyy-MM-dd HH:mm:ss" leaves date null, and both formatting
		// paths then return null. When the app locale's language is Chinese, the custom relative
		// wording is used; any other language gets the platform's localized date, weekday and
		// time.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		Date date = null;
		String retDesc = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		final Locale locale = context.getResources().getConfiguration().locale;
		
		if (locale.getLanguage().endsWith("zh")) { //chinese
			retDesc = getTimeDiffDesc(date);
		} else {
			retDesc = getDateTime(date);
		}
		
		return retDesc;
	}
	
	private static String getDateTime(final Date date) {
		if (date == null) {
			return null;
		}
		// Combines date, weekday and time in one string formatted by the platform for the
		// context's locale.
		final int flags = DateUtils.FORMAT_SHOW_DATE 
				| DateUtils.FORMAT_SHOW_WEEKDAY 
				| DateUtils.FORMAT_SHOW_TIME;
		return DateUtils.formatDateTime(context, date.getTime(), flags);
	}
	
	/** 
	 * 获取时间差描述:中文使用
	 */  
	private static String getTimeDiffDesc(final Date date) {
		if (date == null) {
			return null;
		}
		
		String returnstr = "";
		
		// Each resource is split on commas. The code reads indexes 0–3 of todayStr and yesdayStr,
		// 0–6 of weekStr and 0–1 of mdStr, so each resource needs at least that many parts or an
		// ArrayIndexOutOfBoundsException follows.
		final String[] weekStr = context.getString(R.string.msg_posrate_week).split("\\,");
		final String[] todayStr = context.getString(R.string.msg_today).split("\\,");
		final String[] yesdayStr = context.getString(R.string.msg_yestoday).split("\\,");
		final String[] mdStr = context.getString(R.string.msg_mandd).split("\\,");
		final Calendar curCalendar = Calendar.getInstance();
		final Date curDate = new Date();
		curCalendar.setTime(curDate);
		final Calendar thenCalendar = Calendar.getInstance();
		thenCalendar.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week is 0–6 with Sunday at index 0
		// of weekStr.
		int week = thenCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (week < 0) {
			week = 0;
		}
		final Calendar current = Calendar.getInstance();
		// today, yesterday and sevendaysago are set to midnight and mark the bucket edges: after
		// today's midnight, then after yesterday's, then after the one seven days back, otherwise
		// older.
		final Calendar today = Calendar.getInstance(); // 今天
		today.set(Calendar.YEAR, current.get(Calendar.YEAR));
		today.set(Calendar.MONTH, current.get(Calendar.MONTH));
		today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR 12小时制
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		final Calendar yesterday = Calendar.getInstance(); // 昨天
		yesterday.setTime(curDate);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);

		final Calendar sevendaysago = Calendar.getInstance(); // 七天前
		sevendaysago.setTime(curDate);
		sevendaysago.add(Calendar.DAY_OF_MONTH, -7);
		sevendaysago.set(Calendar.HOUR_OF_DAY, 0);
		sevendaysago.set(Calendar.MINUTE, 0);
		sevendaysago.set(Calendar.SECOND, 0);
		final int month = thenCalendar.get(Calendar.MONTH);
		final int day = thenCalendar.get(Calendar.DAY_OF_MONTH);
		final int hour = thenCalendar.get(Calendar.HOUR_OF_DAY);
		final int minute = thenCalendar.get(Calendar.MINUTE);
		String shour = "";
		String sminute = "";
		// Zero-pads hours and minutes below 10. The noon, afternoon and evening branches print the
		// hour without shour, so 15:05 appears as "3 : 05".
		if (hour < 10) {
			shour = "0";
		}
		if (minute < 10) {
			sminute = "0";
		}
		// Period buckets: hour below 6 uses part 0, below 12 uses part 1, 12 uses part 2 with 12,
		// 13–18 uses part 2 with hour-12, and 19 or later uses part 3 with hour-12. So today at
		// 20:30 gives todayStr[3] + "8 : 30".
		if (thenCalendar.after(today)) {// 今天 : HH:mm
			if (hour < 6) {
				returnstr = todayStr[0] + shour + hour + " : " + sminute
						+ minute; // 凌晨
			} else if (hour < 12) {

				returnstr = todayStr[1] + shour + hour + " : " + sminute
						+ minute; // 上午
			} else if (hour < 13) {
				returnstr = todayStr[2] + hour + " : " + sminute + minute;// 中午
			} else if (hour < 19) {
				returnstr = todayStr[2] + (hour - 12) + " : " + sminute
						+ minute; // 下午

			} else {
				returnstr = todayStr[3] + (hour - 12) + " : " + sminute
						+ minute; // 晚上
			}

		} else if (thenCalendar.before(today)
				&& thenCalendar.after(yesterday)) { // 昨天: HH:mm
			if (hour < 6) {
				returnstr = yesdayStr[0] + shour + hour + " : " + sminute
						+ minute; // 凌晨
			} else if (hour < 12) {

				returnstr = yesdayStr[1] + shour + hour + " : " + sminute
						+ minute; // 上午
			} else if (hour < 13) {
				returnstr = yesdayStr[2] + hour + " : " + sminute + minute;// 中午
			} else if (hour < 19) {
				returnstr = yesdayStr[2] + (hour - 12) + " : " + sminute
						+ minute; // 下午

			} else {
				returnstr = yesdayStr[3] + (hour - 12) + " : " + sminute
						+ minute; // 晚上
			}

		} else if (thenCalendar.before(yesterday)
				&& thenCalendar.after(sevendaysago)) {// 某星期,星期几,星期:
														// 具体时间
			if (hour < 6) {
				returnstr = weekStr[week] + todayStr[0] + shour + hour + " : "
						+ sminute + minute; // 凌晨
			} else if (hour < 12) {

				returnstr = weekStr[week] + todayStr[1] + shour + hour + " : "
						+ sminute + minute; // 上午
			} else if (hour < 13) {
				returnstr = weekStr[week] + todayStr[2] + hour + " : "
						+ sminute + minute;// 中午
			} else if (hour < 19) {
				returnstr = weekStr[week] + todayStr[2] + (hour - 12) + " : "
						+ sminute + minute; // 下午

			} else {
				returnstr = weekStr[week] + todayStr[3] + (hour - 12) + " : "
						+ sminute + minute; // 晚上
			}

		} else {// 距离此时7天以前 : 月 日 具体时间
			if (hour < 6) {
				returnstr = (month + 1 + mdStr[0]) + day + mdStr[1]
						+ todayStr[0] + shour + hour + " : " + sminute + minute; // 凌晨
			} else if (hour < 12) {

				returnstr = (month + 1 + mdStr[0]) + day + mdStr[1]
						+ todayStr[1] + shour + hour + " : " + sminute + minute; // 上午
			} else if (hour < 13) {
				returnstr = (month + 1 + mdStr[0]) + day + mdStr[1]
						+ todayStr[2] + hour + " : " + sminute + minute;// 中午
			} else if (hour < 19) {
				returnstr = (month + 1 + mdStr[0]) + day + mdStr[1]
						+ todayStr[2] + (hour - 12) + " : " + sminute + minute; // 下午

			} else {
				returnstr = (month + 1 + mdStr[0]) + day + mdStr[1]
						+ todayStr[3] + (hour - 12) + " : " + sminute + minute; // 晚上
			}

		}
		return returnstr;
	}
	
	/**
	 * 获取phoneNum号码的国家编码 获取国家简称 
	 * @param phoneNum 手机号码
	 * @param len 个数
	 * @param allCodeMap 国家编码集合
	 * @return [国家编码,国家简称]
	 */
	public static String[] getCountryNameForCode(String phoneNum,
			int len, final Map<String, String> allCodeMap) {
		// Looks up the longest prefix first, then recurses with one fewer character down to length
		// 1. Example: with len 4 and "+62812...", it tries "6281" and "628" and returns {"62",
		// name} once "62" is found. Returns null when no prefix matches or the number is not
		// longer than len; that length check runs before "+" is removed.
		String[] retValues = null;
		if (StringUtils.isEmpty(phoneNum) || !(phoneNum.length() > (len))) {
			return retValues;
		}

		if (phoneNum.startsWith("+")) {
			phoneNum = phoneNum.substring(1);
		}
		final String subPhoneNum = phoneNum.substring(0, len);

		final String countryName = allCodeMap.get(subPhoneNum);
		if (null == countryName) {
			if ((len - 1) != 0) {
				retValues = getCountryNameForCode(phoneNum, len - 1, allCodeMap);
			}
		} else {
			retValues = new String[] { subPhoneNum, countryName };
		}
		return retValues;
	}
	
	/**
	 * 国家编码集合
	 * @return allcountrymap
	 */
	public static Map<String, String> getCountryMap() {
		// Each comma-separated entry is read as "code:name:third". All three parts must be
		// non-empty, and an entry with fewer than three parts throws. Only the trimmed code and
		// name are stored, and a repeated code keeps the last name.
		final Map<String, String> allCodeMap = new HashMap<String, String>();
		final String[] allArray = context.getString(R.string.msg_country_code).split("\\,");
		for (int i = 0; i < allArray.length; i++) {
			final String[] subArray = allArray[i].split("\\:");
			if (subArray != null) {
				if (StringUtils.isNotEmpty(subArray[0]) && StringUtils.isNotEmpty(subArray[1]) && StringUtils.isNotEmpty(subArray[2])) {
					allCodeMap.put(subArray[0].trim(), subArray[1].trim());
				}
			}
		}
		return allCodeMap;
	}
	
	/**
	 * itermID号码转义
	 */
	public static String escapePhoneNumber(final String phoneNum) {
		// Every "+" becomes "A", so "+6281" turns into "A6281"; null passes through as null.
		return (null == phoneNum)  ? null : phoneNum.replaceAll("\\+", "A");
	}
	
	/**判断数组中是否包含某个字符串
	 */
	public static boolean contains(String[] arr, String target) {
		// Null or empty arrays return false. s.equals(target) is called on each element, so a null
		// element throws NullPointerException, while a null target only returns false.
		if(arr == null || arr.length == 0){
			return false;
		}
		for(String s : arr){
			if(s.equals(target)){
				return true;
			}
		}
		return false;
	}
}
