package com.brarolia.sdk.base;

import com.brarolia.rpc.core.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 网络通信模型集合对象,提供Key-Value键值对添加和取值对功能.
 * 默认所有value都是String类型,在转型的过程中需要把结果转型到对应的类型.
 * Note: 如果取得的值为空,则给默认值
 */
public class MspCollection {
	//-------------------------------------------------------------------------
	// 日期相关的信息
	
	/**
	 * 标准的时间格式
	 */
	public static final String COMMON_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 简单的时间格式
	 */
	public static final String SIMPLE_DATE_TIME_PATTERN = "yyyyMMddHHmmss";
	
	// 日期相关的信息
	//-------------------------------------------------------------------------
	
	
	//-------------------------------------------------------------------------
	// 私有数据
	
	/**
	 * 参数表集合
	 */
	private Map<String, String> map;
	
	// 私有数据
	//-------------------------------------------------------------------------
	
	
	public MspCollection() {
		map = new LinkedHashMap<String, String>();
	}
	
	/**
	 * Copies the entries into a new insertion-ordered map, so later changes to the argument do not
	 * show here; a null argument throws.
	 */
	public MspCollection(Map<String, String> map) {
		this.map = new LinkedHashMap<String, String>();
		this.map.putAll(map);
	}
	
	/**
	 * 获取集合个数
	 * @return - 个数
	 */
	public int count() {
		return map.size();
	}
	
	/**
	 * 实体取得Integer类型的结果
	 * @param key - 对应键名
	 * @return 值为空返回-1
	 */
	public int getInt(String key) {
		String val = map.get(key);
		// Missing or empty gives -1, unlike the other numeric getters, which give 0; a non-numeric
		// value such as "1.0", stored by add(key, 1.0), throws NumberFormatException.
		return StringUtils.isNotEmpty(val)?Integer.valueOf(val):-1;
	}
	
	/**
	 * 实体取得Long类型的结果
	 * @param key - 对应键名
	 * @return 值为空返回0
	 */
	public long getLong(String key) {
		String val = map.get(key);
		return StringUtils.isNotEmpty(val)?Long.valueOf(val):0;
	}
	
	/**
	 * 实体取得Double类型的结果
	 * @param key - 对应键名
	 * @return 值为空返回0
	 */
	public double getDouble(String key) {
		String val = map.get(key);
		return StringUtils.isNotEmpty(val)?Double.valueOf(val):0;
	}
	
	/**
	 * 实体取得Float类型的结果
	 * @param key - 对应键名
	 * @return 值为空返回0
	 */
	public float getFloat(String key) {
		String val = map.get(key);
		return StringUtils.isNotEmpty(val)?Float.valueOf(val):0;
	}
	
	/**
	 * 实体取得String类型的结果
	 * @param key - 对应键名
	 * @return 不存在返回null
	 */
	public String getString(String key) {
		return map.get(key);
	}
	
	/**
	 * 实体取得Boolean类型的结果
	 * @param key - 对应键名
	 * @return 值为空返回false
	 */
	public boolean getBoolean(String key) {
		String val = map.get(key);
		// Only "true" in any letter case reads as true; anything else gives false.
		return StringUtils.isNotEmpty(val)?Boolean.valueOf(val):false;
	}
	
	/**
	 * 实体取得Short类型的结果
	 * @param key - 对应键名
	 * @return 值为空返回0
	 */
	public short getShort(String key) {
		String val = map.get(key);
		return StringUtils.isNotEmpty(val)?Short.valueOf(val):0;
	}
	
	/**
	 * 实体取得byte类型的结果: 值的UTF-8编码的第一个字节
	 * @param key - 对应键名
	 * @return 值为空或编码错误返回0
	 */
	public byte getByte(String key) {
		String   val = map.get(key);
		byte[] bytes = new byte[1];
		if (StringUtils.isNotEmpty(val)) {
			try {
				// For example "A" gives 65 and "中" gives -28, the signed first byte 0xE4 of its
				// three-byte encoding.
				return val.getBytes("UTF-8")[0];
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return bytes[0];
	}
	
	/**
	 * 实体取得Date的结果
	 * @param key 对应键名
	 * @param pattern 对应解析结构
	 * @return 转型错误返回null
	 */
	public Date getDate(String key, String pattern) {
		String val = map.get(key);
		Date date = null;
		if (StringUtils.isNotEmpty(val)) {
			pattern = StringUtils.isEmpty(pattern)?COMMON_DATE_TIME_PATTERN:pattern;
			// A new formatter per call, since SimpleDateFormat keeps parse state between calls; an
			// unparseable value is logged and gives null.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			try {
				date = format.parse(val);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
	 * 添加键值对: 键 - String,值 - int
	 * @param key - 键名
	 * @param val - 整数型值
	 */
	public void add(String key, int val) {
		map.put(key, String.valueOf(val));
	}
	
	
	/**
	 * 添加键值对: 键 - String,值 - long
	 * @param key - 键名
	 * @param val - 长整型值
	 */
	public void add(String key, long val) {
		map.put(key, String.valueOf(val));
	}
	
	/**
	 * 添加键值对: 键 - String,值 - double
	 * @param key - 键名
	 * @param val - 双精度浮点型值
	 */
	public void add(String key, double val) {
		map.put(key, String.valueOf(val));
	}
	
	/**
	 * 添加键值对: 键 - String,值 - float
	 * @param key - 键名
	 * @param val - 浮点型值
	 */
	public void add(String key, float val) {
		map.put(key, String.valueOf(val));
	}
	
	/**
	 * 添加键值对: 键 - String,值 - String
	 * @param key - 键名
	 * @param val - 字符串 值
	 */
	public void add(String key, String val) {
		// A null value is stored as is and later reads as missing.
		map.put(key, val);
	}
	
	/**
	 * 添加键值对: 键 - String,值 - boolean
	 * @param key - 键名
	 * @param val - 布尔型值
	 */
	public void add(String key, boolean val) {
		map.put(key, String.valueOf(val));
	}
	
	/**
	 * 添加键值对: 键 - String,值 - byte
	 * @param key - 键名
	 * @param val - 字节型值
	 */
	public void add(String key, byte val) {
		map.put(key, String.valueOf(val));
	}
	
	/**
	 * 添加键值对: 键 - String,值 - short
	 * @param key - 键名
	 * @param val - 短整型值
	 */
	public void add(String key, short val) {
		map.put(key, String.valueOf(val));
	}
	
	/**
	 * Returns the live map, not a copy: edits through it change this collection.
	 */
	public Map<String,String> getMap() {
		return map;
	}
	
	/**
	 * 清空集合
	 */
	public void clear() {
		map.clear();
	}
	
	/**
	 * 判断集合是否为空
	 * @return - true:空; false:非空
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public String toString() {
		return "MspCollection [map=" + map + "]";
	}
	
}
